package com.lanvebex.doc.search.xml.stax;

/**
 * This class represents the glossary state during the glossary parsing : if the
 * current search engine should skip the current content of a "define" or a
 * "ref" tag
 * 
 * 
 */
public class GlossarySkipState {

	// Skip glossary term definitions
	protected boolean skipDefine;

	// Skip glossary references
	protected boolean skipRef;

	/**
	 * Both flags start false and are set together at each define start. After that, skipRef alone
	 * is reset for each ref, while skipDefine stops a ref from being read at all.
	 */
	public GlossarySkipState() {
		skipDefine = false;
		skipRef = false;
	}

	/**
	 * Gets whether or not to skip the current definition
	 * 
	 * @return whether or not to skip the current definition
	 */
	public boolean getSkipDefine() {
		return skipDefine;
	}

	/**
	 * Gets whether or not to skip the current reference
	 * 
	 * @return whether or not to skip the current reference
	 */
	public boolean getSkipRef() {
		return skipRef;
	}

	/**
	 * @param skipDefine
	 *            the skipDefine to set
	 */
	public void setSkipDefine(final boolean skipDefine) {
		this.skipDefine = skipDefine;
	}

	/**
	 * @param skipRef
	 *            the skipRef to set
	 */
	public void setSkipRef(final boolean skipRef) {
		this.skipRef = skipRef;
	}
}
