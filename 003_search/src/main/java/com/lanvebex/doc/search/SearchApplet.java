/*
 * Hosts a documentation search engine inside a browser page and supplies it with files, messages
 * and output, drawing its interface either as AWT panels or as HTML pushed into the page through
 * the JavaScript bridge. init reads applet parameters, works out the document root and either
 * reuses the static SearchEngine or builds a new one. A background thread then loads the indexes
 * while a ProgressManager reports progress, and the search panel is shown once loading ends. The
 * engine calls back into this class to open index files relative to the document root, to trace
 * and report errors. Searches, result display and help go through the ISearchCtrl methods, which
 * open documents in a named browser window.
 */
package com.lanvebex.doc.search;

import com.lanvebex.doc.search.awt.DrawUtils;
import com.lanvebex.doc.search.awt.ProgressPanel;
import com.lanvebex.doc.search.awt.SearchPanel;
import com.lanvebex.doc.search.html.HTMLSearch;
import com.lanvebex.doc.search.html.HTMLUtils;
import com.lanvebex.doc.search.html.HTMLWriter;
import com.lanvebex.doc.search.impl.SearchEngine;
import com.lanvebex.doc.search.interfaces.IDocResources;
import com.lanvebex.doc.search.interfaces.IMessages;
import com.lanvebex.doc.search.interfaces.IOutputSupport;
import com.lanvebex.doc.search.interfaces.IProgressManager;
import com.lanvebex.doc.search.interfaces.ISearchCtrl;
import com.lanvebex.doc.search.interfaces.ISearchDef;
import com.lanvebex.doc.search.interfaces.ISearchResources;
import com.lanvebex.doc.search.interfaces.ISearchResults;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import netscape.javascript.JSObject;

/**
 * This Applet provides the user interface plus the operations of the search engine.
 * In fact, the real search is done be the SearchEngine object.
 */
public class SearchApplet extends Applet implements IOutputSupport, ISearchResources, IMessages, ISearchCtrl, IDocResources {
    /**
     * Static, so one trace level is shared by every instance in the JVM; it can be changed by the
     * TRACELEVEL parameter, by the special search criteria in doSearch and by a tracelevel page
     * argument.
     */
    private static int		_tracelevel	= 0;
	/**
	 * Loaded at most once per JVM, because init only fetches it while it is still null; paint
	 * tiles it behind the components.
	 */
	private static Image	_bgImage;

	/**
	 * Static, so it survives a page reload: init reuses it when the new document base matches and
	 * replaces it otherwise.
	 */
	private static SearchEngine _searchEngine;

    // Document root:
    private String _docDir;

    // Set to true if the UI is handled in pure HTML code:
    private boolean _htmlUI = false;
    
    // Instance variables for the AWT panels:
    private SearchPanel		_searchPanel;
	/**
	 * Each panel is built on first use and then kept, so switching views only swaps which
	 * component fills the applet.
	 */
	private ProgressPanel	_progressPanel;
	/**
	 * Only used in AWT mode; created lazily by showErrorPanel before error sets its text.
	 */
	private Label	_errorMessage;
	
	/**
	 * Products Lists.
	 * Must contain only one element for a standard search.
	 * Should be more than one element for a multidoc search.
	 */
	public String[] ProductsList = new String[10];
	/**
	 * These lists are filled by init from numbered parameters such as INDEXFile1, INDEXFile2 and
	 * so on, then handed to the engine before loading.
	 */
	Vector products = new Vector();
	Vector solutions = new Vector();
	Vector concatIndex = new Vector(); 
	Vector brands = new Vector();
	Vector ZconcatIdx = new Vector();
	
    /**
	 * Ctor.
	 */
	public SearchApplet() {
		// With BorderLayout, each plain add(component) call in the show methods puts the single
		// panel in the center, so it fills the whole applet.
		setLayout(new BorderLayout());
	}

