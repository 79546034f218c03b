/*
 * Stand-in for the MIDP 2.0 MIDlet, on Android: MainActivity is the application manager that
 * starts and pauses it; there is no JAD, so every application property is absent.
 */
package javax.microedition.midlet;

import javax.microedition.Host;

public abstract class MIDlet {
	protected MIDlet() {
		Host.init(getClass().getClassLoader());
	}

	protected abstract void startApp() throws MIDletStateChangeException;

	protected abstract void pauseApp();

	protected abstract void destroyApp(boolean unconditional) throws MIDletStateChangeException;

	public void amsStartApp() throws MIDletStateChangeException {
		startApp();
	}

	public void amsPauseApp() {
		pauseApp();
	}

	public String getAppProperty(String key) {
		return null;
	}

	/** Closes the app: finishes the hosting activity. */
	public void notifyDestroyed() {
		Host.get().notifyDestroyed();
	}

	public void notifyPaused() {
	}

	public boolean platformRequest(String url) {
		return Host.get().platformRequest(url);
	}
}
