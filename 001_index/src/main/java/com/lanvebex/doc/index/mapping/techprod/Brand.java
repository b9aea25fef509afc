/*
 * Top of a Brand, Domain, TechProd tree: a brand id, defaulting to "all", with its domains kept in
 * a set ordered and deduplicated by domain id.
 */
package com.lanvebex.doc.index.mapping.techprod;

import java.util.TreeSet;

public class Brand {

	protected String id;
	protected TreeSet<Domain> domains ;

	public Brand() {
		id = "all";
		domains = new TreeSet<Domain>(new DomainComparator());
	};

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}

	public TreeSet<Domain> getDomains() {
		return domains;
	}

	public String toString() {
		return new StringBuffer("["
				+id+","
				+domains.toString()
				+"]\n").toString();
	}
}
