/*
 * String-to-string table holding parsed command-line options plus the key=value lines read from
 * the --file file.
 */
package com.lanvebex.doc.search.TestCases.CommandLineParameters;

import java.util.Hashtable;

public class CmdLineParameters extends Hashtable <String, String>{

}
