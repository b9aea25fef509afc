/*
 * Serves one client connection. It reads newline-terminated key=value lines until a non-empty
 * search= line arrives, keeping "all" or numeric defaults for any filter the client did not send.
 * It then runs either the internal glossary or a search through a new ProgramThread on the shared
 * Program. It writes the result plus a fixed end marker as UTF-8 and closes the socket. Lines sent
 * after the search= line are never read, so filters and internalglossary must come first.
 */
package com.lanvebex.doc.search.engine;

import com.lanvebex.doc.search.program.Program;
import com.lanvebex.doc.search.program.ProgramThread;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class MainThread extends Thread {
	 private Socket socket;
	 private Program program;

	 public MainThread(Socket socket, Program program) {
	     this.socket = socket;
	     this.program = program;
	 }

	 @Override
	 public void run() {
		 
		//We read the lines sent by the current client until a search query is received.
		boolean go = true;
		try {
	      try {
		      // System.setOut is process-wide, so each thread replaces the output stream used by
		      // every other thread as well.
		      System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
		   	} catch (UnsupportedEncodingException e) {
		   			throw new InternalError("VM does not support mandatory encoding UTF-8");
		   	}
	     
		    // These values are used when the client omits the matching line. page and rpp stay
		    // strings and are passed on unparsed.
		    String query =  "";//"search"
		    String brands =  "all";//"brand"
		    String domains = "all";//"domain"
		    String apps =    "all";//"app"
		    String guide =   "all";//"guide"
		    String modules = "all";//"modules"
		    String contextscope = "all";//"contextscope"
		    String site =     "all";//"site"
		    String page =     "1";//"page"
		    String rpp =      "10";//"results per page" 
		    String glossary_def = "";//"glossary definition"
    	    boolean internalglossary = false; //"internalglossary"
		    
		    // The reader below decodes with the platform default charset, while the reply is
		    // written as UTF-8.
		    InputStream input = this.socket.getInputStream();
		    
		    //DATA RECEPTION loop
		    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
		    do {
			    // The client must send a non-empty search= line before closing its side. At end of
			    // stream readLine returns null, and the connection is then closed without a reply.
			    String param = reader.readLine();
			    if (param == null) {
			    	return;
			    }
			    
			    if  (param.startsWith( "search=" ) ) {
			    	// The regex "search=" has no special characters and the line starts with it,
			    	// so only the prefix is removed: "search=foo bar" gives "foo bar".
			    	query = param.replaceFirst( "search=", "" );
			    }
			    else if ( param.startsWith( "brand=" ) ) {
			    	brands = param.replaceFirst( "brand=", "" );
			    }
			    else if  ( param.startsWith( "domain=" ) ) {
			    	domains = param.replaceFirst( "domain=", "" );
			    }
			    else if  ( param.startsWith( "app=" ) ) {
			    	apps = param.replaceFirst( "app=", "" );
			    } 
			    else if  ( param.startsWith( "guide=" ) ) {
			    	guide = param.replaceFirst( "guide=", "" );
			    }
			    else if  ( param.startsWith( "modules=" ) ) {
			    	modules = param.replaceFirst( "modules=", "" );
			    } 
			    else if  ( param.startsWith( "contextscope=" ) ) {
			    	contextscope = param.replaceFirst( "contextscope=", "" );
			    }
			    else if  ( param.startsWith( "site=" ) ) {
			    	site = param.replaceFirst( "site=", "" );
			    }
			    else if  ( param.startsWith( "page=" ) ) {
			    	page = param.replaceFirst( "page=", "" );
			    }
			    else if  ( param.startsWith( "rpp=" ) ) {
			    	rpp = param.replaceFirst( "rpp=", "" );
			    }
	    	   	else if  ( param.startsWith( "glossary_def=" ) ) {
	    		  	glossary_def = param.replaceFirst( "glossary_def=", "" );
	    	   	} 
	    	   	else if ( param.startsWith("internalglossary=")) {
	    		    // we check that the param "internalglossary" exists
	    		    // we don't check it's value
	    		    internalglossary = true;
	    	   	}

			    try {
			    	// Lines with unknown keys are not stored but are still logged. A malformed %
			    	// escape makes decode throw IllegalArgumentException, and the raw line is
			    	// printed instead.
			    	System.out.println(" received query : " + URLDecoder.decode(param, StandardCharsets.UTF_8.toString()));
			    } catch (IllegalArgumentException e) {
			    	System.out.println(" received query : " + param);
			    }
			    
			    // "search=" with an empty value does not end the loop; reading continues.
			    if ( ! query.equals("") ) {
			    	go=false;
			    }	
			    
		    } while ( go );
			
		    ProgramThread programThread = new ProgramThread(this.program);
		    
		    StringBuilder stringBuilder = new StringBuilder();
		    
		    // internalglossary takes precedence, and the query is then ignored, though a non-empty
		    // one was still needed to leave the loop.
		    if ( internalglossary ) {
		    	stringBuilder.append(programThread.internalGlossary());
		    } else {
			    stringBuilder.append(programThread.doSearch(query, brands, domains, apps, guide, modules, contextscope, site, page, rpp, glossary_def));
		    }
		    
		    //SEND DATA TO CLIENT
	    	OutputStream output = this.socket.getOutputStream();
	    	OutputStreamWriter ouw = new OutputStreamWriter(output, "UTF-8"); 
	    	ouw.write(stringBuilder.toString());
	        // The marker follows the result directly with no separator, so the client detects the
	        // end by the marker text.
	        ouw.write("Thats all, folks!");
	    	// Closing the writer flushes it and closes the socket's output stream.
	    	ouw.close();

	    	//END SOCKET CONNECTION
	        this.socket.close();
	    } catch (IOException ex) {
	        System.out.println("Server exception: " + ex.getMessage());
	        ex.printStackTrace();
	    } finally {
	        // This runs on every path, including the early return at end of stream and runtime
	        // exceptions. Closing a socket that is already closed has no effect.
	        try {
	            this.socket.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	 }
	 
}
