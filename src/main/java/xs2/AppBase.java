/*
 * MIDlet base that owns application-wide static state and the startup sequence. The constructor
 * records the singleton and creates the CanvasWrapper, and startApp shows it. initWorker runs
 * initializeAppResources and then navigates to INITIAL_URL. Resource setup picks an image size
 * tier from the screen, then sets up storage, localization, styles, commands, URL handlers and
 * caches in that order. quit and destroyApp save the storage index before the MIDlet is destroyed.
 * Subclasses override initPlatform, registerURLManagers and getScrollbar.
 */
package xs2;

import com.ixtafen.kamobile.MainActivity;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import xs2.async.ImageDownloader;
import xs2.async.RMSCacheManager;
import xs2.datastorage.YSDataStorage;
import xs2.fonts.FontManager;
import xs2.style.Frame;
import xs2.style.Scrollbar;
import xs2.style.StyleManager;
import xs2.utils.Debug;
import xs2.utils.L10n;
import xs2.utils.ResourceReader;
import xs2.utils.StorageManager;
import xs2.utils.UtilityHelper;
import xs2.widgets.FocusableWidget;
import xs2.worker.Worker;
import xs2.worker.WorkerManager;

public class AppBase extends MIDlet {
	static ResourceReader currentImageReader;
	protected static PlatformHelper platformHelper = new PlatformHelper();
	protected static boolean hasPointer = false;
	private static long globalClock = 0;
	private static long globalClockLastTick = 0;
	private static String platformName = "";
	private static int baseSize = 128;

	static ResourceReader imageReader;
	private static AppBase instance;
	
	public static boolean isLowMemory() {
		return false;
	}

	public static boolean hasPointer() {
		return hasPointer;
	}

	public static void setPlatformHelper(PlatformHelper platform) {
		platformHelper = platform;
	}

	public static PlatformHelper getPlatformHelper() {
		return platformHelper;
	}
	
	public static AppBase getInstance() {
		return instance;
	}
	
	public void initPlatform() {
	}

	public AppBase() {
		// getJADPropertyString reads the instance, so the instance has to be set before the
		// platform name lookup below.
		instance = this;
		initPlatform();
		canvas = new CanvasWrapper(this);
		platformName = getJADPropertyString("microedition.platform", "");
	}

	private CanvasWrapper canvas;

	public static void callSerially(Runnable runnable) {
		try {
			Display.getDisplay(instance).callSerially(runnable);
		} catch (Throwable t) {
			Debug.debugThrowable("A.cS", t);
		}
	}
	
	public static String getPlatformName() {
		return platformName;
	}
		
	public static ResourceReader getImageReader() {
		return imageReader;
	}

	public static ResourceReader getCustomImageReader() {
		return currentImageReader;
	}

	/**
	 * Keeps the open reader when the base name matches and creates a new one otherwise, so
	 * repeated calls with the same name reuse it.
	 */
	public static void openCustomImageReader(String baseName) {
		if (currentImageReader == null
				|| !currentImageReader.getBaseName()
						.equals(baseName))
			currentImageReader = new ResourceReader(
					baseName);
	}

	public static int getBaseSize() {
		return baseSize;
	}

