/*
 * Gives page script, under prefix+"StatusBar", control of Layout.statusBar: restyling, reading
 * styles, animation and the auto-hide flag. It needs the concrete Layout, not RootViewInterface,
 * to reach the statusBar and statusBarAutoHide fields. Like the other interfaces, setStyle blocks
 * until the UI thread has applied the style.
 */
package yao.core.layout;

import android.app.Activity;
import android.view.View;

import java.util.concurrent.atomic.AtomicBoolean;

import yao.core.browser.Browser;
import yao.core.browser.clazz.JavascriptInterface;

public class yaoStatusBar implements JavascriptInterface {
	public  final static String INTERFACE_NAME = "StatusBar";
	
	private final Layout mLayout;
	private final Activity mActivity;
	
	public String getInterfaceName(){return mLayout.browser.application.resources.prefix+INTERFACE_NAME;}
	public JavascriptInterface getInheritInterface(Browser childBrowser){return this;}
	public JavascriptInterface getNewInterface(Browser childBrowser){return null;}
	
	public yaoStatusBar(Layout layout){
		this.mLayout = layout;
		this.mActivity = (Activity)this.mLayout.getContext();
		return;
	}
	
	public void setStyle(final String style){
		final AtomicBoolean syncTag = new AtomicBoolean(false);
		
		this.mActivity.runOnUiThread(new Runnable(){
			public void run(){
				mLayout.statusBar.setStyle(style);
				
				// Failures applying layout params are ignored, so the flag is still set and the
				// waiting caller is released.
				try{mLayout.statusBar.setLayoutParams(mLayout.statusBar.styleSheet.getLayoutParams());}catch(Exception e){}
				
				syncTag.set(true);
				return;
			}
		});
		
		//wait for the ui thread
		while(!syncTag.get()){
			try{
				Thread.sleep(20);
			}catch(Exception e){
			}
		}
		return;
	}
	
	public String getStyle(final String name){
		String rtn = "";
		rtn = mLayout.statusBar.styleSheet.getStyle(name);
		if(rtn==null){rtn="";}
		return rtn;
	}
	
	public String getCurrentStyle(final String name){
		String rtn = "";
		rtn = mLayout.statusBar.getStyle(name);
		if(rtn==null){rtn="";}
		return rtn;
	}
	
	public void startAnimation(String newStyle){
		mLayout.statusBar.animate(mLayout.browser,newStyle);
		return;
	}
	
	public void stopAnimation(){
		mLayout.statusBar.stopAnimate();
		return;
	}
	
	/**
	 * Stores the flag; turning it off shows or hides the bar once from its declared visibility,
	 * read on the calling thread while the change is posted without waiting.
	 */
	public void setAutoHide(boolean autoHide){this.mLayout.statusBarAutoHide=autoHide;if(!autoHide){
		//deal show one time.
		String visibility=mLayout.statusBar.styleSheet.visibility.toLowerCase();
		//on the ui thread: the page calls this on its own thread.
		this.mActivity.runOnUiThread(new Runnable(){public void run(){
		// Lowercased first, so "Hidden" and "gone" both give GONE; any other value makes the bar
		// visible.
		if(visibility.equals("hidden")){
			mLayout.statusBar.setVisibility(View.GONE);
		}else if(visibility.equals("gone")){
			mLayout.statusBar.setVisibility(View.GONE);
		}else{
			mLayout.statusBar.setVisibility(View.VISIBLE);
		}
		}});
	}}
	public boolean isAutoHide(){return this.mLayout.statusBarAutoHide;}
}
