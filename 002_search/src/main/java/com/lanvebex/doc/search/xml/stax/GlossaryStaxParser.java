/*
 * Reads a glossary XML stream with a StAX cursor and records, for each glossary term, one GlossRef
 * per distinct document fullpath in the GlossRefHashtable passed in. The constructor builds the
 * reader, and parseXML then walks the events in document order, handing each one to an
 * eventHandler method. A define element sets the current term from its id attribute. Each ref
 * inside it is keyed as term + "//" + fullpath and either creates an entry with modules and brands
 * or appends its module to the existing entry. The term, inDefine and currentGlossRef carry state
 * between events, so the handlers depend on element order; other events are only traced.
 */
package com.lanvebex.doc.search.xml.stax;

import com.lanvebex.doc.search.mapping.glossary.GlossRef;
import com.lanvebex.doc.search.mapping.glossary.GlossRefHashtable;
import com.lanvebex.doc.search.nls.NlsHandler;
import com.lanvebex.doc.search.trace.TraceHandler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Class to handle glossary xml parsing.
 * 
 */
public class GlossaryStaxParser
{

   /**
    * Given to createXMLStreamReader as the encoding of the glossary stream.
    */
   protected final String                 ENCODING = "UTF-8";
   
   protected XMLInputFactory              xmlif;
   protected XMLStreamReader              xmlsr;
   protected InputStream                  xmlFile;
   /**
    * Entry for the ref element that is open; it is set when a ref starts and cleared when it ends.
    */
   protected GlossRef                     currentGlossRef;
   protected GlossRefHashtable            glossRefHashtable;
   
   protected boolean                      inContent;
   protected boolean                      inDefine;
   protected boolean                      inRef;
   /**
    * Id of the enclosing define, used as the prefix of each ref key; getAttributeValue returns
    * null when the id attribute is absent, which then gives keys such as "null//path".
    */
   protected String                       term;

   
   protected NlsHandler                   nlsHandler;
   protected TraceHandler                 traceHandler;

   /**
   * Constructor for GlossaryStaxParser.
   * @param nlsHandler nlsHandler
   * @param traceHandler traceHandler
   * @param inputStream InputStream: the glossary stream
   * @param glossRefHashtable GlossRefHashtable: the hashtable
    */
   public GlossaryStaxParser(
      NlsHandler            nlsHandler,
      TraceHandler          traceHandler,
      InputStream           inputStream,
      GlossRefHashtable     glossRefHashtable)

   {
      this.nlsHandler       = nlsHandler;
      this.traceHandler     = traceHandler;
      this.glossRefHashtable  = glossRefHashtable;
      xmlif = XMLInputFactory.newInstance();
      // External entities are not resolved, so the reader only sees the content of the stream
      // itself.
      xmlif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
      xmlFile = inputStream;

      try
      {
         xmlsr = xmlif.createXMLStreamReader(xmlFile,ENCODING);
      }
      catch (XMLStreamException exc)
      {
         // If the reader cannot be created, the error is traced and xmlsr stays null, so the first
         // call in parseXML throws and its catch traces that error.
         traceHandler.trace(TraceHandler.TRACE_ERROR, 
                            "GlossaryStaxParser, GlossaryStaxParser : " + exc.getMessage());
      } //catch

      
      inContent = false;
      inDefine = false;
      inRef = false;
      term = "";
      
   } //GlossaryStaxParser
   
