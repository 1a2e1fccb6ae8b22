/*
 * Lets page script create and drive ButtonBar views built from the browser's named PopMenus, keyed
 * by menu id, under the name prefix+"ButtonBars". Each view change runs on the UI thread through
 * runOnUiThread while the calling thread polls an AtomicBoolean every 20 ms, so create, remove and
 * setStyle return only after the change is done. The map is shared by the script thread and the UI
 * thread, hence the synchronized map. A page-start listener removes all bars, so each new page
 * begins with none.
 */
package yao.core.layout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import yao.core.browser.Browser;
import yao.core.browser.clazz.JavascriptInterface;
import yao.core.browser.clazz.PageStartedListeners;
import yao.core.browser.clazz.RootViewInterface;
import yao.core.menu.PopMenu;
import yao.core.utilities.Utilities;
import yao.core.widget.ButtonBar;

public class yaoButtonBars implements JavascriptInterface {
	public  final static String INTERFACE_NAME = "ButtonBars";
	
	private final RootViewInterface mLayout;
	private final Browser mBrowser;
	private final Activity mActivity;
	private final Map<String,ButtonBar> mMap;
	
	public String getInterfaceName(){return mBrowser.application.resources.prefix+INTERFACE_NAME;}
	/**
	 * Child browsers get this same instance, so they share one set of bars.
	 */
	public JavascriptInterface getInheritInterface(Browser childBrowser){return this;}
	public JavascriptInterface getNewInterface(Browser childBrowser){return null;}
	
	public yaoButtonBars(RootViewInterface layout){
		this.mLayout = layout;
		this.mBrowser = this.mLayout.getBrowser();
		this.mActivity = (Activity)this.mBrowser.getContext();
		
		// Synchronized because the script thread reads it while the UI thread puts and removes
		// entries.
		this.mMap = Collections.synchronizedMap(new HashMap<String,ButtonBar>());
		
		//remove all bars when a new page starts loading
		this.mBrowser.pageStartedListeners.add(new PageStartedListeners.PageStartedListener(){
			public void run(final Context context,final Browser browser,final String url,final Bitmap favicon){
				((Activity)context).runOnUiThread(new Runnable(){
					public void run(){
						// Runs on the UI thread, where runOnUiThread executes its runnable at
						// once, so remove() finds its flag already set and does not wait.
						yaoButtonBars.this.remove();
						return;
					}
				});
				return;
			}
		});
		return;
	}
	
	public boolean exists(String menuId){
		return this.mMap.containsKey(menuId);
	}
	/**
	 * Builds a JSON-style array of quoted ids, e.g. ids a and b give ["a","b"], and an empty map
	 * gives []; iterating a synchronized map's key set needs the lock on the map.
	 */
	public String getIds(){
		String rtn = "";
		Set<String> ids = this.mMap.keySet();
		synchronized(this.mMap){//the ui thread adds and removes bars
			for(Iterator<String> it=ids.iterator();it.hasNext();){
				if(!rtn.equals("")){rtn+=",";}
				rtn+="\""+it.next()+"\"";
			}
		}
		return "["+rtn+"]";
	}
	public int size(){
		return this.mMap.size();
	}
	
