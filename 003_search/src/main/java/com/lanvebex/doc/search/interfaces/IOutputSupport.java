package com.lanvebex.doc.search.interfaces;

/**
* Interface of output support
* Type of information sent to output
*  0-info such as step/phase/time ...
*  1-details
*  2-very detailed ...
*/
public interface IOutputSupport {
  /**
  * Define the current status of the processing
  */
  public void setStatus(String status);
  
  /**
  * To set a trace output 
  * Data will be output if there current TraceLevel >= to the current TraceLevel
  */
  public void trace(int traceLevel,String trace);
  
  /**
  * Access to the current trace Level
  */
  public boolean isTraceLevel(int traceLevel);
  
  /**
  * To set an error message
  * In interactive mode error is output first
  * then the term status is displayed
  */
  public void error(String errorMessage,Throwable e);
}
