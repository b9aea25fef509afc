/*
 * Orders words by id string; a null word or null first id compares as equal.
 */
package com.lanvebex.doc.index.mapping;

import java.util.Comparator;

public class WordComparator implements Comparator<Word> {

	@Override
	public int compare(Word o1, Word o2) {
		if (o1 == null) {
			return 0;
		}
		if (o2 == null) {
			return 0;
		}
		if (o1.getId() != null) {
			return o1.getId().compareTo(o2.getId());
		}
		return 0;
	}
}
