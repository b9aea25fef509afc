package com.lanvebex.doc.search.retrieveInformations.html;

import com.lanvebex.doc.search.mapping.doc.StringPointer;
import com.lanvebex.doc.search.retrieveInformations.RetrieveInfoConstants;
import com.lanvebex.doc.search.trace.TraceHandler;

import java.util.Enumeration;

import javax.swing.text.BadLocationException;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

/**
 * ParserCallback : Callback Methods of the HTMLParser
 *
 */
public class HTMLHandler extends HTMLEditorKit.ParserCallback {

    /**
     * Encoding
     */
    protected String encoding;

    /**
     * True, if we are between the children of the $abstract section.
     */
    protected boolean inAbstract;

    /**
     * True, if we are between the children of the shortdesc <code>span</code>.
     */
    protected boolean inShortdesc;

    /**
     * True, if we are inside a <code>p</code> tag of class shortdesc.
     */
    protected boolean inShortdescP;

    /**
     * True once a $abstract section has been processed.
     */
    protected boolean abstractSet;

    /**
     * True once a shortdesc section has been processed.
     */
    protected boolean shortdescSet;

    /**
     * The processing mode; 200 adds the whole abstract text to the result.
     */
    protected int mode;

    /**
     * StringPointer where to save the result
     */
    protected StringPointer result;

    /**
     * Count the number of <code><p></code> that we have met.
     */
    protected int countPStart;

    /**
     * Count the number of <code></p></code> that we have met.
     */
    protected int countPEnd;

    /**
     * count the number of <code><span></code> that we have met.
     */
    protected int countSpanStart;

    /**
     * count the number of <code></span></code> that we have met.
     */
    protected int countSpanEnd;

    /**
     * True, if we are in a special parameters context. Very special.
     */
    protected boolean caaSpecialParameters;

    /**
     * For trace
     */
    protected TraceHandler traceHandler;

    /**
     * Constructor.
     *
     * @param traceHandler for trace usage.
     * @param encoding the encoding to use.
     * @param mode the processing mode.
     * @param result the StringPointer where to save the result.
     * @param caaSpecialParameters true, if it is a special case.
     */
    public HTMLHandler(TraceHandler traceHandler, String encoding, int mode, StringPointer result, boolean caaSpecialParameters) {
        // result is appended to and not cleared, so any text it already holds stays at the front.
        this.traceHandler = traceHandler;
        this.encoding     = encoding;
        this.mode         = mode;
        this.result       = result;
        this.caaSpecialParameters = caaSpecialParameters;

        this.countPStart  = 0;
        this.countPEnd  = 0;
        this.inAbstract   = false;
        this.inShortdesc  = false;
        this.countSpanStart  = 0;
        this.countSpanEnd  = 0;
        this.inShortdescP = false;
        this.abstractSet  = false;
        this.shortdescSet = false;
    }

