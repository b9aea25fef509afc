/*
 * One product in the Brand, Domain, TechProd tree: an id, a sorted set of module names with no
 * duplicates, and scope and application attributes with the same defaults and null-or-empty
 * filtering as Module.
 */
package com.lanvebex.doc.index.mapping.techprod;

import java.util.TreeSet;

public class TechProd {

	/**
	 * a reference to the LCS (appli Solution)
	 */
	protected String id;

	/**
	 * the references to the content body (guide / toc.xml)
	 */
	protected TreeSet<String> modules;

	protected String contextScope;
	protected String appname;
	protected String appid;
	protected String offeringScope;
	protected String availability;

	/**
	 * Availability starts empty while the other attributes start as "all".
	 */
	public TechProd() {
		id = "all";
		modules = new TreeSet<String>();
		contextScope = "all";
		offeringScope = "all";
		appname = "all";
		appid = "all";
		availability = "";
	}

	public String getId() {
		return id;
	}
	/**
	 * Domain keeps products in a set ordered by id, so set the id before adding the product there.
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * "noswx" becomes "onpremise,cloud"; null or empty input keeps the current value.
	 */
	public void setContextScope(String atcs) {
		if (atcs != null && !atcs.equals("")) {
			if (atcs.equals("noswx"))
				contextScope = "onpremise,cloud";
			else 
				contextScope = atcs;
		}
	}
	public void setOfferingScope(String atos) {
		if (atos != null && !atos.equals(""))
			offeringScope = atos;
	}

	public void setAppName(String attrAppName) {
		if (attrAppName != null && !attrAppName.equals(""))
			appname = attrAppName;
	}

	public void setAppId(String attrAppId) {
		if (attrAppId != null && !attrAppId.equals(""))
			appid = attrAppId;
	}

	public void setAvailability(String attrAvailability) {
		if (attrAvailability != null && !attrAvailability.equals(""))
			availability = attrAvailability;
	}

	public String getContextScope() {
		return contextScope;
	}
	public String getOfferingScope() {
		return offeringScope;
	}
	public String getAppName() {
		return appname;
	}
	public String getAppId() {
		return appid;
	}
	public String getAvailability() {
		return availability;
	}
	/**
	 * Returns the set held by this product, so callers add module names to it directly.
	 */
	public TreeSet<String> getModules() {
		return modules;
	}

	/**
	 * Shows only id and modules, not the scope attributes.
	 */
	public String toString() {
		return new StringBuffer("["
				+id+","
				+modules.toString()
				+"]\n").toString();
	}
}
