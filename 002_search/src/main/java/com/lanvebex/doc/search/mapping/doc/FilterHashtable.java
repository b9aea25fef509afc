/*
 * A Hashtable from string keys to Integer values, adding no behaviour.
 */
package com.lanvebex.doc.search.mapping.doc;

import java.util.Hashtable;

public class FilterHashtable extends Hashtable<String, Integer> {
}
