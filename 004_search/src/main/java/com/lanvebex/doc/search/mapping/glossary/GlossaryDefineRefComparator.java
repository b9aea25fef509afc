/*
 * Orders glossary define references by file link minus its last four characters, so a TreeSet
 * using it keeps one reference per such stem.
 */
package com.lanvebex.doc.search.mapping.glossary;

import java.util.Comparator;

/**
 * Glossary Define Ref Comparator.
 */
public class GlossaryDefineRefComparator implements Comparator<GlossaryDefineRef> {
	
	/** 
	 * {@inheritDoc}
	 */
	@Override
	public int compare(GlossaryDefineRef o1, GlossaryDefineRef o2) {
		if (o1 == null || o2 == null) {
			return 0;
		}
		
		// Example: "abc.htm" compares as "abc"; a link under four characters makes substring
		// throw.
		String fileLink1 = o1.getFileLink().substring(0, o1.getFileLink().length()-4);
		String fileLink2 = o2.getFileLink().substring(0, o2.getFileLink().length()-4);
		return fileLink1.compareTo(fileLink2);
	}
}