    /**
	 * Called once by the browser.
	 */
	public void init() {
	    // An unparsable TRACELEVEL is ignored and the level keeps its current value.
	    if (getParameter("TRACELEVEL") != null) {
	        try {
		        _tracelevel = Integer.parseInt(getParameter("TRACELEVEL"));
		    } catch (Exception e) {}
		}

        if (getParameter("UI") != null) {
	        _htmlUI = getParameter("UI").equalsIgnoreCase("html");
	    }
	    
	    // Worked example: a document base ending in /help/search.htm?q=x loses its query below and
	    // gives the document root /help/ unless DOCROOT overrides it.
	    String docBase9 = getDocumentBase().toString();
	    
	    // Strip the query string from the document base:
	    int qmarkIndex = docBase9.indexOf('?');
	    // Only the part before the first '?' is kept, both as the engine's document base and for
	    // deriving the root.
	    if (qmarkIndex > 0)
	        docBase9 = docBase9.substring(0, qmarkIndex);

	    // A DOCROOT value always gets a trailing slash so that getDocResource can append relative
	    // paths directly.
	    if (getParameter("DOCROOT") != null) {
	        _docDir = getParameter("DOCROOT");
	        if (!_docDir.endsWith("/")) {
	            _docDir += "/";
	        }
	    }
	    else {
	        // The later of the last forward slash and the last backslash marks the end of the
	        // directory, so both URL and Windows-style bases work.
	        int slashIndex = docBase9.lastIndexOf('/');
	        int bslashIndex = docBase9.lastIndexOf('\\');
	        if (bslashIndex > slashIndex)
	            slashIndex = bslashIndex;
	        _docDir = docBase9.substring(0, slashIndex + 1);
	    }

	    if (isTraceLevel(1)) {
	        trace(1, "IN SearchApplet.init(): " + this.hashCode());
	        trace(1, "--> DocumentBase: " + getDocumentBase());
	        trace(1, "--> DocumentBase no search: " + docBase9);
	        trace(1, "--> CodeBase: " + getCodeBase());
	        trace(1, "--> DocRoot: " + _docDir);
	        trace(1, "--> Page Args: " + getPageArgs());
	    }

	    // In pure HTML UI, we don't need any trick with graphics:
	    if (!_htmlUI) {
		    if (getParameter("FONTNAME") != null) {
			    int fontSize = 12;
			    if (getParameter("FONTSIZE") != null) {
			    	// No exception is caught here, so a non-numeric FONTSIZE stops init with a
			    	// NumberFormatException.
			    	fontSize = Integer.parseInt(getParameter("FONTSIZE"));
			    }
			    setFont(new Font(getParameter("FONTNAME"), Font.BOLD, fontSize));
			}

		    // ImgWaiter.synchro waits for the image before init goes on, so paint can use its real
		    // height.
		    if (_bgImage == null && getParameter("BGTEXTTURE") != null) {
		        _bgImage = getImage(getDocResource(getParameter("BGTEXTTURE")));
		        if (_bgImage != null) {
		            DrawUtils.ImgWaiter waiter     = new DrawUtils.ImgWaiter();
		            trace(1, "Waiting for background image...");
		            waiter.synchro(_bgImage);
		            trace(1, "... done ("
		                         + _bgImage.getWidth(this)
		                         + "x"
		                         + _bgImage.getHeight(this)
		                         + ")");
		        }
		    }
		}
        // Each loop stops at the first missing number: with INDEXFile1 and INDEXFile3 but no
        // INDEXFile2, only INDEXFile1 is collected.
        int x=1;
        while(getParameter("INDEXFile" + x )!=null){
        	products.add(getParameter("INDEXFile" + x) );
        	x++;
        }
        x=1; 
        while(getParameter("SOLUTION" + x )!=null){
        	solutions.add(getParameter("SOLUTION" + x) );
        	x++;
        }
        x=1;
        while(getParameter("CONCAT" + x )!= null){
        	concatIndex.add(getParameter("CONCAT" + x) );
        	x++;
        }
        x=1;
        while(getParameter("ZCONCATOFF" + x )!= null) {
        	ZconcatIdx.add(getParameter("ZCONCATOFF" + x));
        	x++;
        }
        x=1;
        while(getParameter("BRAND" + x  )!= null){
        	brands.add(getParameter("BRAND" + x));
        	x++;
        }
        // A reused engine is only pointed at this instance for output; the lists just read are not
        // passed to it again.
        if(_searchEngine != null) {
            if(docBase9.equals(_searchEngine.getDocumentBase())) {
                trace(0, "Search Engine already initialized on " + docBase9);
                _searchEngine.setOutput(this);
                showSearchPanel(); // if refresh
                return;
            }
            else {
                trace(0, "Search Engine already initialized on a different doc root: " + _searchEngine.getDocumentBase());
                // Dropping the reference before System.gc lets the old engine's indexes be
                // collected before the new one loads.
                _searchEngine = null;
                System.gc();
            }
        }

        _searchEngine = new SearchEngine(docBase9);
        _searchEngine.setOutput(this);
        _searchEngine.setProducts(products);
        _searchEngine.setSolutions(solutions);
        _searchEngine.setConcatIndex(concatIndex);
        _searchEngine.setBrands(brands);
        _searchEngine.setZConcatIndex(ZconcatIdx);
        
	    // Loading runs on its own thread so init returns at once; the progress view is shown first
	    // and the search panel is shown whether load succeeds or fails.
	    new Thread(new Runnable() {
	        public void run() {
	            showProgressPanel("Loading...");
			    ProgressManager manager = new ProgressManager();
			    manager.start("Loading...");

			    // The manager passed here receives setStepsToGo and passSteps calls during
			    // loading, and this applet is the second argument.
			    if (_searchEngine.load(manager,SearchApplet.this)) {
			        manager.stop("Load Succeeded.", true);
			    }
			    else {
			        manager.stop("Load Failed.", false);
			    }
			    showSearchPanel();
	        }
	    }).start();


	    trace(1, "OUT SearchApplet.init()");

	}

