package com.lanvebex.doc.search.filter;

/**
 * This class stores all the filter strings.
 * <p>
 * This class will store all the filter strings to define and other values details.
 */
public class FilterConstants {
  /**
   * Delimiter for Filter.
   */
  public static final String FILTER_DELIMITER = ":";
  /**
   * Filter name represents pagetination in doc/glossary search.
   */
  public static final String FILTER_PAGINATE = "page";
  /**
   * Filter name represents quoted string is used or not.
   */
  public static final String FILTER_SEARCH_QUOTED = "qst";
  /**
   * Filter name represents key word or whole search string.
   */
  public static final String FILTER_SEARCH = "st";
  /**
   * Filter name represents doc or glossary.
   */
  public static final String FILTER_SEARCH_DEFINE = "define";
  /**
   * Filter name represent where to include only text content or multimedia content or all content.
   */
  public static final String FILTER_SEARCH_MEDIA = "media";

  /**
   * Filter name represent glossary content through Language.
   */
  public static final String FILTER_SEARCH_LANG = "lang";

  /**
   * Filter name represent doc content through quadrant.
   */
  public static final String FILTER_SEARCH_QUADRANT = "quadrant";

  /**
   * Filter name represent doc content through brand.
   */
  public static final String FILTER_SEARCH_BRAND = "brand";

  /**
   * Filter name represent doc content through product.
   */
  public static final String FILTER_SEARCH_PRODUCT = "prod";

  /**
   * Filter name represent doc content through commercial product.
   */
  public static final String FILTER_SEARCH_COMMERCIAL_PRODUCT = "commprod";

  /**
   * Filter name represent doc content through domain.
   */
  public static final String FILTER_SEARCH_DOMAIN = "dom";

  /**
   * Filter name represent doc content through guide.
   */
  public static final String FILTER_SEARCH_GUIDE = "guide";

  /**
   * Filter name represent doc content through semantic Topic.
   */
  public static final String FILTER_SEARCH_SEMTOPIC = "semtopic";

  /**
   * Filter name represent doc content through semantic Section.
   */
  public static final String FILTER_SEARCH_SEMSECTION = "semsection";

  /**
   * Filter name represent doc content through user profile.
   */
  public static final String FILTER_SEARCH_UPROFILE = "uprofile";

  /**
   * Filter name represent doc content through level profile.
   */
  public static final String FILTER_SEARCH_LPROFILE = "lprofile";

  /**
   * Filter name represent doc content through CAA Language type.
   */
  public static final String FILTER_SEARCH_CAALANGUAGE = "devlang";

  /**
   * Filter name represent doc content through CAA type.
   */
  public static final String FILTER_SEARCH_CAATYPE = "topictype";

  /**
   * Filter name represent filter for whole context scope.
   */
  public static final String FILTER_SEARCH_CONTEXTSCOPE = "contextscope";

  /**
   * Filter name represent filter for offering scope.
   */
  public static final String FILTER_SEARCH_OFFERINGSCOPE = "offeringscope";

  /**
   * Filter name represent doc content through user applications.
   */
  public static final String FILTER_SEARCH_MYAPPS = "myapps";

  /**
   * Filter for Value - All.
   */
  public static final String FILTER_SEARCH_VALUE_ALL = "all";
  /**
   * Value for Initial pagination.
   */
  public static final String FILTER_PAGINATE_VALUE_INITIAL = "1";
  /**
   * Filter value represents text only requirement.
   */
  public static final String FILTER_SEARCH_MEDIA_VALUE_TXT = "txt";
  /**
   * Filter value represents glossary related pages.
   */
  public static final String FILTER_SEARCH_MEDIA_VALUE_GLOSSARY = "gloss";
  /**
   * Filter value represents multimedia requirement.
   */
  public static final String FILTER_SEARCH_MEDIA_VALUE_MULTIMEDIA = "multimedia";

