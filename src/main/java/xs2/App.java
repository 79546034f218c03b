/*
 * Application setup: sets the splash page as the start URL, creates the image manager, registers
 * each screen's URL handler and lazily builds one shared plain custom scrollbar.
 */
package xs2;

import xs2.custom.ContentManager;
import xs2.custom.ExitMessage;
import xs2.custom.FavouritesManager;
import xs2.custom.ScrollbarCustomPlain;
import xs2.custom.Splash;
import xs2.custom.UpdaterManager;
import xs2.platform.PlatformRequest;
import xs2.style.Scrollbar;

public class App extends AppBase {
	public final static String		URL_MAIN_SCREEN = "main:";

	protected static Scrollbar scrollbar = null;
	
	public App() {
	}
	
	public void registerURLManagers() {
		// Set here because initWorker in AppBase navigates to INITIAL_URL after this method runs.
		INITIAL_URL = "splash:";

		ImageManager.createInstance();

		Splash.registerURL();
		ContentManager.registerURL();
		UpdaterManager.registerURL();
		PlatformRequest.registerURL();
		ExitMessage.registerURL();
		FavouritesManager.registerURL();
	}
	
	public Scrollbar getScrollbar() {
	    if (scrollbar == null) {
	        scrollbar = new ScrollbarCustomPlain();
	    }
	    return scrollbar;
	}
	
}
