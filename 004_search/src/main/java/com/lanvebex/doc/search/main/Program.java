/*
 * Runs a documentation search as a browser applet or from a command line, and writes the results
 * as XHTML through an output handler. init fills parametersEnv from configuration, sets the
 * language and the view, then parses the query arguments into HTMLEnv and calls doSearch. doSearch
 * uses the newSearch, searchActive and searchInit flags to choose between rerunning
 * searchEngineRun and only rewriting the search form. searchEngineRun parses glossary and document
 * XML indexes into result sets and stores them in ResultSetData. The paging methods later render
 * those stored sets, and the public filter methods edit HTMLEnv in place before searching again.
 */
package com.lanvebex.doc.search.main;

import com.lanvebex.doc.search.TestCases.CommandLineParameters.CmdLineParameters;
import com.lanvebex.doc.search.context.ContextEnv;
import com.lanvebex.doc.search.context.ParseParameters;
import com.lanvebex.doc.search.context.ParseURLArgs;
import com.lanvebex.doc.search.core.ProgramHelper;
import com.lanvebex.doc.search.core.QueryTokeniser;
import com.lanvebex.doc.search.core.SearchUtils;
import com.lanvebex.doc.search.datastore.ResultSetData;
import com.lanvebex.doc.search.mapping.doc.AllowedModules;
import com.lanvebex.doc.search.mapping.doc.ResultSet;
import com.lanvebex.doc.search.mapping.doc.StringPointer;
import com.lanvebex.doc.search.mapping.glossary.GlossaryDefineRef;
import com.lanvebex.doc.search.mapping.glossary.GlossaryResultSet;
import com.lanvebex.doc.search.mapping.glossary.GlossaryResultSetItem;
import com.lanvebex.doc.search.mapping.query.SearchPatternSet;
import com.lanvebex.doc.search.mapping.query.TokenSet;
import com.lanvebex.doc.search.nls.NlsHandler;
import com.lanvebex.doc.search.output.OutputHandler;
import com.lanvebex.doc.search.retrieveInformations.CommProdRetrieveInformations;
import com.lanvebex.doc.search.retrieveInformations.RetrieveInfoConstants;
import com.lanvebex.doc.search.retrieveInformations.TechProdRetrieveInformations;
import com.lanvebex.doc.search.trace.TraceHandler;
import com.lanvebex.doc.search.xml.stax.DocStaxParser;
import com.lanvebex.doc.search.xml.stax.GlossaryStaxParser;

import java.applet.Applet;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

import netscape.javascript.JSObject;

/**
 * Keeps search state between calls from the page: parametersEnv holds configuration, HTMLEnv holds
 * the current query arguments, and the flags decide which branch doSearch takes.
 */
public class Program extends Applet
{
	private static final long serialVersionUID = -628444656535428260L;
	
	protected boolean stop;
	/**
	 * Set true once a new search has run. doSearch tests it together with newSearch to choose the
	 * branch that only rewrites the form.
	 */
	protected boolean searchActive;
	/**
	 * True until the first output is written. It is cleared only in the glossary-only and
	 * old-query branches of doSearch.
	 */
	protected boolean searchInit;
	/**
	 * Holds the result of parseURLArgs: true when the query string differs from the previous one.
	 */
	protected boolean newSearch;
	/**
	 * True by default. False selects command-line mode, where init reads --file and
	 * searchEngineRun reads brand and commprod from cmdLineEnv.
	 */
	protected boolean appletCode;
		
	protected TraceHandler traceHandler;
	protected NlsHandler nlsHandler;
	protected OutputHandler outputHandler;
	
	protected ContextEnv parametersEnv;

	/**
	 * Replaced on each parseURLArgs call, and edited in place by the filter methods such as
	 * brandSearch.
	 */
	protected ContextEnv HTMLEnv;
	protected SearchPatternSet searchPatternSet;
	/**
	 * Filled by ParseURLArgs. Its string is compared with previousHTMLQuery to detect a changed
	 * query.
	 */
	protected StringPointer HTMLQuery;
	/**
	 * Starts as "", so the first parse that yields a non-empty query string counts as a new
	 * search.
	 */
	protected String previousHTMLQuery;
	
	/**
	 * Taken from VIEW equal to "glossary". searchEngineRun resets it to false at its start and
	 * sets it again later, so QueryTokeniser always receives false.
	 */
	protected boolean glossaryOnlyView;
	protected boolean normalView_GlossarySearchOnly; //Normal view with media=gloss
	/**
	 * Reset to 1 by each doSearch call. searchEngineRun compares it with 1 to decide whether the
	 * glossary step runs for media=all.
	 */
	protected int currentPage;
	
	// command-line arguments
	protected CmdLineParameters cmdLineEnv;
	
