package com.lanvebex.doc.search.datastore;

import com.lanvebex.doc.search.mapping.doc.ResultSet;
import com.lanvebex.doc.search.mapping.glossary.GlossaryResultSet;

/**
 * Data object class is used to store the result set of the search.
 * <p>
 * It stores the result set object of doc search result set and glossary result set.
 */
public class ResultSetData {

  /**
   * Doc result set object.
   */
  public static ResultSet docResultSetObj = null;

  /**
   * Glossary result set object.
   */
  public static GlossaryResultSet glossaryResultSetObj = null;

  /**
   * Creates an object and clears the stored result sets.
   */
  ResultSetData() {
    // The fields are static, so creating any instance clears the result sets stored for every
    // caller, not just for this object.
    docResultSetObj = null;
    glossaryResultSetObj = null;
  }

  /**
   * This API will store the doc result set object.
   * 
   * @param result
   *            - resulset object from doc search.
   */
  public static void setDocResultSetData(ResultSet result) {
    // One shared slot; each call replaces the previous doc result set.
    docResultSetObj = result;
  }

  /**
   * This API will store the glossary result set object.
   * 
   * @param result
   *            - resulset object from glossary.
   */
  public static void setGlossaryResultSetObj(GlossaryResultSet result) {
    glossaryResultSetObj = result;
  }

  /**
   * This API will return the doc result set object.
   * 
   */
  public static ResultSet getDocResultSetData() {
    // Returns null until a result set is stored, and again after any instance is created.
    return docResultSetObj;
  }

  /**
   * This API will return the glossary result set object.
   * 
   */
  public static GlossaryResultSet getGlossaryResultSetData() {
    return glossaryResultSetObj;
  }

}
