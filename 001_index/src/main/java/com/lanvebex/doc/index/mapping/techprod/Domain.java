/*
 * Middle level of the Brand, Domain, TechProd tree: a domain id, defaulting to "all", and its
 * products in a set ordered by product id, where a product whose id is already present is not
 * added.
 */
package com.lanvebex.doc.index.mapping.techprod;

import java.util.TreeSet;

public class Domain {

	protected String id;
	protected TreeSet<TechProd> techProds;

	public Domain() {
		id = "all";
		techProds = new TreeSet<TechProd>(new TechProdComparator());
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}

	public TreeSet<TechProd> getTechProds() {
		return techProds;
	}

	public String toString() {
		return new StringBuffer("["
				+id+","
				+techProds.toString()
				+"]\n").toString();
	}
}
