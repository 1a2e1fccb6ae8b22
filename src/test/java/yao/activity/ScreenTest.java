/*
 * Robolectric tests of the main screen: before each test the activity is started with ACTION_MAIN
 * and the main looper is drained, and the test then drives a buttons, menus, bars, styles, keys or
 * lifecycle path and checks which URLs the browser loaded and how the views changed. The Rec
 * shadow records every loadUrl in order, so a test can check a whole sequence of loads and not
 * only the last one. Helpers find views depth-first, drain the looper (optionally moving time
 * forward so animations finish) and lay the window out at 480x800 before any size or position is
 * checked.
 */
package yao.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import yao.core.browser.Browser;
import yao.core.lang.yaoLanguage;
import yao.core.layout.*;
import yao.core.menu.*;
import yao.core.style.StyleSheet;
import yao.core.widget.*;

/**
 * Installs Rec as the WebView shadow for every test in this class, so urls() can read each load
 * the browser made.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows=ScreenTest.Rec.class)
public class ScreenTest {
	/** Keeps every URL the browser loads. */
	@Implements(WebView.class)
	public static class Rec extends ShadowWebView {
		/**
		 * Appended in call order; calling super keeps ShadowWebView's own last-loaded URL up to
		 * date, which last() reads.
		 */
		List<String> urls = new ArrayList<>();
		@Implementation
		protected void loadUrl(String url){urls.add(url);super.loadUrl(url);}
	}

	/**
	 * Kept so activityEvents can send new intents, configuration changes and lifecycle steps to
	 * the same activity.
	 */
	ActivityController<yaoActivity> c;
	yaoActivity a;
	Layout l;
	Browser b;
	String f;

	@Before
	public void start(){
		// setup takes the activity through create, start and resume.
		c = Robolectric.buildActivity(yaoActivity.class,new Intent(Intent.ACTION_MAIN)).setup();
		a = c.get();
		l = a.layout;
		b = l.browser;
		// Drains the work setup queued, such as the first page load, before any test looks at the
		// screen.
		idle();
		f = "file://"+a.getFilesDir()+"/bpp8s/";
	}
	static void idle(){shadowOf(Looper.getMainLooper()).idle();}
	/**
	 * Moves the looper clock forward by ms and runs whatever falls due; used to let timed
	 * animations finish.
	 */
	static void idle(int ms){shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));}
	/**
	 * Script the editor loads just before edit.htm; it hands the page's location, title and body
	 * HTML to yaoApplication.setsave, joined by a separator.
	 */
	static final String SAVE = "javascript:yaoApplication.setsave('ok8sedit',document.location.href + '[-+-]' + document.title + '[-+-]' + document.body.innerHTML)";
	String last(){return shadowOf(b).getLastLoadedUrl();}
	List<String> urls(){return ((Rec)Shadow.extract(b)).urls;}
	Object js(String name){return shadowOf(b).getJavascriptInterface(name);}
	/**
	 * Returns the first view, the root included, that is an instance of k, searching depth-first,
	 * or null; a view that is not a group ends the loop at once, since the loop condition checks
	 * instanceof.
	 */
	static <T> T find(View v,Class<T> k){
		if(k.isInstance(v)){return k.cast(v);}
		for(int i=0;v instanceof ViewGroup && i<((ViewGroup)v).getChildCount();i++){
			T t = find(((ViewGroup)v).getChildAt(i),k);
			if(t!=null){return t;}
		}
		return null;
	}
	static View dv(Dialog d){return d.getWindow().getDecorView();}
	/** Lays the screen out at 480x800, as a device would before the page calls in. */
	void lay(){
		// Measures and lays out by hand so getWidth, getHeight and the view positions hold real
		// values for the size checks.
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480,View.MeasureSpec.EXACTLY),View.MeasureSpec.makeMeasureSpec(800,View.MeasureSpec.EXACTLY));
		root.layout(0,0,480,800);
	}

	@Test
	public void topRow(){
		l.editButton.performClick();
		List<String> u = urls();
		// The two most recent loads must be SAVE and then edit.htm, in that order.
		assertEquals(Arrays.asList(SAVE,f+"edit.htm"),u.subList(u.size()-2,u.size()));
		l.editButton.performClick();
		// A second click while already on edit.htm shows the edit-mode toast, and the last load
		// stays edit.htm.
		assertEquals("已经在编辑状态下",ShadowToast.getTextOfLatestToast());
		assertEquals(f+"edit.htm",last());
		l.homeButton.performClick();
		assertEquals(f+"home.htm",last());
		l.renewButton.performClick();
		assertEquals(1,shadowOf(b).getReloadInvocations());
		l.menuButton.performClick();
		// The menu dialog only shows once the looper has run the posted work.
		idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The dialog's TabBar holds one tab per item, 8 here.
		assertEquals(8,find(dv(ShadowDialog.getLatestDialog()),TabBar.class).mContainer.getChildCount());
	}

	@Test
	public void commonMenuListsAndRunsItsEightItems(){
		b.menu.open("common_menu");
		idle();
		AlertDialog d = (AlertDialog)ShadowDialog.getLatestDialog();
		ViewGroup tabs = find(dv(d),TabBar.class).mContainer;
		// Expected tab labels in on-screen order; index i is checked against tab i.
		String[] labels = {yaoLanguage.ACTION_HOME,yaoLanguage.ACTION_BACK,yaoLanguage.ACTION_FORWARD,yaoLanguage.ACTION_RELOAD,
			yaoLanguage.ACTION_EDIT,yaoLanguage.ACTION_SHAREweixin,yaoLanguage.ACTION_SHAREfriend,yaoLanguage.ACTION_LOGIN};
		ShadowWebView w = shadowOf(b);
		// Gives the shadow history entries before Back and Forward are clicked.
		w.pushEntryToHistory("a");
		w.pushEntryToHistory("b");
		List<String> u = urls();
		// n marks where this test's loads begin, so loads made during setup are left out of the
		// comparison below.
		int n = u.size();
		for(int i=0;i<8;i++){
			assertEquals(labels[i],find(tabs.getChildAt(i),TextView.class).getText().toString());
			tabs.getChildAt(i).performClick();
		}
		// After the clicks the dialog is no longer showing.
		assertFalse(d.isShowing());
		assertEquals(1,w.getGoBackInvocations());
		assertEquals(1,w.getGoForwardInvocations());
		assertEquals(1,w.getReloadInvocations());
		// Back, Forward and Reload show up only as invocation counts, not as loads; Edit loads
		// SAVE before edit.htm, and the two share items load share index 0 and 1.
		assertEquals(Arrays.asList(f+"home.htm",SAVE,f+"edit.htm","javascript:ok8s_share(0)","javascript:ok8s_share(1)","javascript:aboutregist()"),u.subList(n,u.size()));
	}

	@Test
	public void optionsMenuShowsTheChosenMenuAndRunsItsItem(){
		RoboMenu m = new RoboMenu(a);
		assertTrue(a.onCreateOptionsMenu(m));
		a.onPrepareOptionsMenu(m);
		// With no menu chosen the options menu holds the same 8 items, with Login last at index 7.
		assertEquals(8,m.size());
		assertEquals(yaoLanguage.ACTION_LOGIN,m.getItem(7).getTitle());
		yaoMenu y = (yaoMenu)js("yaoMenu");
		y.create("p");
		y.addItem("p","x.htm","label:X");
		// Choosing p makes the next onPrepareOptionsMenu rebuild the items from p, whose only item
		// is X.
		y.setOptionsMenuId("p");
		a.onPrepareOptionsMenu(m);
		assertEquals("X",m.getItem(0).getTitle());
		a.onOptionsItemSelected(m.getItem(0));
		assertEquals(f+"x.htm",last());
		y.setOptionsMenuId("common_menu");
		a.onPrepareOptionsMenu(m);
		// Index 5 is the first share item in the label order above, so it loads ok8s_share(0).
		a.onOptionsItemSelected(m.getItem(5));
		assertEquals("javascript:ok8s_share(0)",last());
		y.clearOptionsMenu();
		a.onPrepareOptionsMenu(m);
		assertEquals(0,m.size());
		// Clearing empties the menu on the next prepare and leaves isOptionsMenuOpen false.
		assertFalse(y.isOptionsMenuOpen);
	}

	@Test
	public void pageMenus(){
		yaoMenu y = (yaoMenu)js("yaoMenu");
		y.create("p","window-type:context;label:Pick;window-outside-cancelable:true");
		y.addItem("p","d.htm","../u.htm","label:A","","");
		assertTrue(y.exists("p"));
		PopMenu p = y.menus.get("p");
		int[] n = {0,0};
		// n[0] counts cancels and n[1] counts dismissals.
		p.cancelRunnable = () -> n[0]++;
		p.dismissRunnable = () -> n[1]++;
		y.open("p");
		idle();
		AlertDialog d = (AlertDialog)ShadowDialog.getLatestDialog();
		assertEquals("Pick",shadowOf(d).getTitle().toString());
		Tab tab = find(dv(d),Tab.class);
		// Touch down at (1,1) loads the first URL before any click.
		tab.dispatchTouchEvent(MotionEvent.obtain(0,0,MotionEvent.ACTION_DOWN,1,1,0));
		assertEquals(f+"d.htm",last());
		tab.performClick();
		idle();
		assertEquals("file://"+a.getFilesDir()+"/u.htm",last());
		// The click also dismisses the dialog, counted once.
		assertEquals(1,n[1]);
		assertTrue(shadowOf(d).isCancelableOnTouchOutside());
		// Creating an id that already exists clears the same PopMenu object's items; the p
		// reference is still used afterwards.
		y.create("p","window-type:div;window-cancelable:false;window-outside-cancelable:false");
		assertEquals(0,p.items.size());
		y.addItem("p","u.htm","label:B");
		// The run result supplies x=5 for the dialog window, checked below; the -1 goes with it
		// unchecked.
		p.dynamicLocation = new PopMenu.DynamicLocation(){public int[] run(){return new int[]{5,-1};}};
		y.open("p");
		idle();
		DivDialog dd = (DivDialog)ShadowDialog.getLatestDialog();
		assertEquals(5,dd.getWindow().getAttributes().x);
		assertFalse(shadowOf(dd).isCancelable());
		assertEquals("B",find(dv(dd),TextView.class).getText().toString());
		dd.cancel();
		idle();
		// cancel counts once as a cancel and once more as a dismissal, bringing the counts from
		// {0,1} to {1,2}.
		assertArrayEquals(new int[]{1,2},n);
		y.remove("p");
		assertFalse(y.exists("p"));
		y.tofile("/../x.htm");
		assertEquals("file://"+a.getFilesDir()+"/u.htm",last());
		y.tofile("/bpp8s/a.htm");
		assertEquals(f+"a.htm",last());
		y.tohome();
		assertEquals(f+"home.htm",last());
	}

	@Test
	public void buttonBars() throws Exception {
		yaoMenu y = (yaoMenu)js("yaoMenu");
		yaoButtonBars bars = (yaoButtonBars)js("yaoButtonBars");
		// Writes a 4x4 PNG as filesDir/i.png, the file that the icon f+"../i.png" names.
		Bitmap.createBitmap(4,4,Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG,100,new FileOutputStream(a.getFilesDir()+"/i.png"));
		// index:0 puts bar t first in the top row, which getChildAt(0) below relies on.
		y.create("t","bar-position:top;index:0;background-color:#ff0000;height:40px");
		y.addItem("t","a.htm","label:A;icon:"+f+"../i.png");
		// Bar u has no bar-position and ends up in l.bottom.
		y.create("u");
		y.addItem("u","b.htm","label:B");
		bars.create("t");
		bars.create("u");
		// "none" has no menu behind it, so no bar is made: size counts 5 (t, u, browser, layout,
		// top) and exists("none") is false.
		bars.create("none");
		for(String m : new String[]{"browser","layout","top"}){//shown: in the browser's area below the page, below the bottom row, at the top row's right end
			y.create(m,"bar-position:"+m);
			y.addItem(m,m+".htm","label:"+m);
			bars.create(m);
		}
		ButtonBar t = (ButtonBar)l.top.getChildAt(0);
		ButtonBar u = (ButtonBar)l.bottom.getChildAt(0);
		assertEquals(5,bars.size());
		assertTrue(bars.exists("u"));
		assertFalse(bars.exists("none"));
		assertEquals(34,bars.getIds().length());
		Tab tab = (Tab)t.mContainer.getChildAt(0);
		assertNotNull(find(tab,ImageView.class).getDrawable());
		tab.performClick();
		assertEquals(f+"a.htm",last());
		lay();
		// The bottom bar must be visible, have a height and end within the 800 px screen.
		assertTrue(u.isShown() && u.getHeight()>0 && u.getHeight()+u.getTop()<=800);
		// height:40px gives exactly 40, with no density scaling.
		assertEquals(40,t.getHeight());
		// The browser bar follows the page in browserDiv, the layout bar follows the inner
		// layout's first child, and the top bar is the fourth child of the top row.
		ButtonBar v = (ButtonBar)l.browserDiv.getChildAt(1),w = (ButtonBar)l.innerLayout.getChildAt(1),x = (ButtonBar)l.top.getChildAt(3);
		// The browser and layout bars span the whole 480 width, the layout bar ends at the 800
		// bottom edge, and the top-row bar ends at x=480.
		assertEquals("480 480 800 480",v.getWidth()+" "+w.getWidth()+" "+w.getBottom()+" "+x.getRight());
		assertEquals(l.browserDiv.getHeight(),v.getBottom());
		assertTrue(x.getWidth()>0 && x.getLeft()==l.right.getRight());
		v.mContainer.getChildAt(0).performClick();
		assertEquals(f+"browser.htm",last());
		assertEquals("#ff0000",bars.getStyle("t","background-color"));
		// getStyle gives back the text as set, while getCurrentStyle reads the value back from the
		// view in upper case.
		assertEquals("#FF0000",bars.getCurrentStyle("t","background-color"));
		// Changing bar-position moves the same ButtonBar object into the middle row, leaving three
		// children in the top row.
		bars.setStyle("t","bar-position:middle;background-color:#00ff00");
		assertSame(t,l.middle.getChildAt(0));
		assertEquals(3,l.top.getChildCount());
		assertEquals("#00FF00",bars.getCurrentStyle("t","background-color"));
		bars.startAnimation("t","alpha:0.5;duration:100");
		// 300 ms is well past the 100 ms duration, so alpha has reached its end value.
		idle(300);
		assertEquals("0.5",bars.getCurrentStyle("t","alpha"));
		bars.startAnimation("t","alpha:0.2;duration:1000");
		// Stopped before any time passes, so even after 2 s alpha keeps the 0.5 from before.
		bars.stopAnimation("t");
		idle(2000);
		assertEquals("0.5",bars.getCurrentStyle("t","alpha"));
		bars.remove("u");
		assertEquals(0,l.bottom.getChildCount());
		// Starting a page load removes every bar: the count drops to 0, middle empties, browserDiv
		// and innerLayout keep only their original child, and t's stored style reads as "".
		shadowOf(b).getWebViewClient().onPageStarted(b,f+"a.htm",null);
		idle();
		assertEquals(0,bars.size());
		assertEquals("0 1 1",l.middle.getChildCount()+" "+l.browserDiv.getChildCount()+" "+l.innerLayout.getChildCount());
		assertEquals("",bars.getStyle("t","alpha"));
	}

	@Test
	public void layoutStyleAndStatusBar(){
		yaoLayoutStyle s = (yaoLayoutStyle)js("yaoLayoutStyle");
		// The underscore name is accepted and read back under the hyphenated name.
		s.setStyle("background_color:#00ff00");
		assertEquals("#00ff00",s.getStyle("background-color"));
		assertEquals("#00FF00",s.getCurrentStyle("background-color"));
		s.startAnimation("alpha:0.5;duration:50");
		idle(200);
		assertEquals("0.5",s.getCurrentStyle("alpha"));
		yaoStatusBar sb = (yaoStatusBar)js("yaoStatusBar");
		ProgressBar pb = find(l.statusBar,ProgressBar.class);
		assertTrue(l.statusBar.isShown());
		sb.setAutoHide(true);
		// With autohide on, progress below 100 keeps the bar visible and 100 hides it as gone.
		shadowOf(b).getWebChromeClient().onProgressChanged(b,40);
		assertEquals(40,pb.getProgress());
		assertEquals("visible",sb.getCurrentStyle("visibility"));
		shadowOf(b).getWebChromeClient().onProgressChanged(b,100);
		assertEquals("gone",sb.getCurrentStyle("visibility"));
		sb.setAutoHide(false);
		// Turning autohide off shows the bar again.
		assertEquals(View.VISIBLE,l.statusBar.getVisibility());
		sb.setStyle("visibility:hidden;height:6px");
		lay();
		// While hidden the bar still takes its 6px height and full width in layout.
		assertEquals("480x6",l.statusBar.getWidth()+"x"+l.statusBar.getHeight());
		assertEquals("hidden",sb.getStyle("visibility"));
		assertEquals("hidden",sb.getCurrentStyle("visibility"));
		sb.setAutoHide(false);
		// Turning autohide off again, after visibility:hidden, gives GONE, and later progress no
		// longer shows the bar.
		assertEquals(View.GONE,l.statusBar.getVisibility());
		shadowOf(b).getWebChromeClient().onProgressChanged(b,50);
		assertEquals(View.GONE,l.statusBar.getVisibility());
	}

	@Test
	public void keys(){
		// On a page named ok8s.htm, Back goes to the page's bpp_keyback() and dispatchKeyEvent
		// reports it handled.
		b.loadUrl("file:///x/ok8s.htm");
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK),up = new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_BACK);
		assertTrue(a.dispatchKeyEvent(down));
		assertEquals("javascript:bpp_keyback()",last());
		b.loadUrl(f+"home.htm");
		shadowOf(b).pushEntryToHistory("a");
		shadowOf(b).pushEntryToHistory("b");
		// On home.htm with history, a down-up pair goes back once.
		a.dispatchKeyEvent(down);
		a.dispatchKeyEvent(up);
		assertEquals(1,shadowOf(b).getGoBackInvocations());
		a.dispatchKeyEvent(down);
		a.dispatchKeyEvent(up);
		idle();
		// The next Back press opens a dialog asking whether to quit.
		AlertDialog q = (AlertDialog)ShadowDialog.getLatestDialog();
		assertEquals(yaoLanguage.CONFIRM_QUIT,shadowOf(q).getMessage().toString());
	}

	@Test
	public void activityEvents(){
		Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse("https://example.org/n.htm"));
		c.newIntent(i);
		assertEquals("https://example.org/n.htm",last());
		int n0 = urls().size();
		// Sending the same view intent again adds no load.
		c.newIntent(i);
		assertEquals(n0,urls().size());
		// For this request code the result extra goes to onappresult as a quoted script string
		// with its quote escaped, so a"b arrives as "a\"b".
		a.onActivityResult(88801,-1,new Intent().putExtra("result","a\"b"));
		assertEquals("javascript:onappresult(88801,-1,\"a\\\"b\")",last());
		a.onActivityResult(88889,0,new Intent().putExtra("result","t"));
		assertEquals("javascript:onappresult(88889,0,\"t\")",last());
		// Other codes call onActivityResult only if the page defines it, passing each value as a
		// string; null data gives an empty string.
		a.onActivityResult(88890,1,null);
		assertEquals("javascript:if(typeof onActivityResult=='function'){onActivityResult(\"88890\",\"1\",\"\");}",last());
		// Without a result extra, the intent itself is passed as its URI form.
		a.onActivityResult(88800,1,new Intent("x"));
		assertTrue(last().contains("onActivityResult(\"88800\",\"1\",\"#Intent;action=x;end\")"));
		Configuration cf = new Configuration(a.getResources().getConfiguration());
		// Flips the orientation so configurationChange sees a real change; 2 below is
		// ORIENTATION_LANDSCAPE.
		cf.orientation = cf.orientation==Configuration.ORIENTATION_LANDSCAPE ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
		c.configurationChange(cf);
		assertEquals("javascript:if(typeof onScreenOrientationChanged=='function'){onScreenOrientationChanged(\""+(cf.orientation==2 ? "landscape" : "portrait")+"\");}",last());
		int[] n = {0,0,0};
		// The listeners are added after setup's resume, so only the calls below are counted.
		b.pauseListeners.add(() -> n[0]++);
		b.resumeListeners.add(() -> n[1]++);
		b.destroyListeners.add(() -> n[2]++);
		a.onLowMemory();
		assertTrue(shadowOf(b).wasClearCacheCalled());
		c.pause().resume().pause().stop().destroy();
		// Two pauses, one resume and one destroy give {2,1,1}.
		assertArrayEquals(new int[]{2,1,1},n);
		assertTrue(shadowOf(b).wasDestroyCalled());
		// After destroy the yaoMenu interface can no longer be found on the browser.
		assertNull(js("yaoMenu"));
	}

	@Test
	public void welcomeShowsTheIconOrSavedImageUntilThePageLoads() throws Exception {
		// The first dialog shown at startup is the welcome dialog, showing the launcher icon.
		Dialog w = ShadowDialog.getShownDialogs().get(0);
		assertTrue(w instanceof WelcomeDialog && w.isShowing());
		ImageView v = find(dv(w),ImageView.class);
		assertEquals("ic_launcher",a.getResources().getResourceEntryName(shadowOf(v.getDrawable()).getCreatedFromResId()));
		// The page finishing loading dismisses it.
		shadowOf(b).getWebViewClient().onPageFinished(b,f+"home.htm");
		assertFalse(w.isShowing());
		// A welcome.jpg in the data directory (the cache dir's parent) makes the next activity's
		// welcome dialog show that image, checked by its 7 px width.
		Bitmap.createBitmap(7,5,Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG,90,new FileOutputStream(a.getCacheDir().getParent()+"/welcome.jpg"));
		yaoActivity a2 = Robolectric.buildActivity(yaoActivity.class).setup().get();
		w = ShadowDialog.getLatestDialog();
		assertTrue(w instanceof WelcomeDialog && w.isShowing());
		assertEquals(7,((BitmapDrawable)find(dv(w),ImageView.class).getDrawable()).getBitmap().getWidth());
		// Any URL finishing loading dismisses it, not only home.htm.
		shadowOf(a2.layout.browser).getWebViewClient().onPageFinished(a2.layout.browser,"x");
		assertFalse(w.isShowing());
	}

	@Test
	public void scriptCallsFromThePageThreadReachTheScreen() throws Exception {
		yaoStatusBar sb = (yaoStatusBar)js("yaoStatusBar");
		yaoButtonBars bars = (yaoButtonBars)js("yaoButtonBars");
		// Bar t needs a menu t to exist before bars.create("t") runs on the thread.
		b.menu.create("t");
		b.loadUrl(f+"edit.htm");
		lay();
		Throwable[] e = {null};
		// The calls run on a separate thread, like calls made by page script, and any throwable is
		// caught so it can be checked on the test thread.
		Thread t = new Thread(() -> {try{
			sb.setStyle("visibility:hidden");
			sb.setAutoHide(false);
			bars.create("t");
			bars.setStyle("t","bar-position:middle");
			((yaoLayoutStyle)js("yaoLayoutStyle")).setStyle("padding:3px");
			b.menu.edit();
		}catch(Throwable x){e[0] = x;}});
		t.start();
		// The main looper is drained while the thread runs, so work the calls post to it can run
		// in the meantime.
		while(t.isAlive()){idle();Thread.sleep(5);}
		idle();
		assertNull(e[0]);
		assertEquals(View.GONE,l.statusBar.getVisibility());
		assertTrue(l.middle.getChildAt(0) instanceof ButtonBar);
		assertEquals(3,l.getPaddingTop());
		// edit() on edit.htm shows the same already-editing toast as the top-row button.
		assertEquals("已经在编辑状态下",ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void styleRulesAndWidgets(){
		// Keys are matched regardless of case and of _ versus -, and a value keeps any colons
		// after the first; the second parseStyle overrides padding and is appended to styleText.
		StyleSheet s = new StyleSheet(a).parseStyle("Border_Width:1 2 3;padding:4;label:a:b;bar_position:top;window-cancelable:false;c:#abc+transparent/2;w:fill_parent;h:10dp;x:12px")
			.parseStyle("padding:1 5;q:nothing");
		assertEquals("1 2 3",s.getStyle("border-width"));
		// Box values follow the CSS order top, right, bottom, left: three values 1 2 3 reuse the
		// second for the left, giving {1,2,3,2}, and two values 1 5 give {1,5,1,5}.
		assertArrayEquals(new int[]{1,2,3,2},s.getBox("border_width"));
		assertArrayEquals(new int[]{1,5,1,5},s.getBox("padding"));
		assertEquals("a:b",s.label);
		assertEquals("top",s.bar_position);
		assertEquals("false",s.window_cancelable);
		assertTrue(s.styleText.endsWith(";padding:1 5;q:nothing"));
		// #abc expands to 0xFFAABBCC, the part after + gives 0, and a value that is not a colour
		// gives null.
		assertArrayEquals(new int[]{0xFFAABBCC,0},s.getColors("c"));
		assertNull(s.getColors("q"));
		// fill_parent gives -1, 10dp is scaled by the display density, 12px stays 12, and an
		// unparseable value falls back to the default passed in.
		assertEquals(-1,s.getSize("w",0));
		assertEquals(Math.round(10*a.getResources().getDisplayMetrics().density),s.getSize("h",0));
		assertEquals(12,s.getSize("x",0));
		assertEquals(7,s.getSize("q",7));
		// Parsing on the clone leaves the original's label as it was.
		assertEquals("c a:b",s.clone().parseStyle("label:c").label+" "+s.label);
		LabelDiv d = new LabelDiv(a);
		d.setStyle("label:Hi;color:#ff0000;font-size:20px;text-align:center;border-width:2;padding:3;background-color:#000000+#ffffff;orientation:vertical;visibility:hidden");
		TextView tv = find(d,TextView.class);
		assertEquals("Hi",tv.getText().toString());
		assertEquals(0xFFFF0000,tv.getCurrentTextColor());
		assertEquals(20f,tv.getTextSize(),0);
		assertEquals(Gravity.CENTER,tv.getGravity());
		// The left padding of 5 is border-width 2 plus padding 3.
		assertEquals(5,d.getPaddingLeft());
		// Two colours joined by + make a GradientDrawable with black and white (-1).
		assertArrayEquals(new int[]{0xFF000000,-1},((GradientDrawable)d.getBackground()).getColors());
		assertEquals(LinearLayout.VERTICAL,d.innerLayout.getOrientation());
		// hidden maps to INVISIBLE, while none below maps to GONE.
		assertEquals(View.INVISIBLE,d.getVisibility());
		d.setStyle("visibility:none");
		assertEquals(View.GONE,d.getVisibility());
		b.menu.open("common_menu");
		idle();
		Tab tab = find(dv(ShadowDialog.getLatestDialog()),Tab.class);
		tv = find(tab,TextView.class);
		// Default look of a menu tab: 18 px black text aligned left and centred vertically, top
		// and bottom padding 15 and 16, and the image gone when the item has no icon.
		assertEquals(18f,tv.getTextSize(),0);
		assertEquals(Color.BLACK,tv.getCurrentTextColor());
		assertEquals(Gravity.LEFT|Gravity.CENTER_VERTICAL,tv.getGravity());
		assertEquals(16,tab.getPaddingBottom());
		assertEquals(15,tab.getPaddingTop());
		assertEquals(View.GONE,find(tab,ImageView.class).getVisibility());
		assertEquals(-1,((ColorDrawable)tab.getBackground()).getColor());
		tab.setPressed(true);
		// Pressing the tab swaps its flat white background for a GradientDrawable with 5 colours.
		assertEquals(5,((GradientDrawable)tab.getBackground()).getColors().length);
	}
}
