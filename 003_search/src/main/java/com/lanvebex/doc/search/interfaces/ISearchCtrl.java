package com.lanvebex.doc.search.interfaces;

/**
* Define an interface to access a search controller
*/
public interface ISearchCtrl {
  public void showHelp();
  
  public void doSearch(ISearchDef def);
  
  /**
   * index designates one entry of results, as counted by getNbResults.
   */
  public void showResult(int index,ISearchResults results);
  
}
