package com.lanvebex.doc.search.interfaces;

/**
* An interface to define a class to manage progress
*/
public interface IProgressManager { 
  /**
  * To be called to stop the progress of the progress manager
  * If status is true then it is a normal termination ...
  */
  public void stop(String msgResultId,boolean status);
    
 /**
 * Get the elapsed time 
 */
 public int getElapsedTime();
 
 /**
 * Set the total number of steps
 */
 public void setStepsToGo(final int nbSteps);
 
 /**
  * Moves progress forward by nbSteps, counted against the total given to setStepsToGo.
  */
 public void passSteps(final int nbSteps);
 
}
