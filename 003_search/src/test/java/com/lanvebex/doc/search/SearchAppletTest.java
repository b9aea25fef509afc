/*
 * Runs SearchApplet in the stubs' AppletHost over a concat index written once into a temp folder,
 * and reads the page and host calls from a captured standard output. Each test starts an applet
 * through start, which clears the captured output, and then drives the AWT components. It finds
 * the components by walking the tree and sends them events directly. The tests cover the AWT panel
 * (search, open a document, help, trace switches, product scope, load errors) and the HTML pages
 * (form, facets, paging). The output buffer is shared by all tests, so only one applet's output is
 * read at a time.
 */
package com.lanvebex.doc.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanvebex.doc.search.awt.THyperLink;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.List;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.AppletHost;

/**
 * Runs SearchApplet in the stubs' host on a small concat index: module PDG (product Part Design,
 * documents g0..g11 titled "Gear Design n") and module ASM (Assembly Design, a0 "Spur Gear
 * Assembly", a1 "Shaft Constraints"), brand BRANDA, solution Mechanical. What reaches the page
 * and the host is read from standard output.
 */
public class SearchAppletTest {

	private static File root;
	private static PrintStream stdout;
	/**
	 * Static because System.out is swapped once for the whole class, and start resets it before
	 * each applet.
	 */
	private static final ByteArrayOutputStream out = new ByteArrayOutputStream();
	/**
	 * The host frames that this test opened, disposed after it.
	 */
	private final java.util.List<Frame> frames = new ArrayList<Frame>();

	@BeforeClass
	public static void writeIndex() throws IOException {
		root = Files.createTempDirectory("searchapplet").toFile();
		new File(root, "PDG").mkdir();
		new File(root, "ASM").mkdir();
		DataOutputStream d = new DataOutputStream(new FileOutputStream(new File(root, "BRANDA_concat.txt")));
		String[] gears = new String[12];
		for (int i = 0; i < gears.length; i++)
			gears[i] = "Gear Design " + i;
		// 0xFFF sets twelve bits, one for each of g0..g11, and 0x3 marks g0 and g1 for spur, so
		// gear finds 12 PDG documents plus a0, 13 in all.
		block(d, "PDG", "g", gears, new String[] { "gear", "spur" }, new int[] { 0xFFF, 0x3 });
		block(d, "ASM", "a", new String[] { "Spur Gear Assembly", "Shaft Constraints" },
				new String[] { "gear", "spur", "shaft" }, new int[] { 1, 1, 2 });
		d.close();
		write("products.txt", "PDG\nPart Design\nASM\nAssembly Design\n");
		write("solutions.SOLidx", "PDG\nMechanical\nASM\nMechanical\n");
		// Not an index, so the fttoc read fails and the load error test has a file to fail on.
		write("bad_concat.txt", "not an index\n");
		// Only g0 holds "spur gear" as a phrase, while g1 holds both words apart, which the phrase
		// test relies on.
		write("PDG/g0.htm", "<p>A spur gear turns.</p>");
		write("PDG/g1.htm", "<p>The gear has a spur.</p>");
		write("ASM/a0.htm", "<p>Spur Gear Assembly: a spur gear.</p>");
		stdout = System.out;
		// Autoflush is on, so each println reaches the buffer at once for waitFor to see.
		System.setOut(new PrintStream(out, true));
	}

	/** One concat block: fttoc with one section, ftdocs, then one bits int per word. */
	private static void block(DataOutputStream d, String module, String prefix, String[] titles, String[] words, int[] bits) throws IOException {
		// The fttoc part: a header with one section and the module, the module name in UTF, the
		// document and word counts, then each word in UTF.
		d.writeBytes("mkix1.1\n1\n" + module + "\n");
		d.writeUTF(module);
		d.writeBytes(titles.length + "\n" + words.length + "\n");
		for (String w : words)
			d.writeUTF(w);
		// The ftdocs part: the document count twice, then each path on its own line followed by
		// its title in UTF.
		d.writeBytes("mkix1.1\n" + titles.length + "\n" + titles.length + "\n");
		for (int i = 0; i < titles.length; i++) {
			d.writeBytes(prefix + i + ".htm\n");
			d.writeUTF(titles[i]);
		}
		d.writeBytes("mkix1.1\n" + words.length + "\n");
		// The ftwdbits part: each word gets a short 1 and then its bits int, in the order of
		// words.
		for (int b : bits) {
			d.writeShort(1);
			d.writeInt(b);
		}
	}

