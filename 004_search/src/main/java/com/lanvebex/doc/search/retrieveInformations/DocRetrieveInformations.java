package com.lanvebex.doc.search.retrieveInformations;

import com.lanvebex.doc.search.core.ProgramHelper;
import com.lanvebex.doc.search.mapping.doc.StringPointer;
import com.lanvebex.doc.search.nls.NlsHandler;
import com.lanvebex.doc.search.retrieveInformations.html.HTMLHandler;
import com.lanvebex.doc.search.retrieveInformations.html.ParserGetter;
import com.lanvebex.doc.search.trace.TraceHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

/**
 * This class is used to get informations
 * It uses InputStreamReader and ParserCallBack to 
 * parse and get informations from HTML files
 */
public class DocRetrieveInformations {

  //Constants
  protected final int MAX_LENGTH = 150;

  //Attributes
  protected InputStreamReader inputStreamReader;
  protected HTMLEditorKit.Parser parser;
  protected HTMLEditorKit.ParserCallback parserCallback;
  protected String filePath;
  protected String encoding;
  protected boolean fileNotFound;
  protected boolean caaSpecialParameters;
  protected TraceHandler traceHandler;
  protected NlsHandler nlsHandler;

  private static ParserDelegator workaround;

  /**
   * Constructor
   */
  public DocRetrieveInformations(TraceHandler traceHandler,
    NlsHandler nlsHandler, StringPointer realPathPointer, 
    boolean caaSpecialParameters) {

    this.traceHandler = traceHandler;
    this.nlsHandler = nlsHandler;
    this.encoding = "UTF-8";
    this.filePath = realPathPointer.getStr();
    this.fileNotFound = false;
    this.caaSpecialParameters = caaSpecialParameters;

    // Existence is checked once, here, by opening the resource. When it is missing, every later
    // parse yields an empty string.
    InputStream existenceStream = ProgramHelper.convertResourceToInputStream(traceHandler, this.filePath);
    if(existenceStream==null) {
      this.fileNotFound = true;
    } else {
      try {
        existenceStream.close();
      } catch (IOException e) {
      }
    }

    //Update realPathPointer for IHM
    realPathPointer.setStr(filePath);

    traceHandler.trace(2, 
      "DocRetrieveInformations, DocRetrieveInformations : file under analysis: "+
      filePath);

  }
  
  /**
   * Make a new file path from a StringPointer, following this pattern :
   * "doc.startsWith("../HTML/") is converted to doc.endsWith("../HTML"+suffix+"/")"
   */
  protected String makeNewPath(StringPointer doc, String suffix) {

    // Example with suffix "_fr": "../HTML/page.htm" splits into "..", "HTML" and "page.htm", and
    // becomes "./HTML_fr/page.htm". The first segment is always replaced by ".". A path with no
    // "/" throws before anything is built, so "" is returned.
    String path = "";

    try {
      //Split the initial path
      String[] s = doc.getStr().split("/");

      //Create the new path
      s[s.length-2] += suffix;

      //Set up the path to be used
      path += ".";

      for (int i = 1; i < s.length; i++) {
        path += "/"+s[i];
      }
    } catch (IndexOutOfBoundsException e) {

    }
    return path;
  }

  /**
   * Parse and fill a text StringPointer with informations or replacements
   * following the constants given in parameters
   */
  protected void parse(int type, StringPointer doc) {

    //Check if the file has been found
    if (!this.fileNotFound) {

      this.workaround = new ParserDelegator();

      this.parser = new ParserGetter().getParser();
      // HTMLHandler receives the type and fills doc while the parser runs. The type values are in
      // RetrieveInfoConstants.
      this.parserCallback = new HTMLHandler(traceHandler, 
        this.encoding, type, doc, this.caaSpecialParameters);

      try {
        InputStream is = ProgramHelper.convertResourceToInputStream(traceHandler, this.filePath);
        this.inputStreamReader = new InputStreamReader(is, this.encoding);
      } catch (UnsupportedEncodingException e) {
        traceHandler.trace(1, 
          "DocRetrieveInformations, parse : Bad encoding "+this.encoding);
      } catch (Exception e) {
        // Any failure other than an unsupported encoding empties the result.
        doc.setStr("");
      }

      try {
        traceHandler.trace(2, 
          "DocRetrieveInformations, parse : begin");
        // The reader already decodes the file as UTF-8, so the last argument tells the parser to
        // ignore the document's own charset declaration.
        this.parser.parse(inputStreamReader, parserCallback, true);
        traceHandler.trace(2, 
          "DocRetrieveInformations, parse : done");
      } catch (IOException e) {
        traceHandler.trace(1, 
          "DocRetrieveInformations, parse : Unable to read HTML file");
      } catch (Exception e) {
        doc.setStr("");
      } finally {
        if (this.inputStreamReader != null) {
          try {
            this.inputStreamReader.close();
          } catch (IOException e) {
          }
        }
      }
    } else {
      doc.setStr("");
    }

  }

  /**
   * Retrieve the abstract of the file
   */
  public String getAbstract() {

    //Init result
    StringPointer doc = new StringPointer();

    //Launch the parse
    parse(RetrieveInfoConstants.DOC_ABSTRACT, doc);

    traceHandler.trace(2, 
      "DocRetrieveInformations, getAbstract : "+doc);
    // An empty abstract is replaced by the localized "NoDescription" text only when CAA special
    // parameters are on.
    if(this.caaSpecialParameters) {
      if(doc.getStr().equals("")) {
        return this.nlsHandler.getText("NoDescription");
      }
    }
    return doc.getStr();

  }

  /**
   * Retrieve the pdf description of the file
   */
  public String getPdfDescripton() {

    //Check for a pdf description for this document
    StringPointer doc = new StringPointer();
    traceHandler.trace(2, 
      "DocRetrieveInformations, getPdfDescription : "+doc);
    if(doc.getStr().equals("")) {
      return this.nlsHandler.getText("NoDescription");
    }

    return doc.getStr();

  }

  /**
   * Retrieve the short description of the file
   */
  public String getShortDesc() {

    //Init result
    StringPointer doc = new StringPointer();

    //Launch the parse
    parse(RetrieveInfoConstants.DOC_SHORTDESC, doc);

    //Check if we have a shortdesc
    if(doc.getStr()!=null && !doc.getStr().equals("")) {

      traceHandler.trace(2, 
        "DocRetrieveInformations, getShortDesc : "+doc.getStr());
      return doc.getStr();

    } else {
      //We have no shortdesc, retrieve abstract
      String shortDesc = getAbstract();
      // This falls back to the abstract cut to MAX_LENGTH characters, with " ..." added when
      // something was cut. Example: a 200-character abstract gives 150 characters plus " ...", 154
      // in all.
      if(shortDesc.length() > MAX_LENGTH) shortDesc = shortDesc.substring(0, MAX_LENGTH)+" ...";

      traceHandler.trace(2, 
        "DocRetrieveInformations, getShortDesc : "+shortDesc);
      if(this.caaSpecialParameters) {
        if(shortDesc.equals("")) {
          return this.nlsHandler.getText("NoDescription");
        }
      }
      return shortDesc;

    }

  }

}
