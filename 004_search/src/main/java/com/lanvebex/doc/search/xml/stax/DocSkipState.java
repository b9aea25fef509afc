package com.lanvebex.doc.search.xml.stax;

/**
 * This class represents the doc state during the doc parsing : if the current
 * search engine should skip the current content of a "word", a "ref" or a
 * "module" tag
 * 
 * 
 */
public class DocSkipState {
	
	// Skip words
	protected boolean skipWord;

	// Skip word references
	protected boolean skipRef;

	// Skip word modules
	protected boolean skipModule;

	/**
	 * All flags start false, so nothing is skipped until the parser reads a module start tag. The
	 * flags cascade: a skipped module also skips refs and words, and a skipped ref also skips
	 * words.
	 */
	public DocSkipState() {
		skipWord = false;
		skipRef = false;
		skipModule = false;
	}
	
	/**
	 * Gets whether or not to skip the current word 
	 * @return whether or not to skip the current word
	 */
	public boolean getSkipWord() {
		return skipWord;
	}

	/**
	 * Gets whether or not to skip the current ref 
	 * @return whether or not to skip the current ref
	 */
	public boolean getSkipRef() {
		return skipRef;
	}

	/**
	 * Gets whether or not to skip the current module 
	 * @return whether or not to skip the current module
	 */
	public boolean getSkipModule() {
		return skipModule;
	}

	/**
	 * @param skipWord the skipWord to set
	 */
	public void setSkipWord(final boolean skipWord) {
		this.skipWord = skipWord;
	}

	/**
	 * @param skipRef the skipRef to set
	 */
	public void setSkipRef(final boolean skipRef) {
		this.skipRef = skipRef;
	}

	/**
	 * @param skipModule the skipModule to set
	 */
	public void setSkipModule(final boolean skipModule) {
		this.skipModule = skipModule;
	}

}
