package com.lanvebex.doc.index.html.parser;

import com.lanvebex.doc.index.core.RelevancyConstants;
import com.lanvebex.doc.index.mapping.FileRef;
import com.lanvebex.doc.index.nls.NlsHandler;
import com.lanvebex.doc.index.trace.TraceHandler;

import java.util.Enumeration;
import java.util.LinkedList;

import javax.swing.text.BadLocationException;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Class extending HTMLEditorKit.ParserCallback that
 * implements an event handler for HTML indexing. 
 */
public class 
    HTMLHandler
extends
    HTMLEditorKit.ParserCallback
{
	protected String encoding;
	protected FileRef fileRef;
    /** Counter of links in the HTML file (used for 'rate') */
    protected int countLinks ;
    /** Counter of title <title> </title> start in the HTML file */
    protected int countTitle ;
    /** State variable : true is handler is within <title> </title> tags */
    protected boolean inTitle ;
    /** State variable : true is handler is within <a> </a> tags */
    protected boolean inA ;
    /** State variable : true is handler is within <p> </p> */
    protected boolean inP ;
    /** State variable : true is handler is within <p class="Header"> </p> or <P class="Abstract"> </P> */
    protected boolean inAbstract ;
    /** State variable : true is handler is within <p class="Shortdesc"> </p> */
    protected boolean inShortdesc ;
   /** Counter of <p> start  in the HTML file */
    protected int countPStart ;
    /** Counter of <p> end  in the HTML file */
    protected int countPend;
    protected boolean caaSpecialParameters ;
    protected boolean inHead ;
    
    protected NlsHandler nlsHandler;
    protected TraceHandler traceHandler;
    
    /** Constructor. */
    public 
    HTMLHandler(
        NlsHandler nlsHandler,
        TraceHandler traceHandler,
        FileRef fileRef,
        String encoding,
        boolean caaSpecialParameters)
    {
    	
        this.nlsHandler = nlsHandler;
        this.traceHandler = traceHandler;
        this.encoding = encoding;
        this.fileRef = fileRef;
        this.caaSpecialParameters = caaSpecialParameters;
        
        this.countLinks = 0 ;
        this.countTitle = 0 ;
        this.countPStart = 0 ;
        this.countPend = 0 ;
        this.inP = false ;
        this.inAbstract = false ;
        this.inShortdesc = false ;
        this.inTitle = false ;
        this.inA = false ;
               
        // CAA files skip the name-based derivation. HTMLParser has already set their semtopic and
        // semsection to "all". The file name must be set on fileRef before this constructor runs.
        if(!caaSpecialParameters)
        	fillFileRef();
        
        this.inHead = false ;
        
        
     
    }

    /**
     * Derives semtopic and semsection from the dash-separated file name. For example,
     * "CAACGMBIMessageList-t-cu.htm" gives semtopic "t" and semsection "cu". Unknown codes become
     * "all". A dash inside the leading name shifts the parts.
     */
    protected void fillFileRef(){
    	
    	String id = fileRef.getFile();
    	
    	try{
    	 
    	//id exemple : CAACGMBIMessageList-t-cu.htm
    	
    	String[] idSplit = id.split("-");
    	
    	//Semtopic
    	String semtopic = idSplit[1];    	
    	// Only these four codes are kept as the semtopic.
    	if(semtopic.equals("t")||semtopic.equals("c")||semtopic.equals("r")||semtopic.equals("tr"))
    		fileRef.setSemtopic(semtopic);
    	else
    		fileRef.setSemtopic("all");
    	
    	//Semsection 
    	
    	String semsection = idSplit[2].split("\\.")[0];
    	if(semsection.equals("ov")||semsection.equals("wn")||semsection.equals("tu")||semsection.equals("ui")||semsection.equals("cu")||semsection.equals("tc")||semsection.equals("rf")||semsection.equals("ad")||semsection.equals("gl"))
    		fileRef.setSemsection(semsection);
        else
        	fileRef.setSemsection("all");
    	}catch(ArrayIndexOutOfBoundsException ex){
    		// With fewer than two dashes only semsection is defaulted. If there is no second part,
    		// semtopic is left unchanged.
    		fileRef.setSemsection("all");
    	}
    	
    }
    
    /**
     * Callback handler called for each start tag of the HTML document.
     *
     * @param      tag         the HTML.Tag being processed.
     * @param      attributes  the attributes in the element.
     * @param      position    the position of the start of the element.
     */
    public void
    handleStartTag (
        HTML.Tag               tag,
        MutableAttributeSet    attributes,
        int                    position)
    {
        traceHandler.trace(3,"HTMLHandler, handleStartTag : " + tag);
        String qName =  tag.toString();

        // Nothing is recorded at the html start. The link rate and title words are handled at its
        // end tag.
        if (qName.equalsIgnoreCase("html")) {
        } else if (qName.equalsIgnoreCase("title")) {
            inTitle = true ;
            countTitle++ ;
        } else if (qName.equalsIgnoreCase("a")) {
            inA = true ;
            countLinks++ ;
        } else if ( (qName.equalsIgnoreCase("p")) && (!caaSpecialParameters)) {
            inP = true ;
            countPStart++ ;
        	if (attributes != null) {
        		String att = null ;
        		Enumeration<?> e = attributes.getAttributeNames();
        		while (e.hasMoreElements()) {
        			Object name = e.nextElement();
        			// Identity comparison is enough because HTML.Attribute values are shared
        			// constants. If several class attributes are seen, the last one wins.
        			if (name == HTML.Attribute.CLASS) {
        				String value = (String) attributes.getAttribute(name);
        				att=value;
        			}
        		}
        		if (att != null && ((att.equalsIgnoreCase("header")||att.equalsIgnoreCase("abstract")))) {
            						inAbstract = true ;
            						countPStart = 1 ;
            						countPend = 0 ;
        		}
        		else
        			if ( (att != null) && ( (att.equalsIgnoreCase("shortdesc"))) )
        				inShortdesc = true ;
        	}
       } else if ((caaSpecialParameters) && (qName.equalsIgnoreCase("table")) ) {
    	   if (attributes != null) {
       		String att = null ;
       		Enumeration<?> e = attributes.getAttributeNames();
       		while (e.hasMoreElements()) {
       			Object name = e.nextElement();
       			if (name == HTML.Attribute.CLASS) {
       				String value = (String) attributes.getAttribute(name);
       				att=value;
       			}
       		}
       		if (att != null && (att.equalsIgnoreCase("abstract"))) {
       						inAbstract = true ;
       	}	}
       }
        else if(qName.equalsIgnoreCase("head"))
        	inHead = true ;
        flush();
    }
    
    /**
     * Only a first title reading "Overview" (any case) overrides semsection, setting it to "ov".
     * Any other title keeps the value from fillFileRef.
     */
    protected void semsectionDelayHandler(String value){
    	
    	if(value.equalsIgnoreCase("Overview")) 
    		fileRef.setSemsection("ov");
    	
    
    	
    	} 

    /**
     * Only one section weight is added, with title taking precedence over abstract, then
     * shortdesc. Text that is in both an abstract and a shortdesc scores 50.1, not 70.1, even
     * though shortdesc weighs more.
     */
    public double
    stateToRelevancy()
    {
        double res = RelevancyConstants.RELEVANCY_LEVEL_NB_OCC ;
        
        if (inTitle) {
            res += RelevancyConstants.RELEVANCY_LEVEL_TITLE ;
        }
        else if (inAbstract) {
            res += RelevancyConstants.RELEVANCY_LEVEL_ABSTRACT ;
        }
        else if (inShortdesc) {
            res += RelevancyConstants.RELEVANCY_LEVEL_SHORTDESC ;
        }
        traceHandler.trace(3,"HTMLHandler, stateToRelevancy : " + res);
        return res ;
    }

    /**
     * Parser Callback
     *
     * @param      text        the string.
     * @param      position    the position of the text in the HTML document.
    */
    
    public void
    handleText (
        final char []    text,
        final int        position)
    {
        String contentText  ;
        contentText = new String(text) ;
        traceHandler.trace(3,"HTMLHandler, handleText : " + contentText);

        // skip the XML declaration
        if ( contentText.startsWith("?xml version=") )
        {	
            contentText = "" ;
        }    
        
        // don't collect if only in head outside of title  
        if(inHead && ! inTitle)
        	contentText = "" ;
        
        // Only whitespace is normalised before the title is stored. The full cleanString runs
        // afterwards, so the stored title keeps its original wording.
        contentText = this.nlsHandler.cleanStringWhiteSpaces(contentText);
       
       
        // Only the first title element sets the file title, and later title elements are still
        // indexed as words. Each text chunk inside that first title replaces the stored title.
        if ( inTitle && countTitle == 1 )
        {
        	semsectionDelayHandler(contentText);
            fileRef.setTitle(contentText);
        }
        
        contentText =this.nlsHandler.cleanString(contentText);
        traceHandler.trace(3,"HTMLHandler, cleaned : " + contentText);

		LinkedList<String> lss =
				this.nlsHandler.stringSplitIntoWords(
						contentText,
						encoding);
        // A null list means no words are indexed for this text.
        if (lss != null) {
       	 for(String aWord : lss) {
	            traceHandler.trace(3,"HTMLHandler, handleText : computing relevancy for word : " + aWord);
       		// The weight reflects the section state at the moment the text arrives.
       		fileRef.getWords().add(aWord, Double.valueOf(stateToRelevancy()));
       	 }
        }
       
        flush();
    }

    /**
     * Parser Callback
     *
     * @param      data        the comment.
     * @param      position    the position of the comment in the HTML document.
    */
    public void
    handleComment (
        final char []    data,
        final int        position)
    {
        String commentText = new String(data) ;

        traceHandler.trace(3,"HTMLHandler, handleComment : " + commentText);
    
        flush();
    }

    /**
     * Callback to handle simple HTML tags.
     * The tags handled this way are meta, img and object tags.
     *
     * @param       tag         the appropriate HTML.Tag.
     * @param       attributes  the attributes.
     * @param       position    the position in the HTML document.
    */
    public void
    handleSimpleTag (
        HTML.Tag          tag,
        MutableAttributeSet  attributes,
        int                  position)
    {
        traceHandler.trace(3,"HTMLHandler, handleSimpleTag : " + tag);

        String qName = tag.toString();
        String contentText = null ;
        
        if (qName!=null) {
        if (qName.equalsIgnoreCase("meta")) {
                if (attributes != null) {
                    String att = (String)(attributes.getAttribute(HTML.Attribute.HTTPEQUIV));
                    // This is a case-sensitive match on the exact header name.
                    if ((att!=null) && (att.equals("Content-Language")) ) {
                    		String lang = (String)(attributes.getAttribute(HTML.Attribute.CONTENT));
                    		if (lang != null) {
                    			this.nlsHandler.setLanguage(lang);
                    		}
                    }
                    
                    // devlang and topictype are matched in any case. Their content is passed on
                    // even when it is null.
                    if(this.caaSpecialParameters){
                    	//Special meta tags read for CAA files
                    	String nameAttr =  (String)(attributes.getAttribute(HTML.Attribute.NAME));
                    	
                    	if(nameAttr!=null && !nameAttr.equals("") ){
                    		
                    		if(nameAttr.equalsIgnoreCase("devlang")) {
                    			String content =  (String)(attributes.getAttribute(HTML.Attribute.CONTENT));
                    			fileRef.setDevLang(content);
                    		}
                    		else if(nameAttr.equalsIgnoreCase("topictype")) {
                    			String content =  (String)(attributes.getAttribute(HTML.Attribute.CONTENT));
                    			fileRef.setTopicType(content);
                    		}        	
                    		
                    		
                    	}
                    }
                }
            }
            else if (qName.equalsIgnoreCase("img")) { // if img, then alt and title are collected
            	// The image flag is set even when the img tag has no attributes.
            	fileRef.setImgFlag(true);
                if (attributes != null) { // first get alt
                    contentText = (String)(attributes.getAttribute(HTML.Attribute.ALT));
                    
                 
                    // Alt words go to the multimedia words, not the page words, and use the
                    // current section weight.
                    if (contentText != null) {
	           		LinkedList<String> lss =
							this.nlsHandler.stringSplitIntoWords(
									contentText,
									encoding);
		           		if (lss != null) {
		           			for(String aWord : lss) {
	           				traceHandler.trace(3,"HTMLHandler, handleSimpleTag : computing relevancy for word : " + aWord);
		           				fileRef.getMultimediaWords().add(aWord, Double.valueOf(stateToRelevancy()));
		           			}
	           		}
                    }
                    // The title attribute is indexed after alt. A word present in both is added
                    // twice.
                    contentText = (String)(attributes.getAttribute(HTML.Attribute.TITLE)) ; // then get title
                    if (contentText != null)
                    {
		           		LinkedList<String> lss =
								this.nlsHandler.stringSplitIntoWords(
										contentText,
										encoding);
			           		if (lss != null) {
			           			for(String aWord : lss) {
		           				traceHandler.trace(3,"HTMLHandler, handleSimpleTag : computing relevancy for word : " + aWord);
			           		fileRef.getMultimediaWords().add(aWord, Double.valueOf(stateToRelevancy()));
			           		}
			           		}
                    }
                }
            } else if (qName.equalsIgnoreCase("object")){
                //object tags flag video content
            	fileRef.setVidFlag(true);
            }
        }
        
        flush();
    }

    /**
     * Callback to handle end tags.
     *
     * @param      tag         the appropriate HTML.Tag.
     * @param      position    the position in the document.
    */
    public void
    handleEndTag (
        HTML.Tag          tag,
        int               position)
    {
        traceHandler.trace(3,"HTMLHandler, handleEndTag : " + tag);

        String qName = tag.toString();

        if (qName.equalsIgnoreCase("html")) {
        	// The rate is the number of a start tags seen.
        	fileRef.setRate((double) countLinks);
        	// Title words are added to the multimedia words as well. The title has normally closed
        	// by this point, so they usually score 0.1.
        	LinkedList<String> lss =
    				this.nlsHandler.stringSplitIntoWords(
    						fileRef.getTitle(),
    						encoding);
            if (lss != null) {
           			for(String aWord : lss) {
       				traceHandler.trace(3,"HTMLHandler, handleEndTag : computing relevancy for word : " + aWord);
           		fileRef.getMultimediaWords().add(aWord, Double.valueOf(stateToRelevancy()));
           		}
            }
       	
        }
        else if (qName.equalsIgnoreCase("title")) {
            inTitle = false ;
        }
        else if (qName.equalsIgnoreCase("a")) {
            inA = false ;
        }
        else if (( qName.equalsIgnoreCase("p")) && (!caaSpecialParameters)) {
            inP = false ;
            inShortdesc = false ;
            countPend++ ;
            if (countPStart == countPend) {
                inAbstract = false ;
            }
        }
        else if ( (caaSpecialParameters) && (qName.equalsIgnoreCase("table")) )
            inAbstract = false ;
        else if(qName.equalsIgnoreCase("head"))
        	inHead = false ;
        
        flush();
    }
    
    /**
     * Callback to handle errors.
     *
     * @param   errorMsg  Error string token.
     * @param   position  Position in the document stream.
    */
    public void
    handleError (
        String   errorMsg,
        int      position)
    {
        // Parser errors are only traced, and parsing goes on.
        traceHandler.trace(3,"HTMLHandler, handleError : " + errorMsg);
       
    }
    
   
    /**
     * Flush the handler.
     *
    */
    public void
    flush ()
    {
        try
        {
            super.flush();
        }
        catch (BadLocationException e)
        {
            // The exception is traced and swallowed so the remaining callbacks still run.
            traceHandler.trace(1,"HTMLHandler, flush : BadLocationException");
        }
    }
}