	/**
	 * Static, so it is shared by every instance. searchEngineRun sets it from HTMLEnv "q". The
	 * parameter of doSearch hides it inside that method.
	 */
	protected static String query = null;
	
	/**
	 * The directory of --file in command-line mode, and it is passed to every flush call. init
	 * sets it only in command-line mode.
	 */
	protected static String urlPath;
	
	/**
	 * Starts with trace level 1 and English text, so messages work before init loads the
	 * configured trace level and language file.
	 */
	public Program()
	{
		stop = false;
		searchActive = false;
		searchInit = true;
		newSearch = true;
		appletCode = true;
		moreGlossarySearch = false;
		
		traceHandler = new TraceHandler(1);
		nlsHandler = new NlsHandler(traceHandler,"EN");
		outputHandler = new OutputHandler(traceHandler,nlsHandler,this);
		parametersEnv = new ContextEnv();
		
		HTMLEnv = new ContextEnv();
		HTMLQuery = new StringPointer();
		previousHTMLQuery = "";
		
		currentPage = 1;
		
		glossaryOnlyView = false;
		normalView_GlossarySearchOnly = false;
	}
	
	/**
	 * Must be called before init, because init checks this flag first to choose between applet and
	 * command-line setup.
	 */
	public void setAppletCode(boolean val)
	{
		appletCode = val;
	}
	
	/**
	 * Needed before init when appletCode is false: init reads --file from cmdLineEnv, and a null
	 * cmdLineEnv would throw a NullPointerException.
	 */
	public void setCommandLineParameters(CmdLineParameters cmdLineParameters)
	{
		cmdLineEnv =cmdLineParameters;
	}
	
	/**
	 * Sets the base locations, loads the parameters and the language, then runs the first search.
	 * When parameter parsing or the Chinese dictionary load fails, it prints usage and returns
	 * without searching.
	 */
	public void init()
	{
		if(appletCode)
		{
			try 
			{
				// Either line can throw outside a browser context. The catch then asks the page's
				// script for the location instead.
				ProgramHelper.appletCodeBase = this.getCodeBase().toString();
				ProgramHelper.appletDocumentBase = this.getDocumentBase().toString();
			}
			catch(Exception e1)
			{
				try
				{
					String docBase = "";
					
					// fall back on the javascript function of the page
					JSObject win = JSObject.getWindow(this);
					String fn = "getAppletCodeBase";
					Object [] args = null;
					// Calls the page function getAppletCodeBase with no arguments and expects a
					// String back.
					docBase = new String((String)win.call(fn, args));
					// Collapses runs of slashes and then drops the query part. For example
					// "/docs//s/p.html?q=a" becomes "/docs/s/p.html", and the code base becomes
					// "/docs/s".
					docBase = docBase.replaceAll("[/]+","/");
					int idx = docBase.indexOf("?");
					if(idx>=0) docBase = docBase.substring(0, idx);
					
					ProgramHelper.appletCodeBase = docBase.substring(0, docBase.lastIndexOf("/"));
					ProgramHelper.appletDocumentBase = docBase;
				}
				catch(Exception e2)
				{
					// If both lookups fail, the ProgramHelper bases keep their earlier values and
					// init goes on.
					traceHandler.trace(1, 
							"Exception in getAppletCodeBase of javascript function : "+
							e2.getMessage());
				}
			}
		}
		else
		{
			final String fileParam = cmdLineEnv.get("--file");
			// Command-line mode needs a --file value containing a backslash or a slash. For example,
			// "C:\\doc\\s.html" gives "C:\\doc". If the value has neither, substring throws.
			urlPath = fileParam.substring(0,Math.max(fileParam.lastIndexOf("\\"), fileParam.lastIndexOf("/")));
			ProgramHelper.filePath = urlPath;
		}
		// A fresh environment, so values from an earlier init call are not kept.
		parametersEnv = new ContextEnv();
		ParseParameters parseParameters = new ParseParameters(traceHandler,parametersEnv,this,appletCode,cmdLineEnv);
		if(parseParameters.parse())
		{
			// Applies the configured trace level only after a successful parse.
			traceHandler.setLevel(parametersEnv.get("TRA_level"));
		  	nlsHandler.setConfigReader(ProgramHelper.convertResourceToReader(traceHandler,parametersEnv.get("NLS_file")));
		  	nlsHandler.loadLangParam();
		  	// Stores the resolved language back into parametersEnv so that the Chinese check below
		  	// and later readers see it.
		  	parametersEnv.storeArgVal("NLS_language",nlsHandler.getLanguage());
		  	
		  	// load necessary file for chinese search
		  	if(parametersEnv.get("NLS_language")!=null)
		  	{
			  	// A CN or ZH language also needs the dictionary path. If loadDicPath fails, init
			  	// stops with usage.
			  	if((parametersEnv.get("NLS_language").equalsIgnoreCase("CN") || 
			  			parametersEnv.get("NLS_language").equalsIgnoreCase("ZH"))
			  			&& !parseParameters.loadDicPath()) 
			  	{
			  		parseParameters.usage(outputHandler);
			  		return;
			  	}
		  	}
		  	
		  	// chinese dictionary path
		  	if(nlsHandler.getLanguage().equalsIgnoreCase("CN") || 
		  			nlsHandler.getLanguage().equalsIgnoreCase("ZH"))
		  	{
		  		nlsHandler.setDicPath(parametersEnv.get("NLS_ZHdicpath"));
		  	}
		  	
		  	// glossary only mode
		  	if(parametersEnv.get("VIEW").equals("glossary"))
		  	{
		  		// Makes the first doSearch take the glossary-only branch.
		  		glossaryOnlyView = true;
		  	}
		}
		else 
		{
			parseParameters.usage(outputHandler);
			return;
		}
		traceHandler.trace(2,"Program, init : analyzing parameters");
		// Index paths are copied into static ProgramHelper fields for other classes to read.
		ProgramHelper.techProdIdxPath = parametersEnv.get("IDX_techprod_path");
		ProgramHelper.commProdIdxPath = parametersEnv.get("IDX_commprod_path");
		
		// An empty string parses the arguments given by the page or the command line. doSearch("")
		// then skips parsing again and keeps newSearch as set here.
		newSearch = parseURLArgs("");
		doSearch("");
	}
	
