package com.lanvebex.doc.index.cmdline;

import java.util.Hashtable;

/**
 * This class stores the command-line parameters. 
 * Each parameter is stored, in the Hashtable (the parent class), as a <parameter,value> map.
 */
public class CmdLineEnv extends Hashtable<String, String> {

    /**
     * Fixed value so serialized instances stay compatible when this class is recompiled.
     */
    private static final long serialVersionUID = -3111616279730375135L;
}
