/*
 * Part of the MIDP stand-in: the bridge from the javax.microedition classes to Android. Under
 * Robolectric the javax.* classes load outside the sandbox that holds Android and the app, so
 * they keep Android objects only as plain references and hand every Android call to this host,
 * which midp.AndroidHost implements inside the app's class loader. On a device the two loaders
 * are one and the bridge costs a virtual call.
 */
package javax.microedition;

import java.io.IOException;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Host {
	private static Host host;

	/** Loads the Android side from the class loader of the app's MIDlet. */
	public static void init(ClassLoader appLoader) {
		try {
			host = (Host) Class.forName("midp.AndroidHost", true, appLoader).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public static Host get() {
		return host;
	}

	// Display, Canvas and MIDlet
	public abstract void setCurrent(Displayable d);

	public abstract void repaint();

	public abstract void callSerially(Runnable r);

	public abstract boolean platformRequest(String url);

	public abstract void notifyDestroyed();

	/** The image of an app resource; a missing or undecodable one throws IOException. */
	public abstract Image loadImage(String name) throws IOException;

	// Graphics: canvas is an android.graphics.Canvas, clip is {x, y, width, height}
	public abstract int[] clip(Object canvas);

	public abstract void setClip(Object canvas, int saveCount, int[] clip);

	public abstract int save(Object canvas);

	public abstract void fillRect(Object canvas, int x, int y, int w, int h, int argb);

	public abstract void drawImage(Object canvas, Image img, int sx, int sy, int w, int h, int x, int y);

	public abstract void drawRGB(Object canvas, int[] argb, int w, int h, int x, int y);

	public abstract void drawText(Object canvas, Object paint, String text, int x, int baseline, int argb, boolean underline);

	// Image
	public abstract Image newImage(int w, int h);

	/** Throws IllegalArgumentException for undecodable data. */
	public abstract Image decodeImage(byte[] data, int offset, int length);

	public abstract Image rgbImage(int[] argb, int w, int h);

	public abstract Image copyImage(Image img);

	public abstract Graphics graphics(Image img);

	/** {width, height} */
	public abstract int[] size(Image img);

	public abstract void getRGB(Image img, int[] rgb, int offset, int scanlength, int x, int y, int w, int h);

	// Font: paint is an android.graphics.Paint
	public abstract Object newPaint(boolean monospace, boolean bold, boolean italic, int size);

	/** {baseline position, height} */
	public abstract int[] metrics(Object paint);

	public abstract int textWidth(Object paint, String text);

	// RecordStore, on the app's xs2.datastorage.DataStorage
	public abstract void openStore(String name, boolean create);

	public abstract void deleteStore(String name);

	public abstract String[] listStores();

	public abstract int addRecord(String store, byte[] data);

	public abstract void setRecord(String store, int id, byte[] data);

	public abstract byte[] getRecord(String store, int id);

	public abstract boolean deleteRecord(String store, int id);

	public abstract int numRecords(String store);

	public abstract long size(String store);
}
