/*
 * JUnit 4 tests that run Program.main in-process, once for each mode flag (--normal, --caa,
 * --glossary, --techprod, --module, --docmodule and --init), over small files written into a
 * temporary folder. Each test checks what was printed and the substrings of the index files the
 * run wrote. The helpers work together: file writes inputs, list turns them into a files-list, pdf
 * builds a one-page PDF, run swaps System.out and System.err to capture output, and normal adds
 * the common options and reads back the three indexes. The only state shared across a test is the
 * TemporaryFolder rule, which is new for each test.
 */
package com.lanvebex.doc.index.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProgramTest {

	/**
	 * A DITA concept whose id "Wing-c-ov" is expected to give semtopic "c" and semsection "ov".
	 * Its image alt text "Drawing" appears in both the doc index and the multimedia index.
	 */
	static final String TOPIC = "<concept id=\"Wing-c-ov\" xml:lang=\"en-US\"><title>Wing</title>"
			+ "<shortdesc>Lift</shortdesc><conbody><fig><image href=\"w.png\"><alt>Drawing</alt></image></fig>"
			+ "</conbody><related-links><link href=\"a.htm\"/></related-links></concept>";
	/**
	 * The outer ITEM gives the brand, domain and contextscope. The inner ITEM gives the module dir
	 * "PMap", the guide name and the appname that the techprod and module tests expect.
	 */
	static final String TOC = "<Root><ITEM brand=\"BR\" domain=\"DOM\" contextscope=\"cs\">"
			+ "<ITEM name=\"P\" dir=\"PMap\" guidename=\"Guide P\" appname=\"App\"/></ITEM></Root>";
	/**
	 * One domain with two products. The second product has search="no", and the techprod test
	 * expects only HMap in the output, so that item adds nothing.
	 */
	static final String HIDDEN = "<Root><ITEM searchFilter=\"Domain\" name=\"HDom\">"
			+ "<DITEM searchFilter=\"Product\" name=\"HProd\" dir=\"HMap\"/>"
			+ "<DITEM searchFilter=\"Product\" name=\"Skip\" dir=\"SMap\" search=\"no\"/></ITEM></Root>";

	/**
	 * Every input and output file lives under this folder, so tests cannot see each other's files.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Reads the whole file as UTF-8, matching the encoding that file() writes.
	 */
	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	/** Runs the program; returns what it printed on stdout and stderr. */
	static String run(String... args) {
		// The real streams are kept so the finally block can restore them even when main throws;
		// otherwise later tests would print into a stale buffer.
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(buf, true);
		System.setOut(ps);
		// Both streams share one buffer, so error lines and usage text land in the returned string
		// in the order they were printed.
		System.setErr(ps);
		try {
			Program.main(args);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return buf.toString();
	}

	/**
	 * Fails on the first part not found, and the message shows that part followed by the full
	 * text.
	 */
	static void has(String text, String... parts) {
		for (String part : parts)
			assertTrue(part + " not in:\n" + text, text.contains(part));
	}

	/**
	 * Parent folders are created first, so a name containing "/" (such as the init test's
	 * ".../Guide/a.htm") lands in a subfolder.
	 */
	File file(String name, String text) throws Exception {
		File f = new File(tmp.getRoot(), name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/**
	 * Writes one path per line, each ending in a newline. The file is always named list.txt, so a
	 * second call in the same test overwrites the first list.
	 */
	File list(File... files) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (File f : files)
			sb.append(f.getPath()).append('\n');
		return file("list.txt", sb.toString());
	}

	/**
	 * One page whose only text is "Engine torque". The first test expects the word "torque" at
	 * rate 10.0 in the pdf index.
	 */
	File pdf() throws Exception {
		File f = new File(tmp.getRoot(), "Guide.pdf");
		PDDocument doc = new PDDocument();
		PDPage page = new PDPage();
		doc.addPage(page);
		PDPageContentStream cs = new PDPageContentStream(doc, page);
		cs.beginText();
		cs.setFont(PDType1Font.HELVETICA, 12);
		cs.moveTextPositionByAmount(50, 700);
		cs.drawString("Engine torque");
		cs.endText();
		cs.close();
		// The index takes the ref title from this document information title rather than from the
		// page text.
		doc.getDocumentInformation().setTitle("My PDF Title");
		doc.save(f.getPath());
		doc.close();
		return f;
	}

	/** Normal indexing into doc.xml, mm.xml and pdf.xml; returns the printed text then the three indexes. */
	String[] normal(String module, String... more) throws Exception {
		File root = tmp.getRoot();
		// "--runpath=R" gives runpath="R/<module>/" on the module element, and "--trace=error"
		// keeps the printed text short enough for the assertions.
		String[] args = { "--normal", "--modulename=" + module, "--lang=EN", "--runpath=R", "--trace=error",
				"--output=" + new File(root, "doc.xml"), "--outputmultimedia=" + new File(root, "mm.xml"),
				"--outputpdf=" + new File(root, "pdf.xml") };
		// The extra options are copied after the fixed ones, so an option such as --lang can
		// appear twice, with the extra value last.
		String[] all = new String[args.length + more.length];
		System.arraycopy(args, 0, all, 0, args.length);
		System.arraycopy(more, 0, all, args.length, more.length);
		String printed = run(all);
		// Index 0 is the printed text, 1 the doc index, 2 the multimedia index and 3 the pdf
		// index. All three files must exist, or read throws.
		return new String[] { printed, read(new File(root, "doc.xml")), read(new File(root, "mm.xml")),
				read(new File(root, "pdf.xml")) };
	}

	@Test
	public void normalIndexesXmlHtmAndPdfFromList() throws Exception {
		File xml = file("Wing-c-ov.xml", TOPIC);
		File htm = file("Tail-t-tu.htm", "<html><head><title>Tail</title></head><body><p>Rudder</p></body></html>");
		String[] r = normal("GuideUserMap", "--breakwords", "--fileslist=" + list(xml, htm, pdf()));
		// TOPIC carries xml:lang, yet nothing printed may mention it.
		assertFalse(r[0], r[0].contains("xml:lang"));
		// Module "GuideUserMap" gets uprofile "us". The source Wing-c-ov.xml is referenced as
		// Wing-c-ov.htm, and plain paragraph text such as "Rudder" weighs 0.1.
		has(r[1], "<module id=\"GuideUserMap\" lang=\"en\" uprofile=\"us\" runpath=\"R/GuideUserMap/\">",
				"<ref semtopic=\"c\" semsection=\"ov\" lprofile=\"all\" mediatype=\"txt\" file=\"Wing-c-ov.htm\"",
				"title=\"Wing\" rate=\"1.0\">\n<word id=\"drawing\"", "\n<word id=\"rudder\" rate=\"0.1\"></word>\n",
				"file=\"Tail-t-tu.htm\"");
		// The image alt text creates an "img" entry for the same page in the multimedia index.
		has(r[2], "mediatype=\"img\" file=\"Wing-c-ov.htm\"", "<word id=\"drawing\" rate=\"50.1\">");
		has(r[3], "<ref file=\"Guide.pdf\"", "title=\"My PDF Title\">", "<word id=\"torque\" rate=\"10.0\">");
		// no file of the run is left open
		for (File fd : new File("/proc/self/fd").listFiles())
			assertFalse(fd.getCanonicalPath(), fd.getCanonicalPath().startsWith(tmp.getRoot().getCanonicalPath()));
	}

	/**
	 * With --onlytype=htm the .htm file is indexed. With --onlytype=xml it is rejected with
	 * "invalid file type", yet an empty module element is still written.
	 */
	@Test
	public void normalFileIsIndexedOnlyForItsType() throws Exception {
		File htm = file("Tail-t-tu.htm", "<html><head><title>Tail</title></head></html>");
		has(normal("Guide", "--onlytype=htm", "--file=" + htm)[1], "file=\"Tail-t-tu.htm\"");
		String[] r = normal("Guide", "--onlytype=xml", "--file=" + htm);
		has(r[0], "invalid file type");
		// uprofile is "all" because the name "Guide" holds none of the profile keys listed in
		// uprofileComesFromModuleName.
		has(r[1], "<module id=\"Guide\" lang=\"en\" uprofile=\"all\" runpath=\"R/Guide/\"></module>");
	}

	/**
	 * The htm ref takes devlang "C++" from its own meta tag instead of --devlang, while the pdf
	 * ref takes both --devlang Java and --topictype Api.
	 */
	@Test
	public void caaTakesDevlangAndTopictype() throws Exception {
		File htm = file("CAATail.htm", "<html><head><title>Tail</title><meta name=\"devlang\" content=\"C++\">"
				+ "</head><body><p class=\"abstract\">Rudder</p></body></html>");
		String[] r = normal("GuideUserMap", "--caa", "--lang=FR", "--devlang=Java", "--topictype=Api",
				"--fileslist=" + list(htm, pdf()));
		// Module lang stays "en" even though --lang=FR follows --lang=EN. "CAAUserMap" gives "pg"
		// even though it also contains "User", which yields "us" elsewhere.
		has(r[1], "<module id=\"GuideUserMap\" lang=\"en\" uprofile=\"pg\"", "<ref topictype=\"Api\" devlang=\"C++\" "
				+ "semsection=\"all\" lprofile=\"all\" mediatype=\"caa\"", "<word id=\"rudder\" rate=\"0.1\">");
		has(r[3], "title=\"My PDF Title\" topictype=\"Api\" devlang=\"Java\">");
	}

	/**
	 * The module attribute "M1 M2" is split into two refs with the same fullpath. The fullpath is
	 * the runpath joined with the file name, an entry without xml:lang gets "en", and one without
	 * a brand gets "".
	 */
	@Test
	public void glossaryIndexesOneEntry() throws Exception {
		File entry = file("wing.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<glossentry id=\"g1\" module=\"M1 M2\"><glossterm>Wing</glossterm>"
				+ "<glossdef>A surface.</glossdef></glossentry>");
		File out = new File(tmp.getRoot(), "gloss_idx.xml");
		run("--glossary", "--runpath=Glossary", "--output=" + out, "--file=" + entry);
		String xml = read(out);
		assertTrue(xml, xml.contains("<content><define id=\"Wing\">"
				+ "<ref lang=\"en\" module=\"M1\" fullpath=\"Glossary/wing.xml\" brand=\"\"></ref>"
				+ "<ref lang=\"en\" module=\"M2\" fullpath=\"Glossary/wing.xml\" brand=\"\"></ref>"
				+ "</define></content>"));
	}

	/**
	 * Each entry keeps its own xml:lang and brand, and the a.txt file in the list adds no define
	 * element.
	 */
	@Test
	public void glossaryListKeepsEachEntryLanguage() throws Exception {
		File fr = file("aile.xml", "<glossentry xml:lang=\"fr\" module=\"M1\" brand=\"B1\"><glossterm>Aile</glossterm>"
				+ "</glossentry>");
		File en = file("wing.xml", "<glossentry module=\"M2\"><glossterm>Wing</glossterm></glossentry>");
		File out = new File(tmp.getRoot(), "gloss_idx.xml");
		run("--glossary", "--runpath=G", "--output=" + out, "--fileslist=" + list(fr, en, file("a.txt", "")));
		has(read(out), "<content><define id=\"Aile\"><ref lang=\"fr\" module=\"M1\" fullpath=\"G/aile.xml\" brand=\"B1\">"
				+ "</ref></define><define id=\"Wing\"><ref lang=\"en\" module=\"M2\" fullpath=\"G/wing.xml\" brand=\"\">");
	}

	/**
	 * The list names the HIDDEN file first, yet the output shows the TOC brand and domain first,
	 * with the hidden domain nested under that same brand.
	 */
	@Test
	public void techprodReadsTocFilesBeforeHiddenFiles() throws Exception {
		File hidden = file("P_HIDDEN.xml", HIDDEN);
		File out = new File(tmp.getRoot(), "tp.xml");
		String printed = run("--techprod", "--output=" + out, "--fileslist=" + list(hidden, file("P_TOC.xml", TOC)));
		assertEquals("", printed);
		// Hidden products get contextscope, appname and appid "all" and an empty availability,
		// while the TOC module gets availability "GA".
		assertEquals("<brand id=\"BR\"><domain id=\"DOM\"><techproduct id=\"Guide P\"><module id=\"PMap\" "
				+ "contextscope=\"cs\" offeringscope=\"all\" appname=\"App\" appid=\"all\" availability=\"GA\"></module>"
				+ "</techproduct></domain><domain id=\"HDom\"><techproduct id=\"HProd\"><module id=\"HMap\" "
				+ "contextscope=\"all\" offeringscope=\"all\" appname=\"all\" appid=\"all\" availability=\"\"></module>"
				+ "</techproduct></domain></brand>", read(out));
		// a _HIDDEN file with no Brand item and no brand before it
		assertEquals("", run("--techprod", "--output=" + out, "--fileslist=" + list(hidden)));
		// a missing _TOC file is skipped, and a search="no" item adds no product of the domain before
		File two = file("Q_HIDDEN.xml", "<Root><ITEM searchFilter=\"Domain\" name=\"D1\">"
				+ "<DITEM searchFilter=\"Product\" name=\"P1\" dir=\"M1\"/></ITEM><ITEM searchFilter=\"Domain\" name=\"D2\">"
				+ "<DITEM searchFilter=\"Product\" name=\"P2\" dir=\"M2\" search=\"no\"/></ITEM></Root>");
		// Gone_TOC.xml does not exist and is skipped without stopping the run. In Q_HIDDEN, domain
		// D2 holds only a search="no" product, so it is written as an empty domain.
		run("--techprod", "--output=" + out, "--fileslist=" + list(new File(tmp.getRoot(), "Gone_TOC.xml"), file("P_TOC.xml", TOC), two));
		has(read(out), "<techproduct id=\"Guide P\">", "<domain id=\"D2\"></domain>");
	}

	/**
	 * The HIDDEN file contributes no module. Attributes missing from the TOC default to "all",
	 * availability to "GA", and release, version and site to "".
	 */
	@Test
	public void moduleSkipsHiddenFiles() throws Exception {
		File out = new File(tmp.getRoot(), "mod.xml");
		String printed = run("--module", "--output=" + out,
				"--fileslist=" + list(file("P_TOC.xml", TOC), file("P_HIDDEN.xml", HIDDEN)));
		assertEquals("", printed);
		assertEquals("<module id=\"PMap\" guidename=\"Guide P\" quadrant=\"all\" brand=\"BR\" domain=\"DOM\" "
				+ "contextscope=\"cs\" offeringscope=\"all\" appname=\"App\" appid=\"all\" availability=\"GA\" "
				+ "release=\"\" version=\"\" site=\"\"></module>", read(out));
		// a missing _TOC file is skipped
		run("--module", "--output=" + out, "--fileslist=" + list(new File(tmp.getRoot(), "Gone_TOC.xml"), file("P_TOC.xml", TOC)));
		has(read(out), "<module id=\"PMap\"");
	}

	@Test
	public void docmoduleJoinsDocPdfAndModuleIndexes() throws Exception {
		File doc = file("doc.xml", "<content><module id=\"PMap\" lang=\"en\" uprofile=\"us\" runpath=\"R/PMap/\">"
				+ "<ref semtopic=\"c\" semsection=\"ov\" lprofile=\"all\" file=\"a.htm\" timestamp=\"01/02/2020\"/>"
				+ "</module></content>");
		File pdf = file("pdf.xml", "<content><module id=\"PMap\"><ref file=\"g.pdf\" timestamp=\"03/04/2020\"/>"
				+ "</module></content>");
		File mod = file("mod.xml", "<content><module id=\"PMap\" guidename=\"Guide P\" brand=\"BR\"/></content>");
		File out = new File(tmp.getRoot(), "dm.xml");
		// The doc module's attributes come first, then the module index attributes joined by id.
		// Doc refs are followed by pdf refs, absent devlang and topictype are written as "", and
		// timestamp and file move to the end of each ref.
		run("--docmodule", "--output=" + out, "--inputdocidx=" + doc, "--inputpdfidx=" + pdf, "--inputmoduleidx=" + mod);
		has(read(out), "<content>\n<module id=\"PMap\" lang=\"en\" uprofile=\"us\" runpath=\"R/PMap/\" "
				+ "guidename=\"Guide P\" quadrant=\"all\" brand=\"BR\" ",
				"<ref semtopic=\"c\" semsection=\"ov\" lprofile=\"all\" devlang=\"\" topictype=\"\" "
						+ "timestamp=\"01/02/2020\" file=\"a.htm\"></ref>",
				"timestamp=\"03/04/2020\" file=\"g.pdf\"></ref></module>\n</content>");
		// a doc module without id does not end the doc index
		doc = file("doc2.xml", "<content><module lang=\"en\"></module><module id=\"PMap\" lang=\"en\"></module></content>");
		// The first module of doc2 has no id, yet the PMap module after it is still written.
		run("--docmodule", "--output=" + out, "--inputdocidx=" + doc, "--inputpdfidx=" + pdf, "--inputmoduleidx=" + mod);
		has(read(out), "<module id=\"PMap\" lang=\"en\"");
	}

	@Test
	public void initWritesScriptsAndFileLists() throws Exception {
		// --init joins paths with backslashes: on Linux each joined path is one file name
		String root = tmp.getRoot().getPath(), en = root + "/B\\win_b64.doc\\en";
		// Builds the tree that --init scans: the base folder, an intermediate_en folder, the en
		// folder holding Guide.doc, and one page under en/Guide.
		new File(root, "B").mkdir();
		new File(root, "B\\win_b64.doc\\intermediate_en").mkdir();
		new File(en, "Guide.doc").mkdirs();
		File htm = file("B\\win_b64.doc\\en\\Guide/a.htm", "");
		run("--init", "--initbasedir=" + root + "/B", "--initlangdir=en", "--initcommanddir=C",
				"--initoutputdir=" + root + "/O");
		// The Guide.doc folder yields a --normal run for module "Guide", with its doc index
		// written inside that folder.
		has(read(new File(root, "O\\mkidx_run_normal.bat")), "java -cp C\\mkidxDocTool.jar;C\\PDFBoxDocTool.jar "
				+ "com.lanvebex.doc.index.main.Program --normal --modulename=Guide --lang=en --runpath=. --output="
				+ en + "/Guide.doc\\mkidx_mod_idx_doc.xml ");
		// The concat script appends each module's pdf index to the output folder's pdf_idx.xml,
		// with lines ending in CRLF.
		has(read(new File(root, "O\\mkidx_concat.sh")), "cat \"" + en + "/Guide.doc\\mkidx_mod_idx_pdf.xml\" >> \""
				+ root + "/O\\pdf_idx.xml\"\r\n");
		// The module list holds the files found under en/Guide, one per CRLF-terminated line.
		assertEquals(htm.getPath() + "\r\n", read(new File(en, "Guide.doc\\mkidx_mod_list.txt")));
	}

	@Test
	public void initSkipsMissingFoldersAndListsCaaModuleOnce() throws Exception {
		String root = tmp.getRoot().getPath(), en = root + "/B\\win_b64.doc\\en";
		new File(root, "B").mkdir();
		// Mod.doc exists only under intermediate_en, and the run must print no warning about it.
		new File(root, "B\\win_b64.doc\\intermediate_en/Mod.doc").mkdirs();
		new File(en, "CAAFoo.doc").mkdirs();
		new File(en, "CAAFoo").mkdirs();
		String printed = run("--init", "--initbasedir=" + root + "/B", "--initlangdir=en", "--initcommanddir=C",
				"--initoutputdir=" + root + "/O");
		assertFalse(printed, printed.contains("Warning"));
		String caa = read(new File(root, "O\\mkidx_run_caa.bat"));
		// Equal first and last positions mean the --modulename=CAAFoo option is not repeated, even
		// though both CAAFoo.doc and CAAFoo exist.
		assertEquals(caa, caa.indexOf("--modulename=CAAFoo "), caa.lastIndexOf("--modulename=CAAFoo "));
		has(read(new File(root, "O\\mkidx_concat.sh")), "idx_footer_xml.txt");
	}

	@Test
	public void chineseDictionaryKeepsItsLastGroup() throws Exception {
		// A dictionary with a byte order mark and two groups separated by a blank line, with no
		// blank line after the second. The title joins both words, and the test expects the second
		// group's word to be indexed.
		File dic = file("dic.txt", "\uFEFF\u4E2D\u56FD\n\n\u5B66\u751F\n");
		File htm = file("Zh-c-ov.htm", "<html><head><title>\u4E2D\u56FD\u5B66\u751F</title></head></html>");
		has(normal("Guide", "--lang=ZH", "--dicpath=" + dic, "--file=" + htm)[1], "<word id=\"\u5B66\u751F\"");
	}

	@Test
	public void uprofileComesFromModuleName() throws Exception {
		// Each module name is paired with its expected uprofile. For example, "MyRefCustomMap"
		// gives "rf" and "MechMap" gives "all". The --file=none.txt option only makes the run
		// write an empty module element.
		String[][] cases = { { "CAAUserMap", "pg" }, { "MechProgrammingPdf", "pg" }, { "MechUserPdf", "us" },
				{ "MechInstallMap", "in" }, { "RefAdminPdf", "ad" }, { "MyRefCustomMap", "rf" },
				{ "MechCustomizingMap", "cu" }, { "MechMap", "all" } };
		for (String[] c : cases)
			has(normal(c[0], "--file=none.txt")[1], "<module id=\"" + c[0] + "\" lang=\"en\" uprofile=\"" + c[1] + "\"");
	}

	@Test
	public void semtopicAndSemsectionComeFromDitaRootOrHtmlName() throws Exception {
		// A task with outputclass "procedure" gives t/tc, a concept titled "Overview" gives c/ov,
		// a reference with id "x-r-ui" gives r/ui, and a topic named "S-sb" gives l/all.
		String doc = normal("Guide", "--fileslist=" + list(
				file("T1.xml", "<task id=\"t1\" outputclass=\"procedure\" xml:lang=\"en\"><title>A</title></task>"),
				file("C1.xml", "<concept id=\"c1\" xml:lang=\"en\"><title>Overview</title></concept>"),
				file("R1.xml", "<reference id=\"x-r-ui\" xml:lang=\"en\"><title>B</title></reference>"),
				file("S-sb.xml", "<topic><title>C</title></topic>"),
				file("H-tr-cu.htm", "<html><title>D</title></html>"),
				file("H-x-zz.htm", "<html><title>Overview</title></html>")))[1];
		// Htm pages take their values from the file name, so "H-tr-cu" gives tr/cu. "H-x-zz" gives
		// all for semtopic but ov for semsection, the latter matching its "Overview" title.
		has(doc, "semtopic=\"t\" semsection=\"tc\" lprofile=\"all\" mediatype=\"txt\" file=\"T1.htm\"",
				"semtopic=\"c\" semsection=\"ov\" lprofile=\"all\" mediatype=\"txt\" file=\"C1.htm\"",
				"semtopic=\"r\" semsection=\"ui\" lprofile=\"all\" mediatype=\"txt\" file=\"R1.htm\"",
				"semtopic=\"l\" semsection=\"all\" lprofile=\"all\" mediatype=\"txt\" file=\"S-sb.htm\"",
				"semtopic=\"tr\" semsection=\"cu\" lprofile=\"all\" mediatype=\"txt\" file=\"H-tr-cu.htm\"",
				"semtopic=\"all\" semsection=\"ov\" lprofile=\"all\" mediatype=\"txt\" file=\"H-x-zz.htm\"");
	}

	@Test
	public void wordRatesFollowTheElements() throws Exception {
		File xml = file("W.xml", "<task id=\"w\" xml:lang=\"en\"><title>alpha</title><shortdesc>bravo</shortdesc>"
				+ "<taskbody><section><title>charlie</title><p>delta <uicontrol>echo</uicontrol> delta</p>"
				+ "<draft-comment>foxtrot</draft-comment></section><fig><title>golf</title><image href=\"i.png\">"
				+ "<alt>hotel</alt></image></fig></taskbody><related-links><link href=\"x\"><linktext>india</linktext>"
				+ "</link></related-links></task>");
		File htm = file("H.htm", "<html><head><title>juliet</title></head><body><p class=\"abstract\">kilo</p>"
				+ "<p>lima</p><p class=\"shortdesc\">mike</p><p>november</p><img src=\"i.png\" alt=\"oscar\"></body></html>");
		String[] r = normal("Guide", "--fileslist=" + list(xml, htm));
		// Each word's weight depends on its element: an xml title gives 200.1 but an html title
		// 100.1, and plain paragraph text adds 0.1 per occurrence, so "delta", written twice,
		// gives 0.2.
		String[][] rates = { { "alpha", "200.1" }, { "bravo", "70.1" }, { "charlie", "100.1" }, { "delta", "0.2" },
				{ "echo", "30.1" }, { "golf", "80.1" }, { "hotel", "50.1" },
				{ "juliet", "100.1" }, { "kilo", "50.1" }, { "lima", "0.1" }, { "mike", "70.1" }, { "november", "0.1" } };
		for (String[] w : rates)
			has(r[1], "<word id=\"" + w[0] + "\" rate=\"" + w[1] + "\">");
		// draft-comment and related-links words weigh 0 and are left out
		assertFalse(r[1], r[1].contains("foxtrot") || r[1].contains("india"));
		// An html img alt goes to the multimedia index at 0.1, unlike a DITA alt, which gets 50.1.
		has(r[2], "<word id=\"oscar\" rate=\"0.1\">");
		// a token made only of symbols is no word
		File amp = file("B-c-ov.htm", "<html><head><title>Pic</title></head><body><img src=\"i.png\" alt=\"Tom &amp; Jerry\"></body></html>");
		// "&" alone yields no word, "Jerry" is kept, and the entity is not escaped a second time.
		String mm = normal("Guide", "--file=" + amp)[2];
		has(mm, "<word id=\"jerry\"");
		assertFalse(mm, mm.contains("&amp;amp;"));
	}

	@Test
	public void missingOptionPrintsUsage() throws Exception {
		// The glossary mode needs --runpath, so the run prints the error and the usage and writes
		// no output file.
		File out = new File(tmp.getRoot(), "gloss_idx.xml");
		String printed = run("--glossary", "--output=" + out, "--file=x.xml");
		assertTrue(printed, printed.contains("Error : missing option --runpath"));
		assertTrue(printed, printed.contains("Usage :"));
		assertFalse(out.exists());
	}
}
