/*
 * Keeps glossary define references sorted and de-duplicated by the link comparator, and renders
 * them as one XHTML block. Each reference produces its own markup through its toXHTML, given the
 * same trace handler and mode.
 */
package com.lanvebex.doc.search.mapping.glossary;

import com.lanvebex.doc.search.trace.TraceHandler;

import java.util.TreeSet;

/**
 * Glossary Define Ref Set.
 */
public class GlossaryDefineRefSet extends TreeSet<GlossaryDefineRef> {

	// ----------------------------------------------------------------------- 
	
	/** the serialVersionUID. */
	private static final long serialVersionUID = 1084531243325553805L;
	
	// ----------------------------------------------------------------------- 
	
	/**
	 * Constructs a GlossaryDefineRefSet.
	 */
	public GlossaryDefineRefSet() {
		// References whose links match except for the last four characters count as equal, so
		// adding the second one leaves the set unchanged.
		super(new GlossaryDefineRefComparator());
	}

	// ----------------------------------------------------------------------- 
	
	/**
	 * Format GlossaryGlossary To XHTML.
	 * @param aTrace TraceHandler.
	 * @param mode display mode.
	 * @return XHTML.
	 */
	public String toXHTML(TraceHandler aTrace, int mode) {
		StringBuffer sb = new StringBuffer();
		
		// An empty set renders nothing, not even an empty div.
		if (size() == 0) {
			return "";
		}
		
		// A single reference goes straight into the div; two or more become an ordered list, each
		// wrapped in its own li.
		if (size() <= 1) {
			sb.append("<div class=\"dsdocsearch_glossary_defines\">");
		} else {
			sb.append("<div class=\"dsdocsearch_glossary_defines\"><ol>");
		}
		
		for (GlossaryDefineRef glossaryDefineRef : this) {
			if (size() > 1) {
				sb.append("<li>");
			}	
			sb.append(glossaryDefineRef.toXHTML(aTrace, mode));				
			if (size() > 1) {
				sb.append("</li>");
			}	
		}
		
		if (size() <= 1) { 
			sb.append("</div>");
		} else {
			sb.append("</ol></div>");
		}
		
		return sb.toString();
	}
}
