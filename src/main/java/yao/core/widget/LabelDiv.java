package yao.core.widget;

import android.content.Context;
import android.widget.TextView;

/**
 * A Div showing the `label` style as text.
 */
public class LabelDiv extends Div {
	public LabelDiv(Context context){
		super(context);
		setTextView(new TextView(context));
	}
}
