package yao.core.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import yao.core.menu.PopMenu;
import yao.core.style.StyleSheet;

/**
 * One Tab per menu item, in order, in mContainer (orientation from the style, default horizontal).
 * Tabs without a width fill a vertical bar or share a horizontal one.
 */
public class TabBar extends Div {
	public LinearLayout mContainer;
	
	public TabBar(Context context,PopMenu menu){
		this(context,menu,menu.styleSheet.styleText);
	}
	
	public TabBar(Context context,PopMenu menu,String style){
		super(context);
		mContainer = new LinearLayout(context);
		ScrollView scroll = new ScrollView(context);
		scroll.setFillViewport(true);
		scroll.addView(mContainer,new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		innerLayout.addView(scroll,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		for(int i=0;i<menu.items.size();i++){
			mContainer.addView(new Tab(context,menu.items.get(i)));
		}
		setStyle(style);
	}
	
	@Override
	protected void applyStyle(StyleSheet s){
		super.applyStyle(s);
		if(mContainer==null){return;}
		boolean vertical = "vertical".equalsIgnoreCase(s.getStyle("orientation"));
		mContainer.setOrientation(vertical ? VERTICAL : HORIZONTAL);
		mContainer.setMeasureWithLargestChildEnabled(!vertical);//a bar of its own width gives each tab the widest label's
		for(int i=0;i<mContainer.getChildCount();i++){
			Tab tab = (Tab)mContainer.getChildAt(i);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)tab.getLayoutParams();//changed in place: a tab keeps what it is given here
			lp.width = tab.styleNormal.getSize("width",vertical ? ViewGroup.LayoutParams.MATCH_PARENT : 0);
			lp.weight = vertical || tab.styleNormal.getStyle("width")!=null ? 0 : 1;
			lp.height = tab.styleNormal.getSize("height",vertical ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT);
			tab.setLayoutParams(lp);
		}
	}
}
