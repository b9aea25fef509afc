package com.lanvebex.doc.search.html;

import com.lanvebex.doc.search.SearchBaseCmd;
import com.lanvebex.doc.search.html.swingparser.ExcerptsExtractor;
import com.lanvebex.doc.search.html.swingparser.ModExcerptsExtractor;
import com.lanvebex.doc.search.html.swingparser.QuotedHighlightExcerptsExtractor;
import com.lanvebex.doc.search.interfaces.IDocResources;
import com.lanvebex.doc.search.interfaces.IStreamOpener;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.Vector;

/**
 * Word splitting, word normalisation, match finding, URL and HTML encoding, and document
 * excerpts for the search pages.
 */
public class HTMLUtils {

	/**
	 * A run of letters and digits (a word) or of any other characters.
	 */
	public static class Token {
		private String _text;
		private boolean _isWord;

		public Token(String text, boolean isWord) {
			_text = text;
			_isWord = isWord;
		}

		public String getText() { return _text; }

		public boolean isWord() { return _isWord; }
	}

	private static boolean isWordChar(char c) {
		return Character.isLetterOrDigit(c);
	}

	/**
	 * Splits text into alternating word and non-word tokens; joined, they give the text back.
	 */
	public static Token[] splitIntoWords(String text) {
		Vector tokens = new Vector();
		int start = 0;
		for (int i = 1; i <= text.length(); i++) {
			if (i == text.length() || isWordChar(text.charAt(i)) != isWordChar(text.charAt(start))) {
				tokens.addElement(new Token(text.substring(start, i), isWordChar(text.charAt(start))));
				start = i;
			}
		}
		Token[] result = new Token[tokens.size()];
		tokens.copyInto(result);
		return result;
	}

	/**
	 * Replaces each accented letter by its base letter ("é" by "e"), one char for one char, so
	 * positions in the result are positions in s. Returns dflt when nothing changes.
	 */
	public static String formatString(String s, String dflt) {
		StringBuffer buf = new StringBuffer(s.length());
		boolean changed = false;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			String d = Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFD);
			if (d.length() > 1 && d.substring(1).chars().allMatch(ch -> Character.getType(ch) == Character.NON_SPACING_MARK)) {
				c = d.charAt(0);
				changed = true;
			}
			buf.append(c);
		}
		return changed ? buf.toString() : dflt;
	}

	/**
	 * Finds the words in the text, as {start, length} pairs in ascending order. Where two
	 * occurrences overlap, the one that starts first (or, at the same start, the longer) is kept.
	 */
	public static int[][] getMatches(String lowerCaseText, String[] words) {
		Vector matches = new Vector();
		int pos = 0;
		while (pos < lowerCaseText.length()) {
			int best = -1;
			int bestLen = 0;
			for (int i = 0; i < words.length; i++) {
				if (words[i] == null || words[i].length() == 0)
					continue;
				int idx = lowerCaseText.indexOf(words[i], pos);
				if (idx >= 0 && (best < 0 || idx < best || (idx == best && words[i].length() > bestLen))) {
					best = idx;
					bestLen = words[i].length();
				}
			}
			if (best < 0)
				break;
			matches.addElement(new int[] { best, bestLen });
			pos = best + bestLen;
		}
		int[][] result = new int[matches.size()][];
		matches.copyInto(result);
		return result;
	}

	/**
	 * Returns the end of the n-th word after from, at most to + 1.
	 */
	public static int getNextWords(int n, String text, int from, int to) {
		int pos = from;
		for (int w = 0; w < n && pos <= to; w++) {
			while (pos <= to && !isWordChar(text.charAt(pos)))
				pos++;
			while (pos <= to && isWordChar(text.charAt(pos)))
				pos++;
		}
		return pos;
	}

	/**
	 * Returns the start of the n-th word before pos, at least limit.
	 */
	public static int getPreviousWords(int n, String text, int pos, int limit) {
		for (int w = 0; w < n && pos > limit; w++) {
			while (pos > limit && !isWordChar(text.charAt(pos - 1)))
				pos--;
			while (pos > limit && isWordChar(text.charAt(pos - 1)))
				pos--;
		}
		return pos;
	}

	public static String decodeUrlUTF8(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	public static String encodeUrlUTF8(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	public static String encodeAsHTML(String s, boolean replaceSpaces) {
		return SearchBaseCmd.encodeAsHTML(s, replaceSpaces);
	}

	/**
	 * For a quoted attribute value: quotes, '&', '<' and '>' are escaped.
	 */
	public static String encodeAsHTMLValue(String s) {
		return SearchBaseCmd.encodeAsHTML(s, false);
	}

	/**
	 * The Swing HTML parser that the excerpts use is part of java.desktop.
	 */
	public static boolean isHTMLParserAvailable() {
		try {
			Class.forName("javax.swing.text.html.parser.ParserDelegator");
			return true;
		} catch (Throwable t) {
			return false;
		}
	}

	private static IStreamOpener docOpener(final String docURL, final IDocResources res) {
		return new IStreamOpener() {
			public InputStream openStream() throws IOException {
				return res.openDocFile(docURL);
			}

			public String getFileName() {
				return docURL;
			}
		};
	}

	public static String fetchExcerpts(String docURL, IDocResources res, String[] words, int maxLen) throws IOException {
		return ExcerptsExtractor.fetchExcerpts(docOpener(docURL, res), words, maxLen);
	}

	public static String highlightResultFetchExcerpts(String docURL, IDocResources res, String quoted, int maxChars) throws IOException {
		return QuotedHighlightExcerptsExtractor.quotedHighlightResultFetchExcerpts(docOpener(docURL, res), quoted, maxChars);
	}

	/**
	 * Returns "yes" when the document text holds the phrase, else "no".
	 */
	public static String quotedFetchExcerpts(String docURL, IDocResources res, String phrase) throws IOException {
		return ModExcerptsExtractor.modFetchExcerpts(docOpener(docURL, res), phrase);
	}
}
