/*
 * Turns the program's argument array into entries of a CmdLineEnv map and decides whether the
 * combination of options is complete enough to run. A caller builds the parser with a trace
 * handler, the map to fill and the raw arguments, then calls parse(). parse() walks the arguments
 * once and routes each recognised option to one of the two storeArgVal overloads. It then fills in
 * "0" for every mode and switch flag not given and checks the required options for the chosen
 * mode. On failure it prints error lines and the usage text to standard output and returns false;
 * on success the filled map stays in the caller's CmdLineEnv.
 */
package com.lanvebex.doc.index.cmdline;

import com.lanvebex.doc.index.trace.TraceHandler;

/**
 *
 * This class is used to get values of command-line parameters and store them in a CmdLineEnv object.
 * It checks for parameters missing, but not for parameters not valid.
 *
 */
public class ParseCmdLineArgs {

    protected String[] args = null;
    /**
     * Filled in place by parse(); keys are option names with their leading dashes, such as
     * "--output", and the caller reads the results from the same object afterwards.
     */
    protected CmdLineEnv cmdLineEnv = null;
    protected TraceHandler traceHandler = null;

    /**
     * Keeps references only; nothing is read or stored until parse() is called.
     */
    public ParseCmdLineArgs(TraceHandler traceHandler, CmdLineEnv cmdLineEnv, String[] args) {
        this.traceHandler = traceHandler;
        this.cmdLineEnv = cmdLineEnv;
        this.args = args;
    }

    /**
     * This method stores a "name=value" parameter in the CmdLineEnv object. The name is lower-cased
     * and the text after the first "=" (up to any further "=") is kept as the value.
     * @param argument
     * 		A String that contains the parameter of the command-line, in the form name=value
     * @return false if the parameter has no value
     */

    protected boolean storeArgVal(String argument) {
        // String.split drops trailing empty strings, so "--output=" yields a one-element array and
        // fails below exactly like an argument with no "=" at all.
        String argval[] = argument.split( "=" );

        try {

            // Only the key is lower-cased; for example "--outputPDF=x" passes the case-sensitive
            // prefix test in parse() and is stored under "--outputpdf".
            String arg = argval[0].toLowerCase();

            // For "--output=a=b" the array is ["--output", "a", "b"], so only "a" is kept.
            String val = argval[1];

            // Hashtable.put replaces an earlier value, so a repeated option keeps its last value;
            // "--lang=en --lang=fr" stores "fr".
            cmdLineEnv.put(arg, val);
        } catch (ArrayIndexOutOfBoundsException e) {

            // The malformed option is only traced and dropped; parse() ignores the return value,
            // so such an option later shows up only as a missing option during validation.
            traceHandler.trace(1, "ParseCmdLineArgs, storeArgVal : "
                    + "Malformed command line option");
            return false;
        }

        return true;
    }

    /**
     * This method stores a parameter in the CmdLineEnv object. Here, the argument has
     * already been split in two elements: name and value.
     * @param argument
     *  	A String that contains the name of the parameter.
     *  @param value
     *  	A String that contains the value of the parameter.
     */
    protected boolean storeArgVal(String argument, String value){
        // Unlike the splitting form, the key is stored exactly as given and the result is always
        // true; parse() uses this for the flags it sets to "1" or "0".
        cmdLineEnv.put(argument, value);
        return true;
    }

