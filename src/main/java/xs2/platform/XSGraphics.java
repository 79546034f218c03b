package xs2.platform;

import java.util.Stack;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Wraps a lcdui Graphics for the framework's drawing. An anchor of 0 counts as TOP | LEFT.
 */
public class XSGraphics {
	public static final int TOP = Graphics.TOP;
	public static final int LEFT = Graphics.LEFT;

	private final Graphics g;
	/**
	 * Each pushContext saves the clip and the translation here; popContext restores them.
	 */
	private final Stack contexts = new Stack();

	public XSGraphics(Graphics g) {
		this.g = g;
	}

	public void setClip(int x, int y, int width, int height) {
		g.setClip(x, y, width, height);
	}

	public void clipRect(int x, int y, int width, int height) {
		g.clipRect(x, y, width, height);
	}

	public int getClipX() {
		return g.getClipX();
	}

	public int getClipY() {
		return g.getClipY();
	}

	public int getClipWidth() {
		return g.getClipWidth();
	}

	public int getClipHeight() {
		return g.getClipHeight();
	}

	public void setColor(int color) {
		g.setColor(color);
	}

	public void fillRect(int x, int y, int width, int height) {
		g.fillRect(x, y, width, height);
	}

	public void drawImage(XSImage img, int x, int y, int anchor) {
		g.drawImage(img.img, x, y, anchor == 0 ? TOP | LEFT : anchor);
	}

	public void drawImage(XSImage img, int x, int y) {
		drawImage(img, x, y, TOP | LEFT);
	}

	/**
	 * Copies the width x height region of img that starts at sx,sy to x,y.
	 */
	public void drawImage(int x, int y, int width, int height, XSImage img, int sx, int sy) {
		g.drawRegion(img.img, sx, sy, width, height, x, y);
	}

	public void setFont(Font font) {
		g.setFont(font);
	}

	public void drawString(String text, int x, int y, int anchor) {
		g.drawString(text, x, y, anchor == 0 ? TOP | LEFT : anchor);
	}

	public void drawChar(char c, int x, int y, int anchor) {
		g.drawChar(c, x, y, anchor == 0 ? TOP | LEFT : anchor);
	}

	public void drawRGB(int[] rgb, int offset, int scanlength, int x, int y, int width, int height,
			boolean processAlpha) {
		g.drawRGB(rgb, offset, scanlength, x, y, width, height, processAlpha);
	}

	/**
	 * Saves the clip and translation, then clips to x,y,width,height and moves the origin to
	 * tx,ty.
	 */
	public void pushContext(int x, int y, int width, int height, int tx, int ty) {
		contexts.push(new int[] { g.getClipX() + g.getTranslateX(), g.getClipY() + g.getTranslateY(),
				g.getClipWidth(), g.getClipHeight(), g.getTranslateX(), g.getTranslateY() });
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.setClip(x, y, width, height);
		g.translate(tx, ty);
	}

	public void popContext() {
		int[] c = (int[]) contexts.pop();
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.setClip(c[0], c[1], c[2], c[3]);
		g.translate(c[4], c[5]);
	}
}