   /**
   * parse the xml file
   */
   public void parseXML() 
   {
      
      traceHandler.trace(TraceHandler.TRACE_DEBUG, 
                         "GlossaryStaxParser, parseXML : begin parser");
    
      boolean parsingFinished = false;
      try 
      {
         while(!parsingFinished)
         {
            // The current event is read before advancing, so the START_DOCUMENT event the reader
            // starts on is also dispatched; next() is called only after each event is handled.
            int event = xmlsr.getEventType();
            switch(event)
            {
	            case XMLStreamConstants.START_ELEMENT: 
	               // QName.toString gives "{uri}local" for namespaced elements, so the plain name
	               // checks in the handlers match only elements without a namespace.
	               String startElementName = xmlsr.getName().toString();
	               eventHandlerStartElement(startElementName);
	            break;
               case XMLStreamConstants.END_ELEMENT:
                  String endElementName = xmlsr.getName().toString();
                  eventHandlerEndElement(endElementName);
               break;
               case XMLStreamConstants.PROCESSING_INSTRUCTION:
                   String pi = xmlsr.getPITarget();
                   eventHandlerProcessingInstructions(pi);
               break;
                  case XMLStreamConstants.CHARACTERS:
                  String characters = xmlsr.getText();
                  eventHandlerCharacters(characters);
               break;
               case XMLStreamConstants.COMMENT:
                  String comment = xmlsr.getText();
                  eventHandlerComments(comment);
               break;
               
               case XMLStreamConstants.START_DOCUMENT: 
                  eventHandlerStartDocument();
               break;
               case XMLStreamConstants.END_DOCUMENT:
                  eventHandlerEndDocument();
                  break;
            } //switch
              
            // The loop stops once hasNext is false, which is after END_DOCUMENT has been
            // dispatched.
            if(xmlsr.hasNext())
              event = xmlsr.next();
            else
               parsingFinished = true;
          } //while
      }
      catch (Exception e)
      {
         // Any exception, such as a malformed-document error from next(), ends parsing here;
         // entries added before it stay in the hashtable.
         traceHandler.trace(TraceHandler.TRACE_ERROR, 
                         "GlossaryStaxParser, parseXML : " + e.toString());
      }
      traceHandler.trace(TraceHandler.TRACE_DEBUG, 
                         "GlossaryStaxParser, parseXML : parsing done");
            
   } // parseXML
   
