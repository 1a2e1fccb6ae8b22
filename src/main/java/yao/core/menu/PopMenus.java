/*
 * Keeps PopMenu instances in insertion order and finds, removes or destroys them by string id. get
 * returns the first match or null, and it throws on a null id.
 */
package yao.core.menu;

import java.util.ArrayList;

public class PopMenus{
	public final ArrayList<PopMenu> menus;
	
	public PopMenus(){
		menus = new ArrayList<PopMenu>();
	}
	
	public void add(PopMenu popMenu){
		menus.add(popMenu);
	}
	public PopMenu get(String id){
		PopMenu result = null;
		for(int i=0;i<menus.size();i++){
			result = menus.get(i);
			if(id.equals(result.id)){
				break;
			}
			result = null;
		}
		return result;
	}
	public void remove(String id){
		PopMenu menu;
		for(int i=0;i<menus.size();i++){
			menu = menus.get(i);
			if(id.equals(menu.id)){
				menus.remove(i);
			}
		}
	}
	public void destroy(){
		for(int i=0;i<menus.size();i++){
			// Each destroy runs in its own catch, so one failing menu does not stop the others.
			try{menus.get(i).destroy();}catch(Exception e){}
		}
	}
}