	/**
	 * Called once by the browser.
	 */
	public void destroy() {
    }

	
    // *********************************************************************
    // From IOutputSupport
    
	/*
     * IOutputSupport.trace()
     */
    public void trace(int level, String message) {
        // A message is printed only when its level is at or below the current trace level, so
        // level 0 messages print unless the level is set negative.
        if (level <= _tracelevel) {
	        System.out.println("[TRA#" + level + "] " + message);
	    }
    }

	/*
     * IOutputSupport.error()
     */
    public void error(String message, Throwable stex) {
        // In AWT mode the error label replaces whatever panel was showing; in HTML mode the
        // message only goes to the console.
        if (!_htmlUI) {
	        showErrorPanel();
	        _errorMessage.setText(message);
	    }
        System.out.println("[ERR] " + message + ":");
        if (stex != null) {
	        stex.printStackTrace();
	    }
    }

	/*
     * IOutputSupport.isTraceLevel()
     */
    public boolean isTraceLevel(int level) {
        return level <= _tracelevel;
    }
    
	/*
     * IOutputSupport.setStatus()
     */
    public void setStatus(String message) {
        showStatus(message);
    }

    
    // *********************************************************************
    // From ISearchResources:
    
	/*
     * ISearchResources.openDocFile()
     */
	public InputStream openDocFile(String relativePath)
		throws IOException
	{
		// The path is resolved against the document root by getDocResource; stream failures reach
		// the caller as IOException.
		return getDocResource(relativePath).openStream();
	}

        /**
         * Reads the first CONCAT entry, so it needs at least one CONCATn parameter; Vector.get(0)
         * throws on an empty list.
         */
        public boolean hasConcatIndex(){
            String tmp = (String)concatIndex.get(0);
            return tmp.endsWith(".txt") ? true : false;
        }
    
        /**
         * True only when the first SOLUTIONn value ends with exactly ".SOLidx"; the test is case
         * sensitive.
         */
        public boolean hasSolutionsIndex(){
            String tmp = (String)solutions.get(0);
            return tmp.endsWith(".SOLidx") ? true : false;
        }
        
	/*
     * ISearchResources.openConcatIndex()
     */
    public InputStream openConcatIndex() {
        // Priority to ZCONCAT if available:
        if (getParameter("ZCONCAT") != null) {
            // The zip stream is deliberately left open on success, because the returned stream
            // reads from it; the caller then owns it and must close it.
            ZipInputStream zip = null;
            try {
                URL url = getDocResource(getParameter("ZCONCAT"));
	            zip =
	                new ZipInputStream(url.openStream());

		        // Look for the concat text file in the zip:
		        for (ZipEntry zentry; (zentry=zip.getNextEntry()) != null; ) {
		            // The first non-directory entry whose name ends with .txt is used; a
		            // ZipInputStream reads that entry's data after getNextEntry, so wrapping it
		            // returns that entry alone.
		            if (!zentry.isDirectory() && zentry.getName().endsWith(".txt")) {
		                // This is it. Return a reference to this Zip entry:
		                return new BufferedInputStream(zip, 2048);
			        }
			    }
			    // Reached when the archive holds no .txt entry; the zip is closed and the code
			    // falls through to the plain CONCAT file.
			    closeZip(zip);
		    }
		    catch (Exception e) {
		        trace(0, "Exception while opening zipped concat file [" + getParameter("ZCONCAT")
							+ "]: " + e.getMessage());
		        closeZip(zip);
		    }
	    }

	    // Fallback when ZCONCAT is absent or did not yield a text entry.
	    if (getParameter("CONCAT") != null) {
            try {
                return getDocResource(getParameter("CONCAT")).openStream();
		    }
		    catch (Exception e) {
		        trace(0, "Exception while opening concat file [" + getParameter("CONCAT")
		    								+ "]: " + e.getMessage());
		    }
	    }

	    // Null tells the caller that neither a zipped nor a plain concat index could be opened.
	    return null;
    }