	/**
	 * Chooses the largest tier whose minimum screen side is exceeded and whose image set exists,
	 * falling back to smaller tiers. For example, a 300-pixel minimum side with /data/imgD0
	 * present gives tier D, base size 320 and images read from /data/imgD, with fonts 13/14/16
	 * only when the height is at least 350.
	 */
	public void initializeAppResources() {
		char size = 'A';
		baseSize = 128;
		if (CanvasWrapper.getSizeMin() > 380 && UtilityHelper.fileExists("/data/imgE0")) {
			size = 'E';
			baseSize = 480;
			FontManager.setRasterFontSizes(new String[] { "13", "14", "16" });
		} else if (CanvasWrapper.getSizeMin() > 280 && UtilityHelper.fileExists("/data/imgD0")) {
			size = 'D';
			baseSize = 320;
			if (CanvasWrapper.getSizeHeight() >= 350) {
				FontManager.setRasterFontSizes(new String[] { "13", "14", "16" });
			}
			else {
				FontManager.setRasterFontSizes(new String[] { "12", "13", "14" });
			}
		} else if ((CanvasWrapper.getSizeMin() > 220 || InputManager.isRIM()) && UtilityHelper.fileExists("/data/imgC0")) {
			size = 'C';
			baseSize = 240;
			if (CanvasWrapper.getSizeMin() >= 220) {
				FontManager.setRasterFontSizes(new String[] { "11", "12", "13" });
			} // this corresponds to 240x320
			else {
				FontManager.setRasterFontSizes(new String[] { "10", "11", "12" });
			}
		} else if (CanvasWrapper.getSizeMin() > 160 && UtilityHelper.fileExists("/data/imgB0")) {
			size = 'B';
			baseSize = 176;
			FontManager.setRasterFontSizes(new String[] { "9", "9", "10" });
		} else {
			FontManager.setRasterFontSizes(new String[] { "9", "9", "9" });
		}

		StorageManager.init();
		YSDataStorage.getInstance(MainActivity.getInstance()).updateDataBase();
		imageReader = new ResourceReader("/data/img" + size);

		// An empty string for the open-command key is taken to mean no messages are loaded, so
		// English is loaded.
		if (L10n.__(L10nKeys.CMD_OPEN).equals("")) {
			L10n.initMessages("en");
		}
		StyleManager.createInstance();
		new CommandManager(canvas, InputManager.getInstance());

		Frame.reset();

		// Runs after the CommandManager exists; App sets INITIAL_URL here, before initWorker reads
		// it.
		registerURLManagers();

		platformName = getJADPropertyString("microedition.platform", "");

		RMSCacheManager.createInstance();
		ImageManager.createInstance();
		ImageDownloader.createInstance();

		FocusableWidget.reset();

	}


	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		
		try {
			StorageManager.saveIndex();
		} catch (Throwable t) {
		}

		notifyDestroyed();
	}

	
	/**
	 * Saves the storage index and cancels queued workers before destroyApp, which saves the index
	 * once more and signals destruction. Failures are ignored or logged, so shutdown continues.
	 */
	public static void quit() {
		try {
			StorageManager.saveIndex();
		} catch (Throwable t) {
		}
		WorkerManager.cancelAll();

		try {
			instance.destroyApp(true);
		} catch (Throwable t) {
			Debug.debugThrowable("A.q", t);
		}
	}

	protected void pauseApp() {
		Display.getDisplay(this).setCurrent( null );
		CanvasWrapper.pause();
		notifyPaused();
	}

	protected void startApp() throws MIDletStateChangeException {
		Display.getDisplay(this).setCurrent(canvas);			
		canvas.repaint();
	}

	/**
	 * A missing, empty or non-numeric property yields defaultValue. For example, "12" gives 12,
	 * while "abc" fails parsing and returns the default.
	 */
	public static int getJADPropertyInteger(String property,
			int defaultValue) {
		try {
			String value = instance.getAppProperty(property);
			if (value != null && !"".equals(value)) {
				return Integer.valueOf(value)
                        .intValue();
			}
		} catch (Exception e) {
		}

		return defaultValue;
	}

	public static String getJADPropertyString(String property,	String defaultValue) {
		try {
			String text = instance.getAppProperty(property);

			if (text != null && !"".equals(text)) {
				return text;
			}

		} catch (Exception e) {
		}

		return defaultValue;
	}

	public static void initWorker() {
		WorkerManager.enqueue(new Worker() {
			public void run() {
				// Both steps run in order inside one worker, so resource setup finishes before
				// navigation starts.
				AppBase.getInstance().initializeAppResources();
				URLManager.goURL(AppBase.INITIAL_URL);
			}

			public void onCompletion() {
			}
		});

	}

	public static void updateMenu() {
	}

	public void registerURLManagers() {
	}

	/**
	 * Keeps the previous tick, so callers can get the milliseconds since the last tick as
	 * getGlobalClock minus getGlobalClockLastTick.
	 */
	public static void globalClockTick() {
		globalClockLastTick = globalClock;
		globalClock = System.currentTimeMillis();
	}

	public static long getGlobalClock() {
		return globalClock;
	}
	
	public static long getGlobalClockLastTick() {
		return globalClockLastTick;
	}

	public Scrollbar getScrollbar() {
	    return null;
	}
	
	public static String INITIAL_URL = "/";
	public static String connectorSuffix = "";
}
