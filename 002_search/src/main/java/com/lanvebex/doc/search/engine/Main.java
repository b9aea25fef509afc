/*
 * Starts the search engine process. It switches standard output to autoflushing UTF-8, parses the
 * command line into a ParametersHashtable, echoes the main parameters, and initialises one
 * Program. It then listens on Bridge_Engine_Port and hands every accepted socket to its own
 * MainThread, and all those threads share that single Program. The accept loop only ends when
 * program.stopTest() is true at the moment a new connection arrives.
 */
package com.lanvebex.doc.search.engine;

import com.lanvebex.doc.search.context.CmdLineParser;
import com.lanvebex.doc.search.context.ParametersHashtable;
import com.lanvebex.doc.search.program.Program;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.net.Socket;

public class Main {
    public static void main(String[] args) {
   		
       	try {
      		  // Autoflush is true so each println reaches the console at once. UTF-8 is a charset
      		  // every JVM must support, which is why its absence is treated as an InternalError.
      		  System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
      		} catch (UnsupportedEncodingException e) {
      			throw new InternalError("VM does not support mandatory encoding UTF-8");
      	}
       	
       	System.out.println("Running process " + ManagementFactory.getRuntimeMXBean().getName());

	     //parse parms
    	       	
		ParametersHashtable parametersHashtable = new ParametersHashtable();
		
		CmdLineParser cmdLineParser = new CmdLineParser("engine", parametersHashtable, args);
		
		// A false result from parse ends the process before any Program is created or any port is
		// opened.
		if ( ! cmdLineParser.parse() ) {
			return;
		}
    	
		// print out parameters
    	String begstr = "";
    	String endstr = "";
    	// Without --testMode each parameter line is wrapped as an XML comment, for example "<!--
    	// PARAM:  Bridge/Engine port  = 9000 -->". With --testMode the same line is printed bare.
    	if ( parametersHashtable.get("--testMode") == null ) {
    		begstr = "<!-- PARAM:  " ;
    	}
    	if ( parametersHashtable.get("--testMode") == null ) {
    		endstr = " -->";
    	}
    	System.out.println(begstr + "Bridge/Engine port  = " + parametersHashtable.get("Bridge_Engine_Port") + endstr);
    	System.out.println(begstr + "TRA_level           = " + parametersHashtable.get("TRA_level") + endstr);
    	System.out.println(begstr + "VIEW                = " + parametersHashtable.get("VIEW") + endstr);
    	System.out.println(begstr + "NLS_file            = " + parametersHashtable.get("NLS_file") + endstr);
    	System.out.println(begstr + "IDX_doc_path        = " + parametersHashtable.get("IDX_doc_path") + endstr);
    	System.out.println(begstr + "IDX_pdf_path        = " + parametersHashtable.get("IDX_pdf_path") + endstr);
    	System.out.println(begstr + "IDX_multimedia_path = " + parametersHashtable.get("IDX_multimedia_path") + endstr);
    	System.out.println(begstr + "IDX_module_path     = " + parametersHashtable.get("IDX_module_path") + endstr);
    	System.out.println(begstr + "IDX_gloss_path      = " + parametersHashtable.get("IDX_gloss_path") + endstr);
    	System.out.println(begstr + "InstalledList       = " + parametersHashtable.get("InstalledList") + endstr);
		System.out.println(begstr + "NLS_ZHdicpath       = " + parametersHashtable.get("NLS_ZHdicpath") + endstr);

    	//initialize the Program
    	Program program = new Program();
    	if ( parametersHashtable.get("--testMode") != null ) {
       	    program.setTestMode(true);
    	}
    	program.setParameters(parametersHashtable);
    	// Initialisation must succeed before the port is bound; on failure main returns without
    	// listening.
    	boolean initOK = program.init();
    	if ( ! initOK ) {
    		return;
    	}
    	boolean looping = true;
    	
    	//create the socket server in a loop
    	// "Bridge_Engine_Port" is the port where the engine listens for client connections
    	int port  = Integer.parseInt(parametersHashtable.get("Bridge_Engine_Port"));
    	// Try-with-resources closes the server socket when the loop ends or an IOException
    	// escapes.
    	try (ServerSocket serverSocket = new ServerSocket(port)) {
    		
    		System.out.println("Server ready listening on port " + port + "...");
    		
    		while (looping ) {
    			Socket socket = serverSocket.accept();
    			System.out.println("New client connected");
    			// The stop flag is only checked after accept returns, so a stop request takes
    			// effect when the next client connects. That client's socket is closed without any
    			// reply.
    			if ( program.stopTest() ) {
    				System.out.println("Stop requested by the previous client");
    				looping = false;
    				socket.close();
    			} else {
	    			//start a new thread for the search
    				MainThread mainThread = new MainThread(socket,program);
    				// Client threads run concurrently against the same Program instance.
    				mainThread.start();
    			}
    		}
    		
    	} catch (IOException ex) {
    		// An IOException from binding or accepting ends main.
    		System.out.println("Server exception: " + ex.getMessage());
    		ex.printStackTrace();
    	}
    }
}
