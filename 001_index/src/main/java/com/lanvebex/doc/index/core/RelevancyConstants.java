/*
 * Weights that rank a word's occurrences by the markup around them, so that matches in titles
 * outrank plain body text; HTMLHandler adds the title, abstract and short-description levels to a
 * base weight.
 */
package com.lanvebex.doc.index.core;

/**
 * Class containing all relevancy heuristic constants.
 */
public class
RelevancyConstants
{
    public static final double RELEVANCY_LEVEL_MAINTITLE = 200.0 ;
    public static final double RELEVANCY_LEVEL_TITLE = 100.0 ;
    public static final double RELEVANCY_LEVEL_FIG_TITLE = 80.0 ;
    public static final double RELEVANCY_LEVEL_SHORTDESC = 70.0 ;
    public static final double RELEVANCY_LEVEL_ABSTRACT = 50.0 ;
    public static final double RELEVANCY_LEVEL_SEARCHTITLE = 50.0 ;
    public static final double RELEVANCY_LEVEL_ALT = 50.0 ;
    public static final double RELEVANCY_LEVEL_DESC = 40.0 ;
    public static final double RELEVANCY_LEVEL_KEYWORDS = 40.0 ;
    public static final double RELEVANCY_LEVEL_UICONTROL = 30.0 ;
    public static final double RELEVANCY_LEVEL_WINTITLE = 30.0 ;
    public static final double RELEVANCY_LEVEL_XREF = 0.0 ;
    /**
     * Base weight for every occurrence; HTMLHandler starts each score from it, so a word inside
     * the title scores 100.1 and plain text scores 0.1.
     */
    public static final double RELEVANCY_LEVEL_NB_OCC = 0.1 ;
}
