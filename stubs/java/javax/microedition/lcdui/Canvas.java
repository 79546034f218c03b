/*
 * Stand-in for the MIDP 2.0 Canvas, on Android: repaint() invalidates the app's CanvasView (through
 * the Host), whose onDraw hands a Graphics to paint; Android key codes map to game actions.
 */
package javax.microedition.lcdui;

import android.view.KeyEvent;

import javax.microedition.Host;

public abstract class Canvas extends Displayable {
	public static final int UP = 1, LEFT = 2, RIGHT = 5, DOWN = 6, FIRE = 8;
	public static final int GAME_A = 9, GAME_B = 10, GAME_C = 11, GAME_D = 12;

	protected Canvas() {
	}

	protected abstract void paint(Graphics g);

	/** Asks for a frame from any thread; the frame arrives through CanvasView.onDraw. */
	public final void repaint() {
		Host.get().repaint();
	}

	public void setFullScreenMode(boolean mode) {
	}

	public boolean hasPointerEvents() {
		return true;
	}

	/** Android has no MIDP key names. */
	public String getKeyName(int keyCode) {
		return null;
	}

	public int getGameAction(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			return UP;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return DOWN;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return LEFT;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return RIGHT;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			return FIRE;
		default:
			return 0;
		}
	}

	public int getKeyCode(int gameAction) {
		switch (gameAction) {
		case UP:
			return KeyEvent.KEYCODE_DPAD_UP;
		case DOWN:
			return KeyEvent.KEYCODE_DPAD_DOWN;
		case LEFT:
			return KeyEvent.KEYCODE_DPAD_LEFT;
		case RIGHT:
			return KeyEvent.KEYCODE_DPAD_RIGHT;
		case FIRE:
			return KeyEvent.KEYCODE_DPAD_CENTER;
		default:
			throw new IllegalArgumentException();
		}
	}
}
