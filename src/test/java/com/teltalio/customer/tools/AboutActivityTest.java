/*
 * Checks that AboutActivity's WebView loads user_manual_url, that the page at that address
 * actually serves the manual text, and that file URLs get no access to other files or origins.
 */
package com.teltalio.customer.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.teltalio.customer.R;
import com.teltalio.customer.StandInTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

public class AboutActivityTest extends StandInTest {

	@Test
	public void webViewLoadsTheManualPageTheServerServes() throws Exception {
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		String url = a.getString(R.string.user_manual_url);
		assertEquals(url, shadowOf((WebView) a.findViewById(R.id.content)).getLastLoadedUrl());
		// Fetched with java.net outside the WebView, so this checks what the server returns, not
		// what the view renders.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("使用说明"));
		}
		// Pages from file URLs get no access to other files or origins.
		WebSettings ws = ((WebView) a.findViewById(R.id.content)).getSettings();
		assertFalse(ws.getAllowFileAccessFromFileURLs());
		assertFalse(ws.getAllowUniversalAccessFromFileURLs());
	}
}
