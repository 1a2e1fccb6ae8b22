package yao.core.browser.clazz;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;

import yao.core.browser.Browser;

/**
 * Listeners run, in the order added, each time the browser starts loading a page.
 */
public class PageStartedListeners {
	public interface PageStartedListener {
		public void run(Context context,Browser browser,String url,Bitmap favicon);
	}
	
	private final ArrayList<PageStartedListener> listeners = new ArrayList<PageStartedListener>();
	
	public void add(PageStartedListener listener){
		listeners.add(listener);
	}
	
	public void run(Context context,Browser browser,String url,Bitmap favicon){
		for(int i=0;i<listeners.size();i++){
			listeners.get(i).run(context,browser,url,favicon);
		}
	}
}
