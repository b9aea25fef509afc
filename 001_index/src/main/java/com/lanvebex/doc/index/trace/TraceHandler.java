/*
 * Prints trace messages to the console, filtered by a global verbosity level that runs from 0
 * (none) to 3 (debug).
 */
package com.lanvebex.doc.index.trace;

public class TraceHandler {

	public static final int TRACE_NONE = 0;
	public static final int TRACE_ERROR = 1;
	public static final int TRACE_INFO = 2;
	public static final int TRACE_DEBUG = 3;
	
	protected final String MESSAGE_ERROR = "[ERROR] ";
	protected final String MESSAGE_INFO = "[INFO] ";
	protected final String MESSAGE_DEBUG = "[DEBUG] ";
	protected int globalLevel;
	
	public TraceHandler( int level ) 
	{
		globalLevel = level;
	}
	
	public void setLevel( int level )
	{
		globalLevel = level;
	}
	
	/**
	 * Matching ignores case, and an unrecognised name leaves the current level unchanged.
	 */
	public void setLevel( String level )
	{
		if ( level.equalsIgnoreCase("none")) globalLevel = TRACE_NONE;
		else if ( level.equalsIgnoreCase("error")) globalLevel = TRACE_ERROR;
		else if ( level.equalsIgnoreCase("info")) globalLevel = TRACE_INFO;
		else if ( level.equalsIgnoreCase("debug")) globalLevel = TRACE_DEBUG;
	}
	
	public void trace( int localLevel, String message )
	{
		// A message prints only when its level is at or below the global one. With globalLevel 2,
		// trace(3, ...) is dropped and trace(1, ...) goes to standard error. Level 0 and unknown
		// levels print nothing.
		if ( localLevel <= globalLevel )
		{
			if ( localLevel == TRACE_ERROR ) System.err.println( MESSAGE_ERROR + message);
			else if ( localLevel == TRACE_INFO ) System.out.println( MESSAGE_INFO + message);
			else if ( localLevel == TRACE_DEBUG ) System.out.println( MESSAGE_DEBUG + message);
		}
	}
}
