/*
 * Turns a user's query text into a TokenSet of prefixed search tokens. The constructor caches the
 * quote character, the delimiter sets and the common-word set from the NlsHandler. parseQueryText
 * splits queryText in one of two ways, depending on the language code, and passes each word
 * through addNonTrivialWordToResult. It then hands the words to normalizeTokens, which adds the
 * prefixes.
 */
package com.lanvebex.doc.search.core;

import com.lanvebex.doc.search.mapping.query.TokenSet;
import com.lanvebex.doc.search.nls.NlsHandler;
import com.lanvebex.doc.search.trace.TraceHandler;

import java.util.StringTokenizer;

public class QueryTokeniser {

  protected final TokenSet NLS_COMMON_WORDS;
  protected final String NLS_DOUBLE_QUOTE;
  protected final String NLS_WHITESPACE_AND_QUOTES;
  protected final String NLS_QUOTES_ONLY;
  protected final String NLS_WORD_SEPARATOR;

  protected TraceHandler traceHandler;
  protected NlsHandler nlsHandler;
  /**
   * When true, isCommonWord always returns false, so no word is dropped as a common word.
   */
  protected boolean glossarySearchOnly;
  protected String queryText;

  //----------------------------------------------------------------
  // Constructor
  //
  public QueryTokeniser(NlsHandler nlsHandler,
                        TraceHandler traceHandler,
                        String queryText,
     boolean glossarySearchOnly) {

    this.nlsHandler = nlsHandler;
    this.traceHandler = traceHandler;
    this.glossarySearchOnly = glossarySearchOnly;

    // A null query is only traced: parseQueryText then skips tokenising and returns an empty set.
    if ( queryText == null ) {
      traceHandler.trace(3, "QueryTokeniser, " +
                         "QueryTokeniser : Query text is empty");
    }

    this.queryText = queryText;

    NLS_COMMON_WORDS = nlsHandler.getCommonWords();
    NLS_DOUBLE_QUOTE = nlsHandler.getDoubleQuote();
    NLS_WHITESPACE_AND_QUOTES = nlsHandler.getWhitespaceAndQuotes();
    NLS_QUOTES_ONLY = nlsHandler.getQuotesOnly();
    NLS_WORD_SEPARATOR = nlsHandler.getWordSeparator();
  }

  //----------------------------------------------------------------
  // isCommonWord
  //
  protected boolean isCommonWord(String word) {
    if ( glossarySearchOnly )
      return false;
    else
     return NLS_COMMON_WORDS.contains(word);
  }

  //----------------------------------------------------------------
  // isDoubleQuote
  //

  protected boolean isDoubleQuote(String token) {
    return token.equals(NLS_DOUBLE_QUOTE);
  }

  //----------------------------------------------------------------
  // textHasContent
  //
  protected boolean textHasContent(String text) {
    return (text != null && !text.trim().equals(""));
  }

  //----------------------------------------------------------------
  // addNonTrivialWordToResult
  //
  protected void addNonTrivialWordToResult(String word,
                                           TokenSet resultTokens) {

    // The word is checked and stored in trimmed form, so " to " is tested as "to". Blank or
    // whitespace-only words are skipped.
    if (textHasContent(word) && !isCommonWord(word.trim())) {
      resultTokens.add(word.trim());
    }
  }

  //----------------------------------------------------------------
  // flipDelimiters
  //
  protected String flipDelimiters(String delimiters) {
    // Each quote token toggles between the two delimiter sets. Text inside a quote pair is
    // therefore split only at quotes and stays one phrase token.
    String result = null;

    // No complete token (re)parsing is done here, since the current token
    // would then be unknown and need to be deleted.
    // The delimiter is changed for the next iteration instead.
    if ( delimiters.equals(NLS_WHITESPACE_AND_QUOTES) )
      result = NLS_QUOTES_ONLY;
    else
      result = NLS_WHITESPACE_AND_QUOTES;

    return result;
  }

