/*
 * Builds an in-memory search base from documentation index files and answers keyword queries
 * against it. load reads product and solution indexes, which register modules in a shared table,
 * then full-text indexes per module or from per-brand concatenated files, storing each lowercased
 * word with per-module bit tables of the documents holding it; it stops at the first failing step.
 * search turns brand:, prd: and sol: tokens into filters, gathers hits for every index word
 * containing each remaining word, keeps documents hit by all words, optionally drops those lacking
 * a quoted phrase, then grades and sorts them. setOutput and the file-name setters must precede
 * load, and load must precede search.
 */
package com.lanvebex.doc.search.impl;

import com.lanvebex.doc.search.html.HTMLUtils;
import com.lanvebex.doc.search.interfaces.IDocResources;
import com.lanvebex.doc.search.interfaces.IOutputSupport;
import com.lanvebex.doc.search.interfaces.IProgressManager;
import com.lanvebex.doc.search.interfaces.ISearchDef;
import com.lanvebex.doc.search.interfaces.ISearchResources;
import com.lanvebex.doc.search.interfaces.ISearchResults;
import com.lanvebex.doc.search.interfaces.ISearchScope;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
*Loads the products, solutions and search indexes and runs searches over them.
*/

public class SearchEngine implements ISearchScope
{
   private IOutputSupport		_output;
	private String				_docBase;
	/**
	 * Initial capacity of the product, solution, module and brand hashtables; the word table
	 * starts at 30000 instead.
	 */
	private static int CAPACITY = 400;
	/**
	 * Words shorter than this are neither indexed nor searched; at 1 only empty strings are
	 * dropped.
	 */
	private static int MINIMUM_WORD_LEN = 1;
	/**
	 * Lowercased index word to its WordInfo; getWordInfo lowercases every key, so "Print" and
	 * "print" from any module share one entry.
	 */
	private Hashtable							_word2Info;
	/**
	 * Module name to ModuleInfo, created lazily by getModuleInfo and shared by all loaders, check
	 * and getModuleInfos; it stays null until some module is registered.
	 */
	private Hashtable							_module2Info;
	/**
	 * Product title to ProductInfo; titles repeated across product index files merge into one
	 * entry.
	 */
	private Hashtable							_productName2Info;
	/**
	 * Products sorted by name once loading ends; positions in this array are the indexes
	 * getProductTitle expects.
	 */
	private ProductInfo[]				_products;
	/**
	 * Set by loadSolutionsIndex from the resources; when false, _solutions is not built and check
	 * skips its solution pass.
	 */
	private boolean						_hasSolutions = true;
	private Hashtable							_solutionName2Info;
	private SolutionInfo[]				_solutions;
	/**
	 * Brand name to BrandInfo, filled only while reading concatenated indexes.
	 */
	private Hashtable							_brandName2Info;
	/**
	 * Sorted brands, built only in the concatenated branch of loadSearchIndexes; it stays null
	 * when the indexes are read per module, and the brand: handling in search indexes into it.
	 */
	private BrandInfo[]					_brands;
	/**
	 * These public name lists are only appended to, by load and its steps; nothing here clears
	 * them, so loading twice lists every name twice.
	 */
	public Vector brandlist = new	Vector(); 	// names of the brands found in the concat files
   public Vector brandFromHTML = new Vector(); 	// brands of interest, filled from the Brands vector
	public Vector	productslist = new Vector();// names of the loaded products

	public Vector solutionslist = new Vector(); // names of the loaded solutions

	/**
	 * File names of the product and solution index files, one entry per file to read; each loader
	 * skips files that fail to open.
	 */
	private Vector Products = new Vector(); private Vector Solutions = new Vector();
	/**
	 * ConcatIdx names the concatenated index files and Brands is read in parallel with it: the
	 * file at position i is credited to the brand at position i, so Brands needs at least as many
	 * entries as ConcatIdx.
	 */
	private Vector ConcatIdx = new Vector(); private Vector ZconcatIdx = new Vector(); private Vector Brands = new Vector();
	/**
	 * Passed to HTMLUtils.quotedFetchExcerpts when a quoted search checks documents for the
	 * phrase.
	 */
	private IDocResources iDocRes;
	private String QuotedStringTitle ="";
	String excerpts = "";
	/**
	 * _quotedString is set by each search call from whether the criteria start with a double
	 * quote; QuotedString then keeps the criteria up to, not including, their last double quote.
	 */
	boolean _quote = false; boolean _quotedString = false; private String QuotedString = "";
   /**
    * Reports the _quotedString flag of the last search; it takes no argument and changes nothing.
    */
   public boolean setQuotedString(){return _quotedString;}
	/**
	 * Strips every double quote from the stored criteria and keeps the stripped form: for the
	 * criteria '"install guide" prd:x' search stores '"install guide' and this returns 'install
	 * guide'.
	 */
	public String getQuotedString(){
		QuotedString = QuotedString.replaceAll("\"", "");
		return QuotedString;}
  	/**
  	 * Results of the last search that found at least one plain query word; a search returning null
  	 * leaves it unchanged.
  	 */
  	ResultsList storeResults = null;
	public ResultsList getStoreResult() {	return storeResults;}
	/**
	 * Criteria of the stored results, or null before any.
	 */
	public String getStoreCriteria() { return storeResults == null ? null : storeResults.def.getCriteria(); }
	/**
	 * Each setter replaces the whole vector; the new names take effect on the next load.
	 */
	public void setProducts(Vector p){
		Products = p;}
	public void setSolutions(Vector s){ Solutions = s;}
	public void setConcatIndex(Vector cc){ConcatIdx = cc;}
	public void setBrands(Vector bb){Brands = bb;}
	public void setZConcatIndex(Vector zzc){ZconcatIdx = zzc;}
	public void setIDocResources( IDocResources iDocResources){ iDocRes = iDocResources; }
	/**
	 * Sets only _quote, which search does not read; quoted mode comes from the criteria text
	 * itself.
	 */
	public void setQuotedString(boolean quote){_quote = quote;}
		/**
		 * The document base is only stored and returned by getDocumentBase; loading reads files
		 * through the ISearchResources passed to load, not through this base.
		 */
		public SearchEngine ( String docBase )
	{
		_docBase = docBase;
	}
	//-------------------------------------------------------------------------
	public String getDocumentBase()
	{
		return _docBase;
	}
	//-------------------------------------------------------------------------
	public void setOutput ( IOutputSupport outputSupport )
	{	_output=outputSupport; }

