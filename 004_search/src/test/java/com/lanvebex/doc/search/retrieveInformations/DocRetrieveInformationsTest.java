/*
 * Checks that DocRetrieveInformations, built with the English NLS handler for a link to a page
 * that does not exist, gives "No description found" as the abstract.
 */
package com.lanvebex.doc.search.retrieveInformations;

import static org.junit.Assert.assertEquals;

import com.lanvebex.doc.search.mapping.doc.StringPointer;
import com.lanvebex.doc.search.nls.NlsHandler;
import com.lanvebex.doc.search.trace.TraceHandler;

import org.junit.Test;

public class DocRetrieveInformationsTest {

    @Test
    public void missingCaaAbstractGivesTheNoDescriptionText() {
        TraceHandler trace = new TraceHandler(0);
        StringPointer link = new StringPointer();
        link.setStr("no-such-folder/page.htm");
        assertEquals("No description found",
                new DocRetrieveInformations(trace, new NlsHandler(trace, "EN"), link, true).getAbstract());
    }
}
