package com.lanvebex.doc.search.html;

import javax.swing.text.html.HTMLEditorKit;

// Extends HTMLEditorKit to access the Parser object
public class ParserGetter extends HTMLEditorKit {
	/**
	 * getParser is protected in HTMLEditorKit. This override makes it callable from HTMLParser.
	 */
	@Override
	public HTMLEditorKit.Parser getParser() {
		return super.getParser();
	}
}
