/*
 * Stand-in for the MIDP 2.0 Displayable, on Android: the project's CanvasView forwards Android
 * events to the invoke* methods, which call the protected MIDP callbacks.
 */
package javax.microedition.lcdui;

import java.util.Vector;

public abstract class Displayable {
	private int width, height;
	private boolean shown;
	private CommandListener listener;
	private final Vector commands = new Vector();

	public int getWidth() {
		// Zero here until invokeSizeChanged runs; MIDP's Displayable gives the display area at
		// once.
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void addCommand(Command cmd) {
		if (!commands.contains(cmd)) {
			commands.addElement(cmd);
		}
	}

	public void removeCommand(Command cmd) {
		commands.removeElement(cmd);
	}

	public void setCommandListener(CommandListener l) {
		// Kept but never called in this stub; MIDP calls it when a command is chosen.
		listener = l;
	}

	protected void sizeChanged(int w, int h) {
	}

	protected void showNotify() {
	}

	protected void hideNotify() {
	}

	protected void keyPressed(int keyCode) {
	}

	protected void keyReleased(int keyCode) {
	}

	protected void pointerPressed(int x, int y) {
	}

	protected void pointerReleased(int x, int y) {
	}

	protected void pointerDragged(int x, int y) {
	}

	public void invokeSizeChanged(int w, int h) {
		width = w;
		height = h;
		sizeChanged(w, h);
	}

	public void invokeShowNotify() {
		shown = true;
		showNotify();
	}

	public void invokeHideNotify() {
		shown = false;
		hideNotify();
	}

	/** The hosting view became visible (true) or invisible (false). */
	public void setCurrent(boolean visible) {
		if (visible != shown) {
			if (visible) {
				invokeShowNotify();
			} else {
				invokeHideNotify();
			}
		}
	}

	public void invokeKeyPressed(int keyCode) {
		keyPressed(keyCode);
	}

	public void invokeKeyReleased(int keyCode) {
		keyReleased(keyCode);
	}

	public void invokePointerPressed(int x, int y) {
		pointerPressed(x, y);
	}

	public void invokePointerReleased(int x, int y) {
		pointerReleased(x, y);
	}

	public void invokePointerDragged(int x, int y) {
		pointerDragged(x, y);
	}
}
