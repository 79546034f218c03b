/*
 * Loads the visual style once and publishes it through static fields that other code reads
 * directly. createInstance builds the single instance. Its constructor records the canvas size,
 * parses /style.def and fills every colour, each with a fallback so that unset keys inherit from a
 * more general one: menu and link colours from list colours, list colours from the base text and
 * background colours. It then loads the alert and dialog frames through Frame's cache. getInstance
 * returns null until createInstance has run.
 */
package xs2.style;

import xs2.AppBase;
import xs2.CanvasWrapper;
import xs2.Properties;
import xs2.platform.XSImage;

public class StyleManager {
	
	/**
	 * Null when /img/alert.png is missing or fails to load; loaded with no shadow margin.
	 */
	public static Frame alertFrame;

	private static StyleManager instance;

	public static final boolean supportMaps = true;

	public static boolean imageHeader = true;
	public static boolean staticHeader;
	public static Frame menuFrameSelector = null;
	public static Frame listFrameSelector = null;

	public static int textColor;
	public static int backgroundColor;
	public static int linkActiveTextColor;
	public static int linkActiveBackgroundColor;
	public static int linkDefaultTextColor;
	public static int linkDefaultBackgroundColor;
	public static int menuDefaultTextColor;
	public static int menuDefaultBackgroundColor;
	public static int menuActiveTextColor;
	public static int menuActiveBackgroundColor;
	public static int menuTitleTextColor;
	public static int listDefaultTextColor;
	public static int listDefaultBackgroundColor;
	public static int listActiveTextColor;
	public static int listActiveBackgroundColor;
	public static int listTitleTextColor;
	public static int dialogTextColor;
	public static int barColor1;
	public static int barColor2;
	public static int barTextColor;
	public static int titleTextColor;
	public static int titleBackgroundColor1;
	public static int titleBackgroundColor2;
	public static int logoBackgroundColor;

	public static XSImage imgSeparator = null;
	public static XSImage imgSelector = null;

	public static int startupLogoDelay;

	public static boolean volumeEnabled = false;
	public static boolean favouritesEnabled = true;

	int contentHeight;
	int canvasWidth;
	int canvasHeight;

	/**
	 * Kept in this static field after construction.
	 */
	static Properties properties = null;

	/**
	 * Only the first call builds; later calls leave the existing style untouched.
	 */
	public static void createInstance() {
		if (instance == null) {
			instance = new StyleManager();
		}
	}

	public static StyleManager getInstance() {
		return instance;
	}
	
	public static Frame dialogFrame = null;

	private StyleManager() {
		instance = this;

		canvasWidth = CanvasWrapper.getSizeWidth();
		canvasHeight = CanvasWrapper.getSizeHeight();

		// One try covers every read, so a failure partway leaves the remaining colours unset,
		// while the frames below still load.
		try {
			properties = new Properties();
			properties.parse(AppBase.getPlatformHelper().getResourceAsStream("/style.def"));

			// The file gives seconds; stored as milliseconds.
			startupLogoDelay = ((properties.getPropertyInteger("startup-logo-delay", 0)) * 1000);

			logoBackgroundColor = properties.getPropertyColor("startup-logo-background-color",
					properties.getPropertyColor("background-color", 0xffffffff));

			// Read as a colour but used as a flag: any nonzero value turns it on.
			staticHeader = (properties.getPropertyColor("static-header", 0) != 0);

			textColor = properties.getPropertyColor("text-color", 0xff000000);
			titleTextColor = properties.getPropertyColor("title-text-color", textColor);
			backgroundColor = properties.getPropertyColor("background-color", 0xffffffff);

			listDefaultTextColor = properties.getPropertyColor("list-default-text-color",
					textColor);
			// XOR with 0xffffff inverts the RGB channels and keeps alpha, so by default active
			// items are the negative of normal ones: black text 0xff000000 becomes 0xffffffff.
			listActiveTextColor = properties.getPropertyColor("list-active-text-color",
					textColor ^ 0xffffff);
			listDefaultBackgroundColor = properties.getPropertyColor(
					"list-default-background-color", backgroundColor);
			listActiveBackgroundColor = properties.getPropertyColor(
					"list-active-background-color", backgroundColor ^ 0xffffff);
			listTitleTextColor = properties
					.getPropertyColor("list-title-text-color", listDefaultTextColor);

			menuActiveTextColor = properties.getPropertyColor("menu-active-text-color",
					listActiveTextColor);
			menuDefaultTextColor = properties.getPropertyColor("menu-default-text-color",
					listDefaultTextColor);
			menuDefaultBackgroundColor = properties.getPropertyColor(
					"menu-default-background-color", listDefaultBackgroundColor);
			menuActiveBackgroundColor = properties.getPropertyColor(
					"menu-active-background-color", listActiveBackgroundColor);
			menuTitleTextColor = properties.getPropertyColor("menu-title-text-color",
					menuDefaultTextColor);

			linkDefaultTextColor = properties.getPropertyColor("link-default-text-color",
					listDefaultTextColor);
			linkActiveTextColor = properties.getPropertyColor("link-active-text-color",
					listActiveTextColor);
			linkDefaultBackgroundColor = properties.getPropertyColor(
					"link-default-background-color", listDefaultBackgroundColor);
			linkActiveBackgroundColor = properties.getPropertyColor(
					"link-active-background-color", listActiveBackgroundColor);

			dialogTextColor = properties.getPropertyColor("dialog-text-color", textColor);

			barColor1 = properties.getPropertyColor("bar-color1", -12566464);
			// The default is darker: each channel is quartered and alpha forced opaque; e.g.
			// 0xff808080 becomes 0xff202020.
			barColor2 = properties.getPropertyColor("bar-color2",
					((barColor1 >> 2) & 0x3f3f3f) | 0xff000000);

			barTextColor = properties.getPropertyColor("bar-text-color", -1);

		} catch (Throwable t) {
		}

		// Default elements

		try {
			alertFrame = Frame.getFrame("/img/alert.png", 0);
		} catch (Throwable t) {
		}

		try {
			// At 50 percent the dialog frame reaches beyond the given rectangle by half its
			// radius.
			dialogFrame = Frame.getFrame("/img/frame.png", 50);
		} catch (Throwable t) {
		}

	}

}
