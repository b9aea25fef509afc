/*
 * A String-to-String Hashtable whose storeArgVal stores only non-null values and returns whether
 * it stored, since Hashtable itself rejects null values.
 */
package com.lanvebex.doc.search.context;

import java.util.Hashtable;

public class ContextHashtable extends Hashtable<String, String> {
  public boolean storeArgVal(String argument, String value) {
    if (value != null) {
      put(argument, value);
      return true;
    } else {
      return false;
    }
  }
}
