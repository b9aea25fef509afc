/*
 * Reads an index XML stream with a StAX cursor and merges it into three tables supplied by the
 * caller. Modules already in the module table receive attributes. References are created per
 * module and file, and words are created and linked to each enclosing reference with a rate. The
 * constructor binds the reader to the stream, then parseXML walks each event and hands tags to
 * handlers that keep the current module, reference and word together with nesting flags. A ref
 * counts only inside a module found in the table, and a word only inside such a ref.
 */
package com.lanvebex.doc.search.xml.stax;

import com.lanvebex.doc.search.mapping.doc.Module;
import com.lanvebex.doc.search.mapping.doc.ModuleHashtable;
import com.lanvebex.doc.search.mapping.doc.RatedReference;
import com.lanvebex.doc.search.mapping.doc.RatedReferenceHashtable;
import com.lanvebex.doc.search.mapping.doc.RatedReferenceTreeMap;
import com.lanvebex.doc.search.mapping.doc.Reference;
import com.lanvebex.doc.search.mapping.doc.ReferenceHashtable;
import com.lanvebex.doc.search.mapping.doc.Word;
import com.lanvebex.doc.search.mapping.doc.WordHashtable;
import com.lanvebex.doc.search.nls.NlsHandler;
import com.lanvebex.doc.search.trace.TraceHandler;

import java.io.InputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.events.XMLEvent;

public class IdxStaxParser {
	protected final String ENCODING = "UTF-8";
	protected XMLInputFactory  xmlif;
	protected XMLStreamReader  xmlsr;
	protected InputStream  xmlFile;
	/**
	 * Set only when a module tag's id is found in the module table; ref handling reads its id, so
	 * it must be non-null whenever inModule is true.
	 */
	protected Module currentModule;
	protected ModuleHashtable moduleHashtable;
	protected Reference currentReference;
	protected ReferenceHashtable referenceHashtable;
	protected Word currentWord;
	protected WordHashtable wordHashtable;
	/**
	 * Set on start tags and cleared on the matching end tags; inModule and inRef gate whether ref
	 * and word tags are processed at all.
	 */
	protected boolean inContent;
	protected boolean inModule;
	protected boolean inRef;
	protected boolean inWord;
	protected NlsHandler nlsHandler;
	protected TraceHandler traceHandler;

	/*
	 * Constructor
	 */
	public IdxStaxParser(NlsHandler nlsHandler,
			TraceHandler traceHandler, 
				InputStream inputStream,
				ModuleHashtable moduleHashtable,
				ReferenceHashtable referenceHashtable,
				WordHashtable wordHashtable) 
	{
		this.nlsHandler = nlsHandler;
		this.traceHandler = traceHandler;
		this.moduleHashtable = moduleHashtable;
		this.referenceHashtable = referenceHashtable;
		this.wordHashtable = wordHashtable;
		inContent = false;
		inModule = false;
		inRef = false;
		inWord = false;		
		xmlif = XMLInputFactory.newInstance();
		// do not resolve external entities
		xmlif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		xmlFile = inputStream;
		try {
			// The reader uses the fixed UTF-8 encoding; if creation fails, the error is traced at
			// level 1 and the constructor still returns.
			xmlsr = xmlif.createXMLStreamReader(xmlFile, ENCODING);
		} catch (XMLStreamException e) {
			traceHandler.trace(1, "IdxStaxParser, IdxStaxParser : " + e.getMessage());
		}
	}

	/*
	 * Initiates the stax parser.
	 */
	public void parseXML() {
		traceHandler.trace(3, "IdxStaxParser, parseXML : begin parser");
		boolean parsingFinished = false;

		try {

			// The reader starts on START_DOCUMENT, so each pass handles the current event first
			// and then advances; the loop stops once hasNext reports no further events.
			while (parsingFinished == false) {

				int eventType = xmlsr.getEventType();
				switch (eventType) {

				case XMLEvent.START_ELEMENT: {
					String tagName = xmlsr.getName().toString();
					eventHandlerStartElement(tagName);
					break;
				}

				case XMLEvent.END_ELEMENT: {
					String tagName = xmlsr.getName().toString();
					eventHandlerEndElement(tagName);
					break;
				}

				case XMLEvent.PROCESSING_INSTRUCTION: {
					String pi = xmlsr.getPITarget();
					eventHandlerProcessingInstructions(pi);
					break;
				}

				case XMLEvent.CHARACTERS: {
					String chars = xmlsr.getText();
					eventHandlerCharacters(chars);
					break;
				}

				case XMLEvent.COMMENT: {
					String comment = xmlsr.getText();
					eventHandlerComments(comment);
					break;
				}

				case XMLEvent.START_DOCUMENT: {
					eventHandlerStartDocument();
					break;
				}

				case XMLEvent.END_DOCUMENT: {
					eventHandlerEndDocument();
					break;
				}

				// These event types have empty blocks that fall through to one another, so their
				// events are passed over without any handling.
				case XMLEvent.ENTITY_REFERENCE: {
				}

				case XMLEvent.ATTRIBUTE: {
				}

				case XMLEvent.DTD: {
				}

				case XMLEvent.CDATA: {
				}

				case XMLEvent.SPACE: {
				}
				}

				if (xmlsr.hasNext()) {
					eventType = xmlsr.next();
				} else {
					parsingFinished = true;
				}
			}
		} catch (Exception e) {
			// Any exception ends the loop and is traced; whatever was merged into the tables
			// before it stays there.
			traceHandler.trace(1, "IdxStaxParser, parseXML : " + e.toString());
		}
		traceHandler.trace(3, "IdxStaxParser, parseXML : parsing done");
	}

