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

/**
 * This class provides methods for generating and writing an index into an xml file.
 * 
 */
public class GenerateIndex {
	protected final String COPYRIGHT = "(c) 2009 Example Vendor - Index Generation System";
	protected final String OUTPUT_ENCODING = "UTF-8";
	protected final String OUTPUT_VERSION = "1.0";

	/** specify the content when it corresponds to a module */
	protected com.lanvebex.doc.index.mapping.Module module;

	/** xml output factory */
	protected XMLOutputFactory output;
	/** xml writer */
	protected XMLStreamWriter xmlWriter;
	/** xml writer for the safe xml output file */
	protected XMLStreamWriter safeXmlWriter;
	/** file */
	protected OutputStreamWriter xmlFile;
	/** file for the safe xml output file */
	protected FileOutputStream safeXmlFile;
	/** was this CAA indexation done in both Xterminated and all Xterminated modes ? */
	protected boolean bothModes;

	/** reference to the NlsHandler to be used for I18n and Collation */
	protected NlsHandler nlsHandler;
	/** reference to the TraceHandler */
	protected TraceHandler traceHandler;

	/**
	 * Constructor specifying the output file to write and the module it contains
	 */
	public GenerateIndex(NlsHandler nlsHandler, TraceHandler traceHandler, String filePath,
			com.lanvebex.doc.index.mapping.Module module) {
		this.nlsHandler = nlsHandler;
		this.traceHandler = traceHandler;

		// get a reference to the module to know the current content
		this.module = module;
		this.bothModes = false;

		// create xml file to write
		try {
			// Only xmlFile is opened here. The safe-file writer below is created only when
			// safeXmlFile is set.
			this.xmlFile = new OutputStreamWriter(new FileOutputStream(filePath), OUTPUT_ENCODING);
		} catch (IOException e) {
			traceHandler.trace(1,
					"GenerateIndex, GenerateIndex : IOException, unable to open output file");
		}

		output = XMLOutputFactory.newInstance();

		try {
			// create the second xml writer on the safe output file
			if (this.safeXmlFile != null) {
				this.safeXmlWriter = output.createXMLStreamWriter(this.safeXmlFile, OUTPUT_ENCODING);
			}

			// create the output xml file writer
			if (this.xmlFile != null) {
				this.xmlWriter = output.createXMLStreamWriter(this.xmlFile);
			}

			// The module start tag is left open on purpose. endOfModule() closes it, so every
			// instance must end with one endOfModule() call, directly or through moduleToXML().
			traceHandler.trace(3, "GenerateIndex, moduleGeneration : begin");

			// create the module tag
			if (this.xmlWriter != null) {
				// write the start tag
				this.xmlWriter.writeStartElement("module");
				// add all the attributes of the "module" structure

				this.xmlWriter.writeAttribute("id", nlsHandler.removeInvalidXMLCharacters(this.module.getId()));
				this.xmlWriter.writeAttribute("lang", nlsHandler.removeInvalidXMLCharacters(this.module.getLang()));
				this.xmlWriter.writeAttribute("uprofile", nlsHandler
						.removeInvalidXMLCharacters(this.module.getUprofile()));
				this.xmlWriter.writeAttribute("runpath", nlsHandler
						.removeInvalidXMLCharacters(this.module.getRunpath()));
			}

			// create the module tag for safe output file
			if (this.safeXmlWriter != null) {
				// write the start tag
				this.safeXmlWriter.writeStartElement("module");

				// add all the attributes of the "module" structure
				this.safeXmlWriter
						.writeAttribute("id", nlsHandler.removeInvalidXMLCharacters(this.module.getId()));
				this.safeXmlWriter.writeAttribute("lang", nlsHandler.removeInvalidXMLCharacters(this.module
						.getLang()));
				this.safeXmlWriter.writeAttribute("uprofile", nlsHandler.removeInvalidXMLCharacters(this.module
						.getUprofile()));
				this.safeXmlWriter.writeAttribute("runpath", nlsHandler.removeInvalidXMLCharacters(this.module
						.getRunpath()));
			}
		} catch (XMLStreamException e) {
			traceHandler.trace(1, "GenerateIndex, GenerateIndex : XMLStreamException");
		}
	}

