package com.lanvebex.doc.search.mapping.glossary;

import com.lanvebex.doc.search.trace.TraceHandler;

/**
 * Glossary Result Set Item.
 */
public class GlossaryResultSetItem {
	
	/** Id. */
	protected String id;
	
	/** Define Infos set. */
	protected GlossaryDefineRefSet definfos;

	/** Rate. */
	protected double rate;
	
	/**
	 * Constructs a GlossaryResultSetItem.
	 * @param baseUrl id.
	 */
	public GlossaryResultSetItem(String baseUrl) {
		this.id = baseUrl;
		this.rate = 0;
		this.definfos = new GlossaryDefineRefSet();
	}
	
	/**
	 * Get Id.
	 * @return id
	 */
	public String getId() {
		return id;
	}

	/**
	 * Set Id.
	 * @param id id
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Get Glossary Define Infos Set.
	 * @return Glossary Define Infos Set
	 */
	public GlossaryDefineRefSet getDefinfos() {
		return definfos;
	}

	/**
	 * Set Glossary Define Infos Set.
	 * @param definfos Glossary Define Infos Set
	 */
	public void setDefinfos(GlossaryDefineRefSet definfos) {
		this.definfos = definfos;
	}

	/**
	 * Get Rate.
	 * @return rate.
	 */
	public double getRate() {
		return rate;
	}
	
	/**
	 * Add to rate.
	 * @param rate rate to add.
	 */
	public void setRate(double rate) {
		// The rate is added to rather than replaced, so two calls with 0.5 give 1.0. The rate is
		// GlossaryResultSet's sort key, so settle it before the item is added there.
		this.rate += rate;
	}
	
	/**
	 * Format GlossaryResultSetItem To XHTML.
	 * @param aTrace TraceHandler.
	 * @param mode display mode.
	 * @param glossaryOnly True if format is Glossary Only mode.
	 * @return XHTML.
	 */
	public String toXHTML(TraceHandler aTrace, int mode, boolean glossaryOnly) {
		StringBuffer sb = new StringBuffer();
		
		String xhtml = this.definfos.toXHTML(aTrace, mode);
		if (xhtml != null && !xhtml.equals("")) {
			
			try {
				sb.append("<div class=\"dsdocsearch_glossary_word\"> <h2 class=\"topictitle2\">");
				// The heading takes the text of the first glossterm element, and 11 is the length
				// of "<glossterm>". Without such an element, the exception is logged below and the
				// markup built so far is returned.
				sb.append(xhtml.substring(xhtml.indexOf("<glossterm>") + 11, xhtml.indexOf("</glossterm>")));
				
				// Remove "glossterm" pattern from xhtml
				while (xhtml.indexOf("<glossterm>") != -1) {
					// 12 is the length of "</glossterm>". Each pass cuts one element together with
					// its content.
					xhtml = xhtml.substring(0, xhtml.indexOf("<glossterm>")) + xhtml.substring(xhtml.indexOf("</glossterm>") + 12);
				}
				if (aTrace.getLevel() == 3) {
					sb.append(" [" + this.rate + "]");
				}
				if (!glossaryOnly) {
					sb.append("&nbsp;<img src=\"./FrameImages/glossary.png\" alt=\"{glossary}\" align=\"ABSMIDDLE\" />");
				}
				sb.append("</h2>");
				sb.append(xhtml);
				sb.append("</div>");
			} catch(Exception e) {
				aTrace.trace(1, "GlossaryResultSetItem, toXHTML : " + e.getMessage());
			}
			
			return sb.toString();
		}
		
		return "";
	}
}
