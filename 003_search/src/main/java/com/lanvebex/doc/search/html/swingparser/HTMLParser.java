/*
 * Parses an HTML stream with Swing's ParserDelegator, passing events to a callback through a
 * ParserWrapper. Parsing starts with ISO-8859-1 unless a charset is forced. A CharSetChangedError
 * thrown out of the parse makes it reopen the stream and parse again with the named charset. If a
 * forced charset is unsupported, it parses again with the default. The same callback object is
 * handed to every retry, so it keeps any state built during the aborted pass. main prints the
 * events of a given URL through DumpCallback.
 */
package com.lanvebex.doc.search.html.swingparser;

import com.lanvebex.doc.search.interfaces.IStreamOpener;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

public class HTMLParser {
	
	public static void main(String[] args) {
		// The argument must be a URL string, not a plain file path; a malformed one is reported
		// and nothing is parsed.
		if (args.length == 0) {
			System.out.println("Usage:");
			System.out.println("\tHTMLParser <html file>");
			return;
		}
		try {
			System.out.println("Parse file: " + args[0]);
			System.out.println("---------------------------------");
			HTMLParser.parse( new URLOpener( new URL(args[0]) ), new DumpCallback() );
		} catch (MalformedURLException ex) {
			System.err.println("Not an URL: [" + args[0] + "]");			
		} catch (Exception ex) {
			System.err.println("Error:");
			ex.printStackTrace(System.err);
		}
	}
	
	private static String DEFAULT_CHARSET = "ISO-8859-1";
	
	public static void parse(IStreamOpener file, HTMLEditorKit.ParserCallback callback) throws IOException {
		// no forced charset: DEFAULT_CHARSET is used
		HTMLParser.parse(file, callback, null);
	}
	
	/**
	 * forceCharSet is passed to the wrapper as given, null on the first pass, while useCharSet is
	 * what the reader decodes with.
	 */
	private static void parse(IStreamOpener file, HTMLEditorKit.ParserCallback callback, String forceCharSet) throws IOException {
		ParserDelegator parser = new ParserDelegator();	
		String useCharSet = ( forceCharSet == null ? DEFAULT_CHARSET : forceCharSet );
		ParserWrapper wrapper = new ParserWrapper( callback, forceCharSet, useCharSet );		
		InputStream in = file.openStream();
		try {
			// Passing true makes the Swing parser ignore charset declarations itself instead of
			// throwing ChangedCharSetException.
			parser.parse( new InputStreamReader(in, useCharSet), wrapper, true );
		} catch (UnsupportedEncodingException ex) {
			// The parse is retried with the default charset.
			System.err.println("Unsupported encoding: " + useCharSet + ". Switch back to default: " + DEFAULT_CHARSET);
			// Only a forced charset is retried; if the default itself is unsupported, the
			// exception is swallowed and the callback receives no events.
			if (forceCharSet != null) {
				HTMLParser.parse( file, callback, DEFAULT_CHARSET );
			}
		} catch (CharSetChangedError ex) {
			System.out.println("Parse file with new charset: " + ex.getCharSet());
			// Each retry opens a fresh stream from file; the current stream is closed by the
			// finally only after the nested parse returns.
			HTMLParser.parse( file, callback, ex.getCharSet() );
		} finally {
			in.close();
		}
	}
	
	/**
	 * Each openStream call opens a new stream from the URL, which is what lets a retry read the
	 * file again from the start.
	 */
	static public class URLOpener implements IStreamOpener {
		
		private URL _fileURL;
		
		public URLOpener(URL url) { _fileURL = url; }
		
		public InputStream openStream() throws IOException {
			return _fileURL.openStream();
		}
		
		public String getFileName() {
			return _fileURL.toString();
		}
		
	}
	
}