    /**
     * Prints the option summary to standard output; parse() calls it both when there are too few
     * arguments and after the specific error lines when validation fails.
     */
    public void usage() {
        // Affichage
        System.out.println("Usage :");
        System.out.println("");
        System.out.println("mkidx {--normal | --glossary | --init | --module | --techprod | --docmodule} [--modulename=xxx]");
        System.out.println("  --output=xxx --outputmultimedia=xxx --outputpdf=xxx");
        System.out.println("  [--lang=xxx] [--dicpath=xxx] [--runpath=xxx]");
        System.out.println("  {--fileslist=xxx | --file=xxx} [--trace=xxx] [--onlytype=xxx] [--caa] [--breakwords]");
        System.out.println("  [--initbasedir=xxx --initlangdir=xxx --initcommanddir=xxx --initoutputdir=xxx] [--initodt=yes]");
        System.out.println("  [--inputdocidx=xxx --inputmoduleidx=xxx --inputpdfidx=xxx]");
        System.out.println("");
        System.out.println("\t--init                make program environment for full workspace");
        System.out.println("\t--initbasedir=xxx     workspace directory (mandatory with --init option)");
        System.out.println("\t--initlangdir=xxx     language directory (mandatory with --init option)");
        System.out.println("\t--initcommanddir=xxx  mkdix jar directory (mandatory with --init option)");
        System.out.println("\t--initoutputdir=xxx   output directory to put generated scripts (mandatory with --init option)");
        System.out.println("\t--initodt=yes         output directory to put generated scripts (optional with --init option)");
        System.out.println("");
        System.out.println("\t--normal              normal indexing (can't be used with --glossary, --module, --techprod, --docmodule or --init options)");
        System.out.println("\t--glossary            glossary indexing  (can't be used with --normal, --module, --techprod, --docmodule or --init options)");
        System.out.println("\t--techprod            table of content indexing (old tree format) (can't be used with --normal, --module, --docmodule, --glossary or --init options)");
        System.out.println("\t--module              table of content indexing (new list format) (can't be used with --normal, --techprod, --docmodule, --glossary or --init options)");
        System.out.println("\t--docmodule           Generating docModule index (can't be used with --normal, --techprod, --module, --glossary or --init options)");
        System.out.println("");
        System.out.println("\t--caa                 caa indexing (mandatory to index caa documentation,");
        System.out.println("\t                      must be used with either --normal, --techprod or --module option)");
        System.out.println("");
        System.out.println("\t--breakwords          break words in index xml file");
        System.out.println("");
        System.out.println("\t--modulename=xxx      name of module in runtime view (mandatory in ");
        System.out.println("\t                      normal indexing)");
        System.out.println("\t--lang=xxx            set initial language mode");
        System.out.println("\t--dicpath=xxx         path to dictionary (mandatory for chinese");
        System.out.println("\t                      normal indexing)");
        System.out.println("");
        System.out.println("\t--runpath=xxx         runtime path (relative to applet location) where to find indexed files");
        System.out.println("\t                      (mandatory with --normal and --glossary options)");
        System.out.println("\t--output=xxx          filepath of index xml file (mandatory)");
        System.out.println("");
        System.out.println("\t--outputmultimedia=xxx filepath of multimedia index xml file (mandatory with --normal)");
        System.out.println("\t--outputpdf=xxx       filepath of pdf index xml file (mandatory with --normal)");
        System.out.println("");
        System.out.println("\t--file=xxx            absolute filepath to generate index");
        System.out.println("\t                      (can't be used with --filelist option)");
        System.out.println("\t--fileslist=xxx       absolute filepath list to generate index");
        System.out.println("\t                      (can't be used with --file option)");
        System.out.println("");
        System.out.println("\t--trace=xxx           adjust verbose mode, possible value are:");
        System.out.println("\t                      none (quiet mode), error (only errors),");
        System.out.println("\t                      info (information and errors), debug ");
        System.out.println("\t                      (information, errors and debug messages)");
        System.out.println("");
        System.out.println("\t--onlytype=xxx        force program to treat only type (xml, or htm)");
        System.out.println("");
        System.out.println("\t--inputdocidx=xxx       filepath of doc_idx index xml file (mandatory with --docmodule)");
        System.out.println("\t--inputmoduleidx=xxx       filepath of techprod_new_idx index xml file (mandatory with --docmodule)");
        System.out.println("\t--inputpdfidx=xxx       filepath of pdf index xml file (mandatory with --docmodule)");
    }