	//-------------------------------------------------------------------------
	public boolean load ( IProgressManager progressManager, ISearchResources resources )
	{	boolean ok = true;
		if ( ok )
		{ if ( !loadProductsIndex( resources,progressManager ) )
			{ ok = false;
			}
		}
		if ( ok )
		{ if ( !loadSolutionsIndex( resources,progressManager ) )
			{ ok = false;
			}
		}
		if ( ok )
		{ if ( !loadSearchIndexes( resources,progressManager ) )
			{ ok = false;
			}
		}
		if ( ok )
		{ if ( !loadBrandIndex( resources,progressManager ) )
			{ ok = false;
			}
		}

		if ( ok )
		{
			check();
		}
		// Requests a garbage collection whether loading succeeded or not.
		System.gc();
		return ok;
	}
	//-------------------------------------------------------------------------
	/**
	 *Loads the products indexes
	 */
	private boolean loadProductsIndex ( ISearchResources resources, IProgressManager progressManager )
	{
		// A fresh table per call, so products of an earlier load are forgotten, unlike
		// productslist which keeps growing.
		_productName2Info = new Hashtable( CAPACITY );
		int totalModules = 0;
		_output.trace(1, "Loading products indexes..." );
		_output.trace(1,"Product IndexFile");
		_output.trace(1,"" +Products.size());
		// Each entry of Products names one index file; all files feed the same product table, so a
		// product listed in several files collects modules from all of them.
		for (int i = 0; i < Products.size(); i++) {
			String line1 = null;
			BufferedReader reader = null;
			int productsIndexPresent =1;

			try
			{	_output.trace(0,"------> reading product index file......." +(String)Products.get(i));
				try{
					// A file that cannot be opened is skipped without an error and without failing
					// the load.
					InputStream is = resources.openProductsIndex2((String)Products.get(i));
					reader = new BufferedReader(new InputStreamReader(is));
				}
			  catch( Exception e )
				{
				productsIndexPresent =0;}

			if(productsIndexPresent == 1){
			// Lines come in pairs, module name then product title; for the lines 'modA', 'Guide',
			// 'modB', 'Guide' both modules land in one ProductInfo named Guide.
			while(( line1 = reader.readLine() ) != null ) // ie module
			{
				String line2 = reader.readLine();// product title.
														_output.trace(1," productName:"+line2);
				// An unpaired last line has no title: it is warned about when non-empty and then
				// ignored.
				if( line2 == null )
				{
					if( line1.length()>0 )
					{  _output.trace(0,"Warning: reached end of file before "
							+"reading product name for module [" +line1+"]." );
					}
					break;
				}
				// Creates the module if new; a module listed again is appended to the product
				// again, and its product link points to the last product that lists it.
				ModuleInfo module = getModuleInfo( line1, true );
				ProductInfo product = (ProductInfo)_productName2Info.get( line2 );
				if( product == null ) // ie new product
				{
				  product = new ProductInfo();
				  product.name = line2;
				  _productName2Info.put( line2 , product );
				}
				product.modules.addElement( module );
				module.product = product;
				totalModules++; // just for tracing...

			}
			}
			}
			catch( Exception e )
			{ _output.error( "Error while reading product indexes.", e );
			  // A read error aborts the whole product loading; the finally block still closes the
			  // reader before returning.
			  return false;
			}
			finally
			{ closeQuietly( reader );
			}
	}
		// Building up the ProductInfo array directly from the product hashtable
		// that contains an enumeration of info relative to each single product:

		_products = new ProductInfo[_productName2Info.size()];
		// Hashtable enumeration order is arbitrary, so the array is sorted right after being
		// filled.
		Enumeration enumr = _productName2Info.elements();
		for( int iProduct=0; enumr.hasMoreElements(); iProduct++ )
		{
			_products[iProduct] = (ProductInfo)(enumr.nextElement());
		}

		// Sorting the array of products found (according to their names):
		Utils.sort( _products, new ProductComp() );
			// productslist receives the names in the same sorted order as _products.
			for(  int i=0;  i<_products.length; i++ ){
					productslist.add( _products[ i ].name);
			}
		// Tracing everything:
		if(_output.isTraceLevel(1) )
			{ _output.trace(1,"Read " +totalModules
				+" modules in " +_products.length+" products:" );
			int i, j;
			for( i=0; i<_products.length; i++ )
			{
			  Vector modules = _products[i].modules;
			  // Level 2 tracing lists every module of each product by name; level 1 only gives
			  // their count.
			  if( _output.isTraceLevel(2) )
			  { StringBuffer modlist = new StringBuffer(" -" +i+": [" );
			    modlist.append( _products[i].name );
				 modlist.append( "]: " +modules.size() +" modules: " );
				 for( j=0; j<modules.size(); j++ )
				 { ModuleInfo module = (ModuleInfo)modules.elementAt( j );
				 	if( j > 0 ) modlist.append( ", " );
					modlist.append( "[" );
					modlist.append( module.name );
					modlist.append( "]" );
				 }
				 _output.trace(1,modlist.toString() );
			  }
			  else
				{ _output.trace(1," -" +i+": [" +_products[i].name+"]: "
												 +modules.size() +" modules" );
				}
			}
		}

		return true;
	}
	 //-------------------------------------------------------------------------
  /**
	 * @return false if a problem when reading the index was discovered,
	 * true otherwise.
	 */
	private boolean loadSolutionsIndex ( ISearchResources resources, IProgressManager progressManager )
	{
		// Without a solutions index this step succeeds at once and _solutions is not built, so
		// getNbSolutions and getSolutionTitle need hasSolutions to be true; the sol: loop in
		// search checks for null itself.
		_hasSolutions = resources.hasSolutionsIndex();
		if( !_hasSolutions )
		{ return true; // Done!
		}

		// Reading the solutions index to build the Solutions array:

		_solutionName2Info = new Hashtable( CAPACITY );
		ModuleInfo module = null;
		SolutionInfo solution = null;
		int totalModules = 0;

		// Same pairing as the product files, module line then solution title, with unopenable
		// files skipped.
		for (int i = 0; i < Solutions.size(); i++) {
			String line1 = null;
			BufferedReader reader = null;
			int SolutionsIndexPresent =1;
			
			try
			{	_output.trace(0,"------> reading Solutions index file......." +(String)Solutions.get(i));
				try{
					InputStream is = resources.openSolutionsIndex2((String)Solutions.get(i));
					reader = new BufferedReader(new InputStreamReader(is));
				}
			  catch( Exception e )
				{
				SolutionsIndexPresent =0;}
			
			if(SolutionsIndexPresent == 1){
			while(( line1 = reader.readLine() ) != null ) // ie module
			{
				String line2 = reader.readLine();// solution title.
				if( line2 == null )
				{
					if( line1.length()>0 )
					{  _output.trace(0,"Warning: reached end of file before "
							+"reading solution name for module [" +line1+"]." );
					}
					break;
				}
				// Modules already known from the product files get their solution link set here;
				// modules named only in solution files are created.
				module = getModuleInfo( line1, true );
				solution = (SolutionInfo)_solutionName2Info.get( line2 );
				if( solution == null ) // ie new solution
				{
				  solution = new SolutionInfo();
				  solution.name = line2;
				  _solutionName2Info.put( line2, solution );
				}
				solution.modules.addElement( module );
				module.solution = solution;
				totalModules++; // just for tracing...
			}
			}
			}
			catch( Exception e )
			{ _output.error( "Error while reading solutions index.", e );
			  // Fails the load, so the search indexes and brands are not read.
			  return false;
			}
			finally
			{ closeQuietly( reader );
			}
	}
		// Sorting the array of solutions found:

		_solutions = new SolutionInfo[_solutionName2Info.size()];
		Enumeration enums = _solutionName2Info.elements();
		for( int iSolution=0; enums.hasMoreElements(); iSolution++ )
		{
			_solutions[iSolution] = (SolutionInfo)(enums.nextElement());
		}


		// Sorted by the case-sensitive String order of the names, as for products.
		Utils.sort( _solutions, new SolutionComp() );
for(  int i=0;  i<_solutions.length; i++ )
		{
		solutionslist.add( _solutions[ i ].name);
		}

	// Tracing everything:

		if(_output.isTraceLevel(1) )
			{
				_output.trace(1,"Read " +totalModules
				+" modules in " +_solutions.length+" solutions:" );
			int i, j;
			for( i=0; i<_solutions.length; i++ )
			{
			  Vector modules = _solutions[i].modules;
			  if( _output.isTraceLevel(2) )
			  { StringBuffer modlist = new StringBuffer(" -" +i+": [" );
			    modlist.append( _solutions[i].name );
				 modlist.append( "]: " +modules.size() +" modules: " );
				 for( j=0; j<modules.size(); j++ )
				 { ModuleInfo mod = (ModuleInfo)modules.elementAt( j );
				 	if( j > 0 ) modlist.append( ", " );
					modlist.append( "[" );
					modlist.append( mod.name );
					modlist.append( "]" );
				 }
				 _output.trace(1,modlist.toString() );
			  }
			  else
				{ _output.trace(1," -" +i+": [" +_solutions[i].name+"]: "
												 +modules.size() +" modules" );
				}
			}
	}
		return true;
	}
		//-------------------------------------------------------------------------
		private boolean loadSearchIndexes( ISearchResources resources,
												 IProgressManager progressManager )
	{
		// The word and brand tables are rebuilt on every call; brands are filled only by the
		// concatenated branch below.
		_word2Info = new Hashtable( 30000 );
		_brandName2Info = new Hashtable( CAPACITY ); // Brand information
		int totalWords = 0, ignoredShortWords = 0;
		// if the IDoc is an IDoc produced without a concat file then do the following
		if( !resources.hasConcatIndex() )
// Do the normal scan through the indexes in the individual module directories
		{
			// Reads three files per module, and only for modules registered by the product or
			// solution indexes, hence three progress steps per module.
			ModuleInfo[] modules = getModuleInfos();
			progressManager.setStepsToGo( 3 * modules.length );
			_output.trace(0,"Loading search indexes per module...");
			for( int i=0; i<modules.length; i++ )
			{_output.trace(0,"moduleInfos #"+i);
				ModuleInfo module = modules[i];
				DataInputStream tocFile = null, idxFile = null, idxBitsFile = null;
				try
				{
					tocFile = new DataInputStream( resources.openModuleTOC(
												modules[i].name ) );
					// The first TOC line is a version header; any other text fails the whole load.
					String line = tocFile.readLine();
					if( !(line.startsWith( "mkix1.1" )) )
					{ _output.error( "Error: invalid TOC file for module ["
					  +modules[i].name +"].", null );
					  return false;
					}
						_output.trace(0,"............ TOC file for module ["
			  			+modules[i].name +"]");
					// An optional 'LANG = ' marker after the start of the header gives the module
					// language, taken as the rest of the line; a marker at position 0 is ignored.
					int langIndex = line.indexOf( "LANG = " );
					if( langIndex > 0 )
					{
						module.lang = line.substring( langIndex+7 );
					}
					int nbSections = Integer.parseInt( tocFile.readLine() );
					// Section entries are read only to move past them; the section count is reused
					// to walk the document file.
					for( int iSection=0; iSection<nbSections; iSection++ )
					{
						tocFile.readLine();		// Section path
						tocFile.readUTF();		// Section title
						tocFile.readLine();		// Number of documents
					}
					int nbWords = Integer.parseInt( tocFile.readLine() );
					String[] words = new String[nbWords];
					for( int iWord=0; iWord<nbWords; iWord++ )
					{
						String word = tocFile.readUTF();
						totalWords++;
					//---------------Word Normalization------------------------------------
						String formattedWord = HTMLUtils.formatString(word,null );
						// A null result from formatString keeps the raw word; any other result
						// replaces it before the word is stored.
						if( formattedWord != null )
						{ _output.trace(2,"Word [" +word
							 +"] formatted to [" +formattedWord +"].");
						  word = formattedWord;
						}
					//--------------Word Normalization--------------------------------------
						words[iWord] = word;
					}
					tocFile.close();
					progressManager.passSteps( 1 );
					idxFile = new DataInputStream( resources.openModuleIndex( module.name ));
					if( !(idxFile.readLine()).startsWith( "mkix1.1" ) )
					{ _output.error( "Error: invalid index file for module ["
					  +module.name +"].", null );
					  return false;
					}
					int nbDocuments = Integer.parseInt( idxFile.readLine() );
					module.FileList = new String[nbDocuments];
					module.TitleList = new String[nbDocuments];
					// Documents are listed section by section but stored in one flat array, so
					// jDoc keeps counting across sections and document k of the module is the k-th
					// listed.
					for( int iSection=0, jDoc=0; iSection<nbSections; iSection++ )
					{
						int nbDocInSection = Integer.parseInt( idxFile.readLine() );
						for( int iDoc=0; iDoc<nbDocInSection; iDoc++, jDoc++ )
						{
							module.FileList[jDoc]=idxFile.readLine();
							// Document path
							module.TitleList[jDoc] = idxFile.readUTF();
							// Document title
						}
					}
					idxFile.close();
					progressManager.passSteps( 1 );
					idxBitsFile=new DataInputStream( resources.openModuleBits( module.name ));
					if( !(idxBitsFile.readLine()).startsWith( "mkix1.1" ) )
					{ _output.error( "Error: invalid bits file for module ["
					  +module.name +"].", null );
					  return false;
					}
					int nbBitsWords = Integer.parseInt( idxBitsFile.readLine() );
					// The bit tables must line up one for one with the TOC words; a count mismatch
					// fails the load.
					if( nbBitsWords == nbWords )
					{
						for( int iWord=0; iWord<nbBitsWords; iWord++ )
						{
							// Each word has a short count of ints followed by that many ints; bit
							// b of int i marks document i*32+b, as decoded by extractMatches.
							short nbBitsFiles = idxBitsFile.readShort();
							int[] filesTable = new int[nbBitsFiles];
							for( int iBitsFile=0; iBitsFile<nbBitsFiles; iBitsFile++ )
							{ filesTable[iBitsFile] = idxBitsFile.readInt();
							}
							// Short words are still read past so the stream stays aligned, but are
							// only counted, not stored.
							if( words[iWord].length() >= MINIMUM_WORD_LEN )
							{
								WordInfo wordInfo = getWordInfo( words[iWord],
				 					true );
					    		// The same lowercased word from several modules gathers one
					    		// occurrence per module.
					    		wordInfo.addOccurence( module, filesTable );
							}
						else
						{ ignoredShortWords++;
						}
					 } // End of: for iWord
					idxBitsFile.close();
					progressManager.passSteps( 1 );
				} // End of: if equality of word list size in bits and toc files...
				else
				{ _output.error( "Error: not the same number of words "
					  +"in fttoc and ftwdbits for module [" +module.name +"].", null );
					  return false;
				}
			 } // End of: try
	    catch( Exception e )
			{ _output.error( "Error while reading search index files for module ["
				 +module.name +"].", e );
			  // Any failure in one module fails the whole load; the finally block closes all three
			  // streams, including ones already closed.
			  return false;
			}
			finally
			{ closeQuietly( tocFile );
			  closeQuietly( idxFile );
			  closeQuietly( idxBitsFile );
			}
		} // End of the loop over all the modules
		}
		else
		{
	// Same as above, but reading one concat file per brand
			if (_module2Info != null)
				{progressManager.setStepsToGo(4 * ConcatIdx.size() );
				}
		 		else
				{progressManager.setStepsToGo(0 );}
			 _output.trace(0,"------> loading concatenated search indexes...");
	// The attribute ConcatIdx holds a Vector of the concat file names

			for (int i = 0; i < ConcatIdx.size(); i++)
			{ String line = null;
				DataInputStream concatFile = null;
				// Four steps pass for each file read through: before and after opening, after its
				// records and after the finally block; a file that fails to open or hits a read
				// error passes three.
				progressManager.passSteps( 1 );

		try
		{
			 	boolean ConcatIndexPresent =true;

			try{_output.trace(0,"------> reading Concat index file......." +ConcatIdx.get(i));
				concatFile = new DataInputStream(resources.openConcatIndex2((String)ConcatIdx.get(i)) );
				progressManager.passSteps( 1 );
  			}catch( Exception e )
				{
				// A file that fails to open is skipped; the while loop then never runs.
				ConcatIndexPresent =false;}
		while(ConcatIndexPresent){

			String line1 = concatFile.readLine();
			if (line1 == null)
			{_output.trace(1,"End of concat file.");concatFile.close();break;}
			// Description lines between records are skipped.
			if(line1.startsWith("xmlDescription="))
			{_output.trace(1,"xmlDescription found.");
			continue;}
			// A bad record header fails the whole load at once, unlike other read errors in this
			// file, which are only reported.
			if( !line1.startsWith("mkix1.1" ) )
			{ _output.error( "Error: invalid concat file in fttoc section.", null );
				return false;
			}
		int nbSectionsEager = Integer.parseInt( concatFile.readLine() );

			line = concatFile.readLine(); // module name
			int iDoc = 0;

			// Modules missing from the product and solution indexes are created here, so a concat
			// file can bring in modules that check later reports as undeclared.
			ModuleInfo module = getModuleInfo( line, false );
			if( module == null )
			{ _output.trace(2, "Module [" +line
					  +"] not referenced in products index.");
				module = getModuleInfo( line, true );
			}

				// The brand comes from the position of the concat file in ConcatIdx, not from the
				// file content.
				String brandN = (String)Brands.get(i);
				_output.trace(1,"brandN2I..."+brandN);
				// module is never null here after the creation above; a module met in several
				// records is appended to the brand each time.
				if( module != null )
				{
					module = getModuleInfo(line, true);
					_output.trace(1,"brandN2I..."+brandN);
					// if we have a new brand then create it
					BrandInfo b = (BrandInfo) _brandName2Info.get(brandN);
					if( b == null ) // ie new brand
					{
						// The name is the brand
						b = new BrandInfo();
						b.name = brandN;
						_brandName2Info.put( brandN, b );
					}
					// Add module to the brand
					b.modules.addElement(module);
					module.brand = b;
				}
			int totalSections=nbSectionsEager-1;

			// One UTF string and one line follow the module name and are read only to keep the
			// stream aligned.
			String path = concatFile.readUTF(); // dummy
				path = concatFile.readLine();

				int nbWords = Integer.parseInt( concatFile.readLine() ); // No of words in the concat file

				String[] words = new String[nbWords];
  			for( int iWord=0; iWord<nbWords; iWord++ )
				{
					String word = concatFile.readUTF();
					totalWords++;
    			//---------------Word Normalization------------------------------------
						String formattedWord = HTMLUtils.formatString(word,null );
						if( formattedWord != null )
						{_output.trace(2,"Word.."+nbWords+"..["+word
							 +"] formatted to [" +formattedWord +"].");
						  word = formattedWord;
						}
					//--------------Word Normalization--------------------------------------

					words[iWord] = word;
				}

				// Document section: header, total document count, then per section a count and
				// path/title pairs, using nbSectionsEager read above as the number of sections.
				String line2 = concatFile.readLine();
					if( !line2.startsWith("mkix1.1" ) )
					{ _output.error( "Error: invalid concat file in ftdocs section.", null );
						return false;
					}
				  int nbTocDocuments = Integer.parseInt( concatFile.readLine() );
				  // Each record replaces the module's document arrays, so positions in this
				  // record's bit tables refer to this record's documents.
				  module.FileList = new String[nbTocDocuments];
				  module.TitleList = new String[nbTocDocuments];
				iDoc = 0;
						for( int iSection=0; iSection < nbSectionsEager ; iSection++ )
						{
							int nbDocInSection = Integer.parseInt( concatFile.readLine() );
							for( int jDoc=0; jDoc<nbDocInSection; jDoc++, iDoc++ )
							{
								module.FileList[iDoc] = concatFile.readLine(); // Path
            		module.TitleList[iDoc] = concatFile.readUTF();
								// Backslashes in the path are turned into slashes
							if(module.FileList[iDoc].contains("\\"))
							{ String finalPath = module.FileList[iDoc].replace("\\","/");
                       module.FileList[iDoc] = finalPath;
							}
        	 		}
			 }

                line2 = concatFile.readLine();
						if( !line2.startsWith("mkix1.1" ) )
						{ _output.error( "Error: invalid concat file in ftwdbits section.", null );
						return false;
						}
				int nbBitsWords = Integer.parseInt( concatFile.readLine() );

				// Bit tables use the same layout as the per-module bits file and are matched to
				// words by position.
				for( int iWord=0; iWord<nbBitsWords; iWord++ )
				{
					short nbBitsFiles = concatFile.readShort();
					int[] filesTable = new int[nbBitsFiles];
					for( int iBitsFile=0; iBitsFile<nbBitsFiles; iBitsFile++ )
					{	filesTable[iBitsFile] = concatFile.readInt(); }

						if(  words[iWord].length() >= MINIMUM_WORD_LEN )
						{
						WordInfo wordInfo = getWordInfo( words[iWord], true );
						wordInfo.addOccurence( module, filesTable );
			}
			else
			{ ignoredShortWords++;}
		} // End of: for iWord
		}

		progressManager.passSteps( 1 );

		} catch( Exception e )
		{
			// The error is only reported: the file's remaining records are dropped, records
			// already read stay, and loading goes on with the next file and still returns true.
			_output.error( "Error while reading concat file.", e );
		}
		finally
		{ closeQuietly( concatFile );
		}
					progressManager.passSteps( 1 );

		}
		// Building up the BrandInfo array directly from the brandname hashtable
		// that contains an enumeration of info relative to each single brand:

		_brands = new BrandInfo[_brandName2Info.size()];
		// Only brands actually met in concat records appear; entries of Brands whose files failed
		// to open are left out.
		Enumeration enumb = _brandName2Info.elements();
		for( int iBrand=0; enumb.hasMoreElements(); iBrand++ )
		{
			_brands[iBrand] = (BrandInfo)(enumb.nextElement());
		}
		// Sorting the array of brands found:
		Utils.sort( _brands, new BrandComp() );
		// brandlist receives the sorted brand names; brand: filters in search are matched against
		// _brands positions, which follow this order.
		for(  int i=0;  i<_brands.length; i++ )
		{
			brandlist.add(_brands[ i ].name);_output.trace(0,"brandlist#"+i+"="+_brands[ i ].name);
		}
		} // end of reading the concat files
		// The distinct count is the size of the word table, which merges case variants and words
		// from several modules.
		if(_output.isTraceLevel( 1 ) )
		{ _output.trace(1,"Read " +totalWords +" words in index files ("
				+ignoredShortWords +" too short / " +_word2Info.size()
				+" different lowercase words)." );
		}
		return true;
	}
	//-------------------------------------------------------------------------



//-------------------------------------------------------------------------
					//  Fills brandFromHTML with the brands of interest taken from the Brands vector

private boolean loadBrandIndex( ISearchResources resources, IProgressManager progressManager )
{
				// Copies every name in Brands, in their given order, into brandFromHTML, whose
				// size bounds the brand loop in search; this step never fails.
				for (int i = 0; i < Brands.size(); i++) {
							String cs5 = (String)Brands.get(i);
							_output.trace(1,"brandN2I..."+cs5);
							brandFromHTML.add( cs5);}
		return true; // Done!
}

//-------------------------------------------------------------------------
	/**
	 *	This method checks if the modules registered in the products idx file
	 * and the solutions idx file (if any) match; in case it does not, it
	 * generates a corresponding warning.
	 */
	public void check()
	{
		// Every module starts as undeclared and is removed when a product lists it; those left are
		// traced as warnings. check only traces, and needs _module2Info and _products to be set.
		Vector moduleswomaster = new Vector();
		Enumeration moduleInfoEnumr = _module2Info.elements();
		while( moduleInfoEnumr.hasMoreElements() )
		{
			moduleswomaster.addElement( (ModuleInfo)(moduleInfoEnumr.nextElement()) );
		}
		// Scanning all the products and removing from the moduleswomaster vector
		// all those that are registered as belonging to the corresponding product:

		for( int iProduct=0; iProduct<_products.length; iProduct++ )
		{
			for( int jModule=0; jModule<_products[iProduct].modules.size(); jModule++ )
			{
				// indexOf relies on ModuleInfo's inherited equals, which is reference identity, so
				// only the same instance matches.
				int index = moduleswomaster.indexOf( (ModuleInfo)(_products[iProduct].modules.elementAt( jModule )) );
				if( index >= 0 )
				{ moduleswomaster.removeElementAt( index );
				}
			}
		}
		if( moduleswomaster.size() == 0 )
		{ _output.trace(1,"Checking Products... Done." );
		}
		else
		{ _output.trace(1,"Checking Products... Warning: following modules have not been declared through Products:" );
			while( moduleswomaster.size() > 0 )
			{ _output.trace(1," - "+(ModuleInfo)(moduleswomaster.firstElement()) );
				moduleswomaster.removeElementAt( 0 );
			}
		}
		if( _hasSolutions )
		{ // Same stuff as above, except for the solutions:
				// The vector is emptied and refilled so the solution pass starts again from every
				// module.
				moduleswomaster.removeAllElements();
			moduleInfoEnumr = _module2Info.elements();
			while( moduleInfoEnumr.hasMoreElements() )
			{
				moduleswomaster.addElement( (ModuleInfo)(moduleInfoEnumr.nextElement()) );
			}
			for( int iSolution=0; iSolution<_solutions.length; iSolution++ )
			{
				for( int jModule=0; jModule<_solutions[iSolution].modules.size(); jModule++ )
				{
					int index = moduleswomaster.indexOf( (ModuleInfo)(_solutions[iSolution].modules.elementAt( jModule )) );
					if( index >= 0 )
					{ moduleswomaster.removeElementAt( index );
					}
				}
			} // End of scanning all solutions
			if( moduleswomaster.size() == 0 )
			{  _output.trace(1,"Checking Solutions... Done." );
			}
			else
			{ _output.trace(1,"Checking Solutions... Warning: following modules have not been declared through Solutions:" );
				while( moduleswomaster.size() > 0 )
				{ _output.trace(1," - "+(ModuleInfo)(moduleswomaster.firstElement()) );
					moduleswomaster.removeElementAt( 0 );
				}
			}
		} // end of if module has Solutions
		_output.trace(1,"Checking Modules..." );
		moduleInfoEnumr = _module2Info.elements();
		while( moduleInfoEnumr.hasMoreElements() )
		{
			ModuleInfo moduleInfo = (ModuleInfo)(moduleInfoEnumr.nextElement());
			// A module found only in concat files has no product link, and with solutions present
			// no solution link either.
			if( moduleInfo.product == null )
			{ _output.trace(1," - "+moduleInfo +" has no product." );
			}
			if( _hasSolutions && (moduleInfo.solution == null) )
			{ _output.trace(1," - "+moduleInfo +" has no solution." );
			}
		}
		_output.trace(1,"... Done." );
	}

