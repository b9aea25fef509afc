package com.lanvebex.doc.search.core;

import com.lanvebex.doc.search.trace.TraceHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;

//-------------------------------------------------------------------------
public class ProgramHelper {

  /**
   * These static fields are shared by every caller. While appletCodeBase is non-null, every
   * resource is read from it by URL and filePath is not used.
   */
  static public String appletCodeBase;   // for use with general input stream

  static public String appletDocumentBase;
  static public String techProdIdxPath;
  static public String commProdIdxPath;
  static public String filePath;

// ------------  get InputStream for files from the code base or local files ------
  static public InputStream convertResourceToInputStream(TraceHandler aTraceHandler, 
					     String filename ) {
	  try {
	      if ( appletCodeBase != null ) {
	          // Work with General input stream (works as well with input stream)
	    	  if( !filename.equals("") ){
	              return (new URL(appletCodeBase+"/"+filename)).openStream();
	    	  } else {
	    		  return null;
	    	  }
	      }

	      // Work with  file stream in case of input stream does not work
	      File file_entry;
	      // If filePath is null, string concatenation makes the path start with "null/".
	      file_entry = new File(filePath+"/"+filename);
	      
	      URL url = file_entry.toURL();
	      return url.openStream();
	  }
	  catch (MalformedURLException e) {
	      // Failures are traced at level 1 and returned as null, so callers must test for null
	      // rather than catch an exception.
	      aTraceHandler.trace(1, "ProgramHelper, "+
	          "convertRessourceToInputStream : MalformedURLException for "+
	          filename
	      );
	      return null;
	  }
	  catch (IOException e) {
	      aTraceHandler.trace(1, "ProgramHelper, "+
	          "convertRessourceToInputStream : IOException for "+
	          filename
	      );
	      return null;
	  }
  }  // convertResourceToInputStream 

  //---------------------------------------------------------------------------
  static public Reader convertResourceToReader(TraceHandler aTraceHandler,
                                           String filename ) {
      try {

          if ( appletCodeBase != null ) {
              // Work with General input stream (works as well with input stream)
              URL url = new URL( appletCodeBase+"/"+filename );
              // Both branches decode the bytes as UTF-8, whatever the source encoding. This branch
              // has no empty-name check.
              return new InputStreamReader(url.openStream(), "UTF-8");
          }
          // Work with  file stream in case of input stream does not work

          // use the URL to open the file on local disk
          File file_entry;
          file_entry = new File(filePath+"/"+filename);
          URL url = file_entry.toURL();
          return new InputStreamReader(url.openStream(), "UTF-8");
      } catch (MalformedURLException e) {
          // These are the same level-1 trace and null result as in convertResourceToInputStream.
          aTraceHandler.trace(1, "ProgramHelper, "+
              "convertRessourceToInputStream : MalformedURLException for "+
              filename
                                        );
          return null;
      } catch (IOException e) {
          aTraceHandler.trace(1, "ProgramHelper, "+
              "convertRessourceToInputStream : IOException for "+
              filename
                                        );
          return null;
      }
  }  // convertResourceToReader
}
