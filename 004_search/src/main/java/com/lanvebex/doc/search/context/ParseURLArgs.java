/*
 * Builds a query string and loads its name=value pairs into a ContextEnv, then fills in defaults
 * for every filter key left unset. In applet mode the string is the argument, or, when the
 * argument is empty, the result of the page's JavaScript getQuery function. Otherwise it is built
 * from the --search, --brand, --domain and --product options as
 * "?q=...&brand=...&dom=...&prod=...". The shared StringPointer is left holding that string
 * trimmed and without its first character. The result is false when any pair could not be decoded
 * or split.
 */
package com.lanvebex.doc.search.context;

import com.lanvebex.doc.search.TestCases.CommandLineParameters.CmdLineParameters;
import com.lanvebex.doc.search.mapping.doc.StringPointer;
import com.lanvebex.doc.search.nls.NlsHandler;
import com.lanvebex.doc.search.trace.TraceHandler;

import java.applet.Applet;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.StringTokenizer;

import netscape.javascript.JSObject;

public class ParseURLArgs {
	
	protected                final String         ENCODING      = "UTF-8";

	protected               ContextEnv           HTMLEnv;
	protected               StringPointer        query;
	protected               TraceHandler         traceHandler;
	protected               Applet               applet;
    protected               NlsHandler           nlsHandler;
    protected               boolean              appletCode;
	protected               CmdLineParameters         cmdLineEnv;
	
	public ParseURLArgs ( TraceHandler traceHandler, 
	                                NlsHandler nlsHandler,
					                ContextEnv HTMLEnv, 
							        StringPointer query,
							        Applet applet,
			                        boolean appletCode,
			                        CmdLineParameters cmdLineEnv)
	{
		this.traceHandler = traceHandler;
		this.nlsHandler = nlsHandler;
		this.HTMLEnv = HTMLEnv;
		this.query = query;
		this.applet = applet;
		this.appletCode = appletCode;
		this.cmdLineEnv = cmdLineEnv;
	}
	
	/**
	 * Absent filter keys become "all", lang becomes the NLS language in lower case, and page
	 * becomes "1". The semtopic shortcuts are applied afterwards.
	 */
	protected boolean cleanHTMLEnv ()
	  {
		  boolean      status      = true;
		 
		  if ( this.HTMLEnv.get ( "brand" ) == null )
		  {
	          status &= this.HTMLEnv.storeArgVal ( "brand", "all" );
		  }
		  if ( this.HTMLEnv.get ( "devlang" ) == null )
		  {
	          status &= this.HTMLEnv.storeArgVal ( "devlang", "all" );
		  }
		  if ( this.HTMLEnv.get ( "topictype" ) == null )
		  {
	          status &= this.HTMLEnv.storeArgVal ( "topictype", "all" );
		  }
		  if ( this.HTMLEnv.get ( "dom" ) == null )
		  {
	          status &= this.HTMLEnv.storeArgVal ( "dom", "all" );
		  }
		  if ( this.HTMLEnv.get ( "lprofile" ) == null )
		  {
	          status &= this.HTMLEnv.storeArgVal ( "lprofile", "all" );
		  }
		  if ( this.HTMLEnv.get ( "lang" ) == null )
		  {
	          status &= this.HTMLEnv.storeArgVal ( "lang", this.nlsHandler.getLanguage().toLowerCase() );
		  }
		  if ( this.HTMLEnv.get ( "media" ) == null )
		  {
	          status &= this.HTMLEnv.storeArgVal ( "media", "all" );
		  }
		  if ( this.HTMLEnv.get ( "prod" ) == null )
		  {
	          status &= this.HTMLEnv.storeArgVal ( "prod", "all" );
		  }
		  if ( this.HTMLEnv.get ( "commprod" ) == null )
		  {
	          status &= this.HTMLEnv.storeArgVal ( "commprod", "all" );
		  }
		  if ( this.HTMLEnv.get ( "semsection" ) == null )
		  {
	          status &= this.HTMLEnv.storeArgVal ( "semsection", "all" );
		  }
		  if ( this.HTMLEnv.get ( "semtopic" ) == null )
		  {
	          status &= this.HTMLEnv.storeArgVal ( "semtopic", "all" );
		  }
		  if ( this.HTMLEnv.get ( "uprofile" ) == null )
		  {
	          status &= this.HTMLEnv.storeArgVal ( "uprofile", "all" );
		  }
		  if ( this.HTMLEnv.get ( "contextscope" ) == null )
		  {
	          status &= this.HTMLEnv.storeArgVal ( "contextscope", "all" );
		  }
		  if ( this.HTMLEnv.get ( "offeringscope" ) == null )
		  {
	          status &= this.HTMLEnv.storeArgVal ( "offeringscope", "all" );
		  }
		  if ( this.HTMLEnv.get ( "page" ) == null )
		  {
	          status &= this.HTMLEnv.storeArgVal ( "page", "1" );
		  }
		  // semtopic cannot be null here because the defaults above ran first. "wn" becomes
		  // semtopic "r" with semsection "wn", overwriting any semsection from the query.
		  if ( this.HTMLEnv.get ( "semtopic" ).equals ( "wn" ) )
		  {
	          status &= this.HTMLEnv.storeArgVal ( "semtopic", "r" ) & 
		                this.HTMLEnv.storeArgVal ( "semsection", "wn" );
		  }
		  // After a "wn" rewrite semtopic is "r", so at most one of the two rewrites applies.
		  if ( this.HTMLEnv.get ( "semtopic" ).equals ( "tu" ) )
		  {
	          status &= this.HTMLEnv.storeArgVal ( "semtopic", "t" ) & 
		                this.HTMLEnv.storeArgVal ( "semsection", "tu" );
		  }
		  return ( status );
	  }
	