	//-------------------------------------------------------------------------
	// ISearchScope implementation:
	//-------------------------------------------------------------------------
	public int getNbProducts()
	{
        // Counts come from the sorted arrays, so they are valid only after load has built them.
        return _products.length;
	}
	//-------------------------------------------------------------------------
	public int getNbSolutions()
	{
        // _solutions is null when the resources have no solutions index.
        return _solutions.length;
	}
	//-------------------------------------------------------------------------
	public String getProductTitle ( int iProduct )
	{
        return _products[iProduct].name;
	}
	//-------------------------------------------------------------------------
	public String getSolutionTitle ( int iSolution )
	{
		return _solutions[iSolution].name;
	}
	//-------------------------------------------------------------------------
	public boolean hasSolutions()
	{
		return _hasSolutions;
	}
	//-------------------------------------------------------------------------
	public Vector getBrandConcatVector()
	{
		// Returns the live ConcatIdx vector itself.
		return ConcatIdx;
	}
	//-------------------------------------------------------------------------
	// -------------------------------  Search  -------------------------------
	//-------------------------------------------------------------------------

	private ModuleInfo[] getModuleInfos()
	{
		// Snapshot in hashtable order, which is arbitrary; modules added later are not in it.
		ModuleInfo[] moduleInfos = new ModuleInfo[_module2Info.size()];
		Enumeration enumr = _module2Info.elements();
		int iModule = 0;
		while( enumr.hasMoreElements() )
		{
			moduleInfos[iModule++] = (ModuleInfo)(enumr.nextElement());
		}
		return moduleInfos;
	}

