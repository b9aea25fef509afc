package com.lanvebex.doc.search.xml.stax;

import com.lanvebex.doc.search.context.ContextEnv;
import com.lanvebex.doc.search.core.SearchUtils;
import com.lanvebex.doc.search.filter.Filters;
import com.lanvebex.doc.search.html.parser.HTMLParser;
import com.lanvebex.doc.search.mapping.doc.AllowedModules;
import com.lanvebex.doc.search.mapping.doc.Module;
import com.lanvebex.doc.search.mapping.doc.ResultSet;
import com.lanvebex.doc.search.mapping.doc.ResultSetItem;
import com.lanvebex.doc.search.mapping.query.SearchPatternSet;
import com.lanvebex.doc.search.nls.NlsHandler;
import com.lanvebex.doc.search.trace.TraceHandler;

import java.io.InputStream;
import java.util.StringTokenizer;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Streaming parser over the doc index XML. It tracks the current module, ref and word from start
 * and end events and adds matching refs to the shared ResultSet. State for each level is set by
 * its own start tag, so words must sit inside refs and refs inside modules.
 */
public class DocStaxParser {

	// *****************************************************************************
	// Variables
	// *****************************************************************************
	protected final String ENCODING = "UTF-8";

	protected XMLInputFactory xmlif;

	protected XMLStreamReader xmlsr;

	protected InputStream xmlFile;

	// The set of results, result of the query parsing
	protected ResultSet results;

	protected ResultSetItem resultSetItem;

	// Contains the current module associated with its run path
	protected Module module;

	protected boolean inContent;

	protected boolean inModule;

	protected boolean inRef;

	protected boolean inWord;

	// The set of search patterns, result of the query
	protected SearchPatternSet searchPatternSet;

	protected DocSkipState docSkipState;

	// The context environment associated to the search
	protected ContextEnv HTMLEnv;

	// Current module relevancy
	protected double relevancyModule;

	// Current reference relevancy
	protected double relevancyRef;

	// Current file relevancy
	protected double relevancyFile;

	// The set of allowed modules
	protected AllowedModules allowedModules;

	// Nls handler
	protected NlsHandler nlsHandler;

	// Trace handler
	protected TraceHandler traceHandler;

	//indicate if specific term has been found
	protected double[] termsFoundList;
	
	// ****************************************************************************************
	// Constructor
	// ****************************************************************************************
	/**
	 * Constructor used to parse the doc index file
	 * 
	 * @param traceHandler
	 * @param file
	 * @param env
	 * @param patterns
	 * @param results
	 * @param allowedModules
	 */
	public DocStaxParser(final NlsHandler nlsHandler,
			final TraceHandler traceHandler, final InputStream file,
			final ContextEnv env, final SearchPatternSet patterns,
			final ResultSet results, final AllowedModules allowedModules) {

		this.nlsHandler = nlsHandler;
		this.traceHandler = traceHandler;
		this.HTMLEnv = env;
		this.allowedModules = allowedModules;

		// create an XMLInputFactory
		this.xmlif = XMLInputFactory.newInstance();
		// external entities are not resolved
		this.xmlif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);

		this.xmlFile = file;
		try {
			// A failure here is only traced and xmlsr stays null. The NullPointerException that
			// follows in parseXML is caught and traced there.
			this.xmlsr = this.xmlif.createXMLStreamReader(xmlFile, ENCODING);
		} catch (XMLStreamException e) {
			traceHandler.trace(TraceHandler.TRACE_ERROR,
					"DocStaxParser, DocStaxParser : " + e.getMessage());
		}

		this.searchPatternSet = patterns;
		this.results = results;
		this.relevancyRef = 0.0;
		this.relevancyModule = 0.0;
		this.relevancyFile = 0.0;
		this.docSkipState = new DocSkipState();
		
		// One slot per search term. The array is passed to SearchUtils.compareSearchPatternSet for
		// every word and summed at each ref end. Its length therefore follows the search terms,
		// and patterns must not be null.
		this.termsFoundList = new double[patterns.getSearchTerms().size()];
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

