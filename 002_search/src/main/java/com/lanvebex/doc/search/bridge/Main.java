/*
 * Runs the search bridge: it parses command-line options and the static settings file, echoes
 * them, then sends one search request to the engine on localhost and prints its reply.
 * CmdLineParser fills a ParametersHashtable that holds both "--" options and plain keys from the
 * settings file, such as Bridge_Engine_Port. The request is a series of "key=value" lines with the
 * search line last. The reply is copied to standard output until an end marker arrives. When the
 * query equals the stop query, a second connection sends one more request, "search=void".
 */
package com.lanvebex.doc.search.bridge;

import com.lanvebex.doc.search.context.CmdLineParser;
import com.lanvebex.doc.search.context.ParametersHashtable;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.UnknownHostException;

public class Main {

  public static void main(String args[]) {
    
    String stopquery="!kenavo!"; // search query that also stops the Search Engine
    
    try {
              // Standard output is re-wrapped as UTF-8 with auto-flush, so non-ASCII result lines
              // from the engine are printed intact and show up line by line.
              System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
    } catch (   UnsupportedEncodingException e) {
        // Every Java platform must support UTF-8, so this branch is not expected to be reached.
        throw new InternalError("VM does not support mandatory encoding UTF-8");
    }
    
    // STEP 1 MANAGE COMMAND LINE OPTIONS
    ParametersHashtable parametersHashtable = new ParametersHashtable();
    CmdLineParser cmdLineParser = new CmdLineParser("bridge", parametersHashtable, args);
    // parse() has already printed the usage text and the reason, so main just stops, before
    // anything else is printed or any connection is opened.
    if (cmdLineParser.parse() == false) {
      return;
    }
  
    // outside test mode, the parameter display is wrapped in comment tags
    String begstr = "";
    String endstr = "";
    // Only the presence of --testMode matters; any value turns off the "<!-- ... -->" wrapping so
    // the echoed parameters appear as plain text.
    if (parametersHashtable.get("--testMode")==null) begstr = "<!--      ";
    if (parametersHashtable.get("--testMode")==null) endstr = " -->";
    
    // Display of dynamic parameters
    System.out.println(begstr + "Dynamic parameters:" + endstr);
    // An option that was not given reads as null here and is printed as the text "null".
    System.out.println(begstr + "Search query        = " + parametersHashtable.get("--search")             + endstr);
    System.out.println(begstr + "Brand filter        = " + parametersHashtable.get("--brand")              + endstr);
    System.out.println(begstr + "Domain filter       = " + parametersHashtable.get("--domain")             + endstr);
    System.out.println(begstr + "App filter          = " + parametersHashtable.get("--app")                + endstr);
    System.out.println(begstr + "Guide filter        = " + parametersHashtable.get("--guide")              + endstr);
    System.out.println(begstr + "Module filter       = " + parametersHashtable.get("--modules")            + endstr);
    System.out.println(begstr + "Page number         = " + parametersHashtable.get("--page")               + endstr);
    System.out.println(begstr + "Results per page    = " + parametersHashtable.get("--rpp")                + endstr);
    System.out.println(begstr + "Glossary definition = " + parametersHashtable.get("--glossary_def")       + endstr);
    System.out.println(begstr + "Context scope       = " + parametersHashtable.get("--contextscope")       + endstr);
    System.out.println(begstr + "Site                = " + parametersHashtable.get("--site")               + endstr);
    System.out.println(begstr + "Internal Glossary   = " + parametersHashtable.get("--internalglossary")   + endstr);

    // Display of static parameters
    System.out.println(begstr + "Static parameters:" + endstr);
    // This key has no "--" prefix because it comes from a "key=value" line of the --file settings
    // file, not from the command line.
    System.out.println(begstr + "Bridge/Engine port  = " + parametersHashtable.get("Bridge_Engine_Port") + endstr);

    // Mission to Engine
    
    String hostname = "localhost";
    // The settings file must define Bridge_Engine_Port as a decimal integer; otherwise parseInt
    // throws here, before any connection is made.
    int port = Integer.parseInt(parametersHashtable.get("Bridge_Engine_Port"));
        
    // Try-with-resources closes the socket, and with it both of its streams, on normal exit and on
    // exception.
    try (Socket socket = new Socket(hostname, port)) {
        OutputStream output = socket.getOutputStream();
        // With auto-flush, each println is pushed to the engine at once, so the engine gets each
        // line as it is written.
        PrintWriter writer = new PrintWriter(output, true);
        // Only options that were actually given are sent; an absent filter produces no line at all
        // rather than an empty value.
        if   (parametersHashtable.get("--brand")         != null)   writer.println("brand="        + parametersHashtable.get("--brand"));
        if (parametersHashtable.get("--domain")        != null)     writer.println("domain="       + parametersHashtable.get("--domain"));
        if (parametersHashtable.get("--app")           != null)     writer.println("app="          + parametersHashtable.get("--app"));
        if (parametersHashtable.get("--guide")         != null)     writer.println("guide="        + parametersHashtable.get("--guide"));
        if (parametersHashtable.get("--modules")       != null)     writer.println("modules="      + parametersHashtable.get("--modules"));
        if (parametersHashtable.get("--page")          != null)     writer.println("page="         + parametersHashtable.get("--page"));
        if (parametersHashtable.get("--rpp")           != null)     writer.println("rpp="          + parametersHashtable.get("--rpp"));
        if (parametersHashtable.get("--glossary_def")  != null)     writer.println("glossary_def=" + parametersHashtable.get("--glossary_def"));
        if (parametersHashtable.get("--contextscope")  != null)     writer.println("contextscope=" + parametersHashtable.get("--contextscope"));
        if (parametersHashtable.get("--site")          != null)     writer.println("site="         + parametersHashtable.get("--site"));
        if (parametersHashtable.get("--internalglossary") != null)  writer.println("internalglossary=" + parametersHashtable.get("--internalglossary"));
        
        // the search line is sent last
        writer.println("search=" + parametersHashtable.get("--search"));
        
        InputStream input = socket.getInputStream();
        
        // Replies are decoded as UTF-8, matching the UTF-8 standard output set up at the start.
        BufferedReader reader = new BufferedReader(new InputStreamReader(input,"UTF-8"));
        String line;
        // The loop ends on the end marker, compared ignoring case, or when the engine closes the
        // stream. The marker itself is not printed.
        while ((line = reader.readLine()) != null && ! line.equalsIgnoreCase("Thats all, folks!")) {
          System.out.println(line);
        }    
        
    } catch (UnknownHostException ex) {
        // Connection errors are printed, not thrown, so main still goes on to the stop-query check
        // below.
        System.out.println("Server not found: " + ex.getMessage());
    } catch (IOException ex) {
        System.out.println("I/O error: " + ex.getMessage());
    }
    
    // when the search query is the stop query, send a further void search to the engine
    if (stopquery.equals(parametersHashtable.get("--search")))  {
      // This is a fresh connection, opened after the first one is closed. Nothing is read back
      // from it; the socket closes right after the line is written.
      try (Socket socket = new Socket(hostname, port)) {
        OutputStream output = socket.getOutputStream();
        PrintWriter writer = new PrintWriter(output, true);

        writer.println("search=" + "void");
      } catch (UnknownHostException ex) {
        System.out.println("Server not found: " + ex.getMessage());
      } catch (IOException ex) {
        System.out.println("I/O error: " + ex.getMessage());
      }
    }
  }
}
