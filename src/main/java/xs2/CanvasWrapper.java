/*
 * A full-screen MIDP canvas that owns one current screen widget, a stack of popup widgets and a
 * loading indicator, and draws them all from paint. Key and pointer callbacks go to InputManager
 * and then ask for a redraw. Each paint ticks the app clock, runs pending commands and worker
 * completions, then draws either a slide between two screen snapshots or the current screen,
 * followed by the popups, the command bar and, when busy, the loading widget. Redraws are paced by
 * one shared Timer: during a paint, setTimer keeps the shortest requested delay, and at the end of
 * paint one TimerTask is queued for it. Most state is static and reached through instance, which
 * the constructor sets.
 */
package xs2;

import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import xs2.custom.ContentManager;
import xs2.platform.XSGraphics;
import xs2.platform.XSImage;
import xs2.style.WidgetBackground;
import xs2.types.TypeFormatter;
import xs2.utils.AnimatedValue;
import xs2.utils.Debug;
import xs2.utils.MathFP;
import xs2.utils.UtilityHelper;
import xs2.widgets.LabelDecimalboxWidget;
import xs2.widgets.LabelLongboxWidget;
import xs2.widgets.LabelTextboxWidget;
import xs2.widgets.LoadingWidget;
import xs2.widgets.ScrollerWidget;
import xs2.widgets.Widget;
import xs2.worker.WorkerManager;

public class CanvasWrapper extends Canvas {
	public static final int DEFAULT_PERIOD = 1000;

	static CanvasWrapper instance;

	public CanvasWrapper(AppBase start) {
		// Must come before sizeChanged below, because sizeChanged calls forceRepaint, which goes
		// through instance.
		instance = this;
		inputManager = new InputManager(this);
		setFullScreenMode(true);
		numAlphaLevels = Display.getDisplay(start).numAlphaLevels();
		// Fills the static size and orientation fields before any widget is resized against them.
		sizeChanged(super.getWidth(), super.getHeight());
		try {
			loadingWidget = new LoadingWidget();
		} catch (Throwable t) {
			Debug.debugThrowable("CW.CW", t);
		}
		popupStack = new Stack();
	}

	public static void resetScreenImages() {
		instance.screenImageCurrent = null;
		instance.screenImageLast = null;
	}

	/**
	 * paint sets this back to 0 after every frame, so a value set here affects only the next
	 * paint.
	 */
	private static int fixedHeaderHeight = 0;

	/**
	 * ATTENTION: this works only once, next time header height is automatically reset
	 */
	public static void setFixedHeaderHeight(int fhh) {
		fixedHeaderHeight = fhh;
	}

	private static ScrollerWidget currentPopup;
	private static Widget currentWidget, loadingWidget;
	/**
	 * screenImageLast holds a snapshot of the outgoing screen; screenImageCurrent is a reused
	 * buffer that the incoming screen is redrawn into on each slide frame.
	 */
	XSImage screenImageLast = null, screenImageCurrent = null;

	private static int numAlphaLevels;
	private static int sizeMax, sizeMin, sizeWidth, sizeHeight;
	private static boolean isPortrait;

	private static Stack popupStack = null;
	/**
	 * The last argument is 7/32 of MathFP.ONE.
	 */
	AnimatedValue slideXValue = new AnimatedValue(0, 0, MathFP.ONE * 7 >> 5);

	/**
	 * initialized makes paint call AppBase.initWorker exactly once, on the first frame.
	 */
	boolean initialized = false, forceLoading = true;
	private XSImage shadowImage = null;

	public void drawShadow(XSGraphics g) {
		try {
			int i, j;
			// The 32x32 tile of 0x30000000 (black with alpha 0x30 in ARGB) is built once and
			// reused. It is tiled over the whole screen, so a 240x320 screen takes 8x10 tiles;
			// edge tiles that overhang are clipped.
			if (shadowImage == null) {
				int[] pixelData = new int[32 * 32];
				for (i = 0; i < pixelData.length; i++) {
					pixelData[i] = 0x30000000;
				}
				shadowImage = XSImage.createRGBImage(pixelData, 32, 32, true);
			}
			g.setClip(0, 0, sizeWidth, sizeHeight);
			for (i = 0; i < sizeWidth; i += 32) {
				for (j = 0; j < sizeHeight; j += 32) {
					g.drawImage(shadowImage, i, j, Graphics.TOP | Graphics.LEFT);
				}
			}
		} catch (Throwable e) {

		}
	}

	private InputManager inputManager;

