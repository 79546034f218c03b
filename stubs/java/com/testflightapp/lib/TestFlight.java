/* Stand-in for the TestFlight SDK: takeOff only logs. */
package com.testflightapp.lib;

import android.app.Application;
import android.util.Log;

public class TestFlight {
	public static void takeOff(Application application, String token) {
		Log.i("TestFlight", "takeOff " + application.getPackageName());
	}
}
