/*
 * Runs SearchRequest as a separate CGI-style JVM against SearchServer JVMs started by
 * SearchServerTest's static helpers. The request reads its query from CGI_QUERY_STRING, or a POST
 * body of CGI_CONTENT_LENGTH bytes from standard input. It writes the reply to standard output.
 * Each test compares the result links of a reply, gathered by links, against the documents written
 * by docroot. The JVMs that were started stay in SearchServerTest's static list, so they are ended
 * after each test here too.
 */
package com.lanvebex.doc.search;

import static com.lanvebex.doc.search.SearchServerTest.CP;
import static com.lanvebex.doc.search.SearchServerTest.JAVA;
import static com.lanvebex.doc.search.SearchServerTest.SERVER;
import static com.lanvebex.doc.search.SearchServerTest.docroot;
import static com.lanvebex.doc.search.SearchServerTest.freePort;
import static com.lanvebex.doc.search.SearchServerTest.read;
import static com.lanvebex.doc.search.SearchServerTest.run;
import static com.lanvebex.doc.search.SearchServerTest.waitFor;
import static com.lanvebex.doc.search.SearchServerTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SearchRequestTest {

	static final String REQUEST = SearchRequest.class.getName();
	/**
	 * Every document that has gear in the module index: a and b of m1 and c of m2. m3 is only in
	 * concat.txt.
	 */
	static final String ALL_GEAR = "m1/a.htm Gear Box Guide, m1/b.htm Wheel Notes, m2/c.htm Gear Assembly";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void stopStarted() throws InterruptedException {
		// STARTED is static, so a throwaway SearchServerTest instance ends the server and request
		// JVMs that this class started.
		new SearchServerTest().stopStarted();
	}

	@Test
	public void searchWithGetAndPostOverModuleIndexAndConcatFile() throws Exception {
		File root = docroot(tmp.getRoot());
		int port = startServer(root, "-DINDEXFile=products.txt", "-DSOLUTION=solutions.txt");

		String get = request(port, "search=gear", null);
		// The reply begins with a CGI header and a blank line, then the HTML.
		assertTrue(get.startsWith("Content-type: text/html\n\n<html>"));
		assertTrue(get.contains("<a class=ResTitle href=\"" + root + "/m1/a.htm?search=gear\"><b>Gear</b> Box Guide</a>"));
		assertEquals(ALL_GEAR, links(get));
		assertEquals(ALL_GEAR, links(request(port, null, "search=gear\n")));
		// a POST body that comes in two reads
		File out = new File(tmp.getRoot(), "out.txt");
		// "search=ge" (9 bytes) plus "ar\n" (3 bytes) makes the 12 of CGI_CONTENT_LENGTH. The body
		// is sent in two writes one second apart, so the request must keep reading until all 12
		// bytes have come.
		Process p = SearchServerTest.java(out, new File(tmp.getRoot(), "err.txt"), "-DSEARCH_SERVER_PORT=" + port,
				"-DCGI_REQUEST_METHOD=POST", "-DCGI_CONTENT_LENGTH=12", REQUEST);
		OutputStream in = p.getOutputStream();
		in.write("search=ge".getBytes("UTF-8"));
		in.flush();
		Thread.sleep(1000);
		in.write("ar\n".getBytes("UTF-8"));
		in.close();
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		assertEquals(ALL_GEAR, links(read(out)));
		// b.htm holds both words, but not as the phrase
		assertEquals("m1/a.htm Gear Box Guide", links(request(port, "search=%22gear+box%22", null)));
		// the quoted word is the phrase, not the quoted word plus the other words
		assertEquals("m1/a.htm Gear Box Guide, m1/b.htm Wheel Notes", links(request(port, "search=%22box%22+gear", null)));
		// SearchText1 is taken as the criteria, just as search is.
		assertEquals(ALL_GEAR, links(request(port, "SearchText1=gear", null)));
		// a page link after another user's form search shows its own criteria's results
		request(port, "flag=1&search=&SearchText1=box&Brand=Any+Brand&Solution=Any+Solution&Product=Any+Product", null);
		assertEquals(ALL_GEAR, links(request(port, "search=gear&start=0", null)));

		// A second server reads only concat.txt, which holds m3, with the brand Brand One.
		String concat = request(startServer(root, "-DCONCAT=concat.txt", "-DBRAND=Brand One"), "search=gear", null);
		assertEquals("m3/d.htm Gear Train", links(concat));
		assertTrue(concat.contains("Brand: <a class=ResInfo href=\"?search=gear+brand%3Abrand_one\">Brand One</a>"));
	}

	@Test
	public void prdSolAndBrandFiltersNarrowTheResults() throws Exception {
		File root = docroot(tmp.getRoot());
		String[] modules = { "-DINDEXFile=products.txt", "-DSOLUTION=solutions.txt" };
		String[] concat = { "-DCONCAT=concat.txt", "-DBRAND=Brand One" };
		// Each filter runs on its own fresh server.
		assertEquals("m2/c.htm Gear Assembly", links(request(startServer(root, modules), "search=gear+prd%3Aassembly", null)));
		assertEquals("m1/a.htm Gear Box Guide, m1/b.htm Wheel Notes",
				links(request(startServer(root, modules), "search=gear+sol%3Amechanical", null)));
		assertEquals("m3/d.htm Gear Train", links(request(startServer(root, concat), "search=gear+brand%3Abrand_one", null)));
		assertTrue(request(startServer(root, concat), "search=gear+brand%3Aother", null).contains("No result found"));
		// Without a SOLUTION file, a sol: filter matches nothing.
		assertTrue(request(startServer(root, "-DINDEXFile=products.txt"), "search=gear+sol%3Amechanical", null).contains("No result found"));
		// A missing concat file gives "No result found" rather than a failed reply.
		assertTrue(request(startServer(root, "-DINDEXFile=products.txt", "-DCONCAT=missing.txt", "-DBRAND=Brand One"), "search=gear", null)
				.contains("No result found"));
	}

	@Test
	public void requestStartsTheServerThroughStartServerCmd() throws Exception {
		File dir = tmp.getRoot();
		File root = docroot(dir);
		int port = freePort();
		File script = new File(dir, "start.sh");
		File pid = new File(dir, "auto.pid");
		// The script starts the server in the background, logs to auto.log and writes its PID to
		// auto.pid. This server is not in STARTED, so the finally block below has to end it.
		write(script, "#!/bin/sh\n'" + JAVA + "' --limit-modules java.se -cp '" + CP + "' -DDOCROOT='" + root
				+ "' -DINDEXFile=products.txt " + SERVER + " -start -port " + port + " >'" + dir + "/auto.log' 2>&1 &\necho $! >'" + pid + "'\n");
		script.setExecutable(true);
		try {
			// RETRY_DELAY and CONNECT_ATTEMPTS give the request time to wait for the server that
			// its START_SERVER_CMD launches.
			String reply = run(dir, null, "-DSEARCH_SERVER_PORT=" + port, "-DSTART_SERVER_CMD=" + script, "-DRETRY_DELAY=200",
					"-DCONNECT_ATTEMPTS=100", "-DCGI_QUERY_STRING=search=gear", REQUEST);
			assertTrue(read(new File(dir, "err.txt")).contains("About to start with command '" + script + "'"));
			assertEquals(ALL_GEAR, links(reply));
		} finally {
			run(dir, null, SERVER, "-stop", "-port", "" + port);
			// Waits up to 100 × 200 ms for the launched process to exit after -stop, and only then
			// destroys it.
			ProcessHandle server = pid.exists() ? ProcessHandle.of(Long.parseLong(read(pid).trim())).orElse(null) : null;
			for (int i = 0; server != null && server.isAlive() && i < 100; i++)
				Thread.sleep(200);
			if (server != null && server.isAlive())
				server.destroy();
		}
		// After the stop, the port must no longer answer a ping.
		assertTrue(waitFor(port, false));
	}

	/** Starts a server over root with the given properties on a free port; returns the port. */
	private int startServer(File root, String... props) throws Exception {
		int port = freePort();
		// DOCROOT goes first, ahead of the caller's properties.
		String[] all = new String[props.length + 1];
		all[0] = "-DDOCROOT=" + root;
		System.arraycopy(props, 0, all, 1, props.length);
		SearchServerTest.startServer(tmp.getRoot(), port, all);
		return port;
	}

	private String request(int port, String query, String post) throws Exception {
		if (query != null)
			return run(tmp.getRoot(), null, "-DSEARCH_SERVER_PORT=" + port, "-DCGI_QUERY_STRING=" + query, REQUEST);
		return run(tmp.getRoot(), post, "-DSEARCH_SERVER_PORT=" + port, "-DCGI_REQUEST_METHOD=POST",
				"-DCGI_CONTENT_LENGTH=" + post.length(), REQUEST);
	}

	/** The results of a reply as "module/path title", sorted. */
	static String links(String reply) {
		TreeSet<String> found = new TreeSet<String>();
		// The group captures the module-relative path before the '?' of the link, and the title
		// with its <b> highlight tags.
		Matcher m = Pattern.compile("class=ResTitle href=\"[^\"]*/(m\\d/[^\"?]*)\\?[^\"]*\">(.*?)</a>").matcher(reply);
		while (m.find())
			found.add(m.group(1) + " " + m.group(2).replaceAll("</?b>", ""));
		// A sorted set, so the order of the results in the reply does not matter.
		return String.join(", ", found);
	}
}
