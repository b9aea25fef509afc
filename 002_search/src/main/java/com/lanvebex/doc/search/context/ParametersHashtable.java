/*
 * A String-to-String Hashtable with no added members, filled by CmdLineParser.
 */
package com.lanvebex.doc.search.context;

import java.util.Hashtable;

public class ParametersHashtable extends Hashtable<String, String> {
}
