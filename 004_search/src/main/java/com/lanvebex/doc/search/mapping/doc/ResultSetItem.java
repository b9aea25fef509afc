/*
 * Represents one search hit: its title, link, description, module, technical product set, five
 * media flags and two scores. ResultSet merges hits by file link, and ResultSetItemComparator
 * sorts them by termsFound and rate, so those scores must be set before the item is added. toXHTML
 * can fetch a description for the file through DocRetrieveInformations and fills the product set
 * from the module through TechProdRetrieveInformations. It then renders the hit as HTML or as
 * plain text.
 */
package com.lanvebex.doc.search.mapping.doc;

import com.lanvebex.doc.search.mapping.query.SearchPatternSet;
import com.lanvebex.doc.search.mapping.techproduct.TechProductSet;
import com.lanvebex.doc.search.nls.NlsHandler;
import com.lanvebex.doc.search.retrieveInformations.DocRetrieveInformations;
import com.lanvebex.doc.search.retrieveInformations.RetrieveInfoConstants;
import com.lanvebex.doc.search.retrieveInformations.TechProdRetrieveInformations;
import com.lanvebex.doc.search.trace.TraceHandler;

import java.net.URLEncoder;

public class ResultSetItem {
    protected String        fileTitle;
    protected String        fileLink;
    protected String        description;
    protected String        module;

    /**
     * Rebuilt for the new module on every setModule call.
     */
    protected TechProductSet techProductSet;

    protected boolean        txtFlag;
    protected boolean        caaFlag;
    protected boolean        imgFlag;
    protected boolean        vidFlag;
    protected boolean        sndFlag;

    /**
     * Accumulates, because setRate adds to it; the comparator uses it as the second sort key.
     */
    protected double        rate;

    protected TraceHandler  traceHandler;
    protected NlsHandler    nlsHandler;

    protected int           quotedCount;

    /**
     * Primary sort key, read directly by ResultSetItemComparator; a larger value sorts first.
     */
    protected double        termsFound;

    public ResultSetItem(TraceHandler traceHandler, NlsHandler nlsHandler, String n_module) {
        this.traceHandler = traceHandler;
        this.nlsHandler = nlsHandler;
        module = n_module;

        // Starts empty so toXHTML can trace and append it when no description provider runs;
        // fileTitle and fileLink stay null until they are set.
        description = "";

        techProductSet = new TechProductSet(traceHandler, n_module);

        txtFlag = false;
        caaFlag = false;
        imgFlag = false;
        vidFlag = false;
        sndFlag = false;

        rate = 0;
        
        quotedCount = 0;

        termsFound = 0;
    }

    public String getFileTitle() {
        return fileTitle;
    }

    public void setFileTitle(String p_fileTitle) {
        fileTitle = p_fileTitle;
    }

    /**
     * ResultSet orders items by this value, so changing it while the item is in the set leaves it
     * misplaced; addOrUpdate shows the remove, change, reinsert order.
     */
    public void setTermsFound(double nb_terms) {
        termsFound = nb_terms;
    }

    public double getTermsFound() {
        return termsFound;
    }

    public String getFileLink() {
        return fileLink;
    }

    public void setFileLink(String p_fileLink) {
        fileLink = p_fileLink;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String p_description) {
        description = p_description;
    }

    public String getModule() {
        return module;
    }

    /**
     * Replaces the product set with a fresh one for the new module, dropping anything given to
     * setTechProductSet or filled earlier.
     */
    public void setModule(String p_module) {

        module = p_module;
        techProductSet = new TechProductSet(traceHandler, p_module);
    }

    public TechProductSet getTechProductSet() {
        return techProductSet;
    }

    public void setTechProductSet(TechProductSet p_techProductSet) {
        techProductSet = p_techProductSet;
    }

    public double getRate() {
        return rate;
    }

    /**
     * Adds rather than replaces: starting from 0, setRate(1.2) then setRate(0.8) leaves 2.0, and
     * ResultSet.addOrUpdate relies on this to sum merged hits.
     */
    public void setRate(double p_rate) {
        rate += p_rate;
    }

    /**
     * Takes no argument; each call adds one.
     */
    public void setQuotedCount() {
        quotedCount++;
    }
    public int getQuotedCount(){
    	return quotedCount;
    }

