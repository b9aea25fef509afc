/*
 * Parse listener writing a search snippet: for each text run holding query words it emits nearby
 * context, the matches in <b> and a "...&nbsp;" separator, then stops the parse once 150 chars of
 * text are written.
 */
package com.lanvebex.doc.search.html.parser;

import com.lanvebex.doc.search.html.HTMLUtils;

import java.io.IOException;
import java.io.Writer;

public class WordsExtractor implements IHTMLParseListener {

	private String[] _words;
	private Writer _output;
	private int _nbChars;
	private int _maxChars = 150;
	
	public WordsExtractor(String[] words, Writer output) {
		_words = words;
		_output = output;
	}
	
	public void attrRead(IHTMLParseControl ctrl, HTMLElement elmt, String name) {
	}

	public void elementOpened(IHTMLParseControl ctrl, HTMLElement elmt) {
	}

	public void tagRead(IHTMLParseControl ctrl, HTMLElement elmt) {
	}

	public void textNodeRead(IHTMLParseControl ctrl, TextNode n) {
		// Matching runs on the lowercased text while output slices the original, so the same
		// offsets serve both; each entry is read as {start, length}.
		int[][] matches = HTMLUtils.getMatches(n.getText().toLowerCase(), _words);
		if (matches.length > 0) {
			
			
			int prev = 0;
			for (int i = 0; i < matches.length; i++) {
				int match = matches[i][0];
				int len = matches[i][1];
				if (match > prev) {
					int inbetween = -1;
					if (prev > 0)
						inbetween = HTMLUtils.getNextWords(3, n.getText(), prev, match - 1);
					int limit = HTMLUtils.getPreviousWords(10, n.getText(), match, prev);
					// With prev at 0 only preceding context is written; when the gap's two context
					// ends overlap (limit <= inbetween) the whole gap is written, else both ends
					// with an ellipsis between.
					if (inbetween < 0) {
						write(n.getText().substring(limit, match), true);
					} else if (limit <= inbetween) {
						write(n.getText().substring(prev, match), true);
					} else {
						write(n.getText().substring(prev, inbetween), true);
						write("...&nbsp;", false);
						write(n.getText().substring(limit, match), true);
					}
				}
				write("<b>", false);
				write(n.getText().substring(match, match + len), true);
				write("</b>", false);
				prev = match + len;
			}
			if (prev < n.getText().length()) {
				int match = n.getText().length() - 1;
				int limit = HTMLUtils.getNextWords(3, n.getText(), prev, match);
				write(n.getText().substring(prev, limit), true);
			}
			write("...&nbsp;", false);
			// Checked only after a whole node, so output can run past the limit; markup is not
			// counted.
			if (_nbChars >= _maxChars)
				ctrl.stop();
		}
	}

	private void write(String w, boolean count) {
		try {
			_output.write(w);
		} catch (IOException e) {
			// ignore
		}
		if (count) _nbChars += w.length();
	}
	
}
