/*
 * Opens a file as a character stream and feeds it through the Swing HTML parser into an
 * HTMLHandler that looks for the search term. The constructor prepares the parser, handler and
 * reader; parse then runs them and reports whether the term was found. The reader is closed after
 * the first parse, so each instance serves one search.
 */
package com.lanvebex.doc.search.html;

import com.lanvebex.doc.search.core.ProgramHelper;
import com.lanvebex.doc.search.trace.TraceHandler;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import javax.swing.text.html.HTMLEditorKit;

// ---------------------------------------------------------------
// Classe utilisant une classe HTML pour analyser un fichier HTML.
// ---------------------------------------------------------------
public class HTMLParser {

	// Variables ---------------------------------------------------------------
	protected TraceHandler traceHandler;

	protected HTMLEditorKit.Parser parser;

	protected String encoding;

	protected HTMLHandler parserCallback;

	protected String searchTerm;

	protected InputStreamReader inputStreamReader;

	// Constructor -------------------------------------------------------------
	public HTMLParser(TraceHandler traceHandler, String filePath, String searchTerm) {
		// Defaults the encoding to UTF-8.
		this(traceHandler, filePath, "UTF-8", searchTerm);
	}
	public HTMLParser(TraceHandler traceHandler, String filePath, String encoding, String searchTerm) {
		super();
		
		this.traceHandler = traceHandler;
		this.encoding = encoding;
		this.searchTerm = searchTerm;

		// Create a HTML parser
		parser = new ParserGetter().getParser();

		// Prepare the HTML handler to analyse the text
		parserCallback = new HTMLHandler(traceHandler, searchTerm);

		// Prepare le stream
		try {
			// On a bad encoding or any other failure the reader stays null and parse returns
			// false.
			inputStreamReader = new InputStreamReader(ProgramHelper.convertResourceToInputStream(traceHandler, filePath), encoding);
		} catch (UnsupportedEncodingException e) {
			traceHandler.trace(1, "html/HTMLParser, HTMLParser : Bad encoding " + encoding);
		} catch (Exception e) {
			traceHandler.trace(1, "html/HTMLParser, HTMLParser : " + e.getMessage());
		}
	}

	public boolean parse() {
		
		try {
			traceHandler.trace(2, "html/HTMLParser, parse : begin");
			
			if (inputStreamReader == null) {
				return false;
			}
			
			// The true flag tells the parser to ignore charset declarations inside the document,
			// keeping the encoding chosen here.
			parser.parse(inputStreamReader, parserCallback , true);
			
			if (parserCallback.isPatternFound()) {
				return true;
			}
			
			traceHandler.trace(2, "html/HTMLParser, parse : done");
		} catch (IOException e) {
			traceHandler.trace(1,
					"html/HTMLParser, parse : Unable to read HTML file");
		} finally {
			// Closing runs on every path, including the early return after a match.
			if (inputStreamReader != null) {
				try {
					inputStreamReader.close();
				} catch (IOException e) {
					traceHandler.trace(1, "html/HTMLParser, parse : Unable to close HTML file");
				}
			}
		}
		
		return false;
	}
}
