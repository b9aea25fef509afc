/*
 * A local TCP search server for documentation. The command line either sends a one-byte stop
 * command to a running instance, or pings the port to see whether one already runs and, if none
 * answers, starts its own. start opens the server socket and runs a listener thread that reads one
 * command byte per accepted connection and hands search connections to a thread of their own. It
 * also loads the search engine on another thread, and request threads wait on a shared rendezvous
 * object until that load ends. The open* methods resolve index and document files under the
 * documentation root for the engine.
 */
package com.lanvebex.doc.search;

import com.lanvebex.doc.search.html.HTMLSearch;
import com.lanvebex.doc.search.html.HTMLWriter;
import com.lanvebex.doc.search.impl.SearchEngine;
import com.lanvebex.doc.search.impl.Utils;
import com.lanvebex.doc.search.interfaces.IDocResources;
import com.lanvebex.doc.search.interfaces.IOutputSupport;
import com.lanvebex.doc.search.interfaces.IProgressManager;
import com.lanvebex.doc.search.interfaces.ISearchResources;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The same instance is handed to SearchEngine.setOutput, SearchEngine.load and HTMLSearch.doSearch
 * as output sink and resource provider.
 */
public class SearchServer extends SearchBaseCmd implements IOutputSupport, ISearchResources, IDocResources
{
	/**
	 * The first byte of every connection selects the command; any byte other than PING_CMD or
	 * STOP_CMD is handled as a search.
	 */
	public static final byte SEARCH_CMD = 'S';
	public static final byte PING_CMD = 'P';
	public static final byte STOP_CMD = 'X';

	private String _encoding = "utf-8";
	private int _port;
	/**
	 * Non-null while the engine loads; request threads wait on it, and the load thread sets it to
	 * null and notifies them. It is volatile so request threads see that null.
	 */
	private volatile Object _searchEngineRDV;
	private SearchEngine _searchEngine;
	private int _resultsPerPage = 10;
	/**
	 * Prefix of every resource path. When it comes from DOCROOT it always ends in "/".
	 */
	private String _relPathToDoc = "./";
	
	private ServerSocket _serverSocket;
	String[] filelist;

	public static void main(String[] args)
	{
		SearchServer ss = new SearchServer();
		ss.processCommandLine(args);
	}

	public SearchServer()
	{
		if (System.getProperty("DOCROOT") != null)
		{
			// Example: DOCROOT "C:\doc" becomes "C:/doc/".
			_relPathToDoc = System.getProperty("DOCROOT").replace('\\', '/');
			if (!_relPathToDoc.endsWith("/"))
			{
				_relPathToDoc += "/";
			}
		}
	}

	public void processCommandLine(String[] args)
	{
		// The default port 555 is overridden by SEARCH_SERVER_PORT, and then by -port, which reads
		// the argument after it as the number.
		int port = 555;

		if (System.getProperty("SEARCH_SERVER_PORT") != null)
		{
			port = Integer.parseInt(System.getProperty("SEARCH_SERVER_PORT"));
		}

		boolean start = true;
		boolean stop = false;
		// When both -start and -stop appear, the last one wins.
		for (int i = 0; i < args.length; i++)
		{
			if (args[i].equals("-start"))
			{
				start = true;
				stop = false;
			}
			else if (args[i].equals("-stop"))
			{
				start = false;
				stop = true;
			}
			else if (args[i].equals("-port"))
			{
				port = Integer.parseInt(args[++i]);
			}
		}
		// Stop mode only connects and sends STOP_CMD; a refused connection means no server is
		// listening on that port.
		if (stop)
		{
			Socket socket;
			try
			{
				socket = new Socket(InetAddress.getLocalHost(), port);
			}
			catch(IOException e)
			{
				error("No search server found on port " + port + ". Abort.", null);
				return;
			}
			trace(0, "Search server found on port " + port + ". About to stop.");
			try
			{
				socket.getOutputStream().write(STOP_CMD);
				socket.getOutputStream().flush();
				socket.close();
			}
			catch(IOException e)
			{
				error("Error while sending STOP order to server:", e);
			}
			return;
		}

		// A successful ping means another server already owns the port, so the process exits. A
		// refused connection is the normal case and is swallowed.
		try
		{
			Socket socket = new Socket(InetAddress.getLocalHost(), port);
			socket.getOutputStream().write(PING_CMD);
			socket.getOutputStream().flush();
			trace(0, "A search server is already started on port " + port + ". Abort.");
			socket.close();
			System.exit(0);
		}
		catch(IOException e)
		{
		}
		try
		{
			start(port);
		}
		catch(IOException e)
		{
			error("Could not start search server:", e);
			System.exit(1);
		}
		// Self-check: pings the listener just started to confirm it accepts connections.
		try
		{
			Socket socket = new Socket(InetAddress.getLocalHost(), port);
			socket.getOutputStream().write(PING_CMD);
			socket.getOutputStream().flush();
			socket.close();
			trace(0, "Search server successfully started on port " + port + ".");
		}
		catch(IOException e)
		{
			error("Could not connect to new search server:", e);
		}
	}

