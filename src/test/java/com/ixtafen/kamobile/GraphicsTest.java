/*
 * Tests the drawing layer. It covers XSGraphics clipping and its context stack on an XSImage, and
 * image anchors. It also checks that the default StyleManager colours separate text from
 * background, and MathFP fixed-point arithmetic.
 */
package com.ixtafen.kamobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

import xs2.platform.XSGraphics;
import xs2.platform.XSImage;
import xs2.style.StyleManager;
import xs2.utils.MathFP;

public class GraphicsTest extends AppTest {
	@Test
	public void clipsGrowBackColoursPaintOpaqueAndAnchorsPlaceImages() throws Exception {
		Assets.install();
		XSImage canvas = XSImage.createImage(40, 40);
		XSGraphics g = canvas.getGraphics();
		// A larger clip set after a smaller one replaces it rather than intersecting, so the fill
		// reaches pixel 30,30.
		g.setClip(0, 0, 10, 10);
		g.setClip(0, 0, 40, 40);
		// The colour has zero alpha bits, yet it paints opaque red.
		g.setColor(0x00ff0000);
		g.fillRect(0, 0, 40, 40);
		assertEquals(0xffff0000, canvas.getBitmap().getPixel(30, 30));

		g.setClip(0, 0, 20, 20);
		// pushContext opens a 40x40 clip, so the blue fill at 30,30 lands despite the 20x20 clip.
		// popContext restores the 20x20 clip, so the fill at x 25 to 29 is cut away and pixel 26,1
		// stays red from before.
		g.pushContext(0, 0, 40, 40, 0, 0);
		g.setColor(0x0000ff);
		g.fillRect(30, 30, 2, 2);
		g.popContext();
		g.fillRect(25, 0, 5, 5);
		assertEquals(0xff0000ff, canvas.getBitmap().getPixel(30, 30));
		assertEquals(0xffff0000, canvas.getBitmap().getPixel(26, 1));
		assertEquals(20, g.getClipWidth());

		XSImage dot = XSImage.createRGBImage(new int[] { 0x0000ff00, 0x0000ff00 }, 1, 2, false);
		g.setClip(0, 0, 40, 40);
		// The one-by-two image therefore covers rows 18 and 19.
		g.drawImage(dot, 5, 20, 36); // BOTTOM | LEFT: the image ends at y 20
		assertEquals(0xff00ff00, canvas.getBitmap().getPixel(5, 18));
		assertEquals(0xff00ff00, canvas.getBitmap().getPixel(5, 19));
		// With top-left anchoring the image starts at y 20 and covers rows 20 and 21.
		g.drawImage(dot, 7, 20, 0); // 0 is TOP | LEFT
		assertEquals(0xff00ff00, canvas.getBitmap().getPixel(7, 21));
	}

	@Test
	public void theDefaultStyleKeepsTextReadableOnItsBackgrounds() throws Exception {
		Assets.install();
		// createInstance fills the static colour fields compared below.
		StyleManager.createInstance();
		assertNotEquals(StyleManager.menuDefaultTextColor, StyleManager.menuDefaultBackgroundColor);
		assertNotEquals(StyleManager.menuActiveTextColor, StyleManager.menuActiveBackgroundColor);
		assertNotEquals(StyleManager.listActiveTextColor, StyleManager.listActiveBackgroundColor);
	}

	@Test
	public void fixedPointHasTenFractionBitsAndFloors() {
		assertEquals(1024, MathFP.toFP(1));
		// -3 divided by 2 is -1.5 in fixed point, and toInt gives -2, so it floors rather than
		// rounding toward zero.
		assertEquals(-2, MathFP.toInt(MathFP.toFP(-3) / 2));
		// 300 and 200 in fixed point are 307200 and 204800, whose raw product exceeds 32 bits, yet
		// mul returns exactly 60000.
		assertEquals(MathFP.toFP(60000), MathFP.mul(MathFP.toFP(300), MathFP.toFP(200)));
		assertEquals(512, MathFP.abs(-512));
	}
}