	protected void keyPressed(int key) {
		try {
			// Input errors are swallowed so the repaint below is still requested.
			inputManager.keyPressed(key);
		} catch (Throwable e) {
		}
		repaint();
	}

	protected void keyReleased(int key) {
		try {
			inputManager.keyReleased(key);
		} catch (Throwable e) {
		}
		repaint();
	}

	protected void pointerPressed(int x, int y) {
		try {
			inputManager.pointerPressed(x, y, System.currentTimeMillis());
		} catch (Throwable e) {
		}
		repaint();
	}

	protected void pointerReleased(int x, int y) {
		try {
			inputManager.pointerReleased(x, y, System.currentTimeMillis());
		} catch (Throwable e) {
		}
		repaint();
	}

	protected void pointerDragged(int x, int y) {
		try {
			inputManager.pointerDragged(x, y, System.currentTimeMillis());
		} catch (Throwable e) {
		}
		// Goes through the timer rather than repainting directly, so the redraw comes at least 20
		// ms later. An already queued repaint is replaced only if the new one is sooner.
		forceRepaint();
	}

	public void showNotify() {
		try {
			inputManager.reset();
		} catch (Throwable t) {
		}
		try {
			// Clears the repaint schedule so the timer can queue a repaint again after the canvas
			// was hidden.
			schedulledRepaintTime = -1;
		} catch (Throwable t2) {
		}
		repaint();
	}

	public void hideNotify() {
		if (inputManager != null) {
			// Clears held key or pointer state so it does not carry over when the canvas returns.
			inputManager.reset();
		}
	}

	/**
	 * 6/256 of MathFP.ONE, shared by both scroll speed values.
	 */
	private static final int smoothConst = MathFP.ONE * 6 >> 8;

	private static AnimatedValue smoothScrollSpeedX = new AnimatedValue(0, 0, smoothConst), smoothScrollSpeedY = new AnimatedValue(
			0, 0, smoothConst);

	public static void setScrollSpeedFP(int sx, int sy) {
		smoothScrollSpeedX.setFP(0, sx);
		smoothScrollSpeedY.setFP(0, sy);
	}

	public static void resetScrollSpeed() {
		smoothScrollSpeedX.forceValueFP(0);
		smoothScrollSpeedY.forceValueFP(0);
	}

	public static int getScrollSpeedYFP() {
		// The Y speed is returned scaled by 20.
		return smoothScrollSpeedY.getValueFP() * 20;
	}

	public static boolean getScrollSpeedReached0() {
		// Advances the animation one step before testing it, so each call also moves the value.
		smoothScrollSpeedY.update();
		return smoothScrollSpeedY.isReached();
	}

	public static CanvasWrapper getInstance() {
		return instance;
	}

	public static Widget getCurrentScreen() {
		return currentWidget;
	}

	public static ScrollerWidget getCurrentPopup() {
		return currentPopup;
	}

	protected void sizeChanged(int width, int height) {
		// Recomputed only on a real change. For example, 240x320 is portrait with sizeMax 320 and
		// sizeMin 240; a square size counts as landscape, and both extremes are equal.
		if (width != sizeWidth || height != sizeHeight) {
			sizeWidth = width;
			sizeHeight = height;
			isPortrait = sizeHeight > sizeWidth;
			if (isPortrait) {
				sizeMax = sizeHeight;
				sizeMin = sizeWidth;
			} else {
				sizeMax = sizeWidth;
				sizeMin = sizeHeight;
			}
		}

		forceRepaint();
	}

	public static int getNumAlphaLevels() {
		return numAlphaLevels;
	}

	public static int getSizeMin() {
		return sizeMin;
	}

	public static int getSizeMax() {
		return sizeMax;
	}

	public static int getSizeWidth() {
		return sizeWidth;
	}

	public static int getSizeHeight() {
		return sizeHeight;
	}

	private static Timer timer;

	/**
	 * The shortest delay requested during the current paint; -1 means nothing has been requested
	 * yet.
	 */
	private static int timeSchedulePeriod = -1;

	private static TimerTask repaintTask;

