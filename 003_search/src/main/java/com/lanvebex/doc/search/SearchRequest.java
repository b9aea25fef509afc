/*
 * Command-line client that forwards CGI request parameters to a local search server over a socket
 * and copies the server's reply to standard output. processCommandLine collects parameters from
 * system properties: CGI_QUERY_STRING for GET, or CGI_CONTENT_LENGTH bytes of standard input for
 * POST. It then connects to the local host on SEARCH_SERVER_PORT, default 555, and if no server
 * answers it launches a start script and retries a set number of times. It sends a marker byte, a
 * count and the key/value pairs, then streams the response until the server closes the connection.
 * Failures log an error and end the JVM with one of the exit codes below.
 */
package com.lanvebex.doc.search;

import com.lanvebex.doc.search.html.HTMLUtils;
import com.lanvebex.doc.search.impl.Utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class SearchRequest extends SearchBaseCmd {

	// private
	private static int MISSING_ARG = 1;
	/**
	 * Exit codes passed to System.exit. CONNECTION_ERROR covers failures while sending or reading
	 * once connected; CONNECTION_FAILED covers failures to start or reach the server.
	 */
	private static int CONNECTION_ERROR = 2;
	private static int UNSUPPORTED_ENCODING = 3;
	private static int UNSUPPORTED_CGI_METHOD = 4;
	private static int CONNECTION_FAILED = 5;

	public static void main(String[] args) {
		SearchRequest runner = new SearchRequest();
		runner.processCommandLine(args);
	}

	public void processCommandLine(String[] args) {
		// The argument and property dumps are only built when level 1 or level 2 tracing is on.
		if (isTraceLevel(1)) {
			trace(1, "" + args.length + " arguments:");
			for (int i = 0; i < args.length; i++) {
				trace(1, " -arg " + i + ": [" + args[i] + "]");
			}
			if (isTraceLevel(2)) {
				trace(2, "System Properties:");
				Enumeration keys = System.getProperties().keys();
				while (keys.hasMoreElements()) {
					String key = (String) keys.nextElement();
					String value = System.getProperty(key);
					trace(2, " -ppty: [" + key + "]=[" + value + "]");
				}
			}
		}

		// Charset used only to decode POST content read from standard input.
		String inputEncoding = "UTF8";
		if (System.getProperty("INPUT_ENC") != null) {
			inputEncoding = System.getProperty("INPUT_ENC");
		}
		String cgiMethod = System.getProperty("CGI_REQUEST_METHOD"); 

		// Gather parameters:
		Hashtable parameters = new Hashtable();
		// Without an explicit method, a query string implies GET and a content length implies
		// POST. With neither, no parameters are gathered and an empty request is still sent.
		if (cgiMethod == null) {
			if (System.getProperty("CGI_QUERY_STRING") != null) {
				cgiMethod = "GET";
			} else if (System.getProperty("CGI_CONTENT_LENGTH") != null) {
				cgiMethod = "POST";
			}
		}
		if (cgiMethod != null) {
			if (cgiMethod.equalsIgnoreCase("GET")) {
				String queryString = System.getProperty("CGI_QUERY_STRING");
				if (queryString != null) {
					if (queryString.startsWith("?"))
						queryString = queryString.substring(1);
					trace(0, "Extracting arguments from query string ["
							+ queryString + "]...");
					// For example, "?q=java&lang=en" becomes q=java and lang=en, each key and
					// value URL-decoded. A pair whose '=' is missing or comes first (an empty key)
					// is skipped with a warning; a repeated key keeps its last value.
					StringTokenizer tok = new StringTokenizer(queryString, "&");
					while (tok.hasMoreElements()) {
						String tour = tok.nextToken();
						int togal = tour.indexOf('=');
						if (togal <= 0) {
							warning("Missing '=' in query string.", null);
						} else {
							String key = HTMLUtils.decodeUrlUTF8(tour.substring(0, togal));
							String value = HTMLUtils.decodeUrlUTF8(tour.substring(togal + 1));
							trace(0, "--> [" + key + "]=[" + value + "]");
							parameters.put(key, value);
						}
					}
				}
			} else
			if (cgiMethod.equalsIgnoreCase("POST")) {
				String contentLength = System
						.getProperty("CGI_CONTENT_LENGTH");
				if (contentLength != null) {
					// A non-numeric length throws NumberFormatException out of this method.
					int contentLen = Integer.parseInt(contentLength);
					trace(0,
							"Extracting arguments from std input content ("
							+ contentLen + " bytes)...");

					byte[] buffer = new byte[contentLen];
					try {
						int off = 0;
						// A read may return fewer bytes than asked, so this loops until contentLen
						// bytes arrive; if input ends early, the rest of the buffer stays as zero
						// bytes.
						while (off < contentLen) {
							int n = System.in.read(buffer, off, contentLen - off);
							if (n < 0)
								break;
							off += n;
						}
					} catch (IOException ioe) {
						error("IO Exception while reading cgi input content.",
								ioe);
						System.exit(MISSING_ARG);
					}
					String buf = null;
					try {
						buf = new String(buffer, inputEncoding);
					} catch (UnsupportedEncodingException e) {
						error("Encoding '" + inputEncoding
								+ "' is not supported. "
								+ "Could not read CGI input content.", e);
						System.exit(UNSUPPORTED_ENCODING);
					}

					// POST content holds one key=value pair per line, split on CR or LF with blank
					// lines dropped. Unlike GET, these keys and values are not URL-decoded.
					StringTokenizer tok = new StringTokenizer(buf, "\r\n");
					while (tok.hasMoreElements()) {
						String tour = tok.nextToken();
						int togal = tour.indexOf('=');
						if (togal <= 0) {
							error("Missing '=' in query string.", null);
						} else {
							String key = tour.substring(0, togal);
							String value = tour.substring(togal + 1);
							trace(0, "--> [" + key + "]=[" + value + "]");
							parameters.put(key, value);
						}
					}
				}

			}
			else {
				error("Unsupported CGI method: " + cgiMethod + ".", null);
				System.exit(UNSUPPORTED_CGI_METHOD);
			}
		}

		int serverPort = 555;
		if (System.getProperty("SEARCH_SERVER_PORT") != null) {
			serverPort = Integer.parseInt(System.getProperty("SEARCH_SERVER_PORT"));
		}
		trace(1, "Try to connect to server on port " + serverPort + "...");

		Socket socket = null;
		{
			try {
				// Any failure here, including an unknown local host, just leaves socket null,
				// which triggers the server start below.
				socket = new Socket(InetAddress.getLocalHost(), serverPort);
			} catch (Exception e) {
			}
		}
		if (socket == null) {
			// trying to start the server and try to connect to it:
			final boolean isWin = (File.separatorChar == '\\');
			String startServerCmd = isWin ? "StartSearchServer.bat" : "StartSearchServer.sh";
			if (System.getProperty("START_SERVER_CMD") != null) {
				startServerCmd = System.getProperty("START_SERVER_CMD");
			}
			trace(0, "Search server not found on port " + serverPort
					+ ". About to start with command '" + startServerCmd + "'...");
	
			// Starting search server:
			try {
				if (isWin) {
					// On Windows the script is run through cmd's start command so it gets its own
					// process. exec returns without waiting for the server to listen, hence the
					// retry loop.
					Runtime.getRuntime().exec(new String[] {"cmd", "/c", "start", startServerCmd });
				} else {
					Runtime.getRuntime().exec(new String[] {startServerCmd });
				}
			} catch (Throwable t) {
				error("Error while starting search server:", t);
				System.exit(CONNECTION_FAILED);
			}
	
			int nbAttempts = 5;
			if (System.getProperty("CONNECT_ATTEMPTS") != null) {
				nbAttempts = Integer.parseInt(System.getProperty("CONNECT_ATTEMPTS"));
			}
			int retryDelay = 1000;
			if (System.getProperty("RETRY_DELAY") != null) {
				retryDelay = Integer.parseInt(System.getProperty("RETRY_DELAY"));
			}
			int currAttempt = 0;
			// Each attempt sleeps first, so with the defaults of 5 attempts and 1000 ms the client
			// waits at least 5 seconds before giving up. A CONNECT_ATTEMPTS of 0 makes no attempt
			// and exits.
			while (currAttempt < nbAttempts) {
				try {Thread.sleep(retryDelay);} catch (InterruptedException e) {}
				trace(0, "Connection attempt '" + currAttempt + "'...");
				try {
					socket = new Socket(InetAddress.getLocalHost(), serverPort);
					trace(0, "Attempt succeeded.");
					break;
				} catch (IOException ioe) {
					trace(0, "Attempt failed.");
					currAttempt++;
				}
			}
			if (socket == null) {
				error("Could not connect to search server in " + nbAttempts + " attempts. Exit.", null);
				System.exit(CONNECTION_FAILED);
			}
		}

		/*
		 * Write parameters to socket:
		 */
		try {
			trace(1, "Now connected. About to send the " + parameters.size() + " cgi parameter(s) to server...");
			OutputStream outStream = socket.getOutputStream();
			// Request framing is the byte 'S', then the pair count as a 4-byte big-endian int,
			// then each key and value written with writeUTF as a 2-byte length plus modified
			// UTF-8. Pairs go out in Hashtable enumeration order, not input order.
			outStream.write('S');
			DataOutputStream out = new DataOutputStream(outStream);

			out.writeInt(parameters.size());
			Enumeration keys = parameters.keys();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				String value = (String) parameters.get(key);
				out.writeUTF(key);
				out.writeUTF(value);
			}

			outStream.flush();
		} catch (IOException ioe) {
			Utils.closeSafe(socket);
			error("Exception occured while sending request to search server:", ioe);
			System.exit(CONNECTION_ERROR);
		}

		/*
		 * Read response from socket to output stream
		 */
		try {
			trace(1, "Parameters sent. About to read response...");

			// Response bytes are decoded, then re-encoded, with the platform default charset.
			BufferedReader bufReader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			Writer writer = new OutputStreamWriter (System.out);
			int count = 0;
			int totalRead = 0;

			int chunk = 512;
			if (System.getProperty("BUFFER_SIZE") != null) {
				chunk = Integer.parseInt (System.getProperty("BUFFER_SIZE"));
			}
			char[] buffer = new char[chunk]; 
			int nbCharsRead;

			// Copies until the server closes its side and read returns -1. BUFFER_SIZE sets the
			// chunk size, 512 characters by default.
			while ((nbCharsRead = bufReader.read(buffer)) >= 0) {
				writer.write(buffer, 0, nbCharsRead);
				totalRead += nbCharsRead;
			}
			writer.flush();

			// totalRead counts characters, not bytes.
			trace(1, "Response read (" + totalRead + " bytes). Exiting...");
		} catch (IOException ioe) {
			Utils.closeSafe(socket);
			error("Exception occured while reading response from search server:", ioe);
			System.exit(CONNECTION_ERROR);
		}

		// The socket is closed here on the success path; each error path closes it before exiting.
		Utils.closeSafe(socket);
	}

}
