package com.lanvebex.doc.index.xml.stax;

import com.lanvebex.doc.index.mapping.FileRef;
import com.lanvebex.doc.index.nls.NlsHandler;
import com.lanvebex.doc.index.trace.TraceHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * The Class StaxParser.
 * 
 * Self sufficient StaxParser class : passed a file,it will populate fileRef with all required info (words,
 * semsection, semtopic, lprofile...)
 */
public class StaxParser {
	/** The Constant ENCODING. */
	protected final String ENCODING = "UTF-8";
	/** The xmlif. */
	protected XMLInputFactory xmlif;
	/** The xmlsr. */
	protected XMLStreamReader xmlsr;
	/** The xml file. */
	protected FileInputStream xmlFile;
	/** The file ref. */
	protected FileRef fileRef;
	/** The in root task. */
	protected boolean inRootTask;
	/** The in root concept. */
	protected boolean inRootConcept;
	/** The in root reference. */
	protected boolean inRootReference;
	/** The in root troubleshooting. */
	protected boolean inRootTroubleshooting;

	/** The in main title. */
	protected boolean inMainTitle;
	/** The in title. */
	protected boolean inTitle;
	/** The in abstract. */
	protected boolean inAbstract;
	/** The in shortdesc. */
	protected boolean inShortdesc;
	/** The in searchtitle. */
	protected boolean inSearchtitle;
	/** The in uicontrol. */
	protected boolean inUicontrol;
	/** The in wintitle. */
	protected boolean inWintitle;
	/** The in keywords. */
	protected boolean inKeywords;
	/** The in fig. */
	protected boolean inFig;
	/** The in desc. */
	protected boolean inDesc;
	/** The in image. */
	protected boolean inImage;
	/** The in object. */
	protected boolean inObject;
	/** The in alt. */
	protected boolean inAlt;
	/** The in ds audio. */
	protected boolean inDsAudio;
	/** The in related links. */
	protected boolean inRelatedLinks;
	/** The in link. */
	protected boolean inLink;
	/** The in draft comment. */
	protected boolean inDraftComment;
	/** The in xref. */
	protected boolean inXref;
	/** If the concept outputclass gave no semsection, we need to wait for the first title **/
	protected boolean semsectionDelayAssign;

	/** The count title. */
	protected int countTitle;
	/** The count links. */
	protected int countLinks;
	/** The count root. */
	protected int countRoot;

	/** The nls handler. */
	protected NlsHandler nlsHandler;
	/** The trace handler. */
	protected TraceHandler traceHandler;

	/**
	 * Instantiates a new stax parser.
	 * 
	 * @param nlsHandler
	 *            NlsHandler
	 * @param traceHandler
	 *            TraceHandler
	 * @param filePath
	 *            String
	 * @param fileRef
	 *            FileRef
	 */
	public StaxParser(NlsHandler nlsHandler, TraceHandler traceHandler, String filePath,
			FileRef fileRef) {
		this.nlsHandler = nlsHandler;
		this.traceHandler = traceHandler;
		this.fileRef = fileRef;
		xmlif = XMLInputFactory.newInstance();
		// do not resolve external entities
		xmlif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);

		try {
			xmlFile = new FileInputStream(filePath);
		} catch (FileNotFoundException e) {
			// Only a trace is written here; construction carries on with xmlFile unset.
			traceHandler.trace(
					1,
					"StaxParser, StaxParser : FileNotFoundException"
							);
		}
		// create stax parser
		try {
			// The stream is always decoded as UTF-8, whatever the XML declaration says.
			xmlsr = xmlif.createXMLStreamReader(xmlFile, ENCODING);
		} catch (XMLStreamException e) {
			traceHandler
			.trace(
					1,
					"StaxParser, StaxParser : unable to load xml"
					);
		}

		// init flag
		this.inRootTask = false;
		this.inRootConcept = false;
		this.inRootReference = false;
		this.inRootTroubleshooting = false;

