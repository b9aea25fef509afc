/*
 * Leaf node holding one run of text the parser read between tags.
 */
package com.lanvebex.doc.search.html.parser;

public class TextNode extends HTMLNode {

	private String _text;
	
	public TextNode(HTMLElement father, String text) {
		super(father);
		_text = text;
	}
	
	public String getText() {
		return _text;
	}
	
}
