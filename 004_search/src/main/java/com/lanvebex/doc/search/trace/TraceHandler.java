package com.lanvebex.doc.search.trace;

/**
 * Console tracer that prints a message only when its level is at or below the global level. Higher
 * numbers are more verbose.
 */
public class TraceHandler {

	public static final int TRACE_NONE = 0;

	public static final int TRACE_ERROR = 1;

	public static final int TRACE_INFO = 2;

	public static final int TRACE_DEBUG = 3;

	protected final String MESSAGE_ERROR = "[ERROR] ";

	protected final String MESSAGE_INFO = "[INFO] ";

	protected final String MESSAGE_DEBUG = "[DEBUG] ";

	protected int globalLevel;

	public TraceHandler(int level) {
		globalLevel = level;
	}

	/**
	 * Get the global level
	 * 
	 * @return Current level
	 */
	public int getLevel() {
		return globalLevel;
	}

	/**
	 * Set the global level
	 * 
	 * @param level
	 */
	public void setLevel(int level) {
		globalLevel = level;
	}

	/**
	 * Set the global level
	 * @param levelName
	 */
	public void setLevel(String levelName) {
		// Matching is case-insensitive. An unrecognised name leaves the current level unchanged,
		// and a null name throws NullPointerException.
		if (levelName.equalsIgnoreCase("none")) {
			globalLevel = TraceHandler.TRACE_NONE;
		} else if (levelName.equalsIgnoreCase("error")) {
			globalLevel = TraceHandler.TRACE_ERROR;
		} else if (levelName.equalsIgnoreCase("info")) {
			globalLevel = TraceHandler.TRACE_INFO;
		} else if (levelName.equalsIgnoreCase("debug")) {
			globalLevel = TraceHandler.TRACE_DEBUG;
		}
		
	}
	
	/**
	 * Print trace message in console, according to the level of information to output and the global level
	 * 
	 * @param levelOfTrace
	 * @param message
	 */
	public void trace(int levelOfTrace, String message) {
		// With a global level of TRACE_INFO (2), error and info messages print and debug (3) is
		// dropped. Errors go to stderr and the rest to stdout. TRACE_NONE messages print without a
		// prefix at any non-negative global level.
		if (levelOfTrace <= globalLevel) {
			if (levelOfTrace == TraceHandler.TRACE_ERROR) {
				System.err.println(MESSAGE_ERROR + message);
			} else if (levelOfTrace == TraceHandler.TRACE_INFO) {
				System.out.println(MESSAGE_INFO + message);
			} else if (levelOfTrace == TraceHandler.TRACE_DEBUG) {
				System.out.println(MESSAGE_DEBUG + message);
			} else if (levelOfTrace == TraceHandler.TRACE_NONE) {
				System.out.println(message);
			}
		}
	}

}
