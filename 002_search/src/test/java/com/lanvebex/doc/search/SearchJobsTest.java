/*
 * Integration tests that run the search engine and the bridge client as child JVMs over small
 * indexes built by makeData in a temporary folder, on a loopback port that was free when probed.
 * One engine starts before the class and is stopped at the end with the stop query. Each test
 * starts the bridge with options, reads what it printed, and pulls titles out with a regex, taking
 * glossary entries before "totalResults" and hits after it. stopQueryEndsTheEngine starts a second
 * engine on its own data, so stopping that one leaves the shared engine running.
 */
package com.lanvebex.doc.search;

import static org.junit.Assert.*;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The engine and the bridge run as child processes, on a free loopback port, over small indexes. */
public class SearchJobsTest {
  /**
   * The child processes use the same Java runtime and classpath as the test JVM, so they load the
   * classes under test.
   */
  static final String JAVA = System.getProperty("java.home") + "/bin/java";
  static final String CP = System.getProperty("java.class.path");
  /**
   * Set once in startEngine and shared by every test, so no test may stop the shared engine.
   */
  static File dir;
  static Process engine;

  @BeforeClass public static void startEngine() throws Exception {
    dir = makeData();
    engine = engine(dir);
  }

  @AfterClass public static void stopEngine() throws Exception {
    // The stop query is sent only if the engine is still alive. The engine then gets 10 seconds to
    // exit before it is destroyed.
    if (engine.isAlive()) bridge(dir, "--search=!kenavo!");
    if (!engine.waitFor(10, TimeUnit.SECONDS)) engine.destroy();
  }

  // job 1: the engine loads all five indexes and listens
  @Test public void engineLoadsIndexesAndListens() throws Exception {
    String log = read(new File(dir, "engine.log"));
    for (String idx : new String[] {"module", "doc", "pdf", "multimedia", "gloss"})
      assertTrue(idx, log.contains("Loading and parsing " + idx + "_idx.xml"));
    assertFalse(log, log.contains("[ERR]"));
    // "pad" matches the doc ref in M2 (rate 310.4) and the multimedia ref (5.0), which come back
    // in that order.
    assertEquals(Arrays.asList("Creating a Pad", "Pad picture"), hits(bridge(dir, "--search=pad")));
  }

  // job 2: ranked hits with the descriptions read from the html and pdf documents
  @Test public void searchReturnsRankedHitsWithDescriptions() throws Exception {
    String out = bridge(dir, "--search=sketch");
    // The ranking follows the word rates 240.3, 140.2 and 10.0. Html hits take their description
    // from the shortdesc paragraph and their text from the body, and the PDF hit gets "Title:"
    // plus its title and its page text.
    assertEquals(Arrays.asList("Sketch Overview", "Creating a Pad", "Sketch Guide"), hits(out));
    assertTrue(out, out.contains("\"description\":{ \"valuesAsString\":[ \" Sketches are planar profiles.\" ] }"));
    assertTrue(out, out.contains("\"text\":{ \"valuesAsString\":[ \".... Constrain the sketch profile first....."));
    assertTrue(out, out.contains("\"description\":{ \"valuesAsString\":[ \"Title:Sketch Guide\" ] }"));
    assertTrue(out, out.contains("\"text\":{ \"valuesAsString\":[ \"Sketch constraints guide\" ] }"));
    assertTrue(out, out.endsWith("  ]\n}\n"));
    // "100%" matches nothing, and the output is still well formed enough for hits to parse it.
    assertEquals(Arrays.asList(), hits(bridge(dir, "--search=100%")));
  }

  // job 3: each filter narrows the hits; the facets count the hits before the facet filters
  @Test public void filtersAndFacets() throws Exception {
    // m1 holds the M1 hits (BRANDA) and m2 the M2 hit (BRANDB).
    List<String> m1 = Arrays.asList("Sketch Overview", "Sketch Guide"), m2 = Arrays.asList("Creating a Pad");
    String out = bridge(dir, "--search=sketch", "--brand=BRANDA");
    assertEquals(m1, hits(out));
    // The brand facet still counts BRANDB even though the brand filter keeps only BRANDA, so
    // facets are counted before facet filters.
    assertTrue(out, out.contains("[ {\"count\":2,\"description\":\"BRANDA\"},\n                {\"count\":1,\"description\":\"BRANDB\"}"));
    assertEquals(m2, hits(bridge(dir, "--search=sketch", "--domain=Mechanical")));
    assertEquals(m1, hits(bridge(dir, "--search=sketch", "--app=Sketcher")));
    assertEquals(m2, hits(bridge(dir, "--search=sketch", "--guide=Part Guide")));
    out = bridge(dir, "--search=sketch", "--modules=M2");
    assertEquals(m2, hits(out));
    // The --modules filter removes BRANDA from the facets, so it applies before the facets are
    // counted.
    assertFalse(out, out.contains("\"BRANDA\""));
  }

