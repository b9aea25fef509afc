/*
 * Keeps filters sorted by count through keys built as count:filter.
 */
package com.lanvebex.doc.search.mapping.doc;

import java.util.TreeMap;

public class RatedFilterTreeMap extends TreeMap<String, String> {

	public RatedFilterTreeMap() {
		super(new RatedFilterComparator());
	}
	
	public boolean add(String filter, int count) {
			// Count 3 and filter abc give the key 3:abc.
			String key =  String.valueOf(count) + ":" +  filter;
			super.put(key, filter);
			return true;
	}
}
