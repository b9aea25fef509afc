package com.lanvebex.doc.search.core;

import com.lanvebex.doc.search.mapping.query.TokenSet;
import com.lanvebex.doc.search.nls.NlsHandler;
import com.lanvebex.doc.search.trace.TraceHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.StringTokenizer;

/* ------------------------------------------------------------------------
 * Tokenises the query text sent by the user. The search engine API processes
 * only single words, regardless of where they occur in the document 
 * and how many time they occur.
 * The tokenisation is implemented by the parseQueryText method.
 * ------------------------------------------------------------------------
 */	

public class QueryTokeniser {
	
	protected NlsHandler nlsHandler;
	protected TraceHandler traceHandler;
	
	protected String queryText;


	/**
	 * The NLS values are read once per tokeniser and never change afterwards.
	 */
	protected final TokenSet NLS_COMMON_WORDS;
	protected final String NLS_DOUBLE_QUOTE;
	protected final String NLS_WHITESPACE_AND_QUOTES;
	protected final String NLS_QUOTES_ONLY;
	protected final String NLS_WORD_SEPARATOR;
	
	public QueryTokeniser(NlsHandler nlsHandler, TraceHandler traceHandler, String queryText) {
		
		this.nlsHandler = nlsHandler;
		this.traceHandler = traceHandler;
		
		// traceHandler is assigned first because decodeUrl traces. URLDecoder turns "+" into a
		// space, and a malformed "%" escape leaves the text undecoded.
		this.queryText = decodeUrl(queryText);//URL decode queryText as UTF-8
		
		//Get NLS parameters from nlsHandler		
		NLS_COMMON_WORDS = nlsHandler.getCommonWords();
		NLS_DOUBLE_QUOTE = nlsHandler.getDoubleQuote();
		NLS_WHITESPACE_AND_QUOTES = nlsHandler.getWhitespaceAndQuotes();
		NLS_QUOTES_ONLY	= nlsHandler.getQuotesOnly();
		NLS_WORD_SEPARATOR = nlsHandler.getWordSeparator();
	}
	
	/* -------------------------------------------------------------------------
	 * A token is considered as a "trivial word" if it is the SAME word sequence 
	 * than any word sequence found in the list of common words that is provided 
	 * with the NLS
	 * Trivial words are not even taken in account when processing the search.
	 * -------------------------------------------------------------------------
	 */
	protected boolean isCommonWord(String searchTokenCandidate) {
		return( NLS_COMMON_WORDS.contains(searchTokenCandidate) );
	}
	
	/* ---------------------------------------------------------------------------
	 * A double quote means that tokenisation within a double quote should not 
	 * occurr.
	 * So what a word sequence located within a double quote should be seen as a 
	 * single token.
	 * ---------------------------------------------------------------------------
	 */
	protected boolean isDoubleQuote(String token) {
		return( token.equals( NLS_DOUBLE_QUOTE ) );
	}

	/* ---------------------------------------------------------------------------
	 * Tests whether the passed text is neither null nor empty 
	 * ---------------------------------------------------------------------------
	 */
	protected boolean textHasContent(String text) {
		return( text != null && !text.trim().equals("") );	
	}
	
	/* ---------------------------------------------------------------------------
	 * Adds the trimmed token to the result unless it is empty or a common word
	 * ---------------------------------------------------------------------------
	 */
	protected void addNonTrivialWordToResult(String token, TokenSet result) {
		// Trimming happens before the common-word lookup, so " the " is matched the same as "the".
		if ( textHasContent(token) && !isCommonWord(token.trim())  ) {
			traceHandler.trace(2, "QueryTokeniser, addNonTrivialWordToResult ["+token.trim()+"]");
			result.add(token.trim());
		}
	}
	
	/* -------------------------------------------------------------------------
	 * Since a double-quote was encountered, the character set used for 
	 * tokenising is "using word separators" or "using quotes" depending 
	 * on the current one. We toggle the current setting.
	 * -------------------------------------------------------------------------
	 */
	protected String flipDelimiters(String currentDelimiters) {
		String result = null;
		
		// Any value other than NLS_WHITESPACE_AND_QUOTES flips back to it, so an opening quote
		// followed by a closing quote restores the original set.
		if (currentDelimiters.equals(NLS_WHITESPACE_AND_QUOTES)) {
			result = NLS_QUOTES_ONLY;
		}
		else {
			result = NLS_WHITESPACE_AND_QUOTES;
		}
		
		return result;
	}
	
	/* -------------------------------------------------------------------------
	 * Normalize detected query string
	 * A token ending with ":" is joined with the following token,
	 * tokens containing ":" are kept as is, the others are prefixed
	 * with "qst:" (word sequence) or "st:" (single word)
	 * -------------------------------------------------------------------------
	 */
	protected TokenSet normalizeTokens(TokenSet tokens) {
		TokenSet result = new TokenSet();
		for (int i=0; i<tokens.size(); i++) {
			traceHandler.trace(2, "QueryTokeniser, normalizeTokens ["+tokens.get(i)+"]");
			
			// A token ending with ":" takes the next token as its value. For example, ["tag:",
			// "abc", "x"] gives "tag:abc" and "st:x", and i++ skips "abc". A trailing "tag:" with
			// nothing after it falls into the next branch and is kept unchanged.
			if ( tokens.get(i).endsWith( ":" ) && i + 1 < tokens.size() ) {
				result.add(tokens.get(i)+tokens.get(i+1));
				i++;
			} else if ( tokens.get(i).contains( ":" ) ) {
				result.add(tokens.get(i));
			} else if ( tokens.get(i).contains(NLS_WORD_SEPARATOR) ) {
				result.add("qst:"+tokens.get(i));
			} else {
				result.add("st:"+tokens.get(i));
			}
		}
		return result;
	}
	