	private static void write(String name, String text) throws IOException {
		FileWriter w = new FileWriter(new File(root, name));
		w.write(text);
		w.close();
	}

	@AfterClass
	public static void restore() {
		// Restored after the last test, so the runner's own output is not swallowed.
		System.setOut(stdout);
	}

	@After
	public void closeFrames() {
		for (Frame f : frames)
			f.dispose();
	}

	/** Starts the applet on page <root>/<folder>/page.html<query>; one folder, one engine. */
	private SearchApplet start(String folder, String query, String concat, String ui) throws Exception {
		// The "1" suffix numbers the index, solution, concat and brand parameters of the first and
		// only engine.
		Map<String, String> p = new HashMap<String, String>();
		p.put("DOCROOT", root.toURI().toString());
		p.put("INDEXFile1", "products.txt");
		p.put("SOLUTION1", "solutions.SOLidx");
		p.put("CONCAT1", concat);
		p.put("BRAND1", "BRANDA");
		p.put("VIEWDOC", "DOCWIN");
		p.put("HELPFile", "help.htm");
		p.put("GO_TITLE", "Go");
		if (ui != null)
			p.put("UI", ui);
		// Cleared before the applet starts, so a later waitFor cannot match the output of an
		// earlier applet.
		out.reset();
		SearchApplet applet = new SearchApplet();
		frames.add(new AppletHost(new URL(root.toURI() + folder + "/page.html" + query), p).start(applet));
		return applet;
	}

	private static String waitFor(String text) throws InterruptedException {
		// Polls for at most 100 × 100 ms, about ten seconds. On failure the assertion message
		// holds the whole captured output.
		for (int i = 0; i < 100 && !out.toString().contains(text); i++)
			Thread.sleep(100);
		assertTrue("expected on stdout: " + text + "\n" + out, out.toString().contains(text));
		return out.toString();
	}