	protected synchronized void paint(Graphics canvasGraphics) {
		XSGraphics g = new XSGraphics(canvasGraphics);
		// Clearing the schedule lets setTimerSchedule at the end of this paint queue a new task.
		schedulledRepaintTime = -1L;
		try {
			AppBase.globalClockTick();
			// Guarantees a repaint at least every DEFAULT_PERIOD ms even when nothing else asks
			// for one.
			setTimer(DEFAULT_PERIOD);
			InputManager.getInstance().update();
			try {
				if (CommandManager.getInstance() != null) {
					CommandManager.getInstance().processAction();
				}
			} catch (Throwable t2) {

			}
			if (!initialized) {
				initialized = true;
				AppBase.initWorker();

			}
			WorkerManager.notifyAllCompletions();
			slideXValue.update();
			int sx = slideXValue.getValue();
			// A slide is drawn only while the animation is running and both snapshots exist;
			// otherwise the screen is painted normally.
			if ((!slideXValue.isReached() && // 
					screenImageLast != null && screenImageCurrent != null)) {
				if (URLManager.goingBack) {
					// slide back
					UtilityHelper.drawImage(g, screenImageLast, -sx, 0,
							XSGraphics.TOP | XSGraphics.LEFT);
					// The incoming screen is re-rendered into its buffer on every frame, so it
					// stays live while it slides. Here the new screen is drawn at -sx-width. With
					// sx=-60 and width 240, the old screen sits at 60 and the new one at -180.
					screenImageCurrent = takeSnapshot(screenImageCurrent);
					
					UtilityHelper.drawImage(g, screenImageCurrent, -sx
							- sizeWidth, 0, XSGraphics.TOP | XSGraphics.LEFT);
				} else {
					// slide fwd
					UtilityHelper.drawImage(g, screenImageLast, sx, 0,
							XSGraphics.TOP | XSGraphics.LEFT);
					screenImageCurrent = takeSnapshot(screenImageCurrent);
					// Forward slide: with sx=-60 and width 240, the old screen covers -60..180 and
					// the new one 180..420, clipped to the screen.
					UtilityHelper.drawImage(g, screenImageCurrent, sizeWidth
							+ sx, 0, XSGraphics.TOP | XSGraphics.LEFT);
				}
				// Redraws the header strip unshifted from the new screen, so the header stays
				// still while the body slides.
				if (fixedHeaderHeight > 0) {
					g.setClip(0, 0, sizeWidth, fixedHeaderHeight);
					UtilityHelper.drawImage(g, screenImageCurrent, 0, 0,
							XSGraphics.TOP | XSGraphics.LEFT);
					g.setClip(0, 0, sizeWidth, sizeHeight);
				}
				// Asks for the next slide frame at once; setTimerSchedule raises this to 20 ms, or
				// 100 ms while a worker runs.
				setTimer(0);
			} else {
				paintInternal(g);
			}
			drawPopups(g);
			if (currentWidget != null
					&& CommandManager.getInstance() != null) {
				CommandManager.getInstance().paint(g, false);
			}
			// The loading widget covers everything when there is no screen, the screen is
			// disabled, or the busy counter is above zero.
			if (currentWidget == null || !currentWidget.isEnabled()
					|| showAnimatedProgress) {
				paintWidget(g, loadingWidget);
			}
		} catch (Throwable t) {
			Debug.debugThrowable("CW.p2", t);

		}
		// Queues the shortest delay collected during this paint. Both reset lines must follow it
		// so that the next frame starts fresh.
		setTimerSchedule(timeSchedulePeriod);
		fixedHeaderHeight = 0;
		timeSchedulePeriod = -1;
	}

	private synchronized void paintInternal(XSGraphics g) {
		if (currentWidget == null) {
			// With no screen, the canvas is filled white.
			g.setColor(0xffffff);
			g.fillRect(0, 0, sizeWidth, sizeHeight);
		} else if (currentWidget != null) {
			try {
				paintWidget(g, currentWidget);
			} catch (Throwable t2) {
				Debug.debugThrowable("CW.p1", t2);
			}
		}
	}

	public void drawPopups(XSGraphics g) {
		// Holds the same lock as addPopup and removePopup, so the stack cannot change mid-draw.
		// The shadow is drawn once under all popups, and the popups are then painted bottom to
		// top.
		synchronized (popupStack) {
			if (popupStack.size() > 0) {
				// darken
				drawShadow(g);
				for (int i = 0; i < popupStack.size(); i++) {
					paintWidget(g, (Widget) popupStack.elementAt(i));
				}
			}
		}
	}

	void paintWidget(XSGraphics g, Widget w) {
		// Resized on every paint, so a size change reaches widgets without a separate
		// notification.
		w.resize(sizeWidth, sizeHeight);
		w.update(0, 0);
		w.paint(g);
	}