	public void create(final String menuId){
		// Does nothing for a null or empty id or one the browser's menu does not know; the old bar
		// is removed first so re-creating replaces it.
		if(menuId!=null && !menuId.equals("") && this.mBrowser.menu.exists(menuId)){
			remove(menuId);
			
			final AtomicBoolean syncTag = new AtomicBoolean(false);
			
			this.mActivity.runOnUiThread(new Runnable(){
				public void run(){
					PopMenu menu = mBrowser.menu.menus.get(menuId);
					ButtonBar bar = new ButtonBar(mActivity,menu);
					// The bar goes into the container named by its style's bar_position, at its
					// index or, without a valid index, at the end.
					mLayout.addChild(bar.styleSheet.bar_position,Utilities.getInt(bar.styleSheet.index,-1),bar);
					
					mMap.put(menuId,bar);
					
					syncTag.set(true);
					return;
				}
			});
			
			//wait for the ui thread
			while(!syncTag.get()){
				// Sleep errors, interruption included, are swallowed and polling goes on until the
				// UI thread sets the flag.
				try{
					Thread.sleep(20);
				}catch(Exception e){
				}
			}
		}
		return;
	}
	public void remove(){
		final AtomicBoolean syncTag = new AtomicBoolean(false);
		this.mActivity.runOnUiThread(new Runnable(){
			public void run(){
				Set<String> keys = mMap.keySet();
				Iterator<String> it = keys.iterator();
				while(it.hasNext()){
					// Each bar is removed from the container its current bar_position names before
					// the map is cleared.
					ButtonBar buttonBar = mMap.get(it.next());
					mLayout.removeChild(buttonBar.styleSheet.bar_position,buttonBar);
				}
				
				mMap.clear();
				
				syncTag.set(true);
				return;
			}
		});
		while(!syncTag.get()){
			try{
				Thread.sleep(20);
			}catch(Exception e){
			}
		}
		return;
	}
	public void remove(final String id){
		// Looked up on the calling thread; an unknown id returns at once without posting anything.
		final ButtonBar buttonBar = this.mMap.get(id);
		if(buttonBar!=null){
			final AtomicBoolean syncTag = new AtomicBoolean(false);
			this.mActivity.runOnUiThread(new Runnable(){
				public void run(){
					mLayout.removeChild(buttonBar.styleSheet.bar_position,buttonBar);
					
					mMap.remove(id);
					
					syncTag.set(true);
					return;
				}
			});
			while(!syncTag.get()){
				try{
					Thread.sleep(20);
				}catch(Exception e){
				}
			}
		}
		return;
	}
	
	public void setStyle(final String id,final String style){
		final ButtonBar buttonBar = this.mMap.get(id);
		if(buttonBar!=null){
			final AtomicBoolean syncTag = new AtomicBoolean(false);
			this.mActivity.runOnUiThread(new Runnable(){
				public void run(){
					// Removed before restyling and added again afterwards, because the new style
					// may change bar_position or index and the bar must leave its old container
					// first.
					mLayout.removeChild(buttonBar.styleSheet.bar_position,buttonBar);
					
					buttonBar.setBarStyle(style);
					mLayout.addChild(buttonBar.styleSheet.bar_position,Utilities.getInt(buttonBar.styleSheet.index,-1),buttonBar);
					
					syncTag.set(true);
					return;
				}
			});
			while(!syncTag.get()){
				try{
					Thread.sleep(20);
				}catch(Exception e){
				}
			}
		}
		return;
	}
	public String getStyle(final String id,final String name){
		String rtn = "";
		ButtonBar buttonBar = this.mMap.get(id);
		if(buttonBar!=null){
			// Value from the bar's style sheet; getCurrentStyle below asks the view instead; null
			// and an unknown id both give "".
			rtn = buttonBar.styleSheet.getStyle(name);
			if(rtn==null){rtn="";}
		}
		return rtn;
	}
	public String getCurrentStyle(final String id,final String name){
		String rtn = "";
		ButtonBar buttonBar = this.mMap.get(id);
		if(buttonBar!=null){
			rtn = buttonBar.getStyle(name);
			if(rtn==null){rtn="";}
		}
		return rtn;
	}
	
	public void startAnimation(String id,String newStyle){
		ButtonBar buttonBar = this.mMap.get(id);
		if(buttonBar!=null){
			// Runs on the calling thread without waiting, unlike the methods that change views.
			buttonBar.animate(mBrowser,newStyle);
		}
		return;
	}
	
	public void stopAnimation(String id){
		ButtonBar buttonBar = this.mMap.get(id);
		if(buttonBar!=null){
			buttonBar.stopAnimate();
		}
		return;
	}
}
