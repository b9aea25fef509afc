package com.lanvebex.doc.index.xml.stax;

import com.lanvebex.doc.index.mapping.techprod.Brand;
import com.lanvebex.doc.index.mapping.techprod.BrandSet;
import com.lanvebex.doc.index.mapping.techprod.Domain;
import com.lanvebex.doc.index.mapping.techprod.TechProd;
import com.lanvebex.doc.index.nls.NlsHandler;
import com.lanvebex.doc.index.trace.TraceHandler;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * This StaxParser is actually the implementation of a StaxParser for the index of techprod
 * content.<br>
 * This StaxParser gathers a BrandSet according to the entries in the parsed xml file.
 * 
 */
public class TechProdStaxParser_HIDDENFile {
	/** encoding used */
	protected final String ENCODING = "UTF-8";

	/** StaxInputFactory */
	protected XMLInputFactory xmlif;
	/** an instance of the XMLStreamReader */
	protected XMLStreamReader xmlsr;

	/** file */
	protected FileInputStream xmlFile;

	/** Path of the processed file */
	protected String filePath;

	/** state of the <Root> Tag */
	protected boolean inRoot;
	/** state of the <ITEM> Tag */
	protected boolean inItem;
	/** state of the <DITEM> Tag */
	protected boolean inDitem;
	/** are we building a new brand ? */
	protected boolean newBrand;
	/** number of item opened at the moment */
	protected int nbItemOpened;

	/** gathered techprod lists to be dispatched in various techProdSet */
	protected BrandSet brands;
	/** current brand under building */
	protected Brand currentBrand;
	/** current Domain under building */
	protected Domain currentDomain;
	/** current TechProd under building */
	protected TechProd currentTechProd;

	/** reference to the NlsHandler to be used for I18n and Collation */
	protected NlsHandler nlsHandler;
	/** reference to the TraceHandler */
	protected TraceHandler traceHandler;

	/** constructor */
	public TechProdStaxParser_HIDDENFile(NlsHandler nlsHandler, TraceHandler traceHandler, String filePath,
			BrandSet brands) {
		// The document is read in the constructor; parseXML() then fills the given brands set,
		// which the caller keeps and reads afterwards.
		this.nlsHandler = nlsHandler;
		this.traceHandler = traceHandler;

		// get the references to the brand and content lists to return
		this.brands = brands;

		// Initializes the Input Xml file
		this.filePath = filePath;
		xmlif = XMLInputFactory.newInstance();
		// do not resolve external entities
		xmlif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		try {
			xmlFile = new FileInputStream(filePath);
		} catch (FileNotFoundException e) {
			traceHandler.trace(1,
					"TechprodStaxParser_HIDDENFile, TechprodStaxParser : FileNotFoundException");
		}
		try {
			xmlsr = xmlif.createXMLStreamReader(xmlFile, this.ENCODING);
		} catch (XMLStreamException e) {
			traceHandler.trace(1,
					"TechprodStaxParser_HIDDENFile, TechprodStaxParser : unable to load xml");
		}

		// Start with empty placeholders so the end-element handlers always have a brand, domain
		// and techprod to add to, even when an ITEM or DITEM never set a recognised searchFilter.
		this.inRoot = this.inItem = this.inDitem = false;
		this.newBrand = false;
		this.currentBrand = new Brand();
		this.currentDomain = new Domain();
		this.currentTechProd = new TechProd();
		this.nbItemOpened = 0;
	}

	// ////////////////////////////////////////////////////////////////////////// */
	// /////////////////////////// EVENT HANDLERS /////////////////////////// */
	// ////////////////////////////////////////////////////////////////////////// */

	/**
	 * <b>Event Handler <b>startDocument</b>. The method just prints a trace to say the file is under
	 * processing.
	 */
	protected void eventHandlerStartDocument() {
		traceHandler.trace(2, "TechprodStaxParser_HIDDENFile, startDocument : begin parser for "
				+ this.filePath);
	}

