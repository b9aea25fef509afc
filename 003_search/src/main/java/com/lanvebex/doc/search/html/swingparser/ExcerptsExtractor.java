/*
 * Collects short HTML snippets around words of a parsed page that contain any of the given
 * patterns, with the matched part in bold. fetchExcerpts runs HTMLParser with a fresh extractor,
 * which keeps a stack of open tags, skips text inside TITLE and splits every other text chunk into
 * tokens. The first matching token starts an Excerpt seeded with the preceding tokens of the
 * current phrase from a 12-token ring buffer; later tokens are appended until 20 tokens pass
 * without a match, a phrase separator arrives, or a heading or table cell ends. getExcerpts then
 * joins the finished excerpts, cutting the output once the character budget is reached.
 */
package com.lanvebex.doc.search.html.swingparser;

import com.lanvebex.doc.search.html.HTMLUtils;
import com.lanvebex.doc.search.impl.Utils;
import com.lanvebex.doc.search.interfaces.IStreamOpener;

import java.io.IOException;
import java.util.Vector;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

public class ExcerptsExtractor extends HTMLEditorKit.ParserCallback {

	/**
	 * Returns null when no word in the file matched any pattern.
	 */
	public static String fetchExcerpts(IStreamOpener file, String[] activeWords, int maxLen) throws IOException {
		ExcerptsExtractor exc = new ExcerptsExtractor(activeWords);
		HTMLParser.parse(file, exc);
		return exc.getExcerpts(maxLen);
	}
	
	public ExcerptsExtractor(String[] activeWords) {
		_patterns = activeWords;
		reset();
	}
	
	private String[] _patterns;
	private Vector _excerpts = new Vector();
	
	/**
	 * Holds the last 12 tokens seen, whether inside an excerpt or not, so a new excerpt can start
	 * with the words that led up to the match.
	 */
	private TokensBuffer _buffer = new TokensBuffer(12);
	private Excerpt _curExcerpt;
	
	private void reset() {
		_buffer.reset();
		_curExcerpt = null;
		_excerpts.removeAllElements();
		_curTagPath.removeAllElements();
	}
	
	private void startNewExcerpt() {
		_curExcerpt = new Excerpt(_buffer);
	}
	
