package com.lanvebex.doc.search.retrieveInformations;

import com.lanvebex.doc.search.core.ProgramHelper;
import com.lanvebex.doc.search.trace.TraceHandler;

import java.io.InputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * The class retrieveInformations contains all methods to retrieve informations
 */
public class GlossaryRetrieveInformations {

  //Constants
  protected final String ENCODING = "UTF-8";
  protected final int MAX_LENGTH = 100;

  //Attributes
  protected XMLInputFactory xmlif;
  protected XMLStreamReader xmlsr;
  protected InputStream xmlFile;
  protected String filePath;

  /**
   * This is parser state for getGlossaryDefine. wasInShortdesc means a shortdesc has ended but its
   * "</p>" is not written yet.
   */
  protected boolean inGlossentry;
  protected boolean inGlossterm;
  protected boolean inGlossdef;
  protected boolean inShortdesc;
  protected boolean inDraftComment;
  protected boolean wasInShortdesc;

  protected TraceHandler traceHandler;

  /**
   * sb is created once and never cleared. Each getGlossaryDefine call on the same instance appends
   * to the earlier output.
   */
  protected StringBuffer sb;

  /**
   * menucascade state: 0 outside, 2 inside before any child span has ended, 1 after that. At 1,
   * each new uicontrol is preceded by "&gt;". Example: a menucascade holding File and Open gives
   * File &gt; Open, each in its own span.
   */
  protected int menuCascade;

  /**
   * Constructor
   */
  public GlossaryRetrieveInformations(TraceHandler traceHandler, 
    String filePath) {

    this.traceHandler = traceHandler;
    this.filePath = filePath;

    this.inGlossentry = false;
    this.inGlossterm = false;
    this.inGlossdef = false;
    this.inShortdesc = false;
    this.inDraftComment = false;
    this.wasInShortdesc = false;
    this.menuCascade = 0;

    this.sb = new StringBuffer();

  }

  /**
   * Gather the glossary term and definition, skipping <draft-comment> content
   * Recreate the DITA structure in HTML
   */
  public String getGlossaryDefine() {

    //Declaring the xml input factory.
    this.xmlif = XMLInputFactory.newInstance();
    // DTD and entity references resolve through the bundled glossary DTD instead of their declared
    // locations.
    this.xmlif.setXMLResolver(new GlossaryCustomXMLResolver(this.traceHandler));

    //The xmlsr can't read an input file unless it knows
    //its content encoding.
    this.xmlFile = ProgramHelper.convertResourceToInputStream(this.traceHandler, this.filePath);

    //Get the XML stream reader.
    try {
      // If this fails, the loop below throws into the catch, and whatever sb already holds is
      // returned.
      this.xmlsr = this.xmlif.createXMLStreamReader(this.xmlFile, ENCODING);
    } catch (XMLStreamException e) {
      this.traceHandler.trace(1, 
        "GlossaryRetrieveInformations, GlossaryRetrieveInformations : unable to load xml");
    }

    //Init
    this.inGlossentry = false;
    this.inGlossterm = false;
    this.inGlossdef = false;
    this.inShortdesc = false;
    this.inDraftComment = false;
    this.wasInShortdesc = false;

    try {
      //Read all the events.
      while (this.xmlsr.hasNext()) {

        //Numeric constants defining the current event can
        //be directly translated into strings for readability
        switch (this.xmlsr.next()) {

          //START ELEMENT
          case XMLStreamConstants.START_ELEMENT: {
            // Inside a draft-comment no start tag is written or tracked, including nested ones.
            if (!this.inDraftComment) {

              //Check if we have to close a shortdesc
              String element = this.xmlsr.getName().toString();
              // The shortdesc paragraph stays open across elements listed in isAllowedInShortDesc.
              // It closes before the first other start tag, or at the glossentry end.
              if ((wasInShortdesc) && (!isAllowedInShortDesc(element))) {
                this.sb.append("</p>");
                wasInShortdesc = false;
              }

              //Handle the current start element
              handleStartElement();

            }
            break;
          }

          //CHARACTER  
          case XMLStreamConstants.CHARACTERS:

            if (!this.xmlsr.isWhiteSpace()) {

              String ch = this.xmlsr.getText();

              // Only text inside glossterm or glossdef is written.
              if ((this.inGlossterm || this.inGlossdef) && !this.inDraftComment) {

                //If we reach this point, we have to write informations
                traceHandler.trace(3, 
                  "GlossaryRetrieveInformations, getGlossaryDefine : "+ch);

                // Escaping applies only when the whole text event is exactly "<", ">" or "&".
                // Longer text that contains them is appended as is.
                if(isSpecialCharacter(ch)) {
                  if (ch.equals("<")) {
                    this.sb.append("&lt;");
                  } else if (ch.equals(">")) {
                    this.sb.append("&gt;");
                  } else if (ch.equals("&")) {
                    this.sb.append("&amp;");
                  }
                } else {
                  this.sb.append(ch); 
                }
              }
            }
            break;
          case XMLStreamConstants.SPACE:
            break;
            //COMMENT
          case XMLStreamConstants.COMMENT:
            break;

            //END ELEMENT
          case XMLStreamConstants.END_ELEMENT:
            // The first draft-comment end tag clears the flag, even when it closes a nested
            // draft-comment.
            if (this.xmlsr.getName().toString().equals("draft-comment")) {
              this.inDraftComment = false;
            } else if (!this.inDraftComment) {

              //Handle the current end element
              handleEndElement();

            }
            break;

            //START DOCUMENT
          case XMLStreamConstants.START_DOCUMENT:
            break;

            //END DOCUMENT
          case XMLStreamConstants.END_DOCUMENT:
            break;

            //Processing instructions, this case is for XML
          case XMLStreamConstants.PROCESSING_INSTRUCTION:
            if (!this.inDraftComment) {
              // Processing-instruction data is written raw, even outside glossterm and glossdef.
              this.sb.append(this.xmlsr.getPIData());
            }
            break;

          default:
            break;

        }
      }
    } catch (Exception ex) {
      traceHandler.trace(1, 
        "GlossaryRetrieveInformations, parse : unable to load xml "+this.filePath);
    }

    closeStreams();

    String resString = this.sb.toString();

    if (resString == null) {
      return "";
    }

    return resString;

  }

