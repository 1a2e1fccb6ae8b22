/*
 * Holds a named, ordered list of PopMenuItem entries and a parsed StyleSheet, and shows them as an
 * AlertDialog or as a DivDialog, depending on the sheet's window_type. open posts all view work to
 * the activity's UI thread and builds a TabBar from this menu. Each tab is wired so that a tap
 * also dismisses the dialog. The same items feed composeOptionsMenu, which copies them into an
 * Android options Menu and uses list positions as item ids. Both dialog kinds call the shared
 * cancelRunnable and dismissRunnable from their listeners.
 */
package yao.core.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;

import yao.core.browser.Browser;
import yao.core.style.StyleSheet;
import yao.core.widget.DivDialog;
import yao.core.widget.Tab;
import yao.core.widget.TabBar;

public class PopMenu{
	public final String                  id;
	public final ArrayList<PopMenuItem>  items;
	public final StyleSheet              styleSheet;
	/**
	 * Supplies screen coordinates for the DivDialog window; run() must return at least two values,
	 * x then y, and a negative entry keeps the window's current value for that axis.
	 */
	public abstract static class DynamicLocation{
		public abstract int[] run();
	}
	
	/**
	 * Called from the cancel and dismiss listeners inside a catch that swallows exceptions, so
	 * either one may stay null.
	 */
	public Runnable    cancelRunnable   =  null;
	public Runnable    dismissRunnable  =  null;
	
	public DynamicLocation dynamicLocation = null;
	
	private final Browser mBrowser;
	
	public PopMenu(Browser browser,String _id,String _style){
		id                        =  _id;
		mBrowser                  =  browser;
		// Parsed once here; window_type, window_cancelable and window_outside_cancelable on this
		// sheet later decide how open shows the menu.
		styleSheet                =  new StyleSheet(browser.getContext()).parseStyle(_style);
		items                     =  new ArrayList<PopMenuItem>();
	}
	
	public void add(PopMenuItem item){
		if(item != null){
			items.add(item);
		}
	}
	/**
	 * Linear search that returns the first item whose id equals the argument, or null; a null
	 * argument throws because equals is called on it.
	 */
	public PopMenuItem get(String id){
		PopMenuItem result = null;
		for(int i=0;i<items.size();i++){
			result = items.get(i);
			if(id.equals(result.id)){
				break;
			}
			result = null;
		}
		return result;
	}
	public void remove(String id){
		PopMenuItem item;
		for(int i=0;i<items.size();i++){
			item = items.get(i);
			if(id.equals(item.id)){
				// Decrementing i after removal re-checks the element that shifted into this slot,
				// so consecutive items with the same id are all removed.
				items.remove(i--);
			}
		}
	}
	
	/**
	 * Looks the item up by id, which yaoMenu.addItem sets to the absolute up URL; unknown URLs and
	 * items without an upRunnable are ignored.
	 */
	public void run(Browser browser,String upUrl){
		PopMenuItem item = get(upUrl);
		if(item != null && item.upRunnable != null){
			item.upRunnable.run();
		}
	}
	
