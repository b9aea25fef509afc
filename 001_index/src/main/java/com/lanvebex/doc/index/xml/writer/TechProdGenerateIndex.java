/*
 * Writes product-index data as XML elements to a file through a StAX stream writer. The base
 * constructor opens the file and the writer. The other two constructors also store either a
 * BrandSet or a ModuleSet. brandsToXML nests brand, domain, techproduct and module elements by
 * calling domainToXML, which calls techProdToXML. moduleSetToXML writes one flat module element
 * per module. Every attribute value passes through nlsHandler.removeInvalidXMLCharacters first,
 * and errors are traced at level 1, progress at level 3.
 */
package com.lanvebex.doc.index.xml.writer;

import com.lanvebex.doc.index.mapping.techprod.Brand;
import com.lanvebex.doc.index.mapping.techprod.BrandSet;
import com.lanvebex.doc.index.mapping.techprod.Domain;
import com.lanvebex.doc.index.mapping.techprod.Module;
import com.lanvebex.doc.index.mapping.techprod.ModuleSet;
import com.lanvebex.doc.index.mapping.techprod.TechProd;
import com.lanvebex.doc.index.nls.NlsHandler;
import com.lanvebex.doc.index.trace.TraceHandler;

import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

// ----------------------------------------------------------------

// generate the xml file resulting from the extracted brandSet

//

public class TechProdGenerateIndex {

	protected final String COPYRIGHT = "(c) 2009 Example Vendor - Index Generation System";

	protected final String OUTPUT_ENCODING = "UTF-8";

	protected final String OUTPUT_VERSION = "1.0";

	/**
	 * Set only by the BrandSet constructor and read only by brandsToXML.
	 */
	protected BrandSet brands;

	/**
	 * Set only by the ModuleSet constructor and read only by moduleSetToXML.
	 */
	protected ModuleSet moduleSet;

	protected XMLOutputFactory output;

	/**
	 * Stays null when the file cannot be opened or the writer cannot be created, so both public
	 * methods test it before writing.
	 */
	protected XMLStreamWriter xmlWriter;

	/**
	 * Opened by the base constructor; the writer encodes its bytes into this stream.
	 */
	protected FileOutputStream xmlFile;

	protected NlsHandler nlsHandler;

	protected TraceHandler traceHandler;

	// ------------------------------------------------------------

	// 3 different flavors about brandSet / moduleSet defined just below

	//

	public TechProdGenerateIndex(NlsHandler nlsHandler,
			TraceHandler traceHandler, String filePath) {

		// output file declaration

		this.nlsHandler = nlsHandler;

		this.traceHandler = traceHandler;

		// If opening fails, the constructor returns early, leaving output and xmlWriter null;
		// brandsToXML then returns false and moduleSetToXML does nothing.
		try {
			xmlFile = new FileOutputStream(filePath);
		} catch (IOException e) {
			traceHandler
					.trace(1,
							"GenerateIndex, GenerateIndex : IOException, unable to open output file");
			return;
		}

		// generate the xmlWriter designed to output the generated xml content

		output = XMLOutputFactory.newInstance();

		try {
			// The encoding passed here sets how characters are turned into bytes in xmlFile.
			xmlWriter = output.createXMLStreamWriter(xmlFile, OUTPUT_ENCODING);
		} catch (XMLStreamException e) {
			traceHandler
					.trace(1,
							"GenerateIndex, GenerateIndex : XMLStreamException");
		}

	}

	public TechProdGenerateIndex(NlsHandler nlsHandler,
			TraceHandler traceHandler, String filePath, BrandSet brands) {
		// The file is opened before the set is stored, so brands is assigned even when opening
		// failed.
		this(nlsHandler, traceHandler, filePath);
		this.brands = brands;
	}

	public TechProdGenerateIndex(NlsHandler nlsHandler,
			TraceHandler traceHandler, String filePath, ModuleSet modSet) {
		this(nlsHandler, traceHandler, filePath);
		this.moduleSet = modSet;
	}

	// ------------------------------------------------------------

	// flavor 1 of TechProd to xml, each method returns their
	// respective success/failure as a boolean

	protected boolean techProdToXML(TechProd techProd, boolean standalone) {
		try {
			traceHandler.trace(3,
					"TechProdGenerateIndex, techProdToXML : begin");

			// <techproduct id="techproduct_ID">

			xmlWriter.writeStartElement("techproduct");

			// Ids and other values are cleaned before writing so that characters not allowed in
			// XML do not reach the stream.
			xmlWriter.writeAttribute("id", nlsHandler
					.removeInvalidXMLCharacters(techProd.getId()));

			// One module child per module id, each repeating the techproduct's shared attributes;
			// for example, a techproduct with modules A and B gives two module elements that
			// differ only in id. With no modules the techproduct element is empty.
			for (String module : techProd.getModules()) {
				xmlWriter.writeStartElement("module");

				xmlWriter.writeAttribute("id", nlsHandler
						.removeInvalidXMLCharacters(module));

				xmlWriter.writeAttribute("contextscope", nlsHandler
						.removeInvalidXMLCharacters(techProd.getContextScope()));

				xmlWriter
						.writeAttribute(
								"offeringscope",
								nlsHandler
										.removeInvalidXMLCharacters(techProd
												.getOfferingScope()));

				xmlWriter.writeAttribute("appname", nlsHandler
						.removeInvalidXMLCharacters(techProd.getAppName()));

				xmlWriter.writeAttribute("appid", nlsHandler
						.removeInvalidXMLCharacters(techProd.getAppId()));

				xmlWriter
						.writeAttribute(
								"availability",
								nlsHandler
										.removeInvalidXMLCharacters(techProd
												.getAvailability()));

				xmlWriter.writeEndElement();
			}

			xmlWriter.writeEndElement();

			// Nested callers pass false so the output is flushed once, by the outermost call,
			// rather than after every element.
			if (standalone)
				xmlWriter.flush(); // exception : XMLStreamException

			traceHandler.trace(3,
					"TechProdGenerateIndex, techProdToXML : done");

			return true;
		} catch (XMLStreamException e) {
			traceHandler
					.trace(1,
							"TechProdGenerateIndex, techProdToXML : XMLStreamException");
			// The boolean lets domainToXML and brandsToXML stop their loops on the first write
			// error.
			return false;
		}

	}