  /**
   * Filter value represents Task type topics.
   */
  public static final String FILTER_SEARCH_SEMTOPIC_VALUE_TASK = "t";
  /**
   * Filter value represents Concept type of topics.
   */
  public static final String FILTER_SEARCH_SEMTOPIC_VALUE_CONCEPT = "c";
  /**
   * Filter value represents Reference type of topics.
   */
  public static final String FILTER_SEARCH_SEMTOPIC_VALUE_REFERENCE = "r";
  /**
   * Filter value represents Trouble Shooting type of topics.
   */
  public static final String FILTER_SEARCH_SEMTOPIC_VALUE_TROUBLESHOOTING = "tr";
  /**
   * Filter value represents Theme type of topics.
   */
  public static final String FILTER_SEARCH_SEMTOPIC_VALUE_THEME = "l";

  /**
   * Filter value represents to whether show only tutorial.
   */
  public static final String FILTER_SEARCH_SEMSECTION_VALUE_TUTORIAL = "tu";

  /**
   * Filter value represents Whats new sub category.
   */
  public static final String FILTER_SEARCH_SEMSECTION_VALUE_WHATSNEW = "wn";
  /**
   * Filter value represents Interactive user.
   */
  public static final String FILTER_SEARCH_UPROFILE_VALUE_INTERACTIVEUSER = "us";
  /**
   * Filter value represents Installer.
   */
  public static final String FILTER_SEARCH_UPROFILE_VALUE_INSTALLER = "in";
  /**
   * Filter value represents Administrator.
   */
  public static final String FILTER_SEARCH_UPROFILE_VALUE_ADMINISTRATOR = "ad";
  /**
   * Filter value represents Programmer.
   */
  public static final String FILTER_SEARCH_UPROFILE_VALUE_PROGRAMMER = "pg";

  /**
   * Filter value represents Reference for User Profile.
   */
  public static final String FILTER_SEARCH_UPROFILE_VALUE_REFERENCE = "rf";

  /**
   * Filter value represents Customizing for User Profile.
   */
  public static final String FILTER_SEARCH_UPROFILE_VALUE_CUSTOMIZING = "cu";

  /**
   * Filter value represents Beginner for level Profile.
   */
  public static final String FILTER_SEARCH_LPROFILE_VALUE_BEGINNER = "beg";

  /**
   * Filter value represents Advanced for level Profile.
   */
  public static final String FILTER_SEARCH_LPROFILE_VALUE_ADVANCED = "adv";

  /**
   * Filter value represents Expert for level Profile.
   */
  public static final String FILTER_SEARCH_LPROFILE_VALUE_EXPERT = "exp";

  /**
   * Filter value represents C++ for CAA Language.
   */
  public static final String FILTER_SEARCH_CAALANGUAGE_VALUE_CPLUSPLUS = "cpp";

  /**
   * Filter value represents IDL for CAA Language.
   */
  public static final String FILTER_SEARCH_CAALANGUAGE_VALUE_IDL = "idl";

  /**
   * Filter value represents Java for CAA Language.
   */
  public static final String FILTER_SEARCH_CAALANGUAGE_VALUE_JAVA = "java";

  /**
   * Filter value represents JavaScript for CAA Language.
   */
  public static final String FILTER_SEARCH_CAALANGUAGE_VALUE_JAVASCRIPT = "js";

  /**
   * Filter value represents VB for CAA Language.
   */
  public static final String FILTER_SEARCH_CAALANGUAGE_VALUE_VB = "vb";

  /**
   * Filter value represents WebServices for CAA Language.
   */
  public static final String FILTER_SEARCH_CAALANGUAGE_VALUE_WEBSERVICES = "ws";

  /**
   * Filter value represents Quick Refs for CAA Type.
   */
  public static final String FILTER_SEARCH_CAATYPE_VALUE_QUICKREFS = "Qr";

  /**
   * Filter value represents UseCases for CAA Type.
   */
  public static final String FILTER_SEARCH_CAATYPE_VALUE_USECASES = "Uc";
  /**
   * Filter value represents TechArticles for CAA Type.
   */
  public static final String FILTER_SEARCH_CAATYPE_VALUE_TECHARTICLES = "Ta";
}