  /**
   * Close the current stream reader and input stream
   */
  private void closeStreams() {
    try {
      if (this.xmlsr != null) {
        this.xmlsr.close();
      }
    } catch (Exception e) {
      traceHandler.trace(1, 
        "GlossaryRetrieveInformations, closeStreams : unable to close xml reader "+this.filePath);
    }
    try {
      if (this.xmlFile != null) {
        this.xmlFile.close();
      }
    } catch (Exception e) {
      traceHandler.trace(1, 
        "GlossaryRetrieveInformations, closeStreams : unable to close xml file "+this.filePath);
    }
  }

  /**
   * Check if the parameter string is one of the special characters &, > or <
   */
  public boolean isSpecialCharacter(String character) {
    //Check if character is a special character
    if (character.equals("<")) {
      return true;
    } else if (character.equals(">")) {
      return true;
    } else if (character.equals("&")) {
      return true;
    }

    //The character is a normal character
    return false;
  }

  /**
   * Handle a start element
   */
  public void handleStartElement() {

    //Init
    String query;

    // DITA elements are mapped to HTML. Unlisted elements are copied with their attributes. Only
    // glossdef and glossterm open a region whose text is written.
    String element = this.xmlsr.getName().toString();

    if (element.equals("glossdef")) {

      this.inGlossdef = true;

    } else if (element.equals("shortdesc")) {

      // The matching "</p>" is deferred; see wasInShortdesc.
      this.sb.append("<p>");

    } else if (element.equals("glossterm")) {

      this.sb.append("<glossterm>");
      this.inGlossterm = true;

    } else if (element.equals("glossentry")) {

      //Nothing to write for a glossentry

    } else if (element.equals("image")) {

      query = handleImageTag();
      this.sb.append(query);

    } else if (element.equals("xref")) {

      // Example: href "terms.dita#t1" gives ./DSDocGlossary.htm?q=%22xreftagterms.ditat1%22, where
      // %22 is a URL-encoded double quote.
      this.sb.append("<a href=\"./DSDocGlossary.htm?q=%22xreftag");
      this.sb.append(getQueryString());
      this.sb.append("%22\">");

    } else if (element.equals("uicontrol") ||
      element.equals("cmdname") ||
      element.equals("filepath") ||
      element.equals("menucascade") ||
      element.equals("parmname") ||
      element.equals("wintitle")) {

      //Separate the successive uicontrol of a menucascade
      if ((element.equals("uicontrol")) && (this.menuCascade == 1)) {
        this.sb.append("&gt;");
      }

      this.sb.append("<span class=\""+element+"\">");

      if (element.equals("menucascade")) {
        this.menuCascade = 2;
      }

    } else if (element.equals("varname")) {

      this.sb.append("<var class=\""+element+"\">");

    } else if (element.equals("codeblock") ||
      element.equals("msgblock")) {

      this.sb.append("<pre class=\""+element+"\">");

    } else if (element.equals("codeph")) {

      this.sb.append("<samp class=\""+element+"\">");

    } else if (element.equals("msgph") ||
      element.equals("systemoutput")) {

      this.sb.append("<tt class=\"");
      // systemoutput gets class "sysout". msgph keeps its own name as the class.
      if (element.equals("systemoutput")) {
        this.sb.append("sysout");
      } else {
        this.sb.append(element);
      }
      this.sb.append("\">");

    } else if (element.equals("userinput")) {

      this.sb.append("<kbd class=\""+element+"\">");

    } else if (element.equals("draft-comment")) {

      this.inDraftComment = true;

    } else if (element.equals("note")) {

      this.sb.append("Note:");

    } else {

      //Copy the tag with its attributes
      String tag = "<"+element;
      // Example: <ph id="a1"> is copied as <ph id=a1>, with the value unquoted.
      for (int i=0; i<this.xmlsr.getAttributeCount(); i++) {
        tag += " "+this.xmlsr.getAttributeLocalName(i)+"="+this.xmlsr.getAttributeValue(i);
      }
      tag += ">";
      this.sb.append(tag);

    }

  }

