package com.ixtafen.kamobile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import xs2.URLManager;

/**
 * The app's start (README): launches MainActivity, runs it until its first screen after the
 * splash is shown, saves what the window shows as target/first-screen.png and prints the URL of
 * that screen. Not a test: surefire runs it only when named with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		AppDriver app = AppDriver.start();
		app.untilScreen("splash:");
		app.save("target/splash.png");
		app.until("the first screen", () -> !"splash:".equals(URLManager.getCurrentURL()));
		app.run(2500);
		app.save("target/first-screen.png");
		System.out.println("First screen: " + URLManager.getCurrentURL());
		System.out.println("Pictures: target/splash.png, target/first-screen.png");
	}
}