	/*
	 * Called when the startDocument token is encountered.
	 */
	protected void eventHandlerStartDocument() {
		traceHandler.trace(3, "IdxStaxParser, startDocument");
	}

	/*
	 * Called when a start element is encountered like <LINK>.
	 */
	protected void eventHandlerStartElement(String tagName) {
		// Attribute lookups below depend on the reader still being positioned on this start
		// element.
		if (tagName.equals("content")) {
			inContent = true;
		} else if (tagName.equals("module")) {
			String id = xmlsr.getAttributeValue(null, "id");
			// An id absent from the table leaves currentModule null and inModule false, so every
			// ref and word under that module is skipped.
			currentModule = moduleHashtable.get(id);
			if (currentModule != null) {
				try {
					traceHandler.trace(3, "IdxStaxParser, startElement, module : found " + id);
					currentModule.setLang(xmlsr.getAttributeValue(null, "lang"));
					currentModule.setUprofile(xmlsr.getAttributeValue(null, "uprofile"));
					currentModule.setRunpath(xmlsr.getAttributeValue(null, "runpath"));
					inModule = true;
				} catch (Exception e) {
					traceHandler.trace(1,"IdxStaxParser, startElement, module " + id + " : " + e.toString());
				}
			} else {
				traceHandler.trace(3, "IdxStaxParser, startElement, module : not found " + id);
			}
		} else if (tagName.equals("ref")) {
			if (!inModule) return;
			String file = xmlsr.getAttributeValue(null, "file");
			if (file == null) return;
			// Ids join the module id and the file, e.g. module "m1" with file "a.htm" gives
			// "m1/a.htm", so one file under two modules yields two references.
			String id = currentModule.getId() + "/" + file;
			currentReference = referenceHashtable.get(id);
			// Attributes are read only for a new reference; a ref met again keeps the values from
			// its first occurrence.
			if (currentReference == null) {
				currentReference = new Reference();
				currentReference.setFile(file);
				currentReference.setId(id);
				traceHandler.trace(3, "IdxStaxParser, startElement, ref : add " + id);
				referenceHashtable.add(currentReference);
				// Get the reference attributes as well
				String timestamp = xmlsr.getAttributeValue(null, "timestamp");
				if (timestamp == null) 
					timestamp = "_notimestamp";
				currentReference.setTimestamp(timestamp);
				String title = xmlsr.getAttributeValue(null, "title");
				if (title == null) 
					title = "_notitle";
				// for a correct title-xml-output
				// replace all newlines and tabs with white space
				// replace all multiple white spaces with single white space
				// remove white spaces inside brackets and in front of punctuation marks
				// replace all backslashes by double-backslashes
				// replace " and &quot; by escape-sequence
				title = title.replaceAll("\n", " ").replaceAll("\t", " ").replaceAll("\\s+", " ")
						.replaceAll("\\s\\.", ".").replaceAll("\\s\\,", ",").replaceAll("\\[\\s+", "[").replaceAll("\\s+\\]", "]")
						.replaceAll("\\(\\s+", "(").replaceAll("\\s+\\)", ")")
						.replaceAll("\\.\\s+", ". ")
						.replaceAll("\\\\", "\\\\\\\\")			
						.replaceAll("%", "\\%")
						.replaceAll("\"", "\\\\\\\"")
						.replaceAll("&quot;", "\\\\\\\"");
				// Example: "Intro ( part\t1 ) ." becomes "Intro ( part 1 ) ." after tab and space
				// folding, then "Intro ( part 1 )." and finally "Intro (part 1)." after the
				// bracket rules; a backslash is doubled, and a double quote or &quot; becomes a
				// backslash and a quote.
				currentReference.setTitle(title);
				// Missing semtopic, semsection and lprofile default to "all", mediatype to "txt"
				// and rate to "0.0", all stored as strings.
				String semtopic = xmlsr.getAttributeValue(null, "semtopic");
				if (semtopic == null) 
					semtopic = "all";
				currentReference.setSemtopic(semtopic);
				String semsection = xmlsr.getAttributeValue(null, "semsection");
				if (semsection == null) 
					semsection = "all";
				currentReference.setSemsection(semsection);
				String lprofile = xmlsr.getAttributeValue(null, "lprofile");
				if (lprofile == null) 
					lprofile = "all";
				currentReference.setLprofile(lprofile);
				String mediatype = xmlsr.getAttributeValue(null, "mediatype");
				if (mediatype == null) 
					mediatype = "txt";
				currentReference.setMediatype(mediatype);
				String rate = xmlsr.getAttributeValue(null, "rate");
				if (rate == null) 
					rate = "0.0";
				currentReference.setRate(rate);
			} else {
				traceHandler.trace(3, "IdxStaxParser, startElement, ref : found " + id);
			}
			// Set for new and already known references alike, so words attach to either.
			inRef = true;
		} else if (tagName.equals("word")) {
			if (!inRef) return;
			// Set before the id checks, so a word with a missing or emptied id is still inside the
			// word context until its end tag.
			inWord = true;
			String id = xmlsr.getAttributeValue(null, "id");
			if (id == null) 
				return;
			// remove some optical noise
			id = id.replaceAll("&apos;", "");
			id = id.replaceAll("\u0084", "");
			id = id.replaceAll("\u0095", "");
			id = id.replaceAll("\u0085", "");
			// remove bad empty entries
			if (id.isEmpty()) 
				return;
			// read existing word-object if available
			currentWord = wordHashtable.get(id);
			if (currentWord == null) {
				// store new word
				currentWord = new Word(id);
				traceHandler.trace(3, "IdxStaxParser, startElement, word : add " + id);
				wordHashtable.add(currentWord);
			} else {
				traceHandler.trace(3, "IdxStaxParser, startElement, word : found " + id);
			}
			// define rate-value of current word as attribute for current ref 
			String rate = xmlsr.getAttributeValue(null, "rate");
			// A word without a rate attribute passes "0.1"; how a repeated rate combines with the
			// stored one is left to Word.addReference.
			if (rate == null) 
				rate = "0.1";
			RatedReferenceTreeMap ratedReferenceTreeMap = currentWord.getRatedReferenceTreeMap();
			RatedReferenceHashtable ratedReferenceHashtable = currentWord.getRatedReferenceHashtable();
			// This lookup only decides which trace is written; addReference is called in both
			// branches.
			RatedReference ratedReference = ratedReferenceHashtable.get(currentReference.getId());
			if (ratedReference != null) {
				traceHandler.trace(3, " reference " + currentReference.getId()+ " already stored for word " + id);
				float rateValuebefore = ratedReference.getRateValue();
				// add current reference to reference array of current word
				currentWord.addReference(currentReference, rate, traceHandler);
				// read existing rated reference out of the rated references array of current word
				ratedReference = ratedReferenceHashtable.get(currentReference.getId());
				float rateValueafter = ratedReference.getRateValue();
				traceHandler.trace(3, " word " + id + " updates rate for " + currentReference.getId() + 
						" from " + rateValuebefore + " to " + rateValueafter);
			} else {
				traceHandler.trace(3, " new reference " + currentReference.getId() + " for word " + id);
				int sizebefore = ratedReferenceTreeMap.size();
				// here we add the reference to the reference array of current word
				currentWord.addReference(currentReference, rate, traceHandler);
				int sizeafter = ratedReferenceTreeMap.size();
				// The milestone trace fires only when the call added an entry and the new size is
				// a multiple of 5000, e.g. growing from 4999 to 5000.
				if (sizeafter == sizebefore + 1)
					if (ratedReferenceTreeMap.size() % 5000 == 0) 
						traceHandler.trace(3, " word " + id + " reaches " + ratedReferenceTreeMap.size()
								+ " ref(s) in file " + currentReference.getId());
			}
		}
	}

