package com.lanvebex.doc.search.xml.stax;

import com.lanvebex.doc.search.core.SearchUtils;
import com.lanvebex.doc.search.filter.Filters;
import com.lanvebex.doc.search.mapping.doc.AllowedModules;
import com.lanvebex.doc.search.mapping.glossary.GlossaryDefineRef;
import com.lanvebex.doc.search.mapping.glossary.GlossaryResultSet;
import com.lanvebex.doc.search.mapping.glossary.GlossaryResultSetItem;
import com.lanvebex.doc.search.mapping.query.SearchPatternSet;
import com.lanvebex.doc.search.nls.NlsHandler;
import com.lanvebex.doc.search.trace.TraceHandler;

import java.io.InputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Streaming parser over a glossary XML file. Each define whose id matches is collected, with the
 * full paths of its allowed refs, into the shared GlossaryResultSet. It works either in search
 * mode, with patterns and an optional define, or in alphabetical view mode.
 */
public class GlossaryStaxParser {

	// *****************************************************************************
	// Variables
	// *****************************************************************************
	protected final String ENCODING = "UTF-8";

	protected XMLInputFactory xmlif;

	protected XMLStreamReader xmlsr;

	protected InputStream xmlFile;

	// The set of results, result of the query parsing
	protected GlossaryResultSet results;

	// The glossary result, result from the query parsing
	protected GlossaryResultSetItem glossaryResultSetItem;

	protected boolean inContent;

	// Tell if we are in a define tag
	protected boolean inDefine;

	// Tell if we are in a ref tag
	protected boolean inRef;

	protected GlossarySkipState glossarySkipState;

	// The set of search patterns, result of the query
	protected SearchPatternSet searchPatternSet;

	protected String define;

	// Current reference relevancy
	protected double relevancyRef;

	// The set of allowed modules
	protected AllowedModules allowedModules;

	protected boolean genAlphabeticalView;

	protected String genAlphabeticalViewLetter;

	// Nls handler
	protected NlsHandler nlsHandler;

	// Trace handler
	protected TraceHandler traceHandler;

	// *****************************************************************************
	// Constructor
	// *****************************************************************************
	/**
	 * Constructor used to parse a glossary file against search patterns and a define
	 * 
	 * @param traceHandler
	 * @param file
	 * @param patterns
	 * @param results
	 */
	public GlossaryStaxParser(final NlsHandler nlsHandler,
			final TraceHandler traceHandler,
			final InputStream file, final SearchPatternSet patterns,
			final String define, final GlossaryResultSet results,
			final AllowedModules allowedModules) {

		this.nlsHandler = nlsHandler;
		this.traceHandler = traceHandler;
		this.define = define;
		this.allowedModules = allowedModules;
		this.genAlphabeticalView = false;
		this.genAlphabeticalViewLetter = "";

		// create an XMLInputFactory
		this.xmlif = XMLInputFactory.newInstance();
		// external entities are not resolved
		this.xmlif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);