		traceHandler.trace(TraceHandler.TRACE_DEBUG,
				"DocStaxParser, startElement : " + name);

		if (name.equals("content")) {
			this.inContent = true;
		} else if (name.equals("module")) {
			this.inModule = true;

			// We flush the previous module relevancy
			this.relevancyModule = 0.0;

			// We get module id from the attribute list
			String id = this.xmlsr.getAttributeValue(null, "id");
			// We get uprofile from the attribute list
			String uprofile = this.xmlsr.getAttributeValue(null, "uprofile");
			// Filtering allows to ignore empty uprofile
			if (uprofile == null) {
				// A missing uprofile attribute is treated as "all" before filtering.
				uprofile = "all";
			}
			String lang = this.xmlsr.getAttributeValue(null, "lang");

			// We get the module relevancy
			this.relevancyModule = Filters.isAllowedDocModule(allowedModules,
					HTMLEnv.get("uprofile"), nlsHandler.getLanguage()
							.toLowerCase(), id, uprofile, lang);

			// A module relevancy of exactly 0.0 means the module is filtered out, so all three
			// flags are set and every ref and word inside it is ignored. Any other value clears
			// all three flags, dropping skips left by the previous module.
			if (relevancyModule == 0.0) {
				docSkipState.setSkipModule(true);
				docSkipState.setSkipRef(true);
				docSkipState.setSkipWord(true);

				traceHandler.trace(TraceHandler.TRACE_INFO,
						"DocStaxParser, startElement : skipModule " + id
								+ "with uprofile " + uprofile);
			} else {
				docSkipState.setSkipModule(false);
				docSkipState.setSkipRef(false);
				docSkipState.setSkipWord(false);
			}

			// Only kept modules get a Module object. Refs read its id and runpath, so that access
			// must stay guarded by skipModule.
			if (!docSkipState.getSkipModule()) {
				this.module = new Module();
				try {
					module.setId(id);

					// We get the runpath from the attribute list
					module.setRunpath(this.xmlsr.getAttributeValue(null,
							"runpath"));
				} catch (Exception e) {
					traceHandler
							.trace(
									TraceHandler.TRACE_ERROR,
									"DocStaxParser, startElement : SAXException, error accessing attributes");
				}
			}
		} else if (name.equals("ref")) {
			this.inRef = true;

			// We flush the previous reference and file relevancy
			this.relevancyRef = 0.0;
			this.relevancyFile = 0.0;

			// Initialisation du tableau
			flushTermsFoundList(termsFoundList);
			
			// Inside a skipped module, the ref attributes are not read and skipRef and skipWord
			// keep the true value set at the module start.
			if (!docSkipState.getSkipModule()) {
				// We get the reference attributes from the attribute list
				String semtopic = this.xmlsr.getAttributeValue(null, "semtopic");
				// Missing semtopic, semsection or lprofile attributes default to "all" before they
				// are matched against the context values.
				if (semtopic == null) {
					semtopic = "all";
				}
				String semsection = this.xmlsr
						.getAttributeValue(null, "semsection");
				if (semsection == null) {
					semsection = "all";
				}
				String lprofile = this.xmlsr.getAttributeValue(null, "lprofile");
				if (lprofile == null) {
					lprofile = "all";
				}

				// We get the reference relevancy
				this.relevancyRef = Filters.isAllowedDocRef(HTMLEnv
						.get("semtopic"), HTMLEnv.get("semsection"), HTMLEnv
						.get("lprofile"), semtopic, semsection, lprofile);

				// A ref relevancy of 0.0 skips this ref and its words. Any other value clears both
				// flags, so the next ref in the same module is checked again.
				if (relevancyRef == 0.0) {
					traceHandler.trace(TraceHandler.TRACE_DEBUG,
							"DocStaxParser, startElement : skipRef "
									+ this.xmlsr.getAttributeValue(null,
											"title"));

					docSkipState.setSkipRef(true);
					docSkipState.setSkipWord(true);
				} else {
					docSkipState.setSkipRef(false);
					docSkipState.setSkipWord(false);
				}

				if (!docSkipState.getSkipRef()) {
					// A new item is made for each kept ref. Its link is the module runpath joined
					// directly to the file attribute, with no separator added: runpath "doc/" and
					// file "a.htm" give "doc/a.htm".
					this.resultSetItem = new ResultSetItem(traceHandler,
							nlsHandler, this.module.getId());

					// After checking that the reference file is allowed, we get
					// its title
					this.resultSetItem.setFileTitle(this.xmlsr
							.getAttributeValue(null, "title"));

					// And its link, which is either
					// a file or a directory
					this.resultSetItem.setFileLink(this.module.getRunpath()
							+ this.xmlsr.getAttributeValue(null, "file"));

					// We get the file relevancy from the reference attributes
					if (this.xmlsr.getAttributeValue(null, "rate") != null) {
						// The rate attribute is optional. Without it relevancyFile stays 0.0,
						// which makes the final rate 0.0 in the non-quoted case. A non-numeric
						// rate throws NumberFormatException, which ends parseXML.
						this.relevancyFile = Double.parseDouble(this.xmlsr
								.getAttributeValue(null, "rate"));
					}

					// Media types of the files linked to the reference
					String mediatype = this.xmlsr
							.getAttributeValue(null, "mediatype");

					// Unless specified otherwise, all files have text
					this.resultSetItem.setTxtFlag(true);
					// If we have found the mediatype attribute, we look
					// for other file types
					if (mediatype != null) {
						// mediatype is a whitespace-separated list; for example, "txt img" sets
						// the text and image flags. Unknown tokens are ignored, and flags are only
						// ever set to true here.
						StringTokenizer st = new StringTokenizer(mediatype);
						while (st.hasMoreTokens()) {
							String mediatypeTmp = st.nextToken();
							if (mediatypeTmp.equalsIgnoreCase("txt")) {
								this.resultSetItem.setTxtFlag(true);
							} else if (mediatypeTmp.equalsIgnoreCase("caa")) {
								this.resultSetItem.setCaaFlag(true);
							} else if (mediatypeTmp.equalsIgnoreCase("img")) {
								this.resultSetItem.setImgFlag(true);
							} else if (mediatypeTmp.equalsIgnoreCase("snd")) {
								this.resultSetItem.setSndFlag(true);
							} else if (mediatypeTmp.equalsIgnoreCase("vid")) {
								this.resultSetItem.setVidFlag(true);
							}
						}
					}
				}
			}
		} else if (name.equals("word")) {
			this.inWord = true;

			// Words are compared only while module, ref and word are all kept. On a match, the
			// word's rate attribute times the returned score goes to setRate: rate "2.5" with
			// score 0.8 gives 2.0. A missing rate attribute throws, which ends parseXML.
			if (!docSkipState.getSkipModule() && !docSkipState.getSkipRef()
					&& !docSkipState.getSkipWord()) {
				// We check if the word fits the query pattern of the search
				// engine, using the id from the attribute list

				double resultat = SearchUtils.compareSearchPatternSet(
						0, this.xmlsr.getAttributeValue(
								null, "id"), searchPatternSet, docSkipState, nlsHandler,
						termsFoundList);

				// If the word is found, we update the current ResultSetItem.
				if (resultat != 0.0) {

					// The rate of the resultsetItem is updated with the
					// word frequency

					resultSetItem
							.setRate(Double.parseDouble(this.xmlsr
											.getAttributeValue(null, "rate"))
											* resultat);

					// We update the ResultItem quoted words count
					resultSetItem.setQuotedCount();
					
					// If we already have all the searched words, stop searching
					if (searchPatternSet.hasQuotedQueries()
							&& searchPatternSet.getQuotedSearchTerms().getFirst().size() == resultSetItem.getQuotedCount()) {
						// Only the first quoted pattern is counted. Once the item holds as many
						// quoted words as that pattern, later words in this ref are not compared,
						// until the next ref start clears the flag.
						docSkipState.setSkipWord(true);
					}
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

		traceHandler.trace(TraceHandler.TRACE_DEBUG,
				"DocStaxParser, endElement : " + name);

		if (name.equals("content")) {
			this.inContent = false;
		}

		else if (name.equals("module")) {
			this.inModule = false;
			if (!docSkipState.getSkipModule()) {
				// The module is cleared only for kept modules. Skipped modules never created one.
				this.module = null;
			}
		}

		else if (name.equals("ref")) {
			this.inRef = false;
			if (!docSkipState.getSkipModule() && !docSkipState.getSkipRef()) {
				// A rate still at 0.0 means no word in the ref matched, so the item is dropped.
				if (resultSetItem.getRate() != 0.0) {
					if (searchPatternSet.hasQuotedQueries()) {
						// se l'item contiene tutti i quoted, effettuo
						// parsing/check entry nel file + checkQuotedQueries
						if (searchPatternSet.getQuotedSearchTerms().getFirst().size() == resultSetItem.getQuotedCount()) {							
							// With quoted queries, an item is added only when it holds every
							// quoted word and HTMLParser confirms the first quoted query in the
							// linked file. The rate is not multiplied by module or ref relevancy
							// in this case.
							HTMLParser parser = new HTMLParser(traceHandler, resultSetItem.getFileLink(), searchPatternSet.getQuotedSearchQueries().getFirst());
							if (parser.parse()) {
								// document contains all terms
								results.addOrUpdate(resultSetItem);
							}
						}						
					} else {
						// setRate adds, so the second call multiplies the current rate by module and
						// ref relevancy: 4.0, 0.5 and 2.0 give 4.0.
						resultSetItem.setRate(relevancyFile);
						resultSetItem.setRate(resultSetItem.getRate()
								* (relevancyModule * relevancyRef - 1));
						resultSetItem.setTermsFound(totalTermsFound(termsFoundList));
						results.addOrUpdate(resultSetItem);
					}
				}
				// Cleared after every kept ref, whether added or not.
				resultSetItem = null;
			}
		} else if (name.equals("word")) {
			this.inWord = false;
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
				"DocStaxParser, comment : " + name);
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
				"DocStaxParser, processingInstruction : " + name);
	}

	/**
	 * Receive notification that we have just parsed the document.
	 * 
	 */
	protected void eventHandlerEndDocument() {
		traceHandler.trace(TraceHandler.TRACE_INFO,
				"DocStaxParser, endDocument : End parser");
	}

	/**
	 * Parse the XML file into a ResultSet which contains all the
	 * relevant paths
	 * 
	 */
	public void parseXML() {

		traceHandler.trace(TraceHandler.TRACE_INFO,
				"DocStaxParser, parseXML : begin parser");

		// Any exception stops the whole parse and is only traced. Items already added stay in the
		// ResultSet.
		try {
			while (this.xmlsr.hasNext()) {
				int event = this.xmlsr.next();

				switch (event) {
				case XMLStreamConstants.START_ELEMENT:
					// QName.toString puts a namespace URI in braces before the local name, so only
					// elements with no namespace match "module", "ref" or "word".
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
					"DocStaxParser, parseXML : " + e.getMessage());
		}
		
		traceHandler.trace(TraceHandler.TRACE_INFO,
				"DocStaxParser, parseXML : parsing done");
	}

	/**
	 * Put all the terms found status to 0
	 * @param list
	 */
	protected void flushTermsFoundList(final double[] list) {
		int i = 0;

		while (i < list.length) {
			// The array is reset in place because the same array object is shared with every
			// comparison call.
			list[i] = 0.0;
			i++;
		}
	}

	/**
	 * Return the total number of terms found during the exploration of the queries
	 * @param listTerms
	 * @return
	 */
	protected double totalTermsFound(final double[] listTerms) {
		// Sums the per-term slots, for example {1.0, 0.0, 1.0} gives 2.0.
		double total = 0.0;
		int i = 0;

		while (i < listTerms.length) {
			total = total + listTerms[i];
			i++;
		}

		return total;
	}
}