	/**
	 * <b>Event Handler <b>startElement</b>.
	 */
	protected void eventHandlerStartElement(String qName) {
		traceHandler.trace(3, "TechprodStaxParser_HIDDENFile, startElement : " + qName);

		// <root> identification
		if (qName.equalsIgnoreCase("Root")) {
			this.inRoot = true;
		}
		// <item> identification
		else if (qName.equalsIgnoreCase("ITEM")) {
			this.inItem = true;

			// search attribute
			// Case in which it restarts a new brand
			String search = "yes";
			try {
				// A missing attribute gives null, and null is not "no", so search stays on by
				// default. Only the exact lowercase "no" turns it off.
				search = xmlsr.getAttributeValue(null, "search");
			} catch (Exception e) {
				search = "yes";
			}
			if (!"no".equals(search)) {
				try {
					String searchFilter = xmlsr.getAttributeValue(null, "searchFilter");
					String name = xmlsr.getAttributeValue(null, "name");

					// Filter names compare without regard to case. "Solution" and "Domain" both
					// open a new Domain.
					if ("Brand".equalsIgnoreCase(searchFilter)) {
						// newBrand is never reset to false after this, so one Brand item anywhere
						// switches the whole file to brand mode.
						newBrand = true;
						currentBrand = new Brand();
						currentBrand.setId(name);
					} else if ("Solution".equalsIgnoreCase(searchFilter) || "Domain".equalsIgnoreCase(searchFilter)) {
						currentDomain = new Domain();
						currentDomain.setId(name);
					}
				} catch (Exception e) {
					traceHandler.trace(1,
							"TechprodStaxParser_HIDDENFile, startElement : SAXException, error accessing attribute");
				}
			}
			// Counted even when search="no", so the depth stays balanced with the decrement in the
			// end handler.
			nbItemOpened++;
		}
		// <ditem> identification
		else if (qName.equalsIgnoreCase("DITEM")) {
			this.inDitem = true;
			// search attribute
			String search = "yes";
			try {
				search = xmlsr.getAttributeValue(null, "search");
			} catch (Exception e) {
				search = "yes";
			}
			if (!"no".equals(search)) {
				try {
					String searchFilter = xmlsr.getAttributeValue(null, "searchFilter");
					String dir = xmlsr.getAttributeValue(null, "dir");
					String name = xmlsr.getAttributeValue(null, "name");

					if ("Solution".equalsIgnoreCase(searchFilter) || "Domain".equalsIgnoreCase(searchFilter)) {
						currentDomain = new Domain();
						currentDomain.setId(name);
					} else if ("Product".equalsIgnoreCase(searchFilter)) {
						currentTechProd = new TechProd();
						currentTechProd.setId(name);
						// dir may be null when the DITEM has no dir attribute.
						currentTechProd.getModules().add(dir);
					}
				} catch (Exception e) {
					traceHandler.trace(1,
							"TechprodStaxParser_HIDDENFile, startElement : SAXException, error accessing attribute");
				}
			}
		}
	}

	/**
	 * <b>Event Handler <b>endElement</b>.
	 */
	protected void eventHandlerEndElement(String qName) {
		traceHandler.trace(3, "TechprodStaxParser_HIDDENFile, endElement : " + qName);

		// </root> identification
		if ("Root".equalsIgnoreCase(qName)) {
			this.inRoot = false;
			// With no Brand item in the file, domains gathered into the placeholder brand are
			// merged into the first brand already in the set. If the set is empty, they are not
			// kept anywhere.
			if ((!this.newBrand) && (this.brands.peekFirst() != null)) {
				// add the currently gathered data into the first brand of the set
				this.brands.getFirst().getDomains().addAll(currentBrand.getDomains());
			}
		}
		// </item> identification
		else if ("ITEM".equalsIgnoreCase(qName)) {
			this.inItem = false;
			this.nbItemOpened--;
			// The brand is added only when the outermost ITEM closes (depth back to 0). Every
			// other ITEM close adds the current domain to the current brand instead.
			if ((this.nbItemOpened == 0) && (newBrand)) {
				brands.add(currentBrand);
			} else {
				this.currentBrand.getDomains().add(currentDomain);
			}
		}
		// </ditem> identification
		else if ("DITEM".equalsIgnoreCase(qName)) {
			this.inDitem = false;
			// Each DITEM close adds the current techprod once. A DITEM that built none (search="no", a
			// Domain filter or no filter) adds the placeholder if still unused, else nothing.
			if (this.currentTechProd != null) {
				this.currentDomain.getTechProds().add(currentTechProd);
				this.currentTechProd = null;
			}
		}
	}

