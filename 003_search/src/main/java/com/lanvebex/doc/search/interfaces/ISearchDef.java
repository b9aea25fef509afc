package com.lanvebex.doc.search.interfaces;

/**
* Defines the search definition
*/
public interface ISearchDef {
  /**
  * Returns the search criteria 
  */
  public String getCriteria();
  
}
