/*
 * Writes one module's PDF file references as XML over a UTF-8 file, with the module header and end
 * also sent to a second writer built over safeXmlFile when that stream is set. The constructor
 * only opens the file; the stream writers are created in moduleToXML. That method writes the
 * module start element, passes every reference to fileRefToXML with the primary writer, calls
 * endOfModule to close the module, and then flushes and closes the file. The secondary writer gets
 * only the module start and end, no refs. allToXML and endOfModule rely on the writers moduleToXML
 * creates.
 */
package com.lanvebex.doc.index.xml.writer;

import com.lanvebex.doc.index.mapping.FileRefPDF;
import com.lanvebex.doc.index.mapping.FileRefPDFSet;
import com.lanvebex.doc.index.mapping.Word;
import com.lanvebex.doc.index.nls.NlsHandler;
import com.lanvebex.doc.index.trace.TraceHandler;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class PDFGenerateIndex {
	protected final String COPYRIGHT = "(c) 2009 Acme Software - Index Generation System";
	protected final String OUTPUT_ENCODING = "UTF-8";
	protected final String OUTPUT_VERSION = "1.0";
	
	protected com.lanvebex.doc.index.mapping.Module module;
	protected XMLOutputFactory output;	
	protected XMLStreamWriter xmlWriter;
	protected XMLStreamWriter safeXmlWriter;
	protected OutputStreamWriter xmlFile;
	protected FileOutputStream safeXmlFile;
	protected boolean bothModes;
	protected NlsHandler nlsHandler;
	protected com.lanvebex.doc.index.trace.TraceHandler traceHandler;
	
	/**
	 * Unlike the multimedia writer, an open failure here does not stop construction: the factory
	 * is still created, xmlFile stays null, and moduleToXML then builds no primary writer.
	 */
	public PDFGenerateIndex(NlsHandler nlsHandler,TraceHandler traceHandler, String filePath, com.lanvebex.doc.index.mapping.Module module) {
		this.nlsHandler = nlsHandler;
		this.traceHandler = traceHandler;
		this.module = module;
		this.bothModes = false;
		try {
			this.xmlFile = new OutputStreamWriter(new FileOutputStream(filePath), OUTPUT_ENCODING);
		} catch (IOException e){
			this.traceHandler.trace(1, "PDFGenerateIndex, PDFGenerateIndex : IOException, unable to open output file");
		}
		this.output = XMLOutputFactory.newInstance();
	}
	
	/**
	 * The writer is a parameter rather than the field, so moduleToXML passes its primary writer in
	 * explicitly.
	 */
	public boolean fileRefToXML(XMLStreamWriter xmlWriter, FileRefPDF fileRef, boolean standalone, boolean breakWords) {
		this.traceHandler.trace(3, "PDFGenerateIndex, fileRefToXML : begin fileRef writing:\n" + fileRef.toString());
		try {
			
			this.traceHandler.trace(3, "before writeStartElement\n");
			xmlWriter.writeStartElement("ref");
			xmlWriter.writeAttribute("file", this.nlsHandler.removeInvalidXMLCharacters(fileRef.getFile()));
			xmlWriter.writeAttribute("timestamp", this.nlsHandler.removeInvalidXMLCharacters(fileRef.gettimestamp()));
			this.traceHandler.trace(3, "before attribute title\n");
			xmlWriter.writeAttribute("title", this.nlsHandler.removeInvalidXMLCharacters(fileRef.getTitle()));
			// CAA-type files add topictype and devlang after file, timestamp and title; other
			// files carry only those three.
			if (fileRef.isCAAType()) {
				xmlWriter.writeAttribute("topictype", this.nlsHandler.removeInvalidXMLCharacters(fileRef.getTopicType()));
				xmlWriter.writeAttribute("devlang", this.nlsHandler.removeInvalidXMLCharacters(fileRef.getDevLang()));
			}
			
			for (Word wd: fileRef.getWords()) {
				// With breakWords, a newline goes before every word and one more before the ref
				// closes: two words give newline, word, newline, word, newline, then the ref end.
				if (breakWords) {
					xmlWriter.writeCharacters("\n");
					if (standalone)						xmlWriter.flush();
				}
				xmlWriter.writeStartElement("word");
				xmlWriter.writeAttribute("id", this.nlsHandler.removeInvalidXMLCharacters(wd.getId()));
				xmlWriter.writeAttribute("rate", this.nlsHandler.removeInvalidXMLCharacters(wd.getRate().toString()));					
				xmlWriter.writeEndElement();
			}
			if (breakWords) {
				xmlWriter.writeCharacters("\n");
				if (standalone)						xmlWriter.flush();
			}			
			xmlWriter.writeEndElement();
			// This newline after the ref is written whether or not breakWords is set.
			xmlWriter.writeCharacters("\n");
			if (standalone)						xmlWriter.flush();		
			this.traceHandler.trace(3, "PDFGenerateIndex, fileRefToXML : done");
			return true;
		} catch (XMLStreamException e) {
			this.traceHandler.trace(1, "PDFGenerateIndex, fileRefToXML : XMLStreamException");
			return false;
		}		
	}
	
	public boolean moduleToXML(FileRefPDFSet files, boolean standalone, boolean breakWords) {
		this.traceHandler.trace(3, "PDFGenerateIndex, moduleToXML : begin");
		
		try {
			// An empty set skips writer creation and the module header, so no module element is
			// written and the set counts as success.
			if (!files.isEmpty()){
				// On a repeat call the existing writer is flushed before a new one replaces it
				// over the same stream.
				if (this.safeXmlWriter != null)
					this.safeXmlWriter.flush();
				if (this.safeXmlFile != null)
					this.safeXmlWriter = this.output.createXMLStreamWriter(this.safeXmlFile, OUTPUT_ENCODING);
				if (this.xmlWriter != null)
					this.xmlWriter.flush();
				if (this.xmlFile != null)	
					this.xmlWriter =  this.output.createXMLStreamWriter(this.xmlFile);
				
				this.traceHandler.trace(3, "PDFGenerateIndex, moduleGeneration : begin");
				
				// The primary writer is still null here when the constructor could not open the
				// file.
				if (xmlWriter != null) {
					this.xmlWriter.writeStartElement("module");
					this.xmlWriter.writeAttribute("id", this.nlsHandler.removeInvalidXMLCharacters(this.module.getId()));
					this.xmlWriter.writeAttribute("lang", this.nlsHandler.removeInvalidXMLCharacters(this.module.getLang()));
					this.xmlWriter.writeAttribute("runpath", this.nlsHandler.removeInvalidXMLCharacters(this.module.getRunpath()));
				}
				
				// The secondary writer receives the same module header
				if (this.safeXmlWriter != null) {
					this.safeXmlWriter.writeStartElement("module");
					this.safeXmlWriter.writeAttribute("id", this.nlsHandler.removeInvalidXMLCharacters(this.module.getId()));
					this.safeXmlWriter.writeAttribute("lang", this.nlsHandler.removeInvalidXMLCharacters(this.module.getLang()));
					this.safeXmlWriter.writeAttribute("runpath", this.nlsHandler.removeInvalidXMLCharacters(this.module.getRunpath()));						
				}
			}

		}catch(XMLStreamException e) {
			this.traceHandler.trace(1, "PDFGenerateIndex, PDFGenerateIndex : XMLStreamException");
			return false;
		}

		// If the file never opened, fileRefToXML receives a null writer; the resulting exception
		// reaches the catch below and the method returns false.
		try {
			for (FileRefPDF fileRef: files) {	
				this.fileRefToXML(xmlWriter, fileRef, false, breakWords);
				
			}
			// For a non-empty set, endOfModule closes the module, and its result becomes the result of this method.
			return files.isEmpty() || this.endOfModule(standalone);
		} catch (Exception e) {
			this.traceHandler.trace(1, "PDFGenerateIndex, moduleToXML : XMLStreamException");
			return false;
		} finally {
			// Each instance writes one module, so the output file is closed here, refs or not.
			try {
				// Flushing first pushes buffered XML into the OutputStreamWriter before it is
				// closed.
				if (this.xmlWriter != null)			this.xmlWriter.flush();
				if (this.xmlFile != null)			this.xmlFile.close();
			} catch (Exception e) {
				this.traceHandler.trace(1, "PDFGenerateIndex, moduleToXML : unable to close output file");
			}
		}
	}
	
	/**
	 * Closes the module element on each available writer.
	 * 
	 * @return true/false
	 */
	public boolean endOfModule(boolean standalone) {
		// writeEndElement closes the innermost open element; after moduleToXML's refs, that is the
		// module element on each writer.
		traceHandler.trace(3, "PDFGenerateIndex, end of module : done");
		try {
			if (this.xmlWriter != null) {
				this.xmlWriter.writeEndElement();					
				this.xmlWriter.writeCharacters("\n");
	
				if (standalone)						this.xmlWriter.flush();
				traceHandler.trace(3, " xmlWriter PDFGenerateIndex, moduleToXML : done");
			}
			// The secondary writer received only the header, so its end element follows it
			// directly.
			if (this.safeXmlWriter != null) {
				this.safeXmlWriter.writeEndElement();
				this.safeXmlWriter.writeCharacters("\n");
				if (standalone)						this.safeXmlWriter.flush();
				
				traceHandler.trace(3, " safeXmlWriter PDFGenerateIndex, moduleToXML : done");
			}
			// The result is true even when neither writer exists, because each block only runs for
			// a non-null writer.
			return true;
		} catch (XMLStreamException e) {
			traceHandler.trace(1, "PDFGenerateIndex, End Of Module : XMLStreamException");
			return false;
		}
	
	}
	
	/**
	 * Relies on the xmlWriter created by the last moduleToXML call with a non-empty set, which is
	 * still null before such a call; that call also closes the file, so this then returns false.
	 */
	public boolean allToXML(String middleContent) {
		try {
			this.traceHandler.trace(3, "PDFGenerateIndex, allToXML : begin");
			this.xmlWriter.writeStartDocument(OUTPUT_ENCODING, OUTPUT_VERSION);
			this.xmlWriter.writeComment(COPYRIGHT);
			this.xmlWriter.writeStartElement("content");
			// writeCharacters escapes markup in middleContent, so it ends up as text inside
			// content rather than as nested elements.
			this.xmlWriter.writeCharacters(this.nlsHandler.removeInvalidXMLCharacters(middleContent));
			this.xmlWriter.writeEndElement();
			this.xmlWriter.flush();
			this.traceHandler.trace(3, "PDFGenerateIndex, allToXML : done");
			return true;
		} catch (XMLStreamException e) {
			this.traceHandler.trace(1, "PDFGenerateIndex, allToXML : XMLStreamException");
			return false;
		}
	}	
}