	/**
	 * Generate the xml representation of the given file ref, with its words, on the given xml writer.
	 * 
	 * @return false if things went wrong. true is things went smoothly, so to speak
	 */
	public boolean fileRefToXML(XMLStreamWriter xmlWriter, FileRef fileRef, boolean standalone, boolean breakWords) {
		traceHandler.trace(3, "GenerateIndex, fileRefToXML : begin fileRef writing:\n"
				+ fileRef.toString());

		try {
			traceHandler.trace(3, "before writeStartElement\n");

			// write the start tag
			xmlWriter.writeStartElement("ref");

			// add all the attributes of the "fileRef" structure
			// semtopic, or topictype and devlang for CAA file refs
			traceHandler.trace(3, "before attribute semtopic\n");

			// CAA file refs carry topictype and devlang in place of semtopic. Consumers must
			// expect either form.
			if (fileRef.getCaaFlag()) {
				xmlWriter.writeAttribute("topictype", nlsHandler.removeInvalidXMLCharacters(fileRef.getTopicType()));
				xmlWriter.writeAttribute("devlang", nlsHandler.removeInvalidXMLCharacters(fileRef.getDevLang()));
			} else {
				xmlWriter.writeAttribute("semtopic", nlsHandler.removeInvalidXMLCharacters(fileRef.getSemtopic()));
			}

			// semsection (String)
			xmlWriter.writeAttribute("semsection", nlsHandler.removeInvalidXMLCharacters(fileRef.getSemsection()));

			// lprofile (String)
			xmlWriter.writeAttribute("lprofile", nlsHandler.removeInvalidXMLCharacters(fileRef.getLprofile()));

			traceHandler.trace(3, "after attribute lprofile\n");
			// mediatype (String)
			StringBuffer sb = new StringBuffer();
			// mediatype is "caa" when the CAA flag is set, even if the txt flag is set too.
			// Otherwise it is "txt" when the txt flag is set, and "" when neither is. trim() drops
			// the trailing space.
			if (fileRef.getCaaFlag())
				sb.append("caa ");
			else if (fileRef.getTxtFlag())
				sb.append("txt ");
			String mediatype = sb.toString().trim();
			xmlWriter.writeAttribute("mediatype", nlsHandler.removeInvalidXMLCharacters(mediatype));

			// file (String)
			xmlWriter.writeAttribute("file", nlsHandler.removeInvalidXMLCharacters(fileRef.getFile()));

			// timestamp
			xmlWriter.writeAttribute("timestamp", nlsHandler.removeInvalidXMLCharacters(fileRef.gettimestamp()));

			// title
			traceHandler.trace(3, "before attribute title\n");

			xmlWriter.writeAttribute("title", nlsHandler.removeInvalidXMLCharacters(fileRef.getTitle()));

			// rate
			xmlWriter.writeAttribute("rate", nlsHandler.removeInvalidXMLCharacters(fileRef.getRate().toString()));

			// write the words of the file ref
			for (Word wd : fileRef.getWords()) {
				// put a carriage return before each word if requested
				if (breakWords) {
					// Flushing after every word happens only in standalone mode. moduleToXML
					// passes false, so flushing waits until endOfModule.
					xmlWriter.writeCharacters("\n");
					if (standalone)
						xmlWriter.flush();
				}

				// write the start tag
				xmlWriter.writeStartElement("word");

				// word id and rate
				xmlWriter.writeAttribute("id", nlsHandler.removeInvalidXMLCharacters(wd.getId()));
				xmlWriter.writeAttribute("rate", nlsHandler.removeInvalidXMLCharacters(wd.getRate().toString()));
				xmlWriter.writeEndElement();
			}

			if (breakWords) {
				xmlWriter.writeCharacters("\n");
				if (standalone)
					xmlWriter.flush();
			}

			xmlWriter.writeEndElement();
			xmlWriter.writeCharacters("\n");
			if (standalone)
				xmlWriter.flush();

			traceHandler.trace(3, "GenerateIndex, fileRefToXML : done");

			// return true if all ok
			return true;
		} catch (XMLStreamException e) {
			traceHandler.trace(1, "GenerateIndex, fileRefToXML : XMLStreamException");

			// else, return false
			return false;
		}
	}