    /*
     * ISearchResources.openConcatIndex2()
     */
    public InputStream openConcatIndex2(String fileName) 
	{
        InputStream concatFileData=null;

		// A .zix name is opened as a zip and searched for its first .txt entry, just as ZCONCAT is
		// in openConcatIndex; the returned stream keeps the zip open.
		if(fileName.endsWith(".zix")){
			ZipInputStream zip = null;
			try {
				URL url = getDocResource(getParameter(fileName));
				zip = new ZipInputStream(url.openStream());
				// Look for the concat text file in the zip:
				for (ZipEntry zentry; (zentry = zip.getNextEntry()) != null;) {
					if (!zentry.isDirectory()
							&& zentry.getName().endsWith(".txt")) {
						// This is it. Return a reference to this Zip entry:
						return new BufferedInputStream(zip, 2048);
					}
				}
				closeZip(zip);
			} catch (Exception e) {
				trace(0, "Exception while opening zipped concat file ["
						+ fileName + "]: " + e.getMessage());
				closeZip(zip);
			}
		}
		// A .txt name is opened directly; names with any other ending lead to null.
		if(fileName.endsWith(".txt") && fileName!=null){			
			try {
				concatFileData = getDocResource(fileName).openStream();
			} catch(Exception e){
				trace(0,"Exception while opening Concat Index File["+ fileName+ "]:"+ e.getMessage());
			} 			
		}
		return concatFileData;
    }
    
    /*
     * ISearchResources.openModuleBits()
     */
    public InputStream openModuleBits(String moduleDir)
    {
        // Each module keeps its three index files at fixed paths under moduleDir/index, and each
        // opener returns null after tracing when a file can't be opened.
        String filePath = moduleDir + "/index/ftwdbits.txt";
        try {
            return getDocResource(filePath).openStream();
	    }
	    catch (Exception e) {
	        trace(0, "Exception while opening module index file [" + filePath + "]: " + e.getMessage());
	    }

	    return null;
    }
    
	/*
     * ISearchResources.openModuleIndex()
     */
    public InputStream openModuleIndex(String moduleDir) {
        String filePath = moduleDir + "/index/ftdocs.txt";
        try {
            return getDocResource(filePath).openStream();
	    }
	    catch (Exception e) {
	        trace(0, "Exception while opening module index file [" + filePath + "]: " + e.getMessage());
	    }

	    return null;
    }
    

	/*
     * ISearchResources.openModuleTOC()
     */
    public InputStream openModuleTOC(String moduleDir) {
        String filePath = moduleDir + "/index/fttoc.txt";
        try {
            return getDocResource(filePath).openStream();
	    }
	    catch (Exception e) {
	        trace(0, "Exception while opening module index file [" + filePath + "]: " + e.getMessage());
	    }

	    return null;
    }


	/*
     * ISearchResources.openProductsIndex()
     */
    public InputStream openProductsIndex() {
        // Without an INDEXFile parameter the default INDEXFile.txt under the document root is
        // used.
        String fileName = getParameter("INDEXFile");
        if (fileName == null) {
	        fileName = "INDEXFile.txt";
	    }
	    
        try {
            return getDocResource(fileName).openStream();
	    }
	    catch (Exception e) {
	        trace(0, "Exception while opening products index file [" + fileName + "]: " + e.getMessage());
	    }

	    return null;
    }
    
	/*
     * ISearchResources.openProductsIndex2()
     */
    public InputStream openProductsIndex2(String fileName) {
    	InputStream productIDxData = null ;
        
    	// A null name falls back to INDEXFile.txt; a file that can't be opened is traced and null
    	// is returned.
    	if (fileName == null) {
	        fileName = "INDEXFile.txt";
	    }
	    
        try {
        	productIDxData = getDocResource(fileName).openStream();
	    }
	    catch (Exception e) {
	        trace(0, "Exception while opening Product Index File["
							+ fileName + "]:" + e.getMessage());
	    }

	    return productIDxData;
    }
    
	/*
     * ISearchResources.openSolutionsIndex2()
     */
    public InputStream openSolutionsIndex2(String fileName) {
        InputStream solIDxData=null;
        
    	// The fallback for a null name is INDEXFile.txt, the same default used for the products
    	// index.
    	if (fileName == null) {
	        fileName = "INDEXFile.txt";
	    }
	    
        try {
  		  
        	solIDxData = getDocResource(fileName).openStream();
  		  
	    }
	    catch (Exception e) {
	        trace(0, "Exception while opening Solution Index File["
							+ fileName + "]:" + e.getMessage());
	    }

        return solIDxData;
    }
    