	//-------------------------------------------------------------------------
	/**
	 * @param moduleName Name of the module whose ModuleInfo instance is requested
     * @param createIfNull true if the module info has to be created, false
	 * otherwise.
	 * @return the ModuleInfo instance related to the module whose name is
	 * provided. If no ModuleInfo instance related to the specified module can
	 * be found, it will be created (if createIfNull is true) and added to the
	 * scope.
	 */
	private ModuleInfo getModuleInfo( String moduleName, boolean createIfNull )
	{
		// First: checking that hashtable of modules:

		if( _module2Info == null )
		{
			// Created on first use, so whichever loader first registers a module creates the
			// table.
			_module2Info = new Hashtable( CAPACITY );
		}

		// Searching for the corresponding ModuleInfo:

		ModuleInfo moduleInfo = (ModuleInfo) _module2Info.get( moduleName );

		// Creating a new ModuleInfo and storing it into the hashtable if not
		// found and if requested:

		if( (moduleInfo == null) && createIfNull )
		{
			// With createIfNull false a missing module yields null and nothing is stored.
			moduleInfo = new ModuleInfo();
			moduleInfo.name = moduleName;
			_module2Info.put( moduleName, moduleInfo );
		}

		return moduleInfo;
	}

		//-------------------------------------------------------------------------
	/*
	*Returns the WordInfo of the lowercased word, creating it if requested.
	*/
	private WordInfo getWordInfo( String word, boolean createIfNull )
	{
		// Lowercasing happens here, so callers may pass mixed case; with createIfNull false an
		// unknown word yields null.
		String wordLC = word.toLowerCase();
		WordInfo wordInfo = (WordInfo) _word2Info.get( wordLC ); // The key is the lowercase word
		if( wordInfo != null )
		{ return wordInfo;
		}
		if( !createIfNull )
		{ return null;
		}
		wordInfo = new WordInfo();
		wordInfo.word = wordLC;
		_word2Info.put( wordLC, wordInfo );
		return wordInfo;
	}
	//-------------------------------------------------------------------------
	public ISearchResults search ( ISearchDef searchDef )
	{

		//-------------------------------------------------------------------------
		// Parse and format query words:
		//-------------------------------------------------------------------------

		Vector  vwords = new Vector();


		// A null filter vector means no filter of that kind; a non-null one restricts matches to
		// its entries.
		Vector   vProductsToSearch   = null; Vector  vSolutionsToSearch  = null; Vector   vBrands = null;
		String   word;
		// Tokens are split on spaces from the lowercased criteria; the quote test below uses the
		// original text.
		StringTokenizer  stk1 = new StringTokenizer(searchDef.getCriteria().toLowerCase()," ");
     		_output.trace(0,"OMJGS initial ["+searchDef.getCriteria() +"]");
			// A leading quote marks a quoted string search
			if((searchDef.getCriteria()).startsWith("\"")) {
				QuotedString = searchDef.getCriteria();
			int quoPos = QuotedString.lastIndexOf("\"");
			QuotedString = QuotedString.substring(0,quoPos );
     			_output.trace(0,"WITH Q..."+QuotedString);
	_quotedString = true;
			}
			else{_quotedString = false; }

   		while(stk1.hasMoreTokens())
		{ word = stk1.nextToken();
		   // Quotes are stripped from each token, so quoted words are also searched as ordinary
		   // words.
		   word  = word.replace("\"", "");
	 	_output.trace(0," file 1 ["+word +"]");

    //---------------Word Normalization------------------------------------
		if ((word.toLowerCase()).startsWith("brand:"))
		{ word =  word.substring(6);
		word =  word.replace('_', ' ');
		String CheckWord =   word;
		String formattedWordX = HTMLUtils.formatString(CheckWord,CheckWord );
                         // Only _brands entries at positions below brandFromHTML.size() are
                         // tested. A brand whose formatted name occurs inside the formatted token
                         // is added; a tested brand that does not match, or a position past
                         // _brands, adds the 'NoBrandCONCAT' string, which equals no BrandInfo, so
                         // a brand: token matching no brand filters out every occurrence.
                         for( int iBrand=0; iBrand<(brandFromHTML.size()); iBrand++ )
			 { if( iBrand<( _brands.length))
			    { if( _brands[iBrand].nameMatches( formattedWordX ))
			      { if( vBrands == null )
					{ vBrands = new Vector( 1 );
			        	}
			        if( !vBrands.contains( _brands[iBrand] ) )
				{ vBrands.addElement( _brands[iBrand] );
			        }
					_output.trace(0," _brands[i]--- ["+_brands[iBrand]+"]");
                            }
     						else
			     { if( vBrands == null )
					{ vBrands = new Vector( 1 );
			        }
						if( !vBrands.contains( "NoBrandCONCAT" ) )
				{ vBrands.addElement( "NoBrandCONCAT" );
			        }

			    } // end of else

			 	} // end of if
					 else
			 { if( vBrands == null )
				{ vBrands = new Vector( 1 );
				}
	  			if( !vBrands.contains( "NoBrandCONCAT" ) )
       {vBrands.addElement( "NoBrandCONCAT" );}
			 } // endof else
      }   // end of For
          _output.trace(0," formated file 2 ["+formattedWordX +"]");
			// Filter tokens never become search words.
			continue;
		}
		 if ((word.toLowerCase()).startsWith("prd:"))

		{ word =  word.substring(4);
            word =  word.replace('_', ' ');
			String CheckWord =   word;
			String formattedWord = HTMLUtils.formatString(CheckWord,CheckWord );
			for( int i=0; i<_products.length; i++ )
			{

			  	_output.trace(0," _product[iout]--- ["+_products[i]+"]");
			  if( _products[i].nameMatches( formattedWord ))
		        {
		        	if( vProductsToSearch == null )
					{ vProductsToSearch = new Vector( 1 );
		        	}
		        	if( !vProductsToSearch.contains( _products[i] ))
					{ vProductsToSearch.addElement( _products[i] );
		        	}
		        }
			}
			// Assuming the 'prd' marker is only at the start of the word...
			continue;
		}

		 if ((word.toLowerCase()).startsWith("sol:"))
		{
			// Assuming the 'sol' marker is only at the start of the word...
			word =  word.substring(4);
			word =  word.replace('_', ' ');
			// Unlike prd:, the vector is created before matching, so a sol: token that matches no
			// solution leaves it empty and every occurrence is then filtered out.
			if( vSolutionsToSearch == null )
	  			{ vSolutionsToSearch = new Vector( 1 );
					}
				String CheckWord =   word;
				String formattedWord = HTMLUtils.formatString(CheckWord,CheckWord );
			for( int i=0; _solutions != null && i<_solutions.length; i++ )
			{
    			// Matches when the solution's formatted name contains the token, so 'sol:net'
    			// selects every solution whose formatted name contains 'net'.
    			if( _solutions[i].nameMatches( formattedWord ))
				{
					if( vSolutionsToSearch == null )
		        	{ vSolutionsToSearch = new Vector( 1 );
					}
					if( !vSolutionsToSearch.contains( _solutions[i] ))
					{ vSolutionsToSearch.addElement( _solutions[i] );
					}
				}
			}
			continue;
		}

    			// Don't care about words that are too short:
		String originalWord = word;

  			// Plain words go through the same formatString call used when the index was loaded, so
  			// query and index words compare alike.
  			word = HTMLUtils.formatString(word,null );

		if( word == null )
		{ word = originalWord;
		}
		else
		{ _output.trace(0,"Word [" +originalWord +"] formatted to [" +word+"].");
		}
		if( word.length() < MINIMUM_WORD_LEN )
		{ _output.trace(0,"Skipping word ["
			  +originalWord +"]...");
			continue;
		}
		// Duplicates after formatting are dropped, keeping the first position, so each ResultsList
		// column stands for one distinct word.
		if( vwords.contains( word ) )
		{ _output.trace(0, "Word [" +originalWord
			  +"] formatted as [" +word+"] already taken into account...");
			continue;
		}
		vwords.addElement( word );
	   	 } // end of while loop


	// Preparing the results:

	    if( vwords.size() == 0 )
		{ return null;
		}

		// Reaching here means at least one plain word; a query of only filter tokens has already
		// returned null, leaving storeResults as it was. toks fixes the word order shared by all
		// result lists.
		String toks[] = new String[vwords.size()];// making a string copy of the tokens
		vwords.copyInto( toks );

    // results receives the AND-combined hits and later the full match flags used for grading.
    ResultsList results = new ResultsList( toks, searchDef );
		// Browsing the set of words got in the IDoc search base
		// (i.e. all the words found in all the indexes):

	Enumeration enumr = _word2Info.elements();
	int totalWords = _word2Info.size();
	int iWord;
	StringBuffer sb = new StringBuffer( "Searching for words" );
	for( iWord=0; iWord<vwords.size(); iWord++ )
	{
		sb.append( " \"" );
		sb.append( (String)vwords.elementAt( iWord ) );
		sb.append( "\"" );
	}
	sb.append( "..." );
	// One ResultsList per query word, each recording every document that any index word containing
	// that query word reaches.
	ResultsList[] ArrayResult = new ResultsList[ vwords.size() ];

	// Start time of the matching work, for the elapsed time stored in results.
	Date time = Calendar.getInstance().getTime();
		for( iWord=0; iWord<vwords.size(); iWord++ )
		{
	ArrayResult[ iWord ] = new ResultsList( toks, searchDef );
			String word1 = (String)vwords.elementAt( iWord );

			// Substring test: query 'compar' hits index words 'compare' and 'comparison', and each
			// hit merges into the same per-word list.
			while( enumr.hasMoreElements() )
	{
	WordInfo wordInfo = (WordInfo)(enumr.nextElement());

				if( wordInfo.word.indexOf( word1 ) >= 0 )// ( ex: compar....compil)
				{extractMatches( iWord, word1, searchDef,
	 									vBrands , vProductsToSearch,
	 									vSolutionsToSearch, wordInfo,ArrayResult[ iWord ] );
				} // if the word is present in Index


			} // End of all words in the index Hashed list
	// The enumeration is exhausted after each query word and must be renewed before the next.
	enumr = _word2Info.elements();
			} // end of keys in the search list
	Object Result = null;
	int totalmatchwords = 0;

	for( iWord=0; iWord<vwords.size(); iWord++ )
	{
		 // sort1 only fills each list's array in hashtable order, which getNbResults and
		 // getAndResults need; no grading happens yet.
		 ArrayResult[ iWord ].sort1();
		// The intersection arrays are sized to the longest per-word list, since no intersection
		// can exceed it.
		totalmatchwords = Math.max(ArrayResult[ iWord ].getNbResults(), totalmatchwords);
	}


	// Documents matching all the words so far, as module/file keys
	String[] MvariableSet = new String[totalmatchwords];
	String[] MprevSet = new String[totalmatchwords];

		for( iWord=0; iWord<( ArrayResult.length ); iWord++ )
		{

	// One word: every hit of that word becomes a result.
	if(vwords.size() == 1)
		{
		 for(int r=0;r<ArrayResult[ iWord ].getNbResults();r++)
		 {
	        	results.create(ArrayResult[ iWord ].getModuleInfo( r) ,ArrayResult[ iWord ].getFileIndex( r ), iWord, ArrayResult[ iWord ].getMatchType( r , iWord ) );
		  }}
		 else if(vwords.size() == 2)
		 {
      		// Two words: for each pair of entries with the same module/file key, the first word's
      		// entry is created with its match type; the pass for the second word does nothing.
      		// create looks results up by key, so a document is stored once.
      		if((iWord+1)< vwords.size())
		{
		        for(int rsr=0;rsr<ArrayResult[ iWord ].getNbResults();rsr++)
		        {for(int rs=0;rs<ArrayResult[ iWord+1 ].getNbResults();rs++)
			        {
					if((ArrayResult[ iWord ].getAndResults(rsr)).equals( ArrayResult[ iWord+1 ].getAndResults(rs) ))
					{
			        	results.create(ArrayResult[ iWord ].getModuleInfo( rsr) ,ArrayResult[ iWord ].getFileIndex( rsr ), iWord, ArrayResult[ iWord ].getMatchType( rsr , iWord ) );
					}}}}
		    			}
		else
		 {
      	// Three or more words: the first pass stores keys common to lists 0 and 1 at list 1's
      	// position; each middle pass keeps MprevSet entries also found in the next list, at their
      	// own position; the last pass creates a result for each last-list entry whose key
      	// survived. With words a, b, c, a document in all three lists survives both passes and
      	// becomes a result.
      	if((iWord+1)< vwords.size())
		 {if(iWord ==0 ) {
		  for(int rsr=0;rsr<ArrayResult[ iWord ].getNbResults();rsr++){
			for(int rs=0;rs<ArrayResult[ iWord+1 ].getNbResults();rs++)
		        {
				if((ArrayResult[ iWord ].getAndResults(rsr)).equals(ArrayResult[ iWord+1 ].getAndResults(rs) ))
					{
					MvariableSet[rs] = ArrayResult[ iWord ].getAndResults(rsr);
					}
		         	}}}
			 else
		        {
				for(int rsr=0;rsr<MprevSet.length;rsr++)
				{ for(int rs=0;rs<ArrayResult[ iWord+1 ].getNbResults();rs++)
			                {
					// The break ends only the inner scan for this slot; later slots are still
					// checked, because surviving keys are not packed to the front.
					if(MprevSet[rsr] == null) {break;}
					if(MprevSet[rsr].equals(ArrayResult[ iWord+1 ].getAndResults(rs)) )
					{
					MvariableSet[rsr] = ArrayResult[ iWord+1 ].getAndResults(rs);
					}
		         	}}}

			 // MprevSet takes a copy before MvariableSet is cleared for the next pass; without the
			 // copy both would be wiped.
			 MprevSet = MvariableSet.clone();
				for(int v=0;v<MvariableSet.length;v++)
				{MvariableSet[v]=null;}

			        }
			  else
		         {
				for(int rsr=0;rsr<MprevSet.length;rsr++)
				{for(int rs=0;rs<ArrayResult[ iWord ].getNbResults();rs++)
			                {
					if(MprevSet[rsr] != null && MprevSet[rsr].equals(ArrayResult[ iWord ].getAndResults(rs) )) {
				           // create records the last word's match type and snapshots the
				           // accumulated results into andResults.
				           results.create(ArrayResult[ iWord ].getModuleInfo( rs) ,ArrayResult[ iWord ].getFileIndex( rs ), iWord, ArrayResult[ iWord ].getMatchType( rs  , iWord ) );
					}
		         	}}}}
			 }

		_output.trace(0,"OMJGS ["+vwords.elementAt( 0 )+"]");
    //----------------------------quotedString Search - Start------------------------------------------------
	 	if(_quotedString == true ){
			// The formatted words of the quoted part are rejoined with single spaces, falling back
			// to the distinct formatted words, and the trailing space is cut; vwords is never
			// empty here.
			String concat = "";
			StringTokenizer stkQ = new StringTokenizer(getQuotedString().toLowerCase()," ");
			while( stkQ.hasMoreTokens() )
			{String holdWord = stkQ.nextToken(); String formattedQ = HTMLUtils.formatString(holdWord,null );
				if( formattedQ != null ) holdWord = formattedQ;
				if( holdWord.length() >= MINIMUM_WORD_LEN ) concat+=holdWord+" ";
			}
			if( concat.length() == 0 )
			for(int iWor=0; iWor<vwords.size(); iWor++ )
			{String holdWord = (String)vwords.elementAt(iWor); concat+=holdWord+" ";
			}

			// sort1 refreshes the array so result positions line up with the andResults entries
			// that removeResultElements drops.
			results.sort1();
			String fexcerpts = null;
			for(int iResult=0;iResult<results.getNbResults();iResult++)
				{
			fexcerpts = null;
			// A failed fetch is reported and leaves fexcerpts null, so that document stays in the
			// results.
			try{fexcerpts = HTMLUtils.quotedFetchExcerpts(results.getDocURL(iResult) ,iDocRes,concat.substring(0, concat.length()-1));}
							catch( IOException ioe )
			{ _output.error( "IO Exception for file ["+results.getDocURL(iResult)+"].", ioe );
			}
			catch( Throwable t )
			{ _output.error( "Error while scanning file ["+results.getDocURL(iResult)+"].", t );
			}
			// Documents without the quoted string are dropped
			if(fexcerpts=="no") {
				results.removeResultElements(iResult);
			}

		}
		}

		//-------- QS----------------------------------------------------------------------

		for( iWord=0; iWord<vwords.size(); iWord++ )
		{
			// Second pass over all index words: unlike the intersection, wordMatches ORs every
			// match flag of every word into the stored results. andResults is a shallow clone, so
			// its entries are the same objects and receive these flags for grading; new entries
			// reach only the full table and are not returned.
			String word1 = (String)vwords.elementAt( iWord );
			while( enumr.hasMoreElements() )
			{
				WordInfo wordInfo = (WordInfo)(enumr.nextElement());
	 			if( wordInfo.word.indexOf( word1 ) >= 0 )// ( ex: compar....compil)
	 			{
					extractMatches( iWord, word1, searchDef,
	 									vBrands , vProductsToSearch,
	 									vSolutionsToSearch, wordInfo,results );
	 			} // if the word is present in Index

			} // End of all words in the index Hashed list
			enumr = _word2Info.elements();

		}
			// modsort grades and sorts the andResults entries, then drops andResults, so no result
			// can be removed afterwards.
			results.modsort();
	// Elapsed milliseconds from the start of matching.
	results.elasped = (int)((Calendar.getInstance().getTime()).getTime() - time.getTime());
	if( _output.isTraceLevel( 2 ) )
		{ int totalResults = results.getNbResults();
		      	 int sampleResults = Math.min( 500, totalResults );
      		_output.trace(0,"Found " +totalResults
	     +" results. Showing " +sampleResults +":" );
		 for(int r=0;r<totalResults;r++){
		  // An exception while tracing one result is ignored.
		  try{_output.trace(0,"AND "+r+" "+results.getAndResults(r));}catch(Exception e){}
			}
		}

		// Kept for getStoreResult and getStoreCriteria.
		storeResults = results;
		return results;
	}
  /**
   * Adds to results, under column iWord, every document of each occurrence of wordInfo that passes
   * the brand, product and solution filters: title matches of word1 in any document of the module,
   * and body matches from the occurrence's bit table.
   */
  private void extractMatches( int iWord, String word1, ISearchDef searchDef,
																Vector vBrands , Vector vProductsToSearch,
																Vector vSolutionsToSearch, WordInfo wordInfo, ResultsList results
															)
	{
		WordOccurence[] tabOccurences = wordInfo.getOccurences();
		for( int iOccurence=0; iOccurence<tabOccurences.length; iOccurence++ )
		{
			WordOccurence occurence = tabOccurences[iOccurence];

			// Checking whether the occurence has to be ignored (e.g. because it
			// has not been searched for in the right specified product(s)/solution(s)
			// not in the right selected brand(s) ...):

			if( (vBrands != null)
				 && !vBrands.contains( occurence.module.brand ))
			{ continue;
			}
			// A module whose product or solution link is null is dropped whenever that filter is
			// set, since the filter vectors hold no null entry.
			if( (vProductsToSearch != null)
				 && !vProductsToSearch.contains( occurence.module.product ))
			{ continue;
			}
			if( (vSolutionsToSearch != null)
				  && !vSolutionsToSearch.contains( occurence.module.solution ))
			{ continue;
			}

			// Matches of the word in the document titles:
			for( int iTitle=0; iTitle<occurence.module.TitleList.length; iTitle++ )
			{
				// Every title of the module is tested against the query word itself, independently
				// of the bit table, so a title hit needs no body hit; repeating it for each
				// occurrence only ORs the same flag again.
				short titleMatch = occurence.module.wordMatchesTitle( iTitle, word1 );
				if( titleMatch != 0 )
				{
					results.wordMatches( occurence.module, iTitle, iWord, titleMatch );
				}
			}

			// Given containment, equal length means equal words: query 'print' against index word
			// 'print' is EXACT, against 'printer' PARTIAL.
			int partialExact = ((word1.length() == wordInfo.word.length())
																 ? ResultsList.EXACT
																 : ResultsList.PARTIAL );


  		// iFile is the document number of the current bit; the loop stops at the end of the table
  		// or of the module's documents.
  		for( int iBitsTableElem=0, iFile=0;
					iBitsTableElem<occurence.filesTable.length
					  && iFile<occurence.module.FileList.length;
						 iBitsTableElem++ )
			{
				int elem = occurence.filesTable[iBitsTableElem];
				// Example: filesTable {0, 5} skips documents 0 to 31 in one step, then 5, binary
				// 101, marks documents 32 and 34.
				if( elem != 0 )
				{
					for( int iBit=0; iBit<32; iBit++ )
					{
						if( (elem & 1) != 0 )
						{
							results.wordMatches( occurence.module, iFile,
															iWord, // current word index
															(short)(partialExact)
														);
						}
						// The signed shift spreads bit 31 into the high bits, but only 32 bits are
						// read per element, so each bit is examined once.
						elem >>= 1;
						iFile++;
			// Keeps bits past the last document from being reported.
			if( iFile >= occurence.module.FileList.length )
						{ break;
			}
			}
		} // End of: for iBitsTableElem
		else
			{  iFile += 32; // Jumping to the next elem of filesTable because none
                     // of the files in the current element matches
			}
		}
	} // end of: tabOccurences loop
	}
//-------------------------------------------------------------------------
	private static void closeQuietly( Closeable c )
	{
		// Close failures are swallowed, so closing in a finally block never throws.
		if( c != null )
		{ try { c.close(); } catch( Exception e ) {}
		}
	}
	//-------------------------------------------------------------------------
	private static boolean isElementIn( Object element, int[] tabIndexes,
									 	 Object[] tabElements )
	{
		// Tests reference identity of element against the tabElements entries picked by
		// tabIndexes; each index must lie within tabElements.
		for( int i=0; i<tabIndexes.length; i++ )
		{ if( tabElements[tabIndexes[i]] == element )
			{ return true;
			}
   		}
		return false;
	}