	/**
	 * The open excerpt is finished first, so calling this before the parse ends still includes it.
	 * The budget counts only token text, not the inserted bold tags or separators. Example: with
	 * maxLen 10 and tokens "foo", " ", "barbaz", the lengths 3+1+6 reach exactly 10 and all are
	 * kept; a further 1-character token makes 11, so "... " is appended and the result returned.
	 */
	public String getExcerpts(int maxLen) {
		if (_curExcerpt != null) {
			_excerpts.addElement(_curExcerpt);
			_curExcerpt = null;
		}
		if (_excerpts.size() == 0)
			return null;
		Excerpt[] excerpts = new Excerpt[_excerpts.size()];
		_excerpts.copyInto(excerpts);
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < excerpts.length; i++) {
			int tokenCount = excerpts[i].countTokens();
			for (int idx = 0; idx < tokenCount; idx++) {
				int len = excerpts[i].getTokenLen(idx);
				// The first token that would exceed the budget ends the whole output, including
				// any later excerpts.
				if (buf.length() + len > maxLen) {
					buf.append("... ");
					return buf.toString();
				}
				buf.append( excerpts[i].getTokenHTML(idx) );
			}
			buf.append("... ");
		}
		return buf.toString();
	}
	
	/**
	 * Stack of currently open tags; the last element is the innermost.
	 */
	private Vector _curTagPath = new Vector();
	
	private HTML.Tag getCurrentTag() {
		if (_curTagPath.size() == 0)
			return null;
		return (HTML.Tag)_curTagPath.lastElement();
	}
	
	private void openTag(HTML.Tag tag) {
		_curTagPath.addElement(tag);
	}
	
	private void closeTag(HTML.Tag tag) {
		// Pops the innermost tag without comparing it to the argument; with an empty path
		// removeElementAt(-1) throws.
		_curTagPath.removeElementAt( _curTagPath.size() - 1 );
	}
	
    public void handleComment(char[] data, int pos) { }

    public void handleError(String errorMsg, int pos) { }

    /**
     * Simple tags get no end-tag call, so they are not pushed on the path.
     */
    public void handleSimpleTag(HTML.Tag tag, MutableAttributeSet attr, int pos) { }

    public void handleStartTag(HTML.Tag tag, MutableAttributeSet attr, int pos) {
    	openTag(tag);    	
    }

    public void handleEndTag(HTML.Tag tag, int pos) {
    	closeTag(tag);
    	
    	// the end of a heading or a table cell closes the current excerpt
    	if ( _curExcerpt != null && (
    		tag == HTML.Tag.H1 ||
    		tag == HTML.Tag.H2 ||
    		tag == HTML.Tag.H3 ||    		
    		tag == HTML.Tag.H4 ||
    		tag == HTML.Tag.H5 ||
    		tag == HTML.Tag.H6 ||    		
    		tag == HTML.Tag.TD
    		)
    	) {
    		_excerpts.addElement(_curExcerpt);
    		_curExcerpt = null;
    	}
    }

    public void handleText(char[] data, int pos) {
    	// Only the innermost tag is checked, so title words never start or extend an excerpt.
    	if (getCurrentTag() != null && getCurrentTag() == HTML.Tag.TITLE)
    		return;
    	
    	HTMLUtils.Token[] tokens = HTMLUtils.splitIntoWords(new String(data));
		for (int i = 0; i < tokens.length; i++) {
			boolean added = false;
			if (tokens[i].isWord()) {
				String strBuf = tokens[i].getText().toLowerCase();
				String strToFormat = HTMLUtils.formatString(strBuf, strBuf);
				// The first pattern found in the word wins, so a word gets bold markup for one
				// pattern only.
				for (int idx = 0; idx < _patterns.length; idx++) {
					int indx = strToFormat.indexOf( _patterns[idx] );
					if (indx >= 0) {
						added = true;
						// The excerpt is seeded before this token enters the ring buffer, so the
						// seed holds only tokens that came before it.
						if (_curExcerpt == null)
							startNewExcerpt();
						_curExcerpt.addMatching( tokens[i], _patterns[idx], indx );
						break;
					}
				}
			}
			// Tokens with no open excerpt are kept only in the ring buffer.
			if (!added && _curExcerpt != null) {
				_curExcerpt.add(tokens[i]);
				added = true;
			}
			// maybe we have accumulated too much in the current excerpt
			if (_curExcerpt != null && _curExcerpt.isEnded()) {
				_excerpts.addElement(_curExcerpt);
				_curExcerpt = null;
			}
			_buffer.addWord( tokens[i] );
		}
		if (_curExcerpt != null) {
			// A space token marks the boundary between text chunks so words of neighbouring chunks
			// do not run together; it does not close the excerpt.
			_curExcerpt.endOfBlock();
		}
    }
    
    /**
     * A token that matched a pattern at offset _idx. getBoldText wraps pattern-length characters
     * of the token's own text from that offset; for text "Searching", pattern "arch" and idx 2 it
     * returns Se<b>arch</b>ing.
     */
    private static class MatchingToken {
    	
    	private HTMLUtils.Token _token;
    	private String _pattern;
    	private int _idx;
    	
    	public MatchingToken(HTMLUtils.Token tok, String pat, int idx) {
    		_token = tok;
    		_pattern = pat;
    		_idx = idx;
    	}
    	
    	public String getBoldText() {
    		StringBuffer buf = new StringBuffer();
    		if (_idx > 0)
    			buf.append(_token.getText().substring(0, _idx));
    		buf.append("<b>");
    		buf.append(_token.getText().substring(_idx, _idx + _pattern.length()));
    		buf.append("</b>");
    		if (_idx + _pattern.length() < _token.getText().length())
    			buf.append(_token.getText().substring(_idx + _pattern.length()));
    		return buf.toString();
    	}
    	
    }
    
    /**
     * One snippet of tokens around one or more matches; _tokens holds plain Tokens and
     * MatchingTokens mixed.
     */
    private static class Excerpt {
    	
    	private int _matches = 0;		// number of matches in that block of text
    	private int _wordsToClose;		// after this number of words we can consider the block is closed
    	private Vector _tokens;			// tokens which are in the block
    	private HTMLUtils.Token CHANGE_BLOCK_TOKEN = new HTMLUtils.Token(" ", false);
    	
    	/**
    	 * Walks the ring buffer from newest to oldest, prepending, and stops at a phrase
    	 * separator. For example, buffered "end", ". ", "The", " ", "big", " " gives "The big " as
    	 * the seed. The oldest slot is taken only if it is a word.
    	 */
    	public Excerpt(TokensBuffer buffer) {
    		_tokens = new Vector();
    		_wordsToClose = 20;
    		int cnt = buffer.getSize();
    		for (int i = cnt - 1; i >= 0; i--) {
    			HTMLUtils.Token tok = buffer.getToken(i);
    			if (isPhraseSeparator(tok))
    				break;
    			if (i == 0 && !tok.isWord())
    				break;
    			_tokens.insertElementAt(tok, 0);
    		}
    	}
    	
    	/**
    	 * A phrase separator is a non-word token containing a period.
    	 */
    	private boolean isPhraseSeparator(HTMLUtils.Token tok) {
    		return !tok.isWord() && tok.getText().indexOf('.') >= 0;
    	}
    	
    	public int countTokens() {
    		return _tokens.size();
    	}

    	public int getTokenLen(int idx) {
    		Object obj = _tokens.elementAt(idx);
    		if (obj instanceof HTMLUtils.Token)
    			return ((HTMLUtils.Token)obj).getText().length();
    		return ((MatchingToken)obj)._token.getText().length();
    	}
    	
    	public String getTokenHTML(int idx) {
    		Object obj = _tokens.elementAt(idx);
    		if (obj instanceof HTMLUtils.Token)
    			return ((HTMLUtils.Token)obj).getText();
    		
    		MatchingToken mTok = (MatchingToken)obj;
    		return mTok.getBoldText();
    	}
    	
    	/**
    	 * Every token counts down the budget, but once it is down to 1 only words are appended, so
    	 * the excerpt does not end on a separator.
    	 */
    	public void add(HTMLUtils.Token tok) {
    		if (_wordsToClose > 1 || tok.isWord())
    			_tokens.addElement(tok);
    		_wordsToClose--;
    	}
    	
    	/**
    	 * Each further match resets the budget to 20, extending the excerpt.
    	 */
    	public void addMatching(HTMLUtils.Token tok, String pattern, int index) {
    		_matches++;
    		_tokens.addElement( new MatchingToken(tok, pattern, index) );
    		_wordsToClose = 20;
    	}
    	
    	/**
    	 * A MatchingToken never counts as a separator, since only plain Tokens are checked.
    	 */
    	public boolean isEnded() {
    		if (_wordsToClose <= 0)
    			return true;
    		if (_tokens.size() > 0) {
    			Object tok = _tokens.lastElement();
    			if (tok instanceof HTMLUtils.Token && isPhraseSeparator((HTMLUtils.Token)tok))
    				return true;
    		}
    		return false;
    	}
    	
    	public void endOfBlock() {
    		_tokens.addElement(CHANGE_BLOCK_TOKEN);
    	}
    	
    }
    
    /**
     * Fixed-size ring buffer: _wordsBufPos is the next slot to overwrite and _wordsBufSize grows
     * up to the capacity, then stays there.
     */
    private static class TokensBuffer {
    	
    	private HTMLUtils.Token[] _wordsBuf;
    	private int  _wordsBufSize;
    	private int  _wordsBufPos = 0;
    	
    	public TokensBuffer(int bufSize) {
    		_wordsBuf = new HTMLUtils.Token[bufSize];
    	}
    	
    	public void reset() {
    		_wordsBufSize = 0;
    		_wordsBufPos = 0;
    	}
    	
    	private void addWord(HTMLUtils.Token tok) {
    		_wordsBuf[_wordsBufPos] = tok;
    		_wordsBufPos++;
    		if (_wordsBufPos >= _wordsBuf.length)
    			_wordsBufPos = 0;
    		if (_wordsBufSize < _wordsBuf.length)
    			_wordsBufSize++;
    	}
    	
    	public int getSize() {
    		return _wordsBufSize;
    	}
    	
    	public HTMLUtils.Token getToken(int n) {
    		// absolute position
    		int pos = (_wordsBufPos + n - _wordsBufSize + _wordsBuf.length) % _wordsBuf.length;
    		return _wordsBuf[pos];
    	}
    	
    }
    
    /**
     * Orders Excerpt objects with more matches first; any other argument type fails the cast.
     */
    public static class ExcerptComp implements Utils.IComparator {
    	
    	public int compare(Object obj1, Object obj2) {
    		return ((Excerpt)obj2)._matches - ((Excerpt)obj1)._matches;
    	}
    	
    }
    
}
