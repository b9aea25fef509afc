/*
 * Prepares one HTML file for indexing. The constructor records the file name, a text flag and the
 * last-modified date as dd/MM/yyyy on the FileRef, sets CAA defaults when asked, and pairs the
 * Swing HTML parser with an HTMLHandler callback. It then opens the file as a reader in the given
 * encoding. parse() runs that reader through the parser so that the handler fills the FileRef,
 * then closes the reader. Open failures are only traced, and parse() then does nothing because the
 * reader stays null.
 */
package com.lanvebex.doc.index.html.parser;

import com.lanvebex.doc.index.mapping.FileRef;
import com.lanvebex.doc.index.nls.NlsHandler;
import com.lanvebex.doc.index.trace.TraceHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.text.html.HTMLEditorKit;

/**
 * HTML parser to be used by HTML converter.
 */
public class
    HTMLParser
{
	protected String encoding;
	/**
	 * Stays null when opening failed; parse() checks it before running.
	 */
	protected InputStreamReader inputStreamReader;
	protected HTMLEditorKit.Parser parser;
	protected HTMLEditorKit.ParserCallback parserCallback;

	protected NlsHandler nlsHandler;
	protected TraceHandler traceHandler;

	/** Boolean set to true for CAA-specific parsing **/
	protected boolean caaSpecialParameters;

	/**
	 * Constructor using UTF-8 encoding.
	 */

    public
    HTMLParser(
        NlsHandler nlsHandler,
        TraceHandler traceHandler,
        String filePath,
        FileRef fileRef,
        boolean caaSpecificParameters)
	{
      // Delegates with UTF-8 as the charset used to read the file.
      this(nlsHandler, traceHandler, filePath, fileRef, "UTF-8", caaSpecificParameters);
   	    
    }
    
    public
    HTMLParser(
        NlsHandler nlsHandler,
        TraceHandler traceHandler,
        String filePath,
        FileRef fileRef,
        String encoding,
        boolean caaSpecialParameters)
    {
        this.nlsHandler = nlsHandler;
        this.traceHandler = traceHandler;
        this.encoding = encoding;
    	this.caaSpecialParameters = caaSpecialParameters;
    	String htmlFile = (new File(filePath)).getName();
   	
    	fileRef.setFile(htmlFile);
    	fileRef.setTxtFlag(true);
    	
    	// For a missing file lastModified returns 0, so the stamp becomes the epoch date rather
    	// than an error.
    	Date lastModified = new Date((new File(filePath)).lastModified());
    	SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy",new Locale("ENGLISH"));
    	String formattedDateString = formatter.format(lastModified);
  
    	fileRef.Settimestamp(formattedDateString);
    	
    	// In CAA mode section, profile and topic default to "all", because the handler then skips
    	// deriving them from the file name.
    	if (caaSpecialParameters) {
    		fileRef.setCaaFlag(true);
    		fileRef.setSemsection("all");
    		fileRef.setLprofile("all");
    		fileRef.setSemtopic("all");
    	}
    	
    	
        // parser is the HTMLEditorKit one, callback is our own
        this.parser = new ParserGetter().getParser();
        // Built only after setFile above, since in non-CAA mode the handler's constructor reads
        // that file name to derive topic and section.
        this.parserCallback =
            new HTMLHandler(
            		nlsHandler,
                    traceHandler,
                    fileRef,
                    encoding,
                    caaSpecialParameters);

		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(filePath);
        	this.inputStreamReader =
        		new InputStreamReader(
        				fileInputStream,
        				encoding);
	    } catch (UnsupportedEncodingException e)
        {
            traceHandler.trace(1,
                "HTMLParser, HTMLParser : Bad encoding " + encoding);
            try {
                // The stream was already open when the encoding failed, so it is closed here to
                // release the file handle.
                fileInputStream.close();
            } catch (IOException ce) {
            }
        } catch (FileNotFoundException e)
        {
	        // No stream was opened, so there is nothing to close; the reader remains null.
	        traceHandler.trace(1,"HTMLParser, HTMLParser : FileNotFoundException");
        }
    }

    /** Parse method. */
	public void
    parse ()
    {
        if (inputStreamReader == null) {
	        traceHandler.trace(1,"HTMLParser, parse : No HTML file to read");
	        return;
        }
        try {
	        traceHandler.trace(2,"HTMLParser, parse : begin");
        	parser
                .parse(inputStreamReader, parserCallback, true);
	        traceHandler.trace(2,"HTMLParser, parse : done");
        } catch (IOException e)
        {
	        traceHandler.trace(1,"HTMLParser, parse : Unable to read HTML file");
        } finally {
            try {
                // The reader is closed whether or not parsing succeeded, so a second parse() call
                // would fail to read.
                inputStreamReader.close();
            } catch (IOException ce) {
            }
        }
    }
}