  //-------------------------------------------------------------------------
	private static class BrandInfo
	{
		public String name;
		// The values must be accessible from a search class:
		public Vector modules  = new Vector(); 	// modules of this brand
		private String nameLC;// lowercased and formatted brand name
		/**
		* @param nameToComp is the formatted name to compare with
		* @return true if nameToComp contains this brand's name
		 */

		public boolean nameMatches( String nameToComp )
		{
			// nameLC is computed once, on the first call; if the brand's formatted name is 'docs',
			// the formatted token 'docs plus' matches while 'doc' does not.
			if( nameLC == null )
			{
  				nameLC = name.toLowerCase();
				nameLC = HTMLUtils.formatString(nameLC, nameLC );
				}
			return (nameToComp.indexOf( nameLC ) >= 0);
			}
		}


	//-------------------------------------------------------------------------
	private static class BrandComp implements Utils.IComparator
	{
		public int compare( Object o1, Object o2 )
		{
			BrandInfo bi1 = (BrandInfo)o1;
			BrandInfo bi2 = (BrandInfo)o2;
			// Case-sensitive String order, so capitalised names sort before lowercase ones.
			return bi1.name.compareTo( bi2.name );
		}
	}

	//-------------------------------------------------------------------------
	private static class ProductInfo
	{
		public String name;
		// The values must be accessible from a search class:
		public Vector modules  = new Vector();
		private String nameLC;

