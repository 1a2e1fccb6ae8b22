/*
 * Robolectric checks of a first start: start builds yaoActivity with the given intent and drains
 * the main looper, so posted work is done before the assertions. The first test expects home.htm
 * to load from the copied bpp8s pages, with every StartApp.NAMES interface registered and the
 * expected top row. The others check how Browser.function.load handles data:, yao:, tel: and
 * unknown yao: URLs, and that an ACTION_VIEW intent loads its URL.
 */
package yao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import yao.StartApp;
import yao.core.browser.Browser;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	static yaoActivity start(Intent intent){
		yaoActivity activity = Robolectric.buildActivity(yaoActivity.class,intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void firstStartCopiesThePagesAndLoadsHomeWithEveryInterface(){
		yaoActivity activity = start(new Intent(Intent.ACTION_MAIN));
		String home = "file://"+activity.getFilesDir()+"/bpp8s/home.htm";
		assertEquals(home,shadowOf(activity.layout.browser).getLastLoadedUrl());
		// The file must exist under filesDir, which shows the pages were copied out and not only
		// that the URL was requested.
		assertTrue(new File(activity.getFilesDir(),"bpp8s/home.htm").isFile());
		for(String name:StartApp.NAMES){
			assertNotNull(name,shadowOf(activity.layout.browser).getJavascriptInterface(name));
		}
		// Uses StartApp.row, so the images must appear in this order, nested groups included.
		assertEquals(" ok edit1 renew1 menu1",StartApp.row(activity.layout.top));
	}

	@Test
	public void loadRunsTheAppsCommandsAndHandsOtherSchemesOn(){
		yaoActivity activity = start(new Intent(Intent.ACTION_MAIN));
		Browser browser = activity.layout.browser;
		browser.function.load("data:text/html,x");
		assertEquals("data:text/html,x",shadowOf(browser).getLastLoadedUrl());
		// yao:home_setup loads the same home URL as the first start.
		browser.function.load("yao:home_setup");
		assertEquals("file://"+activity.getFilesDir()+"/bpp8s/home.htm",shadowOf(browser).getLastLoadedUrl());
		// A tel: URL is not loaded by the browser; an ACTION_VIEW activity with the same data is
		// started instead.
		browser.function.load("tel:123");
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW,dial.getAction());
		assertEquals("tel:123",dial.getDataString());
		browser.function.load("yao:bogus");
		// The looper is drained before the toast for the unknown command is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Browser: Unknown command: yao:bogus",ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aViewIntentLoadsItsUrl(){
		yaoActivity activity = start(new Intent(Intent.ACTION_VIEW,Uri.parse("https://example.org/a.htm")));
		assertEquals("https://example.org/a.htm",shadowOf(activity.layout.browser).getLastLoadedUrl());
	}
}
