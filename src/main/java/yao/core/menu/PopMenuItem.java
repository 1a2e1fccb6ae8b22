/*
 * Holds one menu entry: an id, optional down and up actions, and three StyleSheets for normal,
 * pressed and selected states. The pressed and selected sheets start as clones of normal and then
 * parse their own style text on top.
 */
package yao.core.menu;

import android.content.Context;

import yao.core.style.StyleSheet;

public class PopMenuItem{
	public final String id;
	public final StyleSheet styleNormal,stylePressed,styleSelected;
	public Runnable    downRunnable = null;
	public Runnable    upRunnable = null;
	public PopMenuItem(Context context,String _id,Runnable _upRunnable,String _style){
		this(context,_id,null,_upRunnable,_style,_style,_style);
	}
	public PopMenuItem(Context context,String _id,Runnable _upRunnable,String _styleNormal,String _stylePressed,String _styleSelected){
		this(context,_id,null,_upRunnable,_styleNormal,_stylePressed,_styleSelected);
	}
	public PopMenuItem(Context context,String _id,Runnable _downRunnable,Runnable _upRunnable,String _styleNormal,String _stylePressed,String _styleSelected){
		id            =  _id;
		
		styleNormal   =  new StyleSheet(context).parseStyle(_styleNormal);
		// Example: a normal style "label:Home;" with a pressed style "" gives a pressed sheet
		// still labelled Home; the one-style constructor passes the same text to all three.
		stylePressed  =  styleNormal.clone().parseStyle(_stylePressed);
		styleSelected   =  styleNormal.clone().parseStyle(_styleSelected);
		
		downRunnable  =  _downRunnable;
		upRunnable    =  _upRunnable;
	}
	public void destroy(){
		styleNormal.destroy();
		stylePressed.destroy();
		styleSelected.destroy();
	}
}
