/*
 * Gives page script, under prefix+"LayoutStyle", style and animation control of the root view.
 * setStyle applies the style on the UI thread and blocks the caller until it is done; the getters
 * read either the style sheet or the view's current value, with null turned into "".
 */
package yao.core.layout;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicBoolean;

import yao.core.browser.Browser;
import yao.core.browser.clazz.JavascriptInterface;
import yao.core.browser.clazz.RootViewInterface;

public class yaoLayoutStyle implements JavascriptInterface {
	public  final static String INTERFACE_NAME = "LayoutStyle";
	
	private final RootViewInterface mLayout;
	private final Browser mBrowser;
	private final Activity mActivity;
	
	public String getInterfaceName(){return mBrowser.application.resources.prefix+INTERFACE_NAME;}
	public JavascriptInterface getInheritInterface(Browser childBrowser){return this;}
	public JavascriptInterface getNewInterface(Browser childBrowser){return null;}
	
	public yaoLayoutStyle(RootViewInterface layout){
		this.mLayout = layout;
		this.mBrowser = this.mLayout.getBrowser();
		// The browser's context must be an Activity, because runOnUiThread is needed for setStyle.
		this.mActivity = (Activity)this.mBrowser.getContext();
		return;
	}
	
	//layout style.
	public void setStyle(final String style){
		final AtomicBoolean syncTag = new AtomicBoolean(false);
		
		this.mActivity.runOnUiThread(new Runnable(){
			public void run(){
				mLayout.setStyle(style);
				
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
		// Declared value from the style sheet, whereas getCurrentStyle asks the view itself.
		rtn = mLayout.getStyleSheet().getStyle(name);
		if(rtn==null){rtn="";}
		return rtn;
	}
	public String getCurrentStyle(final String name){
		String rtn = "";
		rtn = mLayout.getStyle(name);
		if(rtn==null){rtn="";}
		return rtn;
	}
	
	public void startAnimation(String newStyle){
		mLayout.startAnimation(newStyle);
		return;
	}
	
	public void stopAnimation(){
		mLayout.stopAnimation();
		return;
	}
}