	public boolean parse ( String inputQuery )
	{
		String      param = null;
		String      value = null;
		String               [] tabSplit;
		boolean      status      = true;
	
		this.traceHandler.trace( 2, "ParseURLArgs, parse : begin" );
		
	    try
	    {
	    	// In applet mode this "?q=" is kept when the JavaScript call or the argument check
	    	// throws.
	    	String userQuery = "?q=";
	    	if( this.appletCode)
	    	{
		    	try
		    	{
		    		// an empty argument means the query is fetched from the page
		    		if ( inputQuery.equals( "" ) )
				    {
					  // A null inputQuery or a null getQuery result throws inside this try, is
					  // traced at level 1, and leaves userQuery at "?q=".
					  JSObject njs = JSObject.getWindow ( this.applet );
	                  userQuery = new String ( (String) njs.call ( "getQuery" , (Object []) null ));
					}
					else
					{
						userQuery = inputQuery;
					}
		    		this.traceHandler.trace( 3, "ParseURLArgs, parse : " + userQuery );
		    	}
		        catch ( Exception JSE )
		        {
		        	this.traceHandler.trace( 1, "ParseURLArgs, parse : JSException"+JSE.getMessage() );  
		        }
	    	}
	    	else
	    	{
	    		// Each of brand, domain and product falls back to "all" when its option is absent.
	    		String brand = "all";
	    		if ( cmdLineEnv.get("--brand") == null)
	    		{
	    			brand = "all";
	    		}
	    		else
	    		{
	    			brand = cmdLineEnv.get ("--brand");
	    		}
	    		
	    		String domain = "all";
	    		if ( cmdLineEnv.get("--domain") == null)
	    		{
	    			domain = "all";
	    		}
	    		else
	    		{
	    			domain = cmdLineEnv.get ("--domain");
	    		}
	    		
	    		String product = "all";
	    		if ( cmdLineEnv.get("--product") == null)
	    		{
	    			product = "all";
	    		}
	    		else
	    		{
	    			product = cmdLineEnv.get ("--product");
	    		}
	    			
	    		// Values are inserted without encoding, so a value containing & or = is split
	    		// further below. Example: --search=beam --brand=X gives
	    		// "?q=beam&brand=X&dom=all&prod=all".
	    		userQuery = userQuery + ( cmdLineEnv.get ("--search") == null ? "" : cmdLineEnv.get ("--search") ) + 
	    				   "&" + "brand"+"="+ brand + 
	    				   "&" + "dom"+"="+ domain +
	    				   "&" + "prod"+"="+ product 
	    				  ;
	    	}
	    	
	    	 System.out.println ( "userQuery  = " + userQuery );
	    	if ( userQuery == null )
		    {
		      userQuery = ("?q=");
		    }
	        this.query.setStr ( userQuery );
		    // After trimming, the leading "?" is dropped; a string that is empty after trim makes
		    // substring(1) throw, which is caught below.
		    this.query.setStr ( this.query.getStr ().trim () );	    
	        this.query.setStr ( this.query.getStr ().substring ( 1 ) );
	        StringTokenizer tokenizer = new StringTokenizer( this.query.getStr(), "&");
	        while ( tokenizer.hasMoreTokens() )
	        {
		       // Only the first two parts are used. "q=" splits to ["q"] because trailing empty
		       // parts are dropped, so an empty search word throws at tabSplit[1], that pair is
		       // skipped and status turns false.
		       tabSplit = tokenizer.nextToken().split("=");
		       param = null;
		       value = null;
		       try
		       {
		             // URLDecoder turns "+" into a space and decodes %xx sequences as UTF-8; a
		             // repeated name keeps its last value.
		             param = URLDecoder.decode ( tabSplit[0], this.ENCODING );
		             value = URLDecoder.decode ( tabSplit[1], this.ENCODING );
		             status &= this.HTMLEnv.storeArgVal ( param, value );
		       }
		       catch ( UnsupportedEncodingException e )
		       {
		    	   traceHandler.trace ( 1, "ParseURLArgs, parse : UnsupportedEncodingException for " + this.ENCODING );
		    	   status &= false;
		       }
		       catch( ArrayIndexOutOfBoundsException e )
		       {
		    	   traceHandler.trace ( 2, "ParseURLArgs, parse : empty query ");
	        		status &= false;
		       }
	        }
	    }
	    catch ( StringIndexOutOfBoundsException e )
	    {
	    	this.traceHandler.trace( 2,"ParseURLArgs, parse : empty query");
        	status &= false;
	    }
	    catch( NullPointerException e )
	    {
	       this.traceHandler.trace( 2,"ParseURLArgs, parse : unable to access query" );
	       status &= false;
	    }
	    // Defaults are filled even after a failure, so the filter keys are present when no
	    // exception escapes this method.
	    status &= cleanHTMLEnv ();
	    this.traceHandler.trace( 2, "ParseURLArgs, parse : end" );
	    return ( status );
  }
	

}