	/**
	 * For example, the first call from init with a new query and no glossary view takes the
	 * new-search branch. A later call that brings the same query string has newSearch false and
	 * searchActive true, so it only rewrites the form.
	 */
	protected void doSearch(String query)
	{
		showStatus(nlsHandler.getText("SearchEngineInitialization"));
		traceHandler.trace(2,"Program, init : check query");
		// An empty query skips re-parsing. This keeps any HTMLEnv values edited in place by the
		// filter methods below. Past start-up only those methods send it, and it runs a new search.
		if(!query.equals("")) newSearch = parseURLArgs(query);
		else if(!searchInit) newSearch = true;
		currentPage=1;
		
		traceHandler.trace(2,"Program, init : check state");
		// The glossary-only view at start-up runs the search, then writes the form. The flag
		// passed to writeNLSSearch is true when the highlight terms contain "xreftag".
		if(glossaryOnlyView&&searchInit) // glossary only view
		{
			searchEngineRun();
			if(searchPatternSet.getHighlightTerms().contains("xreftag"))
				outputHandler.writeNLSSearch(parametersEnv,HTMLEnv,true);
			else outputHandler.writeNLSSearch(parametersEnv,HTMLEnv,false);
			outputHandler.flush(parametersEnv,urlPath);
			searchInit=false;
		}
		else if(!newSearch&&(searchActive || searchInit)) // old query
		{
			outputHandler.writeNLSSearch(parametersEnv,HTMLEnv,false);
			outputHandler.flush(parametersEnv,urlPath);
			searchInit=false;
		}
		// new search
		else
		{
			// In command-line mode the form is not written, and only the results are flushed.
			outputHandler.clean();
			searchEngineRun();
			if(appletCode)
			{
				outputHandler.writeNLSSearch(parametersEnv,HTMLEnv,false);
			}
		    
			showStatus(nlsHandler.getText("SearchEnginePaginatesResults"));
			outputHandler.flush(parametersEnv,urlPath);
			searchActive = true;
		}
	}
	
	/**
	 * Replaces HTMLEnv and HTMLQuery on every call, so filter edits made in place are lost when a
	 * non-empty query arrives. Returns true and records the string only when it differs from
	 * previousHTMLQuery.
	 */
	protected boolean parseURLArgs(String query)
	{
		HTMLEnv = new ContextEnv();
		HTMLQuery = new StringPointer();
		ParseURLArgs parseURLArgs = new ParseURLArgs(traceHandler,nlsHandler,HTMLEnv,HTMLQuery,this,appletCode,cmdLineEnv);
		parseURLArgs.parse(query);
		if(previousHTMLQuery.equals(HTMLQuery.getStr())) return false;
		else
		{
			previousHTMLQuery = HTMLQuery.getStr();
			return true;
		}
	}
	
