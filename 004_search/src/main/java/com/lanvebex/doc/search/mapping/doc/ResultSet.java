/*
 * Collects search hits in a set sorted by ResultSetItemComparator: more terms found first, then
 * higher rate, then file link. addOrUpdate merges a hit into an existing entry with the same file
 * link instead of adding a duplicate, summing the rates and combining the media flags. toXHTML
 * renders one page of the sorted hits through each item's own toXHTML and, in formatted mode,
 * appends a numbered page navigation bar.
 */
package com.lanvebex.doc.search.mapping.doc;

import com.lanvebex.doc.search.core.DisplayConstants;
import com.lanvebex.doc.search.mapping.query.SearchPatternSet;
import com.lanvebex.doc.search.nls.NlsHandler;
import com.lanvebex.doc.search.trace.TraceHandler;

import java.util.Iterator;
import java.util.TreeSet;

public class ResultSet extends TreeSet<ResultSetItem> {
    private static final long serialVersionUID = 1084571443325553805L;

    public ResultSet() {
        // TreeSet uses this comparator, not equals, for ordering and for duplicates, so two items
        // count as the same only when terms found, rate and file link all match.
        super(new ResultSetItemComparator());
    }

    // retourne true si item deja dans la liste (rate cumule, flags fusionnes)
    // sinon retourne resultat du add (retour de AbstractSet)
    public boolean addOrUpdate(ResultSetItem item) {

        // A linear scan is needed because the set sorts by score first, so items with the same
        // link but different scores are neither adjacent nor equal to the set.
        Iterator<ResultSetItem> iterator = iterator();
        while (iterator.hasNext()) {
            ResultSetItem tmp = iterator.next();
            if (tmp.getFileLink().equals(item.getFileLink())) {
                // The entry is taken out while its sort key changes and put back afterwards.
                iterator.remove();
                // setRate adds to the stored rate, so a stored 2.0 merged with 1.5 becomes 3.5;
                // each flag below stays set once any merged hit had it.
                tmp.setRate(item.getRate());
                tmp.setTxtFlag(tmp.getTxtFlag() || item.getTxtFlag());
                tmp.setCaaFlag(tmp.getCaaFlag() || item.getCaaFlag());
                tmp.setImgFlag(tmp.getImgFlag() || item.getImgFlag());
                tmp.setSndFlag(tmp.getSndFlag() || item.getSndFlag());
                tmp.setVidFlag(tmp.getVidFlag() || item.getVidFlag());
                // Reinserting puts the entry at the position for its new rate, and returning at
                // once avoids using the iterator after the set was changed outside it.
                super.add(tmp);
                return true;
            }
        }
        return super.add(item);
    }

