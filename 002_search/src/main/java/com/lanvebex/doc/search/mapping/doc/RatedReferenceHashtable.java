/*
 * Indexes rated references by reference id, wrapping each added reference with the given rate.
 */
package com.lanvebex.doc.search.mapping.doc;

import java.util.Hashtable;

public class RatedReferenceHashtable extends Hashtable<String, RatedReference> {

	public boolean add(Reference reference, String rate) {
		if (reference == null) {
			return false;
		}

		RatedReference ratedReference = new RatedReference(reference.getId(), rate);
		// Keyed by refid, so adding the same reference again replaces the earlier rate.
		put(ratedReference.getRefid() , ratedReference);
		return true;
	}

}
