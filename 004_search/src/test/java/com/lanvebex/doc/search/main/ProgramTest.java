/*
 * Drives the Program applet through AppletHost with standard output captured. run builds the
 * parameters, starts the applet on a page URL that carries the query, then makes the page's calls
 * one by one and keeps what each one printed. page cuts the latest results panel out of that text,
 * and count counts marker strings in it, so the assertions count glossary words and text items.
 * setUp extends the shared indexes with HTML pages, eighteen glossary defines and a fifteen-ref
 * text index, and it resets static state; tearDown clears the static code base.
 */
package com.lanvebex.doc.search.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanvebex.doc.search.TestIndexes;
import com.lanvebex.doc.search.core.ProgramHelper;
import com.lanvebex.doc.search.datastore.ResultSetData;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.AppletHost;

/**
 * The applet in the stubs' host: its page is page.html?query in a folder holding the indexes of
 * TestIndexes, and the IDX_* parameters are read relative to the page's folder (the code base).
 * What reached the page is what the stand-in page printed as "[page] ...".
 */
public class ProgramTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File dir;

    /**
     * These are space-separated NAME=VALUE words; a test's own words come after them and replace
     * the same names, because run puts them into the map later.
     */
    private static final String BASE = "VIEW=product NLS_file=nls.properties IDX_techprod_path=tp.xml IDX_gloss_path=gl.xml "
            + "IDX_doc_path=doc.xml IDX_pdf_path=pdf.xml IDX_multimedia_path=mm.xml ";

    @Before
    public void setUp() throws Exception {
        dir = tmp.newFolder();
        TestIndexes.writeAll(dir);
        // Each page opens with a description paragraph, marked shortdesc or abstract, followed by
        // another paragraph, so the tests can see where a description stops.
        TestIndexes.write(dir, "M1/a.htm", "<html><body><p class=\"shortdesc\">How a wing tip is drawn.</p><p>Then the flap.</p></body></html>");
        TestIndexes.write(dir, "M2/b.htm", "<html><body><p class=\"abstract\">Flaps lower.</p><p>Each flap hinges.</p></body></html>");
        // 17 defines hold the word "wing": three M1 entries and fourteen M2 ones that share wing.xml.
        StringBuilder gl = new StringBuilder("<content>");
        for (String term : new String[] {"wing", "wing box", "wing tip", "aileron"}) {
            // Spaces become underscores in the file name, so "wing box" is stored in
            // Glossary/wing_box.xml.
            String file = "Glossary/" + term.replace(' ', '_') + ".xml";
            TestIndexes.write(dir, file, "<glossentry><glossterm>" + term + "</glossterm><glossdef>About " + term + ".</glossdef></glossentry>");
            gl.append("<define id=\"" + term + "\"><ref lang=\"en\" module=\"M1\" fullpath=\"" + file + "\"/></define>");
        }
        StringBuilder many = new StringBuilder("<content><module id=\"M1\" lang=\"en\" runpath=\"M1/\">");
        // Fourteen defines numbered 10 to 23 join the three M1 defines that hold "wing", making
        // seventeen; the fourteen refs plus p.htm after the loop give many.xml fifteen hits.
        for (int i = 10; i < 24; i++) {
            gl.append("<define id=\"wing part " + i + "\"><ref lang=\"en\" module=\"M2\" fullpath=\"Glossary/wing.xml\"/></define>");
            many.append("<ref file=\"p" + i + ".htm\" title=\"Part " + i + "\"><word id=\"wing\" rate=\"1\"/></ref>");
        }
        TestIndexes.write(dir, "gl.xml", gl + "</content>");
        TestIndexes.write(dir, "many.xml", many + "<ref file=\"p.htm\" title=\"Part\"><word id=\"wing\" rate=\"1\"/></ref></module></content>");
        // shared by every Program of this JVM: a command-line run sets urlPath, a stored set outlives its search
        Program.urlPath = null;
        ResultSetData.docResultSetObj = null;
        ResultSetData.glossaryResultSetObj = null;
    }

    @After
    public void tearDown() {
        // appletCodeBase is static, so clearing it keeps one test's page folder from reaching the
        // next test.
        ProgramHelper.appletCodeBase = null;
    }

    /** Starts a Program on page.html?query, then makes the page's calls; returns what was printed at start and after each call. */
    private String[] run(String query, String params, String... calls) throws Exception {
        Map<String, String> map = new HashMap<>();
        // trim drops BASE's trailing space when params is empty; each word is split at its first
        // '='.
        for (String p : (BASE + params).trim().split(" ")) {
            map.put(p.substring(0, p.indexOf('=')), p.substring(p.indexOf('=') + 1));
        }
        // The query travels on the page URL: JSObject answers getQuery and
        // document.location.search from it, and the code base is the page's folder, where the
        // indexes are.
        AppletHost host = new AppletHost(new URL(dir.toURI().toURL(), "page.html?" + query), map);
        PrintStream saved = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, "UTF-8"));
        String[] out = new String[calls.length + 1];
        Frame frame = null;
        try {
            // out[0] holds everything init and start printed; each later slot holds only what one
            // call printed, because the buffer is reset before that call.
            frame = host.start(new Program());
            for (int i = 0; i < out.length; i++) {
                if (i > 0) {
                    buffer.reset();
                    host.callFromPage(calls[i - 1]);
                }
                out[i] = buffer.toString("UTF-8");
            }
        } finally {
            System.setOut(saved);
            if (frame != null) frame.dispose();
        }
        return out;
    }

    /** The last results page written to the page (the loading panel is written the same way). */
    private static String page(String out) {
        // A panel is written as one window.write call on a single line, so the text from the last
        // such marker up to the next newline is the latest panel.
        String text = out.substring(out.lastIndexOf("[page] window.write[<div id=\"dsdocsearch_main\">"));
        return text.substring(0, text.indexOf('\n'));
    }

    private static int count(String text, String part) {
        // A limit of -1 keeps trailing empty pieces, so a marker at the very end still counts;
        // part is a regular expression, and the markers used here contain no special characters.
        return text.split(part, -1).length - 1;
    }

    @Test
    public void allMediaWritesFormGlossaryPreviewAndDocPdfMultimediaHits() throws Exception {
        String out = run("q=wing&media=all", "")[0];
        assertTrue(out.contains("[page] window.writeSearch[<form") && out.contains("id=\"q\" value=\"wing\""));
        String page = page(out);
        assertEquals(3, count(page, "dsdocsearch_glossary_word"));
        assertTrue(page.contains("<a href=\"javascript:moreSearchResult()\">"));
        // A result link is the file under its module's runpath with ?search= and the query
        // appended.
        assertTrue(page.contains("<a href=\"M1/a.htm?search=wing\">Wing design</a>") && page.contains("How a wing tip is drawn."));
        // a shortdesc or abstract description ends at its own paragraph
        assertTrue(!page.contains("Then the flap.") && page.contains("Flaps lower.") && !page.contains("Each flap hinges."));
        assertTrue(page.contains("Wing flaps</a>") && page.contains("Wing manual</a>") && page.contains("No description found"));
        assertTrue(page.contains("Wing movie</a>&nbsp;<img src=\"./FrameImages/txt.png\" alt=\"{txt}\" align=\"ABSMIDDLE\" />&nbsp;<img src=\"./FrameImages/vid.png\""));
        assertTrue(page.contains("dsdocsearch_txt_item_techprod\">Brand: <a href=\"Javascript:brandClick('B1')\""));
    }

    @Test
    public void mediaChoosesTheIndexes() throws Exception {
        String txt = page(run("q=wing&media=txt", "")[0]);
        assertTrue(txt.contains("Wing manual") && !txt.contains("Wing movie") && !txt.contains("glossary_word"));
        String multimedia = page(run("q=wing&media=multimedia", "")[0]);
        assertTrue(multimedia.contains("Wing movie") && !multimedia.contains("Wing manual") && !multimedia.contains("Wing flaps"));
        String gloss = page(run("q=wing&media=gloss", "")[0]);
        // media=gloss lists glossary entries only: the first fifteen of the seventeen defines that
        // hold "wing".
        assertEquals(15, count(gloss, "dsdocsearch_glossary_word"));
        assertTrue(gloss.contains("dsdocsearch_glossary_only") && !gloss.contains("dsdocsearch_txt"));
    }

    @Test
    public void glossaryViewListsALetterOrPagesResultsByFifteen() throws Exception {
        // Seventeen defines start with W, so page one holds fifteen and links to page two; aileron
        // starts with A and is left out.
        String letter = page(run("glossaryLetter=W", "VIEW=glossary")[0]);
        assertTrue(letter.contains("doGlossaryLetterSearchWithJS('W');\" class=\"dsdocsearch_glossary_azlist_link_active\""));
        assertEquals(15, count(letter, "dsdocsearch_glossary_word"));
        assertTrue(!letter.contains("aileron") && letter.contains("javascript:glossaryPage(2)"));
        String[] search = run("q=wing", "VIEW=glossary", "glossarySearchPage 2");
        assertEquals(15, count(page(search[0]), "dsdocsearch_glossary_word"));
        // The second page holds the remaining two of the seventeen, and in the glossary view it
        // still carries the A-Z list.
        assertEquals(2, count(page(search[1]), "dsdocsearch_glossary_word"));
        assertTrue(page(search[1]).contains("dsdocsearch_glossary_azlist"));
    }

    @Test
    public void xreftagQuotedPhraseAndDefine() throws Exception {
        // %22 is a double quote; the quoted xreftag query names the wing box glossary file and
        // term, and only that entry is shown, with its title and definition.
        String xref = page(run("q=%22xreftagwing_box.xmlwing_box%22", "VIEW=glossary")[0]);
        assertEquals(1, count(xref, "dsdocsearch_glossary_word"));
        assertTrue(xref.contains("<h2 class=\"topictitle2\">wing box</h2>") && xref.contains("About wing box."));
        // + is a space, so the phrase "wing tip" matches one define and only a.htm, the one page
        // with the word tip.
        String quoted = page(run("q=%22wing+tip%22", "")[0]);
        assertEquals(1, count(quoted, "dsdocsearch_glossary_word"));
        assertTrue(quoted.contains(">wing tip&nbsp;") && quoted.contains("Wing design") && !quoted.contains("Wing flaps"));
        // The define parameter adds the wing box entry even though the query itself is flap.
        String define = page(run("q=flap&define=wing+box", "")[0]);
        assertEquals(1, count(define, "dsdocsearch_glossary_word"));
        assertTrue(define.contains(">wing box&nbsp;"));
        // the define itself ranks before the defines that only hold it as a word
        define = page(run("q=flap&define=wing", "")[0]);
        assertTrue(define.indexOf(">wing&nbsp;") < define.indexOf(">wing box&nbsp;"));
        // every quoted phrase is found inside a define, not only the first one
        assertTrue(page(run("q=%22aileron%22+%22wing%22&media=gloss", "")[0]).contains(">wing box</h2>"));
        TestIndexes.write(dir, "M1/c.htm", "<html><body><p class=\"shortdesc\">Write c++ code here.</p></body></html>");
        TestIndexes.write(dir, "cpp.xml", "<content><module id=\"M1\" lang=\"en\" runpath=\"M1/\"><ref file=\"c.htm\" title=\"Cpp page\">"
                + "<word id=\"c++\" rate=\"2\"/><word id=\"code\" rate=\"1\"/></ref></module></content>");
        // %2B is '+', so the phrase "c++ code" keeps its plus signs and matches both words of
        // c.htm.
        assertTrue(page(run("q=%22c%2B%2B+code%22&media=txt", "IDX_doc_path=cpp.xml")[0]).contains("Cpp page</a>"));
        assertTrue(page(run("q=wing+tip::&media=txt", "")[0]).contains("Wing design</a>"));
    }

    @Test
    public void pageCallsWriteTheirPages() throws Exception {
        // 15 text hits and the pdf one: two pages; no glossary set is stored for media=txt
        String[] out = run("q=wing&media=txt", "IDX_doc_path=many.xml", "searchPage 2", "searchPage 1",
                "searchFromJs \"?q=wing&media=gloss\" true", "glossarySearchPage 2");
        assertEquals(15, count(page(out[0]), "dsdocsearch_txt_item\""));
        assertEquals(1, count(page(out[1]), "dsdocsearch_txt_item\""));
        assertTrue(page(out[1]).contains("javascript:displayPage(1)"));
        // searchPage 1 goes back to the first fifteen items.
        assertEquals(15, count(page(out[2]), "dsdocsearch_txt_item\""));
        // searchFromJs with a gloss query stores a glossary set, which glossarySearchPage then
        // pages fifteen at a time: 15, then the last 2 of 17.
        assertEquals(15, count(page(out[3]), "dsdocsearch_glossary_word"));
        assertEquals(2, count(page(out[4]), "dsdocsearch_glossary_word"));
        // Outside the glossary view, the second glossary page has no A-Z list.
        assertTrue(!page(out[4]).contains("azlist"));
        // with a stored glossary set and searchType=gloss, media=txt still reads the text index
        out = run("q=wing&media=all", "", "searchFromJs \"?q=wing&media=txt&searchType=gloss\" false");
        assertTrue(page(out[1]).contains("Wing design</a>"));
    }

    @Test
    public void filterCallsSearchAgain() throws Exception {
        // Each filter call searches again with that filter: B2 and G2 keep only M2's page, and D1
        // keeps only M1's.
        String[] out = run("q=wing&media=txt", "", "brandSearch B2", "domainSearch D1", "productSearch G2");
        assertTrue(out[1].contains("[page] window.writeSearch[]") && out[1].contains("<option value=\"B2\" selected=\"selected\">"));
        assertTrue(page(out[1]).contains("Wing flaps") && !page(out[1]).contains("Wing design"));
        assertTrue(page(out[2]).contains("Wing design") && !page(out[2]).contains("Wing flaps"));
        assertTrue(page(out[3]).contains("Wing flaps") && !page(out[3]).contains("Wing design"));
        // With the flat index, quadrant Q1 picks M1 and guide G2 picks M2.
        out = run("q=wing&media=txt", "IDX_techprod_path=flat.xml isNewTechProd=true", "quadrantSearch Q1", "guideSearch G2");
        assertTrue(page(out[1]).contains("Wing design") && !page(out[1]).contains("Wing flaps"));
        assertTrue(page(out[2]).contains("Wing flaps") && !page(out[2]).contains("Wing design"));
        // after the same query twice, a filter call still searches
        out = run("q=wing&media=txt", "", "searchFromJs \"?q=wing&media=txt\" false",
                "searchFromJs \"?q=wing&media=txt\" false", "brandSearch B2");
        assertTrue(page(out[3]).contains("Wing flaps") && !page(out[3]).contains("Wing design"));
    }

    @Test
    public void commprodMergeIntersectsTechprodModules() throws Exception {
        String params = "VIEW_glossary_internal=1 IDX_commprod_path=cp.xml";
        // C2 keeps only M2, so the M1 doc and pdf pages and the M1 define wing box drop out, while
        // the M2 glossary defines still show.
        String out = run("q=wing&commprod=C2", params)[0];
        assertTrue(out.contains("<option value=\"C2\" selected=\"selected\">C2</option>"));
        String page = page(out);
        assertTrue(page.contains("Wing flaps") && !page.contains("Wing design") && !page.contains("Wing manual"));
        assertTrue(page.contains("glossary_word") && !page.contains(">wing box"));
        // Brand B1 rules out M2, the only C2 module, so nothing is left, glossary words included.
        page = page(run("q=wing&commprod=C2&brand=B1", params)[0]);
        assertTrue(page.contains("No result found") && !page.contains("glossary_word"));
    }
}