	/*
     * ISearchResources.openSolutionsIndex()
     */
    public InputStream openSolutionsIndex() {
        // Unlike the products index there is no default: no SOLUTION parameter means no solutions
        // index.
        if (getParameter("SOLUTION")==null) return null;

        try {
	        return getDocResource(getParameter("SOLUTION")).openStream();
	    }
	    catch (Exception e) {
	        trace(0, "Exception while opening solutions index file [" + getParameter("SOLUTION")
							+ "]: " + e.getMessage());
	    }

	    return null;
    }


    // *********************************************************************
    // From IMessages:
    
    /*
     * IMessages.getMessage()
     */
    public String getMessage(String id) {
        // Message texts come from applet parameters keyed by the message id.
        if (getParameter(id) != null) {
	        return getParameter(id);
	    }
	    
	    // A missing message shows up as its bracketed id, for example an id NoHits returns
	    // "[NoHits]".
	    return "[" + id + "]";
    }
    
    
    // *********************************************************************
    // From ISearchCtrl:

	/*
     * ISearchCtrl.doSearch()
     */
    public void doSearch(ISearchDef  searchDef)
	{
        // Special strings for switching trace mode the hard way
        if (searchDef.getCriteria().equals("[debug]")) {
		    // These bracketed criteria are commands rather than searches: each returns before the
		    // engine is called, and only "[debug]" and "[nodebug]" change state, setting the
		    // shared trace level to 2 or 0.
		    _tracelevel = 2;
			return;
        }
        else if (searchDef.getCriteria().equals("[nodebug]")) {
	        _tracelevel = 0;
	        return;
        }
        else if (searchDef.getCriteria().equals("[secret]")) {
            trace(0, "Switch to secret mode.");
            return;
        }
        else if (searchDef.getCriteria().equals("[infos]")) {
            return;
        }
        else if (searchDef.getCriteria().equals("[newwindow]")) {
            trace(0, "Switch to 'open in new window' mode.");
            return;
        }
        else if (searchDef.getCriteria().equals("[nonewwindow]")) {
            trace(0, "Switch to 'open in same window' mode.");
            return;
        }
		else if (searchDef.getCriteria().equals("[???]")) {
			return;
		}

		// Any other criteria string goes to the engine, including an empty one.
		trace(1, "New Search (criteria: '" + searchDef.getCriteria() + "')...");
		
		// The applet is handed to the engine as its IDocResources before every search.
		_searchEngine.setIDocResources(this);
		ISearchResults results = _searchEngine.search(searchDef);
		
		// The search panel is put back in front before the results are set on it.
		showSearchPanel();
		_searchPanel.setResults(results);
    }
    
    /*
     * ISearchCtrl.showResult()
     */
    public void showResult(int resultIndex, ISearchResults results) {
        if (results == null)
	        return;

        // Documents open in the window named by VIEWDOC, or in DS_SEARCH by default; showHelp uses
        // the same rule.
        String wnd      = getParameter("VIEWDOC");
        if (wnd == null)
	        wnd = "DS_SEARCH";
	    try {
	        trace(0, "Show document [" + _docDir + results.getDocURL(resultIndex)
				   + "] in window [" + wnd + "].");
	        // The result's document URL is taken as relative to the document root.
	        URL url = new URL(_docDir + results.getDocURL(resultIndex));
	        getAppletContext().showDocument(url, wnd);
	    }
	    catch (Exception e) {
		    trace(0, "Couldn't open help file: " + e.getMessage());
		    e.printStackTrace();
		    showStatus("Couldn't open help file: " + e.getMessage());
		    return;
	    }

	    try {
	        // After the document opens, the page's chercheSurPage script function gets the first
	        // formatted search word and the window name; failures there are only traced, so the
	        // document stays open.
	        Object[] chercheArgs = new Object[] {
											results.getFormattedWords()[0],
											wnd };
	        JSObject win = JSObject.getWindow(this);
	        win.call("chercheSurPage", chercheArgs);
	    }
	    catch (Exception e) {
	        trace(0, "Error while trying to highlight word [" + results.getFormattedWords()[0] + "] in page: " + e.getMessage());
	        e.printStackTrace();
	    }
	}

	/*
     * ISearchCtrl.showHelp()
     */
    public void showHelp() {
        try {
            String wnd      = getParameter("VIEWDOC");
            if (wnd == null)
	            wnd = "DS_SEARCH";
            String docName = getParameter("HELPFile");
            if (docName == null) {
	            docName = "dssearch.htm";
	        }
            URL    url     = new URL(_docDir + docName);
            getAppletContext().showDocument(url, wnd);
	    }
	    catch (Exception e) {
	        showStatus("Couldn't open help file: " + e.getMessage());
	        return;
	    }
    }


