/*
 * Checks link routing. The Airline website row loads its URL in WebActivity's WebView, and a tel:
 * URL starts an ACTION_VIEW intent carrying that URL. An http link while offline shows a toast
 * instead.
 */
package com.ixtafen.kamobile;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Shadows;

public class LinksTest extends AppTest {
	@Test
	public void httpLinksOpenTheWebViewWhenOnlineAndTelLinksDial() throws Exception {
		AppDriver app = AppDriver.startAt("/en/hk/");
		app.tapRow("Airline website");
		WebActivity web = app.opened(WebActivity.class);
		assertEquals("http://127.0.0.1:8765/site/index.html",
				Shadows.shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

		app.go("tel:+85231234567");
		// app.started returns the next intent the activity launched.
		Intent dial = app.started();
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertEquals("tel:+85231234567", dial.getDataString());

		app.setOnline(false);
		app.go("http://127.0.0.1:8765/site/index.html");
		app.untilToast("No connection or no offers");
	}
}
