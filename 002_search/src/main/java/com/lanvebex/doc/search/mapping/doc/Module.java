package com.lanvebex.doc.search.mapping.doc;

import com.lanvebex.doc.search.trace.TraceHandler;

// Gere un module

public class Module {
	
	protected TraceHandler traceHandler;
	
	protected String id;
	// id = moduleId (ex: DLV6BypassUserMap)
	// = Nom du module

	protected String lang;
	// lang = norme ISO639.2 (ex: fr)
	// = Langue

	protected String uprofile;
	// uprofile = user profile

	protected String runpath;
	// runpath = relative run path (ex: CAA/ENG/V6R2013x/DLV6/B/DLV6BypassUserMap.htm) 
	// = Chemin relatif avec releaseBloc/versionBloc/moduleId

	protected String guidename;
	// Nom de la guide (CAA, ENO, DEV, ENV)
	
	protected String[] brands;
	// = Liste des brands (ex: CATIA)
	// contient 'all' 

	protected String[] domains;
    // = Liste des domaines (ex: ENV)
	// contient 'all' 

	protected String contextscope;
	// = visibility in context scope

	protected String[] appnames;
    // = Liste des applications (ex: VID)
	// contient 'all' 

	protected String[] appids;
	// = version application

	protected String availability;
	
	protected String release;
	// Nom de la release (ex: R2013x)

	protected String version;
	// Nom de la version (ex: GA)
	
	protected String site;
	// Site

	
	// Methods -----------------------------------------------------------------

	// Constructor
	public Module(TraceHandler traceHandler) {
		super();

		this.traceHandler = traceHandler;
		
		// String fields start empty, but the array fields stay null. The brand, domain and app
		// matchers read element 0, so those arrays must be set and non-empty first.
		id = "";
		lang = "";
		uprofile = "";
		runpath = "";
		guidename = "";
		contextscope = "";
		availability = "";
		release = "";
		version = "";
		site = "";
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getUprofile() {
		return uprofile;
	}

	public void setUprofile(String uprofile) {
		this.uprofile = uprofile;
	}

	public String getRunpath() {
		return runpath;
	}

	public void setRunpath(String runpath) {
		this.runpath = runpath;
	}

	public String getGuidename() {
		return guidename;
	}

	public void setGuidename(String guidename) {
		this.guidename = guidename;
	}

	public String[] getBrands() {
		return brands;
	}

	public void setBrands(String[] brands) {
		this.brands = brands;
	}

	public String[] getDomains() {
		return domains;
	}

	public void setDomains(String[] domains) {
		this.domains = domains;
	}

	public String getContextscope() {
		return contextscope;
	}

	public void setContextscope(String contextscope) {
		this.contextscope = contextscope;
	}

	public String[] getAppnames() {
		return appnames;
	}

	public void setAppnames(String[] appnames) {
		this.appnames = appnames;
	}

	public String[] getAppids() {
		return appids;
	}

	public void setAppids(String[] appids) {
		this.appids = appids;
	}

	public String getAvailability() {
		return availability;
	}

	public void setAvailability(String availability) {
		this.availability = availability;
	}

	public String getRelease() {
		return release;
	}

	public void setRelease(String release) {
		this.release = release;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	@Override
	public String toString() {
		// Produces "id;runpath".
		return new StringBuffer(
				id + ";" +
				runpath
				).toString();
	}
	
	// guidename peut etre 'all' ou une chaine
	public boolean matchesGuidename(String filter) {
		// The filter "all" matches any module. Otherwise the filter must contain this guidename,
		// ignoring case. For example, "CAA,ENO" contains "caa". An empty guidename matches every
		// filter.
		if (filter.equals("all")) {
			return true;
		} else {
			return filter.toLowerCase().indexOf(this.guidename.toLowerCase()) >= 0;
		}
	}

	// brand peut etre 'all' ou une chaine
	public boolean matchesBrands(String filter) {
		// A module whose first brand is "all" matches any filter. Otherwise one brand contained in
		// the filter, ignoring case, is enough.
		if (filter.equals("all") ||  this.brands[0].equals("all")) {
			return true;
		} else {
			traceHandler.trace(3, "Module, matchesBrands : filter = [" + filter + "]");
			for (int i = 0 ; i < this.brands.length ; i++) {
				traceHandler.trace(3, "Module, matchesBrands : brand = [" + this.brands[i] + "]");
				if (filter.toLowerCase().indexOf(this.brands[i].toLowerCase()) >= 0) {
					return true;
				}
			}
			traceHandler.trace(3, "Module, matchesBrands : returns false");
			return false;
		}
	}
	
	// domains peut etre 'all' ou une chaine
	public boolean matchesDomains(String filter) {
		// Follows the same rule as matchesBrands, applied to the domains.
		if (filter.equals("all") ||  this.domains[0].equals("all")) {
			return true;
		}
			for (int i = 0 ; i < this.domains.length ; i++) {
				if (filter.toLowerCase().indexOf(this.domains[i].toLowerCase()) >= 0) {
					return true;
				}
			}
			return false;
	}
	
	// appnames peut etre 'all' ou une chaine
	public boolean matchesApps(String filter) {
		// Follows the same rule as matchesBrands, applied to the application names.
		if (filter.equals("all") ||  this.appnames[0].equals("all")) {
			return true;
		} else {
			traceHandler.trace(3, "Module, matchesApps : filter = [" + filter + "]");
			for (int i = 0 ; i < this.appnames.length ; i++) {
				traceHandler.trace(3, "Module, matchesApps : appname = [" + this.appnames[i] + "]");
				if (filter.toLowerCase().indexOf(this.appnames[i].toLowerCase()) >= 0) {
					return true;
				}
			}
			traceHandler.trace(3, "Module, matchesApps : returns false");
			return false;
		}
	}

	// contextscope peut etre 'all' ou une chaine
	public boolean matchesContextscope(String filter) {
		// Here the test runs the other way and is case-sensitive: the module's scope must contain
		// the filter text.
		if (filter.equals("all") || this.contextscope.equals("all")) {
			return true;
		} else {
			return (this.contextscope.indexOf(filter) >= 0);
		}
	}
	
	public boolean matchesSite(String filter) {
		// A module with an empty site matches only "DSDOC" or "all". Otherwise the site must match
		// exactly, except that the two player filters also accept one specific module id each.
		if (filter.equals("all")) {
			return true;
		} else {
			if (this.site.length() == 0) {
				if (filter.equals("DSDOC")) {
					return true;
				}
			} else {
				if (filter.equals(this.site)) {
					return true;
				} else {
					if (filter.equals("CATIA_ComposerPlayer") && this.id.equals("PypUserMap")) {
						return true;
					}
					if (filter.equals("SOLIDWORKS_ComposerPlayer") && this.id.equals("Pyp1UserMap")) {
						return true;
					}
				}
			}
			return false;
		}
	}
	
}
