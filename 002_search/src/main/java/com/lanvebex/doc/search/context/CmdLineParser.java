/*
 * Turns "--name=value" command-line arguments into entries of a shared ParametersHashtable. For
 * --file, it also loads every "key=value" line of the named settings file into the same table.
 * parse() walks the arguments once and then checks the required options: --file always, and
 * --search only when the server type is "bridge". On failure it prints the usage text for that
 * server type and returns false. The caller reads the filled table only after parse() returns
 * true.
 */
package com.lanvebex.doc.search.context;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class CmdLineParser {
  /**
   * Either "bridge" or "engine". It chooses the usage text and decides whether --search is
   * required.
   */
  protected String serverType;
  /**
   * Shared with the caller, which passes in the table and reads the parsed values from it after
   * parse().
   */
  protected ParametersHashtable parametersHashtable;
  protected String[] args;

  public CmdLineParser(String serverType, ParametersHashtable parametersHashtable, String[] args) {
    this.serverType = serverType;
    this.parametersHashtable = parametersHashtable;
    this.args = args;
  }

  /**
   * Splits on every "=", then keeps the first two pieces. For example, "--page=2" stores "--page"
   * → "2". "--q=a=b" stores only "a". "--rpp=" or an empty file line splits to one piece, because
   * String.split drops trailing empty strings, so it prints the malformed message and returns
   * false.
   */
  protected boolean storeArgVal(String argument) {
    String[] argval = argument.split("=");
    try {
      String arg = argval[0];
      String val = argval[1];
      parametersHashtable.put(arg, val);
    } catch (ArrayIndexOutOfBoundsException exception) {
      System.out.println("CmdLineParser, storeArgVal : Malformed command line option");
      return false;
    }
    return true;
  }
  
  /**
   * Unlike the single-argument form, this overload stores nothing for a null value and reports
   * false instead of printing a message.
   */
  public boolean storeArgVal(String argument, String value) {
    if (value != null) {
      parametersHashtable.put(argument, value);
      return true;
    } else {
      return false;
    }
  }

  public void usage() {
    System.out.println("Usage :");
    System.out.println("");
    // A server type other than "bridge" or "engine" prints only the "Usage :" header and a blank
    // line.
    if (serverType.equals("bridge")) {
      System.out.println("java -Xmx1024M -Xms1024M -cp \"SearchDoc2020.jar\" com.lanvebex.doc.search.bridge.Main");
      System.out.println("     --search=xxx [--brand=xxx] [--domain=xxx] [--app=xxx] [--guide=xxx]");
      System.out.println("     --file=xxx");
      System.out.println("     [--page=xxx] [--rpp=xxx] [--glossary_def=xxx]");
      System.out.println("     [--contextscope=onpremise|cloud]");
      System.out.println("     [--site=xxx");
      System.out.println("     [--testMode=on]");
      System.out.println("");
      System.out.println("    --search=xxx         : Word to be searched (mandatory)");
      System.out.println("    --brand=xxx          : brand in which the word will be searched");
      System.out.println("                           (optional). If not given, searched in all brands");
      System.out.println("    --domain=xxx         : domain in which the word will be searched");
      System.out.println("                           (optional). If not given, searched in all domains");
      System.out.println("    --app=xxx            : app in which the word will be searched");
      System.out.println("                           (optional). If not given, searched in all apps");
      System.out.println("    --guide=xxx          : guide in which the word will be searched");
      System.out.println("                           (optional). If not given, searched in all guides");
      System.out.println("    --modules=xxx,yyy... : list of modules allowed by MyApps");
      System.out.println("                           (optional). If not given, no module filter is applied");
      System.out.println("    --file=xxx           : name of the file where static environment Variables are defined (mandatory)");
      System.out.println("    --page=xxx           : page to display (default is 1)");
      System.out.println("    --rpp=xxx            : results per page to display (default is 10)");
      System.out.println("    --glossary_def=xxx   : glossary definition expected (default is definitions containig the searched pattern)");
      System.out.println("    --contextscope=xxx   : must be either onpremise or cloud (default is all)");
      System.out.println("    --site=xxx           : name of the corpus customization used by the Search server");
      System.out.println("                           must be either DSDOC (for 3DEXP), DSSIMULIA_Established, CATIA_Composer, CATIA_ComposerPlayer, SOLIDWORKS_Composer, SOLIDWORKS_ComposerPlayer or AUTOSAR");
      System.out.println("                           (optional). If not given, default DSDOC value is used");
      System.out.println("    --testMode=on        : called through mkodt to save output in an output file");
    }
    else if (serverType.equals("engine")) {
      System.out.println("java -Xmx1024M -Xms1024M -cp \"SearchDoc2020.jar\" com.lanvebex.doc.search.engine.Main");
      System.out.println("     --file=xxx");
      System.out.println("     [--testMode=on]");
      System.out.println("");
      System.out.println("    --file=xxx           : name of the file where static environment Variables are defined (mandatory)");
      System.out.println("    --testMode=on        : called through mkodt to save output in an output file");
    }
  }

  public boolean parse() {
    String     strLine;
    boolean    searchWord = false;
    boolean    file       = false;
    FileInputStream fstream = null;
    DataInputStream in      = null;
    BufferedReader  br      = null;
    
    // With no arguments at all, parse fails at once, before the required-option checks below.
    if (args.length < 1) {
      usage();
      System.out.println("CmdLineParser, parse : no parameter was provided");
      return false;
    }
    for (int i=0; i<args.length; i++) {
      String argument = args[i];
      // Matching is by prefix, and the checks are independent ifs. "--searchall=x" also counts and
      // is stored under "--searchall". An argument that matches no prefix is ignored without any
      // message. The OR keeps searchWord true once any --search argument was well formed.
      if (argument.startsWith("--search")) {
        searchWord = storeArgVal(argument) || searchWord;
      }
      if (argument.startsWith("--brand")) {
        storeArgVal(argument);
      }
      if (argument.startsWith("--domain")) {
        storeArgVal(argument);
      }
      if (argument.startsWith("--app")) {
        storeArgVal(argument);
      }
      if (argument.startsWith("--guide")) {
        storeArgVal(argument);
      }
      if (argument.startsWith("--modules")) {
        storeArgVal(argument);
      }
      if (argument.startsWith("--page")) {
        storeArgVal(argument);
      }
      if (argument.startsWith("--rpp")) {
        storeArgVal(argument);
      }
      if (argument.startsWith("--glossary_def")) {
        storeArgVal(argument);
      }
      if (argument.startsWith("--contextscope")) {
        storeArgVal(argument);
      }
      if (argument.startsWith("--site")) {
        storeArgVal(argument);
      }
      if (argument.startsWith("--internalglossary")) {
        storeArgVal(argument);
      }
      if (argument.startsWith("--file")) {
        // If the --file argument is malformed, nothing is stored, so the lookup below is null.
        // Opening the file then throws, and that is caught as a read failure.
        storeArgVal(argument);
        try {
          // The flag is set only after the file has been read, so an unreadable file prints an
          // error and parse() returns false.
          // Each line of the file must be "key=value", read in the platform default charset. Those
          // keys can overwrite options stored earlier.
          fstream = new FileInputStream(parametersHashtable.get("--file"));
          in      = new DataInputStream(fstream);
          br      = new BufferedReader(new InputStreamReader(in));
          while ((strLine = br.readLine()) != null) {
            storeArgVal(strLine);
          }
          in.close ();
          file    = true;
        } catch (Exception e) { System.err.println("CmdLineParser, parse : fail parsing "+
                                                    parametersHashtable.get("--file")+
                                                    ": "+e.getMessage());
        }
      }
      if (argument.startsWith("--testMode")) {
        storeArgVal(argument);
      }
    }
    // The engine server type does not need a search word; only the bridge checks it.
    if ((searchWord == false) && (serverType.equals("bridge"))) {
      usage();
      System.out.println("CmdLineParser, parse : search parameter is missing");
      return false;
    }
    if (file == false) {
      usage();
      System.out.println("CmdLineParser, parse : file parameter is missing");
      return false;
    }
    return true;
  }
}