		this.inMainTitle = false;
		this.inTitle = false;
		this.inAbstract = false;
		this.inShortdesc = false;
		this.inSearchtitle = false;
		this.inUicontrol = false;
		this.inWintitle = false;
		this.inKeywords = false;
		this.inFig = false;
		this.inDesc = false;
		this.inImage = false;
		this.inObject = false;
		this.inAlt = false;
		this.inDsAudio = false;
		this.inRelatedLinks = false;
		this.inLink = false;
		this.inXref = false;
		this.inDraftComment = false;
		this.semsectionDelayAssign = false;

		this.countTitle = 0;
		this.countLinks = 0;
		this.countRoot = 0;

		// fileref init
		File file = new File(filePath);
		String htmlFile = file.getName();

		// Only an exact lower- or upper-case ".xml" suffix is swapped, so "guide.xml" becomes
		// "guide.htm"; a mixed-case suffix such as ".Xml" keeps the name unchanged.
		if (htmlFile.endsWith(".xml") || htmlFile.endsWith(".XML")) {
			htmlFile = htmlFile.substring(0, htmlFile.length() - 4);
			htmlFile += ".htm";
		}

		fileRef.setFile(htmlFile);
		fileRef.setTxtFlag(true);
		// File.lastModified returns 0 for a file that cannot be read, which formats as the epoch
		// date rather than failing.
		Date lastModified = new Date( (new File(filePath).lastModified()) );
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", new Locale("ENGLISH"));
		String formattedDateString = formatter.format(lastModified);
		fileRef.Settimestamp(formattedDateString);

	}

	/**
	 * Check id attribute.
	 * 
	 * @param id
	 *            String
	 */
	protected void checkIdAttribute(String id) {
		try {
			// Checks run in order, so an id matching several patterns takes the first hit. Any
			// non-null id that matches nothing gets "all", so once reached, semsection is always
			// set.
			if (id.endsWith("-c-ov")) {
				this.fileRef.setSemsection("ov");
			} else if (id.contains("-t-tu-")) {
				this.fileRef.setSemsection("tu");
			} else if (id.contains("-c-ui-")) {
				this.fileRef.setSemsection("ui");
			} else if (id.endsWith("-c-ui")) {
				this.fileRef.setSemsection("ui");
			} else if (id.contains("-r-ui-")) {
				this.fileRef.setSemsection("ui");
			} else if (id.endsWith("-r-ui")) {
				this.fileRef.setSemsection("ui");
			} else if (id.contains("-t-cu-")) {
				this.fileRef.setSemsection("cu");
			} else if (id.endsWith("-t-cu")) {
				this.fileRef.setSemsection("cu");
			} else {
				this.fileRef.setSemsection("all");
			}

		} catch (ArrayIndexOutOfBoundsException e) {
			// don't do anything, sections wont be initialized
		}

	}

	/**
	 * Check output class attribute.
	 * 
	 * @param rootNode
	 *            String
	 * @param outputclass
	 *            String
	 * @return true, if successful
	 */
	protected boolean checkOutputClassAttribute(String rootNode, String outputclass) {
		boolean res = false;

		if (rootNode != null) {

			// outputclass is compared case-insensitively; a null outputclass never matches and
			// yields false, letting the caller try the id.
			if (rootNode.equals("task")) {
				if (outputclass != null && outputclass.equalsIgnoreCase("procedure")) {
					fileRef.setSemsection("tc");
					res = true;
				} else if (outputclass != null && outputclass.equalsIgnoreCase("tu")) {
					fileRef.setSemsection("tu");
					res = true;
				} else if (outputclass != null && outputclass.equalsIgnoreCase("cu")) {
					fileRef.setSemsection("cu");
					res = true;
				} else if (outputclass != null && outputclass.equalsIgnoreCase("ad")) {
					fileRef.setSemsection("ad");
					res = true;
				}

			} else if (rootNode.equals("concept")) {
				if (outputclass != null && outputclass.equalsIgnoreCase("uicontrol")) {
					fileRef.setSemsection("ui");
					res = true;
				} else if (outputclass != null && outputclass.equalsIgnoreCase("InterfaceDesc")) {
					fileRef.setSemsection("ui");
					res = true;
				} else if (outputclass != null && outputclass.equalsIgnoreCase("ad")) {
					fileRef.setSemsection("ad");
					res = true;
				} else if (outputclass != null && outputclass.equalsIgnoreCase("ov")) {
					fileRef.setSemsection("ov");
					res = true;
				} else {
					//set a flag : check characters to find Overview title, in any case fall back to "all"
					semsectionDelayAssign = true;
					res = false;
				}

			} else if (rootNode.equals("reference")) {
				if (outputclass != null && outputclass.equalsIgnoreCase("wn")) {
					fileRef.setSemsection("wn");
					res = true;
				} else if (outputclass != null && outputclass.equalsIgnoreCase("uicontrol")) {
					fileRef.setSemsection("ui");
					res = true;
				} else if (outputclass != null && outputclass.equalsIgnoreCase("InterfaceDesc")) {
					fileRef.setSemsection("ui");
					res = true;
				} else if (outputclass != null && outputclass.equalsIgnoreCase("ad")) {
					fileRef.setSemsection("ad");
					res = true;
				}
			}
		}
		return res;
	}
	
	/**
	 * Semsection delay handler.
	 * A specific concept title has been found while looking for a semsection value, we assign it.
	 * 
	 * @param value
	 *            String
	 */
	protected void semsectionDelayHandler(String value) {
		// Matches only when a single characters event carries the whole word, after whitespace
		// cleaning; a title split across several events or inline elements never matches.
		if (value.equalsIgnoreCase("Overview")) {
			fileRef.setSemsection("ov");
		}
	
	}

	/**
	 * Event handler start document.
	 */
	protected void eventHandlerStartDocument() {

	}

	/**
	 * Event handler start element.
	 * 
	 * @param qName
	 *            String
	 */
	protected void eventHandlerStartElement(
			String qName) {
		this.traceHandler.trace(
				3,
				"StaxParser, startElement : " + qName
				);
		this.traceHandler
		.trace(
				3,
				"StaxParser, startElement : countRoot = " + countRoot
				);
		// Only the first root element seen sets the document language; nested task, concept,
		// reference or troubleshooting roots still bump countRoot and overwrite semtopic and
		// semsection below.
		if (countRoot == 0
				&& (qName.equals("task")
						|| qName.equals("concept")
						|| qName.equals("reference") || qName
						.equals("troubleshooting"))) {
			this.traceHandler.trace(3,
					"StaxParser, startElement : root node");

			try {
				String lang = xmlsr.getAttributeValue(javax.xml.XMLConstants.XML_NS_URI, "lang");
				if ( !(this.nlsHandler.getLanguage().equals(lang)) ) {
					this.nlsHandler.setLanguage(lang);
				}
			} catch (Exception e) {
				this.traceHandler
						.trace(1,
								"StaxParser, startElement : SAXException, error accessing attribute xml:lang");
			}

		}
		if (qName.equals("task")) {
			this.inRootTask = true;
			this.countRoot++;
			this.fileRef.setSemtopic("t");
			try {

				// The id pattern is consulted only when outputclass gave no semsection. A missing
				// id reaches checkIdAttribute as null, and the resulting exception is caught
				// below, leaving semsection for the end-of-document fallback.
				if (!this.checkOutputClassAttribute("task", xmlsr.getAttributeValue(null, "outputclass"))) {
					this.checkIdAttribute(xmlsr.getAttributeValue(null, "id"));
				}
			} catch (Exception e) {
				this.traceHandler
						.trace(1,
								"StaxParser, startElement : SAXException, error accessing attributes outputclass, id");
			}

		} else if (qName.equals("concept")) {
			this.inRootConcept = true;
			this.countRoot++;
			this.fileRef.setSemtopic("c");
			try {

				if (!this.checkOutputClassAttribute("concept", xmlsr.getAttributeValue(null, "outputclass"))) {
					this.checkIdAttribute(xmlsr.getAttributeValue(null, "id"));
				}
			} catch (Exception e) {
				this.traceHandler
						.trace(1,
								"StaxParser, startElement : SAXException, error accessing attributes outputclass, id");
			}

		} else if (qName.equals("reference")) {
			this.inRootReference = true;
			this.countRoot++;
			this.fileRef.setSemtopic("r");
			try {

				if (!this.checkOutputClassAttribute("reference", xmlsr.getAttributeValue(null, "outputclass"))) {
					this.checkIdAttribute(xmlsr.getAttributeValue(null, "id"));
				}
			} catch (Exception e) {
				this.traceHandler
						.trace(1,
								"StaxParser, startElement : SAXException, error accessing attributes outputclass, id");
			}

		} else if (qName.equals("troubleshooting")) {
			this.inRootTroubleshooting = true;
			this.countRoot++;
			this.fileRef.setSemtopic("tr");
			try {

				// checkOutputClassAttribute has no troubleshooting branch, so for this root the id
				// attribute always decides semsection.
				if (!this.checkOutputClassAttribute("troubleshooting", xmlsr.getAttributeValue(null, "outputclass"))) {
					this.checkIdAttribute(xmlsr.getAttributeValue(null, "id"));
				}
			} catch (Exception e) {
				this.traceHandler
						.trace(1,
								"StaxParser, startElement : SAXException, error accessing attributes outputclass, id");
			}

		} else if (qName.equals("title")) {
			this.inTitle = true;
			this.countTitle++;
			// Only the first title in the document is the main title; every later title, at any
			// depth, counts as a section or figure title.
			if (this.countTitle == 1) {
				this.inMainTitle = true;
			}
		} else if (qName.equals("abstract")) {
			this.inAbstract = true;
		} else if (qName.equals("shortdesc")) {
			this.inShortdesc = true;
		} else if (qName.equals("searchtitle")) {
			this.inSearchtitle = true;
		} else if (qName.equals("uicontrol")) {
			this.inUicontrol = true;
		} else if (qName.equals("wintitle")) {
			this.inWintitle = true;
		} else if (qName.equals("keywords")) {
			this.inKeywords = true;
		} else if (qName.equals("fig")) {
			this.inFig = true;
		} else if (qName.equals("desc")) {
			this.inDesc = true;
		} else if (qName.equals("image")) {
			this.inImage = true;
			this.fileRef.setImgFlag(true);
		} else if (qName.equals("object")) {
			this.inObject = true;
			this.fileRef.setVidFlag(true);
		} else if (qName.equals("ds-audio")) {
			this.inDsAudio = true;
			this.fileRef.setVidFlag(true);
		} else if (qName.equals("alt")) {
			this.inAlt = true;
		} else if (qName.equals("related-links")) {
			this.inRelatedLinks = true;
		} else if (qName.equals("link")) {
			this.inLink = true;
			if (this.inRelatedLinks) {
				this.countLinks++;
			}
		} else if (qName.equals("draft-comment")) {
			this.inDraftComment = true;
		} else if (qName.equals("xref")) {
			this.inXref = true;
		}
	}

	/**
	 * Event handler end element.
	 * 
	 * @param qName
	 *            String
	 */
	protected void eventHandlerEndElement(
			String qName) {
		this.traceHandler.trace(3,
				"StaxParser, endElement : " + qName);

		if (qName.equals("task")) {
			this.inRootTask = false;

		} else if (qName.equals("concept")) {
			this.inRootConcept = false;

		} else if (qName.equals("reference")) {
			this.inRootReference = false;
		} else if (qName.equals("troubleshooting")) {
			this.inRootTroubleshooting = false;

		} else if (qName.equals("title")) {
			this.inTitle = false;
			// countTitle never decreases, so this clears inMainTitle only while no second title
			// has opened.
			if (this.countTitle == 1) {
				this.inMainTitle = false;
			}
		} else if (qName.equals("abstract")) {
			this.inAbstract = false;
		} else if (qName.equals("shortdesc")) {
			this.inShortdesc = false;
		} else if (qName.equals("searchtitle")) {
			this.inSearchtitle = false;
		} else if (qName.equals("uicontrol")) {
			this.inUicontrol = false;
		} else if (qName.equals("wintitle")) {
			this.inWintitle = false;
		} else if (qName.equals("keywords")) {
			this.inKeywords = false;
		} else if (qName.equals("fig")) {
			this.inFig = false;
		} else if (qName.equals("desc")) {
			this.inDesc = false;
		} else if (qName.equals("image")) {
			this.inImage = false;
		} else if (qName.equals("object")) {
			this.inObject = false;
		} else if (qName.equals("ds-audio")) {
			this.inDsAudio = false;
		} else if (qName.equals("alt")) {
			this.inAlt = false;
		} else if (qName.equals("related-links")) {
			this.inRelatedLinks = false;
		} else if (qName.equals("link")) {
			this.inLink = false;
		} else if (qName.equals("draft-comment")) {
			this.inDraftComment = false;
		} else if (qName.equals("xref")) {
			this.inXref = false;
		}
	}

	/**
	 * String state tests and computes a relevancy value.
	 * Word relevancy as per the current state of this parser, we return a double considered as the relevancy for a word.
	 * 
	 * @param word
	 *            String
	 * @return the double
	 */
	public double stateToRelevancy(String word) {
		// default
		double res = 0.1;

		// relatedLinks.desc could be detected as an alt, we test here first;
		// same with links.draft-comment & desc, etc

		// draft-comment, unrelevant in any tag
		if (this.inDraftComment) {
			this.traceHandler.trace(2,
					"draft-comment res = 0.d");
			res = 0d;
		} else if (this.inRelatedLinks) {
			this.traceHandler.trace(2,
					"related-links res = 0.d");
			res = 0d;
		} else if (this.inLink) {
			this.traceHandler.trace(2,
					"link res = 0.d");
			res = 0d;
		} else if (this.inXref && !(this.inDesc)) {
			// xref outside desc keeps the default relevancy
			res += 0d;
		} else if (this.inXref && this.inDesc) {
			// desc in links, relevancy 0
			this.traceHandler.trace(2,
					"desc in xref res = 0.d");
			res = 0d;
		} else if (this.inMainTitle) {
			// main title
			res += 200d;
		} else if (this.inTitle) {
			// section title, fig title gets a lower value
			if (this.inFig) {
				res += 80d;
			} else {
				res += 100d;
			}
		} else if (this.inShortdesc) {
			res += 70d;
		} else if (this.inAbstract) {
			res += 50d;
		} else if (this.inSearchtitle) {
			res += 50d;
		} else if (this.inImage && this.inAlt) {
			res += 50d;
		} else if (this.inDesc) {
			res += 40d;
		} else if (this.inUicontrol) {
			res += 30d;
		} else if (this.inWintitle) {
			res += 30d;
		} else if (this.inKeywords) {
			res += 40d;
		}

		this.traceHandler.trace(3,
				"StaxParser, stateToRelevancy : " + res);
		return res;
	}

	/**
	 * Event handler characters.
	 * 
	 * @param chars
	 *            String
	 */
	protected void eventHandlerCharacters(String chars) {
		this.traceHandler.trace(3,
				"Staxparser, characters : " + chars);
		// The title is taken from text that has only had its whitespace cleaned; the word list
		// below uses the fully cleaned string.
		chars = nlsHandler.cleanStringWhiteSpaces(chars);
		this.traceHandler.trace(3,
				"Staxparser, cleaned : " + chars);

		// Could be in task or in concept after check of specific section id,
		// otherwise at endDocument we will find the correct semsection as any other tag
		if (this.inTitle && this.countTitle == 1) {
			if (this.semsectionDelayAssign) {
				this.semsectionDelayHandler(chars);
			}
			this.fileRef.setTitle(chars);
		}

		chars = nlsHandler.cleanString(chars);
		LinkedList<String> lss = nlsHandler.stringSplitIntoWords(chars,
				ENCODING);
		if (lss != null) {
			// adding words to the words cloud
			for (String word : lss) {
				this.traceHandler.trace(3,
						"StaxParser, characters : computing relevancy for word : " + word);
				this.fileRef.getWords().add(
						word,
						this.stateToRelevancy(word)
						);
			}
			// Multimedia words are added a second time, with the same relevancy, to a separate
			// cloud; they stay in the main cloud too.
			if (this.inFig || this.inImage || this.inObject
					|| this.inDsAudio) {
				// in image, fig, object, ds-audio put all
				// words into separate multimedia words cloud
				for (String word : lss) {
					this.traceHandler.trace(3,
							"StaxParser, characters : computing relevancy for word : " + word);
					this.fileRef.getMultimediaWords().add(
							word,
							this.stateToRelevancy(word)
							);
				}
			}
		}

	}

	/**
	 * Event handler comments.
	 * 
	 * @param comment
	 *            String
	 */
	protected void eventHandlerComments(String comment) {
		this.traceHandler.trace(3,
				"StaxParser, comment : " + comment);
	}

	/**
	 * Event handler processing instructions.
	 * 
	 * @param pi
	 *            String
	 */
	protected void eventHandlerProcessingInstructions(String pi) {
		this.traceHandler.trace(3,
				"StaxParser, processingInstruction : " + pi);
	}

	/**
	 * Event handler end document.
	 */
	protected void eventHandlerEndDocument() {

		// fall back to "all" for any value that was not set
		if (this.fileRef.getLprofile() == null
				|| this.fileRef.getLprofile().equals("")) {
			this.fileRef.setLprofile("all");

		}
		if (this.fileRef.getSemsection() == null
				|| this.fileRef.getSemsection().equals("")) {
			this.fileRef.setSemsection("all");
		}
		if (this.fileRef.getSemtopic() == null
				|| this.fileRef.getSemtopic().equals("")
				|| this.fileRef.getSemtopic().equals("all") ) {
			// This run only if no topic was detected before.
			// Topics with naming containing -sb are classified as semtopic l
			if (this.fileRef.getFile().contains("-sb")) {
				this.fileRef.setSemtopic("l");
			} else {
				this.fileRef.setSemtopic("all");
			}
		}
		// The rate is the number of link elements opened inside related-links, e.g. three links
		// give 3.0.
		this.fileRef.setRate((double) (this.countLinks));
	}

	/**
	 * Parse DS DITA/XML and dispatch each event to its handler.
	 * Correct state managment could be tricky, as different ds profiles sometimes mix DITA concept/task/reference tags
	 * together.
	 * Will populate the fileRef object with all required info.
	 */

	public void parseXML() {

		this.traceHandler.trace(
				2,
				"StaxParser, parse : begin parser for "
						+ this.fileRef.getCanonicalFile()
				);

		try {
			while (xmlsr.hasNext()) {
				int eventType = xmlsr.next();
				switch (eventType) {
				case XMLStreamConstants.START_ELEMENT:
					// QName.toString adds "{uri}" before the local name for namespaced elements,
					// so those never equal the plain names the handlers test; prefixes are
					// dropped.
					String qName = xmlsr.getName().toString();
					this.eventHandlerStartElement(
						qName);
					break;
				case XMLStreamConstants.END_ELEMENT:
					qName = xmlsr.getName().toString();
					this.eventHandlerEndElement(
						qName);
					break;
				case XMLStreamConstants.PROCESSING_INSTRUCTION:
					// Only the processing instruction target is passed on, not its data.
					String pi = xmlsr.getPITarget();
					this.eventHandlerProcessingInstructions(pi);
					break;
				// CDATA and SPACE events have their own constants and fall through the switch, so
				// their text is not indexed.
				case XMLStreamConstants.CHARACTERS:
					String chars = xmlsr.getText();
					this.eventHandlerCharacters(chars);
					break;
				case XMLStreamConstants.COMMENT:
					String comment = xmlsr.getText();
					this.eventHandlerComments(comment);
					break;
				case XMLStreamConstants.START_DOCUMENT:
					this.eventHandlerStartDocument();
					break;
				case XMLStreamConstants.END_DOCUMENT:
					this.eventHandlerEndDocument();
					break;
				}
			}
		} catch (Exception e) {
			// Any exception ends the loop; words already added stay in fileRef, but
			// end-of-document fallbacks and the rate are skipped.
			this.traceHandler.trace(
					1,
					"StaxParser, parse : unable to load xml "
							+ this.fileRef.getCanonicalFile()
					);
		} finally {
			try {
				if (xmlsr != null) {
					xmlsr.close();
				}
			} catch (XMLStreamException e) {
				this.traceHandler.trace(1, "StaxParser, parse : unable to close xml reader");
			}
			try {
				if (xmlFile != null) {
					xmlFile.close();
				}
			} catch (IOException e) {
				this.traceHandler.trace(1, "StaxParser, parse : unable to close xml file");
			}
		}

		this.traceHandler.trace(
				2,
				"StaxParser, parse : parsing done for "
						+ this.fileRef.getCanonicalFile()
				);
	}

}