	/**
	 * Builds the allowed module list, then runs the glossary step and the document steps when
	 * there is a query, or lists glossary topics by letter when there is none. Each step parses an
	 * XML index stream unless a stored result set is reused.
	 */
	public void searchEngineRun()
	{
		final String DOCSEARCH_TYPE_PARAM = "searchType";
		final String DOCSEARCH_TYPE_DOC = "doc";
		traceHandler.trace(2,"Program, searchEngineRun : begin");
		
		long timing = (System.currentTimeMillis());
		boolean docSearched = false;
		
		glossaryOnlyView = false;
		normalView_GlossarySearchOnly = false; //media=gloss
		GlossaryResultSet glossaryResultSet = null;
		ResultSet docSet = new ResultSet();
		boolean isAlreadyCached = false;
		boolean isDocAlreadyCached = false;
		// A value of "1" is passed on to the glossary A–Z list output.
		boolean willGlossarySearchAll = parametersEnv.get("VIEW_glossary_all").equals("1");
		
		 outputHandler.clean();
		// Integer.parseInt("1") is 1, so the status is shown only on page 1.
		if(currentPage==Integer.parseInt("1")) showStatus(nlsHandler.getText("SearchEngineAnalyzesYourQuery"));
		query = HTMLEnv.get("q");
		QueryTokeniser queryTokeniser = new QueryTokeniser(nlsHandler,traceHandler,query,glossaryOnlyView);
		TokenSet tokenSet = queryTokeniser.parseQueryText();
		traceHandler.trace(2,"Program, searchEngineRun : query tokenised : "+tokenSet);
		searchPatternSet = new SearchPatternSet(nlsHandler,tokenSet,HTMLEnv);
		traceHandler.trace(3,"Program, searchEngineRun : searching : "+searchPatternSet);

		AllowedModules allowedModules = new AllowedModules();
		AllowedModules allowedTechModules = new AllowedModules();
		AllowedModules allowedCommModules = new AllowedModules();
		TechProdRetrieveInformations techProdRetrieveInformations = new TechProdRetrieveInformations(traceHandler);
		CommProdRetrieveInformations commProdRetrieveInformations;
		
		// The "false" form omits quadrant and guide from the module filter.
		if (parametersEnv.get("isNewTechProd").equals("false"))
			allowedTechModules=techProdRetrieveInformations.genAllowedModulesList(HTMLEnv.get("brand"),
					HTMLEnv.get("dom"),HTMLEnv.get("prod"),HTMLEnv.get("devlang"),HTMLEnv.get("contextscope"),HTMLEnv.get("offeringscope"),
					parametersEnv.get("VIEW").equals("developer"));
		else
			allowedTechModules=techProdRetrieveInformations.genAllowedModulesList( HTMLEnv.get("quadrant"),HTMLEnv.get("brand"),
					HTMLEnv.get("dom"),HTMLEnv.get("prod"),HTMLEnv.get("guide"),HTMLEnv.get("devlang"),HTMLEnv.get("contextscope"),HTMLEnv.get("offeringscope"),
					parametersEnv.get("VIEW").equals("developer"));
		
		
		// With VIEW_glossary_internal "1", a commercial module list is also built. Its brand and
		// commprod come from HTMLEnv in applet mode and from cmdLineEnv otherwise.
		if(parametersEnv.get("VIEW_glossary_internal").equals("1")) // merge intersection 
		{
			commProdRetrieveInformations = new CommProdRetrieveInformations(traceHandler);
			if(appletCode)
			{
			allowedCommModules=commProdRetrieveInformations.genAllowedModulesList(HTMLEnv.get("brand"),HTMLEnv.get("commprod"));
			}
			else{
				allowedCommModules=commProdRetrieveInformations.genAllowedModulesList(cmdLineEnv.get("brand"),cmdLineEnv.get("commprod"));
			}
			// merging rules
			if(allowedTechModules.getAllAllowed())allowedModules = allowedCommModules;
			else if(allowedCommModules.getAllAllowed())allowedModules = allowedTechModules;
			else // intersection
			{
				// Intersection in the order of the commercial list. For example, commercial {a,b}
				// and technical {b,c} give {b}. The break stops after the first match for each
				// commercial entry.
				for(String comS : allowedCommModules)
				{
					for(String techS : allowedTechModules)
					{
						if(comS.equals(techS))
						{
							allowedModules.add(comS);
							break;
						}
					}
				}
			}	
		}
		else // only tech modules
		{
			allowedModules=allowedTechModules;
		}
		
		// media params
		String media = HTMLEnv.get("media");
		// media=gloss means a normal view that shows only glossary results. That flag skips the
		// document steps below.
		if(media.equals("gloss")) normalView_GlossarySearchOnly = true;
		if(parametersEnv.get("VIEW").equals("glossary"))
	  	{
	  		glossaryOnlyView = true;
	  	}
		
		// reuse the stored result sets depending on the search type
		String doctype = null;
		// If the lookup throws, doctype stays null and no stored result sets are reused.
		try{
			 doctype = HTMLEnv.get(DOCSEARCH_TYPE_PARAM); 
		}catch(Exception e)
		{
			traceHandler.trace(3,"Program, searchEngineRun : searching : " +
					"Normal Search will be initiated");
		}
		if(doctype != null)
		{
			// document view stored previously or not search yet
			if(doctype.equals(DOCSEARCH_TYPE_DOC))
			{
				// A "doc" search reuses stored sets only when both the document set and the
				// glossary set exist. Any other searchType reuses only the glossary set.
				if(ResultSetData.getDocResultSetData()!=null && ResultSetData.getGlossaryResultSetData()!=null)
				{
					docSet = ResultSetData.getDocResultSetData(); // do not create the docSet object
					isDocAlreadyCached = true;
					glossaryResultSet = ResultSetData.getGlossaryResultSetData();
					isAlreadyCached = true;
				}
			}
			else // glossary view stored previously or not search yet
			{
				if(ResultSetData.getGlossaryResultSetData()!=null)
				{
					glossaryResultSet = ResultSetData.getGlossaryResultSetData();
					isAlreadyCached = true;
				}
			}
		}
		
		// step one : glossary computing STAX
		// must be done before document results
		// run only if search all (all) and first page, search glossary only (gloss) or glossary view with a page
		if(query!=null&&!query.equals(""))
		{
			// Runs for media=gloss, for media=all on page 1, or for the glossary view with a page
			// argument, and only when a glossary index path is configured.
			if((
					(
							media.equals("gloss") ||
							(
									media.equals("all") &&
									currentPage==Integer.parseInt("1")
							)
					)
					||
					(
							glossaryOnlyView &&
							HTMLEnv.get("page")!=null
					)
			  )
			&&
					(parametersEnv.get("IDX_gloss_path")!=null && 
							!parametersEnv.get("IDX_gloss_path").equals(""))
					)
			{
				if(glossaryOnlyView)
				{
				// Writes the A–Z list with no letter selected, because a query is being shown.
				outputHandler.appendGlossaryAZList(previousHTMLQuery,"",willGlossarySearchAll);
				}
				traceHandler.trace(2,"Program, searchEngineRun : glossary search");
				showStatus(nlsHandler.getText("SearchEngineComputesGlossaryResults"));
				InputStream inputStream = 
				ProgramHelper.convertResourceToInputStream(traceHandler,parametersEnv.get("IDX_gloss_path"));
				
				// When a stored set is reused, the parser is given that set and parseXML is
				// skipped below.
				if(isAlreadyCached==false) glossaryResultSet = new GlossaryResultSet(traceHandler,RetrieveInfoConstants.GLOSSARY_FULL_DEF);
				GlossaryStaxParser glossaryStaxParser = 
					new GlossaryStaxParser(nlsHandler,traceHandler,
						inputStream,searchPatternSet,HTMLEnv.get("define"),glossaryResultSet,allowedModules);
				
				if (searchPatternSet.hasQuotedQueries() && !searchPatternSet.getHighlightTerms().contains("xreftag")){
					try{
					String searchPat = searchPatternSet.getQuotedSearchQueries().getFirst(); 
					// Compiles the first quoted phrase as a literal bounded by punctuation or
					// blank on both sides. For example, "web app" matches " web app." but not "web
					// apps". A failure is traced and the search goes on.
					SearchUtils.p = Pattern.compile("[\\p{Punct}\\p{Blank}]" + Pattern.quote(searchPat) + "[\\p{Punct}\\p{Blank}]");}
					catch(Exception e1){traceHandler.trace(1,"Program, searchEngineRun : "+e1.getMessage());}
				}
				
				if(!searchPatternSet.getHighlightTerms().contains("xreftag"))
				{
					if(isAlreadyCached==false) glossaryStaxParser.parseXML();
				}
				else
				{
					try
					{
						// Takes the entry straight from the query, for example
						// "[xreftagabc.xmlid7]". Dropping the outer characters and the "xreftag"
						// prefix gives "abc.xmlid7", so idRef is "id7" and the path is
						// "Glossary/abc.xml". Any exception from this slicing is traced, and no
						// item is added.
						String xmlData = HTMLEnv.get("q");
						xmlData = xmlData.substring(1,xmlData.length()-1).substring("xreftag".length());
						String xmlEntry = xmlData;
						int xmlEntryIdx = xmlEntry.indexOf(".xml");
						String idRef = xmlEntry.substring(xmlEntryIdx+4);
						xmlData = xmlData.substring(0,xmlData.indexOf(".xml")+4);
						String glossFolder = "Glossary";
						if(parametersEnv.get("IDX_gloss_folder")!=null) glossFolder = parametersEnv.get("IDX_gloss_folder"); 
						xmlData = glossFolder+"/"+xmlData;
						GlossaryResultSetItem item = new GlossaryResultSetItem(idRef);
						item.getDefinfos().add(new GlossaryDefineRef(xmlData));
						glossaryResultSet.add(item);
					}
					catch(Exception e){traceHandler.trace(1,"Program, searchEngineRun : "+e.getMessage());}
				}
				
				try
				{
					inputStream.close();
				}
				catch(Exception e)
				{traceHandler.trace(1,"Program, searchEngineRun : "+e.getMessage());}
				// In command-line mode the glossary results are neither appended nor stored for
				// paging.
				if(appletCode)
				{
					outputHandler.appendGlossary(glossaryResultSet.toXHTML(nlsHandler,
							glossaryOnlyView||normalView_GlossarySearchOnly,
							currentPage,previousHTMLQuery));
					// for paging
					ResultSetData.setGlossaryResultSetObj(glossaryResultSet);
				}
			}
		
		// The document steps run only when neither glossary view is active. Every index parses
		// into the same docSet, so results from all three accumulate.
		if(!glossaryOnlyView&&!normalView_GlossarySearchOnly) // not glossary nor gloss view
		{
			// step one : documents computing TXT
			if(media.equals("all")||media.equals("txt"))
			{
				traceHandler.trace(2,"Program, searchEngineRun : doc search");
				showStatus(nlsHandler.getText("SearchEngineComputesTxtResults")+
						" ["+nlsHandler.getText("page")+" "+currentPage+"]");
				InputStream inputStream = 
				ProgramHelper.convertResourceToInputStream(traceHandler,parametersEnv.get("IDX_doc_path"));
				
				DocStaxParser docStaxParser =
					new DocStaxParser(nlsHandler,traceHandler,
						inputStream,HTMLEnv,searchPatternSet,docSet, allowedModules);
				if(isDocAlreadyCached==false) docStaxParser.parseXML();
				try
				{inputStream.close();}
				catch(Exception e)
				{traceHandler.trace(1,"Program, searchEngineRun : "+e.getMessage());}
				docSearched = true;
			}
			// step two : documents computing PDF
			if(media.equals("all")||media.equals("txt"))
			{
				traceHandler.trace(2,"Program, searchEngineRun : pdf search");
				showStatus(nlsHandler.getText("SearchEngineComputesPdfResults")+
						" ["+nlsHandler.getText("page")+" "+currentPage+"]");
				InputStream inputStream = 
				ProgramHelper.convertResourceToInputStream(traceHandler,parametersEnv.get("IDX_pdf_path"));

				DocStaxParser docStaxParser =
					new DocStaxParser(nlsHandler,traceHandler,
						inputStream,HTMLEnv,searchPatternSet,docSet, allowedModules);
				if(isDocAlreadyCached==false) docStaxParser.parseXML();
				try
				{inputStream.close();}
				catch(Exception e)
				{traceHandler.trace(1,"Program, searchEngineRun : "+e.getMessage());}
				docSearched = true;
			}
			// step three : video & screencasts computing
			if(media.equals("all")||media.equals("multimedia"))
			{
				traceHandler.trace(2,"Program, searchEngineRun : multimedia search");
				showStatus(nlsHandler.getText("SearchEngineComputesMultimediaResults")+
						" ["+nlsHandler.getText("page")+" "+currentPage+"]");
				InputStream inputStream = 
				ProgramHelper.convertResourceToInputStream(traceHandler,parametersEnv.get("IDX_multimedia_path"));

				DocStaxParser docStaxParser =
					new DocStaxParser(nlsHandler,traceHandler,
						inputStream,HTMLEnv,searchPatternSet,docSet, allowedModules);
				if(isDocAlreadyCached==false) docStaxParser.parseXML();
				try
				{inputStream.close();}
				catch(Exception e)
				{traceHandler.trace(1,"Program, searchEngineRun : "+e.getMessage());}
				docSearched = true;
			}
			
			// step four : display results
			String docSetXHTML = "";
			
			traceHandler.trace(2,"Program, searchEngineRun : display results");
			showStatus(nlsHandler.getText("SearchEnginePaginatesResults")+
					" ["+nlsHandler.getText("page")+" "+currentPage+"]");
			// The set is always rendered for currentPage and stored for paging. It is shown only
			// when at least one media step ran, so an unmatched media value renders nothing
			// visible.
			docSetXHTML = docSet.toXHTML(traceHandler, nlsHandler, RetrieveInfoConstants.DOC_SHORTDESC, searchPatternSet,
					currentPage,previousHTMLQuery,appletCode, parametersEnv.get("showDescription").equals("true"), parametersEnv.get("isNewTechProd").equals("true"), false);
				// for paging
				ResultSetData.setDocResultSetData(docSet);
			
			if(docSearched)
			{
				outputHandler.appendNormal(docSetXHTML);
			}
		}
		// Elapsed milliseconds divided by 1000. For example, 1500 ms shows "1.5 second(s)".
		showStatus(nlsHandler.getText("SearchEngineDone")+": "+
				(((double)(System.currentTimeMillis()-timing))/(double)1000)+" second(s)");
		}
		else // no query
		{
			// With no query, the form is written only when a glossary index is configured. Topics
			// are listed only in the glossary view.
			if(parametersEnv.get("IDX_gloss_path")!=null && 
					!parametersEnv.get("IDX_gloss_path").equals(""))
			{
				outputHandler.writeNLSSearch(parametersEnv,HTMLEnv,false);
				
				if(glossaryOnlyView)
				{
					String letterStr = HTMLEnv.get("glossaryLetter");
					// With no letter given, the list defaults to topics starting with "A".
					if(letterStr==null) letterStr="A";
					traceHandler.trace(2,"Program, searchEngineRun : glossary AZ view");
					outputHandler.appendGlossaryAZList(previousHTMLQuery,letterStr,willGlossarySearchAll);
					// no query, just list all topics
					// based on the first letter
					InputStream inputStream = 
						ProgramHelper.convertResourceToInputStream(traceHandler,parametersEnv.get("IDX_gloss_path"));
					if(isAlreadyCached==false)
					{
						// This constructor filters by the first letter, not by search patterns. A
						// stored set, when present, is rendered without parsing.
						glossaryResultSet = new GlossaryResultSet(traceHandler,RetrieveInfoConstants.GLOSSARY_FULL_DEF);
						GlossaryStaxParser glossaryStaxParser = new GlossaryStaxParser(nlsHandler,traceHandler,inputStream,
							glossaryResultSet, allowedModules, true, letterStr);
						glossaryStaxParser.parseXML();
					}
					
					try
					{
						inputStream.close();
					}
					catch(IOException e1)
					{}
					outputHandler.appendGlossary(glossaryResultSet.toXHTML(nlsHandler,glossaryOnlyView,
					currentPage,previousHTMLQuery));
					outputHandler.flush(parametersEnv,urlPath);
					ResultSetData.setGlossaryResultSetObj(glossaryResultSet);
				}
			}
		}
		traceHandler.trace(2,"Program, searchEngineRun : end");
	}
	