	public void open(final Browser browser){
		Context context = browser.getContext();
		final PopMenu _this = this;
		
		((Activity)context).runOnUiThread(new Runnable(){
			public void run(){
				
				// A window-type of "context", as in yaoMenu's default options style, selects the
				// AlertDialog; any other value uses DivDialog.
				if(PopMenu.this.styleSheet.window_type.equalsIgnoreCase("context")){
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					final AlertDialog dialog = builder.create();
					dialog.setInverseBackgroundForced(true);
					
					dialog.setIcon(browser.application.icon);
					dialog.setTitle(Html.fromHtml(PopMenu.this.styleSheet.label));
					// Shared defaults for every tab in the AlertDialog; the normal and pressed
					// styles below append a background and then parse the item's own style text
					// last.
					StringBuilder contextStyle = new StringBuilder();
					contextStyle.append("white-space:normal;");
					contextStyle.append("font-size:18px;");
					contextStyle.append("border-width:0 0 1 0;");
					contextStyle.append("border-bottom-color:#888888+#FFFFFF/2;");
					contextStyle.append("height:wrapcontent;");
					contextStyle.append("color:#000000;");
					contextStyle.append("icon-visibility:hidden;");
					contextStyle.append("padding:15px;");
					contextStyle.append("text-align:left;");
					
					
					TabBar par = new TabBar(context,_this,"orientation:vertical;background-color:#FFFFFF;border-width:0;overflow-y:visible;scrollbar-y:visible;" + PopMenu.this.styleSheet.styleText);
					
					
					
					par.setMinimumWidth(320);
					Tab tab;
					// Child i is styled from items.get(i), so the child count must not exceed the
					// item count or get throws; each tab gets a runnable that dismisses the
					// dialog.
					for(int i=0;i<par.mContainer.getChildCount();i++){
						tab = (Tab)par.mContainer.getChildAt(i);
						tab.extraRunnable = new Runnable(){public void run(){dialog.dismiss();}};
						tab.styleNormal.parseStyle(contextStyle.toString() + "background-color:#FFFFFF;").parseStyle(items.get(i).styleNormal.styleText);
						tab.stylePressed.parseStyle(contextStyle.toString() + "background-color:#DD8500+#FF9900+#FF9900+#FF9900+#DD8500;").parseStyle(items.get(i).stylePressed.styleText);
						tab.setSelected(false);
					}
					
					
					// Each flag is on only when the value is the text "true", ignoring case; any
					// other value leaves it off.
					dialog.setCancelable(PopMenu.this.styleSheet.window_cancelable.equalsIgnoreCase("true"));
					dialog.setCanceledOnTouchOutside(PopMenu.this.styleSheet.window_outside_cancelable.equalsIgnoreCase("true"));
					dialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event){
							// Returning true consumes the search key so it skips default handling;
							// every other key is passed on.
							if(keyCode == KeyEvent.KEYCODE_SEARCH){
								return true;
							}
							return false;
						}
					});
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
						@Override
						public void onCancel(DialogInterface dialog){
							try{cancelRunnable.run();}catch(Exception e){}
						}
					});
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
						@Override
						public void onDismiss(DialogInterface dialog){
							try{dismissRunnable.run();}catch(Exception e){}
						}
					});
					
					
					dialog.setView(par);
					
					dialog.show();
					
				}else{
					final DivDialog dialog = new DivDialog(browser,null,PopMenu.this.styleSheet.styleText);
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
						@Override
						public void onCancel(DialogInterface dialog){
							try{cancelRunnable.run();}catch(Exception e){}
						}
					});
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
						@Override
						public void onDismiss(DialogInterface dialog){
							try{dismissRunnable.run();}catch(Exception e){}
						}
					});
					// Installed only for cancelable menus. When yaoMenu reports its options menu
					// open, the back key closes that menu; otherwise it dismisses this dialog. The
					// key is consumed in both cases.
					if(PopMenu.this.styleSheet.window_cancelable.equalsIgnoreCase("true")){
						dialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
							@Override
							public boolean onKey(DialogInterface dialog,int keyCode,KeyEvent event){
								if(keyCode == KeyEvent.KEYCODE_BACK){
									if(mBrowser.menu.isOptionsMenuOpen){
										((Activity)browser.getContext()).closeOptionsMenu();
									}else{
										dialog.dismiss();
									}
									return true;
								}
								return false;
							}
						});
					}
					TabBar par = new TabBar(context,_this);
					Tab tab;
					for(int i=0;i<par.mContainer.getChildCount();i++){
						tab = (Tab)par.mContainer.getChildAt(i);
						tab.extraRunnable = new Runnable(){public void run(){dialog.dismiss();}};
						tab.setSelected(false);
					}
					dialog.addChild(par);
					
					dialog.start();
					// Applied after start(); gravity is pinned to LEFT|TOP so offsets count from
					// the top-left, e.g. a location of {-1, 200} keeps the current x and sets y to
					// 200.
					if(dynamicLocation != null){
						Window window = dialog.getWindow();
						WindowManager.LayoutParams wl = window.getAttributes();
						wl.gravity = Gravity.LEFT | Gravity.TOP;
						int[] location = dynamicLocation.run();
						if(location[0]>=0){
							wl.x = location[0];
						}
						if(location[1]>=0){
							wl.y = location[1];
						}
						window.setAttributes(wl);
					}
				}
			}
		});
		
		
		
	}
	
	/**
	 * Each entry's Android item id is its list index i, which yaoMenu.clickOptionsMenu uses to
	 * find the PopMenuItem again, so items must stay in the same order between the two calls.
	 */
	public void composeOptionsMenu(Menu menu){
		menu.clear();
		
		PopMenuItem item;
		for(int i=0;i<items.size();i++){
			item = items.get(i);
			menu.add(0,i,0,item.styleNormal.label)
				.setIcon(item.styleNormal.icon);
		}
	}
	
	/**
	 * Each item is destroyed inside its own catch so one failure does not stop the rest; the
	 * menu's sheet is destroyed last.
	 */
	public void destroy(){
		for(int i=0;i<items.size();i++){
			try{items.get(i).destroy();}catch(Exception e){}
		}
		styleSheet.destroy();
	}
}
