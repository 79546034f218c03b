package com.ixtafen.kamobile;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ixtafen.kamobile.view.CanvasView;

import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import xs2.CanvasWrapper;
import xs2.URLManager;
import xs2.utils.StorageManager;

/**
 * Runs the app as Android would under Robolectric: starts MainActivity from its launcher intent,
 * then plays the display's part, idling the main looper and drawing the CanvasView frame after
 * frame while the app's worker threads run.
 */
public class AppDriver {
	/** The content server stand-in's address, which the Yum Sing strings name too. */
	public static final String SERVER = "http://127.0.0.1:8765/content/";

	public ActivityController<MainActivity> controller;
	public Bitmap frame;

	public static AppDriver start() {
		StorageManager.DOWNLOAD_PREFIX = SERVER;
		AppDriver app = new AppDriver();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.ixtafen.kamobile", MainActivity.class.getName());
		app.controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
		return app;
	}

	public MainActivity activity() {
		return controller.get();
	}

	/** One frame: the main looper's due work, then a draw of the canvas. */
	public void frame() {
		shadowOf(Looper.getMainLooper()).idle();
		CanvasView view = CanvasView.getInstance();
		if (view != null && view.getWidth() > 0) {
			if (frame == null || frame.getWidth() != view.getWidth() || frame.getHeight() != view.getHeight()) {
				frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			}
			view.draw(new Canvas(frame));
		}
	}

	/** Runs frames for about the given time. */
	public void run(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			frame();
			sleep(20);
		} while (System.currentTimeMillis() < end);
	}

	/** Runs frames until the condition holds; fails after 20 s. */
	public void until(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + " (at " + URLManager.getCurrentURL() + ")");
			}
			frame();
			sleep(20);
		}
		run(300);
	}

	/** Runs frames until the screen of the URL is shown and idle. */
	public void untilScreen(String url) {
		until("screen " + url, () -> url.equals(URLManager.getCurrentURL()) && CanvasWrapper.getCurrentScreen() != null
				&& !CanvasWrapper.isBusy());
	}

	public void tap(int x, int y) {
		CanvasView view = CanvasView.getInstance();
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		run(150);
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
		run(400);
	}

	public void key(int keyCode) {
		CanvasView view = CanvasView.getInstance();
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		run(100);
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		run(300);
	}

	public void save(String file) throws Exception {
		frame();
		try (FileOutputStream out = new FileOutputStream(file)) {
			frame.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