    // *********************************************************************
    // Private utilities

    private void showErrorPanel() {
        // Does nothing in HTML mode, where errors are not drawn.
        if (!_htmlUI) {
	        if (_errorMessage == null) {
                _errorMessage = new Label("Error");
	        }
            // removeAll followed by add, validate and repaint is the same view-swap sequence used
            // by every show method.
            removeAll();
		    add(_errorMessage);
		    validate();
		    repaint();
		}
    }

    /**
     * The minimum gain, in percentage points, before passSteps redraws the progress.
     */
    private static int REFRESHGAP = 3;
    /**
     * Converts step counts reported by the engine during loading into a percentage shown in the
     * status bar and the progress view; it also measures elapsed time.
     */
    private class ProgressManager implements IProgressManager
	{
	    private String _message;
	    private int _totalSteps = 0;
	    private int _steps = 0;
	    private int _displayedPrecent = 0;
	    private Date _top;
	    private int _elapsed;

	    /**
	     * start must come before stop, because stop measures from the time recorded here.
	     */
	    public void start(String message) {
	        _top = Calendar.getInstance().getTime();
		    _message = message;
		    display();
	    }

		/*
         * IProgressManager.stop()
         */
	    public void stop(String message, boolean success)
		{
		    Date 	now		= Calendar.getInstance().getTime();
		    // Elapsed time is added to any earlier total, so a manager that is started and stopped
		    // again accumulates its milliseconds.
		    _elapsed	+= (int)(now.getTime() - _top.getTime());
		    if (success) {
                setStatus(message + " (elapsed: " + _elapsed + " ms)");
	        }
	        else {
                setStatus(message);
	        }
	    }

	    public int getElapsedTime() {
	        return _elapsed;
	    }

        /**
         * The first call with a positive count sets the total; later calls re-base it on the steps
         * already passed. For example setStepsToGo(50), passSteps(20), setStepsToGo(40) makes the
         * total 20 + 40 = 60.
         */
        public void setStepsToGo(int steps)
		{
		    trace(0,"Further Steps To Go:"+steps);
		    if (_totalSteps <= 0){
		        _totalSteps = steps;
			}
	        else {
				_totalSteps = _steps + steps;
				trace(0,"Total Steps To Go:"+_totalSteps);

			}
		}

        /**
         * setStepsToGo must have set a positive total first, since the percentage divides by it.
         */
        public void passSteps(int steps)
		{
		    trace(1,"passed Steps:"+steps);
		    _steps += steps;
		    trace(0,"total passed steps:"+_steps);
		    // Worked example: 30 of 60 steps gives 50; a result above 100 is capped at 100 for the
		    // progress view.
		    int percent = (_steps * 100)/_totalSteps;
		    if (percent >100) {
		        percent=100;
			}
	        // With the last shown value at 48, a new 50 is skipped because it is less than 3
	        // points higher, while 51 triggers setProgress and display.
	        if ((percent - _displayedPrecent) >= REFRESHGAP) {
		        setProgress(percent);
		        display();

			}

		}
	    /**
	     * Before any total is known only the message is shown; afterwards display records the
	     * percentage it shows, which is the base for the next refresh gap.
	     */
	    private void display() {
	        if (_totalSteps <= 0) {
                setStatus(_message + "...");
	        }
	        else {
		        // This percentage is recomputed without the 100 cap applied in passSteps.
		        int percent = (_steps * 100)/_totalSteps;
				_displayedPrecent = percent;
                setStatus(_message + " (" + percent + "%)...");
		    }
	    }
	}

    /**
     * In HTML mode the progress view is written into the page as markup, with cells whose ids
     * setProgress updates later.
     */
    private void showProgressPanel(String message) {
		
        if (!_htmlUI) {
	        if (_progressPanel == null) {
                _progressPanel = new ProgressPanel();
	        }
            removeAll();
		    add(_progressPanel);
		    _progressPanel.setMessage(message);
		    validate();
		    repaint();
		}
	    else {
			// The markup always starts at 0 percent; later updates come through setProgress.
			int percent = 0;
	        StringBuffer result = new StringBuffer();
	        result.append("<table class=ProgContainer border=0><tr><td align=center valign=middle>");
	        result.append("<table class=ProgPanel border=0><tr><td class=ProgTitle align=center>");
	        result.append(HTMLUtils.encodeAsHTML(message, true));
	        result.append("</td></tr><tr><td align=center>");
	
			result.append("<table class=ProgBar border=0><tr>");
			// The ids ProgCell and ProgText must match the ids that setProgress looks up with
			// getElementById.
			result.append("<td id='ProgCell' width='" + percent + "%'>&nbsp;</td>");
			result.append("<td>&nbsp;</td>");
	        result.append("</td></tr></table>");
	        
	        result.append("<div id='ProgText'>");
	        result.append("" + percent + "%");
	        result.append("</div>");
	
	        result.append("</td></tr></table>");
	        result.append("</td></tr></table>");
	
	        pushHTML(result.toString());
	    }
    }


