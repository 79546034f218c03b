/*
 * Pins down small formatting rules. DoubleFormatter rounds to two decimals, and TextFormater
 * replaces ${n} with the n-th vector item. TextHelper wraps text to a pixel width, caps the line
 * count and ends a clipped blank line with an ellipsis.
 */
package com.ixtafen.kamobile;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

import xs2.fonts.FontManager;
import xs2.fonts.TextHelper;
import xs2.types.DoubleFormatter;
import xs2.utils.TextFormater;

public class FormatRulesTest extends AppTest {
	@Test
	public void numbersRoundAndPlaceholdersKeepTheTextAround() {
		// 3.146 rounds up to 3.15 at two decimal places.
		assertEquals("3.15", new DoubleFormatter().format(3.146f));
		assertEquals("aXbYc", new TextFormater("a${0}b${1}c").getString(new Vector(Arrays.asList("X", "Y"))));
	}

	@Test
	public void narrowLinesTakeACharacterEachAndClippedBlankLinesEndInAnEllipsis() throws Exception {
		Assets.install();
		TextHelper word = new TextHelper(FontManager.getDefaultFont(), "abcdef");
		// At width 1 no character fits, yet each line still takes one, so six letters give six
		// lines.
		assertEquals(6, word.resize(1));

		TextHelper lines = new TextHelper(FontManager.getDefaultFont(), "ab\n   \ncd");
		lines.setMaxLines(2);
		// The blank middle line is the last one kept under the two-line cap, and it becomes just
		// the ellipsis.
		assertEquals(2, lines.resize(1000));
		assertEquals("\u2026", lines.getStringArray()[1]);
	}
}
