/*
 * Hosts the pages together with their listener lists and the bridge that raises page events. The
 * WebViewClient sends every navigation to Function.load; at each page start it arms a timeout of
 * application.getTimeout() seconds and runs pageStartedListeners, and the finish callback cancels
 * the timeout. EventList turns a name and its arguments into a javascript: url sent back through
 * Function.load, and ActivityResult raises onActivityResult that way. exception reports errors on
 * the UI thread. A child browser takes application and menu from its parent through
 * getInheritInterface.
 */
package yao.core.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.net.URI;
import java.util.ArrayList;

import org.json.JSONObject;

import yao.activity.WelcomeDialog;
import yao.core.application.yaoApplication;
import yao.core.browser.clazz.PageStartedListeners;
import yao.core.menu.yaoMenu;

/**
 * The WebView that shows the pages. Every page URL goes through function.load, which runs the
 * application's own commands (prefix:reload, prefix:home_setup) and javascript:, and hands the rest
 * to the url listeners.
 */
public class Browser extends WebView {
	public final Function function = new Function();
	public yaoApplication application;
	public yaoMenu menu;
	public final EventList eventList = new EventList();
	public final UrlListeners urlListeners = new UrlListeners();
	public final PageStartedListeners pageStartedListeners = new PageStartedListeners();
	public final RunnableList pauseListeners = new RunnableList();
	public final RunnableList resumeListeners = new RunnableList();
	public final RunnableList destroyListeners = new RunnableList();
	public final ActivityResult activityResult = new ActivityResult();
	public final GarbageCollector garbageCollector = new GarbageCollector();
	public Intent initIntent;
	/**
	 * Chooses between a dialog and a toast in exception.
	 */
	public boolean allowErrorDialog = true;
	
	/**
	 * Posted at each page start. If onPageFinished doesn't remove it first, the load is stopped
	 * and reported with its url.
	 */
	private final Runnable timeoutRunnable = new Runnable(){
		public void run(){
			stopLoading();
			exception("Browser","Timeout: "+getUrl());
		}
	};
	
