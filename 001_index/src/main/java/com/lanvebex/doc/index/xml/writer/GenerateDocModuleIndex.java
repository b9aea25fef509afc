package com.lanvebex.doc.index.xml.writer;

import com.lanvebex.doc.index.mapping.DocModuleFileRef;
import com.lanvebex.doc.index.mapping.techprod.DocModule;
import com.lanvebex.doc.index.mapping.techprod.DocModuleSet;
import com.lanvebex.doc.index.nls.NlsHandler;
import com.lanvebex.doc.index.trace.TraceHandler;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * This class provides methods for generating and writing an index module
 * into an XML file.
 * 
 **/
public class GenerateDocModuleIndex {
    protected final String COPYRIGHT               = "(c) 2009 Example Vendor - Index Generation System";
    protected final String OUTPUT_ENCODING         = "UTF-8";
    protected final String OUTPUT_VERSION          = "1.0";
    
	/** xml output factory */
    protected XMLOutputFactory   	output;
    /** xml writer */
    protected XMLStreamWriter       xmlWriter;
    /** xml writer for the safe xml output file*/
    protected XMLStreamWriter       safeXmlWriter;
    /** file */
    protected OutputStreamWriter    xmlFile;
    /** file for the safe xml output file */
    protected FileOutputStream      safeXmlFile;
    /** was this CAA indexation done in both Xterminated and all Xterminated modes ? */    
    protected boolean               bothModes;
	
	/** reference to the NlsHandler to be used for I18n and Collation */
    protected NlsHandler            nlsHandler;
    /** reference to the TraceHandler */
    protected TraceHandler          traceHandler;
    
	/**
	 * Constructor specifying the output file to write
	 */
    public GenerateDocModuleIndex(NlsHandler nlsHandler, TraceHandler traceHandler, String filePath) {
    	this.nlsHandler   = nlsHandler;
    	this.traceHandler = traceHandler;
    	
		// create xml file to write
    	try {
			// If the file cannot be opened, xmlFile stays null, no writer is created, and later
			// writes fail inside their own catch blocks.
			this.xmlFile = new OutputStreamWriter(new FileOutputStream(filePath), OUTPUT_ENCODING);
		} catch (IOException e) {
			traceHandler.trace(1, "GenerateDocModuleIndex, GenerateDocModuleIndex : IOException, unable to open output file");
		}

		output    = XMLOutputFactory.newInstance();
		
		try
        {
			// create the output xml file writer
			if (this.xmlFile != null)
		    {
				this.xmlWriter = output.createXMLStreamWriter(this.xmlFile);
		    }	

			traceHandler.trace(3, "GenerateDocModuleIndex, moduleGeneration : begin");
		}
		catch (XMLStreamException e) 
		{
			traceHandler.trace(1, "GenerateDocModuleIndex, GenerateDocModuleIndex : XMLStreamException");
		}    	
	}
    
		
    /**
     * Generate the xml representation of the given moduleSet
     */
    public void moduleSetToXML(DocModuleSet moduleSet) {
        traceHandler.trace(3, "GenerateDocModuleIndex, moduleSetToXML : begin");
        
        
        try {
	        // The encoding is passed inside the version string, so the declaration comes out as
	        // version="1.0" encoding="UTF-8". That matches the UTF-8 of the underlying
	        // OutputStreamWriter.
	        xmlWriter.writeStartDocument(this.OUTPUT_VERSION + "\" encoding=\"" + this.OUTPUT_ENCODING);
	        xmlWriter.writeCharacters("\n");
	        xmlWriter.writeComment(" (c) 2009-2014 Example Vendor - Index Generation System ");
	        xmlWriter.writeCharacters("\n");
	        xmlWriter.writeStartElement("content");
	        xmlWriter.writeCharacters("\n");
	        
	        // moduleToXML catches its own XMLStreamException, so a failing module is traced and
	        // the loop goes on to the next one.
	        for (DocModule module : moduleSet) {              
	        	moduleToXML(module);
	        }
	                
	        // Closes the <content> element opened above. The file itself is closed in the finally block below.
	        xmlWriter.writeEndElement();
	        xmlWriter.writeCharacters("\n");
	        xmlWriter.flush();
		
        }
        catch (Exception e) 
		{
			traceHandler.trace(1, "GenerateDocModuleIndex, moduleSetToXML : XMLStreamException");        	
		}
		finally
		{
			try {
				if (xmlWriter != null) xmlWriter.close();
				if (xmlFile != null) xmlFile.close();
			} catch (Exception e) {
				traceHandler.trace(1, "GenerateDocModuleIndex, moduleSetToXML : unable to close output file");
			}
		}
	}

