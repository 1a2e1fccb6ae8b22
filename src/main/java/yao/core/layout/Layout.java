/*
 * Builds the root view: a vertical column holding a top bar, a middle row, the browser area, the
 * status bar and a bottom row, handed to this Div through its one-argument addChild. The top bar
 * holds a left group with the home button and a right group with the edit, reload and menu
 * buttons, and their click handlers drive the browser through browser.function.load or
 * browser.menu.open. Other views are placed and removed by addChild/removeChild, which choose a
 * container by a case-insensitive name. The scripting interfaces in this package use these methods
 * to attach button bars and to restyle the layout.
 */
package yao.core.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velnotor.app.R;

import yao.core.browser.Browser;
import yao.core.browser.BrowserDiv;
import yao.core.browser.clazz.RootViewInterface;
import yao.core.widget.Div;
import yao.core.widget.LabelDiv;
import yao.core.widget.ProgressDiv;

/**
 * 根布局.
 * 结构:layout(垂直):
 * -top(部分),左边装载home按钮,右边装载edit,renew,menu按钮
 * -browserdiv,浏览器层
 * 其它子视图可以通过addChild加入bottom,middle,left,right,browser,layout.
 */
public class Layout extends Div implements RootViewInterface {

	/**
	 * Vertical column for every row; its weight of 1, set at the end of the constructor, lets it
	 * fill what views added at "layout" leave.
	 */
	public final LinearLayout layout = new LinearLayout(getContext());
	public final LinearLayout top = new LinearLayout(getContext());
	public final LinearLayout bottom = new LinearLayout(getContext());
	public final LinearLayout middle = new LinearLayout(getContext());
	public final LinearLayout left = new LinearLayout(getContext());//从左到右的分组
	public final LinearLayout right = new LinearLayout(getContext());
	public final BrowserDiv browserDiv = new BrowserDiv(getContext(),null,null);
	public final LabelDiv titleBar = new LabelDiv(getContext());
	public final ProgressDiv statusBar = new ProgressDiv(getContext());
	/**
	 * Only stored here; read and written through yaoStatusBar, and false until a page changes it.
	 */
	public boolean statusBarAutoHide = false;
	public final HorizontalScrollView hscroll = new HorizontalScrollView(getContext());//from left to right
	//自定义命令(不用menu时的处理),放在top里面
	public final ImageButton homeButton = new ImageButton(getContext());//ok
	public final ImageButton editButton = new ImageButton(getContext());//edit
	public final ImageButton renewButton = new ImageButton(getContext());//renew
	public final ImageButton menuButton = new ImageButton(getContext());//menu
	
	/**
	 * Taken from browserDiv in the constructor; the click handlers read this field only when
	 * clicked, after it has been assigned.
	 */
	public final Browser browser;
	
