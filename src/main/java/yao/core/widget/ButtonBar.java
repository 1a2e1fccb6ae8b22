package yao.core.widget;

import android.app.Activity;

import yao.core.menu.PopMenu;

/**
 * A TabBar styled from its menu's style; bar_position and index of styleSheet say where it goes.
 */
public class ButtonBar extends TabBar {
	public ButtonBar(Activity activity,PopMenu menu){
		super(activity,menu);
	}
	
	public void setBarStyle(String style){
		setStyle(style);
	}
}
