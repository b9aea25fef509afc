package com.lanvebex.doc.search.mapping.doc;

// Gere un document indexe dans un module

public class Reference {

	protected String id;
	// id = moduleId/file, cle des tables de references

	protected String file;
	protected String timestamp;
	protected String title;
	protected String semtopic;
	protected String semsection;
	protected String lprofile;
	protected String mediatype;
	protected String rate;

	// Methods -----------------------------------------------------------------

	// Constructor
	public Reference() {
		super();
	}

	// Returns the stored instance: ids are compared with ==
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSemtopic(String semtopic) {
		this.semtopic = semtopic;
	}

	public void setSemsection(String semsection) {
		this.semsection = semsection;
	}

	public void setLprofile(String lprofile) {
		this.lprofile = lprofile;
	}

	public void setMediatype(String mediatype) {
		this.mediatype = mediatype;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}
}