  // job 4
  @Test public void paging() throws Exception {
    String out = bridge(dir, "--search=sketch", "--page=2", "--rpp=2");
    // Three results at 2 per page give 2 pages, and page 2 holds only the third hit.
    assertTrue(out, out.contains("\"totalResults\":3") && out.contains("\"lastPage\":2"));
    assertEquals(Arrays.asList("Sketch Guide"), hits(out));
  }

  // job 5: both words are in both html pages, the phrase only in one
  @Test public void quotedPhrase() throws Exception {
    // Only the Sketch Overview body contains "sketch profile" as a phrase. The Pad page has both
    // words, but apart.
    assertEquals(Arrays.asList("Sketch Overview"), hits(bridge(dir, "--search=\"sketch profile\"")));
    assertTrue(bridge(dir, "--search=\"foo sketch\"").contains("\"usedQuery\":\"foo\""));
    // "the" is listed in commonWords, so the query ends up empty and no results are found.
    assertTrue(bridge(dir, "--search=the").contains("\"totalResults\":0,\n          \"usedQuery\":\"\""));
  }

  // job 6: glossary entries matching a term, or the one named by glossary_def, within the brand filter
  @Test public void glossaryEntries() throws Exception {
    String out = bridge(dir, "--search=sketch");
    // The glossary title adds the brand in brackets, and the description is the glossdef text of
    // the entry file.
    assertEquals(Arrays.asList("Sketch (BRANDA)"), glossary(out));
    assertTrue(out, out.contains("\"description\":{ \"valuesAsString\":[ \"A set of planar curves.\"] }"));
    // --glossary_def picks the Sketch entry even though the query is "pad".
    assertEquals(Arrays.asList("Sketch (BRANDA)"), glossary(bridge(dir, "--search=pad", "--glossary_def=sketch")));
    // Pad has an empty brand, so the BRANDB filter keeps it, while Sketch (BRANDA) is filtered
    // out.
    assertEquals(Arrays.asList("Pad"), glossary(bridge(dir, "--search=pad", "--brand=BRANDB")));
    assertEquals(Arrays.asList(), glossary(bridge(dir, "--search=sketch", "--brand=BRANDB")));
  }

  // job 7
  @Test public void stopQueryEndsTheEngine() throws Exception {
    // Fresh data and a new port, so the stop query reaches only this second engine.
    File other = makeData();
    Process p = engine(other);
    try {
      // Even the stop query gets a reply that carries the "<JSON RESULT>" marker.
      assertTrue(bridge(other, "--search=!kenavo!").contains("<JSON RESULT>"));
      assertTrue(p.waitFor(10, TimeUnit.SECONDS));
      assertTrue(read(new File(other, "engine.log")).contains("Stop requested by the previous client"));
    } finally {
      p.destroy();
    }
  }

  // job 8
  @Test public void internalGlossary() throws Exception {
    // With --internalglossary=yes the reply ends with a closing comment and an empty JSON object.
    assertTrue(bridge(dir, "--search=x", "--internalglossary=yes").endsWith(" -->\n<JSON RESULT>\n{}\n"));
  }

  static List<String> titles(String json) {
    List<String> titles = new ArrayList<>();
    // Collects every "title" value in order of appearance, so the list order is the rank order.
    Matcher m = Pattern.compile("\"title\":\"([^\"]*)\"").matcher(json);
    while (m.find()) titles.add(m.group(1));
    return titles;
  }

  /**
   * Glossary entries are printed before "totalResults" and hits after it. Both helpers throw if
   * that key is absent.
   */
  static List<String> hits(String out) { return titles(out.substring(out.indexOf("\"totalResults\""))); }

  static List<String> glossary(String out) { return titles(out.substring(0, out.indexOf("\"totalResults\""))); }