	/**
	 * Writes every file ref of the set into the open module, then closes it. A false result from
	 * one ref is not checked; the return value is that of endOfModule. Catching Exception also
	 * covers a null writer.
	 */
	public boolean moduleToXML(FileRefSet fileRefSet, boolean standalone, boolean breakWords) {
		traceHandler.trace(3, "GenerateIndex, moduleToXML : begin");

		try {
			// loop on all the file refs
			for (FileRef fileRef : fileRefSet) {
				// The writer is the instance's main writer; the safe writer gets no file refs
				// here.
				fileRefToXML(this.xmlWriter, fileRef, false, breakWords);
			}

			return endOfModule(standalone);
		} catch (Exception e) {
			traceHandler.trace(1, "GenerateIndex, moduleToXML : XMLStreamException");
			return false;
		}
	}

	/**
	 * Ending the module
	 * 
	 * @return false if things went wrong. true is things went smoothly, so to speak
	 */
	public boolean endOfModule(boolean standalone) {
		traceHandler.trace(3, "GenerateIndex, end of module : done");

		try {
			// write end tag
			if (this.xmlWriter != null) {
				// Closes the <module> opened in the constructor. A second call would close an
				// enclosing element instead, or throw.
				this.xmlWriter.writeEndElement();
				this.xmlWriter.writeCharacters("\n");
				if (standalone)
					this.xmlWriter.flush();
				traceHandler.trace(3, " xmlWriter GenerateIndex, moduleToXML : done");
			}

			// write end tag for the safe output file
			if (this.safeXmlWriter != null) {
				this.safeXmlWriter.writeEndElement();
				this.safeXmlWriter.writeCharacters("\n");
				if (standalone)
					this.safeXmlWriter.flush();
				traceHandler.trace(3, " safeXmlWriter GenerateIndex, moduleToXML : done");
			}

			return true;
		} catch (XMLStreamException e) {
			traceHandler.trace(1, "GenerateIndex, End Of Module : XMLStreamException");
			return false;
		} finally {
			closeOutputs();
		}
	}

	/**
	 * Flushes and closes the xml writers and the underlying output files
	 */
	private void closeOutputs() {
		try {
			if (this.xmlWriter != null) {
				this.xmlWriter.flush();
				this.xmlWriter.close();
			}
			if (this.safeXmlWriter != null) {
				this.safeXmlWriter.flush();
				this.safeXmlWriter.close();
			}
		} catch (XMLStreamException e) {
			traceHandler.trace(1, "GenerateIndex, closeOutputs : XMLStreamException");
		}
		try {
			if (this.xmlFile != null)
				this.xmlFile.close();
			if (this.safeXmlFile != null)
				this.safeXmlFile.close();
		} catch (IOException e) {
			traceHandler.trace(1, "GenerateIndex, closeOutputs : IOException");
		}
	}

	/**
	 * Write a whole xml document wrapping the given content into a &lt;content&gt; tag
	 * 
	 * @param middleContent
	 *            is the middle part of a corpus
	 * @return false if things went wrong, true otherwise
	 */
	public boolean allToXML(String middleContent) {
		try {
			traceHandler.trace(3, "GenerateIndex, allToXML : begin");

			// StAX takes (encoding, version) in this order.
			xmlWriter.writeStartDocument(this.OUTPUT_ENCODING, this.OUTPUT_VERSION);
			xmlWriter.writeComment(this.COPYRIGHT);
			xmlWriter.writeStartElement("content");
			// The content is written as character data, so any markup it holds is escaped rather
			// than nested as elements.
			xmlWriter.writeCharacters(nlsHandler.removeInvalidXMLCharacters(middleContent));
			xmlWriter.writeEndElement();
			xmlWriter.flush();

			traceHandler.trace(3, "GenerateIndex, allToXML : done");

			return true;
		} catch (XMLStreamException e) {
			traceHandler.trace(1, "GenerateIndex, allToXML : XMLStreamException");
			return false;
		}
	}
}