    /**
     * This method is used to parse the command-line, and detect some
     * missing values of parameters.
     * @return true/false, depending on the command-line arguments validity.
     */
    public boolean parse() {
        // commuteFlag records that at least one mode option was accepted, and dicFlag records a
        // missing dictionary for Chinese normal indexing; both feed the final error test.
        boolean commuteFlag = false;
        boolean dicFlag = false;

        traceHandler.trace(2, "ParseCmdLineArgs, parse : begin");

        // Each mode needs at least two options to pass validation, so a lone argument such as
        // "--init" is rejected here before anything is stored.
        if (args.length <= 1) {
            usage();
            traceHandler.trace(2, "ParseCmdLineArgs, parse : fail");
            return false;
        }

        // Mode and switch options must match exactly, while valued options are matched by prefix
        // in the order of the branches below; an argument that matches none is skipped without any
        // message.
        for (int i = 0; i < args.length; i++) {
            String argument = args[i];
            // Each accepted mode sets itself to "1" and the other five modes to "0", so when
            // several modes are given the last accepted one wins; "--normal --module" ends with
            // --module=1 and --normal=0.
            if (argument.equals("--glossary")) {
                // --glossary is refused when the --normal key is already in the map, and the
                // --normal branch makes the reverse check.
                if (!cmdLineEnv.containsKey("--normal")) {
                    storeArgVal(argument, "1");
                    storeArgVal("--normal", "0");
                    storeArgVal("--init", "0");
                    storeArgVal("--techprod", "0");
                    storeArgVal("--module", "0");
                    storeArgVal("--docmodule", "0");
                    commuteFlag = true;
                } else
                    System.out
                            .println("Warning : --glossary option will be ignored (--normal option is set)");
            } else if (argument.equals("--normal")) {
                if (!cmdLineEnv.containsKey("--glossary")) {
                    storeArgVal(argument, "1");
                    storeArgVal("--glossary", "0");
                    storeArgVal("--init", "0");
                    storeArgVal("--techprod", "0");
                    storeArgVal("--module", "0");
                    storeArgVal("--docmodule", "0");
                    commuteFlag = true;
                } else
                    System.out
                            .println("Warning : --normal option will be ignored (--glossary option is set)");
            } else if (argument.equals("--module")) {
                // --module and --docmodule take effect without any presence check and override
                // every other mode.
                storeArgVal(argument, "1");
                storeArgVal("--glossary", "0");
                storeArgVal("--init", "0");
                storeArgVal("--normal", "0");
                storeArgVal("--techprod", "0");
                storeArgVal("--docmodule", "0");
                commuteFlag = true;
            } else if (argument.equals("--techprod")) {
                // --techprod checks only for the --glossary key before overriding the other modes.
                if (!cmdLineEnv.containsKey("--glossary")) {
                    storeArgVal(argument, "1");
                    storeArgVal("--glossary", "0");
                    storeArgVal("--init", "0");
                    storeArgVal("--normal", "0");
                    storeArgVal("--module", "0");
                    storeArgVal("--docmodule", "0");
                    commuteFlag = true;
                } else
                    System.out
                            .println("Warning : --normal, --glossary option will be ignored (--techprod option is set)");
            } else if (argument.equals("--init")) {
                // --init is never refused: it only warns when another mode key exists, then
                // overrides all modes.
                if (cmdLineEnv.containsKey("--normal")
                        || cmdLineEnv.containsKey("--glossary")
                        || cmdLineEnv.containsKey("--techprod")) {
                    System.out
                            .println("Warning : --init mode (non init option will be ignored)");
                }
                storeArgVal(argument, "1");
                storeArgVal("--normal", "0");
                storeArgVal("--glossary", "0");
                storeArgVal("--techprod", "0");
                storeArgVal("--module", "0");
                storeArgVal("--docmodule", "0");
                commuteFlag = true;
            } else if (argument.equals("--docmodule")) {
                storeArgVal(argument, "1");
                storeArgVal("--glossary", "0");
                storeArgVal("--init", "0");
                storeArgVal("--normal", "0");
                storeArgVal("--techprod", "0");
                storeArgVal("--module", "0");
                commuteFlag = true;
            } else if (argument.equals("--caa")) {
                // Switch options take no value; their presence is recorded as "1", and a "0"
                // default is added after the loop.
                storeArgVal(argument, "1");
            } else if (argument.equals("--breakwords")) {
                storeArgVal(argument, "1");
            } else if (argument.startsWith("--modulename")) {
                // Valued options go through the splitting overload, so the stored key is the
                // lower-cased text before "=", not the prefix matched here.
                storeArgVal(argument);
            } else if (argument.startsWith("--output")) {
                // Because of that, an argument such as "--outputpdf=p.xml" also starts with
                // "--output" and is stored here under the key "--outputpdf".
                storeArgVal(argument);
            } else if (argument.startsWith("--outputmultimedia")) {
                storeArgVal(argument);
            } else if (argument.startsWith("--outputpdf")) {
                storeArgVal(argument);
            } else if (argument.startsWith("--trace")) {
                storeArgVal(argument);
            } else if (argument.startsWith("--lang")) {
                storeArgVal(argument);
            } else if (argument.startsWith("--dicpath")) {
                storeArgVal(argument);
            } else if (argument.startsWith("--onlytype")) {
                storeArgVal(argument);
            } else if (argument.startsWith("--initbasedir")) {
                storeArgVal(argument);
            } else if (argument.startsWith("--initlangdir")) {
                storeArgVal(argument);
            } else if (argument.startsWith("--initcommanddir")) {
                storeArgVal(argument);
            } else if (argument.startsWith("--initoutputdir")) {
                storeArgVal(argument);
            } else if (argument.startsWith("--initodt")) {
                storeArgVal(argument);
            } else if (argument.startsWith("--fileslist")) {
                if (!cmdLineEnv.containsKey("--file"))
                    storeArgVal(argument);
                else
                    System.out
                            .println("Warning : --fileslist option will be ignored (--file option is set)");
            } else if (argument.startsWith("--file")) {
                if (!cmdLineEnv.containsKey("--fileslist"))
                    storeArgVal(argument);
                else
                    System.out
                            .println("Warning : --file option will be ignored (--fileslist option is set)");
            } else if (argument.startsWith("--runpath")) {
                storeArgVal(argument);
            } else if (argument.startsWith("--topictype")) {
                storeArgVal(argument);
            } else if (argument.startsWith("--devlang")) {
                storeArgVal(argument);
            } else if (argument.startsWith("--inputdocidx")) {
                storeArgVal(argument);
            } else if (argument.startsWith("--inputpdfidx")) {
                storeArgVal(argument);
            } else if (argument.startsWith("--inputmoduleidx")) {
                storeArgVal(argument);
            }
        }

        // Every mode key gets a "0" default so that the .equals calls below never run on null;
        // without these, a missing mode would throw a NullPointerException.
        if (cmdLineEnv.get("--normal") == null) {
            storeArgVal("--normal", "0");
        }
        if (cmdLineEnv.get("--module") == null) {
            storeArgVal("--module", "0");
        }
        if (cmdLineEnv.get("--glossary") == null) {
            storeArgVal("--glossary", "0");
        }
        if (cmdLineEnv.get("--techprod") == null) {
            storeArgVal("--techprod", "0");
        }
        if (cmdLineEnv.get("--init") == null) {
            storeArgVal("--init", "0");
        }
        if (cmdLineEnv.get("--docmodule") == null) {
            storeArgVal("--docmodule", "0");
        }
        // Chinese normal indexing needs a dictionary
        if (cmdLineEnv.get("--normal").equals("1") && cmdLineEnv.get("--lang") != null && (cmdLineEnv.get("--lang").equalsIgnoreCase("ZH") || cmdLineEnv.get("--lang").equalsIgnoreCase("CN") || cmdLineEnv.get("--lang").equalsIgnoreCase("ZH-CN")) && !cmdLineEnv.containsKey("--dicpath") ) {
            dicFlag = true;
            System.out.println("Error : --dicpath mandatory for chinese indexing");
        }
        // The --caa and --breakwords defaults must also come before the error test, which calls
        // .equals on the --caa value.
        if (cmdLineEnv.get("--caa") == null) {
            storeArgVal("--caa", "0");
        }
        if (cmdLineEnv.get("--breakwords") == null) {
            storeArgVal("--breakwords", "0");
        }
        // Fails if any of these holds: no mode accepted; Chinese dictionary missing; --normal
        // without both multimedia and pdf outputs; --caa with no normal, module or techprod mode;
        // normal or glossary without --output, --runpath and a file source; techprod or module
        // without --output and a file source; init without its four directories; normal without
        // --modulename and --lang; docmodule without --output and its three input indexes. For
        // example, "--module --output=o.xml" fails because neither --file nor --fileslist is
        // present.
        if (//Verify if we have an error
                (!commuteFlag ||
                        dicFlag ||
                        ((cmdLineEnv.get("--normal").equals("1"))
                                && !(cmdLineEnv.containsKey("--outputmultimedia")
                                && cmdLineEnv.containsKey("--outputpdf"))) ||
                        ((cmdLineEnv.get("--caa").equals("1")) &&
                                !(cmdLineEnv.get("--normal").equals("1") ||
                                        cmdLineEnv.get("--module").equals("1") ||
                                        cmdLineEnv.get("--techprod").equals("1"))) ||
                        ((cmdLineEnv.get("--normal").equals("1") ||
                                cmdLineEnv.get("--glossary").equals("1")) &&
                                !(cmdLineEnv.containsKey("--output")
                                        && cmdLineEnv.containsKey("--runpath") && (cmdLineEnv
                                        .containsKey("--file") || cmdLineEnv
                                        .containsKey("--fileslist")))) ||
                        ((cmdLineEnv.get("--techprod").equals("1") ||
                                cmdLineEnv.get("--module").equals("1")) &&
                                !(cmdLineEnv.containsKey("--output") && (cmdLineEnv
                                        .containsKey("--file") || cmdLineEnv
                                        .containsKey("--fileslist")))) ||
                        ((cmdLineEnv.get("--init").equals("1")) && !(cmdLineEnv
                                .containsKey("--initbasedir")
                                && cmdLineEnv.containsKey("--initlangdir")
                                && cmdLineEnv.containsKey("--initcommanddir")
                                && cmdLineEnv.containsKey("--initoutputdir"))) ||
                        ((cmdLineEnv.get("--normal").equals("1")) && !(cmdLineEnv
                                .containsKey("--modulename")
                                && cmdLineEnv.containsKey("--lang") ) ) ||
                        ((cmdLineEnv.get("--docmodule").equals("1")) && !(cmdLineEnv
                                .containsKey("--output")
                                && cmdLineEnv.containsKey("--inputdocidx")
                                && cmdLineEnv.containsKey("--inputpdfidx")
                                && cmdLineEnv.containsKey("--inputmoduleidx"))))) {
            // Display what's wrong with arguments
            if (!commuteFlag) {
                // The blocks below repeat the checks per mode to name each missing option; a --caa
                // mismatch has no message of its own and shows only through the usage text, and
                // the dictionary error was already printed above.
                System.out
                        .println("Error : missing option --init, --normal, --glossary, --module, --techprod or --docmodule");
            }

            // --output can be reported twice, here and in the techprod/module or docmodule block,
            // only if several mode flags were "1", which the last-wins overrides above normally
            // prevent.
            if (cmdLineEnv.get("--normal").equals("1")
                    || cmdLineEnv.get("--glossary").equals("1")) {
                if (!cmdLineEnv.containsKey("--output")) {
                    System.out.println("Error : missing option --output");
                }
                if (!cmdLineEnv.containsKey("--runpath")) {
                    System.out.println("Error : missing option --runpath");
                }
                if (!(cmdLineEnv.containsKey("--file") || cmdLineEnv
                        .containsKey("--fileslist"))) {
                    System.out.println("Error : missing option --file or --fileslist");
                }

            }
            if (cmdLineEnv.get("--techprod").equals("1")
                    || cmdLineEnv.get("--module").equals("1")) {
                if (!cmdLineEnv.containsKey("--output")) {
                    System.out.println("Error : missing option --output");
                }
                if (!(cmdLineEnv.containsKey("--file") || cmdLineEnv
                        .containsKey("--fileslist"))) {
                    System.out.println("Error : missing option --file or --fileslist");
                }
            }
            // --normal adds four required options on top of the output, runpath and file checks
            // above.
            if (cmdLineEnv.get("--normal").equals("1")) {
                if (!cmdLineEnv.containsKey("--outputmultimedia")) {
                    System.out.println("Error : missing option --outputmultimedia");
                }
                if (!cmdLineEnv.containsKey("--outputpdf")) {
                    System.out.println("Error : missing option --outputpdf");
                }
                if (!cmdLineEnv.containsKey("--modulename")) {
                    System.out.println("Error : missing option --modulename");
                }
                if (!cmdLineEnv.containsKey("--lang")) {
                    System.out.println("Error : missing option --lang");
                }
            }

            if (cmdLineEnv.get("--init").equals("1")) {
                if (!cmdLineEnv.containsKey("--initbasedir")) {
                    System.out.println("Error : missing option --initbasedir");
                }
                if (!cmdLineEnv.containsKey("--initlangdir")) {
                    System.out.println("Error : missing option --initlangdir");
                }
                if (!cmdLineEnv.containsKey("--initcommanddir")) {
                    System.out.println("Error : missing option --initcommanddir");
                }
                if (!cmdLineEnv.containsKey("--initoutputdir")) {
                    System.out.println("Error : missing option --initoutputdir");
                }
            }

            if (cmdLineEnv.get("--docmodule").equals("1")) {
                if (!cmdLineEnv.containsKey("--output")) {
                    System.out.println("Error : missing option --output");
                }
                if (!cmdLineEnv.containsKey("--inputdocidx")) {
                    System.out.println("Error : missing option --inputdocidx");
                }
                if (!cmdLineEnv.containsKey("--inputpdfidx")) {
                    System.out.println("Error : missing option --inputpdfidx");
                }
                if (!cmdLineEnv.containsKey("--inputmoduleidx")) {
                    System.out.println("Error : missing option --inputmoduleidx");
                }

            }
            // The usage text follows the specific errors, so the missing options are printed
            // before the full option summary.
            usage();
            traceHandler.trace(2, "ParseCmdLineArgs, parse : fail");
            return false;
        } else {
            // Hashtable's toString lists every stored key=value pair, so this trace shows the
            // final option set, including the defaulted flags.
            traceHandler.trace(2, "ParseCmdLineArgs, parse : done, " + cmdLineEnv);
            return true;
        }
    }
}