	/*
	 * Called when an end element is encountered.
	 */
	protected void eventHandlerEndElement(String tagName) {
		traceHandler.trace(4, "IdxStaxParser, endElement : " + tagName);
		// Clearing the context here makes later refs or words outside a known module or ref be
		// ignored.
		if (tagName.equals("content")) {
			inContent = false;
		} else if (tagName.equals("module")) {
			inModule = false;
			currentModule = null;
		} else if (tagName.equals("ref")) {
			inRef = false;
			currentReference = null;
		} else if (tagName.equals("word")) {
			inWord = false;
			currentWord = null;
		}
	}

	/*
	 * Called when characters are encountered.
	 */
	protected void eventHandlerCharacters(String chars) {
		// Text content is only traced; all index data comes from attributes.
		traceHandler.trace(4, "Staxparser, characters : " + chars);
	}

	/*
	 * Called when a comment is encountered.
	 */
	protected void eventHandlerComments(String comment) {
		traceHandler.trace(4, "IdxStaxParser, comment : " + comment);
	}

	/*
	 * Called when a processing instruction is encountered.
	 */
	protected void eventHandlerProcessingInstructions(String pi) {
		traceHandler.trace(4, "IdxStaxParser, processingInstruction : " + pi);
	}

	/*
	 * Called when an end document token is encountered.
	 */
	protected void eventHandlerEndDocument() {
		traceHandler.trace(3, "IdxStaxParser, endDocument");
	}

}
