/*
 * Opens a resource as a reader in a given encoding, UTF-8 by default, and runs the Swing HTML
 * parser over it with an HTMLHandler for the search term to report whether the term occurs. The
 * constructor prepares the reader, and parse uses it and then closes it.
 */
package com.lanvebex.doc.search.html.parser;

import com.lanvebex.doc.search.core.ProgramHelper;
import com.lanvebex.doc.search.trace.TraceHandler;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

public class HTMLParser {
  protected String encoding;
  protected InputStreamReader inputStreamReader;
  protected HTMLEditorKit.Parser parser;
  protected HTMLHandler parserCallback;
  protected TraceHandler traceHandler;
  protected String searchTerm;
  @SuppressWarnings("unused")
  private static ParserDelegator workaround;

  public HTMLParser(TraceHandler traceHandler, String resourcePath, String searchTerm) {
    this(traceHandler, resourcePath, "UTF-8", searchTerm);
  }

  public HTMLParser(TraceHandler traceHandler, String resourcePath, String encoding, String searchTerm) {
    this.traceHandler = traceHandler;
    this.encoding = encoding;
    this.searchTerm = searchTerm;

    // This call to the Default parser is forcing the initialization of the
    // ParserDelegator that the ParserGetter needs.
    workaround = new ParserDelegator();
    // ParserGetter exposes the parser that HTMLEditorKit keeps protected.
    parser = new ParserGetter().getParser();
    parserCallback = new HTMLHandler(traceHandler, searchTerm);

    try {
      // On any exception the reader stays null, the failure is traced at level 1, and parse then
      // returns false.
      inputStreamReader = new InputStreamReader(
          ProgramHelper.convertResourceToInputStream(traceHandler, resourcePath),
          encoding);
    } catch (UnsupportedEncodingException e) {
      traceHandler.trace(1, "HTMLParser, HTMLParser : Bad encoding " + encoding);
    } catch (IOException ioe) {
      traceHandler.trace(1, "HTMLParser, HTMLParser : IO Exception");
    } catch (Exception e) {
      traceHandler.trace(1, "HTMLParser, HTMLParser : Exception");
    }
  }

  public boolean parse() {
    try {
      traceHandler.trace(2, "HTMLParser, parse : begin");
      if (inputStreamReader != null) {
        // Passing true makes the parser ignore any charset declared inside the document, so the
        // encoding given here is used.
        parser.parse(inputStreamReader, parserCallback, true);
        if (parserCallback.isFound()) {
          return true;
        }
        // Reached only when the term was not found, and the method then returns false.
        traceHandler.trace(2, "HTMLParser, parse : done");
      } else {
        return false;
      }
    } catch (IOException e) {
      traceHandler.trace(1, "HTMLParser, parse : Unable to read HTML file");
    } finally {
      // The reader is closed after each call, so it is not reused by a later parse.
      if (inputStreamReader != null) {
        try {
          inputStreamReader.close();
        } catch (IOException e) {
          traceHandler.trace(1, "HTMLParser, parse : Unable to close HTML file");
        }
      }
    }
    return false;
  }
}
