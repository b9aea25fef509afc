/*
 * Handle given to listener callbacks; stop ends parsing after the current callback.
 */
package com.lanvebex.doc.search.html.parser;

public interface IHTMLParseControl {

	public void stop();
}
