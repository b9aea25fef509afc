/*
 * Holds the attributes of one guide: name, id and filter values such as brand, domain, scopes and
 * application. Filter fields start as "all" and site, version, release and availability as "", and
 * every setter except setName and setId ignores null or empty input, so a missing attribute keeps
 * the default or the last value. Getters return the stored strings unchanged.
 */
package com.lanvebex.doc.index.mapping.techprod;

/**
 * The module (guide) to which the node (page) is referenced
 * The document with the toc.xml mapping the nodes (pages)
 */
public class Module {
	
	/**
	 * name of the guide
	 */
	protected String guideName;
	
	/**
	 * id of the guide
	 */
	protected String id;
	
	protected String brand;
	
	protected String domain;
	
	protected String offeringScope;
	
	protected String contextScope;
	
	protected String appid;
	
	protected String appname;
	
	protected String quadrant;
	
	protected String site;
	
	protected String version;
	
	protected String release;
	
	protected String availability; 
	
	
	/**
	 * Defaults mean "all" for filter fields and "" for descriptive fields; DocModule's constructor
	 * reads id right after this runs.
	 */
	public Module() {
		guideName = "";
		id = "";
		quadrant = "all";
		offeringScope = "all";
		contextScope = "all";
		appid = "all";
		appname = "all";
		domain = "all";
		brand = "all";
		site = "";
		version = "";
		release = "";
		availability = "";
	}
	
	/**
	 * Stores any value, null included, unlike the filtered setters below.
	 */
	public void setName (String n) {
		guideName = n;
	}
	
	public void setId (String id) {
		this.id = id;
	}
	
	
	/**
	 * "noswx" is expanded to "onpremise,cloud"; any other non-empty value is stored as given, e.g.
	 * "cloud" stays "cloud".
	 */
	public void setContextScope(String atcs) {
		if (atcs != null && !atcs.equals("")) {
		if (atcs.equals("noswx"))
			contextScope = "onpremise,cloud";
		else 
			contextScope = atcs;
		}
	}
	/**
	 * Like the other setters below, a null or empty argument leaves the current value, e.g. the
	 * default "all", in place.
	 */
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
	
	public void setQuadrant(String atquadrant) {
		if (atquadrant != null && !atquadrant.equals(""))
		quadrant = atquadrant;
	}
	
	public void setBrand(String attrBrand) {
		if (attrBrand != null && !attrBrand.equals(""))
		brand = attrBrand;
	}
	
	public void setDomain(String attrDomain) {
		if (attrDomain != null && !attrDomain.equals(""))
		domain = attrDomain;
	}
	
	public void setAvailability(String attrAvailability) {
		if (attrAvailability != null && !attrAvailability.equals(""))
		availability = attrAvailability;
	}
	
	public void setRelease(String attrRelease) {
		if (attrRelease != null && !attrRelease.equals(""))
		release = attrRelease;
	}
	
	public void setVersion(String attrVersion) {
		if (attrVersion != null && !attrVersion.equals(""))
		version = attrVersion;
	}
	
	public void setSite(String attrSite) {
		if (attrSite != null && !attrSite.equals(""))
		site = attrSite;
	}
	
	public String getName() {
		return guideName;
	}
	
	public String getId() {
		return id;
	}
	
	public String getQuadrant() {
		return quadrant;
	}
	
	public String getBrand() {
		return brand;
	}
	
	public String getDomain() {
		return domain;
	}
	
	public String getAppName() {
		return appname;
	}
	
	public String getAppId() {
		return appid;
	}
	
	public String getContextScope() {
		return contextScope;
	}
	
	public String getOfferingScope() {
		return offeringScope;
	}
	
	public String getAvailability() {
		return availability;
	}
	
	public String getRelease() {
		return release;
	}
	
	public String getVersion() {
		return version;
	}
	
	/**
	 * Returns "" until setSite receives a non-empty value.
	 */
	public String getSite() {
		return site;
	}
	
	
	
}
