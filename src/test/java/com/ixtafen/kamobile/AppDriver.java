package com.ixtafen.kamobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixtafen.kamobile.view.CanvasView;

import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;

import xs2.CanvasWrapper;
import xs2.URLManager;
import xs2.custom.CustomPreferences;
import xs2.utils.StorageManager;
import xs2.widgets.Rows;
import xs2.worker.WorkerManager;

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
	private static HttpServer server;
	private NetworkInfo network;

	/** Starts the content server stand-in on this machine, once. */
	public static void server() throws Exception {
		if (server == null) {
			server = ContentServer.start(Paths.get("stubs/server/files"), ContentServer.PORT);
		}
	}

	public static void stopServer() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/**
	 * On a device the app's data folder is Environment.getDataDirectory()/data/<package>, where
	 * YSDataStorage copies and replaces its database; Robolectric keeps it in a folder of its own,
	 * so the device's path is made a link to it.
	 */
	static void linkDataDirectory() throws Exception {
		Path link = Paths.get(Environment.getDataDirectory().getPath(), "data", RuntimeEnvironment.getApplication().getPackageName());
		Files.createDirectories(link.getParent());
		Files.deleteIfExists(link);
		Files.createSymbolicLink(link, RuntimeEnvironment.getApplication().getDataDir().toPath());
	}

	/** Starts the app with the country already chosen, as a later launch finds it. */
	public static AppDriver startAt(String countryURL) throws Exception {
		CustomPreferences.updatedVersion = 1;
		CustomPreferences.setCountryURL(countryURL, "Hong Kong");
		AppDriver app = start();
		app.untilScreen("/");
		return app;
	}

	public static AppDriver start() throws Exception {
		StorageManager.DOWNLOAD_PREFIX = SERVER;
		linkDataDirectory();
		AppDriver app = new AppDriver();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.ixtafen.kamobile", MainActivity.class.getName());
		app.controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
		return app;
	}

	public MainActivity activity() {
		return controller.get();
	}

	/**
	 * Reads the stored index again, as the next launch does: the preferences in memory are dropped
	 * and StorageManager.init loads them from the record store.
	 */
	public static void reloadIndex() throws Exception {
		CustomPreferences.instance = new CustomPreferences();
		CustomPreferences.updatedVersion = 0;
		Field initialized = StorageManager.class.getDeclaredField("initialized");
		initialized.setAccessible(true);
		initialized.set(null, false);
		StorageManager.init();
	}

	/** Opens the URL as a link of the app does. */
	public void go(String url) {
		WorkerManager.enqueue(URLManager.getURLWorker(url));
	}

	/** The next activity that the app starts, waiting for it. */
	public Intent started() {
		Intent[] intent = new Intent[1];
		until("an activity to start", () -> (intent[0] = shadowOf(activity()).getNextStartedActivity()) != null);
		return intent[0];
	}

	/** The activity that the app started next, created and resumed as Android would. */
	public <T extends Activity> T opened(Class<T> type) {
		Intent intent = started();
		if (!type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + ", started " + intent);
		}
		T opened = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return opened;
	}

	public void untilToast(String text) {
		until("the message " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The message of the dialog shown last, or null. */
	public static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Turns the device's network off or back on. */
	public void setOnline(boolean online) {
		ConnectivityManager connectivity = (ConnectivityManager) activity().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (network == null) {
			network = connectivity.getActiveNetworkInfo();
		}
		shadowOf(connectivity).setActiveNetworkInfo(online ? network : null);
	}

	/** The views of a details page's body. */
	public static ViewGroup body(DetailsActivity details) {
		return (ViewGroup) ((ScrollView) details.findViewById(R.id.scroller_panel)).getChildAt(0);
	}

	/** Clicks the text of the body that reads so, as a finger on a link does. */
	public static void click(ViewGroup body, String text) {
		for (int i = 0; i < body.getChildCount(); i++) {
			View row = body.getChildAt(i);
			if (row instanceof TextView && text.equals(((TextView) row).getText().toString())) {
				row.performClick();
				return;
			}
		}
		throw new AssertionError("no " + text);
	}

	public void tapRow(String label) {
		int[] c = Rows.center(Rows.row(label));
		tap(c[0], c[1]);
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

	/** A touch and its release; as on a device, the next frame comes some milliseconds later. */
	public void tap(int x, int y) {
		CanvasView view = CanvasView.getInstance();
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		sleep(5);
		run(150);
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
		sleep(5);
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
