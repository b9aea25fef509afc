/*
 * Keeps rated references sorted by rate through rate:refid keys.
 */
package com.lanvebex.doc.search.mapping.doc;

import java.util.TreeMap;

public class RatedReferenceTreeMap extends TreeMap<String, RatedReference> {

	public RatedReferenceTreeMap() {
		super(new RatedReferenceComparator());
	}
	
	public boolean add(Reference reference, String rate) {
			RatedReference ratedReference = new RatedReference(reference.getId(), rate);
			// The key includes the rate, so the same reference at another rate becomes a second
			// entry rather than replacing the first.
			super.put(ratedReference.getId(), ratedReference);
			return true;
	}

	public boolean add(RatedReference ratedReference) {
		super.put(ratedReference.getId(), ratedReference);
		return true;
}
	
	
}
