/*
 * Collects the lower-cased text of one HTML document from the Swing parser callbacks. When the
 * closing html tag arrives, it tests that text once against a regex built from the search string.
 * Start, simple and end tags record the last tag name, and text handling reads it to decide on a
 * trailing space. Every callback except errors traces and flushes. The result stays in a flag that
 * callers read through isPatternFound after parsing.
 */
package com.lanvebex.doc.search.html;

import com.lanvebex.doc.search.trace.TraceHandler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.BadLocationException;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

public class HTMLHandler extends HTMLEditorKit.ParserCallback {

	// Variables ---------------------------------------------------------------
	protected TraceHandler traceHandler;

	protected boolean found;

	protected String searchPattern;

	protected String contentText;

	protected Pattern p;

	protected String tagName;
	
	// Constructor -------------------------------------------------------------
	public HTMLHandler(TraceHandler traceHandler, String searchString) {
		super();
		this.traceHandler = traceHandler;
		// The search string goes into the regex as is, so a match needs a punctuation or blank
		// character on both sides. With foo, the text ' foo.' matches, but foo at the very start
		// or end of the text does not.
		this.searchPattern = "[\\p{Punct}\\p{Blank}]" + searchString + "[\\p{Punct}\\p{Blank}]";
		this.p = Pattern.compile(this.searchPattern);
		this.contentText = "";	
		this.found = false;
	}

	// Methods -----------------------------------------------------------------
	@Override
	public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos) {
		traceHandler.trace(4, "html/HTMLHandler, handleStartTag : " + t);
		this.tagName = t.toString();
		flush();
	}

	@Override
	public void handleText(char[] text, int position) {
		String contentText1 = new String(text);
		
		traceHandler.trace(4, "html/HTMLHandler, handleText : " + this.contentText);
		
		// Memorise le contenu, sauf le texte contenant une fin d'entete.
		if (!contentText1.contains("/head>")) {
			// Pour le moment, on met tous les tags a la suite et on ajoute 1 espace a la fin du titre et des entetes. 
			if (tagName.equals("title") || tagName.startsWith("h")) {
				// A trailing space keeps title and heading text apart from what follows. The
				// prefix test also catches any tag name starting with h, such as head or html.
				this.contentText = this.contentText + contentText1.toLowerCase() + " ";	
			} else {
				this.contentText = this.contentText + contentText1.toLowerCase();	
			}
		}
		flush();
	}
	
	@Override
	public void handleComment(char[] data, int pos) {
		String commentText = new String(data);
		traceHandler.trace(4, "html/HTMLHandler, handleComment : " + commentText);
		flush();
	}
	
	@Override
	public void handleSimpleTag(HTML.Tag t, MutableAttributeSet a, int pos) {
		traceHandler.trace(4, "html/HTMLHandler, handleSimpleTag : " + t);
		this.tagName = t.toString();
		flush();
	}

	@Override
	public void handleEndTag(HTML.Tag t, int pos) {
		traceHandler.trace(4, "html/HTMLHandler, handleEndTag : " + t);
		this.tagName = t.toString();
		// Only an end tag whose name contains html runs the match, over all text gathered so far.
		if (this.tagName.contains("html")) {
			if (!this.contentText.equals("")) {
				traceHandler.trace(2, "html/HTMLHandler, handleEndTag, text : [" + this.contentText + "]");
				Matcher m = p.matcher(this.contentText);
				// Essaie de trouver l'occurrence 
				if (m.find()) {
					this.found = true;
				}
			}
			flush();
		}
	}

	@Override
	public void handleError(String errorMessage, int pos) {
		traceHandler.trace(3, "html/HTMLHandler, handleError : " + errorMessage);
	}

	@Override
	public void flush() {
		try {
			super.flush();
		} catch (BadLocationException e) {
			traceHandler.trace(1, "html/HTMLHandler, flush : BadLocationException");
		}
	}
	
	public boolean isPatternFound() {
		return this.found;
	}
	
}