	public void start(int port) throws IOException
	{
		// A second call is ignored while the socket is open.
		if (_serverSocket != null)
		{
			return;
		}
		_port = port;
		// The rendezvous is created before the listener starts, so a request arriving before the
		// engine exists finds it and waits.
		_searchEngineRDV = new Object();
		_serverSocket = new ServerSocket(_port);
		new RequestsListener().start();

		_searchEngine = new SearchEngine(_relPathToDoc);
        _searchEngine.setOutput(this);
		// Each list holds zero or one entry. A missing property gives an empty list, and INDEXFile
		// defaults to "INDEXFile.txt".
		_searchEngine.setProducts(list(System.getProperty("INDEXFile", "INDEXFile.txt")));
		_searchEngine.setSolutions(list(System.getProperty("SOLUTION")));
		_searchEngine.setConcatIndex(list(System.getProperty("CONCAT")));
		_searchEngine.setBrands(list(System.getProperty("BRAND")));
		Thread loadEngine = new Thread(new Runnable() {
			public void run()
			{
                ProgressManager pm = new ProgressManager();
                pm.start("Loading...");
				if (_searchEngine.load(pm, SearchServer.this))
				{
                    pm.stop("Load Succeeded.", true);
				}
				else
				{
                    pm.stop("Load Failed.", false);
				}

				// Captures the monitor before clearing the field, so the notify reaches the same
				// object the waiters hold. Clearing inside the lock makes their loop condition
				// false.
				Object rdv = _searchEngineRDV;
				synchronized(rdv)
				{
					_searchEngineRDV = null;
					try
					{
						rdv.notifyAll();
					}
					catch(Exception e) {}
				}
				_searchEngineRDV = null;
			}
		});
		loadEngine.start();
	}

	private static Vector list(String value)
	{
		Vector v = new Vector();
		if (value != null)
		{
			v.add(value);
		}
		return v;
	}

	/**
	 * Sends STOP_CMD to this server's own port, which makes the listener leave its loop and close
	 * the server socket.
	 */
	public void stop()
	{
		try
		{
			Socket socket = new Socket(InetAddress.getLocalHost(), _port);
			socket.getOutputStream().write(STOP_CMD);
			socket.getOutputStream().flush();
			socket.close();
		}
		catch(IOException e)
		{
			trace(0, "Warning: could not stop ServerSocket.");
		}
	}
	private static String RET_CHARS = "\n\r";

