/*
 * Builds the search engine's in-memory indexes once, at startup. init turns the raw parameters
 * into the context table and sets the trace level from it. It then fills the static paths in
 * ProgramHelper and loads the language settings. Next it reads the installed-module list, the
 * module index, the mandatory document index and the optional pdf, multimedia and glossary indexes
 * into the tables held as fields. The three IdxStaxParser runs all receive the same module,
 * reference and word tables. Any failing step returns false before initDone is set.
 */
package com.lanvebex.doc.search.program;

import com.lanvebex.doc.search.context.ContextHashtable;
import com.lanvebex.doc.search.context.ParametersHashtable;
import com.lanvebex.doc.search.context.ParseParameters;
import com.lanvebex.doc.search.core.ProgramHelper;
import com.lanvebex.doc.search.mapping.doc.AllowedModules;
import com.lanvebex.doc.search.mapping.doc.ModuleHashtable;
import com.lanvebex.doc.search.mapping.doc.ReferenceHashtable;
import com.lanvebex.doc.search.mapping.doc.WordHashtable;
import com.lanvebex.doc.search.mapping.glossary.GlossRefHashtable;
import com.lanvebex.doc.search.nls.NlsHandler;
import com.lanvebex.doc.search.retrieveInformations.ModuleRetrieveInformations;
import com.lanvebex.doc.search.trace.TraceHandler;
import com.lanvebex.doc.search.xml.stax.GlossaryStaxParser;
import com.lanvebex.doc.search.xml.stax.IdxStaxParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Program {
    /**
     * Set to true only as the last step of an init call that passed every step.
     */
    protected boolean               initDone                = false;
    protected boolean               testMode                = false;	                    // Used to tell wether the index creation is in test mode or not
    protected boolean               testDone                = false;	                    // Used to tell when test mode is done
    /**
     * Starts at level 1 and is shared with nlsHandler and every parser built in init; init
     * replaces the level with TRA_level once parameters are parsed, so earlier traces use level 1.
     */
    protected TraceHandler          traceHandler            = new TraceHandler(1);
    protected NlsHandler            nlsHandler              = new NlsHandler(traceHandler);
    protected ContextHashtable      contextHashtable        = new ContextHashtable();       // Mapping of all parameters
    /**
     * Stays null until setParameters is called; init reads "--file" from it and passes it to
     * ParseParameters, so setParameters must come first.
     */
    protected ParametersHashtable   parametersHashtable;                                    // Mapping of initial program parameters
    protected AllowedModules        installedModules        = new AllowedModules();         // List of allowed installed modules
    protected ModuleHashtable       moduleHashtable         = new ModuleHashtable();        // Mapping module numbers / module descriptions
	
    /**
     * The same instance is handed to the doc, pdf and multimedia parsers, so all three index
     * sources land in one table.
     */
    protected ReferenceHashtable    referenceHashtable      = new ReferenceHashtable();		// Mapping word occurrences / document references

    /**
     * Created in the constructor and, like referenceHashtable, shared by every IdxStaxParser run
     * in init.
     */
    protected WordHashtable         wordHashtable;      // Mapping words / word occurrences
    protected GlossRefHashtable     glossRefHashtable       = new GlossRefHashtable();

    public Program() {
        wordHashtable = new WordHashtable();
    }
		
    // Method use to tell wether the engine should be tested or not
    public void setTestMode(boolean mode) {testMode = mode;}

    // Tells whether test mode is done
    public boolean stopTest() {
        return testDone;
    }
		
    // Sets the initial program parameters
    public void setParameters(ParametersHashtable paramHashtable) {
        // Keeps the caller's table itself, so entries the caller changes before init are seen by
        // it.
        parametersHashtable = paramHashtable;		
    }	
		
    // Initialize CasSearch (once for all)
    public boolean init() {
        // initTime times the whole initialization, while lastTime is reset after each step so
        // every status message reports only that step.
        long initTime = System.currentTimeMillis();
        showStatus("Search engine initialization...");

        long lastTime = System.currentTimeMillis();

        ParseParameters parseParameters = new ParseParameters(traceHandler, contextHashtable, parametersHashtable);
        // On a parse failure the usage text is shown and init stops before touching the trace
        // level, paths or indexes.
        if (! parseParameters.parse()) {
        	parseParameters.usage();
        	return false;
        }
        
        // Done only after parsing, because TRA_level exists in contextHashtable only once parse
        // has filled it.
        traceHandler.setLevel(contextHashtable.get("TRA_level"));
        
        // calculate ProgramHelper.filePath
        String filePath = parametersHashtable.get("--file");
        String urlPath;
        // The backslash is checked first, so "a\b/c.html" gives "a"; "/opt/doc/index.html" gives
        // "/opt/doc" with no trailing slash, and a bare "index.html" gives "./".
        if (filePath.lastIndexOf("\\") >=0) {
            urlPath = filePath.substring(0, filePath.lastIndexOf("\\"));
        }
        else if (filePath.lastIndexOf("/") >=0) {
            urlPath = filePath.substring(0,filePath.lastIndexOf("/"));
        }
        else urlPath = "./";
        // ProgramHelper.filePath is static, so this value is seen process-wide by every later
        // ProgramHelper user.
        ProgramHelper.filePath = urlPath;
        traceHandler.trace(2, "Program, init : set ProgramHelper.filePath = " + ProgramHelper.filePath);
        
        ProgramHelper.moduleIdxPath = contextHashtable.get("IDX_module_path");
        traceHandler.trace(2, "Program, init : set ProgramHelper.moduleIdxPath = " + ProgramHelper.moduleIdxPath);
                
        traceHandler.trace(2, "Program, init : call nlsHandler.setConfigReader(...)");
        // The config reader has to be set before loadProperties, and the language must be loaded
        // before it is stored back into the context as NLS_language.
        nlsHandler.setConfigReader(ProgramHelper.convertResourceToReader(traceHandler, contextHashtable.get("NLS_file")));
        traceHandler.trace(2, "Program, init : call nlsHandler.loadProperties()");
        nlsHandler.loadProperties();
        nlsHandler.loadLanguageProperty();
        contextHashtable.storeArgVal("NLS_language", nlsHandler.getLanguage());

        // Only CN or ZH, in any case, needs the extra dictionary path; if it cannot be loaded init
        // shows usage and fails.
        if(nlsHandler.getLanguage().equalsIgnoreCase("CN") ||
        		nlsHandler.getLanguage().equalsIgnoreCase("ZH")) {
        	if (! parseParameters.loadZHDicPathParameter()) {
            	parseParameters.usage();
            	return false;        		
        	}
        	nlsHandler.setDicPath(contextHashtable.get("NLS_ZHdicpath"));
        }
        	
        // load list of installed modules
        traceHandler.trace(2, "Program, init : create list of installed modules...");
        String installedListFile = contextHashtable.get("InstalledList");
        // An empty InstalledList value skips the file and marks every module as allowed; otherwise
        // each line read, blank ones included, is added verbatim.
        if (! installedListFile.equals("")) {
            InputStream in = ProgramHelper.convertResourceToInputStream(traceHandler, installedListFile);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String str;
            try {
                while ((str = br.readLine()) != null) {
                    traceHandler.trace(3, "Program, init : add installed module " + str);
                    installedModules.add(str);
                }
            }
            catch (IOException ex) {
                traceHandler.trace(1,"Program, init : " + ex.getMessage());
                // A read error aborts init, but the finally block still closes the reader first.
                return false;
            }
            finally {
                try {
                    br.close();
                }
                catch (IOException ex) {
                    traceHandler.trace(1,"Program, init : " + ex.getMessage());
                }
            }
        }
        else installedModules.setAllAllowed(true);
        // Milliseconds divided by 1000.00 give fractional seconds, so 1534 ms is shown as 1.534.
        showStatus("Loading list of installed modules took " + ((System.currentTimeMillis() - lastTime) / 1000.00) + " second(s)");
        lastTime = System.currentTimeMillis();
        
        // Load and parse module_idx.xml
        traceHandler.trace(2, "Program, init : load and parse module_idx.xml...");
        // Built with installedModules, so the module list must already be complete; the filled
        // moduleHashtable is then handed to the index parsers below.
        ModuleRetrieveInformations moduleRetrieveInformations = new ModuleRetrieveInformations(traceHandler, nlsHandler, installedModules);
        moduleRetrieveInformations.fillModuleHashtable(moduleHashtable);
	showStatus("Loading and parsing module_idx.xml took " + ((System.currentTimeMillis() - lastTime) / 1000.00) + " second(s)");
	lastTime = System.currentTimeMillis();
	        
        // Load and parse doc_idx.xml
        traceHandler.trace(2, "Program, init : load and parse doc_idx.xml...");
        // The doc index has no empty-path check, unlike the three indexes after it, so it is
        // always loaded; the inner finally closes the stream even if parseXML throws, and an
        // IOException from either opening, parsing or closing ends init with false.
        try {
            InputStream idx_doc_path = ProgramHelper.convertResourceToInputStream(traceHandler, contextHashtable.get("IDX_doc_path"));
            try {
                IdxStaxParser docParser = new IdxStaxParser(nlsHandler, traceHandler, idx_doc_path, moduleHashtable, referenceHashtable, wordHashtable);
                docParser.parseXML();
            }
            finally {
                idx_doc_path.close();
            }
        }
        catch (IOException ex) {
        	traceHandler.trace(1, "Program, init, doc_idx.xml : " + ex.getMessage());
            return false;
        }

        showStatus("Loading and parsing doc_idx.xml took " + ((System.currentTimeMillis() - lastTime) / 1000.00) + " second(s)");
        lastTime = System.currentTimeMillis();

       	// Load and parse pdf_idx.xml
       	if (!"".equals(contextHashtable.get("IDX_pdf_path"))) {
            traceHandler.trace(2, "Program, init : load and parse pdf_idx.xml...");
            try {
                InputStream idx_pdf_path = ProgramHelper.convertResourceToInputStream(traceHandler, contextHashtable.get("IDX_pdf_path"));
                try {
                    IdxStaxParser pdfParser = new IdxStaxParser(nlsHandler, traceHandler, idx_pdf_path, moduleHashtable, referenceHashtable, wordHashtable);
                    pdfParser.parseXML();
                }
                finally {
                    idx_pdf_path.close();
                }
            }
            catch (IOException ex) {
        	traceHandler.trace(1, "Program, init, pdf_idx.xml : " + ex.getMessage());
                return false;	
            }

            showStatus("Loading and parsing pdf_idx.xml took " + ((System.currentTimeMillis() - lastTime) / 1000.00) + " second(s)");
            lastTime = System.currentTimeMillis();
       	}

	// Load and parse multimedia_idx.xml
	if (!"".equals(contextHashtable.get("IDX_multimedia_path"))) {
            traceHandler.trace(2, "Program, init : load and parse multimedia_idx.xml...");
            try {
                InputStream idx_multimedia_path = ProgramHelper.convertResourceToInputStream(traceHandler, contextHashtable.get("IDX_multimedia_path"));
                try {
                    IdxStaxParser multimediaParser = new IdxStaxParser(nlsHandler, traceHandler, idx_multimedia_path, moduleHashtable, referenceHashtable, wordHashtable);
                    multimediaParser.parseXML();
                }
                finally {
                    idx_multimedia_path.close();
                }
            }
            catch (IOException ex) {
        	traceHandler.trace(1, "Program, init, multimedia_idx.xml : " + ex.getMessage());
                return false;	
            }

            showStatus("Loading and parsing multimedia_idx.xml took " + ((System.currentTimeMillis() - lastTime) / 1000.00) + " second(s)");
            lastTime = System.currentTimeMillis();
	}
		
	// Load and parse gloss_idx.xml
	if (!"".equals(contextHashtable.get("IDX_gloss_path"))) {
            traceHandler.trace(2, "Program, init : load and parse gloss_idx.xml...");
            try {
                InputStream idx_gloss_path = ProgramHelper.convertResourceToInputStream(traceHandler, contextHashtable.get("IDX_gloss_path"));
                try {
                    GlossaryStaxParser glossParser = new GlossaryStaxParser(nlsHandler, traceHandler, idx_gloss_path, glossRefHashtable);
                    glossParser.parseXML();
                }
                finally {
                    idx_gloss_path.close();
                }
            }
            catch (IOException ex) {
                traceHandler.trace(1, "Program, init, gloss_idx.xml : " + ex.getMessage());
                return false;	
            }

            showStatus("Loading and parsing gloss_idx.xml took " + ((System.currentTimeMillis() - lastTime) / 1000.00) + " second(s)");
            lastTime = System.currentTimeMillis();
	}
		
	// Reached only when every earlier step returned without error.
	initDone = true;
        showStatus("Search engine initialization took " + ((System.currentTimeMillis() - initTime) / 1000.00) + " second(s)");
		
	return true;
    }
        
    // Show progression status
    public void showStatus(String message) {
        // In test mode messages go to trace level 2; otherwise level 0 wraps them in an HTML
        // comment marker, "<!-- STATUS: ... -->".
        if (testMode == true) {
            traceHandler.trace(2, "Program, showStatus : message : " + message);
        }
        else {
            traceHandler.trace(0, "<!-- STATUS: " + message + " -->");
        }
    }
}
