/*
 * Checks the command-line dump of HTMLParser. The test writes a page to a temporary file, runs
 * main on that file's URL with standard output captured, and looks for lines of the printed tree
 * at their expected indentation.
 */
package com.lanvebex.doc.search.html.swingparser;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

public class HTMLParserTest {

	/** Runs the dump tool on a page holding this text; returns what it printed. */
	static String dump(String html) throws Exception {
		File page = File.createTempFile("page", ".html");
		page.deleteOnExit();
		Files.write(page.toPath(), html.getBytes("ISO-8859-1"));
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// System.out is swapped only while main runs and is restored in finally, so a failing
		// parse still leaves later output going to the console.
		System.setOut(new PrintStream(out, true));
		try {
			HTMLParser.main(new String[] { page.toURI().toURL().toString() });
		} finally {
			System.setOut(stdout);
		}
		return out.toString();
	}

	@Test
	public void mainDumpsTheParseOfAFile() throws Exception {
		String dump = dump("<html><head><title>Gear Design</title></head><body><p>A <b>spur</b> gear.</p></body></html>");
		// Indentation grows by two spaces per nesting level: the title tag at eight spaces, its
		// text at ten, and the bold word, one level deeper under body, p and b, at twelve.
		assertTrue(dump, dump.contains("        <title>\n"));
		assertTrue(dump, dump.contains("          Gear Design\n"));
		assertTrue(dump, dump.contains("            spur\n"));
		assertTrue(dump, dump.contains("</html>"));
		// a charset the runtime does not know falls back to the default one
		dump = dump("<html><head><meta http-equiv='Content-Type' content='text/html; charset=x-unknown'></head><body><p>A spur gear.</p></body></html>");
		assertTrue(dump, dump.contains("A spur gear."));
	}
}