    /**
     * Callback. This method  is called when the HTML parser encounters a start tag, such as <code><p></code>.
     * The tag type is in the tag parameter; a set of attributes for the tag is in the attributes parameter,
     * and the position of the start of the tag within the document
     * is in the pos parameter.
     */
    public void handleStartTag(HTML.Tag tag, MutableAttributeSet attributes, int pos) {
        traceHandler.trace(3, "HTMLHandler, handleStartTag : " + tag);
        String tagName = tag.toString();
        // The html tag changes no state, but it still reaches the flush below.
        if(tagName.equalsIgnoreCase("html")){
            // nothing
        }
        else if(tagName.equalsIgnoreCase("p") && (!caaSpecialParameters)){
            this.countPStart++;
            if(attributes != null){
                String classValue = null;
                Enumeration attributeNames = attributes.getAttributeNames();
                while (attributeNames.hasMoreElements()) {
                    Object attributeName = attributeNames.nextElement();
                    String attributeValue = String.valueOf(attributes.getAttribute(attributeName));
                    // Identity comparison works because the parser uses the shared HTML.Attribute
                    // constants as keys.
                    if(attributeName == HTML.Attribute.CLASS){
                        classValue = attributeValue;
                    }
                }
                // Only the first abstract p is captured, because abstractSet stays true once the
                // abstract has ended.
                if(classValue != null && classValue.equalsIgnoreCase("abstract") && !this.abstractSet){
                    traceHandler.trace(2, "HTMLHandler, handleStartTag : inAbstract");
                    this.inAbstract = true;
                    // Both counters restart here; the start count includes this opening p, so the
                    // balance checked when p tags close is met at this paragraph's own end tag.
                    this.countPStart = 1;
                    this.countPEnd = 0;
                }
                else if(classValue != null && classValue.equalsIgnoreCase("shortdesc") && !this.shortdescSet){
                    traceHandler.trace(2, "HTMLHandler, handleStartTag : inShortdescP");
                    this.inShortdescP = true;
                    this.countPStart = 1;
                    this.countPEnd = 0;
                }
            }
        }
        else if(tagName.equalsIgnoreCase("span") && (!this.shortdescSet) && (!caaSpecialParameters)){
            this.countSpanStart++;
            if(attributes != null){
                String classValue = null;
                Enumeration attributeNames = attributes.getAttributeNames();
                while (attributeNames.hasMoreElements()) {
                    Object attributeName = attributeNames.nextElement();
                    String attributeValue = (String)attributes.getAttribute(attributeName);
                    if(attributeName == HTML.Attribute.CLASS){
                        classValue = attributeValue;
                    }
                }
                if(classValue != null && classValue.equalsIgnoreCase("shortdesc")){
                    traceHandler.trace(2, "HTMLHandler, handleStartTag : inShortdescSpan");
                    this.inShortdesc = true;
                    // Unlike the p counters, the span count restarts at 1 so that it includes the
                    // shortdesc span itself. countSpanEnd grows only while inShortdesc is true, so
                    // for a shortdesc span holding one nested span the counts meet at 2 on the
                    // outer end tag.
                    this.countSpanStart = 1;
                }
            }
        }
        else if(caaSpecialParameters && tagName.equalsIgnoreCase("table")){
            // <table class="abstract"
            if(attributes != null){
                String classValue = null;
                Enumeration attributeNames = attributes.getAttributeNames();
                while (attributeNames.hasMoreElements()) {
                    Object attributeName = attributeNames.nextElement();
                    String attributeValue = String.valueOf(attributes.getAttribute(attributeName));
                    if(attributeName == HTML.Attribute.CLASS){
                        classValue = attributeValue;
                    }
                }
                if( (classValue != null) && (classValue.equalsIgnoreCase("abstract")) ){
                    this.inAbstract = true;
                }
            }
        }

        // Every callback ends with flush so that a BadLocationException is traced instead of being
        // thrown.
        this.flush();
    }

    /**
     * Callback. The HTML parser invokes this method for each text string encountered in an HTML source; the text is in the data parameter
     * and the position of the text within the document is in the pos parameter.
     * @param data the text.
     * @param pos the position of the text within the document.
     */
    public void handleText(char[] data, int pos){
        String dataStr = new String(data);
        traceHandler.trace(3, "HTMLHandler, handleText : " + dataStr);

        // Because of the else-if, text inside a shortdesc p is appended once here, even if an
        // abstract is also open.
        if(this.inShortdescP){
            // Each text piece is appended after a single space, so "A" followed by "B" adds " A B"
            // to the existing string.
            result.setStr(result.getStr() + " " + dataStr);
            traceHandler.trace(2, "HTMLHandler, handleText inShortdescP : " + dataStr);
        }
        else if(this.inAbstract){
            if(this.inShortdesc){
                result.setStr(result.getStr() + " " + dataStr);
                traceHandler.trace(2, "HTMLHandler, handleText inShortdesc : " + dataStr);
            }
            // Mode 200 appends all text in the abstract. In other modes, only text inside the
            // shortdesc span is kept.
            else if(mode == RetrieveInfoConstants.DOC_ABSTRACT){
                result.setStr(result.getStr() + " " + dataStr);
                traceHandler.trace(2, "HTMLHandler, handleText inAbstract Add : " + dataStr);
            }
        }

        this.flush();
    }

    /**
     * Callback. The HTML parser invokes this method when it finds a comment: information embedded in the HTML file
     * that the web browser client does not
     * display. Comment text is returned in the data parameter; and the position of the comment within the HTML file is in the pos parameter.
     * @param data The content of the comment.
     * @param pos The position of the text (the exact character is difficult to define).
     */
    public void handleComment(char[] data, int pos){
        String dataStr = new String(data);
        traceHandler.trace(3, "HTMLHandler, handleComment : " + dataStr);
        this.flush();
    }

