/*
 * Reads one glossary XML file with a StAX pull reader and copies what it finds onto the
 * GlossaryFile passed in. The constructor opens the file and the reader; parseXML then pulls
 * events and sends each kind to its handler method. Three boolean flags record which element is
 * open between the start and end handlers. The attributes of each glossentry and the text of each
 * glossterm overwrite the GlossaryFile fields, so the last entry wins. At end of document an empty
 * lang or module gets a default. parseXML closes both the reader and the file, so an instance
 * reads its file only once.
 */
package com.lanvebex.doc.index.xml.stax;

import com.lanvebex.doc.index.mapping.glossary.GlossaryFile;
import com.lanvebex.doc.index.nls.NlsHandler;
import com.lanvebex.doc.index.trace.TraceHandler;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/** 
 * <b>GlossaryStaxParser:</b>
 * <pre>
 * Parse the xml file (input: filePath) and populate glossaryFile object
 * The xml file is parse with a Stax parser and events are handled, see below handlers
 * 
 * A GlossaryStaxParser should be instanciated per xml file
 *  </pre>
 *  
 *  <b>1. Constructor: It handles the following inputs</b>
 *  <pre>
 *  	NlsHandler nlsHandler = Natural Language Support
 *		TraceHandler traceHandler = Trace (debugging messages on file)
 *		String filePath = XML absolute file path
 *		GlossaryFile glossaryFile = GlossaryFile Object where to map the xml content 
 *  </pre>
 *  
 *  <b>2. EventsHandler implemented:</b>
 *  <pre>
 *  	1. eventHandlerStartDocument
 *  	2. eventHandlerEndDocument
 *  	3. eventHandlerStartElement
 *  	4. eventHandlerEndElement
 *  	5. eventHandlerCharacters
 *  	6. eventHandlerComments
 *  	7. eventHandlerProcessingInstructions
 *  </pre>
 */
public class GlossaryStaxParser 
{
	// Attributes
	// ----------------------------------------------------------
	protected final String 	ENCODING = "UTF-8";
	protected XMLInputFactory xmlif;
	protected XMLStreamReader xmlsr;
	protected FileInputStream xmlFile;
	
	protected GlossaryFile glossaryFile;
	protected boolean inGlossentry;
	/**
	 * Set by the glossterm start tag and cleared by its end tag; eventHandlerCharacters keeps text
	 * only while it is true.
	 */
	protected boolean inGlossterm;
	protected boolean inGlossdef;
	
	protected NlsHandler nlsHandler;
	protected TraceHandler traceHandler;
	
	
	// ================= Constructor =================
	// -----------------------------------------------
	/**
	 * Constructor
	 * @param nlsHandler
	 * @param traceHandler
	 * @param filePath
	 * @param glossaryFile
	 */
	public GlossaryStaxParser(NlsHandler nlsHandler, TraceHandler traceHandler, String filePath, GlossaryFile glossaryFile) {
		this.nlsHandler = nlsHandler;
		this.traceHandler = traceHandler;
		this.glossaryFile = glossaryFile;
		
		xmlif     = XMLInputFactory.newInstance();
		xmlif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		
		// A failed open or reader creation is only traced. xmlsr then stays null, parseXML's loop
		// fails at once and is traced, and its finally block still runs.
		try {
			xmlFile = new FileInputStream(filePath);		
		} catch (FileNotFoundException FNFE) {
			traceHandler.trace(1, "GlossaryStaxParser, GlossaryStaxParser : FileNotFoundException");
		}
		try {
			xmlsr = xmlif.createXMLStreamReader(xmlFile, ENCODING);
		} catch (XMLStreamException XMLSE) {
			traceHandler.trace(1, "GlossaryStaxParser, GlossaryStaxParser : unable to load xml");
		}
		inGlossentry = false;
		inGlossterm = false;
		inGlossdef = false;
	}


