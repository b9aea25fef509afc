/*
 * Builds DocModule objects from three XML index files and adds them to the DocModuleSet the caller
 * passes in. The constructor opens all three files and then reads the module index into
 * treeMapModule and the PDF index into treeMapPDF, both keyed by module id. parseXML then walks
 * the doc index. Each module element's attributes, together with the matching treeMapModule entry,
 * go into the current docModule, and each ref child becomes a file ref on it. At the module's end
 * tag its PDF refs are appended and the module is added to the set. Both maps must be filled
 * before parseXML runs, and the constructor makes sure they are.
 */
package com.lanvebex.doc.index.xml.stax;

import com.lanvebex.doc.index.mapping.DocModuleFileRef;
import com.lanvebex.doc.index.mapping.FileRefPDF;
import com.lanvebex.doc.index.mapping.FileRefPDFSet;
import com.lanvebex.doc.index.mapping.techprod.DocModule;
import com.lanvebex.doc.index.mapping.techprod.DocModuleSet;
import com.lanvebex.doc.index.mapping.techprod.Module;
import com.lanvebex.doc.index.nls.NlsHandler;
import com.lanvebex.doc.index.trace.TraceHandler;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class DocModuleParser {


	/**
	 * Encoding passed to every createXMLStreamReader call in this class.
	 */
	protected final String 	ENCODING = "UTF-8";
	protected XMLInputFactory xmlif;
	/**
	 * Used only by parseModule_Idx, which replaces it with a fresh factory each time it runs.
	 */
	protected XMLInputFactory xmlif1;
	protected XMLInputFactory xmlif2;
	
	protected XMLStreamReader xmlsr_doc_idx;
	protected XMLStreamReader xmlsr_Module_idx;
	protected XMLStreamReader xmlsr_pdf_idx;
	
	protected FileInputStream xmlFile_doc;
	protected FileInputStream xmlFile_module;
	protected FileInputStream xmlFile_pdf;

	/**
	 * The module being built from the doc index; replaced by a new instance at each module end
	 * tag, so values do not carry over from one module to the next.
	 */
	protected DocModuleSet docModuleSet;
	protected DocModule docModule;
	
	protected NlsHandler nlsHandler;
	protected TraceHandler traceHandler;

	private String filePathModule;
	private String filePathPdf;
	private String filePathDoc;
	/**
	 * Module index entries keyed by id; filled by parseModule_Idx in the constructor and read by
	 * eventHandlerStartElement.
	 */
	Map<String, Module> treeMapModule;
	/**
	 * PDF ref sets keyed by module id; filled by parsePDF_Idx in the constructor and read by
	 * AddRefsFromPDF.
	 */
	Map<String, FileRefPDFSet> treeMapPDF;
	
	
	// ================= Constructor =================
	// -----------------------------------------------
	/**
	 * Constructor
	 * @param nlsHandler
	 * @param traceHandler
	 * @param filePathDoc
	 * @param filePathPdf
	 * @param filePathModule
	 * @param docModuleSet
	 */
	public DocModuleParser(NlsHandler nlsHandler, TraceHandler traceHandler, String filePathDoc,String filePathPdf,String filePathModule,  DocModuleSet docModuleSet) {
		this.nlsHandler = nlsHandler;
		this.traceHandler = traceHandler;
		
		this.docModule = new DocModule();
		this.docModuleSet = docModuleSet;
		this.filePathModule = filePathModule;
		this.filePathPdf = filePathPdf;
		this.filePathDoc = filePathDoc;
		treeMapModule = new TreeMap<String, Module>();
		treeMapPDF = new TreeMap<String, FileRefPDFSet>();
		
		xmlif     = XMLInputFactory.newInstance();
		xmlif2     = XMLInputFactory.newInstance();
		xmlif1     = XMLInputFactory.newInstance();
		xmlif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		xmlif2.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		// Each open is caught on its own and only traced, so a missing doc file does not stop the
		// other files from opening; the failed stream field stays null.
		try {
			xmlFile_doc = new FileInputStream(filePathDoc);	
		} catch (FileNotFoundException FNFE) {
			traceHandler.trace(1, "DocModuleParser, DocModuleParser : FileNotFoundException");
		}
		// The PDF and module files share one try, so if the PDF file is missing the module file is
		// not opened here.
		try {
			xmlFile_pdf = new FileInputStream(filePathPdf);
			xmlFile_module = new FileInputStream(filePathModule);
		} catch (FileNotFoundException FNFE) {
			traceHandler.trace(1, "DocModuleParser, DocModuleParser : FileNotFoundException");
		}
		try {
			xmlsr_doc_idx = xmlif.createXMLStreamReader(xmlFile_doc, ENCODING);
		} catch (XMLStreamException XMLSE) {
			traceHandler.trace(1, "DocModuleParser, DocModuleParser : unable to load xml");
		}
		try {
			xmlsr_pdf_idx = xmlif2.createXMLStreamReader(xmlFile_pdf, ENCODING);
			// parseModule_Idx closes this module stream and opens its own stream and reader, so
			// the module reader made here is replaced before anything reads from it.
			xmlsr_Module_idx = xmlif2.createXMLStreamReader(xmlFile_module, ENCODING);
		} catch (XMLStreamException XMLSE) {
			traceHandler.trace(1, "DocModuleParser, DocModuleParser : unable to load xml");
		}
		// Both index maps are filled here, before a caller can run parseXML, because the start and
		// end handlers look up entries in them.
		parseModule_Idx();
		parsePDF_Idx();
	}


	// ===================== Parser =====================
	// --------------------------------------------------
	/**
	 * parseXML 
	 */
	public void parseXML() {
		traceHandler.trace(2, "DocModuleParser, parseXML : begin parser for "+filePathDoc);
		try
		{
			// Only start and end tags are handled; text, comments and all other events are
			// skipped.
			while (xmlsr_doc_idx.hasNext())
			{
				int eventCode = xmlsr_doc_idx.next();
				
				switch (eventCode)
				{
					case XMLStreamConstants.START_ELEMENT: {
						String qName = xmlsr_doc_idx.getName().toString();
						eventHandlerStartElement(qName);
						break;
					}
					case XMLStreamConstants.END_ELEMENT: {
						String qName = xmlsr_doc_idx.getName().toString();
						eventHandlerEndElement(qName);
						break;
					}
						default:
					}
			}
		} catch (Exception E) {
			traceHandler.trace(1, "DocModuleParser, parseXML : unable to load xml "+filePathDoc);
		}
		// Closing an XMLStreamReader does not close its input stream, so the file is closed
		// separately afterwards; once both are closed, a second parseXML call cannot read the file
		// again.
		try {
			if (xmlsr_doc_idx != null) {
				xmlsr_doc_idx.close();
			}
		} catch (XMLStreamException XMLSE) {
			traceHandler.trace(2, "DocModuleParser, parseXML : Unable to close "+filePathDoc);
		}
		closeStream(xmlFile_doc, filePathDoc);
		traceHandler.trace(2, "DocModuleParser, parseXML : parsing done for "+filePathDoc);
	} // End parse

	
	
	// ============= CALL BACK (Event Handler) ===========
	// --------------------------------------------------
	/**
	 * eventHandlerStartElement<br>
	 */
	private void eventHandlerStartElement(String qName) {
		traceHandler.trace(3, "DocModuleParser, startElement : "+qName);
		
		// Names come from QName.toString, which puts a namespace URI in braces in front of the
		// local name, so only unqualified module and ref elements match.
		if (qName.equals("module")) {
			String id = xmlsr_doc_idx.getAttributeValue(null, "id");
			this.docModule.setId(id);
			this.docModule.setLang(xmlsr_doc_idx.getAttributeValue(null, "lang"));
			this.docModule.setUprofile(xmlsr_doc_idx.getAttributeValue(null, "uprofile"));
			this.docModule.setRunpath(xmlsr_doc_idx.getAttributeValue(null, "runpath"));
			Module module = new Module();
			// If the module has no id, or its id is absent from the module index, the name, brand
			// and other index fields are taken from a new empty Module instead.
			module = (id != null) ? treeMapModule.get(id) : null;
			if(module != null) {
				AddAttributesFromModule_Idx(module);
			}
			else {
				AddAttributesFromModule_Idx(new Module());
			}
		}
		else if (qName.equals("ref")) {
			DocModuleFileRef ref = new DocModuleFileRef();
			ref.setSemsection(xmlsr_doc_idx.getAttributeValue(null, "semsection"));
			ref.setSemtopic(xmlsr_doc_idx.getAttributeValue(null, "semtopic"));
			ref.setLprofile(xmlsr_doc_idx.getAttributeValue(null, "lprofile"));
			ref.SetDevLanguage(xmlsr_doc_idx.getAttributeValue(null, "devlang"));
			ref.Settopictype(xmlsr_doc_idx.getAttributeValue(null, "topictype"));
			ref.setFile(xmlsr_doc_idx.getAttributeValue(null, "file"));
			ref.Settimestamp(xmlsr_doc_idx.getAttributeValue(null, "timestamp"));
			this.docModule.setFileRef(ref);
		}
	}
	/**
	 * Copy the module index attributes to the current doc module
	 * @param module_Idx
	 */
	private void AddAttributesFromModule_Idx(Module module_Idx) {
		// Copies twelve fields. id, lang, uprofile and runpath are left alone, because they were
		// just set from the doc index element itself.
		docModule.setName(module_Idx.getName());
		docModule.setQuadrant(module_Idx.getQuadrant());
		docModule.setBrand(module_Idx.getBrand());
		docModule.setDomain(module_Idx.getDomain());
		docModule.setContextScope(module_Idx.getContextScope());
		docModule.setOfferingScope(module_Idx.getOfferingScope());
		docModule.setAppName(module_Idx.getAppName());
		docModule.setAppId(module_Idx.getAppId());
		docModule.setAvailability(module_Idx.getAvailability());
		docModule.setRelease(module_Idx.getRelease());
		docModule.setVersion(module_Idx.getVersion());
		docModule.setSite(module_Idx.getSite());


	}
	/**
	 * eventHandlerEndElement<br>
	 * @param qname
	 */
	private void eventHandlerEndElement(String qName) {
		traceHandler.trace(3, "DocModuleParser, startElement : "+qName);
		
		
		// On a module end tag the PDF refs are added after the refs read from the doc index, and
		// the module is stored. A new DocModule then takes its place so the next module starts
		// empty.
		if(qName.equals("module")) {
			AddRefsFromPDF(this.docModule.getId());
			docModuleSet.add(this.docModule);
			this.docModule = new DocModule();
		}
	}
	/**
	 * Add the PDF refs of the given module id to the current doc module
	 * @param 	id
	 */
	private void AddRefsFromPDF(String id) {
		// Only file and timestamp are copied from each PDF ref. Example: if the PDF index has
		// module M1 with two ref children, the doc module whose id is M1 gets two more refs.
		FileRefPDFSet fileRefPdf_Set = (id != null) ? treeMapPDF.get(id) : null;
		if(fileRefPdf_Set != null)
		{
			for (FileRefPDF el : fileRefPdf_Set)
			{
				DocModuleFileRef ref = new DocModuleFileRef();
				ref.setFile(el.getFile());
				ref.Settimestamp(el.gettimestamp());
				this.docModule.setFileRef(ref);
			}
		}
		
	}

	/**
	 * Parse the module idx file and fill treeMapModule
	 */
	private void parseModule_Idx() {
		traceHandler.trace(2, "DocModuleParser, parseModule_Idx : begin parser for "+filePathModule);
		Module module_Idx = new Module();
		// Builds its own factory with external entities disabled, closes the stream the
		// constructor opened and reopens the file, so the module index is read from the start by a
		// reader created here.
		xmlif1 = XMLInputFactory.newInstance();
		xmlif1.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		closeStream(xmlFile_module, filePathModule);
		try {
			xmlFile_module = new FileInputStream(filePathModule);
		} catch (FileNotFoundException FNFE) {
			traceHandler.trace(1, "DocModuleParser, parseModule_Idx : FileNotFoundException"+filePathModule);
		}
		try {
			xmlsr_Module_idx = xmlif1.createXMLStreamReader(xmlFile_module, ENCODING);
		} catch (XMLStreamException XMLSE) {
			traceHandler.trace(1, "DocModuleParser, parseModule_Idx : unable to load xml"+filePathModule);
		}
		
		try
		{
			// Only module start tags are used. Each becomes a Module holding every attribute that
			// is present; absent attributes are not set.
			while (xmlsr_Module_idx.hasNext())
			{
				int eventCode = xmlsr_Module_idx.next();
				
				switch (eventCode)
				{
					case XMLStreamConstants.START_ELEMENT: {
						if(xmlsr_Module_idx.getName().toString().equals("module")) {
							module_Idx = new Module();
							if(xmlsr_Module_idx.getAttributeValue(null, "id") != null)
							{
								traceHandler.trace(2, "DocModuleParser, parseModule_Idx : start element "+xmlsr_Module_idx.getAttributeValue(null, "id"));
								module_Idx.setId(xmlsr_Module_idx.getAttributeValue(null, "id"));
							}
							if(xmlsr_Module_idx.getAttributeValue(null, "guidename") != null) {
								module_Idx.setName(xmlsr_Module_idx.getAttributeValue(null, "guidename"));
							}
							if(xmlsr_Module_idx.getAttributeValue(null, "quadrant") != null) {
								module_Idx.setQuadrant(xmlsr_Module_idx.getAttributeValue(null, "quadrant"));
							}
							if(xmlsr_Module_idx.getAttributeValue(null, "brand") != null) {
								module_Idx.setBrand(xmlsr_Module_idx.getAttributeValue(null, "brand"));
							}
							if(xmlsr_Module_idx.getAttributeValue(null, "domain") != null) {
								module_Idx.setDomain(xmlsr_Module_idx.getAttributeValue(null, "domain"));
							}
							if(xmlsr_Module_idx.getAttributeValue(null, "contextscope") != null) {
								module_Idx.setContextScope(xmlsr_Module_idx.getAttributeValue(null, "contextscope"));
							}
							if(xmlsr_Module_idx.getAttributeValue(null, "offeringscope") != null) {
								module_Idx.setOfferingScope(xmlsr_Module_idx.getAttributeValue(null, "offeringscope"));
							}
							if(xmlsr_Module_idx.getAttributeValue(null, "appname") != null) {
								module_Idx.setAppName(xmlsr_Module_idx.getAttributeValue(null, "appname"));
							}
							if(xmlsr_Module_idx.getAttributeValue(null, "appid") != null) {
								module_Idx.setAppId(xmlsr_Module_idx.getAttributeValue(null, "appid"));
							}
							if(xmlsr_Module_idx.getAttributeValue(null, "availability") != null) {
								module_Idx.setAvailability(xmlsr_Module_idx.getAttributeValue(null, "availability"));
							}
							if(xmlsr_Module_idx.getAttributeValue(null, "release") != null) {
								module_Idx.setRelease(xmlsr_Module_idx.getAttributeValue(null, "release"));
							}
							if(xmlsr_Module_idx.getAttributeValue(null, "version") != null) {
								module_Idx.setVersion(xmlsr_Module_idx.getAttributeValue(null, "version"));
							}
							if(xmlsr_Module_idx.getAttributeValue(null, "site") != null) {
								module_Idx.setSite(xmlsr_Module_idx.getAttributeValue(null, "site"));
							}
							// A later entry with the same id replaces the earlier one. If getId
							// returns null, TreeMap.put throws NullPointerException, which the
							// catch below traces, and the loop ends.
							treeMapModule.put(module_Idx.getId(), module_Idx);
						}
						break;
					}
					case XMLStreamConstants.END_ELEMENT: {
						break;
					}
						default:
					}
			}
		} catch (Exception E) {
			traceHandler.trace(1, "DocModuleParser, parseModule_Idx : unable to load xml "+filePathModule);
		}
		try {
			xmlsr_Module_idx.close();
		} catch (XMLStreamException XMLSE) {
			traceHandler.trace(2, "DocModuleParser, parseModule_Idx : Unable to close "+filePathModule);
		}
		closeStream(xmlFile_module, filePathModule);
		traceHandler.trace(2, "DocModuleParser, parseModule_Idx : parsing done for "+filePathModule);
	}

	/**
	 * Parse the PDF idx file and fill treeMapPDF
	 */
	private void parsePDF_Idx() {
		traceHandler.trace(2, "DocModuleParser, parsePDF_Idx : begin parser for "+filePathPdf);
		// id and refSet carry state between events: a module start tag resets refSet, ref start
		// tags append to it, and the module end tag stores it under id.
		FileRefPDFSet refSet =  new FileRefPDFSet();
		String id = "";
		try
		{
			while (xmlsr_pdf_idx.hasNext())
			{
				int eventCode = xmlsr_pdf_idx.next();
				
				switch (eventCode)
				{
					case XMLStreamConstants.START_ELEMENT: {
						if(xmlsr_pdf_idx.getName() != null && xmlsr_pdf_idx.getName().toString().equals("module")) {
							if(xmlsr_pdf_idx.getAttributeValue(null, "id") != null)
							{
								// A module with no id attribute keeps the id value left by the
								// reset after the previous module end, and its set is stored under
								// that key.
								id = xmlsr_pdf_idx.getAttributeValue(null, "id");
							}
							refSet =  new FileRefPDFSet();

						}
						if(xmlsr_pdf_idx.getName() != null && xmlsr_pdf_idx.getName().toString().equals("ref")) {
							FileRefPDF ref = new FileRefPDF();
							if(xmlsr_pdf_idx.getAttributeValue(null, "file") != null) {
								ref.setFile(xmlsr_pdf_idx.getAttributeValue(null, "file"));
							}
							if(xmlsr_pdf_idx.getAttributeValue(null, "timestamp") != null) {
								ref.Settimestamp(xmlsr_pdf_idx.getAttributeValue(null, "timestamp"));
							}
							// A ref before the first module goes into the initial set, which is
							// never stored. A ref after a module end but before the next module
							// start goes into the set already stored for that module.
							refSet.add(ref);
						}
						break;
					}
					case XMLStreamConstants.END_ELEMENT: {
						if(xmlsr_pdf_idx.getName().toString().equals("module")) {
							// A later module with the same id replaces the earlier set; the two
							// are not merged.
							treeMapPDF.put(id, refSet);
							id = "";
						}
						break;
					}
						default:
					}
			}
		} catch (Exception E) {
			traceHandler.trace(1, "DocModuleParser, parsePDF_Idx : unable to load xml "+filePathPdf);
		}
		try {
			xmlsr_pdf_idx.close();
		} catch (XMLStreamException XMLSE) {
			traceHandler.trace(2, "DocModuleParser, parsePDF_Idx : Unable to close "+filePathPdf);
		}
		closeStream(xmlFile_pdf, filePathPdf);
		
		traceHandler.trace(2, "DocModuleParser, parsePDF_Idx : parsing done for "+filePathPdf);
	}

	/**
	 * Close the given file stream if it was opened
	 */
	private void closeStream(FileInputStream stream, String filePath) {
		// Null streams are skipped, so this can be called for files that failed to open; a close
		// failure is only traced.
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException IOE) {
				traceHandler.trace(2, "DocModuleParser, closeStream : Unable to close "+filePath);
			}
		}
	}

} //End class