	/**
	 * In applet mode, sets the browser status and the output handler's status. In command-line
	 * mode it only traces at level 3.
	 */
	public void showStatus(String text)
	{
		if(appletCode)
		{
			super.showStatus(text);
			outputHandler.flushStatus(text);
			traceHandler.trace(3,"Program, showStatus : message : "+text);
		}
		else 	traceHandler.trace(3,"Program, showStatus : message : "+text);
	}
	
	public String getAppletInfo()
	{
	    return "(c) 2009-2014 Example Vendor, Alex Sample - Jordan Placeholder - Casey Demo - Robin Test";
	}
	
	//needed for JS interactive search
	protected boolean moreGlossarySearch;
	/**
	 * Appends the current offering and context scopes from HTMLEnv, so they survive the fresh
	 * parse in parseURLArgs. A non-empty text always makes doSearch parse again.
	 */
	public void searchFromJs(String text, boolean moreGlossarySearchPar)
	{
		moreGlossarySearch = moreGlossarySearchPar;
		System.out.println(text);
		String addStrCS = "&contextscope="+HTMLEnv.get("contextscope");
		
		String addStrOS = "&offeringscope="+HTMLEnv.get("offeringscope");
		
		text+=addStrOS+addStrCS;
		
		doSearch(text);
	}
	
