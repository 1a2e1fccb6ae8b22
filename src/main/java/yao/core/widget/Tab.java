/*
 * A Div with an icon and a label for one PopMenuItem. A touch down runs the item's downRunnable; a
 * click runs its upRunnable, then extraRunnable. The pressed state picks which of the two cloned
 * sheets applyStyle uses, and the icon is shown or hidden on top of the Div's own styling.
 */
package yao.core.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import yao.core.menu.PopMenuItem;
import yao.core.style.StyleSheet;

/**
 * One menu item: icon and label styled by styleNormal, or stylePressed while pressed. The styles are
 * copies of the item's, so they can be changed and re-applied with setSelected(false).
 */
public class Tab extends Div {
	public Runnable extraRunnable = null;
	public StyleSheet styleNormal,stylePressed;
	
	private final PopMenuItem mItem;
	private final ImageView mIcon;
	
	public Tab(Context context,PopMenuItem item){
		super(context);
		mItem = item;
		styleNormal = item.styleNormal.clone();
		stylePressed = item.stylePressed.clone();
		// styleSheet points at styleNormal, so a setStyle on the Tab changes the normal style.
		styleSheet = styleNormal;
		innerLayout.setGravity(Gravity.CENTER);
		mIcon = new ImageView(context);
		addChild(mIcon);
		setTextView(new TextView(context));
		setClickable(true);
		setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v,MotionEvent event){
				if(event.getAction()==MotionEvent.ACTION_DOWN && mItem.downRunnable!=null){mItem.downRunnable.run();}
				// Returning false lets the event go on to the pressed-state and click handling.
				return false;
			}
		});
		setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				if(mItem.upRunnable!=null){mItem.upRunnable.run();}
				if(extraRunnable!=null){extraRunnable.run();}
			}
		});
		setSelected(false);
	}
	
	@Override
	public void setSelected(boolean selected){
		super.setSelected(selected);
		// styleNormal is null until the constructor assigns it, so calls made before that skip
		// styling.
		if(styleNormal!=null){applyStyle(isPressed() ? stylePressed : styleNormal);}
	}
	
	@Override
	public void setPressed(boolean pressed){
		super.setPressed(pressed);
		if(styleNormal!=null){applyStyle(pressed ? stylePressed : styleNormal);}
	}
	
	@Override
	protected void applyStyle(StyleSheet s){
		super.applyStyle(s);
		String v = s.getStyle("icon-visibility");
		// The icon is hidden when there is none or when icon-visibility is hidden or gone; GONE
		// frees its space for the label.
		boolean hide = s.icon==null || (v!=null && (v.equalsIgnoreCase("hidden") || v.equalsIgnoreCase("gone")));
		mIcon.setImageDrawable(hide ? null : s.icon);
		mIcon.setVisibility(hide ? View.GONE : View.VISIBLE);
	}
}