  //----------------------------------------------------------------
  // normalizeTokens
  //
  protected TokenSet normalizeTokens(TokenSet _tokens) {

    TokenSet _ret = new TokenSet();

    for ( int r = 0;
	  r < _tokens.size();
	  r++ ) {

      // For example, ["title:", "foo", "bar"] becomes "title:foo" followed by "st:bar". A trailing
      // "x:" with nothing after it is kept as is by the next branch. If the query contains the
      // quote character anywhere, every plain token gets "qst:", even one outside the quotes.
      if ( _tokens.get(r).endsWith(":") && r + 1 < _tokens.size()) {
	_ret.add(_tokens.get(r)+_tokens.get(r+1));
	r++;
      }
      else if ( _tokens.get(r).contains(":"))
	_ret.add( _tokens.get(r) );
      else if (queryText.contains(NLS_DOUBLE_QUOTE))
	_ret.add("qst:"+_tokens.get(r));
      else 
	_ret.add("st:"+_tokens.get(r));
    }

    return _ret;
  }

  //----------------------------------------------------------------
  // parseQueryText
  //
  public TokenSet parseQueryText() {
    TokenSet resultTokens = new TokenSet();

    traceHandler.trace(2, "QueryTokeniser, " +
                       "parseQueryText : begin");

  // Set this to true to get tokens back as well
  boolean returnDelimiters = true;

  String delimiters = NLS_WHITESPACE_AND_QUOTES;

  if (queryText != null) {

    String nlsStr = nlsHandler.getLanguage();
	  
    // Asian languages are not tokenised on whitespace: quoted strings are
    // kept as words, otherwise the text is split into words.
    // File name searches (xreftag on .xml) are tokenised as usual.
    if (   !(nlsStr.equalsIgnoreCase("JP")
	|| nlsStr.equalsIgnoreCase("JA")
	|| nlsStr.equalsIgnoreCase("CN")
	|| nlsStr.equalsIgnoreCase("ZH")
	|| nlsStr.equalsIgnoreCase("KO"))
	|| (queryText.contains("xreftag")
	    && queryText.contains(".xml"))
	) {
      // Whitespace tokenising is used for any language outside JP, JA, CN, ZH and KO, or for any
      // query containing both "xreftag" and ".xml".
      StringTokenizer st = new StringTokenizer(queryText,
                                               delimiters,
                                               returnDelimiters);
      String currentToken = null;
      while (st.hasMoreTokens()) {
	// Passing delimiters here switches the tokenizer's delimiter set from this call on, so a flip
	// takes effect at the next token. Delimiter tokens are returned too; whitespace ones reaching
	// addNonTrivialWordToResult are discarded as blank.
	currentToken = st.nextToken(delimiters);
	if(!isDoubleQuote(currentToken)) {
	  String normalizedWord = nlsHandler.normalizeWord(currentToken);
	  if ( normalizedWord != null ){ 
	    // Can be null for some special char like ": *... etc
	    addNonTrivialWordToResult(normalizedWord, resultTokens);
	  }
	}
	else{
	  delimiters = flipDelimiters(delimiters);
	}
      }
    }
    else {
      // Only quote characters split here. Words before the first quote are dropped, and every
      // non-quote piece after it is kept without normalizeWord: x"y"z yields y and z.
      StringTokenizer st = new StringTokenizer(queryText,
                                               "\"",
                                               returnDelimiters);
      String currentToken = null;
      boolean quoteFound = false;
      while (st.hasMoreTokens()) {
        currentToken = st.nextToken();
        if (!isDoubleQuote(currentToken)) {
          if (quoteFound && currentToken != null){
            addNonTrivialWordToResult(currentToken, resultTokens);
          }
        }
        else {
          quoteFound = true;
        }
      }
      // With no quote at all, nlsHandler splits the whole query into words, and each word is
      // normalized before being added.
      if (!quoteFound) {
        // parsing string using UTF-8
        String [ ] rslt = nlsHandler.stringSplitIntoWords(queryText,"UTF-8").toArray(new String[0]);

        for( int i = 0 ; i< rslt.length ; i++){

          String currentToken2 = rslt[i];
          currentToken2 = nlsHandler.normalizeWord(currentToken2);
          if (currentToken2 != null){
            addNonTrivialWordToResult(currentToken2, resultTokens);
          }
        }
      }
    }
  }
    // This trace shows the tokens before normalizeTokens adds their prefixes.
    traceHandler.trace(3, "QueryTokeniser, " +
                       "parseQueryText : found :" + resultTokens.toString());
    traceHandler.trace(2, "QueryTokeniser, " +
                       "parseQueryText : done");

    return normalizeTokens(resultTokens);
  }
}
