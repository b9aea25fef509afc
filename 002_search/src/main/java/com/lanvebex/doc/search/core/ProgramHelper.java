package com.lanvebex.doc.search.core;

import com.lanvebex.doc.search.trace.TraceHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;

public class ProgramHelper {

	public static String moduleIdxPath  = null;
	public static String filePath   = null;
	
	/************************************************************************************************
	*
	* Resources referenced in the code such as .properties or .dic files are loaded as a stream
	* from filePath.
	* This method is intended to provide those streams in a uniform way across the whole
	* Search code. Returns null when the resource cannot be opened.
	* 
	************************************************************************************************/
	public static InputStream convertResourceToInputStream(TraceHandler traceHandler, String file) {

		InputStream inputStream = null;
		URL url = null;
		try {
			// file is resolved relative to filePath by joining with "/", so it must not start with
			// a path of its own.
			File pfile = new File(filePath + "/" + file);
			url = pfile.toURI().toURL();
			traceHandler.trace(3, "ProgramHelper, convertResourceToInputStream : url = " + url);	
			inputStream = url.openStream();
		}
		catch(MalformedURLException e) {
			traceHandler.trace(1, "ProgramHelper, convertResourceToInputStream : MalformedURLException for " + filePath + "/" + file + " : " + e.getMessage());
		}
		catch (IOException e) {
			traceHandler.trace(1, "ProgramHelper, convertResourceToInputStream : IOException for " + filePath + "/" + file + " : " + e.getMessage());
		}
		// Null means the file could not be opened, and the failure has already been traced at
		// level 1. Callers must test for null and close the stream they receive.
		return inputStream;
	}
	
	/**
	 * Same lookup as convertResourceToInputStream, but the content is decoded as UTF-8. Returns
	 * null on failure, and the caller closes the reader.
	 */
	public static Reader convertResourceToReader(TraceHandler traceHandler, String file) {

		Reader reader = null;
		URL url = null;
		try {
			File pfile = new File(filePath + "/" + file);
			url = pfile.toURI().toURL();
			traceHandler.trace(3, "ProgramHelper, convertResourceToReader : url = " + url);	
			reader = new InputStreamReader(url.openStream(), "UTF-8");
		}
		catch(MalformedURLException e) {
			traceHandler.trace(1, "ProgramHelper, convertRessourceToInputStream : MalformedURLException for " + filePath + "/" + file + " : " + e.getMessage());
		}
		catch (IOException e) {
			traceHandler.trace(1, "ProgramHelper, convertRessourceToInputStream : IOException for " + filePath + "/" + file + " : " + e.getMessage());
		}
		return reader;
	}

	
}
