/*
 * Callbacks HTMLParser makes in reading order: text runs, tag names, attributes, and opening of
 * non-self-closed elements.
 */
package com.lanvebex.doc.search.html.parser;

public interface IHTMLParseListener {

	public void textNodeRead(IHTMLParseControl ctrl, TextNode n);
	
	public void tagRead(IHTMLParseControl ctrl, HTMLElement elmt);
	
	public void attrRead(IHTMLParseControl ctrl, HTMLElement elmt, String name);
	
	public void elementOpened(IHTMLParseControl ctrl, HTMLElement elmt);
	
}