    public void setTxtFlag(boolean p_x) {
        txtFlag = p_x;
    }

    public boolean getTxtFlag() {
        return txtFlag;
    }

    public void setCaaFlag(boolean p_x) {
        caaFlag = p_x;
    }

    public boolean getCaaFlag() {
        return caaFlag;
    }

    public void setImgFlag(boolean p_x) {
        imgFlag = p_x;
    }

    public boolean getImgFlag() {
        return imgFlag;
    }

    public void setVidFlag(boolean p_x) {
        vidFlag = p_x;
    }

    public boolean getVidFlag() {
        return vidFlag;
    }

    public void setSndFlag(boolean p_x) {
        sndFlag = p_x;
    }

    public boolean getSndFlag() {
        return sndFlag;
    }

    public String toXHTML(int atProviderIndex, SearchPatternSet patterns, String language, boolean format,
            boolean display, boolean prodSet, boolean solidWorks) {
        traceHandler.trace(2, "ResultSetItem, toXHTML : begin");
        StringBuffer result = new StringBuffer();
        DocRetrieveInformations info;

        // The retriever is handed the file link, not the module.
        StringPointer module1 = new StringPointer();
        module1.setStr(fileLink);
        // fileLink must be set, or the substring call fails on null. The text after the last dot
        // is the extension; with no dot, lastIndexOf gives -1 and the whole link is compared. Only
        // lowercase "pdf" matches, and it overrides the requested provider.
        if ("pdf".equals(fileLink.substring(fileLink.lastIndexOf(".") + 1))) {
            atProviderIndex = RetrieveInfoConstants.DOC_PdfNoDESC;
        }
        // Without display the description keeps its previous value: either the empty default or
        // whatever setDescription stored.
        if(display){
        	
	        switch (atProviderIndex) {
	        case RetrieveInfoConstants.DOC_ABSTRACT:
	            info = new DocRetrieveInformations(traceHandler, nlsHandler, module1, caaFlag);
	            description = info.getAbstract();
	            break;
	        case RetrieveInfoConstants.DOC_SHORTDESC:
	            info = new DocRetrieveInformations(traceHandler, nlsHandler, module1, caaFlag);
	            description = info.getShortDesc();
	            break;
	        case RetrieveInfoConstants.DOC_PdfNoDESC:
	            info = new DocRetrieveInformations(traceHandler, nlsHandler, module1, caaFlag);
	            description = info.getPdfDescripton();
	            break;
	        // Any other provider index leaves the description unchanged, and appending an empty
	        // string adds nothing.
	        default:
	            result.append("");
	        }
        }
        if (format) {
            if (fileTitle != null) {
                traceHandler.trace(2, "ResultSetItem, toXHTML : fileTitle : " + fileTitle.toString());
            } else {
                traceHandler.trace(2, "ResultSetItem, toXHTML : no fileTitle");
            }
            traceHandler.trace(2, "ResultSetItem, toXHTML : description : " + description.toString());
        }

        if (format) {
            // Items without a title render nothing, so the method returns an empty string for
            // them.
            if ((fileTitle != null) && (!fileTitle.isEmpty())) {

                result.append("<div class=\"dsdocsearch_txt_item\">");

                result.append("<div class=\"dsdocsearch_txt_item_title\">");
                try {
                    // URLEncoder turns spaces into '+', which encodeForPlus then rewrites to %20.
                    // A literal '+' was already encoded as %2B, so only spaces change: "a b"
                    // becomes "a%20b".
                    String penc = patterns.getHighlightTerms();
                    penc = URLEncoder.encode(penc, "UTF-8");
                    penc = encodeForPlus(penc);
                    result.append("<a href=\"" + fileLink + "?search=" + penc + "\">" + fileTitle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The numeric rate is shown after the title only at trace level 3.
                if (traceHandler.getLevel() == 3) {
                    result.append(" [" + rate + "]");
                }
                result.append("</a>");
                // solidWorks selects the icon folder; in that folder the CAA flag reuses the txt
                // icon.
                if (solidWorks) {
                    if (txtFlag) {
                        result.append("&nbsp;<img src=\"./English/CAAIcons/images/txt.png\" alt=\"{txt}\" align=\"ABSMIDDLE\" />");
                    }
                    if (caaFlag) {
                        result.append("&nbsp;<img src=\"./English/CAAIcons/images/txt.png\" alt=\"{txt}\" align=\"ABSMIDDLE\" />");
                    }
                    if (imgFlag) {
                        result.append("&nbsp;<img src=\"./English/CAAIcons/images/img.png\" alt=\"{img}\" align=\"ABSMIDDLE\" />");
                    }
                    if (sndFlag) {
                        result.append("&nbsp;<img src=\"./English/CAAIcons/images/snd.png\" alt=\"{snd}\" align=\"ABSMIDDLE\" />");
                    }
                    if (vidFlag) {
                        result.append("&nbsp;<img src=\"./English/CAAIcons/images/vid.png\" alt=\"{vid}\" align=\"ABSMIDDLE\" />");
                    }

                } else {
                    if (txtFlag) {
                        result.append("&nbsp;<img src=\"./FrameImages/txt.png\" alt=\"{txt}\" align=\"ABSMIDDLE\" />");
                    }
                    if (caaFlag) {
                        result.append("&nbsp;<img src=\"./FrameImages/caa.png\" alt=\"{caa}\" align=\"ABSMIDDLE\" />");
                    }
                    if (imgFlag) {
                        result.append("&nbsp;<img src=\"./FrameImages/img.png\" alt=\"{img}\" align=\"ABSMIDDLE\" />");
                    }
                    if (sndFlag) {
                        result.append("&nbsp;<img src=\"./FrameImages/snd.png\" alt=\"{snd}\" align=\"ABSMIDDLE\" />");
                    }
                    if (vidFlag) {
                        result.append("&nbsp;<img src=\"./FrameImages/vid.png\" alt=\"{vid}\" align=\"ABSMIDDLE\" />");
                    }
                }
                result.append("<br />");

                result.append("</div>");

                result.append("<div class=\"dsdocsearch_txt_item_desc\">");
                result.append(description);

                result.append("</div>");

                // Product details are filled and rendered only when the product set reports a
                // valid file path; otherwise a line break is added in their place.
                if (techProductSet.isValidFilePath()) {
                    TechProdRetrieveInformations techProdRetrieveI = new TechProdRetrieveInformations(traceHandler);
                    // prodSet chooses the three-argument fill and is also passed to the product
                    // set's renderer.
                    if (prodSet == true) {
                        techProdRetrieveI.fillTechProductSetFromModule(techProductSet, module, true);
                    } else {
                        techProdRetrieveI.fillTechProductSetFromModule(techProductSet, module);
                    }

                    result.append(techProductSet.toXHTML(nlsHandler, language, format, prodSet));
                } else {
                    result.append("<br />");
                }

                result.append("</div>");

            }
        } else {
            // Plain mode prints the link and title as text, fills the product set without the
            // file-path check, and renders it without the prodSet argument.
            if ((fileTitle != null) && (!fileTitle.isEmpty())) {
                result.append("\nFile link: ." + fileLink + "\n" + "File Title: " + fileTitle + "\n");

                TechProdRetrieveInformations techProdRetrieveI = new TechProdRetrieveInformations(traceHandler);
                if (prodSet) techProdRetrieveI.fillTechProductSetFromModule(techProductSet, module, true);
                else techProdRetrieveI.fillTechProductSetFromModule(techProductSet, module);

                result.append(techProductSet.toXHTML(nlsHandler, language, format));
                result.append("\n");
            }
        }
        traceHandler.trace(2, "ResultSetItem, toXHTML : done " + result.toString());
        return result.toString();
    }

	/**
	 * Copies the string character by character and replaces each '+' with "%20"; an empty string
	 * yields an empty string.
	 */
	public String encodeForPlus(String source) {
		StringBuffer result = new StringBuffer();

        char buffer;
        int i;
        int source_length = source.length();
        for (i = 0; i < source_length; i++){
            buffer = source.charAt(i);
            if(buffer=='+'){
				result.append("%20");
			}
			else {				
				result.append(buffer);
			}    	
    	}
        return result.toString();
	}
}