	@SuppressWarnings("unchecked")
	private static <T> java.util.List<T> find(Container c, Class<T> type, java.util.List<T> found) {
		// Depth-first over the component tree, so found keeps the order of the tree, which results
		// and the index-based lookups depend on.
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add((T) child);
			if (child instanceof Container)
				find((Container) child, type, found);
		}
		return found;
	}

	private static <T> T waitForComponent(Container c, Class<T> type) throws InterruptedException {
		// Waits up to about ten seconds for the applet to build its panel. The get(0) below throws
		// if it never comes.
		for (int i = 0; i < 100 && find(c, type, new ArrayList<T>()).isEmpty(); i++)
			Thread.sleep(100);
		return find(c, type, new ArrayList<T>()).get(0);
	}

	/** Types the criteria, presses Go and returns the rows of the results list. */
	private static String[] search(SearchApplet applet, String criteria) throws InterruptedException {
		waitForComponent(applet, TextField.class).setText(criteria);
		// Every button labelled Go gets the action event. The rows are read right after dispatch,
		// with no wait.
		for (Button b : find(applet, Button.class, new ArrayList<Button>()))
			if (b.getLabel().equals("Go"))
				b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, "Go"));
		return results(applet).getItems();
	}

	private static List results(SearchApplet applet) {
		// The results list is the last List in the tree, and the scope list comes before it.
		java.util.List<List> lists = find(applet, List.class, new ArrayList<List>());
		return lists.get(lists.size() - 1);
	}

	@Test
	public void awtPanelSearchesShowsDocumentHelpAndSwitchesTrace() throws Exception {
		SearchApplet applet = start("awt", "", "BRANDA_concat.txt", null);
		String[] rows = search(applet, "gear");
		// 13 = the twelve PDG documents plus a0, as set by the gear bits.
		assertEquals(13, rows.length);
		assertEquals("Part Design - Gear Design 0 (mark: 4)", rows[0]);

		List list = results(applet);
		list.select(0);
		// The action event on the selected row opens the document in DOCWIN, and the page is then
		// asked to highlight the criteria there.
		list.dispatchEvent(new ActionEvent(list, ActionEvent.ACTION_PERFORMED, rows[0]));
		waitFor("[host] showDocument " + root.toURI() + "PDG/g0.htm DOCWIN");
		waitFor("[page] window.chercheSurPage[gear, DOCWIN]");

		THyperLink help = waitForComponent(applet, THyperLink.class);
		help.dispatchEvent(new MouseEvent(help, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
		waitFor("[host] showDocument " + root.toURI() + "help.htm DOCWIN");

		// [debug] and [nodebug] typed as criteria switch the trace level on and off, instead of
		// searching.
		search(applet, "[debug]");
		assertTrue(applet.isTraceLevel(2));
		search(applet, "[nodebug]");
		assertFalse(applet.isTraceLevel(1));
	}

	@Test
	public void awtFilterOnlyQueryListsNothingAndPhraseDropsDocumentsWithoutIt() throws Exception {
		SearchApplet applet = start("awt", "", "BRANDA_concat.txt", null);
		// A product filter with no search word lists no document.
		assertEquals(0, search(applet, "prd:Part_Design").length);
		String[] rows = search(applet, "\"spur gear\"");
		// spur and gear both mark g0, g1 and a0, and the phrase drops g1, whose words are apart,
		// leaving 2 rows.
		assertEquals(2, rows.length);
		assertTrue(rows[0] + rows[1], rows[0].contains("Gear Design 0") || rows[1].contains("Gear Design 0"));
		assertFalse(rows[0] + rows[1], (rows[0] + rows[1]).contains("Gear Design 1"));
	}

	@Test
	public void awtProductsScopeKeepsOnlyTheSelectedProduct() throws Exception {
		SearchApplet applet = start("awt", "", "BRANDA_concat.txt", null);
		waitForComponent(applet, TextField.class);
		// The second checkbox of the group selects the products scope, and the first List holds
		// the products to choose from.
		Checkbox products = find(applet, Checkbox.class, new ArrayList<Checkbox>()).get(1);
		products.getCheckboxGroup().setSelectedCheckbox(products);
		List scope = find(applet, List.class, new ArrayList<List>()).get(0);
		scope.select(java.util.Arrays.asList(scope.getItems()).indexOf("Assembly Design"));
		String[] rows = search(applet, "gear");
		// Only a0 of Assembly Design has gear, so one row is left.
		assertEquals(1, rows.length);
		assertTrue(rows[0], rows[0].startsWith("Assembly Design - Spur Gear Assembly"));
	}

	@Test
	public void awtLoadErrorIsShownAndThePanelStillComes() throws Exception {
		SearchApplet applet = start("bad", "", "bad_concat.txt", null);
		// The panel still comes up even though the concat file fails to load.
		waitForComponent(applet, TextField.class);
		waitFor("[ERR] Error: invalid concat file in fttoc section.");
		waitFor("[host] showStatus Load Failed.");
	}

	@Test
	public void htmlFirstPageSearchFacetLinkAndPaging() throws Exception {
		start("html", "", "BRANDA_concat.txt", "html");
		// Without a query, the form is shown but no results header.
		String page = waitFor("name='productSolcombo'");
		assertFalse(page.contains("ResultsTitle"));

		start("html", "?search=gear", "BRANDA_concat.txt", "html");
		// The first page shows rows 1 to 10 of the 13 results.
		page = waitFor("Results&nbsp;<b>1&ndash;10</b>&nbsp;of&nbsp;<b>13</b>");
		assertTrue(page.contains("name='productSolcombo'"));
		// The facet link adds prd: with the product name lower-cased and spaces turned into '_',
		// encoded for the URL.
		assertTrue(page.contains("<a class=ResInfo href=\"?search=gear+prd%3Apart_design\">Part Design</a>"));

		// A ref value holding a bare '%' still gives the same results.
		start("html", "?search=gear&ref=100%", "BRANDA_concat.txt", "html");
		waitFor("Results&nbsp;<b>1&ndash;10</b>&nbsp;of&nbsp;<b>13</b>");

		start("html", "?search=gear+prd%3Apart_design", "BRANDA_concat.txt", "html");
		// The product filter keeps the 12 PDG documents.
		waitFor("Results&nbsp;<b>1&ndash;10</b>&nbsp;of&nbsp;<b>12</b>");

		start("html", "?search=gear+prd%3Apart_design&start=10", "BRANDA_concat.txt", "html");
		// start=10 gives the second page, rows 11 to 12.
		page = waitFor("Results&nbsp;<b>11&ndash;12</b>&nbsp;of&nbsp;<b>12</b>");
		assertTrue(page.contains("PDG/g9.htm"));
	}
}
