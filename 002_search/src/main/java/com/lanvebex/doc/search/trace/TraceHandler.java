package com.lanvebex.doc.search.trace;

/**
 * Class to manage console trace level
 * 
 */
public class TraceHandler
{
   
   /**
    * Levels are ordered: a message prints when its level is at most the current level. At
    * TRACE_INFO, errors and info print but debug does not.
    */
   public final static int TRACE_NONE      = 0;
   public final static int TRACE_ERROR     = 1;
   public final static int TRACE_INFO      = 2;
   public final static int TRACE_DEBUG     = 3;
   public final static int TRACE_DEBUGODT  = 4;
   
   /**
    * Each message is wrapped as an HTML comment, for example "<!--[ERR] msg -->".
    */
   protected final String MESSAGE_ERRORBEG  = "<!--[ERR] ";
   protected final String MESSAGE_INFOBEG   = "<!--[INF] ";
   protected final String MESSAGE_DEBUGBEG  = "<!--[DBG] ";
   protected final String MESSAGE_ERROREND  = " -->";
   protected final String MESSAGE_INFOEND   = " -->";
   protected final String MESSAGE_DEBUGEND  = " -->";


   protected int      globalLevel;

   
   /**
   * Constructor of TraceHandler
   * @param level int: the default trace level
   */
   public TraceHandler(int level)
   {
      globalLevel = level;
   }
   
   
   /**
    * Get the current level trace
    * @return int: the current level trace
    */
    public int getLevel()
   {
      return globalLevel;
   } // getLevel

   
   /**
   * Set the level trace
   * @param level int: the level trace to set
   */
   public void setLevel(int level)
   {
      globalLevel = level;
   } // setLevel

   
   /**
   * Set the level trace
   * @param level String: the level trace to set
   */
   public void setLevel(String level)
   {
      // Matching ignores case; an unknown name leaves the level unchanged.
      if (level.equalsIgnoreCase("none"))  globalLevel = TRACE_NONE;
      else if (level.equalsIgnoreCase("error"))  globalLevel = TRACE_ERROR;
      else if (level.equalsIgnoreCase("info"))   globalLevel = TRACE_INFO;
      else if (level.equalsIgnoreCase("debug"))  globalLevel = TRACE_DEBUG;
      else if (level.equalsIgnoreCase("debugodt"))  globalLevel = TRACE_DEBUGODT;
   } // setLevel

   
   /**
   * Print out a message according to its level
   * @param localLevel int: the level trace of the message
   * @param message String: the message level
   */
   public void trace(int localLevel, String message)
   {
      if (localLevel <= globalLevel)
      {
         // Errors go to standard error and every other level goes to standard output.
         if (localLevel == TRACE_ERROR)
         {
            System.err.println(MESSAGE_ERRORBEG + message + MESSAGE_ERROREND);
         }
         else if (localLevel == TRACE_INFO)
         {
            System.out.println(MESSAGE_INFOBEG + message + MESSAGE_INFOEND);
         }
         else if ((localLevel==TRACE_DEBUG) || (localLevel==TRACE_DEBUGODT))
         {
            // TRACE_DEBUGODT uses the debug prefix but needs level 4 to print.
            System.out.println(MESSAGE_DEBUGBEG + message + MESSAGE_DEBUGEND);
         }
         else if (localLevel == TRACE_NONE)
         {
            // TRACE_NONE messages print without a wrapper whenever the current level is 0 or more.
            System.out.println(message);
         }
      } //if
   } // trace
   
} //TraceHandler