	public static void processEvent(Object eventType, Object param) {
		try {
			if (currentWidget != null) {
				// "cmd" events skip CommandManager. Other events reach only the top popup, or the
				// screen when no popup is open; with no screen set, nothing receives them.
				if (!"cmd".equals(eventType)) {
					if (CommandManager.getInstance() != null) {
						CommandManager.getInstance().processEvent(eventType,
								param);
					}
				}
				if (popupStack.size() > 0) {
					((Widget) popupStack.lastElement()).processEvent(eventType,
							param);
				} else {
					currentWidget.processEvent(eventType, param);
				}
			}
		} catch (Throwable t) {
			Debug.debugThrowable("CW.pE", t);
		}
	}

	/**
	 * Absolute time in ms of the queued timer repaint, or -1 when none is queued.
	 */
	static long schedulledRepaintTime = -1;

	public static void setTimer(int wait) {
		synchronized (instance) {
			// Keeps the minimum of all requests; for example, requests of 1000, 50 and 200 leave
			// 50.
			if (timeSchedulePeriod == -1) {
				timeSchedulePeriod = wait;
			}
			if (timeSchedulePeriod > wait) {
				timeSchedulePeriod = wait;
			}
		}
	}

	private void setTimerSchedule(int wait) {
		// Delays are raised to at least 100 ms while a worker runs, and to at least 20 ms
		// otherwise. A new task is queued only when none is pending or the new time is sooner; for
		// example, with one queued at now+500, a request for 20 replaces it and one for 800 is
		// dropped.
		if (WorkerManager.isWorking()) {
			if (wait < 100) {
				wait = 100;
			}
		}
		if (wait < 20) {
			wait = 20;
		}
		long c = System.currentTimeMillis();
		if (schedulledRepaintTime==-1 || wait + c < schedulledRepaintTime) {
			synchronized (instance) {
				schedulledRepaintTime = wait + c;
				try {
					if (timer == null) {
						timer = new Timer();
					}
					// At most one timer task is queued at a time: a sooner request replaces the
					// queued one. The schedule is cleared in paint and showNotify.
					if (repaintTask != null) {
						repaintTask.cancel();
					}
					repaintTask = new TimerTask() {
						public void run() {
							try {
								getInstance().repaint();
							} catch (Throwable t) {

							}
						}
					};
					timer.schedule(repaintTask, wait);
				} catch (Throwable t) {
				}
			}
		}
	}

	public static void display(Widget screen) {
		screen.resize(sizeWidth, sizeHeight);
		screen.setFocused(true);
		// Runs before currentWidget is replaced, so the snapshot still shows the outgoing screen.
		instance.slideInit();
		instance.disableVirtualKeyboard();
		InputManager.getInstance().reset();
		forceUpdateMenu();
		currentWidget = screen;
		forceRepaint();
	}

	private void slideInit() {
		CanvasWrapper.resetScrollSpeed();
		// Both snapshot buffers are reallocated when the screen size no longer matches. If
		// anything fails, the slide is cancelled by dropping the snapshots and forcing the offset
		// to 0.
		if (!URLManager.cancelSliding) {
			try {
				if (currentWidget != null) {
					//slide preparations :
					if (screenImageLast == null
							|| screenImageLast.getWidth() != sizeWidth
							|| screenImageLast.getHeight() != sizeHeight) {
						screenImageLast = null;
						screenImageCurrent = null;
					}
					screenImageLast = takeSnapshot(screenImageLast);
					if (screenImageCurrent == null) {
						screenImageCurrent = XSImage.createImage(sizeWidth,
								sizeHeight);
					}
					slideXValue.forceValueFP(0);
					slideXValue.set(-sizeWidth, 0);
				}
			} catch (Throwable t) {
				screenImageLast = null;
				screenImageCurrent = null;
				slideXValue.forceValue(0);
			}
		}
	}

	private void disableVirtualKeyboard() {
	}

	public static void forceUpdateMenu() {
		try {
			CommandManager.getInstance().updateMenu();
		} catch (Throwable t) {
			Debug.debugThrowable("CW.d", t);
		}
	}

	/**************************************
	 * POPUP DIALOG
	 * 
	 **************************************/

	public static void addPopup(final ScrollerWidget popup) {
		// Removing the popup first means one that is already shown moves to the top instead of
		// appearing twice.
		if (popup != null) {
			try {
				instance.inputManager.reset();
			} catch (Throwable t) {
			}
			popup.resize(sizeWidth, sizeHeight);
			synchronized (popupStack) {
				try {
					popupStack.removeElement(popup);
				} catch (Throwable t2) {

				}
				popupStack.removeElement(popup);
				popupStack.addElement(popup);

				popup.setFocused(true);
				currentPopup = ((ScrollerWidget) popupStack.lastElement());
			}

			forceRepaint();
		}
	}