		/**
		* @param name is the formatted lowercase product name to compare with
		* @return true if the specified name matches this product's
		* formatted lowercase name, false otherwise.
		 */
		public boolean nameMatches( String name )
		{
			if( nameLC == null )
			{
  				nameLC = this.name.toLowerCase();
				nameLC = HTMLUtils.formatString(nameLC, nameLC );
			}
			// Containment plus equal length means the formatted names must be identical: with
			// formatted name 'user guide', 'user guide' matches but 'user' does not.
			return (nameLC.indexOf( name ) >= 0) && (nameLC.length() == name.length());
		}
	}
	//-------------------------------------------------------------------------
	private static class ProductComp implements Utils.IComparator
	{
		public int compare( Object o1, Object o2 )
		{
			ProductInfo pi1 = (ProductInfo)o1;
			ProductInfo pi2 = (ProductInfo)o2;
			return pi1.name.compareTo( pi2.name );
		}
	}
	//-------------------------------------------------------------------------
	private static class SolutionInfo
	{
		public String name;
		// The values must be accessible from a search class:
		public Vector modules  = new Vector();
		private String nameLC;

		/**
		* @param name1 is the formatted lowercase solution name to look for
		* @return true if this solution's formatted name contains name1
		 */
		public boolean nameMatches( String name1 )
		{
			if( nameLC == null )
			{
  				nameLC = name.toLowerCase();
				nameLC = HTMLUtils.formatString(nameLC, nameLC );
			}
			// The reverse direction of the brand test: the solution name only has to contain the
			// token, so 'net' matches a formatted name 'network tools'.
			return (nameLC.indexOf( name1 ) >= 0) ;
			}
	}

