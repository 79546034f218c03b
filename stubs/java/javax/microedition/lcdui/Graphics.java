/*
 * Stand-in for the MIDP 2.0 Graphics, on Android: draws on the android.graphics.Canvas it wraps
 * (a view's or an Image's), with MIDP's clip, colour, anchor and translation rules; the Host does
 * the drawing.
 */
package javax.microedition.lcdui;

import javax.microedition.Host;

public class Graphics {
	public static final int HCENTER = 1, VCENTER = 2, LEFT = 4, RIGHT = 8, TOP = 16, BOTTOM = 32, BASELINE = 64;

	private final Host host = Host.get();
	private final Object canvas;
	private final int baseSave;
	/** x, y, width, height on the canvas, translation included */
	private final int[] clip;
	private Font font = Font.getDefaultFont();
	private int color;
	private int tx, ty;

	public Graphics(android.graphics.Canvas canvas) {
		this.canvas = canvas;
		this.baseSave = host.save(canvas);
		this.clip = host.clip(canvas);
	}

	public void translate(int x, int y) {
		tx += x;
		ty += y;
	}

	public int getTranslateX() {
		return tx;
	}

	public int getTranslateY() {
		return ty;
	}

	/** Replaces the clip, which may grow again (an Android clip only shrinks). */
	public void setClip(int x, int y, int w, int h) {
		clip[0] = x + tx;
		clip[1] = y + ty;
		clip[2] = Math.max(w, 0);
		clip[3] = Math.max(h, 0);
		host.setClip(canvas, baseSave, clip);
	}

	public void clipRect(int x, int y, int w, int h) {
		int x1 = Math.max(clip[0], x + tx), y1 = Math.max(clip[1], y + ty);
		int x2 = Math.min(clip[0] + clip[2], x + tx + w), y2 = Math.min(clip[1] + clip[3], y + ty + h);
		setClip(x1 - tx, y1 - ty, x2 - x1, y2 - y1);
	}

	public int getClipX() {
		return clip[0] - tx;
	}

	public int getClipY() {
		return clip[1] - ty;
	}

	public int getClipWidth() {
		return clip[2];
	}

	public int getClipHeight() {
		return clip[3];
	}

	/** MIDP colours are 0xRRGGBB: the top byte is ignored and drawing is opaque. */
	public void setColor(int rgb) {
		color = rgb & 0xffffff;
	}

	public void setFont(Font f) {
		font = f == null ? Font.getDefaultFont() : f;
	}

	public void fillRect(int x, int y, int w, int h) {
		host.fillRect(canvas, x + tx, y + ty, w, h, 0xff000000 | color);
	}

	public void drawImage(Image img, int x, int y, int anchor) {
		int[] size = host.size(img);
		int w = size[0], h = size[1];
		host.drawImage(canvas, img, 0, 0, w, h, anchorX(x, w, anchor) + tx, anchorY(y, h, h, anchor) + ty);
	}

	/** Copies the w*h region at sx,sy of the image to x,y. */
	public void drawRegion(Image img, int sx, int sy, int w, int h, int x, int y) {
		host.drawImage(canvas, img, sx, sy, w, h, x + tx, y + ty);
	}

	public void drawRGB(int[] rgb, int offset, int scanlength, int x, int y, int w, int h, boolean processAlpha) {
		if (w <= 0 || h <= 0) {
			return;
		}
		int[] pixels = new int[w * h];
		for (int row = 0; row < h; row++) {
			for (int col = 0; col < w; col++) {
				int p = rgb[offset + row * scanlength + col];
				pixels[row * w + col] = processAlpha ? p : (p | 0xff000000);
			}
		}
		host.drawRGB(canvas, pixels, w, h, x + tx, y + ty);
	}

	public void drawString(String s, int x, int y, int anchor) {
		x = anchorX(x, font.stringWidth(s), anchor);
		y = anchorY(y, font.getHeight(), font.getBaselinePosition(), anchor);
		host.drawText(canvas, font.paint, s, x + tx, y + ty + font.getBaselinePosition(), 0xff000000 | color,
				font.isUnderlined());
	}

	public void drawChar(char c, int x, int y, int anchor) {
		drawString(String.valueOf(c), x, y, anchor);
	}

	private static int anchorX(int x, int w, int anchor) {
		if ((anchor & HCENTER) != 0) {
			return x - w / 2;
		}
		if ((anchor & RIGHT) != 0) {
			return x - w;
		}
		return x;
	}

	private static int anchorY(int y, int h, int baseline, int anchor) {
		if ((anchor & VCENTER) != 0) {
			return y - h / 2;
		}
		if ((anchor & BOTTOM) != 0) {
			return y - h;
		}
		if ((anchor & BASELINE) != 0) {
			return y - baseline;
		}
		return y;
	}
}
