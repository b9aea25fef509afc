package com.lanvebex.doc.search.core;

public class RelevancyConstants {

  public static final double RELEVANCY_LEVEL_0 = 0.0;

  public static final double RELEVANCY_LEVEL_1 = 1.0;

  //set in the glossary : the word searched is one of the words of the define
  public static final double RELEVANCY_LEVEL_WORD_IN_DEFINE = 10.0;

  //set in the glossary : the word searched matches the define
  public static final double RELEVANCY_LEVEL_DEFINE_MATCH = 50.0;

}