		this.xmlFile = file;
		try {
			this.xmlsr = this.xmlif.createXMLStreamReader(xmlFile, ENCODING);
		} catch (XMLStreamException e) {
			traceHandler.trace(TraceHandler.TRACE_ERROR,
					"GlossaryStaxParser, GlossaryStaxParser : " + e.getMessage());
		}
		this.searchPatternSet = patterns;
		this.results = results;
		this.glossarySkipState = new GlossarySkipState();
		this.inContent = false;
		this.inDefine = false;
		this.inRef = false;
	}

	/**
	 * Constructor used to parse a glossary file, with glossary view possibility
	 * 
	 * @param traceHandler
	 * @param file
	 * @param results
	 * @param allowedModules
	 * @param genAlphabeticalView
	 * @param genAlphabeticalViewLetter
	 */
	public GlossaryStaxParser(final NlsHandler nlsHandler,
			final TraceHandler traceHandler,
			final InputStream file, final GlossaryResultSet results,
			final AllowedModules allowedModules,
			final boolean genAlphabeticalView,
			final String genAlphabeticalViewLetter) {
		// Alphabetical view passes null patterns and a null define, so only the alphabetical
		// branch of startElement runs. The letter replaces the "" set by the other constructor. A
		// null letter throws at its first define.
		this(nlsHandler, traceHandler, file, null, null, results,
				allowedModules);
		this.genAlphabeticalView = genAlphabeticalView;
		this.genAlphabeticalViewLetter = genAlphabeticalViewLetter;
	}

	/**
	 * Receive notification that we are just starting the document.
	 * 
	 */
	protected void eventHandlerStartDocument() {
		// Rien a faire
	}

	/**
	 * Receive notification of the start of an element.
	 * 
	 * @param name
	 *            Current node name
	 * 
	 */
	protected void eventHandlerStartElement(String name) {

		traceHandler
				.trace(TraceHandler.TRACE_DEBUG, "GlossaryStaxParser, startElement : "
						+ name);	

		if (name.equals("content")) {
			this.inContent = true;
		} else if (name.equals("define")) {
			this.inDefine = true;

			double resultat = 0.0;

			String id = this.xmlsr.getAttributeValue(null, "id");
			
			// Glossary view possibility
			if (this.genAlphabeticalView) {
				// "0-9" tries each digit from 0 to 9 with mode 9 and stops at the first hit. "All"
				// accepts every id. Other strings longer than one character use mode 11, and a
				// single letter or the empty string uses mode 9.
				if ("0-9".equals(this.genAlphabeticalViewLetter)) {
					for (int i = 0; i <= 9; i++) {
						if (SearchUtils.compareSearchPattern(
								9, id, Integer.toString(i), nlsHandler)) {
							resultat = 1.0;
							break;
						}
					}
				} else if (this.genAlphabeticalViewLetter.length() > 1 && !this.genAlphabeticalViewLetter.equals("All")) {
					if (SearchUtils.compareSearchPattern(
							11, id, this.genAlphabeticalViewLetter, nlsHandler)) {
						resultat = 1.0;
					}
				} else if ("All".equals(this.genAlphabeticalViewLetter)) {
					resultat = 1.0;
				} else {
					if (SearchUtils.compareSearchPattern(
							9, id, this.genAlphabeticalViewLetter, nlsHandler)) {
						resultat = 1.0;
					}
				}
			} else { // we have a search term
				// If the raw id scores 0.0, the id is retried after nlsHandler.normalizeWord.
				resultat = SearchUtils.compareGlossarySearchPatternSet(
						0, id, searchPatternSet, nlsHandler);
	
				if (resultat == 0.0) {
					String id2 = nlsHandler.normalizeWord(id);
					resultat = SearchUtils.compareGlossarySearchPatternSet(
							0, id2, searchPatternSet, nlsHandler);
				}
	
				// Cas ou l'on a un define passe en parametre dans le context
				if (define != null && !define.equals("")) {
					// The define score is added to the pattern score, for example 0.0 plus 1.0
					// gives 1.0. The normalised retry runs only while the total is still 0.0.
					resultat += SearchUtils.compareGlossaryDefine(0, id, define, nlsHandler);
					if (resultat == 0.0) {
						String id2 = nlsHandler.normalizeWord(id);
						resultat += SearchUtils.compareGlossaryDefine(0, id2, define, nlsHandler);
					}
				}
			}
			
			// Only a positive score creates an item. Otherwise both flags are set, so every ref
			// under this define is ignored.
			if (resultat > 0.0) {
				glossaryResultSetItem = new GlossaryResultSetItem(id);

				// The rate of the relevant glossary result is updated
				glossaryResultSetItem.setRate(resultat);

				this.glossarySkipState.setSkipDefine(false);
				this.glossarySkipState.setSkipRef(false);
			} else {
				this.glossarySkipState.setSkipDefine(true);
				this.glossarySkipState.setSkipRef(true);
			}
		} else if (name.equals("ref")) {
			this.inRef = true;

			// Refs under a skipped define are not read, and relevancyRef keeps its previous value.
			if (!this.glossarySkipState.getSkipDefine()) {
				String lang = this.xmlsr.getAttributeValue(null, "lang");
				String module = this.xmlsr.getAttributeValue(null, "module");

				// We get the reference relevancy
				this.relevancyRef = Filters.isAllowedGlossaryRef(allowedModules,
						nlsHandler.getLanguage().toLowerCase(), module, lang);

				// A zero relevancy drops only this ref. Later refs in the same define are checked
				// again.
				if (relevancyRef == 0.0) {
					this.glossarySkipState.setSkipRef(true);
				} else {
					this.glossarySkipState.setSkipRef(false);
				}

				if (!this.glossarySkipState.getSkipRef()) {
					// Each allowed ref adds its fullpath to the item created at the enclosing
					// define start.
					this.glossaryResultSetItem.getDefinfos().add(
							new GlossaryDefineRef(this.xmlsr
									.getAttributeValue(null, "fullpath")));
				}
			}
		}
	}

	/**
	 * Receive notification of the end of an element.
	 * 
	 * @param name
	 *            Current node name
	 * 
	 */
	protected void eventHandlerEndElement(String name) {

		traceHandler
				.trace(TraceHandler.TRACE_DEBUG, "GlossaryStaxParser, endElement : "
						+ name);

		if (name.equals("content")) {
			this.inContent = false;
		} else if (name.equals("define")) {
			this.inDefine = false;

			if (!this.glossarySkipState.getSkipDefine()) {
				// A define with no allowed ref is not added, even when its id matched.
				if (glossaryResultSetItem != null && !glossaryResultSetItem.getDefinfos().isEmpty()) {
					results.add(glossaryResultSetItem);
				}
				// Cleared after every kept define, whether added or not.
				glossaryResultSetItem = null;
			}
		} else if (name.equals("ref")) {
			this.inRef = false;
		}
	}

	/**
	 * Receive notification of the text.
	 * 
	 * @param ch
	 *            Current text
	 * 
	 */
	protected void eventHandlerCharacters(String ch) {
		// Rien a faire
		traceHandler.trace(TraceHandler.TRACE_DEBUG,
				"Staxparser, characters : " + ch);
	}

	/**
	 * Receive notification of the comment.
	 * 
	 * @param name
	 *            Current node name
	 * 
	 */
	protected void eventHandlerComments(String name) {
		// Rien a faire
		traceHandler.trace(TraceHandler.TRACE_DEBUG,
				"GlossaryStaxParser, comment : " + name);
	}

	/**
	 * Receive notification of the processingInstruction.
	 * 
	 * @param name
	 *            Current node name
	 * 
	 */
	protected void eventHandlerProcessingInstructions(String name) {
		// Rien a faire
		traceHandler.trace(TraceHandler.TRACE_DEBUG,
				"GlossaryStaxParser, processingInstruction : " + name);
	}

	/**
	 * Receive notification that we have just parsed the document.
	 * 
	 */
	protected void eventHandlerEndDocument() {
		traceHandler.trace(TraceHandler.TRACE_INFO,
				"GlossaryStaxParser, endDocument : End parser");
	}

	/**
	 * Parse the parser content into a GlossaryResultSet which contains all the relevant paths
	 * 
	 */
	public void parseXML() {

		traceHandler.trace(TraceHandler.TRACE_INFO,
				"GlossaryStaxParser, parse : begin parser");

		try {
			// Any exception stops the whole parse and is only traced. Items already added stay in
			// the GlossaryResultSet.
			while (this.xmlsr.hasNext()) {
				int event = this.xmlsr.next();

				switch (event) {
				case XMLStreamConstants.START_ELEMENT:
					// QName.toString puts a namespace URI in braces, so only elements with no
					// namespace match "define" or "ref".
					this.eventHandlerStartElement(this.xmlsr.getName()
							.toString());
					break;
				case XMLStreamConstants.END_ELEMENT:
					this.eventHandlerEndElement(this.xmlsr.getName().toString());
					break;
				case XMLStreamConstants.PROCESSING_INSTRUCTION:
					this.eventHandlerProcessingInstructions(this.xmlsr
							.getPITarget());
					break;
				case XMLStreamConstants.CHARACTERS:
					this.eventHandlerCharacters(xmlsr.getText());
					break;
				case XMLStreamConstants.COMMENT:
					this.eventHandlerComments(this.xmlsr.getText());
					break;
				case XMLStreamConstants.START_DOCUMENT:
					this.eventHandlerStartDocument();
					break;
				case XMLStreamConstants.END_DOCUMENT:
					this.eventHandlerEndDocument();
					break;
				}// end switch

			} // end while
		} // end try
		catch (Exception e) {
			traceHandler.trace(TraceHandler.TRACE_ERROR,
					"GlossaryStaxParser, parse : " + e.getMessage());
		}

		traceHandler.trace(TraceHandler.TRACE_INFO,
				"GlossaryStaxParser, parse : parsing done");
	}
}