	/**
	 * Selects one quadrant and resets brand, domain, product and guide to "all". doSearch("")
	 * after start-up forces a new search on the edited HTMLEnv.
	 */
	public void quadrantSearch(String text)
	{
		outputHandler.removeNLSSearch();
		HTMLEnv.remove("quadrant");
		HTMLEnv.storeArgVal("quadrant", text);
		HTMLEnv.remove("brand");
		HTMLEnv.storeArgVal("brand","all");
		HTMLEnv.remove("dom");
		HTMLEnv.storeArgVal("dom","all");
		HTMLEnv.remove("prod");
		HTMLEnv.storeArgVal("prod","all");
		HTMLEnv.remove("guide");		
		HTMLEnv.storeArgVal("guide","all");
		doSearch("");		
	}
	
	/**
	 * Quadrant and guide are reset only when isNewTechProd is "true", because only that form of
	 * genAllowedModulesList reads them.
	 */
	public void brandSearch(String text)
	{
		outputHandler.removeNLSSearch();
		HTMLEnv.remove("brand");
		HTMLEnv.storeArgVal("brand",text);
		HTMLEnv.remove("dom");
		HTMLEnv.storeArgVal("dom","all");
		HTMLEnv.remove("prod");
		HTMLEnv.storeArgVal("prod","all");
		if (parametersEnv.get("isNewTechProd").equals("true")) {
			HTMLEnv.remove("quadrant");
			HTMLEnv.storeArgVal("quadrant","all");
			HTMLEnv.remove("guide");
			HTMLEnv.storeArgVal("guide","all");
		}
		doSearch("");
	}
	/**
	 * Filters by domain and resets brand and product, plus quadrant and guide in the newer product
	 * mode.
	 */
	public void domainSearch(String text)
	{
		outputHandler.removeNLSSearch();
		HTMLEnv.remove("brand");
		HTMLEnv.storeArgVal("brand","all");
		HTMLEnv.remove("dom");
		HTMLEnv.storeArgVal("dom",text);
		HTMLEnv.remove("prod");
		HTMLEnv.storeArgVal("prod","all");
		if (parametersEnv.get("isNewTechProd").equals("true")) {
			HTMLEnv.remove("quadrant");
			HTMLEnv.storeArgVal("quadrant","all");
			HTMLEnv.remove("guide");
			HTMLEnv.storeArgVal("guide","all");
		}
		doSearch("");
	}
	/**
	 * Filters by product and resets brand and domain, plus quadrant and guide in the newer product
	 * mode.
	 */
	public void productSearch(String text)
	{
		outputHandler.removeNLSSearch();
		HTMLEnv.remove("brand");
		HTMLEnv.storeArgVal("brand","all");
		HTMLEnv.remove("dom");
		HTMLEnv.storeArgVal("dom","all");
		HTMLEnv.remove("prod");
		HTMLEnv.storeArgVal("prod",text);
		if (parametersEnv.get("isNewTechProd").equals("true")) {
			HTMLEnv.remove("quadrant");
			HTMLEnv.storeArgVal("quadrant","all");
			HTMLEnv.remove("guide");
			HTMLEnv.storeArgVal("guide","all");
		}
		doSearch("");
	}
	/**
	 * Resets every other filter to "all", whatever the isNewTechProd setting.
	 */
	public void guideSearch(String text)
	{
		outputHandler.removeNLSSearch();
		HTMLEnv.remove("quadrant");
		HTMLEnv.storeArgVal("quadrant", "all");
		HTMLEnv.remove("brand");
		HTMLEnv.storeArgVal("brand","all");
		HTMLEnv.remove("dom");
		HTMLEnv.storeArgVal("dom","all");
		HTMLEnv.remove("prod");
		HTMLEnv.storeArgVal("prod","all");
		HTMLEnv.remove("guide");
		HTMLEnv.storeArgVal("guide",text);
		doSearch("");
	}
	
