package yao.core.widget;

import android.app.Dialog;
import android.view.View;
import android.view.Window;

import yao.core.browser.Browser;
import yao.core.style.StyleSheet;

/**
 * A dialog whose content is a Div sized by the style's width and height. The style's
 * window-cancelable and window-outside-cancelable apply; no title unless one is given.
 */
public class DivDialog extends Dialog {
	private final Div mDiv;
	
	public DivDialog(Browser browser,String title,String style){
		super(browser.getContext());
		StyleSheet s = new StyleSheet(getContext()).parseStyle(style);
		if(title==null || title.equals("")){
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}else{
			setTitle(title);
		}
		setCancelable(s.window_cancelable.equalsIgnoreCase("true"));
		setCanceledOnTouchOutside(s.window_outside_cancelable.equalsIgnoreCase("true"));
		mDiv = new Div(getContext());
		setContentView(mDiv,s.getLayoutParams());
	}
	
	public void addChild(View v){
		mDiv.addChild(v);
	}
	
	public void start(){
		show();
	}
}
