package com.lanvebex.doc.search.html.parser;

/**
 * A parse failure at a line and column of a document, with the text of that line.
 */
public class HTMLError extends Exception {

	public HTMLError(Throwable cause, String message, int line, int col, String lineText) {
		super(message + " at line " + line + ", column " + col + ": [" + lineText + "]", cause);
	}
}
