package com.lanvebex.doc.search.filter;

import static com.lanvebex.doc.search.filter.FilterConstants.FILTER_SEARCH_VALUE_ALL;

import com.lanvebex.doc.search.mapping.doc.AllowedModules;

/**
 * This class is used to identify whether a document is allowed or not as per the filter.
 * <p>
 * This will store all default boost values for differentiating the result set.
 * 
 */
public class Filters {
  /**
   * Default value for Full Match.
   */
  public static final double FULL_MATCH = 1.0;
  /**
   * Default value for Intermediate Match.
   */
  public static final double INTERM_MATCH = 0.75;
  /**
   * Default value for Middle Match.
   */
  public static final double MIDDLE_MATCH = 0.5;
  /**
   * Default value for Partial Match.
   */
  public static final double PARTIAL_MATCH = 0.25;
  /**
   * Default value No Match.
   */
  public static final double NO_MATCH = 0.0;
  /**
   * Filters the doc before to the result set.
   * 
   * @param allowedModules
   *            - Allowed module details.
   * @param forProduct
   *            - For Product string.
   * @param filterType
   *            - Filter type.
   * @param moduleName
   *            - Module name.
   * @param forProductFound
   *            - For product found
   * @param moduleFound
   *            - Module found.
   */
  public static double isAllowedDocModule(AllowedModules allowedModules, String forProduct, String filterType, String moduleName,
      String forProductFound, String moduleFound) {
    boolean productFound = false;
    boolean typeFound = false;
    boolean moduleOk = false;
    boolean allowedReq = allowedModules.getAllAllowed();
    boolean prodAll = FILTER_SEARCH_VALUE_ALL.equals(forProduct);
    boolean typeAll = FILTER_SEARCH_VALUE_ALL.equals(filterType);
    if (allowedReq) {
      moduleOk = true;
    } else {
      moduleOk = allowedModules.isAllowedModules(moduleName);
    }

    // The product comparison is case-sensitive. forProductFound must be non-null unless forProduct
    // is "all".
    if ((prodAll) || (forProductFound.equals(forProduct))) {
      productFound = true;
    }

    // Unlike the product check, the type comparison ignores case. filterType must be non-null
    // unless it is "all".
    if ((typeAll) || (filterType.equalsIgnoreCase(moduleFound))) {
      typeFound = true;
    }
    // A disallowed module scores NO_MATCH whatever the product and type. For example, an allowed
    // module with a matching product but a different type gives MIDDLE_MATCH (0.5).
    if (!moduleOk) {
      // Module is not allowed to included in the Result set
      return NO_MATCH;
    } else {
      // Module allowed in the result set
      if (productFound) {
        // By ForProduct filter found
        if (typeFound) {
          // By Module filter found
          return FULL_MATCH;
        } else {
          return MIDDLE_MATCH;
        }
      } else {
        // ForProduct not found
        return NO_MATCH;
      }
    }
  }

  /**
   * Filters the doc before to the result set.
   * 
   * @param forProduct
   *            - For Product string.
   * @param filterType
   *            - Filter type.
   * @param filterTypeDefine
   *            - Filter Type Define.
   * @param forProdFound
   *            - For product found
   * @param moduleFound
   *            - Module found.
   * @param typeDefFound
   *            - Type Def found.
   */
  public static double isAllowedDocRef(String forProduct, String filterType, String filterTypeDefine, String forProdFound, String moduleFound,
      String typeDefFound) {
    boolean productFound = false;
    boolean typeFound = false;
    boolean defineFound = false;
    boolean prodAll = FILTER_SEARCH_VALUE_ALL.equals(forProduct);
    boolean typeAll = FILTER_SEARCH_VALUE_ALL.equals(filterType);
    // The "all" wildcard for the define check is tested on the requested filterTypeDefine, like
    // the other wildcards, and on typeDefFound, so a ref made for all still fully matches.
    boolean typeDefAll = FILTER_SEARCH_VALUE_ALL.equals(filterTypeDefine) || FILTER_SEARCH_VALUE_ALL.equals(typeDefFound);

    if (prodAll || (forProdFound.equals(forProduct))) {
      productFound = true;
    }

    // All comparisons here are case-sensitive. moduleFound and typeDefFound must be non-null
    // unless the matching wildcard short-circuits.
    if (typeAll || (moduleFound.equals(filterType))) {
      typeFound = true;
    }

    if (typeDefAll || (typeDefFound.equals(filterTypeDefine))) {
      defineFound = true;
    }

    // By ForProduct filter found
    if (productFound) {
      // By Module filter found
      if (typeFound) {
        // Product and type must both match, and only the define check is graded. A match gives
        // FULL_MATCH (1.0) and a mismatch gives INTERM_MATCH (0.75).
        if (defineFound) {
          return FULL_MATCH;
        } else {
          return INTERM_MATCH;
        }
      } else {
        // Type not found
        return NO_MATCH;
      }
    } else {
      // ForProduct not found
      return NO_MATCH;
    }
  }

  /**
   * Filters the glossary before to the result set.
   * 
   * @param allowedModules
   *            - Allowed modules object.
   * @param forProduct
   *            - Product string.
   * @param moduleName
   *            - Module name.
   * @param forProductFound
   *            - For product found.
   */
  public static double isAllowedGlossaryRef(AllowedModules allowedModules, String forProduct, String moduleName, String forProductFound) {
    boolean productFound = false;
    boolean moduleOk = false;
    boolean allowedReq = allowedModules.getAllAllowed();
    boolean prodAll = FILTER_SEARCH_VALUE_ALL.equals(forProduct);
    /* Check for Allowed modules. */
    if (allowedReq) {
      moduleOk = true;
    } else {
      moduleOk = allowedModules.isAllowedModules(moduleName);
      // An empty or "all" module name overrides a refusal from isAllowedModules. moduleName must
      // be non-null here.
      if (moduleName.equals("") || FILTER_SEARCH_VALUE_ALL.equals(moduleName)) {
        moduleOk = true;
      }
    }

    /* Check for product found. */
    if (prodAll || (forProduct.equalsIgnoreCase(forProductFound))) {
      productFound = true;
    }
    /* Module not allowed. */
    if (!moduleOk) {
      return NO_MATCH;
    }
    // Product matching ignores case here. A product mismatch still keeps the entry at MIDDLE_MATCH
    // (0.5), whereas the doc checks return NO_MATCH.
    if (productFound) {
      return FULL_MATCH;
    }
    // ForProduct not found
    return MIDDLE_MATCH;
  }

}
