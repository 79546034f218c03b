/*
 * Part of the MIDP stand-in: the Android side of javax.microedition.Host. It lives in the app's
 * class loader, so it can call Android and the app's hooks: CanvasView.setCurrent, the
 * CanvasView's invalidation, MainActivity.platformRequest and getResourceAsStream, and
 * xs2.datastorage.DataStorage for the record stores.
 */
package midp;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

import com.ixtafen.kamobile.MainActivity;
import com.ixtafen.kamobile.view.CanvasView;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.Host;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import xs2.datastorage.DataStorage;

public class AndroidHost extends Host {
	private final Paint fill = new Paint();
	private final Paint bitmaps = new Paint(Paint.FILTER_BITMAP_FLAG);

	@Override
	public void setCurrent(Displayable d) {
		CanvasView.setCurrent(d);
	}

	@Override
	public void repaint() {
		CanvasView view = CanvasView.getInstance();
		if (view != null) {
			view.postInvalidate();
		}
	}

	@Override
	public void callSerially(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	@Override
	public boolean platformRequest(String url) {
		MainActivity activity = MainActivity.getInstance();
		return activity != null && activity.platformRequest(url);
	}

	@Override
	public void notifyDestroyed() {
		final MainActivity activity = MainActivity.getInstance();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					activity.finish();
				}
			});
		}
	}

	@Override
	public Image loadImage(String name) throws IOException {
		InputStream in = MainActivity.getResourceAsStream(name);
		Bitmap b = in == null ? null : BitmapFactory.decodeStream(in);
		if (b == null) {
			throw new IOException(name);
		}
		return new Image(b);
	}

	@Override
	public int[] clip(Object canvas) {
		Rect r = ((Canvas) canvas).getClipBounds();
		return new int[] { r.left, r.top, r.width(), r.height() };
	}

	@Override
	public int save(Object canvas) {
		return ((Canvas) canvas).save();
	}

	@Override
	public void setClip(Object canvas, int saveCount, int[] clip) {
		Canvas c = (Canvas) canvas;
		c.restoreToCount(saveCount);
		c.save();
		c.clipRect(clip[0], clip[1], clip[0] + clip[2], clip[1] + clip[3]);
	}

	@Override
	public synchronized void fillRect(Object canvas, int x, int y, int w, int h, int argb) {
		fill.setColor(argb);
		((Canvas) canvas).drawRect(x, y, x + w, y + h, fill);
	}

	@Override
	public void drawImage(Object canvas, Image img, int sx, int sy, int w, int h, int x, int y) {
		((Canvas) canvas).drawBitmap(img.bitmap, new Rect(sx, sy, sx + w, sy + h), new Rect(x, y, x + w, y + h), bitmaps);
	}

	@Override
	public void drawRGB(Object canvas, int[] argb, int w, int h, int x, int y) {
		Bitmap b = Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
		((Canvas) canvas).drawBitmap(b, x, y, bitmaps);
		b.recycle();
	}

	@Override
	public void drawText(Object canvas, Object paint, String text, int x, int baseline, int argb, boolean underline) {
		Paint p = (Paint) paint;
		synchronized (p) {
			p.setColor(argb);
			((Canvas) canvas).drawText(text, x, baseline, p);
			if (underline) {
				((Canvas) canvas).drawRect(x, baseline + 1, x + p.measureText(text), baseline + 2, p);
			}
		}
	}

	@Override
	public Image newImage(int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xffffffff);
		return new Image(b);
	}

	@Override
	public Image decodeImage(byte[] data, int offset, int length) {
		Bitmap b = BitmapFactory.decodeByteArray(data, offset, length);
		if (b == null) {
			throw new IllegalArgumentException("undecodable image data");
		}
		return new Image(b);
	}

	@Override
	public Image rgbImage(int[] argb, int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.setPixels(argb, 0, w, 0, 0, w, h);
		return new Image(b);
	}

	@Override
	public Image copyImage(Image img) {
		// The copy is always a mutable bitmap, and graphics below draws on any Image, whereas in
		// MIDP createImage(Image) gives an immutable image whose getGraphics throws
		// IllegalStateException.
		return new Image(img.bitmap.copy(Bitmap.Config.ARGB_8888, true));
	}

	@Override
	public Graphics graphics(Image img) {
		return new Graphics(new Canvas(img.bitmap));
	}

	@Override
	public int[] size(Image img) {
		return new int[] { img.bitmap.getWidth(), img.bitmap.getHeight() };
	}

	@Override
	public void getRGB(Image img, int[] rgb, int offset, int scanlength, int x, int y, int w, int h) {
		img.bitmap.getPixels(rgb, offset, scanlength, x, y, w, h);
	}

	@Override
	public Object newPaint(boolean monospace, boolean bold, boolean italic, int size) {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setTextSize(size * Math.max(1f, Resources.getSystem().getDisplayMetrics().density));
		p.setTypeface(Typeface.create(monospace ? Typeface.MONOSPACE : Typeface.SANS_SERIF,
				(bold ? Typeface.BOLD : 0) | (italic ? Typeface.ITALIC : 0)));
		return p;
	}

	@Override
	public int[] metrics(Object paint) {
		Paint.FontMetricsInt m = ((Paint) paint).getFontMetricsInt();
		return new int[] { -m.ascent, m.descent - m.ascent };
	}

	@Override
	public int textWidth(Object paint, String text) {
		return (int) Math.ceil(((Paint) paint).measureText(text));
	}

	private static DataStorage storage() {
		return DataStorage.getInstance(MainActivity.getInstance());
	}

	/**
	 * A store that is missing while create is false throws IllegalStateException here, whereas
	 * MIDP's openRecordStore throws the checked RecordStoreNotFoundException.
	 */
	@Override
	public void openStore(String name, boolean create) {
		if (!storage().getTable(name, create)) {
			throw new IllegalStateException("no store " + name);
		}
	}

	@Override
	public void deleteStore(String name) {
		storage().removeTable(name);
	}

	@Override
	public String[] listStores() {
		return storage().getAllTables();
	}

	@Override
	public int addRecord(String store, byte[] data) {
		long id = storage().insertRecord(store, data);
		// A negative id from the storage gives IllegalStateException here, whereas MIDP's
		// addRecord reports failure with the checked RecordStoreException.
		if (id < 0) {
			throw new IllegalStateException("addRecord " + store);
		}
		return (int) id;
	}

	@Override
	public void setRecord(String store, int id, byte[] data) {
		storage().updateRecord(store, id, data);
	}

	@Override
	public byte[] getRecord(String store, int id) {
		return storage().getRecord(store, id);
	}

	@Override
	public boolean deleteRecord(String store, int id) {
		return storage().deleteRecord(store, id);
	}

	@Override
	public int numRecords(String store) {
		return storage().getTableCount(store);
	}

	@Override
	public long size(String store) {
		return storage().getTableSize(store);
	}
}
