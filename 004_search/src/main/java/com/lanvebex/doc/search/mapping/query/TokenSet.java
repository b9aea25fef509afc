package com.lanvebex.doc.search.mapping.query;

import java.util.LinkedList;

/**
 * Token Set.
 */
public class TokenSet extends LinkedList<String> {

	/** the serialVersionUID. */
	private static final long serialVersionUID = -7586707162193424754L;
}
