/*
 * Sets up a Browser through static init methods (url listeners, script interfaces, page events and
 * user agent), and clearInterfaceMemory undoes the interface and listener part. add registers an
 * interface on the browser and also records its name in a map keyed by browser, so
 * clearInterfaceMemory can later remove the names it added. Url listeners run in the order added
 * and the first to return true wins. initRiskyUrlListener claims any url some activity accepts, so
 * any loader added after it never sees those urls. initPredefinedJavaScriptInterface sets
 * browser.application, which Browser reads for its timeout, command prefix and home page.
 */
package yao.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.HashMap;

import yao.core.application.yaoApplication;
import yao.core.browser.Browser;
import yao.core.browser.clazz.JavascriptInterface;
import yao.core.layout.Layout;
import yao.core.layout.yaoButtonBars;
import yao.core.layout.yaoLayoutStyle;
import yao.core.layout.yaoStatusBar;
import yao.core.menu.yaoMenu;
import yao.core.storage.yaoAsset;
import yao.core.storage.yaoCursor;
import yao.multimedia.yaoAudioCapture;
import yao.multimedia.yaoAudioPlayer;
import yao.sensor.yaoSensorProximity;
import yao.sensor.yaoSensorTemperature;
import yao.service._Service;
import yao.service.bpp_push;
import yao.service.bpp_timeplay;

/**
 * Joins the browser to the application: url listeners, script interfaces and the user agent.
 */
public class yaoActivityInit {
	/**
	 * Interface names per browser. The map is static, so an entry (and the browser it keys) stays
	 * until clearInterfaceMemory is called for that browser.
	 */
	private static final HashMap<Browser,ArrayList<String>> interfaces = new HashMap<Browser,ArrayList<String>>();
	
	/**
	 * The list for a browser is created on first use, and the name is recorded before the browser
	 * registers the object under it.
	 */
	private static void add(Browser browser,JavascriptInterface object){
		if(!interfaces.containsKey(browser)){
			interfaces.put(browser,new ArrayList<String>());
		}
		interfaces.get(browser).add(object.getInterfaceName());
		browser.addJavascriptInterface(object,object.getInterfaceName());
	}
	
	/**
	 * Urls starting with one of the prefixes are loaded in the browser.
	 */
	private static void addLoader(Browser browser,final String... prefixes){
		browser.urlListeners.add(new Browser.UrlListener(){
			public boolean run(Browser browser,String url){
				for(String prefix:prefixes){
					if(url.toLowerCase().startsWith(prefix)){
						// Loading here and returning true stops later listeners from seeing the
						// url.
						browser.loadUrl(url);
						return true;
					}
				}
				return false;
			}
		});
	}
	
	//web and file pages open in the browser.
	public static void initBasicUrlListener(Browser browser){
		addLoader(browser,"http://","https://","file:","about:");
	}
	
	//content held in the url itself or by a content provider.
	public static void initContentUrlListener(Browser browser){
		addLoader(browser,"data:","content:");
	}
	
	//other schemes (tel:, mailto:, sms:, geo:, market: ...) go to the app that handles them.
	public static void initRiskyUrlListener(Browser browser){
		browser.urlListeners.add(new Browser.UrlListener(){
			public boolean run(Browser browser,String url){
				try{
					// Any url reaches this listener. When no activity handles it, startActivity
					// throws, and the false return lets Function.load report the url as
					// unsupported.
					browser.getContext().startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
					return true;
				}catch(Exception e){
					return false;
				}
			}
		});
	}
	
	/**
	 * EventList.run ignores names never added, so without this call the page never receives these
	 * three events.
	 */
	public static void initPredefinedJavaScriptInterface(Browser browser){
		browser.application = new yaoApplication(browser.getContext());
		browser.menu = new yaoMenu(browser);
		add(browser,browser.application);
		add(browser,browser.menu);
		browser.eventList.add("onScreenOrientationChanged");
		browser.eventList.add("onActivityResult");
		browser.eventList.add("onAjaxResult");
	}
	
	public static void initDefaultJavaScriptInterface(Layout layout){
		add(layout.browser,new yaoAsset(layout.browser));
		add(layout.browser,new yaoAudioPlayer(layout.browser));
		add(layout.browser,new yaoSensorProximity(layout.browser));
		add(layout.browser,new yaoSensorTemperature(layout.browser));
	}
	
	/**
	 * The status bar follows the page's load progress; with auto-hide on it shows only while loading.
	 */
	public static void initLayoutJavaScriptInterface(final Layout layout){
		add(layout.browser,new yaoButtonBars(layout));
		add(layout.browser,new yaoLayoutStyle(layout));
		add(layout.browser,new yaoStatusBar(layout));
		// Setting this client replaces any WebChromeClient set on the browser earlier.
		layout.browser.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view,int progress){
				layout.statusBar.setProgress(progress);
				if(layout.statusBarAutoHide){
					layout.statusBar.setVisibility(progress<100 ? View.VISIBLE : View.GONE);
				}
			}
		});
	}
	
	public static void initRiskyJavaScriptInterface(Layout layout){
		add(layout.browser,new yaoCursor(layout.browser));
		add(layout.browser,new yaoAudioCapture(layout.browser));
	}
	
	public static void initServiceJavaScriptInterface(Layout layout){
		add(layout.browser,new bpp_push(layout.browser));
		add(layout.browser,new bpp_timeplay(layout.browser));
		// Calling startService on a service that is already running delivers another start to it
		// rather than creating a second instance.
		layout.getContext().startService(new Intent(layout.getContext(),_Service.class));
	}
	
	public static void initUserAgent(Browser browser){
		String agent = yaoApplication.getUserAgent(browser.getContext());
		// An empty agent keeps the WebView's own default user agent.
		if(!agent.equals("")){
			browser.getSettings().setUserAgentString(agent);
		}
	}
	
	public static void clearInterfaceMemory(Browser browser){
		// remove returns null for a browser never passed to add, which the loop condition guards.
		// Url listeners are cleared either way.
		ArrayList<String> names = interfaces.remove(browser);
		for(int i=0;names!=null&&i<names.size();i++){
			browser.removeJavascriptInterface(names.get(i));
		}
		browser.urlListeners.clear();
	}
}
