/*
 * Stand-in for the MIDP 2.0 Image, on Android: it wraps a Bitmap (the public field bitmap),
 * mutable when created empty; the Host makes and reads the bitmaps.
 */
package javax.microedition.lcdui;

import android.graphics.Bitmap;

import javax.microedition.Host;

public class Image {
	public Bitmap bitmap;

	public Image(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public static Image createImage(Bitmap bitmap, boolean copy) {
		Image img = new Image(bitmap);
		return copy ? Host.get().copyImage(img) : img;
	}

	/** A mutable image, white as in MIDP. */
	public static Image createImage(int width, int height) {
		return Host.get().newImage(width, height);
	}

	/** PNG or JPEG data; undecodable data throws IllegalArgumentException. */
	public static Image createImage(byte[] data, int offset, int length) {
		return Host.get().decodeImage(data, offset, length);
	}

	public static Image createImage(String name) throws java.io.IOException {
		return Host.get().loadImage(name);
	}

	public static Image createImage(Image source) {
		return Host.get().copyImage(source);
	}

	/** ARGB pixels; without processAlpha every pixel is opaque. */
	public static Image createRGBImage(int[] rgb, int width, int height, boolean processAlpha) {
		int[] pixels = rgb;
		if (!processAlpha) {
			pixels = new int[width * height];
			for (int i = 0; i < pixels.length; i++) {
				pixels[i] = rgb[i] | 0xff000000;
			}
		}
		return Host.get().rgbImage(pixels, width, height);
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/** A Graphics drawing on the current bitmap, with a full clip at the origin. */
	public Graphics getGraphics() {
		return Host.get().graphics(this);
	}

	public int getWidth() {
		return Host.get().size(this)[0];
	}

	public int getHeight() {
		return Host.get().size(this)[1];
	}

	public void getRGB(int[] rgb, int offset, int scanlength, int x, int y, int width, int height) {
		Host.get().getRGB(this, rgb, offset, scanlength, x, y, width, height);
	}
}
