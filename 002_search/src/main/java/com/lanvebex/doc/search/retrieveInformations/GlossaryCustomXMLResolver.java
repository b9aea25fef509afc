/*
 * Supplies one fixed glossary DTD from the program's resources to a StAX parser as the resolution
 * of external entities.
 */
package com.lanvebex.doc.search.retrieveInformations;

import com.lanvebex.doc.search.core.ProgramHelper;
import com.lanvebex.doc.search.trace.TraceHandler;

import javax.xml.stream.XMLResolver;
import javax.xml.stream.XMLStreamException;

public class GlossaryCustomXMLResolver implements XMLResolver {

	protected TraceHandler traceHandler;
	
	public GlossaryCustomXMLResolver(TraceHandler traceHandler) {
		super();
		this.traceHandler = traceHandler;
	}
	
	@Override
	public Object resolveEntity(String publicID, String systemID, String baseURI, String namespace) throws XMLStreamException {
		
		// All four arguments are ignored, so every entity this resolver handles gets the same DTD
		// stream.
		return ProgramHelper.convertResourceToInputStream(traceHandler, "Glossary" + "/DS_Glossary_1.1.0.dtd");
		
	}

}