    /**
     * Callback. The HTML parser invokes this method for tags that don't need to be closed such as line breaks and other single tags.
     * The tag value is passed to the method in the tag parameter;
     * a set of attributes for the tag is in the attributes parameter and the position
     * is in the pos parameter.
     * @param tag the tag.
     * @param attributes The attributes
     * @param pos The position of the text (the exact character is difficult to define).
     */
    public void handleSimpleTag(HTML.Tag tag, MutableAttributeSet attributes, int pos){
        traceHandler.trace(3, "HTMLHandler, handleSimpleTag : " + tag);
        String tagName = tag.toString();
        if(tagName.equalsIgnoreCase("meta") && (!caaSpecialParameters)){
            traceHandler.trace(3, "HTMLHandler, handleSimpleTag : meta");
            if(attributes != null){
                String nameValue = null;
                String contentValue = null;
                Enumeration attributeNames = attributes.getAttributeNames();
                while (attributeNames.hasMoreElements()) {
                    Object attributeName = attributeNames.nextElement();
                    String attributeValue = (String)attributes.getAttribute(attributeName);
                    if(attributeName == HTML.Attribute.NAME){
                        nameValue = attributeValue;
                    }
                    // CONTENT is kept only if NAME has already been read in this loop, so the
                    // result depends on the order in which the attributes are enumerated. The
                    // description found is only traced and never written to result.
                    if( (nameValue != null) && (nameValue.equalsIgnoreCase("description")) ){
                        if(attributeName == HTML.Attribute.CONTENT){
                            contentValue = attributeValue;
                        }
                    }
                }
                if(contentValue != null){
                    traceHandler.trace(2, "HTMLHandler, handleSimpleTag : description : " + contentValue);
                }
            }
        }
        this.flush();
    }

    /**
     * Callback. The HTML parser invokes this method for each end tag encountered in an HTML source stream.
     * The tag type is passed to the method in the tag parameter;
     * and the location of the tag within the document is in the pos parameter.
     * @param tag the tag.
     * @param pos The position of the text (the exact character is difficult to define).
     */
    public void handleEndTag(HTML.Tag tag, int pos){
        traceHandler.trace(3, "HTMLHandler, handleEndTag : " + tag + " ,pos :"+pos);
        String tagName = tag.toString();
        if(tagName.equalsIgnoreCase("html")){
            // nothing
        }
        else if(tagName.equalsIgnoreCase("p") && (!caaSpecialParameters)){
            this.countPEnd++;
            // The abstract or shortdesc paragraph ends at its own end tag, once the p end tags met
            // since entering it equal the p start tags, itself included. Both also end at a closing td.
            if( (countPStart == countPEnd) && (inAbstract) ){
                traceHandler.trace(2, "HTMLHandler, handleEndTag : end of abstract");
                this.inAbstract  = false;
                this.abstractSet = true;
            }
            else if( (countPStart == countPEnd) && (inShortdescP) ){
                traceHandler.trace(2, "HTMLHandler, handleEndTag : end of shortdesc");
                this.inShortdescP = false;
                this.shortdescSet = true;
            }
        }
        else if(tagName.equalsIgnoreCase("span") && inShortdesc && !caaSpecialParameters){
            this.countSpanEnd++;
            if( (countSpanStart == countSpanEnd) && (inShortdesc) ){
                traceHandler.trace(2, "HTMLHandler, handleEndTag : end of shortdesc");
                this.inShortdesc  = false;
                this.shortdescSet = true;
            }
        }
        else if(tagName.equalsIgnoreCase("td") && (!caaSpecialParameters)){
            if(inAbstract){
                traceHandler.trace(2, "HTMLHandler, handleEndTag : forced end of abstract");
                this.inAbstract  = false;
                this.abstractSet = true;
            }
            if(inShortdescP){
                traceHandler.trace(2, "HTMLHandler, handleEndTag : forced end of shortdesc");
                this.inShortdescP = false;
                this.shortdescSet = true;
            }
        }
        else if(tagName.equalsIgnoreCase("table") && caaSpecialParameters){
            // Leaving the table clears inAbstract but never sets abstractSet, so a later table
            // with class abstract is captured again.
            if(inAbstract){
                this.inAbstract  = false;
            }
        }

        this.flush();
    }

    /**
     * This method is an error handler. You can override this method.
     * @param data the information on the error.
     * @param pos the position of the error.
     */
    public void handleError(String data, int pos) {
        // Parser errors are only traced, and the handler state is left unchanged.
        traceHandler.trace(3, "HTMLHandler, handleError : " + data);
    }

    /**
     * Flush the parser callback, tracing a <code>BadLocationException</code> instead of throwing it.
     */
    public void flush(){
        try {
            super.flush();
        }
        catch (BadLocationException ble) {
            traceHandler.trace(1, "HTMLHandler, flush : BadLocationException");
        }
    }
}