    /**
     * In AWT mode this needs the progress panel built earlier by showProgressPanel.
     */
    private void setProgress(int percent) {
        if (!_htmlUI) {
	        _progressPanel.setPercent(percent);
        }
	    else {
	        try {
		        JSObject win = JSObject.getWindow(this);
		        // Updates the bar width and the percentage text of the markup built by
		        // showProgressPanel through JavaScript, without rewriting the page.
		        win.eval("document.getElementById('ProgCell').width = \"" + percent + "%\"");
		        win.eval("document.getElementById('ProgText').innerHTML = \"" + percent + "%\"");
	        }
	        catch (Exception e) {
		        trace(0,"Error while pushing HTML:" + e.getMessage());
		        e.printStackTrace();
	        }
	    }
    }

    
    /**
     * In HTML mode the whole search view is rendered by HTMLSearch from the page's query arguments
     * and pushed into the page.
     */
    private void showSearchPanel() {
        if (!_htmlUI) {
	        if (_searchPanel == null) {
	            _searchPanel = new SearchPanel(this, this, this, _searchEngine);
	        }
            removeAll();
		    add(_searchPanel);
		    validate();
		    repaint();
		}
	    else {
	        // The page arguments carry the search request, so each call renders the state that the
	        // page URL describes.
	        Hashtable args = getPageArgs();

	        // A tracelevel page argument changes the shared trace level; non-numeric values are
	        // ignored.
	        Object tracelevel = args.get("tracelevel");
	        if (tracelevel != null) {
	            try {
					_tracelevel = Integer.parseInt((String)tracelevel);
					trace(0, "Change trace level: " + _tracelevel);
				}
				catch (Exception NFEe) {}
			}

	        // HTML is written into this buffer first and pushed as one string once rendering
	        // finishes.
	        StringWriter buffer = new StringWriter(300);

		    try {
		        String rootTemplate = getParameter("ROOTHTML");
		        HTMLSearch.getSearchApplet(this);
				HTMLSearch.doSearch(args, new HTMLWriter(buffer), this, _searchEngine, RESULTS_PER_PAGE, _docDir, this, rootTemplate);
	        }
		    catch (IOException ioe) {}

		    // After an IOException the part already rendered is still pushed.
		    pushHTML(buffer.toString());
		}
    }

     /**
      * Page size passed to HTMLSearch.doSearch for the HTML interface.
      */
     private static int RESULTS_PER_PAGE =10;
     
	/**
	 * Reads the page's query string through JavaScript and turns it into a key-to-value table; for
	 * "?q=a%20b&p=2" it gives q mapped to "a b" and p mapped to "2".
	 */
	private Hashtable getPageArgs() {
	    String query = null;
        
	    try {
		    JSObject win = JSObject.getWindow(this);
	        query =	(String)win.eval("document.location.search");
	    }
	    catch (Throwable e) {
	        trace(0,"Error while retreiving window.location.search:" + e.getMessage());
	        e.printStackTrace();
	        // Null, not an empty table, is returned when the JavaScript bridge fails.
	        return null;
	    }

	    Hashtable result = new Hashtable();

	    // No query at all, or only blanks, gives an empty table.
	    if (query == null)
	        return result;
	    query = query.trim();
	    if (query.length() == 0)
	        return result;

			trace(1,"..search..SearchApplet.java..." +query);
			//The following Block of Code is used only for Testing Purpose
		    query = query.substring(1);
			try
			{
			// When AUTOTEST is present and not the literal text null, its value replaces the page
			// query; when it is absent, the exception is printed and the page query is kept.
			String at = getParameter("AUTOTEST");
			trace(0,"AT "+at);
			if(!at.matches("null"))//not matches
			query = at;
			}catch(Exception e)
			{
				System.out.println(e);
			}
		    String enc = "UTF-8";
			// Pairs are split on '&'; a pair with no '=' or with '=' first has no key and is
			// skipped.
			StringTokenizer pagargTokens = new StringTokenizer(query,"&");
			while (pagargTokens.hasMoreTokens())
			{
			    String qarg = pagargTokens.nextToken();
			    int eqIndex = qarg.indexOf('=');
				// Duplicate keys are allowed; Hashtable.put keeps the last value.
				if (eqIndex <= 0) continue;
		
				String key;
				try {
				    key = HTMLUtils.decodeUrlUTF8(qarg.substring(0, eqIndex));
				} catch (IllegalArgumentException e) {
				    System.out.println(e);
				    continue;
				}
				//Java String is always in Unicode internaly
				//so, we should consider that the arguments is UTF8 encoded and
				//decode it with UTF-8 to universal UNICODE 2.0.
				String sUni = null;
				try{
				 sUni = URLDecoder.decode(qarg.substring(eqIndex + 1), enc);
				}catch(Exception e){
				    System.out.println(e);
				}
				// A value that URLDecoder can't decode stays null and its key is left out of the
				// table.
				String value = sUni;
			
				if (value != null)
				    result.put(key, value);
			}
	
	    return result;
    }