	private void processRequest(Socket socket)
	{
		trace(1, "--> New Search Request...");
		DataInputStream dis = null;
		try
		{
			// The field is read once. When it is null the engine has already finished loading. The
			// while loop re-checks after each wakeup, and an interrupt simply ends the wait.
			Object rdv = _searchEngineRDV;
			if (rdv != null)
			{
				synchronized(rdv)
				{
					try
					{
						while (_searchEngineRDV == rdv)
						{
							rdv.wait();
						}
					}
					catch(InterruptedException ie)
					{
					}
				}
			}
			Hashtable params = new Hashtable();

			//Read search request parameters-----------------------------
			dis = new DataInputStream(socket.getInputStream());
			// Wire format: an int count, then that many name/value pairs written as DataOutput UTF
			// strings. A repeated name overwrites the earlier value.
			int nbParams = dis.readInt();
			trace(1, "Read " + nbParams + " cgi parameters:");
			for (int i = 0; i < nbParams; ++i)
			{
				String pname = dis.readUTF();
				String pvalue = dis.readUTF();
				trace(1, " -param " + i + ": [" + pname + "]=[" + pvalue + "]");
				params.put(pname, pvalue);
			}
			if (params.get("tracelevel") != null)
			{
				// A non-numeric value throws here. The outer catch logs it, and no page is
				// written.
				setTraceLevel(Integer.parseInt((String)params.get("tracelevel")));
			}
			// A log file can only be set by a peer on the loopback address or on the same address
			// as the server side.
			if (params.get("logfile") != null && (socket.getInetAddress().isLoopbackAddress() || socket.getInetAddress().equals(socket.getLocalAddress())))
			{
				setOutputFile((String)params.get("logfile"));
			}
			// A CGI-style header and a blank line come before the page, encoded as UTF-8 to match
			// the charset in the meta tag.
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF8"));
			bw.write("Content-type: text/html" + "\n");
			bw.write("\n");

			writePageBeginning(bw);

			HTMLSearch.doSearch(params, new HTMLWriter(bw), this, _searchEngine, _resultsPerPage, _relPathToDoc, this, "DSDocSearch.html");

			writePageEnd(bw);

			bw.flush();
			bw.close();
		}
		catch(Exception ioe)
		{
			error("Exception in processRequest:", ioe);
		}
		finally
		{
			Utils.closeSafe(dis);
			// The socket is closed whatever the outcome, and this ends the client's response.
			Utils.closeSafe(socket);
		}
		trace(1, "<-- Search Request Ended.");
	}

	/**
	 * Writes the head and the opening body markup; the stylesheet, script and image paths are
	 * built on _relPathToDoc.
	 */
	private void writePageBeginning(BufferedWriter bw) throws IOException
	{
		bw.write("<html>\n");
		bw.write("<head>\n");

		bw.write("\t<meta http-equiv=\"Content-Type\" content=\"text/html; charset="); bw.write(_encoding); bw.write("\">\n");
		bw.write("\t<title>Documentation Full-Text Search</title>\n");
        bw.write("\t<script language=\"Javascript\" src=\""); bw.write(_relPathToDoc); bw.write("/ENOVIA_3D_LIVE_search.js\"></script>\n");
		bw.write("\t<link rel=\"stylesheet\" type=\"text/css\" href=\""); bw.write(_relPathToDoc); bw.write("/DSDoc.css\">\n");
		bw.write("\t<link rel=\"stylesheet\" type=\"text/css\" href=\""); bw.write(_relPathToDoc); bw.write("/DSDocSearch.css\">\n");
        bw.write("</head>\n");
        bw.write("<body bgcolor=\"#FFFFFF\" background=\""); bw.write(_relPathToDoc); bw.write("/images/DSDocIcon_search_bg.jpg\" style=\"background-repeat: repeat-y\">\n");
		bw.write("\t<table border=0 width='100%'><tr><td class=SearchTitle>Documentation Full text search</td>\n");
		bw.write("\t<td align=right valign=top><a title='Full-Text Search Help' align=right href=\""); bw.write(_relPathToDoc); bw.write("/ENOVIA_3D_LIVE_searchhelp.htm\">Help</a></td></tr></table>\n");
        bw.write("\t<div id=SearchContent>\n");
	}

	private void writePageEnd(BufferedWriter bw) throws IOException
	{
		bw.write("\t</div>\n");
		bw.write("</body>\n");
		bw.write("</html>\n");
	}

	/**
	 * One thread per search connection, so slow searches do not block accept.
	 */
	private class RequestProcessor extends Thread
	{
		private Socket _socket;

		public RequestProcessor(Socket socket)
		{
			_socket = socket;
		}
		public void run()
		{
			processRequest(_socket);
		}
	}

	/**
	 * Plain string concatenation: with the default root, "a/b.txt" opens "./a/b.txt".
	 */
	private InputStream getDocResource(String resName) throws IOException
	{
		return new FileInputStream(_relPathToDoc + resName);
	}
	public InputStream openDocFile(String resName) throws IOException
	{
		return getDocResource(resName);
	}

