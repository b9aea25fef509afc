/*
 * Collects, while the Swing HTML parser walks a page, the text chunk that contains the search
 * pattern, and returns it as escaped HTML with the match wrapped in <b> tags.
 * quotedHighlightResultFetchExcerpts builds an extractor, sets its size limit, runs
 * HTMLParser.parse with it as the callback, then calls getExcerpts. handleText does the matching
 * and stores the result in stringHighlight, which getExcerpts returns first. The Excerpt,
 * MatchingToken and TokensBuffer classes keep tokens around matches, and getExcerpts falls back to
 * them when no highlight was stored.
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

/** 
Parser callback that extracts from the html code the text containing the searched
pattern, with the pattern in bold.
*/
public class QuotedHighlightExcerptsExtractor extends HTMLEditorKit.ParserCallback
{
    /**
     * Search text as given; it is lowercased and formatted afresh for every text chunk in
     * handleText.
     */
    private String _patterns;

    /**
     * Finished excerpts, added when a heading or table cell ends or when getExcerpts flushes the
     * current one.
     */
    private Vector          /* of Excerpt           */ _excerpts = new Vector();
    /**
     * Ring buffer of the last 12 tokens, from which a new Excerpt takes its leading context.
     */
    private TokensBuffer                               _buffer = new TokensBuffer(12);

    private Excerpt   _curExcerpt;
    /**
     * Stack of open tags, pushed on each start tag and popped on each end tag; simple tags are not
     * pushed.
     */
    private Vector                        /* of Tags */ _curTagPath = new Vector();
    /**
     * Last highlighted chunk; it stays empty until a text chunk matches, and getExcerpts returns
     * it ahead of any excerpt.
     */
    private String stringHighlight="";

	/**
	 * Length limit for stringHighlight; at the default 0 any non-empty highlight exceeds it, so
	 * the 70-character trimming step is entered unless setMaxChars sets a larger value.
	 */
	private int _iMaxChars=0;
    

    /** 
     * This is the main entry point: give access to the method to extract the quoted string in bold form
     */
    public static String quotedHighlightResultFetchExcerpts(IStreamOpener sorc, String patterns, int iMaxChars)
         throws IOException
    {
         // The limit must be set before parsing, since handleText reads _iMaxChars as each chunk
         // arrives.
         QuotedHighlightExcerptsExtractor extractor = new QuotedHighlightExcerptsExtractor(patterns);
		 extractor.setMaxChars(iMaxChars);
         HTMLParser.parse(sorc, extractor);
         return extractor.getExcerpts();
    }

    public QuotedHighlightExcerptsExtractor(String patterns)
    {
       _patterns = patterns;
       reset();
    }

	public void setMaxChars(int iMaxChar )
	{
		_iMaxChars=iMaxChar;
	}

    private void reset()
    {
        _buffer.reset();
        _curExcerpt = null;
        _excerpts.removeAllElements();
        _curTagPath.removeAllElements();
    }

    private void startNewExcerpt()
    {
        // The new excerpt copies its leading context from the buffer's tokens, back to the last
        // phrase separator.
        _curExcerpt = new Excerpt(_buffer);
    }

    /** 
     * Assembles found excerpts into an html code for display.
     */
    public String getExcerpts()
    {

		// The stored highlight wins over all excerpts whenever a match was found.
		if ( stringHighlight!="")
		{
			return stringHighlight;
		}


       // Flush the excerpt still in progress so it is considered below.
       if (_curExcerpt != null)
       {
            _excerpts.addElement(_curExcerpt);
            _curExcerpt = null;
       }
    
       // With no highlight and no excerpt, null means nothing was found.
       if (_excerpts.size() == 0)
            return null;

       Excerpt[] excerpts = new Excerpt[_excerpts.size()];
       _excerpts.copyInto(excerpts);

       StringBuffer result = new StringBuffer();
       for (int i=0; i < excerpts.length; i++)
       {
           // only the first token of the first non-empty excerpt is kept
           if (excerpts[i].countTokens() > 0)
           {
                result.append(excerpts[i].getTokenHTML(0));
                return result.toString();
           }

          // Each empty excerpt ahead of the first non-empty one leaves a "... " marker; if all are
          // empty only these markers are returned, e.g. two empty excerpts give "... ... ".
          result.append("... ");
       }

       return result.toString();
    }

