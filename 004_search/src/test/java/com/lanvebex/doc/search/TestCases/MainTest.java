/*
 * Runs the command-line search end to end. Each test writes a settings file beside the shared
 * indexes, calls Main.main with --search and filter options, and compares the text Main wrote. run
 * deletes the previous output first, so a null result means Main stopped before writing anything.
 * Each case builds its settings from BASE plus the view, glossary and product-index lines it
 * needs.
 */
package com.lanvebex.doc.search.TestCases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import com.lanvebex.doc.search.TestIndexes;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The command-line search, TestCases.Main, on the small indexes of TestIndexes.
 * Settings paths are relative to the part of --file before its backslash (here the folder
 * "data"), and the results go to "data\Output.txt" beside "data\settings.txt".
 */
public class MainTest {

    /**
     * Each test gets a fresh folder tree that is removed afterwards, so one test's output files
     * are not seen by the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File dir;

    /**
     * These are the index and NLS settings that each run here needs besides VIEW;
     * missingSettingGivesUsage renames one key to trigger the usage message.
     */
    private static final String BASE = "NLS_file=nls.properties\nIDX_techprod_path=tp.xml\n"
            + "IDX_doc_path=doc.xml\nIDX_pdf_path=pdf.xml\nIDX_multimedia_path=mm.xml\n";

    @Before
    public void setUp() throws Exception {
        // The indexes go in the subfolder "data", whose path is the part of --file before the
        // backslash; the settings and output files are named "data\settings.txt" and
        // "data\Output.txt" under the temporary root.
        dir = tmp.newFolder("data");
        TestIndexes.writeAll(dir);
    }

    /** Runs Main with these settings lines and options; returns data\Output.txt, or null when none was written. */
    private String run(String settings, String... options) throws Exception {
        File root = dir.getParentFile();
        Files.write(new File(root, "data\\settings.txt").toPath(), settings.getBytes("UTF-8"));
        File output = new File(root, "data\\Output.txt");
        // Deleting the old output is what lets a run that writes nothing be told apart by the null
        // return.
        output.delete();
        String[] args = new String[options.length + 1];
        System.arraycopy(options, 0, args, 0, options.length);
        // --file is always the last argument, after the search and filter options.
        args[options.length] = "--file=" + dir.getPath() + "\\settings.txt";
        Main.main(args);
        return output.exists() ? new String(Files.readAllBytes(output.toPath()), "UTF-8") : null;
    }

    /**
     * The four hits are a.htm, b.htm, m.htm and w.pdf; the French b.htm's rate 6 halved to 3 falls
     * below a.htm's 4 plus its image's 0.5, and m.htm's 2 and w.pdf's 1 follow.
     */
    @Test
    public void searchWritesDocPdfAndMultimediaHits() throws Exception {
        // Ranked by rate x module x ref relevancy; the image hit on a.htm adds to its text hit.
        assertEquals("Result size: 4 pages: 1"
                + "\nFile link: .M1/a.htm\nFile Title: Wing design\nBrand: B1 | Domain: D1 | App: G1\n"
                + "\nFile link: .M2/b.htm\nFile Title: Wing flaps\nBrand: B2 | Domain: D2 | App: G2\n"
                + "\nFile link: .M1/m.htm\nFile Title: Wing movie\nBrand: B1 | Domain: D1 | App: G1\n"
                + "\nFile link: .M1/w.pdf\nFile Title: Wing manual\nBrand: B1 | Domain: D1 | App: G1\n",
                run("VIEW=product\nIDX_gloss_path=gl.xml\n" + BASE, "--search=wing"));
        // an image hit that raises the pdf hit's rate moves it to the top
        TestIndexes.write(dir, "mm.xml", "<content><module id=\"M1\" lang=\"en\" runpath=\"M1/\"><ref mediatype=\"img\" file=\"w.pdf\" title=\"Wing manual\">"
                + "<word id=\"wing\" rate=\"9\"/></ref></module></content>");
        // The rewritten mm.xml drops the movie and the a.htm image, so three hits remain, and
        // w.pdf's rate 1 plus its image's 9 now exceeds a.htm's 4.
        assertTrue(run("VIEW=product\nIDX_gloss_path=gl.xml\n" + BASE, "--search=wing").startsWith("Result size: 3 pages: 1\nFile link: .M1/w.pdf"));
        // a --file value written with slashes
        File output = new File(dir.getParentFile(), "data\\Output.txt");
        output.delete();
        // The earlier run left settings.txt under the root; a copy inside data gives the slash
        // form of --file a file to read.
        Files.copy(new File(dir.getParentFile(), "data\\settings.txt").toPath(), new File(dir, "settings.txt").toPath());
        Main.main(new String[] {"--search=wing", "--file=" + dir.getPath() + "/settings.txt"});
        // The output still goes to the backslash name under the root.
        assertTrue(output.exists());
    }