  /**
   * Make the query string
   */
  public String getQueryString() {

    String href = "";
    String idValue = "";
    String value = "";
    // Only the first href attribute is used. With no href the query part is empty.
    for (int i=0; i<this.xmlsr.getAttributeCount(); i++) {
      if (this.xmlsr.getAttributeLocalName(i).equals("href")) {
        href = this.xmlsr.getAttributeValue(i);
        break;
      }
    }

    if (!href.equals("")) {
      try {
        // The id after "#" is joined directly to the part before it, with no separator.
        int hashIndex = href.indexOf("#");
        if (hashIndex >= 0) {
          idValue = href.substring(hashIndex+1);
          href = href.substring(0, hashIndex);
        }
      } catch (Exception e) {
        traceHandler.trace(1, 
          "GlossaryRetrieveInformations, parse : unable to load xml "+this.filePath);
      }
      value = href+idValue;
    }

    return value;
  }

  /**
   * Handle an image tag
   */
  public String handleImageTag() {

    String query = "<image ";
    String attribute;
    for (int i=0; i<this.xmlsr.getAttributeCount(); i++) {
      attribute = this.xmlsr.getAttributeLocalName(i);
      // placement="break" puts "<br/>" before the image tag.
      if (attribute.equals("placement")) {
        if (this.xmlsr.getAttributeValue(i).equals("break")) {
          query = "<br/>" + query;
        }
      } else if (attribute.equals("href")) {
        try {
          // Example: "images/pic.png" gives src ="./GlossaryImages/pic.png". An href with no "/"
          // throws here, and src is left out.
          int position = this.xmlsr.getAttributeValue(i).lastIndexOf("/");
          String pictureName = this.xmlsr.getAttributeValue(i).substring(position);
          query += "src =\"./GlossaryImages"+pictureName+"\" ";
        } catch (Exception e) {
          traceHandler.trace(1, 
            "GlossaryRetrieveInformations, parse : unable to load xml "+this.filePath);
        }
      } else {
        query += this.xmlsr.getAttributeLocalName(i)+"=\""+this.xmlsr.getAttributeValue(i)+"\" ";
      }
    }
    query += ">";

    return query;
  }

  /**
   * Handle an end element
   */
  public void handleEndElement() {

    String element = this.xmlsr.getName().toString();
    if(element.equals("glossdef")) {

      this.inGlossdef = false;

    } else if (element.equals("shortdesc")) {

      // No "</p>" is written here. It comes at the next start tag outside the inline list, or at
      // the glossentry end.
      this.wasInShortdesc = true;

    } else if (element.equals("glossterm")) {

      this.sb.append("</glossterm>");
      this.inGlossterm = false;

    } else if (element.equals("glossentry")) {

      if (wasInShortdesc) {
        this.sb.append("</p>");
        wasInShortdesc = false;
      }

    } else if (element.equals("xref")) {

      this.sb.append("</a>");

    } else if (element.equals("uicontrol") ||
      element.equals("cmdname") ||
      element.equals("filepath") ||
      element.equals("menucascade") ||
      element.equals("parmname") ||
      element.equals("wintitle")) {

      this.sb.append("</span>");

      // The end of any span element inside a menucascade moves state 2 to 1. Separators therefore
      // start from the second child.
      if (this.menuCascade == 2) {
        this.menuCascade = 1;
      }
      if (element.equals("menucascade")) {
        this.menuCascade = 0;
      }


    } else if (element.equals("varname")) {

      this.sb.append("</var>");

    } else if (element.equals("codeblock") ||
      element.equals("msgblock")) {

      this.sb.append("</pre>");

    } else if (element.equals("codeph")) {

      this.sb.append("</samp>");

    } else if (element.equals("msgph") ||
      element.equals("systemoutput")) {

      this.sb.append("</tt>");

    } else if (element.equals("userinput")) {

      this.sb.append("</kbd>");

    } else if(element.equals("note")) {

      //We have to do nothing
    } else {

      // This mirrors the copied start tag from handleStartElement. Elements handled above, such as
      // note, write no end tag.
      String query = "</"+element+">";
      this.sb.append(query);

    }

  }

