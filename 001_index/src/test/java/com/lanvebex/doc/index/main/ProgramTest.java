package com.lanvebex.doc.index.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProgramTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	static String run(String... args) {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			Program.main(args);
		} finally {
			System.setOut(old);
		}
		return out.toString();
	}

	@Test
	public void glossaryIndexesOneEntry() throws Exception {
		File entry = tmp.newFile("wing.xml");
		Files.write(entry.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<glossentry id=\"g1\" module=\"M1 M2\"><glossterm>Wing</glossterm>"
				+ "<glossdef>A surface.</glossdef></glossentry>").getBytes(StandardCharsets.UTF_8));
		File out = new File(tmp.getRoot(), "gloss_idx.xml");
		run("--glossary", "--runpath=Glossary", "--output=" + out, "--file=" + entry);
		String xml = read(out);
		assertTrue(xml, xml.contains("<content><define id=\"Wing\">"
				+ "<ref lang=\"en\" module=\"M1\" fullpath=\"Glossary/wing.xml\" brand=\"\"></ref>"
				+ "<ref lang=\"en\" module=\"M2\" fullpath=\"Glossary/wing.xml\" brand=\"\"></ref>"
				+ "</define></content>"));
	}

	@Test
	public void missingOptionPrintsUsage() throws Exception {
		File out = new File(tmp.getRoot(), "gloss_idx.xml");
		String printed = run("--glossary", "--output=" + out, "--file=x.xml");
		assertTrue(printed, printed.contains("Error : missing option --runpath"));
		assertTrue(printed, printed.contains("Usage :"));
		assertFalse(out.exists());
	}
}
