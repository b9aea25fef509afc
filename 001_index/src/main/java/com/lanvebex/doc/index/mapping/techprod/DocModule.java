/*
 * Extends the guide description in Module with a language, a user profile, a run path and a
 * growing set of file references added through setFileRef.
 */
package com.lanvebex.doc.index.mapping.techprod;

import com.lanvebex.doc.index.mapping.DocModuleFileRef;
import com.lanvebex.doc.index.mapping.DocModuleFileRefSet;

public class DocModule extends Module {
	
	protected String lang ;

	protected String uprofile ;
	
	protected String runpath ;
	
	protected DocModuleFileRefSet FileRefSet;

	public DocModule() {
		lang = "en";
		uprofile = "all";
		// Built once from id, which the Module constructor has just set to "", giving "English//";
		// a later setId leaves runpath unchanged, so another path needs setRunpath.
		runpath = "English/"+this.id+"/";
		FileRefSet = new DocModuleFileRefSet();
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

	/**
	 * Adds to the set rather than replacing; getFileRef reads refs back by position.
	 */
	public void setFileRef(DocModuleFileRef dmfr) {
		FileRefSet.add(dmfr);
	}
	
	public DocModuleFileRef getFileRef(int i) {
		return FileRefSet.get(i);
	}
	
	public DocModuleFileRefSet getAllFileRefs() {
		return FileRefSet;
	}
	
	
	public String toString() {
		return new StringBuffer("["
				+id+","
				+lang+","
				+uprofile+","
				+runpath+","
				+guideName+","
				+quadrant+","
				+brand+","
				+domain+","
				+appid+","
				+appname+","
				+contextScope+","
				+offeringScope+","
				+availability+","
				+release+","
				+version+","
				+site+
				"]").toString();
	}
	
	/**
	 * Module does not override equals, so this holds only for the same instance.
	 */
	@Override
	public boolean equals(Object t) {
		if (t instanceof DocModule)
			return super.equals(t);
		else {
			return false;
		}
	}
}