  /**
   * Gather data between tags <shortdesc></shortdesc>
   */
  public String getGlossaryShortDesc() {

    //Init
    StringBuffer buffer = new StringBuffer();

    //Declaring the xml input factory.
    this.xmlif = XMLInputFactory.newInstance();
    this.xmlif.setXMLResolver(new GlossaryCustomXMLResolver(this.traceHandler));

    //The xmlsr can't read an input file unless it knows
    //its content encoding.
    this.xmlFile = ProgramHelper.convertResourceToInputStream(this.traceHandler, this.filePath);

    //Get the XML stream reader.
    try {
      this.xmlsr = this.xmlif.createXMLStreamReader(this.xmlFile, ENCODING);
    } catch (XMLStreamException e) {
      traceHandler.trace(1, 
        "GlossaryRetrieveInformations, GlossaryRetrieveInformations : unable to load xml");
    }

    //Init
    this.inGlossentry = false;
    // inDraftComment and wasInShortdesc are not reset here. getGlossaryDefine resets them itself.
    this.inGlossterm = false;
    this.inGlossdef = false;
    this.inShortdesc = false;

    try {
      //Read all the events.
      while (this.xmlsr.hasNext()) {

        //Numeric constants defining the current event can
        //be directly translated into strings for readability
        switch (this.xmlsr.next()) {

          //START ELEMENT
          case XMLStreamConstants.START_ELEMENT: {
            // Shortdesc text is collected only to test whether any exists.
            if (this.xmlsr.getName().toString().equals("shortdesc")) {
              this.inShortdesc = true;
            }
            break;
          }

          //CHARACTER  
          case XMLStreamConstants.CHARACTERS:
            String ch = this.xmlsr.getText();
            if (this.inShortdesc && ch != null) {
              traceHandler.trace(3, 
                "GlossaryRetrieveInformations, getGlossaryShortDesc : "+ch);
              buffer.append(ch);
            }
            break;

            //END ELEMENT
          case XMLStreamConstants.END_ELEMENT:

            if (this.xmlsr.getName().toString().equals("shortdesc")) {
              this.inShortdesc = false;
            }
            break;

          default:
            break;

        }
      }
    } catch (Exception ex) {
      traceHandler.trace(1, 
        "GlossaryRetrieveInformations, parse : unable to load xml "+this.filePath);
    }

    closeStreams();

    String resString = buffer.toString();

    // When a shortdesc exists, the result is the start of the full HTML definition, not the
    // shortdesc text. It is cut to MAX_LENGTH characters plus " ...", so a 250-character
    // definition gives 104.
    if (resString != null && !"".equals(resString)) {
      // This runs a second full parse, which appends to sb.
      resString = getGlossaryDefine();

      resString = resString.substring(0, Math.min(resString.length(), MAX_LENGTH))+" ...";

      traceHandler.trace(3, 
        "GlossaryRetrieveInformations, getGlossaryDefine : "+resString);

    } else {
      resString = "";
    }

    return resString;

  }

  /**
   * Return true if the String current is allowed in a shortdesc
   * in HTML write
   */
  public boolean isAllowedInShortDesc(String current) {

    /*If condition return TRUE, the current tag is allow
     *If it returns FALSE, the current mean tag we have to end the previous shortdesc
     *before
     */
    if (!(   (current.equals("ph") || 
      current.equals("codeph") ||
      current.equals("synph") ||
      current.equals("filepath") ||
      current.equals("msgph") ||
      current.equals("userinput") ||
      current.equals("systemoutput") ||
      current.equals("b") ||
      current.equals("u") ||
      current.equals("i") ||
      current.equals("tt") ||
      current.equals("sup") ||
      current.equals("sub") ||
      current.equals("uicontrol") ||
      current.equals("menucascade") ||
      current.equals("term") ||
      current.equals("q") ||
      current.equals("boolean") ||
      current.equals("state") ||
      current.equals("keyword") ||
      current.equals("option") ||
      current.equals("parmname") ||
      current.equals("apiname") ||
      current.equals("cmdname") ||
      current.equals("msgnum") ||
      current.equals("varname") ||
      current.equals("wintitle") ||
      current.equals("tm") ||
      current.equals("data") ||
      current.equals("data-about") ||
      current.equals("foreign") ||
      current.equals("unknown") ||
      current.equals("xref")))) {

      // Any name outside this inline list closes a pending shortdesc paragraph.
      return false;

    }

    return true;

  }

}
