package com.lanvebex.doc.search.interfaces;

import java.io.InputStream;

/**
* Interface defining the resources needed for the search engine
*/
public interface ISearchResources {
  
  /**
  * Open the products index file
  */
  public InputStream openProductsIndex();
  
  /**
  * Is there a solutions Index file
  */
  public boolean hasSolutionsIndex();
  /**
  * Open the solutions Index file
  */
  public InputStream openSolutionsIndex();
  
  /**
  * Is the concatenate stream available ?
  * In fact this is not a resource issue but more a search engine one
  * It is more efficient to have one stream with all indexes together
  * Then just after the words in each index ...
  */
  public boolean hasConcatIndex();
  /**
   * Call this only when hasConcatIndex returns true. Its one stream holds all indexes together,
   * followed by the words of each index.
   */
  public InputStream openConcatIndex();
  
  /**
  * The module TOC is the XMLTOC exported file, used to get user names of the docuemntation files
  */
  public InputStream openModuleTOC(String moduleName);
  
  /**
   * Opened per module by name, like openModuleTOC and openModuleBits, which take the same module
   * name.
   */
  public InputStream openModuleIndex(String moduleName);
  
  /**
  * Open the bits indexes of a module, not separated ...
  */
  public InputStream openModuleBits(String moduleName);
  
  /**
  * Provide access to the second version of the Products Index
  * The result of the ProductsIndex corresponding to the Solutions and Brands groupings
  */
  public InputStream openProductsIndex2(String suffix);
  
  /**
  * Provide access to the second version of the Solutions Index
  * The result of the SolutionsIndex corresponding to the Brands groupings
  */
  public InputStream openSolutionsIndex2(String suffix);

  /**
  * Provide access to the second version of the ConcatIndex
  * The result of the ConcatIndex corresponding to the Brands groupings
  */
  public InputStream openConcatIndex2(String suffix);

}
