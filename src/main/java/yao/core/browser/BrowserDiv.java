package yao.core.browser;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import yao.core.widget.Div;

/**
 * A Div holding a browser that fills it. parent is the browser it opens from, null for the root.
 */
public class BrowserDiv extends Div {
	public final Browser browser;
	
	public BrowserDiv(Context context,Browser parent,String style){
		super(context);
		browser = new Browser(context,parent);
		browser.setLayoutParams(new LinearLayout.LayoutParams(
		  ViewGroup.LayoutParams.MATCH_PARENT,
		  ViewGroup.LayoutParams.MATCH_PARENT
		));
		addChild(browser);
		if(style!=null){
			setStyle(style);
		}
	}
}
