package yao.core.browser.clazz;

import android.graphics.Rect;
import android.view.View;

import yao.core.browser.Browser;
import yao.core.style.StyleSheet;

/**
 * The root view of an activity: it holds the browser and places other views around it.
 */
public interface RootViewInterface {
	public Browser getBrowser();
	public View getView();
	public Rect getRect();
	public void addChild(String where,int offset,View view_child);
	public void removeChild(String where,View view_child);
	public void setStyle(String style);
	public StyleSheet getStyleSheet();
	public String getStyle(String name);
	public void startAnimation(String newStyle);
	public void stopAnimation();
}
