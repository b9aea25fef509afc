package com.lanvebex.doc.search.interfaces;

/**
* An interface for getting search results
* Mainly for code decoupling of the code behind the search UI and the search engine
*/
public interface ISearchResults {
  /**
   * The per-document getters below take doc as a result position, counted by getNbResults.
   */
  public String[] getFormattedWords();
  
  public int getNbResults();
  
  public int getGrade(int doc);
  
  public String getDocURL(int doc);
  
  public String getDocTitle(int doc);
  
  public String getDocTitleLC(int doc);
  
  public String getModuleName(int doc);
  
  /**
  * Get the product name to which this module belongs to
  */
  public String getProductTitle(int doc);
  
  /**
  * Get the solution name to which this module belongs to
  */
  public String getSolutionTitle(int doc);
  
  /**
  * Get the brand name to which the index belongs
  */
  public String getBrandTitle(int doc);
  
  /**
  * Get the elapsed time in ms for the search
  */
  public int getElapsedTime();
  
  /**
  * Get search definition
  */
  public ISearchDef getDef();
}
