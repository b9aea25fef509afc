/*
 * Checks GlossRef on fresh refs, each built with a TraceHandler(0): the term pattern must match
 * the whole term in any case, and brands must match the way module brands do.
 */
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
    // With no brands set, any brand passes.
    assertTrue("no brand", ref.matchesBrands("BRANDA"));
    ref.setBrands(new String[] {"BRANDA", "BRANDC"});
    assertTrue(ref.matchesBrands("all"));
    // With BRANDA and BRANDC set, a comma list passes when one of its entries matches, here brandc
    // in lower case.
    assertTrue(ref.matchesBrands("BRANDB,brandc"));
    assertFalse(ref.matchesBrands("BRANDB"));
    // Once the ref's own brand is "all", a brand that it does not list still passes.
    ref.setBrands(new String[] {"all"});
    assertTrue(ref.matchesBrands("BRANDB"));
  }
}