	//-------------------------------------------------------------------------
	private static class SolutionComp implements Utils.IComparator
	{
		public int compare( Object o1, Object o2 )
		{
			SolutionInfo si1 = (SolutionInfo)o1;
			SolutionInfo si2 = (SolutionInfo)o2;
			return si1.name.compareTo( si2.name );
		}
	}
	//-------------------------------------------------------------------------
	private static class ModuleInfo
	{
		public String name;

		/**
		 * Links to the last product, solution and brand that listed this module; each stays null
		 * if none did.
		 */
		public ProductInfo product;
		public SolutionInfo solution;
		public String lang;
		public BrandInfo  brand;
		// The following values are filled when reading the index:
		public String[] FileList;
		/**
		 * TitleList runs parallel to FileList, index for index; each concat record for this module
		 * replaces both.
		 */
		public String[] TitleList;
		// Lowercased and formatted titles, built on demand:
 		private String[] TitleListLC;
		//-----------------------------------------------------------------------
		/**
		* @param indexWord is the index of the document whose title is scanned.
		* @param lcWord is the word to search for in the title
		* @return ResultsList.PARTIAL_IN_TITLE when the string is found,
		* ResultsList.EXACT_IN_TITLE when it is found as a whole word, 0
		* if it has not been found.
		 */
		public short wordMatchesTitle( int indexWord, String lcWord )
		{

			// TitleListLC is sized on first use and filled one title at a time, so entries for
			// titles never scanned stay null.
			if( TitleListLC == null )
			{
				TitleListLC = new String[TitleList.length];
			}
			// first part lowercases the title then it formats it so it ignores case and special chars
			if( TitleListLC[indexWord] == null )
			{
				 String strLC = TitleList[indexWord].toLowerCase();
				 TitleListLC[indexWord] = HTMLUtils.formatString(strLC, strLC );
			}
			short iMatchType = 0;
			int iStart = 0;
			int lenWord = lcWord.length();
			int lenTitle = TitleListLC[indexWord].length();

			// Scans each occurrence of the word: one bounded by the title start or a space on the
			// left and by the title end or a space on the right gives EXACT_IN_TITLE and stops;
			// any other sets PARTIAL_IN_TITLE and searches on from the next position. For title
			// 'printers and print' and word 'print', the hit at 0 is followed by 'e', so PARTIAL,
			// and the hit at 13 ends the title, so EXACT.
			while( (iStart<=(lenTitle-lenWord+1)) &&
					 (( iStart = TitleListLC[indexWord].indexOf( lcWord, iStart )) >= 0) )
			{
				if( (iStart == 0) || TitleListLC[indexWord].charAt( iStart-1 ) == ' ' )
				{
					if( (iStart+lenWord >= lenTitle)
						 || TitleListLC[indexWord].charAt( iStart+lenWord ) == ' ' )
					{ iMatchType = ResultsList.EXACT_IN_TITLE;
					  break;
					}
				}
				iMatchType = ResultsList.PARTIAL_IN_TITLE;
				iStart++;
			}
			return iMatchType;
			} // End of: wordMatchesTitle( int, String )


		/**
		 * Used by the warning traces of check.
		 */
		public String toString()
		{
			return "Module ["+name+"]"
					+(product==null?"":(" from Product ["+product.name+"]"))
					+(solution==null?"":(" from Solution ["+solution.name+"]"));
		}
	}

	//-------------------------------------------------------------------------
	private static class WordInfo
	{
		public String word;
	/**
	 * One occurrence per module that indexed this word, in load order.
	 */
	private  Vector occurences  = new Vector();
		public WordOccurence addOccurence( ModuleInfo module, int[] filesTables )
		{	WordOccurence occurence = new WordOccurence();
			occurence.module = module;
			occurence.filesTable = filesTables;
			occurences.addElement( occurence );
			return occurence;
		}
	//---------------------------------------------------------------
		public WordOccurence[] getOccurences()
		{	WordOccurence[] occurrences = new WordOccurence[occurences.size()];
			occurences.copyInto( occurrences );
			return occurrences;
		}
	}

	private static class WordOccurence
	{
		/**
		 * filesTable is the bit table read for this word in this module.
		 */
		ModuleInfo module;
  	int[] filesTable;
	}
	//-------------------------------------------------------------------------
	private static class ResultsList implements ISearchResults
	{
		//-----------------------------------------------------------------------
		public static final short PARTIAL          = 0x0001; // B 00000000 00000001
		/**
		 * The four flags are distinct bits, so OneResult can OR several kinds of match for one
		 * word into a single short.
		 */
		public static final short EXACT            = 0x0002; // B 00000000 00000010
		public static final short PARTIAL_IN_TITLE = 0x0004; // B 00000000 00000100
		public static final short EXACT_IN_TITLE   = 0x0008; // B 00000000 00001000
		//-----------------------------------------------------------------------
		private String[] 			_formattedWords;

		//-----------------------------------------------------------------------
		// private classes:
		//-----------------------------------------------------------------------
		private static class OneResult
		{
			/**
			 * One document of one module, keyed by the module instance and fileIndex, with one
			 * match-flag short per query word.
			 */
			private ModuleInfo  module;
			private int			fileIndex;
			private int			grade;
			private	short[] 	wordMatches;

		//---------------------------------------------------------------------
			public OneResult ( int nbWords )
			{
				wordMatches = new short[nbWords];
			}