    public String toXHTML(TraceHandler traceHandler, NlsHandler nlsHandler, int atProviderIndex,
            SearchPatternSet patterns, int pageNum, String language, boolean format, boolean display, boolean prodSet,
            boolean solidWorks) {
        StringBuffer result = new StringBuffer();

        traceHandler.trace(2, "ResultSet, toXHTML : begin");

        int maxResultByPage = DisplayConstants.RESULTS_BY_PAGE_NORMAL;
        int nbResults = size();
        int nbPageMax = 1;

        // Ceiling division: with a page size of 10, 25 results give 3 pages and 20 give 2.
        if (nbResults % maxResultByPage == 0) {
            nbPageMax = nbResults / maxResultByPage;
        } else {
            nbPageMax = nbResults / maxResultByPage + 1;
        }

        int realPage = pageNum - 1;
        // pageNum is 1-based; a pageNum of 0 or less clamps to the first page, and a page past the
        // end pushes minResult to nbResults or beyond, so no item is drawn.
        int minResult = Math.max(realPage * maxResultByPage, 0);
        int maxResult = Math.min(minResult + maxResultByPage, nbResults);

        traceHandler.trace(2, "ResulsSet, toXHTML : paginate results : " + "nbResults=" + nbResults + ",nbPageMax="
                + nbPageMax + ",realPage=" + realPage + ",minResult=" + minResult + ",maxResult=" + maxResult);

        if (format) {
            result.append("<div id=\"dsdocsearch_txt\">");
        }
        if (isEmpty()) {
            result.append(nlsHandler.getText("NoResultFound"));
        } else {
            if (format) {
                // Walks the set in sorted order, counts positions, and renders only the items in
                // [minResult, maxResult).
                int i = 0;
                System.out.println("Result Size " + nbResults);
                for (ResultSetItem rsIt : this) {

                    if (i >= maxResult) {
                        break;
                    }

                    if (i >= minResult) {
                        result.append(rsIt.toXHTML(atProviderIndex, patterns, language, format, display, prodSet,
                                solidWorks));
                    }
                    i++;
                }
            } else {
                // Plain mode ignores paging and renders every item after a size header.
                result.append("Result size: " + nbResults + " pages: " + nbPageMax);
                for (ResultSetItem rsIt : this) {
                    result.append(
                            rsIt.toXHTML(atProviderIndex, patterns, language, format, display, prodSet, solidWorks));
                }
            }

            // The empty case was handled above, so at least one page exists here; a single page
            // gets no navigation.
            if (format && nbPageMax != 1) {
                result.append("<div id=\"dsdocsearch_nav\">");
                if (nbPageMax <= 24) {
                    for (int i = 1; i <= nbPageMax; i++) {
                        if (i == pageNum) {
                            result.append("<a href=\"#\" class=\"dsdocsearch_nav_active\">" + i + "</a>&nbsp;");
                        } else {
                            result.append("<a href=\"javascript:displayPage(" + i + ")\" >" + i + " </a>&nbsp;");
                        }
                    }

                } else {
                    // With many pages the bar shows a leading run, a window around the current
                    // page and a trailing run, with ellipses at the gaps. Let k = NB_INITIAL_PAGES
                    // / SUB_FACTOR_PAGES, using integer division. Say those are 10 and 5, so k is
                    // 2: 30 pages viewed at page 15 give 1-10, ..., 13-17, ..., 28-30.
                    int maxPConst = DisplayConstants.NB_INITIAL_PAGES;
                    int minPConst = DisplayConstants.SUB_FACTOR_PAGES;
                    for (int i = 1; i <= Math.min(maxPConst, pageNum - maxPConst / minPConst - 1); i++) {
                        if (i == pageNum) {
                            result.append("<a href=\"#\" class=\"dsdocsearch_nav_active\">" + i + "</a>&nbsp;");
                        } else {
                            result.append("<a href=\"javascript:displayPage(" + i + ")\" >" + i + " </a>&nbsp;");
                        }
                    }

                    if (pageNum > maxPConst + maxPConst / minPConst + 1) {
                        result.append("&nbsp;...&nbsp;");
                    }

                    // The window spans pageNum ± k but always reaches at least NB_INITIAL_PAGES,
                    // so near the start it fills in the pages that the leading run skipped.
                    for (int i = Math.max(1, pageNum - maxPConst / minPConst); i <= Math.min(nbPageMax,
                            Math.max(maxPConst, pageNum + maxPConst / minPConst)); i++) {
                        if (i == pageNum) {
                            result.append("<a href=\"#\" class=\"dsdocsearch_nav_active\">" + i + "</a>&nbsp;");
                        } else {
                            result.append("<a href=\"javascript:displayPage(" + i + ")\" >" + i + " </a>&nbsp;");
                        }
                    }

                    if (pageNum < nbPageMax - (maxPConst / minPConst) * 2 - 1) {
                        result.append("&nbsp;...&nbsp;");
                    }

                    // The trailing run starts just after the window, or at the last k+1 pages when
                    // the window ends earlier.
                    for (int i = Math.max(nbPageMax - maxPConst / minPConst,
                            pageNum + maxPConst / minPConst + 1); i <= nbPageMax; i++) {
                        if (i == pageNum) {
                            result.append("<a href=\"#\" class=\"dsdocsearch_nav_active\">" + i + "</a>&nbsp;");
                        } else {
                            result.append("<a href=\"javascript:displayPage(" + i + ")\" >" + i + " </a>&nbsp;");
                        }
                    }

                }
                result.append("</div>");
            }
        }
        if (format) {
            result.append("</div>");
        }
        traceHandler.trace(2, "ResultSet, toXHTML : done " + result.toString());
        return result.toString();
    }
}