    /**
     * Close failures are swallowed because this only runs on paths that are already giving up on
     * the zip.
     */
    private void closeZip(ZipInputStream zip) {
        if (zip != null) {
            try {
                zip.close();
            }
            catch (IOException e) {}
        }
    }

    /**
     * Sends a whole generated page to the page's write script function, unlike pushHTMLSearch,
     * which fills one element.
     */
    private void pushHTML(String html) {
        if (isTraceLevel(2)) {
	        trace(2, "Pusing HTML in page:\n" + html);
	    }
	    try {
	        JSObject win = JSObject.getWindow(this);
	        // The HTML goes as the single element of the argument array.
	        win.call("write", new String[] { html });
	    }
	    catch (Exception e) {
	        trace(0,"Error while pushing HTML:" + e.getMessage());
	        e.printStackTrace();
	    }
    }

    /**
     * Every document file is resolved against _docDir, which ends with a slash, so relativePath
     * should not start with one.
     */
    private URL getDocResource(String relativePath) {
        try {
            return new URL(_docDir + relativePath);
	    }
	    catch (MalformedURLException e) {
	        trace(0,"Malformed URL: [" + _docDir + relativePath + "].");
	    }

	    // Callers that open the returned URL inside a try block turn this null into a traced
	    // failure and a null stream.
	    return null;
    }

    /**
     * Only the background image is drawn here; child panels are painted by AWT.
     */
    public void paint(Graphics g) {
        // Tile the background image vertically:
	    if (_bgImage != null) {
	        int tileHeight = _bgImage.getHeight(this);
	        // A negative height means the image's size is not known yet, so it is drawn once at
	        // the top-left corner.
	        if (tileHeight <= 0) {
	            g.drawImage(_bgImage, 0, 0, this);
	            return;
            }
		    // Tiles go down the left edge: a 40-pixel image in a 100-pixel-high applet is drawn at
		    // y = 0, 40 and 80.
		    for (int y=0; y<getHeight(); y+=tileHeight) {
		        g.drawImage(_bgImage, 0, y, this);
		    }
        }
    }


	/**
	 * pushes html.
	 */
    
    public void pushHTMLSearch(String html) {
	    // Replaces the innerHTML of the page element with id SearchContent.
	    try {
	        JSObject win = JSObject.getWindow(this);
	        JSObject doc = (JSObject) win.getMember("document");
	        // The page must contain an element with id SearchContent; if it doesn't, the resulting
	        // exception is traced.
	        JSObject content = (JSObject) doc.call("getElementById", new Object[] { "SearchContent" });
	        content.setMember("innerHTML", html);
	    }
	    catch (Exception e) {
	        trace(0,"Error while pushing HTML:" + e.getMessage());
	        e.printStackTrace();
	    }
    }
    
 /*
 * Passes the given text to the page's "jsfunction" script function.
 *
 * @param csv
 * 		
 */
    public void automatedTestCasesFile(String csv) {
		// Level 0 is within any non-negative trace level, so the text is printed in every default
		// setup.
		if (isTraceLevel(0)) {
	        trace(0, "Pusing HTML in page:\n" + csv);
	    }
	    try {
	        JSObject win = JSObject.getWindow(this);   
			win.call("jsfunction",csv);
		}
	    catch (Exception e) {
	        trace(0,"Error while pushing HTML:" + e.getMessage());
	        e.printStackTrace();
	    }
    }
    
    /**
     * Gives the AUTOTEST parameter, or null when the page doesn't set it.
     */
    public String getAutoTestCriteria(){

        return getParameter("AUTOTEST");
}

    
}