			//---------------------------------------------------------------------
			public void wordMatches( int index, short matchType )
			{
				// ORs flags, so matches from several index words and from titles accumulate.
				wordMatches[index] |= matchType;
			}
			//---------------------------------------------------------------------

			public short getmatchType( int index )
			{
				return wordMatches[index];
			}
			//---------------------------------------------------------------------

			public void setwordMatch( int index, short matchType )
			{
				// Overwrites the flags, as create does when copying one word's type from a
				// per-word list.
				wordMatches[index] = matchType;
			}


			//---------------------------------------------------------------------
			public void computeGrade()
			{	int i;
				// Per word, only the first flag found in the order EXACT_IN_TITLE 4,
				// PARTIAL_IN_TITLE 2, EXACT 3, PARTIAL 1 counts, so flags EXACT|PARTIAL_IN_TITLE
				// give 2, not 3; two words with EXACT_IN_TITLE and PARTIAL grade 5.
				grade = 0;
				for( i=0; i<wordMatches.length; i++ )
				{
					if( (wordMatches[i] & EXACT_IN_TITLE) != 0 )
					{	grade += 4;
					}
					else if( (wordMatches[i] & PARTIAL_IN_TITLE) != 0 )
					{	grade += 2;
					}
					else if( (wordMatches[i] & EXACT) != 0 )
					{	grade += 3;
					}
					else if( (wordMatches[i] & PARTIAL) != 0 )
					{	grade += 1;
					}
				}
			}
	//---------------------------------------------------------------------

			public boolean equals( Object o )
			{
				// Equality is module identity plus fileIndex, and hashCode uses the module alone,
				// so a freshly built probe finds the stored result for the same document; the cast
				// expects the other object to be a OneResult.
				OneResult otherResult = (OneResult)o;
				return ((fileIndex == otherResult.fileIndex)
						 && (module == otherResult.module));
			}
		//---------------------------------------------------------------------
			public int hashCode()
			{	return module.hashCode();
			}
		} // End of: OneResult inner class

		//-----------------------------------------------------------------------
		// This small class is used to do comparison between results: The final
		// result list MUST then be sorted with Utils.sort...
		//-----------------------------------------------------------------------
		private static class ResultComp implements Utils.IComparator
		{
			public int compare( Object o1, Object o2 )
			{
				OneResult result1 = (OneResult)o1;
				OneResult result2 = (OneResult)o2;
				// Higher grades first; equal grades are ordered by the original document title,
				// case-sensitively.
				if( result2.grade - result1.grade != 0 )
				{ return result2.grade - result1.grade;
				}
				return result1.module.TitleList[result1.fileIndex]
								.compareTo( result2.module.TitleList[result2.fileIndex] );
			}
		} // End of: ResultComp inner class
		//---------------------------------------------------------------------
		private Hashtable     _result2Result         = new Hashtable();
	/**
	 * Filled by sort, sort1 or modsort; every position-based getter needs one of them called
	 * first.
	 */
	private OneResult[] _sortedResults;
	private int elasped;
	private ISearchDef def;
	/**
	 * Snapshot of _result2Result taken at each create, holding the same OneResult objects;
	 * removeResultElements and modsort work on it.
	 */
	private Hashtable  andResults  = new Hashtable();
	public ResultsList( String[] words, ISearchDef def )
	{
			_formattedWords = words;
		this.def = def;

	}
	//---------------------------------------------------------------------
	public String[] getFormattedWords()
	{
		return _formattedWords;
	}
	//---------------------------------------------------------------------
	public void wordMatches ( ModuleInfo module, int fileIndex,
												int indexWord, short matchType )
	{
		// A probe result is built for the lookup and stored only when no result exists yet for
		// this module and document.
		OneResult result = new OneResult( _formattedWords.length );
		result.module = module;
		result.fileIndex = fileIndex;

		OneResult stored = (OneResult)(_result2Result.get( result ));
		if( stored == null )
		{
			_result2Result.put( result, result );
			stored = result;
		}
		stored.wordMatches( indexWord, matchType );
	} // End of: ResultsList.wordMatches( ModuleInfo, int, int, short )

	//---------------------------------------------------------------------

	public void create ( ModuleInfo module, int fileIndex,
												int indexWord, short matchType )
	{
		OneResult result = new OneResult( _formattedWords.length );
		result.module = module;
		result.fileIndex = fileIndex;

		OneResult stored = (OneResult)(_result2Result.get( result ));
		if( stored == null )
		{_result2Result.put( result, result );
			stored = result;
		}
		stored.setwordMatch( indexWord, matchType );
		// The snapshot is refreshed after every create, so it equals the table as of the last
		// create; entries added later by wordMatches are absent from it.
		andResults = (Hashtable)_result2Result.clone();

	} // End of: ResultsList.create
	//---------------------------------------------------------------------
	// Returns related ModuleName/FileName of a Matchframe
	public String getAndResults( int iResult )
	{
		OneResult result = get( iResult );
		// Gives the 'module/path' key used to intersect per-word lists: module 'm1' with path
		// 'a/b.htm' gives 'm1/a/b.htm'.
		return result.module.name+"/"+result.module.FileList[ result.fileIndex ];
	}
	//---------------------------------------------------------------------
	public void removeResultElements ( int iResult )
	{
		// Needs andResults, so it only works before modsort, and uses position iResult of the
		// array built by the last sort1.
		andResults.remove(_sortedResults[iResult]);
	}

	//-----------------------------------------------------------------------
	public void sort()
	{
		_sortedResults = new OneResult[_result2Result.size()];
		Enumeration enumr = _result2Result.keys();
		for( int i=0; i<_sortedResults.length; i++ )
		{	_sortedResults[i] = (OneResult)(enumr.nextElement());
			_sortedResults[i].computeGrade();
		}
		Utils.sort( _sortedResults, new ResultComp() );
		// Drops the table after sorting, so wordMatches and create can no longer be used on this
		// list.
		_result2Result = null;
	} // End of: ResultsList.sort

	//-----------------------------------------------------------------------
	public void sort1()
	{
		// Fills the results array without grading or sorting
		_sortedResults = new OneResult[_result2Result.size()];
		// Keeps _result2Result and assigns no grades, so results can still be added after this.
		Enumeration enumr = _result2Result.keys();
		for( int i=0; i<_sortedResults.length; i++ )
		{	_sortedResults[i] = (OneResult)(enumr.nextElement());
			}
	} // End of: ResultsList.sort1
	//-----------------------------------------------------------------------
	public void modsort()
	{
		_sortedResults = new OneResult[andResults.size()];
		Enumeration enumr = andResults.keys();
		for( int i=0; i<_sortedResults.length; i++ )
		{	_sortedResults[i] = (OneResult)(enumr.nextElement());
			_sortedResults[i].computeGrade();
		}
		Utils.sort( _sortedResults, new ResultComp() );
		// andResults is gone afterwards; the sorted array is all that remains for the getters.
		andResults = null;
	} // End of: ResultsList.modsort

	//-----------------------------------------------------------------------
	public OneResult get( int iResult )
	{
		return _sortedResults[iResult];
	}
	//-----------------------------------------------------------------------
	public String getDocURL ( int iResult )
	{
		OneResult result = get( iResult );
		return result.module.name+"/"+result.module.FileList[result.fileIndex];

	}
	//-----------------------------------------------------------------------
	public String getDocTitle ( int iResult )
	{
		OneResult result = get( iResult );
		return result.module.TitleList[result.fileIndex];

	}
	//-----------------------------------------------------------------------
	public String getDocTitleLC ( int iResult )
	{
		OneResult result = get( iResult );
		// Null for titles never scanned by wordMatchesTitle.
		return result.module.TitleListLC[result.fileIndex];

	}
	//-----------------------------------------------------------------------
	public int getGrade ( int iResult )
	{
		return get( iResult ).grade;
	}
	//-----------------------------------------------------------------------
	public String getModuleName ( int iResult )
	{
		return get( iResult ).module.name;
	}
	//-----------------------------------------------------------------------
	public ModuleInfo getModuleInfo ( int iResult )
	{
		return get( iResult ).module;
	}
	//-----------------------------------------------------------------------
	public int getFileIndex ( int iResult )
	{
		return get( iResult ).fileIndex;
	}
	//---------------------------------------------------------------------
	public short getMatchType ( int rts, int word )
	{
		return get( rts ).getmatchType( word );
	}
	//-----------------------------------------------------------------------
	public int getNbResults()
	{
		return _sortedResults.length;
	}
	//-----------------------------------------------------------------------
	public String getProductTitle ( int iResult )
	{
		// Any exception, such as a module without a product or a bad index, yields null.
		try { return get( iResult ).module.product.name; }
		catch( Exception e )
		{ return null;
		}
	}
	//-----------------------------------------------------------------------
	public String getSolutionTitle ( int iResult )
	{
		try { return get( iResult ).module.solution.name; }
		catch( Exception e )
		{ return null;
		}
	}
	//-----------------------------------------------------------------------
	public String getBrandTitle( int iResult )
	{
		// As above, null for modules outside any brand, which includes every module when the
		// indexes were read per module.
		try { return get( iResult ).module.brand.name; }
		catch( Exception e )
		{ return null;
		}
	}
	//-----------------------------------------------------------------------
	public ISearchDef getDef()
	{
		// The ISearchDef given at construction; getStoreCriteria reads the same field.
		return def;
	}
	//-----------------------------------------------------------------------
	public int getElapsedTime()
	{	return elasped;
	}

	} // End of: ResultsList class
} // End of: SearchEngine class
