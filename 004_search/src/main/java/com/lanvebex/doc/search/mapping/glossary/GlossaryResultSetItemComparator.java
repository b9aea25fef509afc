/*
 * Orders glossary result items by descending rate, then by id, so a TreeSet built on it iterates
 * the highest-rated items first.
 */
package com.lanvebex.doc.search.mapping.glossary;

import java.util.Comparator;

/**
 * Glossary Result Set Item Comparator.
 */
public class GlossaryResultSetItemComparator implements Comparator<GlossaryResultSetItem> {

	/**
	 * Constructs an GlossaryResultSetItemComparator.
	 */
	public GlossaryResultSetItemComparator() {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int compare(GlossaryResultSetItem item1, GlossaryResultSetItem item2) {
		if (item1 == null || item2 == null) {
			return 0;
		}
		
		// The rates must not change while an item sits in a sorted set, or lookups in that set go
		// wrong.
		double rate1 = item1.getRate();
		double rate2 = item2.getRate();
		String baseUrl1 = item1.getId();
		String baseUrl2 = item2.getId();
	
		// The same rate with an exactly equal id counts as a duplicate, which the TreeSet then
		// drops.
		if (rate1 == rate2 && baseUrl1.equals(baseUrl2)) {
			return 0;
		} else if (rate1 < rate2) {
			return 1;
		} else if (rate1 > rate2) {
			return -1;
		} else { // rate1 == rate2
			// Ids equal except for case are ordered by reversed case-sensitive order, so "abc"
			// comes before "Abc".
			if (item1.getId().equalsIgnoreCase(item2.getId())) {
				if (item1.getId().compareTo(item2.getId()) > 0) {
					return -1;
				}
				if (item1.getId().compareTo(item2.getId()) < 0) {
					return 1;
				}
				return item1.getId().compareTo(item2.getId());
			} else {
				// Other ids with equal rates are ordered ascending, ignoring case.
				return item1.getId().compareToIgnoreCase(item2.getId());
			}
		}
	}
}
