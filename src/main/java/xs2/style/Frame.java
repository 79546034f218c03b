/*
 * Builds stretched frame backgrounds from a source image and caches one Frame per image name in a
 * static table. getFrame loads the image once and keeps its pixels. preRender then cuts three
 * strips of the requested width by widening rows through createImageInternal: the top half, the
 * bottom half, and the middle row repeated. draw grows the target rectangle by the shadow margin,
 * makes sure the strips are wide enough, paints the top and bottom caps, tiles the middle strip
 * between them and restores the caller's clip.
 */
package xs2.style;

import java.util.Hashtable;

import xs2.AppBase;
import xs2.platform.XSGraphics;
import xs2.platform.XSImage;

public class Frame {

	/**
	 * Only successful loads are stored, so a missing image is looked up again on every call.
	 */
	private static Hashtable creators = new Hashtable(10);

	/**
	 * Strips cut by preRender for the widest width asked for so far; null until the first draw or
	 * preRender.
	 */
	private XSImage top = null;
	private XSImage middle = null;
	private XSImage bottom = null;
	private int width;
	private int height;

	/**
	 * Margin added on each side in draw, a percentage of getRadius; e.g. a 20x20 image at 50
	 * percent gives radius 10 and 5 pixels.
	 */
	private int shadowPixels;

	/**
	 * Source pixels as ints, row by row, width*height long; every strip is cut from here rather
	 * than from the image.
	 */
	private int[] packedData;

	/**
	 * Later getFrame calls load their images afresh; frames already handed out stay usable.
	 */
	public static void reset() {
		creators = new Hashtable(10);
	}

