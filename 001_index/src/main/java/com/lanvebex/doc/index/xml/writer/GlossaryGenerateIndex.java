package com.lanvebex.doc.index.xml.writer;

import com.lanvebex.doc.index.mapping.glossary.GlossaryDefine;
import com.lanvebex.doc.index.mapping.glossary.GlossaryDefineSet;
import com.lanvebex.doc.index.mapping.glossary.GlossaryRef;
import com.lanvebex.doc.index.nls.NlsHandler;
import com.lanvebex.doc.index.trace.TraceHandler;

import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Writes glossary definitions as XML to one output file. The StAX writer is created once here and
 * reused by every call, so all output goes to that same stream.
 */
public class GlossaryGenerateIndex {
	/**
	 * Classe encapsulant le format du fichier XML de sortie avec les définitions du glossaire.<br/>
	 */
	
	protected final String COPYRIGHT = "(c) 2009 Acme Software - Index Generation System";
	protected final String OUTPUT_ENCODING = "UTF-8";
	protected final String OUTPUT_VERSION = "1.0";
	
	protected XMLOutputFactory output;
	protected XMLStreamWriter xmlWriter;
	protected FileOutputStream xmlFile;
	protected NlsHandler nlsHandler;
	protected TraceHandler traceHandler;
	
	/**
	 * Constructeur.<br/>
	 * 
	 * @param nlsHandler pointeur vers la classe de gestion du NLS
	 * @param traceHandler pointeur vers la class de gestion des traces Java
	 * @param filePath chemin du fichier XML de sortie
	 */
	public GlossaryGenerateIndex(NlsHandler nlsHandler, TraceHandler traceHandler, String filePath) {
		this.nlsHandler = nlsHandler;
		this.traceHandler = traceHandler;
		try {
			this.xmlFile = new FileOutputStream(filePath);
		} catch (IOException e){
			this.traceHandler.trace(1, "GlossaryGenerateIndex, GlossaryGenerateIndex : IOException, unable to open output file");
			return;
		}
		this.output = XMLOutputFactory.newInstance();
		try {
			// The writer encodes the byte stream as OUTPUT_ENCODING, which is the same value that
			// glossaryDefineSetToXML declares in the prolog.
			this.xmlWriter = this.output.createXMLStreamWriter(this.xmlFile, OUTPUT_ENCODING);
		} catch (XMLStreamException e) {
			this.traceHandler.trace(1, "GlossaryGenerateIndex, GlossaryGenerateIndex : XMLStreamException");
		}
	}
	
	/**
	 * Méthode qui génère le XML correspondant à une définition du glossaire passée en paramètre.<br/>
	 * 
	 * @param glossaryDefine définition du glossaire
	 * @param standalone détermine si on est en mode tout d'un coup ou définition par définition
	 * @return Booléen indiquant si la génération XML s'est bien déroulée ou non
	 */
	public boolean glossaryDefineToXML(GlossaryDefine glossaryDefine, boolean standalone) {
		this.traceHandler.trace(3, "GlossaryGenerateIndex, glossaryDefineToXML : begin fileRef writing:\n" + glossaryDefine.toString());
		if (this.xmlWriter == null)			return false;
		try {
			this.xmlWriter.writeStartElement("define");
			this.xmlWriter.writeAttribute("id", this.nlsHandler.removeInvalidXMLCharacters(glossaryDefine.getId()));
			for (GlossaryRef gRef: glossaryDefine.getGlossaryRefSet()) {
				this.xmlWriter.writeStartElement("ref");
				this.xmlWriter.writeAttribute("lang", this.nlsHandler.removeInvalidXMLCharacters(gRef.getLang()));
				this.xmlWriter.writeAttribute("module", this.nlsHandler.removeInvalidXMLCharacters(gRef.getModule()));
				this.xmlWriter.writeAttribute("fullpath", this.nlsHandler.removeInvalidXMLCharacters(gRef.getFullPath()));
				this.xmlWriter.writeAttribute("brand", this.nlsHandler.removeInvalidXMLCharacters(gRef.getBrand()));
				this.xmlWriter.writeEndElement();
			}
			this.xmlWriter.writeEndElement();
			// Only standalone calls flush each define. glossaryDefineSetToXML passes false and
			// flushes once after closing content.
			if (standalone)						this.xmlWriter.flush();
			this.traceHandler.trace(3, "GlossaryGenerateIndex, glossaryDefineToXML : done");
			return true;
		} catch (XMLStreamException e) {
			this.traceHandler.trace(1, "GlossaryGenerateIndex, glossaryDefineToXML : XMLStreamException");
			return false;
		}
	}
	
	/**
	 * Méthode qui génère le XML correspondant à un ensemble de définitions du glossaire passé en paramètre.<br/>
	 * 
	 * @param gDefineSet ensemble de définitions du glossaire
	 * @return Booléen indiquant si la génération XML s'est bien déroulée ou non
	 */
	public boolean glossaryDefineSetToXML(GlossaryDefineSet gDefineSet) {
		if (this.xmlWriter == null)			return false;
		boolean allWritten = true;
		try {
			this.traceHandler.trace(3, "GlossaryGenerateIndex, glossaryDefineSetToXML : begin");
			// The prolog must come before any element. The comment sits between the prolog and the
			// content root.
			this.xmlWriter.writeStartDocument(OUTPUT_ENCODING, OUTPUT_VERSION);
			this.xmlWriter.writeComment(COPYRIGHT);
			this.xmlWriter.writeStartElement("content");
			for (GlossaryDefine glossaryDefine: gDefineSet) {
				// A failed define is recorded, and the loop goes on to the next one.
				if (!this.glossaryDefineToXML(glossaryDefine, false))	allWritten = false;
			}
			this.xmlWriter.writeEndElement();
			this.xmlWriter.flush();
			this.traceHandler.trace(3, "GlossaryGenerateIndex, glossaryDefineSetToXML : done");
			return allWritten;
		} catch (XMLStreamException e) {
			this.traceHandler.trace(1, "GlossaryGenerateIndex, glossaryDefineSetToXML : XMLStreamException");
			return false;
		}
	}

}