    @Test
    public void brandDomainAndProductFilterNestedAndFlatIndexes() throws Exception {
        String nested = "VIEW=product\nIDX_gloss_path=gl.xml\n" + BASE;
        // tp.xml files M1 under B1, D1 and G1 and M2 under B2, D2 and G2, so each filter keeps
        // exactly one of the two text pages.
        String out = run(nested, "--search=wing", "--brand=B1");
        assertTrue(out.contains("Wing design") && !out.contains("Wing flaps"));
        out = run(nested, "--search=wing", "--domain=D2");
        assertTrue(out.contains("Wing flaps") && !out.contains("Wing design"));
        out = run(nested, "--search=wing", "--product=G2");
        assertTrue(out.contains("Wing flaps") && !out.contains("Wing design"));
        // The flat index gives each module its brand, domain and names as attributes; with
        // isNewTechProd=true the App column shows appname values such as App1, and --product
        // matches them.
        String flat = nested.replace("tp.xml", "flat.xml") + "isNewTechProd=true\n";
        out = run(flat, "--search=wing", "--brand=B1");
        assertTrue(out.contains("Brand: B1 | Domain: D1 | App: App1") && !out.contains("Wing flaps"));
        out = run(flat, "--search=wing", "--product=App2");
        assertTrue(out.contains("Wing flaps") && !out.contains("Wing design"));
    }

    @Test
    public void developerViewNeedsNoGlossary() throws Exception {
        // The developer view runs with no IDX_gloss_path line; --brand=B2 leaves only the French
        // page.
        String out = run("VIEW=developer\n" + BASE, "--search=wing", "--brand=B2");
        assertTrue(out.startsWith("Result size: 1 ") && out.contains("Wing flaps"));
    }

    @Test
    public void commprodMergeIntersectsTechprodModules() throws Exception {
        // commprod=C2 keeps the modules listed under C2 in cp.xml, here only M2, so the M1 pages
        // drop out; adding --brand=B1 leaves no module in both sets.
        String settings = "VIEW=product\nIDX_gloss_path=gl.xml\n" + BASE
                + "VIEW_glossary_internal=1\nIDX_commprod_path=cp.xml\ncommprod=C2\n";
        String out = run(settings, "--search=wing");
        assertTrue(out.contains("Wing flaps") && !out.contains("Wing design") && !out.contains("Wing manual"));
        assertEquals("No result found", run(settings, "--search=wing", "--brand=B1"));
    }

    @Test
    public void missingSettingGivesUsage() throws Exception {
        PrintStream saved = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // The usage text goes to standard output, so it is captured here and the console stream is
        // put back in finally.
        System.setOut(new PrintStream(buffer, true, "UTF-8"));
        String out;
        try {
            out = run("VIEW=product\nIDX_gloss_path=gl.xml\n" + BASE.replace("IDX_doc_path", "IDX_doc"), "--search=wing");
        } finally {
            System.setOut(saved);
        }
        assertEquals(null, out);
        String text = buffer.toString("UTF-8");
        assertTrue(text.contains("Some applet parameters are missing") && text.contains("Missing parameter IDX_doc_path"));
        // Only the missing key is named, not every index setting.
        assertFalse(text.contains("Missing parameter IDX_pdf_path"));
    }
}