	public static void destroyAllPopups() {
		// The menu is refreshed only if at least one popup was hidden.
		boolean needUpdateLabels = false;
		synchronized (popupStack) {
			try {
				for (int i = 0; i < popupStack.size(); i++) {
					Widget w = (Widget) popupStack.elementAt(i);
					needUpdateLabels = true;
					w.hide();
				}
			} catch (Throwable t2) {

			}
			try {
				popupStack.setSize(0);
			} catch (Throwable t3) {

			}
			currentPopup = null;
		}
		try {
			InputManager.getInstance().reset();
		} catch (Throwable t4) {

		}
		if (needUpdateLabels) {
			forceUpdateMenu();
		}
	}

	public static void removePopup(ScrollerWidget popup) {
		if (popup != null) {
			synchronized (popupStack) {
				try {
					popupStack.removeElement(popup);
				} catch (Throwable t5) {

				}
				// The current popup becomes the new top of the stack, or null when the stack is
				// empty.
				currentPopup = null;
				try {
					if (popupStack.size() > 0) {
						currentPopup = (ScrollerWidget) popupStack.lastElement();
					}
				} catch (Throwable t6) {

				}
			}
			try {
				InputManager.getInstance().reset();
			} catch (Throwable t7) {

			}
			forceUpdateMenu();
			forceRepaint();
		}
	}

	public static boolean isAnyPopupShown() {
		return popupStack.size() > 0;
	}

	protected XSImage takeSnapshot(XSImage bitmap) {
		// Renders the current screen, or white when there is none, into the bitmap, allocating a
		// screen-sized one when null is passed.
		if (bitmap == null) {
			bitmap = XSImage.createImage(sizeWidth, sizeHeight);
		}
		XSGraphics graphics = bitmap.getGraphics();
		paintInternal(graphics);
		return bitmap;
	}

	public static void openTextBox(String title, String content,
			LabelTextboxWidget callerWidget) {
		// Only raises the busy counter; each call must be balanced by hideAnimatedProgress, as
		// textBoxListener does.
		showAnimatedProgress();
	}

	public static void openDecimalBox(String title, float content,
			TypeFormatter typeFormatter, LabelDecimalboxWidget callerWidget) {
		showAnimatedProgress();
	}

	public static void openLongBox(String title, long content,
			TypeFormatter typeFormatter, LabelLongboxWidget callerWidget) {
		showAnimatedProgress();
	}

	public static void forceRepaint() {
		try {
			// The requested 10 ms is raised to 20 ms by setTimerSchedule.
			instance.setTimerSchedule(10);
		} catch (Throwable t) {

		}
	}

	public static boolean popupActive() {
		return currentPopup != null;
	}

	protected static int showAnimatedProgressCount = 0;
	protected static boolean showAnimatedProgress = false;

	public static void showAnimatedProgress() {
		// Calls are counted, so two shows followed by one hide leave the app still busy.
		showAnimatedProgressCount++;
		if (!showAnimatedProgress) {
			showAnimatedProgress = true;
		}
		instance.repaint();
	}

	public static void hideAnimatedProgress() {
		showAnimatedProgressCount--;
		// The counter never drops below 0, so extra hides do no harm.
		if (showAnimatedProgressCount < 0) {
			showAnimatedProgressCount = 0;
		}
		if (showAnimatedProgress) {
			forceRepaint();
		}
		showAnimatedProgress = showAnimatedProgressCount > 0;
	}

	public static boolean isDialogShown(Widget dialog) {
		return popupStack.contains(dialog);
	}

	public static boolean isBusy() {
		return showAnimatedProgress;
	}

	protected static CommandListener textBoxListener = new CommandListener() {

		public void commandAction(Command cmd, Displayable d) {
			// On any command, the display returns to this canvas and one busy count is released,
			// with input reset before and after.
			try {
				CommandManager.getCommandOK();
			} catch (Throwable t1) {
				Debug.debugThrowable("CW.cA", t1);
			}
			InputManager.getInstance().reset();
			Display.getDisplay(AppBase.getInstance()).setCurrent(
					CanvasWrapper.getInstance());
			CanvasWrapper.hideAnimatedProgress();
			InputManager.getInstance().reset();
		}
	};

	public void setDefaultBrowserBackground(WidgetBackground background) {

	}

	public void flushGraphics(Graphics g) {
		paint(g);
	}

	public static void pause() {
		// Dropping the snapshots makes the next display reallocate them at the current size.
		CanvasWrapper.getInstance().resetScreenImages();
		ContentManager.resetBackground();		
	}
}
