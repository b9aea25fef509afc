/*
 * Subclasses HTMLEditorKit only so that outside code can reach the HTML parser the kit normally
 * keeps protected.
 */
package com.lanvebex.doc.search.retrieveInformations.html;

import javax.swing.text.html.HTMLEditorKit;

public class ParserGetter extends HTMLEditorKit {

	private static final long serialVersionUID = -8274957305552541081L;

	public ParserGetter() {
		super();
	}

	/**
	 * HTMLEditorKit declares getParser as protected, so this override widens it to public and
	 * otherwise just delegates to the kit's parser.
	 */
	public HTMLEditorKit.Parser getParser() {
		return super.getParser();
	}
}