	// shows one page of the stored document results
	public void searchPage(String pageStr)
	{
		int page = Integer.parseInt(pageStr);
		String resultStr = "";
		
		// Glossary lines are added only on page 1, and are rendered with currentPage, which
		// doSearch leaves at 1.
		if(page==1 && ResultSetData.glossaryResultSetObj!=null) // write glossary lines only once
		resultStr+=
			ResultSetData.glossaryResultSetObj.toXHTML(nlsHandler,
					glossaryOnlyView||normalView_GlossarySearchOnly,currentPage,previousHTMLQuery); 
		
		resultStr+=
			ResultSetData.docResultSetObj.toXHTML(traceHandler, nlsHandler, RetrieveInfoConstants.DOC_SHORTDESC, searchPatternSet,
				page,previousHTMLQuery,appletCode, parametersEnv.get("showDescription").equals("true"), parametersEnv.get("isNewTechProd").equals("true"), false);
		outputHandler.clean();
		outputHandler.appendNormal(resultStr);
		outputHandler.flush(parametersEnv,urlPath);
	}
	
	/**
	 * Renders the stored glossary set for the given page. The A–Z list is left out when the page
	 * script asked for more glossary results through searchFromJs.
	 */
	public void glossarySearchPage(String pageStr)
	{
		int page = Integer.parseInt(pageStr);
		outputHandler.clean();
		
		if(!moreGlossarySearch)
		{
			outputHandler.appendGlossaryAZList(previousHTMLQuery,HTMLEnv.get("glossaryLetter"),parametersEnv.get("VIEW_glossary_all").equals("1"));
		}
		outputHandler.appendGlossary(ResultSetData.glossaryResultSetObj.toXHTML(nlsHandler,
				glossaryOnlyView||normalView_GlossarySearchOnly,page,previousHTMLQuery));
		outputHandler.flush(parametersEnv,urlPath);
	}
}
