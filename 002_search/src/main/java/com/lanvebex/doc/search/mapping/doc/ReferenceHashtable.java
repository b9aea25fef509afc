/*
 * Indexes references by id; add rejects null and replaces any reference with the same id.
 */
package com.lanvebex.doc.search.mapping.doc;

import java.util.Hashtable;

public class ReferenceHashtable extends Hashtable<String, Reference> {

	public boolean add(Reference reference) {
		if (reference == null) {
			return false;
		}
		put(reference.getId() , reference);
		return true;
	}
}
