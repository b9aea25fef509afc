package com.lanvebex.doc.index.mapping;

public class DocModuleFileRef {

    //Attribute
    /**
	 * %ALL_SEMTOPICS;
	 */
    protected String semtopic = "all";

    /**
	 * %ALL_SEMSECTIONS;
	 */
    protected String semsection = "all";

    /**
	 * %ALL_LPROFILES;
	 */
    protected String lprofile = "all";

    /**
	 * %NDOT;
	 */
    protected String file;
    /**
     * Filter attributes default to "all"; file and timestamp stay null until set.
     */
    protected String devlang = "all";
    protected String topictype = "all";
    protected String timestamp; 

    /**
     * The business application ID : semtopic.
     */
    public String getSemtopic() { 
        return semtopic;
    }

    public void setSemtopic(String semtopic) { 
        this.semtopic = semtopic;
    }

    /**
     * The base corresponding to section in the UA : semsection.
     */
    public String getSemsection() { 
        return semsection;
    }

    public void setSemsection(String semsection) { 
        this.semsection = semsection;
    }

    /**
     * The language profile corresponding to the locale.
     */
    public String getLprofile() { 
        return lprofile;
    }

    public void setLprofile(String lprofile) { 
        this.lprofile = lprofile;
    }

    /**
     * The html or PDF file path.
     */
    public String getFile() { 
        return file;
    }

    public void setFile(String file) { 
        this.file = file;
    }
    /**
     * The Development language associated with the file.
     */
   
	public String getDevLanguage() {	
		return devlang;
	}
	public void SetDevLanguage(String devlang) {		
		this.devlang = devlang;
	}
	
	
	/**
     * the Find Engine support different Topic type.
     */
	public String gettopictype() {
		return topictype;
	}
	public void Settopictype(String topictype) {		
		this.topictype = topictype;
	}
	
	/**
     * the Find application require some information to be displayed "Last update"
     */
	public String gettimestamp() {
		return timestamp;
	}
	public void Settimestamp(String sTimestamp) {
		
		this.timestamp=sTimestamp;
	}

	/**
	 * <p>Return the canonical file reference (the file reference without
	 * extension) </p>
	 * 
	 * @return The canonical file reference.
	 */
	public String getCanonicalFile() {
		// Removes every ".htm" then ".xml" anywhere in the path, e.g. "doc/a.htm" gives "doc/a";
		// throws NullPointerException if no file was set.
		return file.replace(".htm", "").replace(".xml", "");
	}
}
