package com.lanvebex.doc.index.mapping.glossary;

/**
 * Describe a unique word of glossary (with its definition and its references)
 */
public class GlossaryDefine {

	/**
	 * ref to the glossary body
	 */
	protected String id;

	/**
	 * list of glossary word refs
	 */
	protected GlossaryRefSet glossaryRefSet;

	/**
	 * ctor
	 * @param id ref to the glossary body
	 */
	public GlossaryDefine(String id) {
		// Every new word starts with an empty ref set, so getGlossaryRefSet never returns null
		// unless it is set to null later.
		this.id = id;
		glossaryRefSet = new GlossaryRefSet();
	}

	/**
	 * @return word
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public GlossaryRefSet getGlossaryRefSet() {
		return glossaryRefSet;
	}

	public void setGlossaryRefSet(GlossaryRefSet glossaryRefSet) {
		this.glossaryRefSet = glossaryRefSet;
	}

	@Override
	public String toString() {
		return new StringBuffer("["
				+id+","
				+glossaryRefSet
				+"]").toString();
	}

	/**
	 * Two defines are equal when their ids are equal, and the refs are ignored. This matches
	 * hashCode, which also uses only the id.
	 */
	public boolean equals(GlossaryDefine gd) {
		if (gd.getId().equals(id))
			return true;
		else {
			return false;
		}
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof GlossaryDefine)
			return this.equals((GlossaryDefine)o);
		else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// A null id hashes to 0 so that hashCode does not throw.
		return id == null ? 0 : id.hashCode();
	}

}
