/*
 * Prints each parser event to standard output as one line, prefixed with a [line:column] position
 * and indented by tag nesting depth. Every handler formats its event into a string and passes it
 * to write, which computes the column from the pos of the first event on the current line.
 * handleStartTag raises the indent after printing and handleEndTag lowers it before printing, so
 * an opening and its closing tag line up. handleEndOfLineString advances the line counter and
 * flags that the next written event starts a new line.
 */
package com.lanvebex.doc.search.html.swingparser;

import java.util.Enumeration;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

public class DumpCallback extends HTMLEditorKit.ParserCallback {

	private int curline = 1;
	private int curlineStartPos = 0;
	
	private boolean newline = true;
	private int indent = 0;
	
	/**
	 * Columns are relative to the first event written after a line change. For example, if that
	 * event has pos 120 and the next has pos 127, they print as c0 and c7. The prefix is padded
	 * with spaces to 12 characters before the two-space indentation.
	 */
	private void write(String s, int pos) {
		StringBuffer buf = new StringBuffer();
		if (newline) { 
			curlineStartPos = pos;
			newline = false; 
		}
		buf.append( "[l" + curline + ":c" + (pos - curlineStartPos) + "]" );
		for (int i = buf.length(); i < 12; i++)
			buf.append(" ");
		for (int i = 0; i < indent; i++)
			buf.append("  ");
		buf.append(s);
		System.out.println(buf.toString());
	}
	
    public void handleComment(char[] data, int pos) {
		write("<!-- " + String.valueOf(data) + " -->", pos);
    }

    public void handleError(String errorMsg, int pos) {
		write("!!! Error: " + errorMsg + " !!!", pos);
    }

    public void handleSimpleTag(HTML.Tag tag, MutableAttributeSet attr, int pos) {
		StringBuffer buf = new StringBuffer();
		// IMPLIED marks a tag the parser inserted itself rather than one read from the source.
		if (attr.getAttribute(HTMLEditorKit.ParserCallback.IMPLIED) != null)
			buf.append("(implied) ");
		// A simple tag that carries ENDTAG is printed as a closing tag instead of with its
		// attributes.
		if (attr.getAttribute(HTML.Attribute.ENDTAG) != null) {
			buf.append("</" + tag + ">");
		} else {
			buf.append("<" + tag);
			Enumeration attNames = attr.getAttributeNames();
			if (attNames != null) {
				while (attNames.hasMoreElements()) {
					Object attr0 = attNames.nextElement();
					// These two marker attributes are already shown by the prefix or the tag form,
					// so they are skipped here.
					if ( attr0 == HTMLEditorKit.ParserCallback.IMPLIED || attr0 == HTML.Attribute.ENDTAG )
						continue;
					Object attrValue = attr.getAttribute(attr0);
					// Attributes written without a value are printed by name only.
					if (attrValue == HTML.NULL_ATTRIBUTE_VALUE)
						buf.append(" " + attr0);
					else
						buf.append(" " + attr0 + "='" + attrValue + "'");
				}
			}
			buf.append(">");
		}
		write(buf.toString(), pos);
    }

    public void handleStartTag(HTML.Tag tag, MutableAttributeSet attr, int pos) {
		StringBuffer buf = new StringBuffer();
		if (attr.getAttribute(HTMLEditorKit.ParserCallback.IMPLIED) != null)
			buf.append("(implied) ");
		buf.append("<" + tag);
		Enumeration attNames = attr.getAttributeNames();
		if (attNames != null) {
			while (attNames.hasMoreElements()) {
				Object attr0 = attNames.nextElement();
				if ( attr0 == HTMLEditorKit.ParserCallback.IMPLIED || attr0 == HTML.Attribute.ENDTAG )
					continue;
				Object attrValue = attr.getAttribute(attr0);
				if (attrValue == HTML.NULL_ATTRIBUTE_VALUE)
					buf.append(" " + attr0);
				else
					buf.append(" " + attr0 + "='" + attrValue + "'");
			}
		}
		buf.append(">");
		write(buf.toString(), pos);
		indent++;
    }

    public void handleEndTag(HTML.Tag tag, int pos) {
		// The indent is decremented before writing so the closing tag sits at its opening tag's
		// depth.
		indent--;
		write("</" + tag + ">", pos);
    }

    public void handleText(char[] data, int pos) {
		write(String.valueOf(data), pos);
    }
    
    public void handleEndOfLineString(String eol) {
    	System.err.println("end of line string: " + eol);
    	curline++;
    	newline = true;
    }
    
}