    /** 
     *  Current tag is top of stack.
     *  @return null if none
     */
    private HTML.Tag getCurrentTag()
    {
        if (_curTagPath.size() == 0)
            return null;

        else
        {
            return (HTML.Tag) _curTagPath.lastElement();
        }
    }

    private void openTag(HTML.Tag Tag)
    {
        _curTagPath.addElement(Tag);
    }

    private void closeTag(HTML.Tag tag)
    {
        // Pops the top entry whatever tag is passed, so it relies on a matching start tag having
        // been pushed; on an empty stack removeElementAt(-1) throws
        // ArrayIndexOutOfBoundsException.
        _curTagPath.removeElementAt(_curTagPath.size()-1);
    }

    public void handleComment(char[] data, int pos) 
    {
    }

    public void handleError(String errorMsg, int pos) 
    {
    }

    public void handleSimpleTag(HTML.Tag t, MutableAttributeSet a, int pos) 
    {
    }

    public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos) 
    {
        openTag(t);
    }



    public void handleEndTag(HTML.Tag tag, int pos) 
    {
        closeTag(tag);

        if (_curExcerpt != null)
        {
            // Headings and table cells close the current excerpt, so an excerpt never spans past
            // one of them.
            if ((tag == HTML.Tag.H1)
                ||(tag == HTML.Tag.H2)
                ||(tag == HTML.Tag.H3)
                ||(tag == HTML.Tag.H4)
                ||(tag == HTML.Tag.H5)
                ||(tag == HTML.Tag.H6)
                ||(tag == HTML.Tag.TD))
            {
                // end of excerpt
                _excerpts.addElement(_curExcerpt);
                _curExcerpt = null;
            }
        }
    }


    public void handleText(char[] data, int pos) 
    {

		String myText=new String(data);
        String myTextLowerCase = myText.toLowerCase();
		// Text and pattern go through the same HTMLUtils.formatString step, so the contains test
		// below compares them in one form.
		myTextLowerCase= HTMLUtils.formatString(myTextLowerCase, myTextLowerCase);

		String patternLowerCase = _patterns;
		patternLowerCase= patternLowerCase.toLowerCase();
		String patternFormatted = HTMLUtils.formatString(patternLowerCase, patternLowerCase);


		// A single trailing space is removed from the pattern used to locate and bold the match;
		// the formatted copy used for the contains test was taken before this and keeps it.
		if ( patternLowerCase.endsWith(" ") )
		{
			patternLowerCase = patternLowerCase.substring(0, patternLowerCase.lastIndexOf(" "));
			System.out.println("criteria ["+patternLowerCase+"] ");
		}

		if ( myTextLowerCase.contains(patternFormatted) )
		{
			// Each matching chunk overwrites any earlier highlight, so the last match in the page
			// is the one returned.
			stringHighlight=myText;

			// The match is located in the unformatted lowercase text; e.g. text "Hello World" with
			// pattern "world" gives index 6 and length 5, and the lines below build "Hello
			// <b>World</b>".
			int index = stringHighlight.toLowerCase().indexOf(patternLowerCase);
			int patternLength = patternLowerCase.length();

			// Each piece is escaped on its own, so the inserted <b> tags stay markup. Offsets are
			// then recomputed on the escaped text; for example, "a<b" becomes "a&lt;b", which is 6
			// characters.
			String strStart = escapeHtml(stringHighlight.substring(0, index));
			String strStart2 = strStart + "<b>";
			String strEnd = escapeHtml(stringHighlight.substring(index + patternLength));
			String strEnd2 = "</b>" + strEnd;

			String strTemp = escapeHtml(stringHighlight.substring(index, index+patternLength));
			stringHighlight = strStart2 + strTemp + strEnd2;
			// From here index is the length of the escaped prefix, where the <b> tag starts, and
			// patternLength is the escaped match length; in the example they stay 6 and 5.
			index = strStart.length();
			patternLength = strTemp.length();

			// keep about 70 characters around the match
			if ( stringHighlight.length() > _iMaxChars )
			{
				// A prefix of 70 or more characters is cut to the last 69 before index; e.g. index
				// 100 drops the first 31 characters and index becomes 69.
				if ( index >= 70)
				{
					stringHighlight = stringHighlight.substring(index -69);
					index = 69;
				}
				// Likewise the text after index plus patternLength is cut to 69 characters when it
				// is 70 or longer.
				if ( (stringHighlight.substring(index + patternLength).length() ) >=70)
				{
					stringHighlight = stringHighlight.substring(0, index + patternLength +69);
				}
			}
			// The ellipsis is appended to every match, trimmed or not.
			stringHighlight=stringHighlight+ " ...";
			System.out.println("In ["+stringHighlight+_iMaxChars+"] ");
		}


        if (_curExcerpt != null)
        {
            // Marks a block boundary in the open excerpt after each text chunk.
            _curExcerpt.endOfBlock();
        }

    }

    private static String escapeHtml(String text)
    {
        // Replaces &, <, > and the double quote by entities; every other character, including the
        // apostrophe, is copied as is.
        StringBuffer sb = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Orders excerpts by descending match count: compare is positive when o2 has more matches,
     * e.g. 3 and 5 give 2.
     */
    public static class ExcerptComp implements Utils.IComparator
    {
        public int compare(Object o1, Object o2)
        {
            Excerpt e1 = (Excerpt) o1;
            Excerpt e2 = (Excerpt) o2;

            return (e2._matches - e1._matches);
        }
    }


    /**
     * Holds tokens around one or more matches; _wordsToClose counts down the tokens still allowed
     * after the last match.
     */
    private static class Excerpt 
    {
        private int     _matches=0;
        private int     _wordsToClose;
        private Vector  _tokens; /* of HTMLUtils.Token or MatchingToken */

        /**
         * Non-word space token marking a block change; it has no '.', so it never counts as a
         * phrase separator.
         */
        private HTMLUtils.Token CHANGE_BLOCK_TOKEN = new HTMLUtils.Token(" ", false);

        private boolean isPhraseSeparator(HTMLUtils.Token token)
        {
            // A phrase separator is any non-word token whose text contains a period.
            return (! token.isWord()) && (token.getText().indexOf('.') >= 0);

        }


        /** 
            Create, starting with the current tokens from buffer
        */
        public Excerpt(TokensBuffer buffer)
        {
            _tokens = new Vector();
            _wordsToClose = 20;

            // Walks from the newest token back to the oldest and inserts each at the front, so
            // kept tokens stay in arrival order; a phrase separator stops the walk without being
            // kept, and a non-word oldest token is dropped.
            for (int i = buffer.getSize()-1; i >= 0; i--)
            {
                HTMLUtils.Token token = buffer.getToken(i);

                // Stop at the end of the previous phrase.
                if ( isPhraseSeparator(token))
                    return;

                // Discard 1st word if it is only white space.
                else if ( (i == 0) &&   (!token.isWord()))
                    break;
                else
                    _tokens.insertElementAt(token, 0); /* TODO avoid insert at 0 - 
                                                          Treat what is after matching later. */

            }
        }

        public int countTokens()
        {
            return _tokens.size();
        }

        /**
         * @return  token length in original text.
         */
        public int getTokenLen(int i)
        {
            // Measures the plain token text, so a matching token's length excludes the <b> tags
            // added by getBoldText.
            Object tok = _tokens.elementAt(i);

            if (tok instanceof HTMLUtils.Token)
                return ((HTMLUtils.Token) tok).getText().length();

            else
                return ((MatchingToken) tok)._token.getText().length();
        }


        public String getTokenHTML(int i)
        {
            Object tok = _tokens.elementAt(i);

            if (tok instanceof HTMLUtils.Token)
                return ((HTMLUtils.Token) tok).getText();

            else
                return ((MatchingToken) tok).getBoldText();

        }



        public void add(HTMLUtils.Token token)
        {
            // Once the countdown is down to 1 or less only words are kept; the countdown drops on
            // every call, whether the token is kept or not.
            if ((_wordsToClose > 1)
                || (token.isWord()))
                _tokens.addElement(token);

            _wordsToClose--;
        }

        public void addMatching(HTMLUtils.Token token, String pattern, int idx)
        {
            _matches++;
            _tokens.addElement(new MatchingToken(token, pattern, idx));
            // Each match restarts the allowance of 20 trailing tokens.
            _wordsToClose = 20;
        }

        public boolean isEnded()
        {
            // Ended once the countdown is used up, or when the last token is a plain phrase
            // separator; a trailing MatchingToken never ends it.
            if (_wordsToClose <= 0)
            {
                return true;
            }

            else if (_tokens.size() > 0)
            {
                Object tok = _tokens.lastElement();
                if ((tok instanceof HTMLUtils.Token)
                    && isPhraseSeparator((HTMLUtils.Token) tok))
                {
                    return true; // Phrase is ended if it ends with '.'
                }

            }

            return false;
        }

        public void endOfBlock()
        {
            _tokens.addElement(CHANGE_BLOCK_TOKEN);
        }
    }

    private static class MatchingToken
    {
        private HTMLUtils.Token _token;
        private String          _pattern;
        private int             _idx;

        public MatchingToken(HTMLUtils.Token token, String pattern, int idx)
        {
            _token = token;
            _pattern = pattern;
            _idx = idx;
        }

        public String getBoldText()
        {
            StringBuffer result = new StringBuffer();
            
            // Example: token "Searching", pattern "arch", _idx 2 gives "Se<b>arch</b>ing"; _idx
            // plus the pattern length must not exceed the token length, or substring throws.
            if (_idx > 0)
              result.append(_token.getText().substring(0, _idx));

            result.append("<b>");
            result.append(_token.getText().substring(_idx, _idx + _pattern.length()));
            result.append("</b>");

            if (_idx + _pattern.length() < _token.getText().length())
              result.append(_token.getText().substring(_idx + _pattern.length()));
           
            return result.toString();

        }
    }

    private static class TokensBuffer 
    {
        /**
         * Fixed-size ring buffer: _wordsBufPos is the next slot to write, and _wordsBufSize grows
         * to the capacity and then stays there while older tokens are overwritten.
         */
        private HTMLUtils.Token[] _wordsBuf;
        private int             _wordsBufSize;
        private int             _wordsBufPos = 0;

        public TokensBuffer(int size)
        {
             _wordsBuf = new HTMLUtils.Token[size];
        }

        public void reset()
        {
            _wordsBufSize = 0;
            _wordsBufPos = 0;
        }

        private void addWord(HTMLUtils.Token token)
        {
            _wordsBuf[_wordsBufPos] = token;

            _wordsBufPos++;
            if (_wordsBufPos >= _wordsBuf.length)
                _wordsBufPos = 0;

            if (_wordsBufSize < _wordsBuf.length)
                _wordsBufSize++;
        }

        /** 
          * @return number of words stored in the buffer.
          */
        public int getSize()
        {
            return _wordsBufSize;
        }

        /** 
          * @param idx number of the word, between zero and getSize(), 
          * in the order they arrived in the buffer.
          * @return the wanted word.
          */
        public HTMLUtils.Token getToken(int idx)
        {
            // Index 0 is the oldest stored token; adding the capacity keeps the sum non-negative
            // before the modulo. With capacity 12 after 14 additions, pos is 2 and size 12, so
            // getToken(0) reads slot 2, the third token added, and getToken(11) reads slot 1, the
            // newest.
            int pos = (_wordsBufPos + idx - _wordsBufSize + _wordsBuf.length) % _wordsBuf.length;
            return _wordsBuf[pos];
        }
    }
}
