/*
 * Supplies a StAX XMLResolver that answers every entity lookup with a stream on the bundled
 * glossary DTD, so glossary parsing needs no external fetch.
 */
package com.lanvebex.doc.search.retrieveInformations;

import com.lanvebex.doc.search.core.ProgramHelper;
import com.lanvebex.doc.search.trace.TraceHandler;

import javax.xml.stream.XMLResolver;
import javax.xml.stream.XMLStreamException;

/**
 * The GlossaryCustomXMLResolver class resolves every glossary entity
 * to the bundled glossary DTD
 */
public class GlossaryCustomXMLResolver implements XMLResolver {

  //Attributes
  protected TraceHandler traceHandler;

  /**
   * Constructor
   */
  public GlossaryCustomXMLResolver(TraceHandler traceHandler) {

    this.traceHandler = traceHandler;

  } 

  /**
   * All four arguments are ignored, so any requested entity resolves to the same DTD resource.
   */
  public Object resolveEntity(String publicID,
    String systemID,
    String baseURI,
    String namespace)
    throws XMLStreamException {

    return ProgramHelper.convertResourceToInputStream(traceHandler, "Glossary/DS_Glossary_1.1.0.dtd");
  }

}
