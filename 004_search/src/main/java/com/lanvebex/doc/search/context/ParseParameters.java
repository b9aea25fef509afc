/*
 * Fills a ContextEnv with configuration values. They come from applet parameters when appletCode
 * is true, and otherwise from the CmdLineParameters table filled from the --file lines. parse
 * copies the same keys either way, chooses which index paths are required from the VIEW value, and
 * writes defaults for optional keys; its result is false when any required value is absent. usage
 * writes an HTML list of required keys still missing from parametersEnv, so it only reports
 * correctly after parse has run. loadDicPath separately copies NLS_ZHdicpath, which usage requires
 * when NLS_language is CN or ZH.
 */
package com.lanvebex.doc.search.context;

import com.lanvebex.doc.search.TestCases.CommandLineParameters.CmdLineParameters;
import com.lanvebex.doc.search.output.OutputHandler;
import com.lanvebex.doc.search.trace.TraceHandler;

import java.applet.Applet;

public class ParseParameters {
	
	protected    ContextEnv           parametersEnv;
	protected    TraceHandler         traceHandler;
	protected    Applet               applet;
	protected    boolean              appletCode;
	protected    CmdLineParameters         cmdLineEnv;
	
	public ParseParameters ( TraceHandler traceHandler, ContextEnv parametersEnv, Applet applet, boolean appletCode, CmdLineParameters cmdLineEnv)
	{
		this.traceHandler = traceHandler;
		this.parametersEnv = parametersEnv;
		this.applet = applet;
		this.appletCode = appletCode;
		this.cmdLineEnv = cmdLineEnv;
	}
	
	public void usage( OutputHandler outputHandler )
	{
		   outputHandler.clean();
		   // VIEW_usage is "1" only while this message is built and flushed, and is reset to "0"
		   // at the end.
		   parametersEnv.storeArgVal ( "VIEW_usage", "1" );
		   // The trace level is forced to 3 for the report and the saved level is restored as the
		   // last step.
		   int traceSavLevel = traceHandler.getLevel();
		   traceHandler.setLevel ( 3 );
		   outputHandler.appendNormal ( "/!\\ Some applet parameters are missing:<br />" );
		   // Without VIEW, all of the view-dependent path checks are skipped.
		   if ( parametersEnv.get ( "VIEW" ) == null )
		   {
				   outputHandler.appendNormal("[ERROR] Missing parameter VIEW<br />");
		   }
		   else
		   {
		   		   // These equals tests are case-sensitive, while parse uses equalsIgnoreCase.
		   		   // product needs all four paths, developer skips IDX_gloss_path, glossary skips
		   		   // the doc, pdf and multimedia paths, and any other value is checked for all of
		   		   // them.
		   		   if ( ! parametersEnv.get ( "VIEW" ).equals ( "developer" ) )
				   {
					   if ( parametersEnv.get ( "IDX_gloss_path" ) == null )
					   {
						   outputHandler.appendNormal("[ERROR] Missing parameter IDX_gloss_path<br />");
					   }
				   }
				   if ( ! parametersEnv.get ( "VIEW" ).equals ( "glossary" )
						)
				   {
					   if ( parametersEnv.get ( "IDX_doc_path" ) == null )
					   {
						   outputHandler.appendNormal("[ERROR] Missing parameter IDX_doc_path<br />");
					   }
					   if ( parametersEnv.get ( "IDX_pdf_path" ) == null )
					   {
						   outputHandler.appendNormal("[ERROR] Missing parameter IDX_pdf_path<br />");
					   }
					   if ( parametersEnv.get ( "IDX_multimedia_path" ) == null )
					   {
						   outputHandler.appendNormal("[ERROR] Missing parameter IDX_multimedia_path<br />");
					   }
				   }
		   }
		   // IDX_techprod_path is reported whatever VIEW is, although parse only stores it when
		   // VIEW is present.
		   if ( parametersEnv.get ( "IDX_techprod_path" ) == null )
		   {
			   outputHandler.appendNormal("[ERROR] Missing parameter IDX_techprod_path<br />");
		   }
		   // The null check comes first because get returns null for an absent key.
		   if ( parametersEnv.get ( "VIEW_glossary_internal" ) != null && parametersEnv.get ( "VIEW_glossary_internal" ).equals ( "1" ) )
		   {
			   if ( parametersEnv.get ( "IDX_commprod_path" ) == null )
			   {
				   outputHandler.appendNormal("[ERROR] Missing parameter IDX_commprod_path<br />");
			   }
		   }
		   if ( parametersEnv.get ( "NLS_file" ) == null )
		   {
				   outputHandler.appendNormal("[ERROR] Missing parameter NLS_file<br />");
		   }
		   if ( parametersEnv.get ( "NLS_language" ) == null )
		   {
				   outputHandler.appendNormal("[ERROR] Missing parameter NLS_language<br />");
		   }
		   else
		   {
				   if ( parametersEnv.get ( "NLS_language" ).equals ( "CN" ) ||
						 parametersEnv.get ( "NLS_language" ).equals ( "ZH" ) )
				   {
					   // NLS_ZHdicpath is stored by loadDicPath, not by parse.
					   if ( parametersEnv.get ( "NLS_ZHdicpath" ) == null )
					   {
							   outputHandler.appendNormal("[ERROR] Missing parameter NLS_ZHdicpath");
					   }
				   }
		   }
		   outputHandler.flush ( parametersEnv, "" );
		   parametersEnv.storeArgVal ( "VIEW_usage", "0" );
		   traceHandler.setLevel ( traceSavLevel );
	  }

