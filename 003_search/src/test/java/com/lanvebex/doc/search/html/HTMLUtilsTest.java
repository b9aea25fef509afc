/*
 * Checks three static helpers of HTMLUtils on fixed strings: word splitting whose tokens rebuild
 * the whole text, accent folding that keeps the length, and phrase matching that returns
 * non-overlapping spans in text order.
 */
package com.lanvebex.doc.search.html;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class HTMLUtilsTest {

	@Test
	public void splitIntoWordsCoversTheText() {
		// The text splits into nine alternating tokens: " ", "Gear", "-", "wheel", ", ", "2", " ",
		// "été", ".", so the accented word is at index 7.
		String text = " Gear-wheel, 2 été.";
		HTMLUtils.Token[] tokens = HTMLUtils.splitIntoWords(text);
		StringBuffer joined = new StringBuffer();
		StringBuffer kinds = new StringBuffer();
		for (int i = 0; i < tokens.length; i++) {
			joined.append(tokens[i].getText());
			kinds.append(tokens[i].isWord() ? 'w' : '-');
		}
		assertEquals(text, joined.toString());
		assertEquals("-w-w-w-w-", kinds.toString());
		assertEquals("été", tokens[7].getText());
		assertEquals(0, HTMLUtils.splitIntoWords("").length);
	}

	@Test
	public void formatStringFoldsAccentsAndKeepsLength() {
		String s = "crème brûlée, naïve";
		String f = HTMLUtils.formatString(s, null);
		assertEquals("creme brulee, naive", f);
		assertEquals(s.length(), f.length());
		assertNull(HTMLUtils.formatString("gear", null));
		assertEquals("dflt", HTMLUtils.formatString("gear", "dflt"));
	}

	@Test
	public void getMatchesAreAscendingAndDoNotOverlap() {
		// Each row is {start, length}: "spur" at 0, "gear" at 5 and "gearbox" at 14 for seven
		// characters; "gear" and "bo" inside "gearbox" give no rows.
		int[][] m = HTMLUtils.getMatches("spur gear and gearbox", new String[] { "gearbox", "gear", "spur", "bo" });
		assertArrayEquals(new int[][] { { 0, 4 }, { 5, 4 }, { 14, 7 } }, m);
		assertEquals(0, HTMLUtils.getMatches("spur", new String[] { "gear" }).length);
	}
}