	// ----------------------------------------------------------

	// flavor 2 of TechProd to xml, each method returns their respective
	// success/failure as a boolean

	protected boolean domainToXML(Domain domain, boolean standalone) {
		try {
			traceHandler.trace(3,
					"TechProdGenerateIndex, domainToXML : begin");

			// <domain id="domain_ID">

			xmlWriter.writeStartElement("domain");

			xmlWriter.writeAttribute("id", nlsHandler
					.removeInvalidXMLCharacters(domain.getId()));

			// On a child failure this returns false at once, skipping the domain end tag and the
			// flush.
			for (TechProd tp : domain.getTechProds())
				if (!techProdToXML(tp, false)) // standalone useless
					return false;

			xmlWriter.writeEndElement();

			if (standalone)
				xmlWriter.flush(); // exception : XMLStreamException

			traceHandler.trace(3,
					"TechProdGenerateIndex, domainToXML : done");
			return true;
		} catch (XMLStreamException e) {
			traceHandler
					.trace(1,
							"TechProdGenerateIndex, domainToXML : XMLStreamException");
			return false;
		}

	}

	// ----------------------------------------------------------

	// flavor 3 of TechProd to xml, each method returns
	// their respective

	// success/failure as a boolean, this output shows the 'brand to
	// domain to techprod to module' structure

	public boolean brandsToXML(boolean standalone) {
		// Covers a failed constructor; no trace is written in this case.
		if (xmlWriter == null)
			return false;
		try {
			traceHandler.trace(3,
					"TechProdGenerateIndex, brandsToXML : begin");

			// <brand id="brand_ID">

			for (Brand bra : brands) {

				xmlWriter.writeStartElement("brand");

				xmlWriter.writeAttribute("id", nlsHandler
						.removeInvalidXMLCharacters(bra.getId()));

				for (Domain dom : bra.getDomains()) {
					// Passing false here keeps the flush for the end of this method; a false
					// result stops all further brands.
					if (!domainToXML(dom, false)) // standalone useless
						return false;
				}

				xmlWriter.writeEndElement();

			}

			if (standalone)
				xmlWriter.flush(); // exception : XMLStreamException

			traceHandler.trace(3,
					"TechProdGenerateIndex, brandsToXML : done");

			return true;
		} catch (XMLStreamException e) {
			traceHandler
					.trace(1,
							"TechProdGenerateIndex, brandsToXML : XMLStreamException");
			return false;
		}

	}

	// ----------------------------------------------------------

	// ModuleSet brand quadrant domain process as xml

	public void moduleSetToXML() {
		// Silent return: with no return value, a caller cannot tell this case from an empty set.
		if (xmlWriter == null)
			return;
		try {

			// <module>

			for (Module mod : moduleSet) {

				xmlWriter.writeStartElement("module");

				xmlWriter.writeAttribute("id",
						nlsHandler.removeInvalidXMLCharacters(mod.getId()));

				xmlWriter.writeAttribute("guidename", nlsHandler
						.removeInvalidXMLCharacters(mod.getName()));

				xmlWriter.writeAttribute("quadrant", nlsHandler
						.removeInvalidXMLCharacters(mod.getQuadrant()));

				xmlWriter.writeAttribute("brand", nlsHandler
						.removeInvalidXMLCharacters(mod.getBrand()));

				xmlWriter.writeAttribute("domain", nlsHandler
						.removeInvalidXMLCharacters(mod.getDomain()));

				xmlWriter.writeAttribute("contextscope", nlsHandler
						.removeInvalidXMLCharacters(mod.getContextScope()));

				xmlWriter.writeAttribute("offeringscope", nlsHandler
						.removeInvalidXMLCharacters(mod.getOfferingScope()));

				xmlWriter.writeAttribute("appname", nlsHandler
						.removeInvalidXMLCharacters(mod.getAppName()));

				xmlWriter.writeAttribute("appid", nlsHandler
						.removeInvalidXMLCharacters(mod.getAppId()));

				xmlWriter.writeAttribute("availability", nlsHandler
						.removeInvalidXMLCharacters(mod.getAvailability()));

				xmlWriter.writeAttribute("release", nlsHandler
						.removeInvalidXMLCharacters(mod.getRelease()));

				xmlWriter.writeAttribute("version", nlsHandler
						.removeInvalidXMLCharacters(mod.getVersion()));

				xmlWriter.writeAttribute("site", nlsHandler
						.removeInvalidXMLCharacters(mod.getSite()));

				xmlWriter.writeEndElement();

			}

			// Flushes on every successful call, since this method has no standalone flag.
			xmlWriter.flush(); // exception : XMLStreamException

			traceHandler.trace(3,
					"TechProdGenerateIndex, moduleSetToXML : done");

		} catch (XMLStreamException e) {
			// The error is only traced; the elements already written stay in the writer's state.
			traceHandler
					.trace(1,
							"TechProdGenerateIndex, moduleSetToXML : XMLStreamException");

		}

	}

}
