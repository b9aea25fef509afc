package com.lanvebex.doc.search.mapping.glossary;

import com.lanvebex.doc.search.retrieveInformations.GlossaryRetrieveInformations;
import com.lanvebex.doc.search.retrieveInformations.RetrieveInfoConstants;
import com.lanvebex.doc.search.trace.TraceHandler;

/**
 * Glossary Define Ref.
 */
public class GlossaryDefineRef {

	/** File link. */
	protected String fileLink;
	
	/** Description. */
	protected String description;
	
	/** Definition. */
	protected String definition;
	
	/**
	 * Constructs an Glossary Define Ref.
	 * @param fileLink link to define in manual.
	 */
	public GlossaryDefineRef(String fileLink) {
		// Description and definition start empty rather than null, so toString never prints "null"
		// for fields not yet fetched.
		this.fileLink = fileLink;
		this.description = "";
		this.definition = "";
	}

	/**
	 * Get File Link.
	 * @return file link
	 */
	public String getFileLink() {
		return fileLink;
	}

	/**
	 * Set File Link.
	 * @param fileLink file link
	 */
	public void setFileLink(String fileLink) {
		this.fileLink = fileLink;
	}
	
	/**
	 * Get Description.
	 * @return description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Set Description.
	 * @param description description
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Get Definition.
	 * @return definition
	 */
	public String getDefinition() {
		return definition;
	}

	/**
	 * Set Definition.
	 * @param definition definition
	 */
	public void setDefinition(String definition) {
		this.definition = definition;
	}
	
	/**
	 * Define toString.
	 * @return data
	 */
	@Override
	public String toString() {
		// Fields are joined with ';' in the order link, description, definition.
		StringBuffer sb = new StringBuffer(fileLink + ";" + description + ";" + definition);
		return sb.toString();
	}
	
	/**
	 * Format GlossaryDefine To XHTML.
	 * @param aTrace TraceHandler.
	 * @param mode display mode (100: full definition, 101: short description).
	 * @return XHTML.
	 */
	public String toXHTML(TraceHandler aTrace, int mode) {
		StringBuffer sb = new StringBuffer();
		GlossaryRetrieveInformations gri = null;

		// Each call fetches again from fileLink and overwrites the stored field. Mode 100 returns
		// the full definition as is. Mode 101 wraps the short description in a list item. Any
		// other mode returns an empty string.
		switch (mode) {
		case RetrieveInfoConstants.GLOSSARY_FULL_DEF:
			gri = new GlossaryRetrieveInformations(aTrace, fileLink);
			this.definition = gri.getGlossaryDefine();
			sb.append(definition);
			break;
		case RetrieveInfoConstants.GLOSSARY_SHORT_DEF:
			gri = new GlossaryRetrieveInformations(aTrace, fileLink);
			this.description = gri.getGlossaryShortDesc();
			sb.append("<li>" + description +  "</li>");
			break;
		default:
			sb.append("");
		}

		return sb.toString();
	}
}
