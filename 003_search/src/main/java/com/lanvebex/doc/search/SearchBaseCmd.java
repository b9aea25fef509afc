/*
 * Provides leveled diagnostic output for the search command classes. Trace, warning, error and
 * status messages all go to one PrintWriter: standard error by default, or a file named by
 * setOutputFile. The constructor reads the TRACE_LEVEL and LOG_FILE system properties, so a
 * subclass already has its level and destination when its own code runs. When the file ends in
 * .html or .htm, each message text is HTML-escaped with encodeAsHTML and wrapped in coloured
 * markup; otherwise plain bracketed prefixes are written. Each output method flushes after
 * writing, so messages appear at once.
 */
package com.lanvebex.doc.search;

import com.lanvebex.doc.search.interfaces.IOutputSupport;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

public class SearchBaseCmd implements IOutputSupport {
	
	// private
	private int traceLevel = 0;
	/**
	 * Current destination; it is replaced only when setOutputFile manages to open a file.
	 */
	private PrintWriter out;
	/**
	 * True only while out writes to an .html or .htm file; it selects the markup branch in every
	 * output method.
	 */
	private boolean isOutputHtml = false;
	
	public SearchBaseCmd() {
		out = new PrintWriter (System.err);
		if (System.getProperty("TRACE_LEVEL") != null) {
			// A non-numeric TRACE_LEVEL is silently ignored, which leaves the level at 0.
			try {traceLevel = Integer.parseInt (System.getProperty("TRACE_LEVEL"));} catch (Exception e) {}
		}
		if (System.getProperty("LOG_FILE") != null) {
			// Runs after TRACE_LEVEL has been parsed; a log file that cannot be created leaves
			// output on standard error.
			setOutputFile (System.getProperty("LOG_FILE"));
		}
	}

	public void setTraceLevel (int traceLevel) {
		this.traceLevel = traceLevel;
	}

	public void setOutputFile (String logFile) {
		// The new writer and mode are built in locals and copied into the fields only after the
		// file opens, so a failure keeps the previous destination intact.
		PrintWriter l_outputWriter = null;
		boolean l_isOutputHtml = false;
		try {
			if (logFile.endsWith(".html") || logFile.endsWith(".htm")) {
				l_isOutputHtml = true;
				try {
					l_outputWriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream (logFile), "utf-8")));
					// Writes a head with a UTF-8 meta tag so that a browser decodes the log with
					// the same charset the writer uses.
					l_outputWriter.println("<head>\n" + "<meta http-equiv='Content-Type' content='text/html; charset=utf-8'>\n" + "</head>\n");
					l_outputWriter.flush();
				} catch (UnsupportedEncodingException e) {
					// The fallback writer uses the platform default encoding, but the UTF-8 meta
					// header is not written.
					l_outputWriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream (logFile))));
					error("Encoding 'utf-8' unsupported to encode output file '" + logFile + "'.", e);
				}
			} else {
				l_outputWriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream (logFile))));
			}
			// This notice still goes to the previous writer, for example standard error, because
			// out is only reassigned on the next line.
			trace (0, "See output traces in file '" + logFile + "'.");
			out = l_outputWriter;
			isOutputHtml = l_isOutputHtml;
			
		} catch (FileNotFoundException e) {
			warning ("Could not create log file '" + logFile + "':", e);
		}
	}

	/**
	 * For example, with traceLevel 1, levels 0 and 1 are enabled and level 2 is not. Callers use
	 * this to avoid building costly trace text.
	 */
	public boolean isTraceLevel(int level) {
		return (level <= traceLevel);
	}

	public void trace(int level, String msg) {
		if (level > traceLevel) return;
		if (isOutputHtml) {
			out.print("<font color=blue><b>[TRA#" + level + "]</b></font> ");
			out.print(encodeAsHTML(msg, false));
			out.println("<br>");
		} else {
			out.println ("[TRA#" + level + "] " + msg);
		}
		out.flush();
	}

	public void error(String message, Throwable t) {
		if (isOutputHtml) {
			out.print("<font color=red><b>[ERROR]</b></font> ");
			out.println(encodeAsHTML(message, false));
			// In HTML mode the line break is added only when no stack trace follows, because the
			// pre block that wraps the trace already starts a new line.
			if (t == null) {
				out.println("<br>");
			}
		} else {
			out.println("[ERROR] " + message);
		}
		if (t != null) {
			if (isOutputHtml) {
				out.println("<pre style='margin: 0 0 0 20px; font: courier 8pt; color: red'>");
			}
			// The stack trace text is written raw, without HTML escaping.
			t.printStackTrace(out);
			if (isOutputHtml) {
				out.println("</pre>");
			}
		}
		out.flush();
	}
	
	public void warning (String message, Throwable t) {
		if (isOutputHtml) {
			out.print("<font color=orange><b>[WARN]</b></font> ");
			out.println(encodeAsHTML(message, false));
			if (t == null) {
				out.println("<br>");
			}
		} else {
			out.println("[WARN] " + message);
		}
		if (t != null) {
			if (isOutputHtml) {
				out.println("<pre style='margin: 0 0 0 20px; font: courier 8pt; color: orange'>");
			}
			t.printStackTrace(out);
			if (isOutputHtml) {
				out.println("</pre>");
			}
		}
		out.flush();
	}

	public void setStatus(String status) {
		// Status lines are written whatever the trace level is, and they get no colour markup in
		// HTML mode.
		if (isOutputHtml) {
			out.print("[STATUS] ");
			out.print (encodeAsHTML(status, false));
			out.println("<br>");
		} else {
			out.println ("[STATUS] " + status);
		}
		out.flush();
	}

	/**
	 * Example: "a <b>" gives "a &lt;b&gt;", or "a&nbsp;&lt;b&gt;" with replaceSpaces. A tab
	 * becomes four non-breaking spaces. A null source throws.
	 */
	public static String encodeAsHTML(String source, boolean replaceSpaces) {
		StringBuffer target = new StringBuffer(source.length());

		for (int counter = 0; counter < source.length(); ++counter) 
		{
			if (replaceSpaces && source.charAt(counter) == ' ')
			{
				target.append("&nbsp;");
			} 
			else
			{
				switch (source.charAt(counter)) 
				{
				case '\n':
					target.append("<br>");
					break;
				case '\t':
					target.append("&nbsp;&nbsp;&nbsp;&nbsp;");
					break;
				case '"':
					target.append("&quot;");
					break;
				case '\'':
					target.append("&#039;");
					break;
				case '&':
					target.append("&amp;");
					break;
				case '<':
					target.append("&lt;");
					break;
				case '>':
					target.append("&gt;");
					break;
				default:
					target.append(source.charAt(counter));
					break;
				}
			}
		}
		return target.toString();
	}
}