	/**
	 * Only checks that the property is set, not that the file exists.
	 */
	public boolean hasConcatIndex()
	{
		return System.getProperty("CONCAT") != null;
	}

	public boolean hasSolutionsIndex()
	{
		return System.getProperty("SOLUTION") != null;
	}

	/**
	 * ZCONCAT takes precedence. The returned stream sits at the first non-directory ".txt" entry,
	 * and reads end at that entry's end. If there is no such entry or opening fails, it falls back
	 * to CONCAT. It returns null when neither works.
	 */
	public InputStream openConcatIndex()
	{
		if (System.getProperty("ZCONCAT") != null)
		{
			ZipInputStream zis = null;
			try
			{
				zis = new ZipInputStream(getDocResource(System.getProperty("ZCONCAT")));
				for(ZipEntry ze = zis.getNextEntry(); ze != null; ze = zis.getNextEntry())
				{
					if (!ze.isDirectory() && ze.getName().endsWith(".txt"))
					{
						return new BufferedInputStream(zis, 2048);
					}
				}
				zis.close();
			}
			catch(Exception e)
			{
				if (zis != null)
				{
					try { zis.close(); } catch(IOException ce) {}
				}
				trace(0, "Exception while opening zipped concat file [" + System.getProperty("ZCONCAT") + "]: " + e.getMessage());
			}
		}
		if (System.getProperty("CONCAT") != null)
		{
			try
			{
				return getDocResource(System.getProperty("CONCAT"));
			}
			catch(Exception e)
			{
				trace(0, "Exception while opening concat file [" + System.getProperty("CONCAT") + "]: " + e.getMessage());
				return null;
			}
		}
	   	return null;
	}

	/**
	 * Returns null for a null name or when the file cannot be opened; the failure is only traced.
	 */
	public InputStream openConcatIndex2( String docmodule)
	{
		InputStream is=null;
		if( docmodule!=null)
		{
			try
			{
				is = getDocResource( docmodule);
            }
            catch(Exception e)
			{
				trace(0, "Exception while oening Concat Index File[" + docmodule + "]:" + e.getMessage());
            }
		}
		return is ;
  	}

	/**
	 * Example: module "abc" with the default root opens "./abc/index/ftwdbits.txt". A missing file
	 * gives null.
	 */
	public InputStream openModuleBits(String docmodule)
	{
		String mfile = docmodule + "/index/ftwdbits.txt";

		try
		{
			return getDocResource(mfile);
		}
		catch(Exception e)
		{
			trace(0, "Exception while opening module index file [" + mfile + "]: " + e.getMessage());
			return null;
		}
	}

	public InputStream openModuleIndex(String docmodule)
	{
		String mfile = docmodule + "/index/ftdocs.txt";

		try
		{
			return getDocResource(mfile);
		}
		catch(Exception e)
		{
			trace(0, "Exception while opening module index file [" + mfile + "]: " + e.getMessage());
			return null;
		}
	}

	public InputStream openModuleTOC(String docmodule)
	{
		String mfile = docmodule + "/index/fttoc.txt";

		try
		{
			return getDocResource(mfile);
		}
		catch(Exception e)
		{
			trace(0, "Exception while opening module index file [" + mfile + "]: " + e.getMessage());
			return null;
		}
	}

	public InputStream openProductsIndex()
	{
		// Same default as the engine's product list in start.
		String mfile = System.getProperty("INDEXFile");
		if (mfile == null)
		{
			mfile = "INDEXFile.txt";
		}

		try
		{
			return getDocResource(mfile);
		}
		catch(Exception e)
		{
			trace(0, "Exception while opening products index file [" + mfile + "]: " + e.getMessage());
			return null;
		}
	}

	/**
	 * Null input and open failures both give null.
	 */
	public InputStream openProductsIndex2( String bookfile)
	{
		InputStream IS=null;
		if( bookfile == null )
		{
			return null;
		}
		try
		{
			IS = getDocResource( bookfile);
		}
		catch(Exception e)
		{
			trace(0, "Exception while oening Product Index File[" + bookfile + ":" + e.getMessage());
		}
		return IS;
  	}

