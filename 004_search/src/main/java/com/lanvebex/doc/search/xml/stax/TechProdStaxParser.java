/*
 * Pulls events from a StAX reader over an XML stream and passes each one to a protected handler
 * method that a subclass can override. The start and end element handlers raise and clear five
 * flags that show whether parsing is inside content, brand, domain, techproduct or module. The
 * constructor builds the reader, so parseXML must be called afterwards. Errors are traced at level
 * 1 rather than thrown.
 */
package com.lanvebex.doc.search.xml.stax;

import com.lanvebex.doc.search.nls.NlsHandler;
import com.lanvebex.doc.search.trace.TraceHandler;

import java.io.InputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * 
 * TechProdStaxParser parse TechProd XML file with STAX API
 *
 */

public class TechProdStaxParser {

	protected final String ENCODING = "UTF-8";
	protected XMLInputFactory xmlif;
	protected XMLStreamReader xmlsr;

	protected InputStream xmlFile;
	/**
	 * Each flag is true between the start and end tags of its element, so subclass handlers can
	 * read the current position.
	 */
	protected boolean inContent;
	protected boolean inBrand;
	protected boolean inDomain;
	protected boolean inTechproduct;
	protected boolean inModule;
	protected NlsHandler nlsHandler;
	protected TraceHandler traceHandler;

	public TechProdStaxParser( NlsHandler p_nlsHandler, TraceHandler p_traceHandler, InputStream p_xmlFile,
			String p_method ) {

		nlsHandler = p_nlsHandler;
		traceHandler = p_traceHandler;
		xmlif = XMLInputFactory.newInstance();
		// do not resolve external entities
		xmlif.setProperty( XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false );

		xmlFile = p_xmlFile;
		try {
			// The reader is created once, with UTF-8 as the encoding. If creation fails, the
			// message is traced and xmlsr stays unset.
			xmlsr = xmlif.createXMLStreamReader( xmlFile, ENCODING );
		} catch ( XMLStreamException e ) {
			traceHandler.trace( 1, "TechProdStaxParser, TechProdStaxParser : " + e.getMessage() );
		}
		inContent = false;
		inBrand = false;
		inDomain = false;
		inTechproduct = false;
		inModule = false;
	}

	protected void eventHandlerStartDocument( ) {
	}

	/**
	 * eventHandlerStartElement
	 *
	 * @param p_name of element
	 *
	 */
	protected void eventHandlerStartElement( String p_name ) {

		traceHandler.trace( 3, "TechProdStaxParser, startElement : " + p_name );
		// The name comes from QName.toString, which writes a namespaced element as {uri}local, so
		// such an element matches none of these literals.
		if ( p_name.equals( "content" ) ) {
			inContent = true;
		} else if ( p_name.equals( "brand" ) ) {
			inBrand = true;
		} else if ( p_name.equals( "domain" ) ) {
			inDomain = true;
		} else if ( p_name.equals( "techproduct" ) ) {
			inTechproduct = true;
		} else if ( p_name.equals( "module" ) ) {
			inModule = true;

		}
	}

	/**
	 * eventHandlerEndElement
	 *
	 * @param p_name of element
	 *
	 */
	protected void eventHandlerEndElement( String p_name ) {

		traceHandler.trace( 3, "TechProdStaxParser, endElement : " + p_name );
		// A flag is cleared at the first matching end tag, so the flag for an outer element of the
		// same name is lost when a nested one closes.
		if ( p_name.equals( "content" ) ) {
			inContent = false;
		} else if ( p_name.equals( "brand" ) ) {
			inBrand = false;
		} else if ( p_name.equals( "domain" ) ) {
			inDomain = false;
		} else if ( p_name.equals( "techproduct" ) ) {
			inTechproduct = false;
		} else if ( p_name.equals( "module" ) ) {
			inModule = false;
		}
	}

	/**
	 * eventHandlerCharacters
	 *
	 * @param p_string text content
	 *
	 */
	protected void eventHandlerCharacters( String p_string ) {

		// StAX may split one text node into several CHARACTERS events, so this handler can receive
		// pieces of the text.
		traceHandler.trace( 3, "Staxparser, characters : " + p_string );
	}

	/**
	 * eventHandlerComments
	 *
	 * @param p_string comment text
	 *
	 */
	protected void eventHandlerComments( String p_string ) {

		traceHandler.trace( 3, "TechProdStaxParser, comment : " + p_string );

	}

	/**
	 * eventHandlerProcessingInstructions
	 *
	 * @param p_string processing instruction target
	 *
	 */
	protected void eventHandlerProcessingInstructions( String p_string ) {

		traceHandler.trace( 3, "TechProdStaxParser, processingInstruction : " + p_string );

	}

	protected void eventHandlerEndDocument() {

		traceHandler.trace( 2, "TechProdStaxParser, endDocument : End parser" );

	}

	/**
	 * parseXML Parse the XML file with xmlsr
	 * 
	 *
	 */
	public void parseXML() {

		traceHandler.trace( 2, "TechProdStaxParser, parse : begin parser" );

		try {

			// Each next() call moves the reader by one event, and events without a case are
			// skipped.
			while ( xmlsr.hasNext() ) {

				switch ( xmlsr.next() ) {

				case XMLStreamConstants.START_ELEMENT:
					eventHandlerStartElement( xmlsr.getName().toString() );
					break;

				case XMLStreamConstants.END_ELEMENT:
					eventHandlerEndElement( xmlsr.getName().toString() );
					break;

				case XMLStreamConstants.PROCESSING_INSTRUCTION:
					eventHandlerProcessingInstructions( xmlsr.getPITarget() );
					break;

				case XMLStreamConstants.CHARACTERS:
					eventHandlerCharacters( xmlsr.getText() );
					break;

				case XMLStreamConstants.COMMENT:
					eventHandlerComments( xmlsr.getText() );
					break;

				case XMLStreamConstants.START_DOCUMENT:
					eventHandlerStartDocument();
					break;

				case XMLStreamConstants.END_DOCUMENT:
					eventHandlerEndDocument();
					break;
				}

			}

		} catch ( Exception e ) {
			// Any exception stops the loop here, and the method still ends normally with the done
			// trace.
			traceHandler.trace( 1, "TechProdStaxParser, parse : " + e.getMessage() );
		}

		traceHandler.trace( 2, "TechProdStaxParser, parse : parsing done" );
	}

}