	/**
	 * Convert the given <b>module</b> and its file refs to xml and write them to the output writer.
	 */
	private void moduleToXML(DocModule module) {
		traceHandler.trace(3, "GenerateDocModuleIndex, moduleToXML : begin module writing:\n" + module.toString());

		try {
			traceHandler.trace(3, "before writeStartElement\n");
			// write the start tag
			this.xmlWriter.writeStartElement("module");

			traceHandler.trace(3, "before all attributes\n");
			// add all the attributes of the "module" structure
			this.xmlWriter.writeAttribute("id",             nlsHandler.removeInvalidXMLCharacters(module.getId()));
			this.xmlWriter.writeAttribute("lang",           nlsHandler.removeInvalidXMLCharacters(module.getLang()));
			this.xmlWriter.writeAttribute("uprofile",       nlsHandler.removeInvalidXMLCharacters(module.getUprofile()));
			this.xmlWriter.writeAttribute("runpath",        nlsHandler.removeInvalidXMLCharacters(module.getRunpath()));
			this.xmlWriter.writeAttribute("guidename",      nlsHandler.removeInvalidXMLCharacters(module.getName()));
			this.xmlWriter.writeAttribute("quadrant",       nlsHandler.removeInvalidXMLCharacters(module.getQuadrant()));
			this.xmlWriter.writeAttribute("brand",          nlsHandler.removeInvalidXMLCharacters(module.getBrand()));
			this.xmlWriter.writeAttribute("domain",         nlsHandler.removeInvalidXMLCharacters(module.getDomain()));
			this.xmlWriter.writeAttribute("contextscope",   nlsHandler.removeInvalidXMLCharacters(module.getContextScope()));
			this.xmlWriter.writeAttribute("offeringscope",  nlsHandler.removeInvalidXMLCharacters(module.getOfferingScope()));
			this.xmlWriter.writeAttribute("appname",        nlsHandler.removeInvalidXMLCharacters(module.getAppName()));
			this.xmlWriter.writeAttribute("appid",          nlsHandler.removeInvalidXMLCharacters(module.getAppId()));
			this.xmlWriter.writeAttribute("availability",   nlsHandler.removeInvalidXMLCharacters(module.getAvailability()));
			this.xmlWriter.writeAttribute("release",        nlsHandler.removeInvalidXMLCharacters(module.getRelease()));
			this.xmlWriter.writeAttribute("version",        nlsHandler.removeInvalidXMLCharacters(module.getVersion()));
			this.xmlWriter.writeAttribute("site",        	nlsHandler.removeInvalidXMLCharacters(module.getSite()));
			traceHandler.trace(3, "after all attributes\n");
			
			// loop on all the file refs
		    for (DocModuleFileRef dm : module.getAllFileRefs())
			{  
		    	// The newline before each ref closes the module start tag, so each <ref> begins on
		    	// its own line. A module with no file refs gives an empty <module> element.
		    	this.xmlWriter.writeCharacters("\n");
				// write the start tag
				this.xmlWriter.writeStartElement("ref");

				// add all the attributes of the "fileRef" structure
				// semtopic
				this.xmlWriter.writeAttribute("semtopic", nlsHandler.removeInvalidXMLCharacters(dm.getSemtopic()));
				
				// semsection
				this.xmlWriter.writeAttribute("semsection", nlsHandler.removeInvalidXMLCharacters(dm.getSemsection()));

				// lprofile
				this.xmlWriter.writeAttribute("lprofile", nlsHandler.removeInvalidXMLCharacters(dm.getLprofile()));

				// devlang
				this.xmlWriter.writeAttribute("devlang", nlsHandler.removeInvalidXMLCharacters(dm.getDevLanguage()));

				// topictype
				this.xmlWriter.writeAttribute("topictype", nlsHandler.removeInvalidXMLCharacters(dm.gettopictype()));
				
				// timestamp
				this.xmlWriter.writeAttribute("timestamp", nlsHandler.removeInvalidXMLCharacters(dm.gettimestamp()));

				// file
				this.xmlWriter.writeAttribute("file", nlsHandler.removeInvalidXMLCharacters(dm.getFile()));

				// Closes the ref; the module element is closed after the loop.
				this.xmlWriter.writeEndElement();
			}
		
			this.xmlWriter.writeEndElement();
			this.xmlWriter.writeCharacters("\n");
			this.xmlWriter.flush();
			
		} catch (XMLStreamException e) {
			traceHandler.trace(1, "GenerateDocModuleIndex, moduleToXML : XMLStreamException");
		}
	}
}
