package com.lanvebex.doc.search.html.swingparser;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

public class HTMLParserTest {

	@Test
	public void unknownCharsetFallsBackToTheDefault() throws Exception {
		File page = File.createTempFile("page", ".html");
		page.deleteOnExit();
		Files.write(page.toPath(), "<html><head><meta http-equiv='Content-Type' content='text/html; charset=x-unknown'></head><body><p>A spur gear.</p></body></html>".getBytes("ISO-8859-1"));
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			HTMLParser.main(new String[] { page.toURI().toURL().toString() });
		} finally {
			System.setOut(stdout);
		}
		assertTrue(out.toString(), out.toString().contains("A spur gear."));
	}

	@Test
	public void mainDumpsTheParseOfAFile() throws Exception {
		File page = File.createTempFile("page", ".html");
		page.deleteOnExit();
		Files.write(page.toPath(), "<html><head><title>Gear Design</title></head><body><p>A <b>spur</b> gear.</p></body></html>".getBytes("ISO-8859-1"));
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			HTMLParser.main(new String[] { page.toURI().toURL().toString() });
		} finally {
			System.setOut(stdout);
		}
		String dump = out.toString();
		assertTrue(dump, dump.contains("        <title>\n"));
		assertTrue(dump, dump.contains("          Gear Design\n"));
		assertTrue(dump, dump.contains("            spur\n"));
		assertTrue(dump, dump.contains("</html>"));
	}
}
