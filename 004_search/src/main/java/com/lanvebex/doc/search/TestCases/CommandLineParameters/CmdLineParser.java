/*
 * Turns the program's argument array into entries of a caller-owned CmdLineParameters table,
 * filled in place. parse looks at each argument and stores any that starts with --search, --brand,
 * --product, --domain or --file as a key=value pair. When it meets --file, it also opens the named
 * file and stores each line of it as another key=value pair in the same table. Parsing fails,
 * after printing the usage text, when fewer than two arguments are given or when no --search or no
 * --file argument appears.
 */
package com.lanvebex.doc.search.TestCases.CommandLineParameters;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class CmdLineParser {
	
	protected    String               []  args;
    protected    CmdLineParameters         cmdLineEnv;
	protected    String                   traceHandler;

    
    public CmdLineParser ( String traceHandler, CmdLineParameters cmdLineEnv, String[] args )
    {
        this.traceHandler = traceHandler;
        this.cmdLineEnv = cmdLineEnv;
        this.args = args;
    }
    
    protected boolean storeArgVal ( String string )
    {
    	
        // split("=") cuts at every "=", and only the first two parts are kept: "--file=a=b" stores
        // "--file" -> "a". Trailing empty parts are dropped, so "--brand=" yields one element, and
        // reading index 1 throws and returns false.
        String[] parameters = string.split ( "=" );
        
        try 
        {
            String key = parameters [ 0 ];
            String val = parameters [ 1 ];
            
            // put replaces any earlier value, so when a key repeats, whichever option or file line
            // is stored last wins.
            cmdLineEnv.put ( key , val );
        }
        catch(ArrayIndexOutOfBoundsException e )
        {
           System.out.println("ParseCmdLineArgs, storeArgVal : Malformed command line option");
           return false;	
        }
        
        return true;
    }
    
    /**
     * A null value is not stored and false is returned, which lets the caller fall back to a
     * default.
     */
    public boolean storeArgVal ( String param , String value )
    {
        if ( value != null )
        {
            this.cmdLineEnv.put( param , value );
            return true;
        }
        return false;
    }
    
    public void usage()
	  {  // say how to use system
		System.out.println("Usage :");
	    System.out.println("");
	    System.out.println("Search --search=xxx [--brand=xxx] [--product=xxx] [--domain=xxx] --file=xxx");
	    System.out.println("");
	    System.out.println("    --search=xxx         : Word to be searched,( mandatory )");
	    System.out.println("    --brand=xxx          : brand in which the word will be searched  ");
	    System.out.println("                           (optional). If not given searched in all brands ");
	    System.out.println("    --product=xxx        : product in which the word will be searched  ");
	    System.out.println("                           (optional). If not given searched in all products ");
	    System.out.println("    --domain=xxx         : domain in which the word will be searched  ");
	    System.out.println("                           (optional). If not given searched in all domains ");
	    System.out.println("    --file=xxx           : name of the file in which all evviroment Vraiables are kept.(mandatory)");
	  }
    
    
    
    public boolean parse ( )
    {
        boolean searchfound       = false;
        boolean filefound         = false;
        
        System.out.println ( "Parsing begins" );
        
        // Both --search and --file are mandatory, so fewer than two arguments can never pass.
        if (args.length <= 1 )
		{
			usage ();
            System.out.println("ParseCmdLineArgs, parse : fail");
            return false;
		}
        
            // The checks are separate ifs with prefix matching and have no ordering rule; the
            // mandatory flags are only tested after the whole loop.
            for ( int i = 0; i < args.length ; i++ )
            {
            	String param = args [ i ];
            	
            	
            	if (param.startsWith("--search")) 
        		{
        		   searchfound = true;
        		   storeArgVal(param); 
        		}
            	
            	if (param.startsWith("--brand")) 
        		{
        		   storeArgVal(param); 
        		}
            	
            	if (param.startsWith("--product")) 
        		{
        		   storeArgVal(param); 
        		}
            	if (param.startsWith("--domain")) 
        		{
        		   storeArgVal(param); 
        		}
            	
            	if (param.startsWith("--file")) 
        		{
            	   // The path is read back from the table, so "--file" with no "=" leaves no key
            	   // and passes null to FileInputStream. The resulting exception is caught below
            	   // and only printed; filefound has already been set.
            	   storeArgVal(param);
            	   FileInputStream fstream = null;
            	   try
            	   {
            		  filefound = true;
            		  fstream = new FileInputStream(cmdLineEnv.get("--file")); // inorder to read file
            		// Get the object of DataInputStream
            		  DataInputStream in = new DataInputStream(fstream);
            		  BufferedReader br = new BufferedReader(new InputStreamReader(in));
            		  String strLine;

            		  // each line of the file is a key=value pair
            		  while ((strLine = br.readLine()) != null)   
            		  {
            			  // File lines go through the same split, so a blank line or a line
            			  // without "=" prints the malformed message and is skipped.
            			  storeArgVal(strLine);
            		  }
            		  
            		  in.close();
            		  
            	   }
            	   catch (Exception e)
           		   {
           			  System.err.println("Error: " + e.getMessage());
           		   }
           		   finally
           		   {
           			  // fstream is closed again here even after in.close(), because it also needs
           			  // closing when reading fails partway.
           			  if (fstream != null)
           			  {
           				  try { fstream.close(); } catch (Exception ignored) { }
           			  }
           		   }
 
        		}
            	
            }
        
        if (searchfound == false)
  		{
  			usage();
  			System.out.println("ParseCmdLineArgs, parse : fail : Search parameter is not passed");
  			return false;
  		}
        
        if (filefound == false)
  		{
  			usage();
  			System.out.println("ParseCmdLineArgs, parse : fail : file parameter is not passed");
  			return false;
  		}
        
      
        System.out.println("ParseCmdLineArgs, parse : done, ");
        return true;
    }

}