	/* -------------------------------------------------------------------------
	 * Decode url same encoded Query String by Source
	 * -------------------------------------------------------------------------
	 */
	protected String decodeUrl(String encodedText) {
		String result = encodedText;
		if (result == null) {
			return result;
		}
		try {
			result = URLDecoder.decode(result, StandardCharsets.UTF_8.toString());
		} catch (UnsupportedEncodingException ex) {
			traceHandler.trace(1, "QueryTokeniser, parseQueryText, URLDecoder.decode UnsupportedEncodingException " + ex.getMessage());
		} catch (IllegalArgumentException ex) {
			traceHandler.trace(1, "QueryTokeniser, parseQueryText, URLDecoder.decode IllegalArgumentException " + ex.getMessage());
		}
		traceHandler.trace(2, "QueryTokeniser, decodeUrl ["+result+"]");
		return result;
	}
	
	
	/* -------------------------------------------------------------------------
	 * Main entry point of this class.
	 * -------------------------------------------------------------------------
	 */	
	public TokenSet parseQueryText() {
		
		traceHandler.trace(3, "QueryTokeniser, parseQueryText : begin");

		TokenSet result = new TokenSet();
		
		// Delimiters must come back as tokens, because that is how the quote characters are seen
		// and used to switch modes.
		boolean returnTokens = true;
		String currentDelimiters;
		String token;
		
		currentDelimiters = NLS_WHITESPACE_AND_QUOTES;
		
		// A null query yields an empty set.
		if (queryText!=null) {
			String language = nlsHandler.getLanguage();	
			// getLanguage must not return null. Queries containing both "xreftag" and ".xml" take
			// the separator branch even in these languages.
			if((language.equalsIgnoreCase("JP")
					|| language.equalsIgnoreCase("JA")
					|| language.equalsIgnoreCase("CN")
					|| language.equalsIgnoreCase("ZH")
					|| language.equalsIgnoreCase("KO"))	&&
					!(queryText.contains("xreftag") && queryText.contains(".xml"))) {// xreftag queries are tokenised on separators
				// In Japanese/Chinese/Korean, separators are not used
				// and separator-based tokenisation is obsolete:
				// once a double quote is found, the tokens split on double quotes are kept
				boolean addQuotedToken = false;
				// Only '"' splits here. From the first quote onward, every segment is added whole,
				// both inside and outside quotes, without normalizeWord. Text before the first
				// quote is not added. For example, ab"cd"ef gives cd and ef.
				StringTokenizer parser = new StringTokenizer(queryText, "\"", returnTokens);
				while (parser.hasMoreTokens()) {
					token = parser.nextToken();
					traceHandler.trace(3, "QueryTokeniser, parseQueryText : next token             ["+token+"]");
					if ( isDoubleQuote(token) ) {
						traceHandler.trace(3, "QueryTokeniser, parseQueryText : isDoubleQuote token    ["+token+"]");
						addQuotedToken = true;
						continue;
					}
					if ( addQuotedToken ) {
						traceHandler.trace(3, "QueryTokeniser, parseQueryText : isNotDoubleQuote token ["+token+"]");
						if (token != null) {
							traceHandler.trace(3, "QueryTokeniser, parseQueryText : normalized token       ["+token+"]");
							addNonTrivialWordToResult(token, result);
						}
					}
				}
				// Only when the text holds no quote at all is it split into words by the NLS
				// handler.
				if ( ! addQuotedToken ) {
					// no double quote: the NLS handler splits the text into words
					LinkedList<String> words = nlsHandler.stringSplitIntoWords(queryText, "UTF-8");
					for (String word : words) {
						traceHandler.trace(3, "QueryTokeniser, parseQueryText : normalize word         ["+word+"]");
						word = nlsHandler.normalizeWord(word);
						if (word != null) {
							addNonTrivialWordToResult(word, result);
						}
					}
				}
			} else {
				StringTokenizer parser = new StringTokenizer(queryText, currentDelimiters, returnTokens);
				while (parser.hasMoreTokens()) {
					// Passing the delimiters here changes the delimiter set for the rest of the
					// scan. After an opening quote, only quotes split, so a quoted phrase stays
					// one token, spaces included.
					token = parser.nextToken(currentDelimiters);
					traceHandler.trace(3, "QueryTokeniser, parseQueryText : next token             ["+token+"]");
					// Quote tokens themselves are never added to the result.
					if ( ! isDoubleQuote(token) ){
						traceHandler.trace(3, "QueryTokeniser, parseQueryText : isNotDoubleQuote token ["+token+"]");
						token = nlsHandler.normalizeWord(token);
						if (token != null) {
							traceHandler.trace(3, "QueryTokeniser, parseQueryText : normalized token       ["+token+"]");
							addNonTrivialWordToResult(token, result);
						}						
					}
					else {
						traceHandler.trace(3, "QueryTokeniser, parseQueryText : isDoubleQuote token    ["+token+"]");
					  currentDelimiters = flipDelimiters(currentDelimiters);
					}
				}
			}
		}
		traceHandler.trace(3, "QueryTokeniser, parseQueryText : result : "+result.toString());
		
		traceHandler.trace(3, "QueryTokeniser, parseQueryText : done");

		// Common words are filtered before prefixing, so the prefixes never affect the common-word
		// match.
		return normalizeTokens(result);	
	}

}