	//构造函数.
	@SuppressLint("NewApi")
	public Layout(Context context){
		super(context);
		//desc layout基本型.
		this.layout.setLayoutParams(new LinearLayout.LayoutParams(
		  ViewGroup.LayoutParams.FILL_PARENT,
		  ViewGroup.LayoutParams.FILL_PARENT
		));
		this.layout.setOrientation(LinearLayout.VERTICAL);
		this.layout.setBackgroundColor(Color.TRANSPARENT);
		top.setOrientation(LinearLayout.HORIZONTAL);
		left.setOrientation(LinearLayout.HORIZONTAL);
		right.setOrientation(LinearLayout.HORIZONTAL);
		//top right alignment.
		right.setGravity(Gravity.RIGHT);
		//从左到右,layout的top层放button先完成
		top.setTag("top");
		
		homeButton.setImageResource(R.drawable.ok);
		// Alpha 0 makes the default button background invisible, so only the image shows; the
		// button must have a background or this line fails.
		homeButton.getBackground().setAlpha(0);
		left.addView(homeButton);
		
		editButton.setImageResource(R.drawable.edit1);
		editButton.getBackground().setAlpha(0);
	  	
		right.addView(editButton);
		
		renewButton.setImageResource(R.drawable.renew1);
		renewButton.getBackground().setAlpha(0);
		
		right.addView(renewButton);
		
		menuButton.setImageResource(R.drawable.menu1);
		menuButton.getBackground().setAlpha(0);
		
		right.addView(menuButton);
		
		top.addView(left);
		// With FILL_PARENT width and weight 1, right takes all width left of the home group, and
		// its RIGHT gravity pushes its buttons to the far edge.
		top.addView(right,new LinearLayout.LayoutParams(
		  ViewGroup.LayoutParams.FILL_PARENT,
		  ViewGroup.LayoutParams.WRAP_CONTENT
		));
		((LinearLayout.LayoutParams)right.getLayoutParams()).weight=1;//by weight: a bar appended to top keeps its width
	  	
		homeButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				//go(home)
				String dir = ""+mContext.getFilesDir();
				browser.function.load("file://"+dir+"/bpp8s/home.htm");
				return;
			}
		});
		editButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				//edit
				edit();
				return;
			}
		});
		renewButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				//renew
				browser.function.load(browser.application.resources.prefix+":reload");
				return;
			}
		});
		menuButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				//menu
				browser.menu.open("common_menu");
				return;
			}
		});
		
		//add top.
		layout.addView(top,new LinearLayout.LayoutParams(
		  ViewGroup.LayoutParams.FILL_PARENT,
		  ViewGroup.LayoutParams.WRAP_CONTENT
		));
		// Middle sits between the top bar and the browser and starts empty; addChild("middle",…)
		// fills it.
		layout.addView(middle);
		
		//browser
		this.browser = browserDiv.browser;
		browserDiv.setStyle("width:fillparent;height:fillparent");
		layout.addView(browserDiv);
		// The browser takes what the rows around it leave.
		((LinearLayout.LayoutParams)browserDiv.getLayoutParams()).weight=1;
		// Status bar and bottom row come after the browser, so they stay below it while the
		// browser takes the weighted space.
		layout.addView(statusBar);
		layout.addView(bottom);
		
		// Uses this class's setStyle, so the style is applied without touching this view's own
		// layout params.
		this.setStyle("border-width:0;");
		this.addChild(layout);
		// A child added at "layout" goes below the layout, which takes what it leaves.
		innerLayout.setOrientation(LinearLayout.VERTICAL);
		((LinearLayout.LayoutParams)layout.getLayoutParams()).weight=1;
		
		top.setBackgroundColor(Color.rgb(0x28,0x28,0x28));//gray.
	}
	
	/**
	 * Parses more_style into the style sheet and applies it; called here from the constructor and
	 * by yaoLayoutStyle on the UI thread.
	 */
	public void setStyle(String more_style){
		styleSheet.parseStyle(more_style);
		setDivStyleWithoutLayoutParams();//the root layout sets no layout params of its own
		return;
	}
	
	public View getView(){
		return this;
	}
	
	public Browser getBrowser(){
		return browser;
	}
	
	/**
	 * Fills the rectangle with the window's visible display frame, the part not covered by system
	 * bars or the soft keyboard.
	 */
	public Rect getRect(){
		Rect rtn=new Rect();
		this.getWindowVisibleDisplayFrame(rtn);
		
		return rtn;
	}
	
	/**
	 * Offset 0 or more inserts at that index, and a negative offset appends; only bottom, top and
	 * middle honour offset, the others always append, and an unknown name adds nothing.
	 * yaoButtonBars passes the bar's index with default -1, so a bar without an index is appended.
	 */
	public void addChild(String where,int offset,android.view.View view_child){
		if(where.equalsIgnoreCase("bottom")) {
			if(offset>=0){
				//position.
				bottom.addView(view_child,offset);
			}else{
				bottom.addView(view_child);
			}
		}else if(where.equalsIgnoreCase("top")){
			if(offset>=0){
				//position.
				top.addView(view_child,offset);
			}else{
				top.addView(view_child);
			}
		}else if(where.equalsIgnoreCase("middle")){
			if(offset>=0){
				//position.
				middle.addView(view_child,offset);
			}else{
				middle.addView(view_child);
			}
		}else if(where.equalsIgnoreCase("left")){
			left.addView(view_child);
		}else if(where.equalsIgnoreCase("right")){
			right.addView(view_child);
		}else if(where.equalsIgnoreCase("browser")){
			browserDiv.addView(view_child);
		}else if(where.equalsIgnoreCase("layout")){
			innerLayout.addView(view_child);
		}
		return;
	}
	
	/**
	 * Uses the same names as addChild; each branch invalidates its container so it redraws without
	 * the view, and an unknown name does nothing.
	 */
	public void removeChild(String where,android.view.View view_child){
		if(where.equalsIgnoreCase("bottom")){
			bottom.removeView(view_child);
			bottom.invalidate();
		}else if(where.equalsIgnoreCase("top")){
			top.removeView(view_child);
			top.invalidate();
		}else if(where.equalsIgnoreCase("middle")){
			middle.removeView(view_child);
			middle.invalidate();
		}else if(where.equalsIgnoreCase("left")){
			left.removeView(view_child);
			left.invalidate();
		}else if(where.equalsIgnoreCase("right")){
			right.removeView(view_child);
			right.invalidate();
		}else if(where.equalsIgnoreCase("browser")){
			browserDiv.removeView(view_child);
			browserDiv.invalidate();
		}else if(where.equalsIgnoreCase("layout")){
			innerLayout.removeView(view_child);
			innerLayout.invalidate();
		}
		return;
	}
	
	/**
	 * Animates the whole root view toward newStyle through Div.animate, passing the browser.
	 */
	public void startAnimation(String newStyle){
		animate(browser,newStyle);
		return;
	}
	
	public void stopAnimation(){
		stopAnimate();
		return;
	}
	
	//public methods
	public void edit(){
		//保存格式:url[-+-]title[-+-]innerHTML,然后打开编辑页面.
		if(browser.getUrl().indexOf("bpp8s/edit.htm")>=0){
			// The current URL already contains the edit page path, so no new snapshot is taken;
			// the message says editing is already in progress.
			Toast.makeText(mContext,"已经在编辑状态下",Toast.LENGTH_SHORT).show();
		}else{
			// JavaScript expression evaluated in the page, joining URL, title and body HTML with
			// '[-+-]'.
			String functioninfo="document.location.href + '[-+-]' + document.title + '[-+-]' + document.body.innerHTML";
			// Stores the snapshot under the key 'ok8sedit' through the page's yaoApplication
			// object; it is issued before the editor loads, since after that the document is the
			// editor page.
			browser.function.load("javascript:yaoApplication.setsave('ok8sedit',"+functioninfo+")");
			String dir = ""+mContext.getFilesDir();
			browser.function.load("file://"+dir+"/bpp8s/edit.htm");
		}
		return;
	}
}