  static String bridge(File d, String... args) throws Exception {
    // The bridge reads the settings file of the given data folder, which includes the engine port.
    List<String> cmd = new ArrayList<>(Arrays.asList(JAVA, "-cp", CP, "com.lanvebex.doc.search.bridge.Main", "--file=" + d + "/settings.txt"));
    cmd.addAll(Arrays.asList(args));
    File out = new File(d, "bridge.out");
    // Stdout and stderr go to bridge.out, which each call overwrites.
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out).start();
    // A bridge that hangs past 20 seconds is killed and the test fails.
    boolean ended = p.waitFor(20, TimeUnit.SECONDS);
    if (!ended) p.destroyForcibly();
    assertTrue(ended);
    return read(out);
  }

  static Process engine(File d) throws Exception {
    File log = new File(d, "engine.log");
    Process p = new ProcessBuilder(JAVA, "-cp", CP, "com.lanvebex.doc.search.engine.Main", "--file=" + d + "/settings.txt")
        .redirectErrorStream(true).redirectOutput(log).start();
    // Polls the log every 100 ms, up to 200 times (about 20 seconds), until the engine reports it
    // is ready.
    for (int i = 0; i < 200 && !read(log).contains("Server ready"); i++) Thread.sleep(100);
    assertTrue(read(log), read(log).contains("Server ready listening on port"));
    return p;
  }

  static String read(File f) throws Exception { return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8); }

  /**
   * Creates parent folders so names such as "Glossary/Sketch.xml" work.
   */
  static void write(File d, String name, String text) throws Exception {
    File f = new File(d, name);
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
  }

  static File makeData() throws Exception {
    File d = Files.createTempDirectory("search002").toFile();
    int port;
    // Binding port 0 gets a free port, and the socket closes before the engine binds it.
    try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) { port = s.getLocalPort(); }
    // The settings give the port, error-only tracing and the paths of the word list, the installed
    // list and the five indexes, all relative to the folder.
    write(d, "settings.txt", "Bridge_Engine_Port=" + port + "\nTRA_level=error\nVIEW=product\nNLS_file=nls.properties\n"
        + "InstalledList=installed.txt\nIDX_module_path=module_idx.xml\nIDX_doc_path=doc_idx.xml\nIDX_pdf_path=pdf_idx.xml\n"
        + "IDX_multimedia_path=multimedia_idx.xml\nIDX_gloss_path=gloss_idx.xml\n");
    write(d, "nls.properties", "language=EN\ncommonWords=a,the\n");
    write(d, "installed.txt", "M1\nM2\n");
    // The attributes both modules share, which also close each module element.
    String attrs = " appid=\"all\" availability=\"GA\" release=\"\" version=\"\" site=\"\"/>";
    write(d, "module_idx.xml", "<content><module id=\"M1\" guidename=\"Sketcher Guide\" brand=\"BRANDA\" domain=\"Design\""
        + " contextscope=\"onpremise\" appname=\"Sketcher\"" + attrs + "<module id=\"M2\" guidename=\"Part Guide\" brand=\"BRANDB\""
        + " domain=\"Mechanical\" contextscope=\"cloud\" appname=\"Part Design\"" + attrs + "</content>");
    // Sketch Overview has no pad word, so "pad" finds only the M2 page and the multimedia ref.
    write(d, "doc_idx.xml", "<content><module id=\"M1\"><ref file=\"Sketch-c-ov.htm\" title=\"Sketch Overview\" rate=\"0.0\">"
        + "<word id=\"sketch\" rate=\"240.3\"/><word id=\"profile\" rate=\"70.1\"/></ref></module><module id=\"M2\">"
        + "<ref file=\"Pad-t-tu.htm\" title=\"Creating a Pad\"><word id=\"sketch\" rate=\"140.2\"/><word id=\"profile\" rate=\"70.1\"/>"
        + "<word id=\"pad\" rate=\"310.4\"/></ref></module></content>");
    write(d, "pdf_idx.xml", "<content><module id=\"M1\"><ref file=\"Guide.pdf\" title=\"Sketch Guide\"><word id=\"sketch\" rate=\"10.0\"/>"
        + "</ref></module></content>");
    write(d, "multimedia_idx.xml", "<content><module id=\"M2\"><ref file=\"Pad.png\" title=\"Pad picture\"><word id=\"pad\" rate=\"5.0\"/>"
        + "</ref></module></content>");
    // Sketch is limited to BRANDA, and Pad has an empty brand.
    write(d, "gloss_idx.xml", "<content><define id=\"Sketch\"><ref lang=\"en\" module=\"M1\" fullpath=\"Glossary/Sketch.xml\" brand=\"BRANDA\"/>"
        + "</define><define id=\"Pad\"><ref lang=\"en\" module=\"M2\" fullpath=\"Glossary/Pad.xml\" brand=\"\"/></define></content>");
    write(d, "Glossary/Sketch.xml", "<glossentry><glossterm>Sketch</glossterm><glossdef>A set of planar curves.</glossdef></glossentry>");
    write(d, "Glossary/Pad.xml", "<glossentry><glossterm>Pad</glossterm><glossdef>An extruded profile.</glossdef></glossentry>");
    // The pages sit under folders named after their module, matching the ref file names, and the
    // bridge reads them for descriptions.
    write(d, "M1/Sketch-c-ov.htm", "<html><head><title>Sketch Overview</title></head><body><p class=\"shortdesc\">Sketches are planar"
        + " profiles.</p><p>Constrain the sketch profile first.</p></body></html>");
    write(d, "M2/Pad-t-tu.htm", "<html><body><p class=\"shortdesc\">A pad extrudes a profile.</p><p>Select the sketch and click Pad.</p></body></html>");
    try (PDDocument pdf = new PDDocument()) {
      PDPage page = new PDPage();
      pdf.addPage(page);
      PDPageContentStream text = new PDPageContentStream(pdf, page);
      text.beginText();
      text.setFont(PDType1Font.HELVETICA, 12);
      text.moveTextPositionByAmount(50, 700);
      text.drawString("Sketch constraints guide");
      text.endText();
      text.close();
      pdf.getDocumentInformation().setTitle("Sketch Guide");
      // Saved as M1/Guide.pdf to match the ref in pdf_idx.xml, and the try block closes the
      // document.
      pdf.save(new File(d, "M1/Guide.pdf"));
    }
    return d;
  }
}
