/*
 * Writes UTF-8 index and settings files into a folder for the search tests. writeAll lays down the
 * NLS file, an empty glossary, the doc, pdf and multimedia word indexes, and the nested, flat and
 * commercial product trees. write adds or replaces one file and makes any missing parent folders.
 * Tests call it after writeAll to swap a single index.
 */
package com.lanvebex.doc.search;

import java.io.File;
import java.nio.file.Files;

/**
 * Small indexes in the form that 001_index writes, shared by the command-line and applet tests.
 * Modules: M1 (brand B1, domain D1, product G1, quadrant Q1, English) and M2 (B2, D2, G2, Q2,
 * French, so its module relevancy is 0.5 for an English search).
 */
public class TestIndexes {

    public static void write(File dir, String name, String text) throws Exception {
        File file = new File(dir, name);
        // mkdirs lets a name with a folder part, such as "M1/a.htm", be written below dir.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    public static void writeAll(File dir) throws Exception {
        write(dir, "nls.properties", "language=EN\ncommonWords=a,the\n");
        write(dir, "gl.xml", "<content/>");
        // a.htm carries "wing" at rate 4 and b.htm at rate 6; the expected hit orders in the tests
        // follow from these rates and the module languages.
        write(dir, "doc.xml", "<content><module id=\"M1\" lang=\"en\" runpath=\"M1/\"><ref file=\"a.htm\" title=\"Wing design\">"
                + "<word id=\"wing\" rate=\"4\"/><word id=\"tip\" rate=\"1\"/></ref></module><module id=\"M2\" lang=\"fr\" runpath=\"M2/\">"
                + "<ref file=\"b.htm\" title=\"Wing flaps\"><word id=\"wing\" rate=\"6\"/></ref></module></content>");
        write(dir, "pdf.xml", "<content><module id=\"M1\" lang=\"en\" runpath=\"M1/\"><ref file=\"w.pdf\" title=\"Wing manual\">"
                + "<word id=\"wing\" rate=\"1\"/></ref></module></content>");
        // The image ref names a.htm, the file of a text hit, so its rate adds to that hit; the
        // video ref names m.htm, which has no text entry.
        write(dir, "mm.xml", "<content><module id=\"M1\" lang=\"en\" runpath=\"M1/\"><ref mediatype=\"img\" file=\"a.htm\" title=\"Wing design\">"
                + "<word id=\"wing\" rate=\"0.5\"/></ref><ref mediatype=\"vid\" file=\"m.htm\" title=\"Wing movie\">"
                + "<word id=\"wing\" rate=\"2\"/></ref></module></content>");
        // In the nested tree a module sits under brand, domain and techproduct, and that path
        // gives its Brand, Domain and App in the results.
        write(dir, "tp.xml", "<content><brand id=\"B1\"><domain id=\"D1\"><techproduct id=\"G1\"><module id=\"M1\" contextscope=\"all\"/>"
                + "</techproduct></domain></brand><brand id=\"B2\"><domain id=\"D2\"><techproduct id=\"G2\"><module id=\"M2\"/>"
                + "</techproduct></domain></brand></content>");
        // These are the same two modules in flat form, with quadrant, brand, domain, appname and
        // guidename as attributes.
        write(dir, "flat.xml", "<content><module id=\"M1\" quadrant=\"Q1\" brand=\"B1\" domain=\"D1\" appname=\"App1\" guidename=\"G1\"/>"
                + "<module id=\"M2\" quadrant=\"Q2\" brand=\"B2\" domain=\"D2\" appname=\"App2\" guidename=\"G2\"/></content>");
        // Commercial products group modules by brand: C1 holds M1 and C2 holds M2.
        write(dir, "cp.xml", "<content><brand id=\"B1\"><commprod id=\"C1\"><module id=\"M1\"/></commprod></brand>"
                + "<brand id=\"B2\"><commprod id=\"C2\"><module id=\"M2\"/></commprod></brand></content>");
    }
}
