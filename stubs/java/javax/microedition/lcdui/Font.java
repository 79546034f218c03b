/*
 * Stand-in for the MIDP 2.0 Font, on Android: a face, style and size mapped to a Paint, whose
 * metrics give the height and the baseline that Graphics.drawString uses.
 */
package javax.microedition.lcdui;

import javax.microedition.Host;

public class Font {
	public static final int FACE_SYSTEM = 0, FACE_MONOSPACE = 32, FACE_PROPORTIONAL = 64;
	public static final int STYLE_PLAIN = 0, STYLE_BOLD = 1, STYLE_ITALIC = 2, STYLE_UNDERLINED = 4;
	public static final int SIZE_SMALL = 8, SIZE_MEDIUM = 0, SIZE_LARGE = 16;

	private static Font defaultFont;

	/** an android.graphics.Paint */
	final Object paint;
	private final int style, height, baseline;

	private Font(int face, int style, int size) {
		this.style = style;
		paint = Host.get().newPaint(face == FACE_MONOSPACE, (style & STYLE_BOLD) != 0, (style & STYLE_ITALIC) != 0,
				size == SIZE_SMALL ? 13 : size == SIZE_LARGE ? 19 : 16);
		int[] m = Host.get().metrics(paint);
		baseline = m[0];
		height = m[1];
	}

	public static Font getFont(int face, int style, int size) {
		return new Font(face, style, size);
	}

	public static Font getDefaultFont() {
		if (defaultFont == null) {
			defaultFont = new Font(FACE_SYSTEM, STYLE_PLAIN, SIZE_MEDIUM);
		}
		return defaultFont;
	}

	public int charWidth(char c) {
		return stringWidth(String.valueOf(c));
	}

	public int stringWidth(String s) {
		return Host.get().textWidth(paint, s);
	}

	public int getHeight() {
		return height;
	}

	public int getBaselinePosition() {
		return baseline;
	}

	public boolean isUnderlined() {
		return (style & STYLE_UNDERLINED) != 0;
	}
}
