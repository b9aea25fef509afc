package com.lanvebex.doc.search.mapping.query;

import java.util.LinkedList;

/**
 * Pattern Set.
 */
public class PatternSet extends LinkedList<String> {

	/** the serialVersionUID. */
	private static final long serialVersionUID = -7586707162193424754L;
}
