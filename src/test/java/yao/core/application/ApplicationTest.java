/*
 * Drives the app's activity under Robolectric and checks the JavaScript bridge object registered
 * as "yaoApplication": dialogs, toasts, settings, shortcuts, clipboard, saved values, HTTP
 * requests, location, file updates, sharing and the bundled pages. Each test calls start(), which
 * launches the activity, drains the main looper and fetches the bridge from the shadow of the
 * browser inside the first content child. Work that the bridge hands to background threads is
 * observed in two ways: through a loopback HTTP server, whose requests land in the static queue
 * got, and through page(), which polls the browser's last loaded URL. Static helpers here are
 * shared with other test classes.
 */
package yao.core.application;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.sdk.openapi.*;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.Permission;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import yao.activity.yaoActivity;
import yao.core.browser.Browser;
import yao.core.lang.yaoLanguage;
import yao.core.layout.Layout;
import yao.core.menu.yaoMenu;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {
	/**
	 * Static so the server's handler thread and the tests share one queue; each entry is method,
	 * URI and body joined by spaces, so an empty body leaves a trailing space, as in "GET /a?x=1
	 * ".
	 */
	public static final LinkedBlockingQueue<String> got = new LinkedBlockingQueue<String>();
	/**
	 * Maps a request path to the body the local server answers with; paths not present get 404.
	 * Static and never cleared, so entries persist across tests in the same JVM.
	 */
	public static final Map<String,String> files = new HashMap<String,String>();
	/**
	 * Set by serve() and stopped after every test.
	 */
	static HttpServer server;
	ActivityController<yaoActivity> c;
	yaoActivity a;
	yaoApplication app;

	public static ActivityController<yaoActivity> launch(){
		// setup() runs create, start and resume; the idle that follows runs whatever those posted
		// to the main looper before a test inspects the views.
		ActivityController<yaoActivity> c = Robolectric.buildActivity(yaoActivity.class,new Intent(Intent.ACTION_MAIN)).setup();
		idle();
		return c;
	}
	void start(){
		c = launch();
		a = c.get();
		// Bridge objects are read back from the shadow WebView's registered JavaScript interfaces,
		// by the name the page sees.
		app = (yaoApplication)js(a,"yaoApplication");
	}
	public static Browser browser(yaoActivity a){
		// Relies on the activity's content view holding a Layout as its first child, whose browser
		// field is the WebView.
		return ((Layout)((ViewGroup)a.findViewById(android.R.id.content)).getChildAt(0)).browser;
	}
	public static Object js(yaoActivity a,String name){
		return shadowOf(browser(a)).getJavascriptInterface(name);
	}
	public static void idle(){
		// Runs all tasks already due on the paused main looper without advancing its clock.
		shadowOf(Looper.getMainLooper()).idle();
	}
	/** A local server: records "METHOD uri length body", answers files by path, else 404. */
	public static String serve() throws Exception {
		// Port 0 lets the system choose a free port; the bound port is read back for the returned
		// base URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1",0),0);
		server.createContext("/",ex -> {
			got.add(ex.getRequestMethod()+" "+ex.getRequestURI()+" "+new String(ex.getRequestBody().readAllBytes(),UTF_8));
			String f = files.get(ex.getRequestURI().getPath());
			byte[] b = f==null ? new byte[0] : f.getBytes(UTF_8);
			// A length of -1 tells the server there is no response body, so a 404 and an empty
			// file both answer without content.
			ex.sendResponseHeaders(f==null ? 404 : 200,b.length==0 ? -1 : b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		// Drops anything left in the shared queue before this test's requests arrive.
		got.clear();
		return "http://127.0.0.1:"+server.getAddress().getPort();
	}
	@After
	public void stop(){
		// Runs after every test, including those that never started a server, hence the null
		// check.
		if(server!=null)server.stop(0);
		server = null;
	}
	/** Runs r, which must end in System.exit(2): refused here by a SecurityManager. */
	@SuppressWarnings("removal")
	static void refusingExit(Runnable r){
		// The replacement manager allows every permission so the rest of the test runs normally,
		// and turns only exit into an exception whose message carries the status.
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager(){
			public void checkPermission(Permission p){}
			public void checkExit(int status){throw new SecurityException("exit "+status);}
		});
		try{
			r.run();
			// Reached only when r returns normally, which means nothing tried to exit.
			fail("no exit");
		}catch(SecurityException e){
			assertEquals("exit 2",e.getMessage());
		}finally{
			// Restoring in finally keeps later tests from running with exits refused, whether or
			// not the assertion passed.
			System.setSecurityManager(old);
		}
	}
	static AlertDialog click(int button){
		// Acts on the most recent dialog only, so each call must follow the show it means to
		// answer.
		AlertDialog d = (AlertDialog)ShadowAlertDialog.getLatestDialog();
		d.getButton(button).performClick();
		idle();
		return d;
	}
	String lastUrl(){
		return shadowOf(browser(a)).getLastLoadedUrl();
	}
	/** Waits for what a worker thread hands the page. */
	void page(String want) throws Exception {
		// Up to 100 rounds of 50 ms, about five seconds, with an idle each round so a URL posted
		// to the main thread by a worker gets loaded.
		for(int n=0;n<100&&!want.equals(lastUrl());n++){
			Thread.sleep(50);
			idle();
		}
		assertEquals(want,lastUrl());
	}
	static String ajax(String url,String answer){
		// Rebuilds the exact URL the bridge loads with an HTTP reply; quote escapes the arguments,
		// so the body B"2 appears as "B\"2".
		return "javascript:if(typeof onAjaxResult=='function'){onAjaxResult("+JSONObject.quote(url)+","+JSONObject.quote(answer)+");}";
	}
	static File png(File f) throws Exception {
		FileOutputStream out = new FileOutputStream(f);
		// A blank 20 by 20 ARGB image saved as PNG, enough to be decoded as an icon or shared
		// image.
		Bitmap.createBitmap(20,20,Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG,100,out);
		out.close();
		return f;
	}

	@Test
	public void dialogsShowTheirButtonsAndEachRunsItsAction(){
		// Markup in the alert message is rendered, so the dialog text compares as plain "Hi".
		start();
		app.alert("<b>Hi</b>");
		idle();
		AlertDialog d = click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(yaoLanguage.TITLE_ALERT,shadowOf(d).getTitle());
		assertEquals("Hi",shadowOf(d).getMessage().toString());
		assertFalse(d.isShowing());
		app.error("bad");
		idle();
		assertEquals(yaoLanguage.TITLE_ERROR,shadowOf(ShadowAlertDialog.getLatestDialog()).getTitle());
		app.toast("t1");
		idle();
		assertEquals("t1",ShadowToast.getTextOfLatestToast());

		// Declining the quit prompt leaves the task in front; accepting it moves the task to the
		// back.
		app.confirmQuit();
		idle();
		click(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(shadowOf(a).isTaskMovedToBack());
		app.confirmQuit();
		idle();
		assertEquals(yaoLanguage.CONFIRM_QUIT,shadowOf(click(AlertDialog.BUTTON_POSITIVE)).getMessage());
		assertTrue(shadowOf(a).isTaskMovedToBack());

		// Accepting uninstall starts the delete action for the app's own package URI.
		app.confirmUninstall();
		idle();
		click(AlertDialog.BUTTON_POSITIVE);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE,i.getAction());
		assertEquals("package:com.velnotor.app",i.getDataString());

		// Both plain exit prompts end in exit status 2; askForExit also hides its negative button.
		app.confirmExit();
		idle();
		refusingExit(() -> click(AlertDialog.BUTTON_POSITIVE));
		app.askForExit("T","M");
		idle();
		assertFalse(((AlertDialog)ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
		refusingExit(() -> click(AlertDialog.BUTTON_POSITIVE));

		// Choosing restart schedules an alarm before exiting; it is cancelled and checked empty
		// here so the alarm found after confirmRestart can only come from that call.
		AlarmManager am = (AlarmManager)a.getSystemService(Context.ALARM_SERVICE);
		app.askForExitOrRestart("T","M");
		idle();
		assertEquals(yaoLanguage.ACTION_QUIT,((AlertDialog)ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).getText());
		refusingExit(() -> click(AlertDialog.BUTTON_NEGATIVE));
		am.cancel(shadowOf(am).getNextScheduledAlarm().operation);
		assertNull(shadowOf(am).getNextScheduledAlarm());
		app.confirmRestart();
		idle();
		refusingExit(() -> click(AlertDialog.BUTTON_POSITIVE));
		assertNotNull(shadowOf(am).getNextScheduledAlarm());
	}

	@Test
	public void informationAndSettings(){
		start();
		assertEquals("com.velnotor.app",app.getName());
		assertEquals("Velnotor",app.getLabel());
		assertEquals(1,app.getVersionCode());
		assertEquals("1.0",app.getVersionName());
		assertEquals("",app.getEditionName());
		assertTrue(app.getInstalledTime()>=0);
		assertEquals("Velnotor",app.getAuthorName());
		assertEquals("support@velnotor.example",app.getAuthorEmail());
		assertEquals("[]",app.getDomailWhiteList());
		// The home page is the copied asset under the files directory.
		String home = "file://"+a.getFilesDir()+"/bpp8s/home.htm";
		assertEquals(home,app.getHome());
		// Each launch increments this counter, checked again after the second start below.
		int runs = app.getRunTimes();
		assertTrue(runs>=1);

		// developer home: http, https and file only
		assertEquals("yao:home_setup",app.getDeveloperHome());
		assertEquals(home,app.getCurrentHome());
		app.setDeveloperHome("ftp://example.org/a");
		assertEquals("Invalid Scheme: ftp",ShadowToast.getTextOfLatestToast());
		app.setDeveloperHome("javascript:alert(1)");
		assertEquals("yao:home_setup",app.getDeveloperHome());
		app.setDeveloperHome("example.org/a.htm");
		assertEquals("http://example.org/a.htm",app.getDeveloperHome());
		assertEquals(home,app.getCurrentHome());
		app.setDeveloperHome("/sdcard/h.htm");
		assertEquals("file:///sdcard/h.htm",app.getCurrentHome());

		// timeout 5..120 is the page-load timeout
		app.setTimeout(4);
		// Both 4 and 121 fall outside 5..120, so both are refused, the last with an Invalid
		// arguments toast, and the default of 30 seconds stays.
		app.setTimeout(121);
		assertEquals(30,app.getTimeout());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Invalid arguments"));
		app.setTimeout(5);
		Browser b = browser(a);
		WebViewClient client = shadowOf(b).getWebViewClient();
		// Starting a page load arms the timeout: with 5 seconds set, 4900 ms of looper time shows
		// no timeout toast, and 200 ms more, 5100 ms in total, does.
		client.onPageStarted(b,"http://example.org/slow",null);
		ShadowLooper.idleMainLooper(4900,TimeUnit.MILLISECONDS);
		assertFalse(ShadowToast.getTextOfLatestToast().contains("Timeout"));
		ShadowLooper.idleMainLooper(200,TimeUnit.MILLISECONDS);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Browser: Timeout"));

		// encoding and user agent from the next start; cache cleared on destroy unless turned off
		app.setDefaultEncoding("gbk");
		// Encoding and user agent are stored and applied only by the next launch, so the running
		// browser still reports utf-8.
		yaoApplication.setUserAgent(a,"Agent/1");
		assertEquals("utf-8",b.getSettings().getDefaultTextEncodingName());
		// Destroying the activity clears the WebView cache by default; after
		// setAutoClearCache(false) the second destroy does not.
		c.destroy();
		assertTrue(shadowOf(b).wasClearCacheCalled());
		start();
		assertEquals(runs+1,app.getRunTimes());
		b = browser(a);
		assertEquals("gbk",b.getSettings().getDefaultTextEncodingName());
		assertEquals("Agent/1",b.getSettings().getUserAgentString());
		app.setAutoClearCache(false);
		c.destroy();
		assertFalse(shadowOf(b).wasClearCacheCalled());
	}

	@Test
	public void shortcutClipboardCallAndSavedValues() throws Exception {
		start();
		// Three shortcut broadcasts follow; the last three sent are read back in order.
		app.sendShortcutToDesktop();
		String icon = png(new File(a.getFilesDir(),"i.png")).getPath();
		app.sendShortcutToDesktop("L","http://example.org/p");
		// A blank name falls back to the label, and an icon given as a file path is sent as a
		// bitmap extra instead of a resource.
		app.sendShortcutToDesktop(" ",icon,"");
		java.util.List<Intent> sent = shadowOf(a.getApplication()).getBroadcastIntents();
		Intent i = sent.get(sent.size()-3);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT",i.getAction());
		assertEquals("Velnotor",i.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent.ShortcutIconResource r = i.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		assertEquals("com.velnotor.app:drawable/ic_launcher",r.resourceName);
		Intent go = i.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(app.getCurrentHome(),go.getDataString());
		assertEquals(yaoActivity.class.getName(),go.getComponent().getClassName());
		i = sent.get(sent.size()-2);
		assertEquals("L",i.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertEquals("http://example.org/p",((Intent)i.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getDataString());
		i = sent.get(sent.size()-1);
		assertEquals("Velnotor",i.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertNotNull(i.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
		assertNull(i.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE));

		// The clipboard starts empty, and a removed saved key reads back as an empty string, not
		// null.
		assertEquals("",app.getclip());
		app.setclip("abc");
		assertEquals("abc",app.getclip());
		app.tocall("12345");
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL,i.getAction());
		assertEquals("tel:12345",i.getDataString());

		app.setsave("k","v");
		assertEquals("v",app.getsave("k"));
		app.removesave("k");
		assertEquals("",app.getsave("k"));
	}

	@Test
	public void ajaxLocationAndPayReachTheServerOrThePage() throws Exception {
		start();
		// Empty data sends a GET; other data is posted form-encoded as data=..., so "v 1&" arrives
		// as "v+1%26". A 404 reaches the page as an empty answer.
		String url = serve();
		files.put("/a","A1");
		files.put("/b","B\"2");
		app.ajaxhttp(url+"/a?x=1","");
		assertEquals("GET /a?x=1 ",got.poll(5,TimeUnit.SECONDS));
		page(ajax(url+"/a?x=1","A1"));
		app.ajaxhttp(url+"/b","v 1&");
		assertEquals("POST /b data=v+1%26",got.poll(5,TimeUnit.SECONDS));
		page(ajax(url+"/b","B\"2"));
		app.ajaxhttp(url+"/none","");
		assertEquals("GET /none ",got.poll(5,TimeUnit.SECONDS));
		page(ajax(url+"/none",""));

		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(30.5);
		l.setLongitude(114.25);
		l.setTime(1000);
		shadowOf((LocationManager)a.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER,l);
		// With a callback name the location goes straight to the page; latitude and longitude are
		// joined by "[]".
		app.bpp_getlocal("gotloc");
		idle();
		assertTrue(lastUrl(),lastUrl().startsWith("javascript:gotloc('30.5[]114.25[]"));
		app.setsave("siteurl",url);
		app.setsave("k","K1");
		// With no callback name the location is posted to the saved siteurl, with the saved k as a
		// query value; the "[]" separators arrive encoded as %5B%5D.
		app.bpp_getlocal("");
		String post = got.poll(5,TimeUnit.SECONDS);
		assertTrue(post,post.startsWith("POST /audio/site/0?k=K1 ")&&post.contains(" data=30.5%5B%5D114.25%5B%5D"));

		// The pay call answers the page at once with a fixed unpaid result.
		app.bpp_alipay("order");
		page("javascript:bpp_realipay('resultStatus={6001};memo={unpaid: billing is not available in this build};result={}')");
	}

	@Test
	public void fileUpdateDownloadsDeletesSkipsAndRestarts() throws Exception {
		start();
		String url = serve()+"/up/";
		files.put("/up/a.txt","hello");
		files.put("/up/sub/b.txt","bb");
		files.put("/up/sub/d/e.txt","e");
		File dir = a.getFilesDir();
		Files.write(new File(dir,"c.txt").toPath(),"xx".getBytes());
		Files.write(new File(dir,"d.txt").toPath(),"same".getBytes());
		// The update string is a base URL followed by an action and name and number pairs, all
		// separated by "[]". Here d.txt already holds 4 bytes, matching its number, so nothing is
		// requested and no exit happens.
		app.bpp_update(url+"[]new[]1[]d.txt[]4");
		assertNull(got.poll());
		// a.txt and the nested files are fetched, creating sub and sub/d; ../evil.txt is never
		// requested, d.txt is skipped again, and the update ends by scheduling a restart alarm and
		// exiting.
		refusingExit(() -> app.bpp_update(url+"[]new[]1[]a.txt[]5[]../evil.txt[]1[]sub/b.txt[]2[]sub/d/e.txt[]1[]d.txt[]4"));
		assertEquals("hello",new String(Files.readAllBytes(new File(dir,"a.txt").toPath())));
		assertEquals("bb",new String(Files.readAllBytes(new File(dir,"sub/b.txt").toPath())));
		assertEquals("GET /up/a.txt ",got.poll());
		assertEquals("GET /up/sub/b.txt ",got.poll());
		assertEquals("e",new String(Files.readAllBytes(new File(dir,"sub/d/e.txt").toPath())));
		assertEquals("GET /up/sub/d/e.txt ",got.poll());
		assertNull(got.poll());
		// The restart alarm's PendingIntent is immutable; peek leaves the alarm in place for the
		// next line to take.
		assertTrue(shadowOf(shadowOf((AlarmManager)a.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().operation).isImmutable());
		assertNotNull(shadowOf((AlarmManager)a.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
		// A del action removes the named file from the files directory and also exits.
		refusingExit(() -> app.bpp_update(url+"[]del[]1[]c.txt[]5"));
		assertFalse(new File(dir,"c.txt").exists());
	}

	@Test
	public void weChatShareSendsEachMessageAndNotAMissingImage() throws Exception {
		start();
		// Share calls live on the yaoMenu bridge; the factory keeps the last request sent in the
		// static lastReq.
		yaoMenu m = (yaoMenu)js(a,"yaoMenu");
		m.towxtext(1,"hi");
		SendMessageToWX.Req r = (SendMessageToWX.Req)WXAPIFactory.lastReq;
		// Scene 1 is the timeline and 0 the chat session.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline,r.scene);
		assertEquals("hi",((WXTextObject)r.message.mediaObject).text);
		String img = png(new File(a.getFilesDir(),"s.png")).getPath();
		m.toweixinimg(0,img);
		r = (SendMessageToWX.Req)WXAPIFactory.lastReq;
		assertEquals(SendMessageToWX.Req.WXSceneSession,r.scene);
		assertEquals(img,((WXImageObject)r.message.mediaObject).imagePath);
		assertTrue(r.message.thumbData.length>0);
		m.sharewx(1,"T","B","http://example.org/s",img);
		r = (SendMessageToWX.Req)WXAPIFactory.lastReq;
		assertEquals(1,r.scene);
		assertEquals("T",r.message.title);
		assertEquals("B",r.message.description);
		assertEquals("http://example.org/s",((WXWebpageObject)r.message.mediaObject).webpageUrl);
		// A base64 image is written to a file ending myok8s.jpg and shared from there.
		m.wxbase64img(0,android.util.Base64.encodeToString(Files.readAllBytes(new File(img).toPath()),0));
		assertTrue(((WXImageObject)((SendMessageToWX.Req)WXAPIFactory.lastReq).message.mediaObject).imagePath.endsWith("myok8s.jpg"));
		// Cleared first so a missing image can be shown to send no request at all.
		WXAPIFactory.lastReq = null;
		m.toweixinimg(0,"/nope.png");
		m.sharewx(0,"T","B","http://example.org/s","/nope.png");
		assertNull(WXAPIFactory.lastReq);
	}

	@Test
	public void pagesAreCopiedAndDefineTheCallbacks() throws Exception {
		start();
		// Checks that the bundled pages are copied into the files directory on launch and that
		// bpp.js defines the page callbacks the bridge calls.
		String js = new String(Files.readAllBytes(new File(a.getFilesDir(),"bpp8s/bpp.js").toPath()),UTF_8);
		for(String f:new String[]{"bpp_keyback","onappresult","bpp_yaoresult","bpp_realipay","ok8s_share","aboutregist"})
			assertTrue(f,js.contains("function "+f+"("));
		for(String p:new String[]{"home","edit","yaoyaole_msg"}){
			String s = new String(Files.readAllBytes(new File(a.getFilesDir(),"bpp8s/"+p+".htm").toPath()),UTF_8);
			assertTrue(p,s.contains("<script src=\"bpp.js\"></script>"));
			assertTrue(s.contains(p.equals("edit") ? "getsave('ok8sedit')" : p.equals("home") ? "yaoyaole_msg.htm" : "todel("));
		}
		//the message list, run: a message with no time shows its check-in date
		String page = new String(Files.readAllBytes(new File(a.getFilesDir(),"bpp8s/yaoyaole_msg.htm").toPath()),UTF_8);
		org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
		// Runs the message page's script in Rhino with stubs: document.getElementById returns one
		// object whose innerHTML list() fills, and getsall returns one message whose time is "0".
		// The check-in value 1700000000 seconds is 1.7e12 ms, so its locale string must appear
		// after the first character of the output.
		Object out = cx.evaluateString(cx.initStandardObjects(),js+"var out={},document={getElementById:function(){return out;}};"
			+"var yaoApplication={getsall:function(){return '{\"timeplay\":[{\"id\":\"1\",\"sender\":\"A\",\"msg\":\"m\",\"time\":\"0\",\"checkintime\":\"1700000000\"}]}';}};"
			+page.substring(page.indexOf("<script>")+8,page.lastIndexOf("</script>"))+";list();out.innerHTML.indexOf(new Date(1.7e12).toLocaleString())>0","page",1,null);
		// Exit releases the Rhino context bound to this thread.
		org.mozilla.javascript.Context.exit();
		assertEquals(true,out);
	}
}
