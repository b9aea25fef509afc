package com.lanvebex.doc.index.mapping.glossary;

import java.util.TreeSet;

/**
 * Set of GlossaryRef(s), unique with module and full path
 * 
 */
public class GlossaryRefSet extends TreeSet<GlossaryRef> {

	private static final long serialVersionUID = 6372497635267734146L;

	/**
	 * ctor
	 */
	public GlossaryRefSet() {
		// Uniqueness and order come from GlossaryRefComparator, which uses full path and module
		// only. Lang and brand are not part of it.
		super(new GlossaryRefComparator());
	}
}
