/*
 * Helpers and a lifecycle test for SearchServer, run in child JVMs on the same class path with the
 * module graph limited to java.se. java starts a JVM and records it in the static STARTED list,
 * and stopStarted ends every JVM in that list after each test. startServer and waitFor use a ping
 * on the port to tell when a server is up or down. run starts a client JVM, feeds its stdin, waits
 * for it to end and returns its stdout. docroot writes the module folders, index files and product
 * and solution lists that SearchRequestTest also searches.
 */
package com.lanvebex.doc.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SearchServerTest {

	static final String JAVA = System.getProperty("java.home") + "/bin/java";
	static final String CP = System.getProperty("java.class.path");
	static final String SERVER = SearchServer.class.getName();
	/**
	 * Shared with SearchRequestTest, which reaches it through these static helpers.
	 */
	static final List<Process> STARTED = new ArrayList<Process>();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Ends, within bounds, every JVM that the test started. */
	@After
	public void stopStarted() throws InterruptedException {
		for (Process p : STARTED) {
			p.destroy();
			// Waits up to 10 seconds after a normal destroy, then forces the kill.
			if (!p.waitFor(10, TimeUnit.SECONDS))
				p.destroyForcibly();
		}
		STARTED.clear();
	}

	@Test
	public void startPingAndStop() throws Exception {
		File dir = tmp.getRoot();
		int port = freePort();
		Process server = startServer(dir, port, "-DDOCROOT=" + docroot(dir), "-DINDEXFile=products.txt");

		// A second -start on a port that is in use prints nothing to stdout and writes an abort
		// message to stderr. The first server keeps running.
		assertEquals("", run(dir, null, SERVER, "-start", "-port", "" + port));
		assertTrue(read(new File(dir, "err.txt")).contains("A search server is already started on port " + port + ". Abort."));
		assertTrue(server.isAlive());

		run(dir, null, SERVER, "-stop", "-port", "" + port);
		assertTrue(read(new File(dir, "err.txt")).contains("Search server found on port " + port + ". About to stop."));
		assertTrue(server.waitFor(20, TimeUnit.SECONDS));
		assertTrue(read(new File(dir, "server" + port + ".log")).contains("Search server successfully started on port " + port + "."));
	}

	static int freePort() throws IOException {
		// Port 0 lets the OS pick a free loopback port. The socket is closed so that a server JVM
		// can bind that port.
		ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		s.close();
		return s.getLocalPort();
	}

	static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	static void write(File f, String text) throws IOException {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
	}

	static Process java(File out, File err, String... args) throws IOException {
		List<String> cmd = new ArrayList<String>(Arrays.asList(JAVA, "--limit-modules", "java.se", "-cp", CP));
		cmd.addAll(Arrays.asList(args));
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectOutput(out);
		// With no err file, stderr is merged into out, which is how server logs get both streams.
		Process p = (err == null ? pb.redirectErrorStream(true) : pb.redirectError(err)).start();
		STARTED.add(p);
		return p;
	}

	/** Runs a JVM to its end with the given stdin; returns its stdout, its stderr goes to dir/err.txt. */
	static String run(File dir, String input, String... args) throws Exception {
		File out = new File(dir, "out.txt");
		Process p = java(out, new File(dir, "err.txt"), args);
		OutputStream in = p.getOutputStream();
		if (input != null)
			in.write(input.getBytes("UTF-8"));
		// Closing stdin gives the child end of input after the optional input.
		in.close();
		// Fails the test if the child has not ended within 60 seconds.
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		return read(out);
	}

	static boolean ping(int port) {
		try {
			Socket s = new Socket(InetAddress.getLocalHost(), port);
			// True as soon as the connect and the PING_CMD write succeed. No reply is read.
			s.getOutputStream().write(SearchServer.PING_CMD);
			s.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	static boolean waitFor(int port, boolean up) throws InterruptedException {
		// Polls up to 100 times, 200 ms apart, about 20 seconds, until the server's state equals
		// up.
		for (int i = 0; i < 100 && ping(port) != up; i++)
			Thread.sleep(200);
		return ping(port) == up;
	}

	static Process startServer(File dir, int port, String... props) throws Exception {
		List<String> args = new ArrayList<String>(Arrays.asList(props));
		args.addAll(Arrays.asList(SERVER, "-start", "-port", "" + port));
		// The server's stdout and stderr go to server<port>.log, which startPingAndStop reads.
		File log = new File(dir, "server" + port + ".log");
		Process p = java(log, null, args.toArray(new String[0]));
		// Returns only once the server answers a ping.
		assertTrue(waitFor(port, true));
		return p;
	}

	/**
	 * Writes DOCROOT: modules m1 (Part Design, Mechanical) and m2 (Assembly, Shape) with their own
	 * index folders, concat.txt holding module m3, products.txt and solutions.txt.
	 */
	static File docroot(File dir) throws IOException {
		File root = new File(dir, "doc");
		module(root, "m1", new String[][] { { "a.htm", "Gear Box Guide", "The gear box turns." },
				{ "b.htm", "Wheel Notes", "A box holds a gear wheel." } },
				new String[] { "gear", "box", "wheel" }, new int[] { 3, 3, 2 }, null);
		module(root, "m2", new String[][] { { "c.htm", "Gear Assembly", "Gear parts." } },
				new String[] { "gear" }, new int[] { 1 }, null);
		DataOutputStream concat = new DataOutputStream(new FileOutputStream(new File(root, "concat.txt")));
		// m3's pages live under root/m3, but its index goes only into concat.txt.
		module(root, "m3", new String[][] { { "d.htm", "Gear Train", "A gear train." } },
				new String[] { "gear", "train" }, new int[] { 1, 1 }, concat);
		concat.close();
		write(new File(root, "products.txt"), "m1\nPart Design\nm2\nAssembly\n");
		write(new File(root, "solutions.txt"), "m1\nMechanical\nm2\nShape\n");
		return root;
	}

	/**
	 * One section; docs are {path, title, text}; bits[i] marks the documents of words[i]. The
	 * three parts go to root/m/index, or in a row to concat.
	 */
	static void module(File root, String m, String[][] docs, String[] words, int[] bits, DataOutputStream concat)
			throws IOException {
		for (String[] d : docs)
			write(new File(root, m + "/" + d[0]), "<html><head><title>" + d[1] + "</title></head><body><p>" + d[2] + "</p></body></html>");
		File index = new File(root, m + "/index");
		index.mkdirs();
		// In concat mode all three parts are written in a row to one stream that the caller
		// closes. Otherwise each part has its own file.
		DataOutputStream out = concat != null ? concat : new DataOutputStream(new FileOutputStream(new File(index, "fttoc.txt")));
		out.writeBytes("mkix1.1\n1\n" + m + "\n");
		out.writeUTF(m);
		out.writeBytes(docs.length + "\n" + words.length + "\n");
		for (String w : words)
			out.writeUTF(w);
		if (concat == null) {
			out.close();
			out = new DataOutputStream(new FileOutputStream(new File(index, "ftdocs.txt")));
		}
		// The document count appears twice, then each path line is followed by its title in UTF.
		out.writeBytes("mkix1.1\n" + docs.length + "\n" + docs.length + "\n");
		for (String[] d : docs) {
			out.writeBytes(d[0] + "\n");
			out.writeUTF(d[1]);
		}
		if (concat == null) {
			out.close();
			out = new DataOutputStream(new FileOutputStream(new File(index, "ftwdbits.txt")));
		}
		out.writeBytes("mkix1.1\n" + words.length + "\n");
		// Each word gets a short 1 and then its bits int, in the order of words.
		for (int b : bits) {
			out.writeShort(1);
			out.writeInt(b);
		}
		if (concat == null)
			out.close();
	}
}
