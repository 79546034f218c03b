/*
 * Hosts the app's drawing surface as an Android view and forwards platform events to one current
 * Displayable held in a static field. Drawing goes to the CanvasWrapper singleton through a
 * Graphics built around each Canvas. Size, visibility, touch and key callbacks become the
 * Displayable's invoke calls. Trackball motion is added up and turned into D-pad key events, which
 * come back into this view through onKeyDown and onKeyUp. The last view constructed and the
 * current Displayable are shared statically, and destroy clears both.
 */
package com.ixtafen.kamobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import xs2.CanvasWrapper;
import xs2.CommandManager;
import xs2.InputManager;
import xs2.URLManager;

public class CanvasView extends View {

	/**
	 * Set by the constructor, so getInstance returns the most recently created view, or null
	 * before one exists or after destroy.
	 */
	private static CanvasView		instance = null;
	public static Displayable		current = null;

	/**
	 * Last positive size seen by onSizeChanged or onWindowVisibilityChanged; both stay 0 until the
	 * view has been laid out.
	 */
	public static int				canvas_width = 0, canvas_height= 0;

	public static CanvasView getInstance() {
		return instance;
	}
	
	public static void destroy() {
		instance = null;
		current = null;
	}

	public CanvasView(Context context) {
		super(context);
		instance = this;
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.setWillNotCacheDrawing(true);
		this.requestFocus();
	}
	
