/*
 * Shows a percentage in a horizontal ProgressBar inside the Div's inner layout.
 */
package yao.core.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * A Div holding a horizontal progress bar (0..100).
 */
public class ProgressDiv extends Div {
	private final ProgressBar mBar;
	
	public ProgressDiv(Context context){
		super(context);
		mBar = new ProgressBar(context,null,android.R.attr.progressBarStyleHorizontal);
		mBar.setMax(100);
		innerLayout.addView(mBar,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	
	public void setProgress(int progress){
		// Input is clamped to 0..100, e.g. 150 shows as 100 and -5 as 0.
		mBar.setProgress(Math.max(0,Math.min(100,progress)));
	}
}
