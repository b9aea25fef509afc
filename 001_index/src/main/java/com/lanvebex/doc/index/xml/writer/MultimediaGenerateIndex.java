/*
 * Writes one module's multimedia file references as XML through a StAX stream writer over a UTF-8
 * file. The constructor opens the file and builds the writer; if either step fails, xmlWriter
 * stays null. moduleToXML writes a module element with the module's attributes and hands each file
 * to fileRefToXML, which emits a ref element with word children only for files that have
 * multimedia content. Both branches of moduleToXML close the file, so one instance serves one
 * module call. allToXML instead writes an XML declaration, a comment and a content element
 * wrapping escaped text.
 */
package com.lanvebex.doc.index.xml.writer;

import com.lanvebex.doc.index.mapping.FileRef;
import com.lanvebex.doc.index.mapping.FileRefSet;
import com.lanvebex.doc.index.mapping.Word;
import com.lanvebex.doc.index.nls.NlsHandler;
import com.lanvebex.doc.index.trace.TraceHandler;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class MultimediaGenerateIndex {
	protected final String COPYRIGHT = "(c) 2009 Acme Software - Index Generation System";
	protected final String OUTPUT_ENCODING = "UTF-8";
	protected final String OUTPUT_VERSION = "1.0";
	
	protected com.lanvebex.doc.index.mapping.Module module;
	protected XMLOutputFactory output;	
	protected XMLStreamWriter xmlWriter;
	protected OutputStreamWriter xmlFile;
	protected FileOutputStream safeXmlFile;
	protected NlsHandler nlsHandler;
	protected TraceHandler traceHandler;

	public MultimediaGenerateIndex(NlsHandler nlsHandler,TraceHandler traceHandler, String filePath, com.lanvebex.doc.index.mapping.Module module) {
		this.nlsHandler = nlsHandler;
		this.traceHandler = traceHandler;
		this.module = module;
		
		try {
			// The OutputStreamWriter fixes the UTF-8 encoding, so the stream writer built on it
			// later needs no encoding argument.
			this.xmlFile = new OutputStreamWriter(new FileOutputStream(filePath), OUTPUT_ENCODING);
		} catch (IOException e){
			this.traceHandler.trace(1, "MultimediaGenerateIndex, MultimediaGenerateIndex : IOException, unable to open output file");
			// Returning here leaves output and xmlWriter null, so moduleToXML later takes its else
			// branch and returns false.
			return;
		}
		this.output = XMLOutputFactory.newInstance();
		try {
			this.xmlWriter = this.output.createXMLStreamWriter(this.xmlFile);	
		} catch (XMLStreamException e) {
			this.traceHandler.trace(1, "MultimediaGenerateIndex, MultimediaGenerateIndex : XMLStreamException");
		}
	}
	
	public boolean fileRefToXML(FileRef fileRef, boolean standalone) {
		this.traceHandler.trace(3, "MultimediaGenerateIndex, fileRefToXML : begin fileRef writing:\n" + fileRef.toString());
		if (fileRef.hasMultimediaContent()) {
			try {
				this.xmlWriter.writeStartElement("ref");
				// The CAA flag picks the attribute set: topictype and devlang when set, semtopic
				// otherwise; semsection and the rest are written in both cases.
				if (fileRef.getCaaFlag()) {
					this.xmlWriter.writeAttribute("topictype", this.nlsHandler.removeInvalidXMLCharacters(fileRef.getTopicType()));
					this.xmlWriter.writeAttribute("devlang", this.nlsHandler.removeInvalidXMLCharacters(fileRef.getDevLang()));					
				} else {
					this.xmlWriter.writeAttribute("semtopic",  this.nlsHandler.removeInvalidXMLCharacters(fileRef.getSemtopic()));
				}
				this.xmlWriter.writeAttribute("semsection", this.nlsHandler.removeInvalidXMLCharacters(fileRef.getSemsection()));
				this.xmlWriter.writeAttribute("lprofile", this.nlsHandler.removeInvalidXMLCharacters(fileRef.getLprofile()));
				StringBuffer sb = new StringBuffer();
				// The flags build a space-separated list; for example, image and sound set give
				// "img snd " and trim yields "img snd", while no flags give an empty attribute.
				if (fileRef.getImgFlag()) sb.append("img ");
				if (fileRef.getVidFlag()) sb.append("vid ");
				if (fileRef.getSndFlag()) sb.append("snd ");
				String mediatype = sb.toString().trim();
				this.xmlWriter.writeAttribute("mediatype", this.nlsHandler.removeInvalidXMLCharacters(mediatype));
				this.xmlWriter.writeAttribute("file", this.nlsHandler.removeInvalidXMLCharacters(fileRef.getFile()));
				this.xmlWriter.writeAttribute("title", this.nlsHandler.removeInvalidXMLCharacters(fileRef.getTitle()));
				this.xmlWriter.writeAttribute("rate", this.nlsHandler.removeInvalidXMLCharacters(fileRef.getRate().toString()));
				// Only the words returned by getMultimediaWords become word children, each with
				// its id and rate.
				for (Word wd: fileRef.getMultimediaWords()) {
					this.xmlWriter.writeStartElement("word");
					this.xmlWriter.writeAttribute("id", this.nlsHandler.removeInvalidXMLCharacters(wd.getId()));
					this.xmlWriter.writeAttribute("rate", this.nlsHandler.removeInvalidXMLCharacters(wd.getRate().toString()));
					this.xmlWriter.writeEndElement();
				}
				this.xmlWriter.writeEndElement();
				// Inside a module the caller passes standalone as false, so flushing waits until
				// the whole module is written.
				if (standalone)						this.xmlWriter.flush();
				this.traceHandler.trace(3, "MultimediaGenerateIndex, fileRefToXML : done");
				return true;
			} catch (XMLStreamException e) {
				this.traceHandler.trace(1, "MultimediaGenerateIndex, fileRefToXML : XMLStreamException");
				return false;
			}			
		} else {
			return false;
		}

	}
	
	public boolean moduleToXML(FileRefSet files, boolean standalone, boolean breakWords) {
		// Both an empty multimedia set and a writer that never opened land in the else branch,
		// which still closes the file.
		if (files.hasMultimediaContent() && this.xmlWriter != null) {
			try {
				this.traceHandler.trace(3, "MultimediaGenerateIndex, moduleToXML : begin");
				this.xmlWriter.writeStartElement("module");
				this.xmlWriter.writeAttribute("id", this.nlsHandler.removeInvalidXMLCharacters(this.module.getId()));
				this.xmlWriter.writeAttribute("lang", this.nlsHandler.removeInvalidXMLCharacters(this.module.getLang()));
				this.xmlWriter.writeAttribute("uprofile", this.nlsHandler.removeInvalidXMLCharacters(this.module.getUprofile()));
				this.xmlWriter.writeAttribute("runpath", this.nlsHandler.removeInvalidXMLCharacters(this.module.getRunpath()));			
				// The boolean from fileRefToXML is not read, so files skipped for having no
				// multimedia content leave the module's result at true.
				for (FileRef fileRef: files) {
					this.fileRefToXML(fileRef, false);
				}
				this.xmlWriter.writeEndElement();
				// A newline after each module element keeps modules on separate lines in the
				// output.
				this.xmlWriter.writeCharacters("\n");
				if (standalone)						this.xmlWriter.flush();
				this.traceHandler.trace(3, "MultimediaGenerateIndex, moduleToXML : done");
				return true;
			} catch (XMLStreamException e) {
				this.traceHandler.trace(1, "MultimediaGenerateIndex, moduleToXML : XMLStreamException");
				return false;
			} finally {
				// The finally block closes the file on success and on an XMLStreamException alike,
				// after the return value is computed.
				closeOutput();
			}
		} else {
			closeOutput();
			return false;
		}
	}

	/**
	 * Flushes the writer and closes the output file: each instance writes one module.
	 */
	private void closeOutput() {
		try {
			// Flushing before close pushes buffered XML through to the OutputStreamWriter before
			// the file is closed.
			if (this.xmlWriter != null)			this.xmlWriter.flush();
			if (this.xmlFile != null)			this.xmlFile.close();
		} catch (Exception e) {
			this.traceHandler.trace(1, "MultimediaGenerateIndex, closeOutput : unable to close output file");
		}
	}
	
	/**
	 * middleContent is written with writeCharacters, so its markup characters are escaped as text
	 * rather than nested as elements. After moduleToXML, which closes the file, it returns false.
	 */
	public boolean allToXML(String middleContent) {
		try {
			this.traceHandler.trace(3, "MultimediaGenerateIndex, allToXML : begin");
			this.xmlWriter.writeStartDocument(OUTPUT_ENCODING, OUTPUT_VERSION);
			this.xmlWriter.writeComment(COPYRIGHT);
			this.xmlWriter.writeStartElement("content");
			this.xmlWriter.writeCharacters(this.nlsHandler.removeInvalidXMLCharacters(middleContent));
			this.xmlWriter.writeEndElement();
			this.xmlWriter.flush();
			this.traceHandler.trace(3, "MultimediaGenerateIndex, allToXML : done");
			return true;
		} catch (XMLStreamException e) {
			this.traceHandler.trace(1, "MultimediaGenerateIndex, allToXML : XMLStreamException");
			return false;
		}
	}
}
