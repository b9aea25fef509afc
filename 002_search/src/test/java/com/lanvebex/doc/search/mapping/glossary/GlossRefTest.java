package com.lanvebex.doc.search.mapping.glossary;

import static org.junit.Assert.*;

import com.lanvebex.doc.search.trace.TraceHandler;

import org.junit.Test;

public class GlossRefTest {

  @Test public void patternMatchesTheWholeTermIgnoringCase() {
    GlossRef ref = new GlossRef(new TraceHandler(0));
    ref.setTerm("Sketch Plane");
    assertTrue(ref.matchesPattern("sketch plane"));
    assertFalse(ref.matchesPattern("sketch"));
  }

  @Test public void brandsMatchLikeModuleBrands() {
    GlossRef ref = new GlossRef(new TraceHandler(0));
    assertTrue("no brand", ref.matchesBrands("CATIA"));
    ref.setBrands(new String[] {"CATIA", "DELMIA"});
    assertTrue(ref.matchesBrands("all"));
    assertTrue(ref.matchesBrands("SOLIDWORKS,delmia"));
    assertFalse(ref.matchesBrands("SOLIDWORKS"));
    ref.setBrands(new String[] {"all"});
    assertTrue(ref.matchesBrands("SOLIDWORKS"));
  }
}