	/**
	 * A quarter of the sum of both sides, so 20x40 gives 15.
	 */
	private int getRadius() {
		return (width + height) >> 2;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * The shadow percentage only counts on the first load of a name, because a cached frame keeps
	 * the margin it was built with. Returns null when the reader reports no such resource or
	 * loading throws.
	 */
	public static Frame getFrame(String imageName, int shadowPercentage) {
		if (creators.containsKey(imageName)) {
			return (Frame) creators.get(imageName);
		}

		try {
			if (AppBase.getImageReader().exist(imageName)) {
				Frame fc = new Frame(AppBase.getImageReader().getResourceImage(imageName),
						shadowPercentage);
				creators.put(imageName, fc);
				return fc;
			}
		} catch (Throwable ex) {
		}

		return null;
	}

	private Frame(XSImage img, int shadowPercentage) {

		this.width = img.getWidth();
		this.height = img.getHeight();

		this.shadowPixels = (getRadius() * shadowPercentage) / 100;

		packedData = new int[width * height];
		img.getRGB(packedData, 0, width, 0, 0, width, height);
	}

	/**
	 * Borders are capped at half the source size and the excess goes into the plain stretch; e.g.
	 * source width 20, w 50: left 25 becomes 10 with plain 15, right 25 becomes 10 and plain grows
	 * to 30, so 10+30+10 = 50.
	 */
	protected XSImage createImage(int w, int h) {
		int topBorder = h / 2;
		int topPlain = 0;
		int bottomPlain = 0;
		int bottomBorder = h - topBorder;
		int hh = height >> 1;

		if (topBorder > hh) {
			topPlain = topBorder - hh;
			topBorder = hh;
		}
		if (bottomBorder > hh) {
			bottomPlain = bottomBorder - hh;
			bottomBorder = hh;
		}

		int leftBorder = w / 2;
		int leftPlain = 0;
		int rightBorder = w - leftBorder;
		int hw = width >> 1;

		if (leftBorder > hw) {
			leftPlain = leftBorder - hw;
			leftBorder = hw;
		}
		if (rightBorder > hw) {
			leftPlain += rightBorder - hw;
			rightBorder = hw;
		}

		return createImageInternal(w, h, topBorder, topPlain, bottomPlain, bottomBorder,
				leftBorder, leftPlain, rightBorder);
	}

	/**
	 * Same horizontal split, but every source row is kept.
	 */
	protected XSImage createImage(int w) {
		int leftBorder = w / 2;
		int leftPlain = 0;
		int rightBorder = w - leftBorder;

		int hw = width >> 1;

		if (leftBorder > hw) {
			leftPlain = leftBorder - hw;
			leftBorder = hw;
		}
		if (rightBorder > hw) {
			leftPlain += rightBorder - hw;
			rightBorder = hw;
		}

		return createImageInternal(w, height, height, 0, 0, 0, leftBorder, leftPlain,
				rightBorder);
	}

	/**
	 * Bottom height>>1 rows of the source, widened to w.
	 */
	private XSImage createBottomImage(int w) {
		int h = height >> 1;
		int bottomPlain = 0;
		int bottomBorder = h;
		if (bottomBorder > h) {
			bottomPlain = bottomBorder - h;
			bottomBorder = h;
		}

		int leftBorder = w / 2;
		int leftPlain = 0;
		int rightBorder = w - leftBorder;
		int hw = width >> 1;

		if (leftBorder > hw) {
			leftPlain = leftBorder - hw;
			leftBorder = hw;
		}
		if (rightBorder > hw) {
			leftPlain += rightBorder - hw;
			rightBorder = hw;
		}

		return createImageInternal(w, h, 0, 0, bottomPlain, bottomBorder, leftBorder, leftPlain,
				rightBorder);
	}

	/**
	 * Top height>>1 rows of the source, widened to w.
	 */
	private XSImage createTopImage(int w) {
		int h = height >> 1;
		int topBorder = h;
		int topPlain = 0;
		if (topBorder > h) {
			topPlain = topBorder - h;
			topBorder = h;
		}

		int leftBorder = w / 2;
		int leftPlain = 0;
		int rightBorder = w - leftBorder;
		int hw = width >> 1;

		if (leftBorder > hw) {
			leftPlain = leftBorder - hw;
			leftBorder = hw;
		}
		if (rightBorder > hw) {
			leftPlain += rightBorder - hw;
			rightBorder = hw;
		}

		return createImageInternal(w, h, topBorder, topPlain, 0, 0, leftBorder, leftPlain,
				rightBorder);
	}

	/**
	 * height>>1 copies of the source's middle row, which draw tiles to fill any height between the
	 * caps.
	 */
	private XSImage createMiddleImage(int w) {
		int h = height >> 1;
		int topBorder = 0;
		int topPlain = h;
		int leftBorder = w / 2;
		int leftPlain = 0;
		int rightBorder = w - leftBorder;
		int hw = width >> 1;

		if (leftBorder > hw) {
			leftPlain = leftBorder - hw;
			leftBorder = hw;
		}
		if (rightBorder > hw) {
			leftPlain += rightBorder - hw;
			rightBorder = hw;
		}

		return createImageInternal(w, h, topBorder, topPlain, 0, 0, leftBorder, leftPlain,
				rightBorder);
	}

	/**
	 * Rows are written in the order top border, top plain, bottom plain, bottom border, so pos
	 * runs through data once; the four row counts must add up to h, and
	 * leftBorder+leftPlain+rightBorder must equal w. Each row copies leftBorder pixels from the
	 * start of its source row, fills leftPlain with the last pixel copied (dupl), then copies the
	 * last rightBorder pixels of that source row.
	 */
	private XSImage createImageInternal(int w, int h, int topBorder, int topPlain,
			int bottomPlain, int bottomBorder, int leftBorder, int leftPlain, int rightBorder) {
		int pos = 0;
		int location = 0;
		int dupl = 0;

		int data[] = new int[w * h];

		for (int i = 0; i < topBorder; ++i) {
			location = i * width;

			for (int j = pos + leftBorder; pos < j; ++pos, ++location) {
				data[pos] = dupl = packedData[location];
			}
			for (int j = pos + leftPlain; pos < j; ++pos) {
				data[pos] = dupl;
			}

			location = i * width + width - rightBorder;
			for (int j = pos + rightBorder; pos < j; ++pos, ++location) {
				data[pos] = dupl = packedData[location];
			}
		}
		for (int i = 0; i < topPlain; ++i) {
			// Plain rows repeat source row (height-1)/2; the right-side offset below ends on that
			// same row for odd and even heights.
			location = ((height - 1) / 2) * width;
			for (int j = pos + leftBorder; pos < j; ++pos, ++location) {
				data[pos] = dupl = packedData[location];
			}
			for (int j = pos + leftPlain; pos < j; ++pos) {
				data[pos] = dupl;
			}

			location = ((height + 1) / 2) * width - rightBorder;
			for (int j = pos + rightBorder; pos < j; ++pos, ++location) {
				data[pos] = dupl = packedData[location];
			}
		}
		for (int i = 0; i < bottomPlain; ++i) {
			location = ((height - 1) / 2) * width;
			for (int j = pos + leftBorder; pos < j; ++pos, ++location) {
				data[pos] = dupl = packedData[location];
			}
			for (int j = pos + leftPlain; pos < j; ++pos) {
				data[pos] = dupl;
			}

			location = ((height + 1) / 2) * width - rightBorder;
			for (int j = pos + rightBorder; pos < j; ++pos, ++location) {
				data[pos] = dupl = packedData[location];
			}
		}
		for (int i = 0; i < bottomBorder; ++i) {
			// Counts back from the source's last row so the final strip row maps to the final
			// source row.
			location = (height - (bottomBorder - i)) * width;

			for (int j = pos + leftBorder; pos < j; ++pos, ++location) {
				data[pos] = dupl = packedData[location];
			}
			for (int j = pos + leftPlain; pos < j; ++pos) {
				data[pos] = dupl;
			}

			location = (height - (bottomBorder - i)) * width + width - rightBorder;
			for (int j = pos + rightBorder; pos < j; ++pos, ++location) {
				data[pos] = dupl = packedData[location];
			}
		}

		return XSImage.createRGBImage(data, w, h, true);
	}

	/**
	 * The width and height parameters hide the fields and describe the target area. A wider image
	 * is split so both outer edges show: e.g. image 100, target 61 shows columns 0-30 on the left
	 * and the last 30 on the right. The clip is left as set; draw restores it.
	 */
	private void drawBackgroundImage(XSGraphics graphics, XSImage img, int x, int y, int width,
			int height) {
		if (img != null) {
			if (img.getWidth() > width) {
				// Left half from the image's left edge, right half from its right edge
				graphics.setClip(x, y, (width + 1) >> 1, height);
				graphics.drawImage(img, x, y, XSGraphics.TOP | XSGraphics.LEFT);
				graphics.setClip(x + ((width + 1) >> 1), y, width >> 1, height);
				graphics.drawImage(img, x - img.getWidth() + width, y, XSGraphics.TOP | XSGraphics.LEFT);
			} else {
				graphics.drawImage(img, x, y, XSGraphics.TOP | XSGraphics.LEFT);
			}
		}
	}

	/**
	 * Wider strips are reused, since drawBackgroundImage trims them from both sides.
	 */
	public void preRender(int width) {
		if (top == null || top.getWidth() < width) {
			bottom = null;
			middle = null;
			top = null;

			top = createTopImage(width);
			middle = createMiddleImage(width);
			bottom = createBottomImage(width);
		}
	}

	public void draw(XSGraphics graphics, int x, int y, int width, int height) {
		x -= shadowPixels;
		y -= shadowPixels;
		width += 2 * shadowPixels;
		height += 2 * shadowPixels;

		preRender(width);

		// Saved because the drawing below replaces the clip several times.
		final int cx = graphics.getClipX();
		final int cy = graphics.getClipY();
		final int cw = graphics.getClipWidth();
		final int ch = graphics.getClipHeight();

		final int capHeight = top.getHeight() + bottom.getHeight();

		// Too short for both caps: the top gets the upper half and the bottom cap is aligned with
		// the lower edge.
		if (height < capHeight) {
			int topHeight = height / 2;
			int bottomHeight = height - topHeight;
			drawBackgroundImage(graphics, top, x, y, width, topHeight);
			drawBackgroundImage(graphics, bottom, x, y - bottomHeight + height, width, bottomHeight);
		} else {
			drawBackgroundImage(graphics, top, x, y, width, height / 2);
			drawBackgroundImage(graphics, bottom, x, y + height - top.getHeight(), width, height);
			// The gap is tiled in two clipped halves, left aligned then right aligned, as
			// drawBackgroundImage does for the caps.
			if (height > capHeight) {
				int end_index = height - bottom.getHeight();
				int pos = top.getHeight();
				graphics.setClip(x, y + top.getHeight(), (width + 1) >> 1, height - capHeight);
				while (pos < end_index) {
					graphics.drawImage(middle, x, y + pos, XSGraphics.TOP | XSGraphics.LEFT);
					pos += middle.getHeight();
				}
				pos = top.getHeight();
				graphics.setClip(x + ((width + 1) >> 1), y + top.getHeight(), width >> 1, height
						- capHeight);
				while (pos < end_index) {
					graphics.drawImage(middle, x - middle.getWidth() + width, y + pos, XSGraphics.TOP | XSGraphics.LEFT);
					pos += middle.getHeight();
				}
			}
		}

		graphics.setClip(cx, cy, cw, ch);

	}

	/**
	 * Draws through the image's own graphics context.
	 */
	public void draw(XSImage mutableImage, int x, int y, int width, int height) {
		XSGraphics graphics = mutableImage.getGraphics();
		draw(graphics, x, y, width, height);
	}

}