   /**
   * When starting document
   */
   protected void eventHandlerStartDocument()
   {
      traceHandler.trace(TraceHandler.TRACE_DEBUG, 
                         "GlossaryStaxParser, startDocument");
   } // eventHandlerStartDocument

   
   /**
   * When starting an element
   * @param name local name of element
   */
   protected void eventHandlerStartElement(String name)
   {
      // Element, text, comment and processing-instruction traces use TRACE_DEBUGODT, so they print
      // only when the level is debugodt.
      traceHandler.trace(TraceHandler.TRACE_DEBUGODT,
                      "GlossaryStaxParser, startElement : " + name);
   
      if (name.equals("content"))
      {
         inContent = true;
      }
      else if (name.equals("define"))
      {
         term = xmlsr.getAttributeValue(null, "id");
         inDefine = true;
      }
      else if (name.equals("ref"))
      {
         // A ref outside a define is skipped whole, leaving inRef and currentGlossRef unchanged.
         if (!inDefine) return;
          
         inRef = true;
         String fullpath = xmlsr.getAttributeValue(null, "fullpath");
         // A ref without a fullpath is traced and skipped, but inRef remains true until its end
         // tag.
         if (fullpath == null || fullpath.equals(""))
         {
            traceHandler.trace(TraceHandler.TRACE_ERROR, 
                               "GlossaryStaxParser, startElement, ref : no fullpath for term " + term);
            return;
         } //if
         traceHandler.trace(TraceHandler.TRACE_DEBUG, 
                            "GlossaryStaxParser, startElement, ref : fullpath = " + fullpath);
         
         // Example: term "api" and fullpath "doc/a.htm" give "api//doc/a.htm", so several refs to
         // the same page under one term share a single entry.
         String id = term + "//" + fullpath;
         currentGlossRef = glossRefHashtable.get(id);
         if (currentGlossRef==null)
         {
            //No yet glossref fullpath for term, create it
            currentGlossRef = new GlossRef(traceHandler);
            currentGlossRef.setId(id);
            currentGlossRef.setTerm(term);
            currentGlossRef.setFullpath(fullpath);
            traceHandler.trace(TraceHandler.TRACE_DEBUG, 
                               "GlossaryStaxParser, startElement, ref : add " + id);
            // The entry is added before its modules and brands are set; the later setters act on
            // the same object held in currentGlossRef.
            glossRefHashtable.add(currentGlossRef);
            
            String module = xmlsr.getAttributeValue(null, "module");
            // A missing or empty module counts as "all", and the next line replaces "all" with the
            // localized module.brand.all text, so that text is what gets stored.
            if (module == null || module.equals("")) module = "all";
            if (module.equals("all")) module = nlsHandler.getText("module.brand.all");
            traceHandler.trace(TraceHandler.TRACE_DEBUG, 
                               "GlossaryStaxParser, startElement, ref : module = " + module);
            String[] modules = {module};
            currentGlossRef.setModules(modules);
    
            // Brands are read only when the entry is created; later refs with the same key leave
            // the brands unchanged.
            String brand = xmlsr.getAttributeValue(null, "brand");
            if (brand != null && !brand.equals(""))
            {
               traceHandler.trace(TraceHandler.TRACE_DEBUG, 
                                  "GlossaryStaxParser, startElement, ref : brand = " + brand);
                  
               if (brand.equals("all")) 
                  brand = nlsHandler.getText("module.brand.all");
               // Example: "A,\tB, C" becomes "A, B, C" after the tab is replaced, then "A,B,C"
               // after the loop, and splits into A, B and C; only spaces after commas are removed.
               brand = brand.replaceAll("\t"," ");
               while (brand.indexOf(", ")>=0) brand = brand.replaceAll(", ",",");
               String[] brands = brand.split(",");
               currentGlossRef.setBrands(brands);
            }
         } //if glossref
         else
         {
            //Already a glossref fullpath for term, add the module to the list
            traceHandler.trace(TraceHandler.TRACE_DEBUG, 
                               "GlossaryStaxParser, startElement, ref : update " + id);
            // The module is found by the same defaulting rules as on creation.
            String module = xmlsr.getAttributeValue(null, "module");
            if (module == null || module.equals("")) module = "all";
            if (module.equals("all")) module = nlsHandler.getText("module.brand.all");
            traceHandler.trace(TraceHandler.TRACE_DEBUG, 
                               "GlossaryStaxParser, startElement, ref : module = " + module);
            String[] modules = currentGlossRef.getModules();
            // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList before the
            // add.
            List<String> moduleList = new ArrayList<String>(Arrays.asList(modules));
            // No duplicate check: two refs with the same key and module "x" give the modules x, x.
            moduleList.add(module);
            modules = new String[moduleList.size()];
            moduleList.toArray(modules);
            currentGlossRef.setModules(modules);
         } //else
      } //if ref
   } // eventHandlerStartElement

   
   /**
   * When Ending an element
   * @param name local name of element
   */
    protected void eventHandlerEndElement(String name)
   {
      traceHandler.trace(TraceHandler.TRACE_DEBUGODT,
                      "GlossaryStaxParser, endElement : " + name);
       
      if(name.equals("content"))
      {
         inContent = false;
         return;
      }
      else if(name.equals("define"))
      {
         // The term is kept after its define ends and is overwritten by the next define.
         inDefine = false;
         return;
      }
      
      else if(name.equals("ref"))
      {
         inRef = false;
         // Clearing the entry here keeps a later ref from updating the previous one.
         currentGlossRef = null;
      }

   } // eventHandlerEndElement

    
   /**
   * When Dealing with characters
   * @param s string to deal with
   */
    protected void eventHandlerCharacters(String s)
   {
       traceHandler.trace(TraceHandler.TRACE_DEBUGODT,
                      "Staxparser, characters : " + s);
   } // eventHandlerCharacters
    
   /**
    * When dealing with comments
    * @param s string to deal with
    */
    protected void eventHandlerComments(String s)
   {
      traceHandler.trace(TraceHandler.TRACE_DEBUGODT,
                      "GlossaryStaxParser, comment : " + s);
   } // eventHandlerComments
    
   /**
    * when dealing with processing instructions
    * @param s string to deal with
    */
    protected void eventHandlerProcessingInstructions(String s)
   {
      traceHandler.trace(TraceHandler.TRACE_DEBUGODT,
                      "GlossaryStaxParser, processingInstruction : " + s);
   } // eventHandlerProcessingInstructions

    /**
    * When ending document
    */
    protected void eventHandlerEndDocument()
   {
      traceHandler.trace(TraceHandler.TRACE_DEBUG,
                      "GlossaryStaxParser, endDocument");
   } //eventHandlerEndDocument
    
} //GlossaryStaxParser
