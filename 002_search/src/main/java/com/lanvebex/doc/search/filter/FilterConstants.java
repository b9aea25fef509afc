/*
 * Holds the filter delimiter and the plain and quoted search filter keys.
 */
package com.lanvebex.doc.search.filter;

public class FilterConstants {

	public static final String FILTER_DELIMITER = ":";
	public static final String FILTER_SEARCH = "st";
	public static final String FILTER_SEARCH_QUOTED = "qst";

}
