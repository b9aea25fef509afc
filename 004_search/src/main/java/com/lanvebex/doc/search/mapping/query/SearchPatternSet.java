package com.lanvebex.doc.search.mapping.query;

import com.lanvebex.doc.search.context.ContextEnv;
import com.lanvebex.doc.search.nls.NlsHandler;

import java.util.LinkedList;

/**
 * Search Pattern Set.
 */
public class SearchPatternSet {
	
	// ----------------------------------------------------------------------- 

	/** Search Terms set. */
	protected PatternSet searchTerms; 

	/** Quoted Search Queries linked list. */
	protected LinkedList<String> quotedSearchQueries;
	
	/** Quoted Search Terms list. */
	protected LinkedList<PatternSet> quotedSearchTerms;

	/** High-lighted Search terms (standard and Quoted). */
	protected String highlightTerms;

	/** true if Quoted Search queries are processed. */
	protected boolean hasQuotedQueries;

	/** The NLS Handler. */
	protected NlsHandler nlsHandler;

	// ----------------------------------------------------------------------- 

	/**
	 * Constructs an Search Pattern Set.
	 * @param aHandler The NLS Handler.
	 * @param tokenSet list of Tokens
	 * @param env Context Environment
	 */
	public SearchPatternSet(NlsHandler aHandler, TokenSet tokenSet, ContextEnv env) {
		this.nlsHandler = aHandler;
		this.hasQuotedQueries = false;
		this.searchTerms = new PatternSet(); 
		this.quotedSearchQueries = new LinkedList<String>();
		this.quotedSearchTerms = new LinkedList<PatternSet>();
		
		// Tokens have the form "prefix:value". "st" adds a search term, "qst" adds a quoted
		// phrase, and any other prefix is stored in env as an argument.
		for (String token : tokenSet) {
			// The value is everything after the first colon. A token without a colon makes t[1]
			// throw.
			String[] t = token.split(":", 2);
			if (t[0].equals("st")) {
				this.searchTerms.add(t[1]);
			} else if (t[0].equals("qst")) {
				hasQuotedQueries = true;
				String quotedStr = t[1];
				this.quotedSearchQueries.add(quotedStr);
				
				// Split quoted string into words
				LinkedList<String> quotedWords = this.nlsHandler.stringSplitIntoWords(quotedStr, "UTF-8");
				PatternSet quotedSearch = new PatternSet();
				for (String quotedWord : quotedWords) {
					quotedSearch.add(quotedWord);
				}
				this.quotedSearchTerms.add(quotedSearch);
			}
			else {
				// Store parameters and values
				env.storeArgVal(t[0], t[1]);
			}
		}
		
		// compute hight-lighted terms
		if (this.nlsHandler.isSpecialLanguage() && hasQuotedQueries) {
			this.highlightTerms = env.get("q");
		} else {
			this.highlightTerms = genHighlightTerms(); 
		}
	}
	
	// -----------------------------------------------------------------------
	
	/**
	 * Get Search Terms.
	 * @return Search Terms
	 */
	public PatternSet getSearchTerms() {
		return searchTerms;
	}
	
	/**
	 * Get Quoted Search Queries.
	 * @return Quoted Search Queries
	 */
	public LinkedList<String> getQuotedSearchQueries() {
		return quotedSearchQueries;
	}
	
	/**
	 * Get Quoted Search Terms.
	 * @return Quoted Search Terms
	 */
	public LinkedList<PatternSet> getQuotedSearchTerms() {
		return quotedSearchTerms;
	}
	
	/**
	 * Get High-lighted Search Terms.
	 * @return High-lighted Search Terms
	 */
	public String getHighlightTerms() {
		return highlightTerms;
	}
	
	/**
	 * hasQuotedQueries flag.
	 * @return hasQuotedQueries flag
	 */
	public boolean hasQuotedQueries() {
		return hasQuotedQueries;
	}
	
	// ----------------------------------------------------------------------- 
	
	/**
	 * Generate High-lighted Search Terms From Pattern Sets.
	 * @return Search Terms String.
	 */
	protected String genHighlightTerms() {
		// For example, terms a and b with the phrase "c d" give a+b+"c d", and terms a and b alone
		// give a+b.
		StringBuffer sb = new StringBuffer();
		for (String pattern : searchTerms) {
			sb.append(pattern + "+");
		}
		
		for (PatternSet patternSet : quotedSearchTerms) {
			sb.append("\"");
			for (String pattern : patternSet) {
				sb.append(pattern + " ");
			}
			sb.deleteCharAt(sb.length()-1);
			sb.append("\"");
			sb.append(" ");
		}
		
		// Strips the trailing '+' or space. A buffer under two characters gives an empty string.
		if (sb.length() >= 2) {
			try {
				return sb.substring(0, sb.length()-1);
			} catch (java.lang.StringIndexOutOfBoundsException e) {
				return "";
			}
		} else {
			return "";
		}
	}
	
	// ----------------------------------------------------------------------- 
	
	/**
	 * Format SearchParams To String.
	 * @return String.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("ST: " + searchTerms.toString() + "\nQQ: " + quotedSearchQueries.toString() + "\n");
		for (PatternSet quotedSearch : quotedSearchTerms) {
			sb.append("QST: " + quotedSearch.toString() + "\n");
		}
		return sb.toString();
	}
}