	/**
	 * <b>Event Handler <b>characters</b>.
	 */
	protected void eventHandlerCharacters(String chars) {
		traceHandler.trace(3, "TechprodStaxParser_HIDDENFile, characters : " + chars);
	}

	/**
	 * <b>Event Handler <b>comments</b>.
	 */
	protected void eventHandlerComments(String comment) {
		traceHandler.trace(3, "TechprodStaxParser_HIDDENFile, comment : " + comment);
	}

	/**
	 * <b>Event Handler <b>processingInstructions</b>.
	 */
	protected void eventHandlerProcessingInstructions(String pi) {
		traceHandler.trace(3, "TechprodStaxParser_HIDDENFile, processingInstruction : " + pi);
	}

	/**
	 * <b>Event Handler <b>endDocument</b>. The method just prints a trace to say the file has been
	 * completely processed.
	 */
	protected void eventHandlerEndDocument() {
		traceHandler.trace(2, "TechprodStaxParser_HIDDENFile, endDocument : parsing done for "
				+ this.filePath);
	}

	// ////////////////////////////////////////////////////////////////////////// */
	// ///////////////////////////// PARSE METHODS ///////////////////////////// */
	// ////////////////////////////////////////////////////////////////////////// */

	/**
	 * <b>Parse</b> the xml file specified when constructing the object
	 * 
	 **/
	public void parseXML() {
		try {
			// The first exception ends the whole parse. Brands and domains added before it stay in
			// the set.
			while (xmlsr.hasNext()) {
				int eventType = xmlsr.next();
				switch (eventType) {
				case (XMLStreamConstants.START_ELEMENT): {
					// QName.toString() gives "{uri}local" for names in a namespace, and that form
					// never matches "Root", "ITEM" or "DITEM".
					String qName = xmlsr.getName().toString();
					eventHandlerStartElement(qName);
					break;
				}
				case (XMLStreamConstants.END_ELEMENT): {
					String qName = xmlsr.getName().toString();
					eventHandlerEndElement(qName);
					break;
				}
				case (XMLStreamConstants.PROCESSING_INSTRUCTION): {
					// Only the target is passed on; the PI data is not read.
					String pi = xmlsr.getPITarget();
					eventHandlerProcessingInstructions(pi);
					break;
				}
				// Text content is only traced; the index is built from attributes alone.
				case (XMLStreamConstants.CHARACTERS): {
					String chars = xmlsr.getText();
					eventHandlerCharacters(chars);
					break;
				}
				case (XMLStreamConstants.COMMENT): {
					String comment = xmlsr.getText();
					eventHandlerComments(comment);
					break;
				}
				case (XMLStreamConstants.START_DOCUMENT): {
					eventHandlerStartDocument();
					break;
				}
				case (XMLStreamConstants.END_DOCUMENT): {
					eventHandlerEndDocument();
					break;
				}
				}
			}
		} catch (Exception e) {
			traceHandler.trace(1, "TechprodStaxParser_HIDDENFile, parse : " + e.getMessage()
					+ " for " + this.filePath);
			e.printStackTrace();
		} finally {
			try {
				if (xmlsr != null) {
					xmlsr.close();
				}
			} catch (XMLStreamException e) {
				traceHandler.trace(1, "TechprodStaxParser_HIDDENFile, parse : unable to close reader");
			}
			try {
				if (xmlFile != null) {
					xmlFile.close();
				}
			} catch (IOException e) {
				traceHandler.trace(1, "TechprodStaxParser_HIDDENFile, parse : unable to close file");
			}
		}
	}
}
