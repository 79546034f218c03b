/*
 * Stand-in for the MIDP 2.0 Display, on Android: the current Displayable is the one that the
 * app's CanvasView shows.
 */
package javax.microedition.lcdui;

import javax.microedition.Host;
import javax.microedition.midlet.MIDlet;

public class Display {
	private static final Display display = new Display();

	public static Display getDisplay(MIDlet midlet) {
		return display;
	}

	public int numAlphaLevels() {
		return 256;
	}

	public void setCurrent(Displayable d) {
		Host.get().setCurrent(d);
	}

	public void callSerially(Runnable r) {
		Host.get().callSerially(r);
	}
}
