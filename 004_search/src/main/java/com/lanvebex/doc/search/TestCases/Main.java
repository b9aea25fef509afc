/*
 * Entry point: parses the arguments into a CmdLineParameters table, prints the options and the
 * file-supplied settings it found, then hands the table to Program in non-applet mode and calls
 * init.
 */
package com.lanvebex.doc.search.TestCases;

import com.lanvebex.doc.search.TestCases.CommandLineParameters.CmdLineParameters;
import com.lanvebex.doc.search.TestCases.CommandLineParameters.CmdLineParser;
import com.lanvebex.doc.search.main.Program;

/**
 * Command-line usage : java Main --search=xxx [--brand=xxx] [--product=xxx] [--domain=xxx] --file=xxx
 */
public class Main
{
    public static void main ( String[] args )
    {
        CmdLineParameters    cmdLineEnv   = null;

        
        cmdLineEnv = new CmdLineParameters();       
        // The string "done" is passed as the parser's traceHandler argument.
        CmdLineParser cmdLineParser = new CmdLineParser ( "done", cmdLineEnv, args );
        
        // parse has already printed the usage and the failure reason, so main just stops.
        if ( ! cmdLineParser.parse () )
        {
        	return;
        }
        
        System.out.println ( "cmd operated" );
        
       // Each of the four lines carries the same label. Options that were not given print as
       // "null".
       System.out.println ( "Search parameter    = " + cmdLineEnv.get("--search") );
       System.out.println ( "Search parameter    = " + cmdLineEnv.get ("--brand") );
       System.out.println ( "Search parameter    = " + cmdLineEnv.get ("--product") );
       System.out.println ( "Search parameter    = " + cmdLineEnv.get ("--domain") );
        
        // These keys come only from the lines of the --file file; keys missing from it print
        // "null".
        System.out.println ( "NLS_language        = " + cmdLineEnv.get( "NLS_language" ) );
        System.out.println ( "NLS_file            = " + cmdLineEnv.get( "NLS_file" ) );
        System.out.println ( "TRA_level           = " + cmdLineEnv.get( "TRA_level" ) );
        System.out.println ( "IDX_gloss_folder    = " + cmdLineEnv.get( "IDX_gloss_folder" ) );
        System.out.println ( "IDX_gloss_path      = " + cmdLineEnv.get( "IDX_gloss_path" ) );
        System.out.println ( "IDX_doc_path        = " + cmdLineEnv.get( "IDX_doc_path" ) );
        System.out.println ( "IDX_caa_path        = " + cmdLineEnv.get( "IDX_caa_path" ) );
        System.out.println ( "IDX_multimedia_path = " + cmdLineEnv.get( "IDX_multimedia_path" ) );
        System.out.println ( "IDX_techprod_path   = " + cmdLineEnv.get( "IDX_techprod_path" ) );
        System.out.println ( "VIEW_glossary_all   = " + cmdLineEnv.get( "VIEW_glossary_all" ) );
        System.out.println ( "InstalledList       = " + cmdLineEnv.get( "InstalledList" ) );
        System.out.println ( "showDescription     = " + cmdLineEnv.get( "showDescription" ) );

       
        Program p = new Program();
        // Non-applet mode and the filled table are set on Program before init is called.
        p.setAppletCode ( false );
        p.setCommandLineParameters( cmdLineEnv );
       
        
        p.init();

        
    }
}