	public Browser(Context context,Browser parent){
		super(context);
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setDefaultTextEncodingName(yaoApplication.getDefaultEncoding(context));
		if(parent!=null){
			// The parent must already have application and menu set. A null from
			// getInheritInterface leaves application null, and then no timeout is armed and the
			// prefix falls back to yao.
			application = (yaoApplication)parent.application.getInheritInterface(this);
			menu = (yaoMenu)parent.menu.getInheritInterface(this);
		}
		setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,String url){
				// Returning true stops WebView from loading the url itself; load and the listeners
				// decide whether it is loaded here.
				function.load(url);
				return true;
			}
			@Override
			public void onPageStarted(WebView view,String url,Bitmap favicon){
				// Removing first keeps at most one timeout pending when a new page starts before
				// the previous one finished.
				removeCallbacks(timeoutRunnable);
				if(application!=null){
					postDelayed(timeoutRunnable,application.getTimeout()*1000L);
				}
				pageStartedListeners.run(getContext(),Browser.this,url,favicon);
			}
			@Override
			public void onPageFinished(WebView view,String url){
				removeCallbacks(timeoutRunnable);
				WelcomeDialog.hideWelcome();
			}
		});
	}
	
	public class Function {
		/**
		 * Safe from any thread: the work is posted to the UI thread.
		 */
		public void load(final String url){
			if(Looper.myLooper()!=Looper.getMainLooper()){
				post(new Runnable(){public void run(){load(url);}});
				return;
			}
			// The fallback is the same value as Resource.prefix.
			String prefix = application==null ? "yao" : application.resources.prefix;
			// This match is case-sensitive, unlike javascript: below; e.g. yao:reload reloads, and
			// yao:foo is reported as unknown.
			if(url.startsWith(prefix+":")){
				String command = url.substring(prefix.length()+1);
				if(command.equals("reload")){
					reload();
				}else if(command.equals("home_setup")){
					// home_setup needs application, since the home page comes from its resources.
					load(application.resources.home);
				}else{
					exception("Browser","Unknown command: "+url);
				}
			}else if(url.toLowerCase().startsWith("javascript:")){
				loadUrl(url);
			}else if(!urlListeners.run(Browser.this,urlListeners.getAbsoluteUrl(url))){
				exception("Browser","Unsupported url: "+url);
			}
		}
		public void goBack(){
			if(canGoBack()){
				Browser.this.goBack();
			}
		}
		public void goForward(){
			if(canGoForward()){
				Browser.this.goForward();
			}
		}
	}
	
	/**
	 * Page events: a named event calls the page's function of that name, if the page defines one.
	 */
	public class EventList {
		private final ArrayList<String> names = new ArrayList<String>();
		public void add(String name){
			if(!names.contains(name)){
				names.add(name);
			}
		}
		public void run(String name){
			run(name,new String[0]);
		}
		public void run(String name,String[] args){
			if(!names.contains(name)){
				return;
			}
			StringBuilder arguments = new StringBuilder();
			for(int i=0;i<args.length;i++){
				// JSONObject.quote makes each argument an escaped string literal, e.g.
				// {"1","a\"b"} becomes "1","a\"b".
				arguments.append(i==0 ? "" : ",").append(JSONObject.quote(args[i]));
			}
			// The typeof check makes an event the page doesn't define a no-op rather than a script
			// error.
			function.load("javascript:if(typeof "+name+"=='function'){"+name+"("+arguments+");}");
		}
	}
	
	public interface UrlListener {
		/**
		 * Returns true when it has handled the url.
		 */
		public boolean run(Browser browser,String url);
	}
	
	public class UrlListeners {
		private final ArrayList<UrlListener> listeners = new ArrayList<UrlListener>();
		public void add(UrlListener listener){
			listeners.add(listener);
		}
		public boolean run(Browser browser,String url){
			for(int i=0;i<listeners.size();i++){
				if(listeners.get(i).run(browser,url)){
					return true;
				}
			}
			return false;
		}
		public void clear(){
			listeners.clear();
		}
		/**
		 * A url without a scheme is resolved against the current page.
		 */
		public String getAbsoluteUrl(String url){
			String base = getUrl();
			// Returned unchanged: null or empty urls, urls with a scheme (the same pattern as
			// yaoUrl), and any url while no page is loaded.
			if(url==null||url.equals("")||base==null||url.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*")){
				return url;
			}
			try{
				String rtn = URI.create(base).resolve(url).toString();
				//URI drops the empty authority of file:///
				return rtn.startsWith("file:/")&&!rtn.startsWith("file://") ? "file://"+rtn.substring(5) : rtn;
			}catch(Exception e){
				// URI.create throws on a malformed base or url; the url is then kept as given.
				return url;
			}
		}
	}
	
	public class RunnableList {
		private final ArrayList<Runnable> runnables = new ArrayList<Runnable>();
		public void add(Runnable runnable){
			runnables.add(runnable);
		}
		public void run(){
			for(int i=0;i<runnables.size();i++){
				// A failing runnable is reported and the rest still run.
				try{runnables.get(i).run();}catch(Exception e){exception("Browser",e);}
			}
		}
	}
	
	/**
	 * Results the activity doesn't handle itself reach the page as onActivityResult(request,result,data).
	 */
	public class ActivityResult {
		public void run(int requestCode,int resultCode,Intent data){
			// data is sent as its intent: URI text, or as an empty string when null, so the page
			// always gets three string arguments.
			eventList.run("onActivityResult",new String[]{String.valueOf(requestCode),String.valueOf(resultCode),data==null ? "" : data.toUri(0)});
		}
	}
	
	public class GarbageCollector {
		public void freeMemory(){
			// false clears only the in-memory cache and keeps the disk files.
			clearCache(false);
			System.gc();
		}
	}
	
	/**
	 * Logged, then shown in a dialog, or in a toast when error dialogs are not allowed.
	 */
	public void exception(final String source,final String message){
		// Logged at once on the calling thread. getContext() must be an Activity, as the cast
		// below requires.
		Log.e(source,message);
		((Activity)getContext()).runOnUiThread(new Runnable(){
			public void run(){
				if(allowErrorDialog){
					new AlertDialog.Builder(getContext()).setTitle(source).setMessage(message)
						.setPositiveButton(android.R.string.ok,null).show();
				}else{
					Toast.makeText(getContext(),source+": "+message,Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	public void exception(String source,Exception e){
		exception(source,String.valueOf(e));
	}
	
	/**
	 * Back goes back in the history, and with no history left asks to quit; menu opens the options menu.
	 */
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(canGoBack()){
				goBack();
			}else{
				application.confirmQuit();
			}
			// Returning true consumes the key, so the activity doesn't see back or menu.
			return true;
		}else if(keyCode==KeyEvent.KEYCODE_MENU){
			((Activity)getContext()).openOptionsMenu();
			return true;
		}
		return false;
	}
	
	public void onDestroy(){
		// Cancelled first so the timeout can't fire on a destroyed view. Listeners run before
		// destroy() while the view is still usable.
		removeCallbacks(timeoutRunnable);
		destroyListeners.run();
		if(application.getAutoClearCache()){
			clearCache(true);
		}
		destroy();
	}
}
