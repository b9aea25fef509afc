/*
 * Holds glossary result items ordered by the item comparator, best rate first, and renders one
 * page of them as XHTML. After the page come either a more-results link or page navigation. The
 * trace handler and display mode given at construction are passed to every item rendered. The page
 * slice is picked by counting through the sorted iteration.
 */
package com.lanvebex.doc.search.mapping.glossary;

import com.lanvebex.doc.search.core.DisplayConstants;
import com.lanvebex.doc.search.nls.NlsHandler;
import com.lanvebex.doc.search.trace.TraceHandler;

import java.util.TreeSet;

/**
 * Glossary Result Set.
 */
public class GlossaryResultSet extends TreeSet<GlossaryResultSetItem> {

	// ----------------------------------------------------------------------- 

	/** the serialVersionUID. */
	private static final long serialVersionUID = 1084531243325553805L;
	
	/**
	 * Receives the pagination trace and is handed to each item's rendering.
	 */
	protected TraceHandler traceHandler;
	/**
	 * Passed unchanged to each item's toXHTML and on to its define references.
	 */
	protected int displayMode;
	
	// ----------------------------------------------------------------------- 

	/**
	 * Constructs an Glossary ResultSet.
	 * @param aTrace TraceHandler
	 * @param aMode display mode.
	 */
	public GlossaryResultSet(TraceHandler aTrace, int aMode) {
		super(new GlossaryResultSetItemComparator());
		traceHandler = aTrace;
		displayMode = aMode;
	}
	
	// ----------------------------------------------------------------------- 

	/**
	 * Format GlossaryResultSet To XHTML.
	 * @param aHandler NLS Handler.
	 * @param aGlossaryOnly True if Glossary Results only should be displayed.
	 * @param currentpage Current Page
	 * @return XHTML.
	 */
	public String toXHTML(NlsHandler aHandler, boolean aGlossaryOnly, int currentpage, String srcQuery) {
		StringBuffer sb = new StringBuffer();
		
		// number of results shown per page
		int shown;
		if (aGlossaryOnly) {
			shown = DisplayConstants.RESULTS_BY_PAGE_GLOSSARY_ONLY;
		} else {
			shown = DisplayConstants.RESULTS_BY_PAGE_GLOSSARY;
		} 
		int nbResults = this.size();
		int nbPageMax = 1;
		// Ceiling division: with 25 results and 10 per page, 25/10 + 1 gives 3 pages; no results
		// gives 0 pages.
		if (nbResults%shown == 0) {
			nbPageMax = nbResults / shown;
		} else {
			nbPageMax = (nbResults / shown) + 1;
		}
		// Page numbers arrive 1-based and are 0-based from here on. Page 3 of the example above
		// yields minResult 20 and maxResult 25. A page past the end yields minResult above
		// maxResult, so no item is rendered. Page 0 or below is clamped to the first slice.
		currentpage--;
		int minResult = Math.max((currentpage*shown), 0);
		int maxResult = Math.min((minResult + shown), nbResults);

		traceHandler.trace(3, "GlossaryResulsSet, toXHTML : paginate results : nbResults=" + nbResults + ",nbPageMax=" + nbPageMax + ",realPage=" + currentpage + ",minResult=" + minResult + ",maxResult=" + maxResult);
		
		if (!this.isEmpty()) {
			if (aGlossaryOnly) {
				sb.append("<div id=\"dsdocsearch_glossary_only\">");
			} else {
				sb.append("<div id=\"dsdocsearch_glossary\">");
			}
			
			int i = 0;
			for (GlossaryResultSetItem glossaryResultSetItem : this) {
				// Items before minResult are only counted; the loop stops at the slice end.
				if (i >= maxResult) {
					break;
				}
				if (i >= minResult) {
					sb.append(glossaryResultSetItem.toXHTML(traceHandler, displayMode, aGlossaryOnly));
				}
				i++;
			}
			
			// The mixed view shows a more-results link instead of page numbers when the total
			// exceeds one page.
			if (!aGlossaryOnly) {
				if (nbResults > shown) {
					sb.append("<div id=\"dsdocsearch_glossary_more\">");
					sb.append("<a href=\"javascript:moreSearchResult()\">" + aHandler.getText("MoreGlossaryResults") + "</a>");
					sb.append("</div>");
				}
			} else if (nbPageMax != 1) {
				// Reached only with at least two pages, since an empty set takes the else branch
				// below.
				sb.append("<div id=\"dsdocsearch_nav\">");
				// Up to 24 pages, every number is listed, with the current one marked active
				// instead of linked.
				if (nbPageMax <= 24) {
					for (int p=1; p<=nbPageMax; p++) {
						if (p == currentpage+1) {
							sb.append("<a href=\"#\" class=\"dsdocsearch_nav_active\" data-currentpage= " + p + " >" + p + "</a>&nbsp;");
						} else {
							sb.append("<a href=\"javascript:glossaryPage(" + p + ")\" >" + p + " </a>&nbsp;");
						}
					}
				} else {
					// Beyond 24, three runs are shown: leading pages, a window around the current
					// page, and trailing pages, with ellipses where gaps exist. If
					// NB_INITIAL_PAGES were 10 and SUB_FACTOR_PAGES 2, page 20 of 40 shows 1-10
					// ... 15-25 ... 35-40.
					int nbPins = DisplayConstants.NB_INITIAL_PAGES;
					int tag = DisplayConstants.SUB_FACTOR_PAGES;
					for (int p=1; p<=Math.min(nbPins,currentpage-nbPins/tag); p++) {
						if (p == currentpage+1) {
							sb.append("<a href=\"#\" class=\"dsdocsearch_nav_active\" data-currentpage=" + p + ">" + p + "</a>&nbsp;");
						} else {
							sb.append("<a href=\"javascript:glossaryPage(" + p + ")\" >" + p + " </a>&nbsp;");
						}
					}
					if ((currentpage+1) > nbPins + nbPins/tag + 1) {
						sb.append("&nbsp;...&nbsp;");
					}
					for (int p=Math.max(1,currentpage+1-nbPins/tag); p<=Math.min(nbPageMax,Math.max(nbPins,currentpage+1+nbPins/tag)); p++) {
						if (p == currentpage+1) {
							sb.append("<a href=\"#\" class=\"dsdocsearch_nav_active\" data-currentpage=" + p + ">" + p + "</a>&nbsp;");
						} else {
							sb.append("<a href=\"javascript:glossaryPage(" + p + ")\" >" + p + " </a>&nbsp;");
						}
					}
					if ((currentpage+1) < nbPageMax-2*(nbPins/tag)-1) {
						sb.append("&nbsp;...&nbsp;");
					}
					for (int p=Math.max(nbPageMax-nbPins/tag,currentpage+1+nbPins/tag +1); p<=nbPageMax; p++) {
						if (p == currentpage+1) {
							sb.append("<a href=\"#\" class=\"dsdocsearch_nav_active\" data-currentpage=" + p + ">" + p + "</a>&nbsp;");
						} else {
							sb.append("<a href=\"javascript:glossaryPage(" + p + ")\" >" + p + " </a>&nbsp;");
						}
					}
				}
				sb.append("</div>");
			}
		} else {
			// With no results, only the glossary-only view shows a message; the mixed view emits
			// an empty div.
			if (aGlossaryOnly) {
				sb.append("<div id=\"dsdocsearch_glossary_only\">");
				sb.append(aHandler.getText("NoResultFound"));
			} else {
				sb.append("<div id=\"dsdocsearch_glossary_empty\">");
			}
		}
		// Closes whichever div was opened above.
		sb.append("</div>");

		return sb.toString();
	}
}