	/**
	 * The outgoing Displayable gets its hide notification before the new one gets its show
	 * notification. Passing the same object again does nothing, and passing null only hides the
	 * old one.
	 */
	public static void setCurrent(Displayable displayable) {
		if (current != displayable) {
			if (current != null) {
				current.invokeHideNotify();
			}
			current = displayable;
			if (current != null) {
				current.invokeShowNotify();
			}
		}
	}

	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A new Graphics wraps the Canvas on every draw, and CanvasWrapper paints its content
		// through it.
		Graphics g = new Graphics(canvas);
		CanvasWrapper.getInstance().flushGraphics(g);
	}
	
	public void onWindowVisibilityChanged (int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (visibility == View.VISIBLE) {
			int w = getWidth();
			int h = getHeight();
			// A zero width or height means the view has not been measured yet, so the stored size
			// and the Displayable are left as they are.
			if (w > 0 && h > 0) {
				CanvasView.canvas_width = w;
				CanvasView.canvas_height = h;
				if (current != null) {
					current.invokeSizeChanged(CanvasView.canvas_width, CanvasView.canvas_height);
				}
			}
			requestFocus();
		}
		// Tells the current Displayable whether it is now shown; any Throwable here, including the
		// one raised when no Displayable is set, is ignored.
		try {
			  current.setCurrent(visibility == View.VISIBLE);
		} catch (Throwable e) {
		}
		
	}

	public synchronized void onSizeChanged (int w, int h, int oldw, int oldh) {
		if (w > 0 && h > 0) {
			CanvasView.canvas_width = w;
			CanvasView.canvas_height = h;
			if (current != null) {
				current.invokeSizeChanged(CanvasView.canvas_width, CanvasView.canvas_height);
			}
		}
	}

	public void onScrollChanged (int l, int t, int oldl, int oldt) {
		current.invokePointerDragged(l, t);
	}
	
	
	public boolean onTouchEvent(MotionEvent event) {
		Displayable disp = current;
		try {
			if (disp != null) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					current.invokePointerPressed((int)event.getX(), (int)event.getY());
					break;
				case MotionEvent.ACTION_UP:
					current.invokePointerReleased((int)event.getX(), (int)event.getY());
					break;
				// Drags go to InputManager together with the event time, while press and release
				// go straight to the Displayable.
				case MotionEvent.ACTION_MOVE:
					InputManager.getInstance().pointerDragged((int)event.getX(), (int)event.getY(), event.getEventTime());
					break;
				}
			}
		} catch (Throwable t) {
		}
		// Returning true consumes every touch, so Android keeps sending the rest of the gesture
		// even when nothing handled it.
		return true;
	}

	/**
	 * Trackball motion per axis, summed across MOVE events until it crosses a step threshold and
	 * is then reset.
	 */
	private float accumulatedTrackballX = 0.0f;
	private float accumulatedTrackballY = 0.0f;

	public boolean onTrackballEvent(MotionEvent event) {
		boolean ret = true;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			KeyEvent key_event_up = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
			key_event_up.dispatch(CanvasView.getInstance());
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			KeyEvent key_event_up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER);
			key_event_up.dispatch(CanvasView.getInstance());
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			float x = event.getX();
			float y = event.getY();
			// A move of more than 0.1 against the stored direction discards the stored amount, so
			// a reversal starts from zero. For example, X at -0.5 followed by a move of 0.6 gives
			// 0.6, not 0.1.
			if ((x > 0.1f && accumulatedTrackballX < 0) 
				|| (x < -0.1f && accumulatedTrackballX > 0)) {
				accumulatedTrackballX = 0.0f;
			}
			if ((y > 0.1f && accumulatedTrackballY < 0) 
				|| (y < -0.1f && accumulatedTrackballY > 0)) {
				accumulatedTrackballY = 0.0f;
			}
			accumulatedTrackballX += x;
			accumulatedTrackballY += y;
			// Horizontal steps need a total beyond 1, vertical ones only beyond 0.2. Each step
			// sends a down and up pair and clears both axes, so one event fires at most one
			// direction, checked right, left, down, up. For example, X moves of 0.6 and 0.5 add up
			// to 1.1 and send one DPAD_RIGHT.
			if (accumulatedTrackballX > 1) {
				accumulatedTrackballX = 0.0f;
				accumulatedTrackballY = 0.0f;
				KeyEvent key_event_up = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
				key_event_up.dispatch(CanvasView.getInstance());
				key_event_up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT);
				key_event_up.dispatch(CanvasView.getInstance());
			}
			if (accumulatedTrackballX < -1) {
				accumulatedTrackballX = 0.0f;
				accumulatedTrackballY = 0.0f;
				KeyEvent key_event_up = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
				key_event_up.dispatch(CanvasView.getInstance());
				key_event_up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT);
				key_event_up.dispatch(CanvasView.getInstance());
			}
			if (accumulatedTrackballY > 0.2) {
				accumulatedTrackballX = 0.0f;
				accumulatedTrackballY = 0.0f;
				KeyEvent key_event_up = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
				key_event_up.dispatch(CanvasView.getInstance());
				key_event_up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN);
				key_event_up.dispatch(CanvasView.getInstance());
			}
			if (accumulatedTrackballY < -0.2) {
				accumulatedTrackballX = 0.0f;
				accumulatedTrackballY = 0.0f;
				KeyEvent key_event_up = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
				key_event_up.dispatch(CanvasView.getInstance());
				key_event_up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP);
				key_event_up.dispatch(CanvasView.getInstance());
			}
		} else {
			// Non-move actions, including the press and release turned into DPAD_CENTER above,
			// still reach the default handling, and its result is returned.
			ret = super.onTrackballEvent(event);
		}
		return ret;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed on press so the system does not act on it; what it does is decided on
		// release in onKeyUp.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			return true;
		} else  if (current != null && !ignoreKey(keyCode)) {
			current.invokeKeyPressed(event.getKeyCode());
			return true;
		} else {
			return false;
		}
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back sets the pending command: Exit when URLManager has no history to return to,
			// otherwise Back.
			if (!URLManager.hasBack()) {
				CommandManager.setLastCommand(CommandManager.getCommandExit());
			} else {
				CommandManager.setLastCommand(CommandManager.getCommandBack());
			}
			return true;
		}

		if (current != null && !ignoreKey(keyCode)) {
			current.invokeKeyReleased(event.getKeyCode());
			return true;
		} else {
			return false;
		}
	}

	// keycode which should be ignored
	private boolean ignoreKey(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_HEADSETHOOK:
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_MENU:
			return true;
		default:
			return false;
		}
	}

	// keycode which should be ignored
	private boolean ignoreAllAndroidKeys(int keyCode) {
		// The same set as ignoreKey, plus the back key.
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_HEADSETHOOK:
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_MENU:
			return true;
		default:
			return false;
		}
	}
}
