package com.lanvebex.doc.search.core;

/**
 * Go by the values, not the names: LEVEL_500 is 50.0 and LEVEL_1000 is 10.0.
 */
public class RelevancyConstants {

  public static final double RELEVANCY_LEVEL_0 = 0.0;

  public static final double RELEVANCY_LEVEL_1 = 1.0;

  //set in the glossary : the word searched is one of the words of the define
  public static final double RELEVANCY_LEVEL_500 = 50.0;

  //set in the glossary : the word searched matches the define
  public static final double RELEVANCY_LEVEL_1000 = 10.0;

}
