/* Stand-in for Google Analytics v2's Tracker: views and events go to the log, nowhere else. */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {
	public void sendView(String view) {
		Log.i("Analytics", "view " + view);
	}

	public void sendEvent(String category, String action, String label, Long value) {
		Log.i("Analytics", "event " + category + "/" + action + "/" + label + "/" + value);
	}
}