	// ============= CALL BACK (Event Handler) ===========
	// --------------------------------------------------
	/**
	 * eventHandlerStartDocument
	 */
	protected void eventHandlerStartDocument() {
		traceHandler.trace(2, "GlossaryStaxParser, startDocument : begin parser for "+glossaryFile.getFullPath());
	}
	/**
	 * eventHandlerStartElement<br>
	 */
	protected void eventHandlerStartElement(String qName) {
		traceHandler.trace(3, "GlossaryStaxParser, startElement : "+qName);
		
		if (qName.equals("glossentry")) {
			inGlossentry=true;
			try {
				// lang is read in the xml namespace, so it matches xml:lang, not a plain lang
				// attribute. Every glossentry overwrites all three values, null included, so the
				// last entry's attributes remain.
				glossaryFile.setLang(xmlsr.getAttributeValue(javax.xml.XMLConstants.XML_NS_URI, "lang"));
				glossaryFile.setModuleMulti(xmlsr.getAttributeValue(null, "module"));
				glossaryFile.setBrand(xmlsr.getAttributeValue(null, "brand"));
			} catch (Exception E) {
				traceHandler.trace(1, "GlossaryStaxParser, startElement : SAXException, error accessing attributes");
			}
		}
		else if (qName.equals("glossterm")) {
			inGlossterm=true;
		}
		else if (qName.equals("glossdef")) {
			inGlossdef=true;
		}
	}
	/**
	 * eventHandlerEndElement<br>
	 * @param qname
	 */
	protected void eventHandlerEndElement(String qName) {
		traceHandler.trace(3, "GlossaryStaxParser, endElement : "+qName);
		if (qName.equals("glossentry")) {
			inGlossentry=false;
		}
		else if (qName.equals("glossterm")) {
			inGlossterm=false;
		}
		else if (qName.equals("glossdef")) {
			inGlossdef=false;
		}
	}
	/**
	 * eventHandlerCharacters<br>
	 * @param chars
	 */
	protected void eventHandlerCharacters(String chars) {
		traceHandler.trace(3, "Staxparser, characters : "+chars);
		// Clean the string
		chars = nlsHandler.cleanString(chars);
		
		// Text is kept only inside glossterm; glossdef text is ignored. StAX may split one text
		// node into several CHARACTERS events, and then setWord is called for each cleaned piece
		// in turn.
		if(inGlossterm) {
			glossaryFile.setWord(chars);
		}
	}
	/**
	 * eventHandlerComments<br>
	 * @param comment
	 */
	protected void eventHandlerComments(String comment) {
		traceHandler.trace(3, "GlossaryStaxParser, comment : "+comment);
	}
	/**
	 * eventHandlerProcessingInstructions<br>
	 * @param pi
	 */
	protected void eventHandlerProcessingInstructions(String pi) {
		traceHandler.trace(3, "GlossaryStaxParser, processingInstruction : "+pi);
	}
	
	/**
	 * eventHandlerEndDocument
	 */
	protected void eventHandlerEndDocument() {
		traceHandler.trace(2, "GlossaryStaxParser, endDocument : parsing done for "+glossaryFile.getFullPath());
		// Defaults apply only if END_DOCUMENT is reached; if an exception ends parsing first, lang
		// and module stay as parsed. Example: with no xml:lang on any glossentry, lang becomes en.
		if(glossaryFile.getLang() == null || glossaryFile.getLang().equals(""))
			glossaryFile.setLang("en");
		if(glossaryFile.getModuleMulti() == null || glossaryFile.getModuleMulti().equals("")) {
			glossaryFile.setModuleMulti("all");
		}
	}
	
	
	// ===================== Parser =====================
	// --------------------------------------------------
	/**
	 * parseXML 
	 */
	public void parseXML() {
		try
		{
			// Events go to the handlers in document order; NAMESPACE and ENTITY_REFERENCE events
			// are consumed and ignored.
			while (xmlsr.hasNext())
			{
				int eventCode = xmlsr.next();
				
				switch (eventCode)
				{
					case XMLStreamConstants.START_ELEMENT: {
						String qName = xmlsr.getName().toString();
						eventHandlerStartElement(qName);
						break;
					}
					case XMLStreamConstants.END_ELEMENT: {
						String qName = xmlsr.getName().toString();
						eventHandlerEndElement(qName);
						break;
					}
					case XMLStreamConstants.START_DOCUMENT: {
						eventHandlerStartDocument();
						break;
					}
					case XMLStreamConstants.END_DOCUMENT: {
						eventHandlerEndDocument();
						break;
					}
					case XMLStreamConstants.NAMESPACE:{
						break;
					}
					case XMLStreamConstants.COMMENT: {
						String comment = xmlsr.getText();
						eventHandlerComments(comment);
						break;
					}
					case XMLStreamConstants.PROCESSING_INSTRUCTION: {
						// Only the target of a processing instruction is passed on, not its data.
						String pi = xmlsr.getPITarget();
						eventHandlerProcessingInstructions(pi);
						break;
					}
					case XMLStreamConstants.CHARACTERS: {
						String chars = xmlsr.getText();
						eventHandlerCharacters(chars);
						break;
					}
					case XMLStreamConstants.ENTITY_REFERENCE:{
						break;
					}
						default:
					}
			}
		} catch (Exception E) {
			traceHandler.trace(1, "GlossaryStaxParser, parse : "+E.getMessage()+" for "+glossaryFile.getFullPath());
		} finally {
			// Closes the reader first, then the file stream, because closing an XMLStreamReader
			// does not close its input stream. Each close is tried even if the other fails.
			try {
				if (xmlsr != null) xmlsr.close();
			} catch (Exception E) {
				traceHandler.trace(1, "GlossaryStaxParser, parse : unable to close reader for "+glossaryFile.getFullPath());
			}
			try {
				if (xmlFile != null) xmlFile.close();
			} catch (Exception E) {
				traceHandler.trace(1, "GlossaryStaxParser, parse : unable to close file for "+glossaryFile.getFullPath());
			}
		}
	}
	
	
} // End class