	/**
	 * Same behavior as openProductsIndex2, applied to a solutions book file.
	 */
	public InputStream openSolutionsIndex2( String bookfile)
	{
		InputStream IS=null;
		if( bookfile == null )
		{
			return null;
		}
		try
		{
			IS = getDocResource( bookfile);
		}
		catch(Exception e)
		{
			trace(0, "Exception while oening Product Index File[" + bookfile + ":" + e.getMessage());
		}
		return IS;
  	}

	public InputStream openSolutionsIndex()
	{
		if (System.getProperty("SOLUTION") == null)
		{
			return null;
		}

		try
		{
			return getDocResource(System.getProperty("SOLUTION"));
		}
		catch(Exception e)
		{
			trace(0, "Exception while opening solutions index file [" + System.getProperty("SOLUTION") + "]: " + e.getMessage());
			return null;
		}
	}
	/**
	 * Accept loop. The command byte is consumed here, so processRequest's readInt starts at the
	 * following byte. End of stream (-1) also counts as a search.
	 */
	private class RequestsListener extends Thread
	{
		public void run() 
		{
			while (_serverSocket != null)
			{
				try
				{
					Socket socket = _serverSocket.accept();
					int command = socket.getInputStream().read();
					if (command == STOP_CMD)
					{
						trace(1, "--> STOP");
						break;
					}
					else if(command == PING_CMD)
					{
						trace(1, "--> PING");
						socket.close();
						continue;
					}
					trace(1, "--> SEARCH");
					new RequestProcessor(socket).start();
				}
				catch(Throwable e)
				{
					// Errors keep the loop running as long as the server socket field is still
					// set.
					error("Exception occured in server socket: ", e);
					if (_serverSocket != null)
					{
						continue;
					}
					break;
				}
			}
			// Clearing the field before closing lets start open a new socket later.
			if (_serverSocket != null)
			{
				ServerSocket ss = _serverSocket;
				_serverSocket = null;
				try
				{
					ss.close();
				}
				catch(Throwable e)
				{
				}
			}
		}
	}
	
	/**
	 * Prints a console progress bar of 50 dots, one dot per 2 percent, under a fixed ruler line.
	 */
	private class ProgressManager implements IProgressManager {
	    private String _message;
	    private int _totalSteps = 0;
	    private int _steps = 0;
	    private int _displayedPercents = 0;
	    private Date _top;
	    private int _elapsed;
	    
	    public void start(String message)
		{
			_top = Calendar.getInstance().getTime();
			_message = message;
			System.err.println(message);
			System.err.println("[0%.....................50%..................100%]");
	    }
	    public void stop(String message, boolean keep)
		{
			Date delta = Calendar.getInstance().getTime();
			// Elapsed time adds up across start/stop pairs.
			_elapsed += delta.getTime() - _top.getTime();
	        if (keep)
			{
	            System.err.println("\n" + message + " (elapsed: " + _elapsed + " ms)");
	        }
			else
			{
				System.err.println("\n" + message);
			}
	    }
		public int getElapsedTime()
		{
			return _elapsed;
		}
		/**
		 * The first call sets the total. Later calls reset it to steps done plus the new count:
		 * total 100, 40 passed, setStepsToGo(30) gives a total of 70.
		 */
		public void setStepsToGo(int steps)
		{
			// steps can be received in subsequent chunks
			if (_totalSteps <= 0)
			{
				_totalSteps = steps;
			}
			else
			{
				_totalSteps = _steps + steps;
			}
		}
		public void passSteps(int steps)
		{
			_steps += steps;
			// Example: total 200, steps going from 0 to 50 gives 25 percent, so fp is 12 and fa is
			// 0, and 12 dots print. Going on to 60 gives 30 percent, fp 15, fa 12, and 3 more
			// dots.
			int percents = _totalSteps > 0 ? _steps * 100 / _totalSteps : 0;
			int fp = percents / 2;
			int fa = _displayedPercents / 2;
			if (fp > fa)
			{
				for (int i=fa; i<fp; i++)
				{
					System.err.print('.');
				}
				_displayedPercents = percents;
			}
		}
	}
}