	public boolean parse()
	{
		// status starts true and is ANDed with each required store, so one missing required key
		// makes it false while the remaining keys are still copied.
		boolean      status      = true;
			
		traceHandler.trace ( 2, "ParseParameters, parse : begin" );
	
		if(appletCode)
		{
			// An absent TRA_level becomes "none".
			if ( ! parametersEnv.storeArgVal ( "TRA_level", applet.getParameter ( "TRA_level" ) ) )
			{
			    parametersEnv.storeArgVal ( "TRA_level","none" );
			}

			// The non-short-circuit & stores NLS_file even when VIEW is missing.
			status &= parametersEnv.storeArgVal ( "VIEW", applet.getParameter ( "VIEW" ) ) & parametersEnv.storeArgVal ( "NLS_file", applet.getParameter ( "NLS_file" ) );
			// With no VIEW, none of the index paths is read, IDX_techprod_path included.
			if ( parametersEnv.get ( "VIEW" ) != null )
			{
			    // Views are matched ignoring case. product needs gloss, doc, pdf and multimedia
			    // paths; developer needs doc, pdf and multimedia; glossary needs gloss only; any
			    // other value needs none of these. Every present VIEW needs IDX_techprod_path.
			    if ( parametersEnv.get ( "VIEW" ).equalsIgnoreCase ( "product" ) )
			    {
			 		   // Each & operand runs, so every path that is present gets stored. Example:
			 		   // VIEW=product with IDX_pdf_path absent stores the other three paths and
			 		   // sets status false.
			 		   status &= parametersEnv.storeArgVal ( "IDX_gloss_path", applet.getParameter ( "IDX_gloss_path" ) ) &
			 		             parametersEnv.storeArgVal ( "IDX_doc_path", applet.getParameter ( "IDX_doc_path" ) ) &
			 		             parametersEnv.storeArgVal ( "IDX_pdf_path", applet.getParameter ( "IDX_pdf_path" ) ) &
			 		             parametersEnv.storeArgVal ( "IDX_multimedia_path", applet.getParameter ( "IDX_multimedia_path" ) );
			    }
			    else if (  parametersEnv.get ( "VIEW" ).equalsIgnoreCase ( "developer" ) )
			    {
			 		   status &= parametersEnv.storeArgVal ( "IDX_doc_path", applet.getParameter ( "IDX_doc_path" ) ) &
			 		             parametersEnv.storeArgVal ( "IDX_pdf_path", applet.getParameter ( "IDX_pdf_path" ) ) &
			 		             parametersEnv.storeArgVal ( "IDX_multimedia_path", applet.getParameter ( "IDX_multimedia_path" ) );
			    }
			    else if ( parametersEnv.get ( "VIEW" ).equalsIgnoreCase("glossary") )
				 {
			 	  status &= parametersEnv.storeArgVal ( "IDX_gloss_path", applet.getParameter ( "IDX_gloss_path" ) );
				 }
				 status &= parametersEnv.storeArgVal ( "IDX_techprod_path", applet.getParameter ( "IDX_techprod_path" ) );
			}

			// Optional keys fall back to defaults and never affect status: IDX_gloss_folder
			// "Glossary", VIEW_glossary_all "0", VIEW_legend "1", InstalledList "", isNewTechProd
			// "false", showDescription "true".
			if ( ! parametersEnv.storeArgVal ( "IDX_gloss_folder",applet.getParameter ( "IDX_gloss_folder" ) ))
			{
			    	 parametersEnv.storeArgVal ( "IDX_gloss_folder", "Glossary" );
			}
			if ( ! parametersEnv.storeArgVal ( "VIEW_glossary_all", applet.getParameter ( "VIEW_glossary_all" ) ))
			{
			    	 parametersEnv.storeArgVal ( "VIEW_glossary_all", "0" );
			}
			// IDX_commprod_path becomes required only when VIEW_glossary_internal is given and
			// equals exactly "1"; an absent flag is stored as "0".
			if ( parametersEnv.storeArgVal ( "VIEW_glossary_internal", applet.getParameter ( "VIEW_glossary_internal" ) ))
			{
				if ( parametersEnv.get ( "VIEW_glossary_internal" ).equals ( "1" ) )
				{
			 	  status &= parametersEnv.storeArgVal ( "IDX_commprod_path", applet.getParameter ( "IDX_commprod_path" ) );
				}
			}
			else
			{
				  parametersEnv.storeArgVal ( "VIEW_glossary_internal", "0" );
			}
			if ( ! parametersEnv.storeArgVal ( "VIEW_legend", applet.getParameter ( "VIEW_legend" ) ))
			{
				parametersEnv.storeArgVal ( "VIEW_legend", "1" );
			}
			if ( ! parametersEnv.storeArgVal ( "InstalledList", applet.getParameter ( "InstalledList" ) ))
			{
				parametersEnv.storeArgVal ( "InstalledList", "" );
			}
			if ( ! parametersEnv.storeArgVal ( "isNewTechProd", applet.getParameter ( "isNewTechProd" ) ))
			{
				parametersEnv.storeArgVal ( "isNewTechProd", "false" );
			}
			if ( ! parametersEnv.storeArgVal ( "showDescription", applet.getParameter ( "showDescription" ) ))
			{
				parametersEnv.storeArgVal ( "showDescription", "true" );
			}
		}
		else
		{
			// Same keys from cmdLineEnv, that is from the --file lines. IDX_gloss_folder gets no
			// default here.
			if ( ! parametersEnv.storeArgVal ( "TRA_level", cmdLineEnv.get ( "TRA_level" ) ) )
			{
			    parametersEnv.storeArgVal ( "TRA_level","none" );
			}

			// The required-key rules and the status accumulation match the applet branch exactly.
			status &= parametersEnv.storeArgVal ( "VIEW", cmdLineEnv.get ( "VIEW" ) ) & parametersEnv.storeArgVal ( "NLS_file", cmdLineEnv.get ( "NLS_file" ) );
			if ( parametersEnv.get ( "VIEW" ) != null )
			{
			    if ( parametersEnv.get ( "VIEW" ).equalsIgnoreCase ( "product" ) )
			    {
			 		   status &= parametersEnv.storeArgVal ( "IDX_gloss_path", cmdLineEnv.get ( "IDX_gloss_path" ) ) &
			 		             parametersEnv.storeArgVal ( "IDX_doc_path", cmdLineEnv.get ( "IDX_doc_path" ) ) &
			 		             parametersEnv.storeArgVal ( "IDX_pdf_path", cmdLineEnv.get ( "IDX_pdf_path" ) ) &
			 		             parametersEnv.storeArgVal ( "IDX_multimedia_path", cmdLineEnv.get ( "IDX_multimedia_path" ) );
			    }
			    else if (  parametersEnv.get ( "VIEW" ).equalsIgnoreCase ( "developer" ) )
			    {
			 		   status &= parametersEnv.storeArgVal ( "IDX_doc_path", cmdLineEnv.get ( "IDX_doc_path" ) ) &
			 		             parametersEnv.storeArgVal ( "IDX_pdf_path", cmdLineEnv.get ( "IDX_pdf_path" ) ) &
			 		             parametersEnv.storeArgVal ( "IDX_multimedia_path", cmdLineEnv.get ( "IDX_multimedia_path" ) );
			    }
			    else if ( parametersEnv.get ( "VIEW" ).equalsIgnoreCase("glossary") )
				 {
			 	  status &= parametersEnv.storeArgVal ( "IDX_gloss_path", cmdLineEnv.get ( "IDX_gloss_path" ) );
				 }
				 status &= parametersEnv.storeArgVal ( "IDX_techprod_path", cmdLineEnv.get ( "IDX_techprod_path" ) );
			}

			parametersEnv.storeArgVal ( "IDX_gloss_folder", cmdLineEnv.get ( "IDX_gloss_folder" ) );
			if ( ! parametersEnv.storeArgVal ( "VIEW_glossary_all", cmdLineEnv.get ( "VIEW_glossary_all" ) ))
			{
			    	 parametersEnv.storeArgVal ( "VIEW_glossary_all", "0" );
			}
			if ( parametersEnv.storeArgVal ( "VIEW_glossary_internal", cmdLineEnv.get ( "VIEW_glossary_internal" ) ))
			{
				if ( parametersEnv.get ( "VIEW_glossary_internal" ).equals ( "1" ) )
				{
			 	  status &= parametersEnv.storeArgVal ( "IDX_commprod_path", cmdLineEnv.get ( "IDX_commprod_path" ) );
				}
			}
			else
			{
				  parametersEnv.storeArgVal ( "VIEW_glossary_internal", "0" );
			}
			if ( ! parametersEnv.storeArgVal ( "VIEW_legend", cmdLineEnv.get ( "VIEW_legend" ) ))
			{
				parametersEnv.storeArgVal ( "VIEW_legend", "1" );
			}
			if ( ! parametersEnv.storeArgVal ( "InstalledList", cmdLineEnv.get ( "InstalledList" ) ))
			{
				parametersEnv.storeArgVal ( "InstalledList", "" );
			}
			if ( ! parametersEnv.storeArgVal ( "isNewTechProd", cmdLineEnv.get ( "isNewTechProd" ) ))
			{
				parametersEnv.storeArgVal ( "isNewTechProd", "false" );
			}
			if ( ! parametersEnv.storeArgVal ( "showDescription", cmdLineEnv.get ( "showDescription" ) ))
			{
				parametersEnv.storeArgVal ( "showDescription", "true" );
			}
		}
	
		traceHandler.trace ( 2, "ParseParameters, parse : end" );
		// The caller gets false when at least one required key was missing; parametersEnv still
		// holds everything that was found.
		return ( status );
	}
	
	/**
	 * Returns false when NLS_ZHdicpath is absent from the active source, and then stores nothing.
	 */
	public boolean loadDicPath()
	  {
		  if ( this.appletCode )
		  {
			  return  ( this.parametersEnv.storeArgVal ( "NLS_ZHdicpath", this.applet.getParameter ( "NLS_ZHdicpath" ) ) ); 
		  }
		  else
		  {
			  return  ( this.parametersEnv.storeArgVal ( "NLS_ZHdicpath", this.cmdLineEnv.get ( "NLS_ZHdicpath" ) ) );
		  }
	  }

}
