package com.lanvebex.doc.search.core;

/**
 * Page sizes and page-link counts for result lists. Inside a sub-tree, NB_INITIAL_PAGES -
 * SUB_FACTOR_PAGES = 10 - 3 = 7 page links are shown.
 */
public class DisplayConstants {
  //the count of results per page in all case except glossary search in "All results"
  public static final int RESULTS_BY_PAGE_NORMAL = 15;

  // the count of results per page in case of glossary search in "All results"
  public static final int RESULTS_BY_PAGE_GLOSSARY = 3;
  
  // the count of results per page in case of glossary search in "glossary only" section 
  public static final int RESULTS_BY_PAGE_GLOSSARY_ONLY = 15;

  // the count of (for example) 
  //   (1 2 3 4 5 6 7 8 9 ...) 
  // or
  //   (1 2 3 4 5 6 7 8 ....)
  //counting from 1 of course, we initialize at 10, 
  // because in all cases except within sub-pages of a
  //search (counting up from 1), at least 10 pages are shown
  public static final int NB_INITIAL_PAGES = 10;

  //once we display pages within a sub-tree of results, we display a set
  //smaller than the initial set (NB_INITIAL_PAGES) to limit/divide between
  //main-tree (ALL) and sub-tree
  //so the new set is (NB_INITIAL_PAGES - SUB_FACTOR_PAGES)
  public static final int SUB_FACTOR_PAGES = 3;

}
