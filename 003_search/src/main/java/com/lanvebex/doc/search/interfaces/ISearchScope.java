package com.lanvebex.doc.search.interfaces;

/**
* This interface provides scope information for a search
*/
public interface ISearchScope {
  /**
   * Says whether the index holds solutions, which getNbSolutions and getSolutionTitle describe.
   */
  public boolean hasSolutions();
  
  /**
  * How many products are in the index
  */
  public int getNbProducts();
  
  /**
  * Get the title of a product
  */
  public String getProductTitle(int product);
  
  /**
  * How many solutions, in the selected product(s) are in the index
  */
  public int getNbSolutions();
  
  /**
  * Get the title of a solution
  */
  public String getSolutionTitle(int solution);
}
