/*
 * A LinearLayout whose look (background, borders, padding, visibility, alpha, alignment and label
 * text) comes from a StyleSheet. setStyle parses style text into the sheet, applies it through
 * applyStyle, and sets layout params only when the view already has some or the style gives a
 * size. applyStyle fills mBorder and mBorderColor, and dispatchDraw paints them as rectangles over
 * the padding. getStyle reads live view values back. animate tweens size, alpha and position on
 * the main thread, then commits the style; mAnimator holds the one running animation.
 */
package yao.core.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import yao.core.browser.Browser;
import yao.core.style.StyleSheet;

/**
 * A LinearLayout styled by a StyleSheet. Children go into innerLayout. The border is drawn over
 * the padding area, so the padding is border width + padding.
 */
public class Div extends LinearLayout {
	/**
	 * The side order matches the four-entry arrays from getBox as applyStyle and dispatchDraw use
	 * them: 0 top, 1 right, 2 bottom, 3 left.
	 */
	private static final String[] SIDES = {"top","right","bottom","left"};
	
	protected final Context mContext;
	public StyleSheet styleSheet;
	public final LinearLayout innerLayout;
	
	protected TextView mTextView = null;//LabelDiv, Tab: shows the label
	/**
	 * These are the TextView's colours and size from before any style was applied; applyStyle
	 * restores them when the style gives no color or font-size.
	 */
	private ColorStateList mTextColors;
	private float mTextSize;
	private final int[] mBorder = new int[4];
	private final int[] mBorderColor = new int[4];
	private final Paint mPaint = new Paint();
	/**
	 * Holds the animation that animate started and that has not yet ended or been cancelled.
	 */
	private ValueAnimator mAnimator = null;
	
	public Div(Context context){
		super(context);
		mContext = context;
		setOrientation(VERTICAL);//what is added beside innerLayout goes below it, the full width
		styleSheet = new StyleSheet(context);
		innerLayout = new LinearLayout(context);
		// A weight of 1 makes innerLayout take whatever space the views added after it leave free.
		addView(innerLayout,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,1));
	}
	
	public void addChild(View v){
		innerLayout.addView(v);
	}
	
	protected void setTextView(TextView tv){
		mTextView = tv;
		mTextColors = tv.getTextColors();
		mTextSize = tv.getTextSize();
		addChild(tv);
	}
	
	public StyleSheet getStyleSheet(){
		return styleSheet;
	}
	
	public void setStyle(String style){
		styleSheet.parseStyle(style);
		setDivStyleWithoutLayoutParams();
		//with no params and no size yet, the parent gives them when it adds the view
		if(getLayoutParams()!=null || styleSheet.getStyle("width")!=null || styleSheet.getStyle("height")!=null){
			setLayoutParams(styleSheet.getLayoutParams());
		}
	}
	
	/** A width or height that the style does not give stays the view's own. */
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams lp){
		ViewGroup.LayoutParams old = getLayoutParams();
		// When the same object comes back, as in the animate update listener, its own width and
		// height already hold, so there is nothing to copy.
		if(old!=null && lp!=old){
			if(styleSheet.getStyle("width")==null){lp.width = old.width;}
			if(styleSheet.getStyle("height")==null){lp.height = old.height;}
		}
		super.setLayoutParams(lp);
	}
	
	public void setDivStyleWithoutLayoutParams(){
		applyStyle(styleSheet);
	}
	
	/** Applies everything but the layout params. */
	protected void applyStyle(StyleSheet s){
		int[] bg = s.getColors("background-color");
		// No colours clears the background, one colour gives a solid fill, and two or more give a
		// top-to-bottom gradient.
		if(bg==null){
			setBackground(null);
		}else if(bg.length==1){
			setBackground(new ColorDrawable(bg[0]));
		}else{
			setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,bg));
		}
		int[] box = s.getBox("border-width");
		int[] pad = s.getBox("padding");
		int color = s.getColor("border-color",Color.BLACK);
		for(int i=0;i<4;i++){
			mBorder[i] = box[i];
			mBorderColor[i] = s.getColor("border-"+SIDES[i]+"-color",color);
		}
		// setPadding takes left, top, right, bottom. A border-width of 2 and a padding of 5 give 7
		// px per side, so children start inside the 2 px strip that dispatchDraw paints.
		setPadding(box[3]+pad[3],box[0]+pad[0],box[1]+pad[1],box[2]+pad[2]);
		
		String v = s.visibility.toLowerCase();
		// "hidden" keeps the view's layout space, while "gone" and "none" remove it; any other
		// value shows the view.
		setVisibility(v.equals("hidden") ? View.INVISIBLE : (v.equals("gone") || v.equals("none")) ? View.GONE : View.VISIBLE);
		setAlpha(Math.max(0,Math.min(1,s.getFloat("alpha",1))));
		String o = s.getStyle("orientation");
		if(o!=null){innerLayout.setOrientation(o.equalsIgnoreCase("vertical") ? VERTICAL : HORIZONTAL);}
		String align = s.getStyle("text-align");
		if(align==null){align = s.getStyle("align");}
		if(align!=null){
			// The | binds inside the false branch. So "center" gives CENTER, "right" gives
			// RIGHT|CENTER_VERTICAL, and any other value gives LEFT|CENTER_VERTICAL.
			int g = align.equalsIgnoreCase("center") ? Gravity.CENTER
				: (align.equalsIgnoreCase("right") ? Gravity.RIGHT : Gravity.LEFT)|Gravity.CENTER_VERTICAL;
			innerLayout.setGravity(g);
			if(mTextView!=null){mTextView.setGravity(g);}
		}
		if(mTextView!=null){
			mTextView.setText(s.label);
			int[] c = s.getColors("color");
			if(c==null){mTextView.setTextColor(mTextColors);}else{mTextView.setTextColor(c[0]);}
			// font-size is converted to pixels; without it, the size captured in setTextView
			// (rounded) is used.
			mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,s.toPixels(s.getStyle("font-size"),Math.round(mTextSize)));
		}
		invalidate();
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas){
		// Children are drawn first so that the border strips paint over them.
		super.dispatchDraw(canvas);
		int w = getWidth(),h = getHeight();
		// Each row is a rectangle (left, top, right, bottom). With w=100, h=40 and a top border of
		// 2, the top strip is (0,0,100,2).
		float[][] r = {{0,0,w,mBorder[0]},{w-mBorder[1],0,w,h},{0,h-mBorder[2],w,h},{0,0,mBorder[3],h}};
		for(int i=0;i<4;i++){
			if(mBorder[i]>0){
				mPaint.setColor(mBorderColor[i]);
				canvas.drawRect(r[i][0],r[i][1],r[i][2],r[i][3],mPaint);
			}
		}
	}
	
	/** The view's current value where the view has one, else the style sheet's. */
	public String getStyle(String name){
		// " Border_Color" is normalised to "border-color" for the checks, but the style-sheet
		// fallback still gets the name as passed.
		String n = name.trim().toLowerCase().replace('_','-');
		if(n.equals("width")){return getWidth()+"px";}
		if(n.equals("height")){return getHeight()+"px";}
		if(n.equals("left")){return Math.round(getX())+"px";}
		if(n.equals("top")){return Math.round(getY())+"px";}
		if(n.equals("alpha")){return String.valueOf(getAlpha());}
		if(n.equals("visibility")){
			int v = getVisibility();
			return v==View.VISIBLE ? "visible" : v==View.INVISIBLE ? "hidden" : "gone";
		}
		if(n.equals("background-color") && getBackground() instanceof ColorDrawable){
			int c = ((ColorDrawable)getBackground()).getColor();
			// An opaque 0xFFFF0000 gives "#FF0000", and 0x80FF0000 gives "#80FF0000".
			return Color.alpha(c)==255 ? String.format("#%06X",c&0xFFFFFF) : String.format("#%08X",c);
		}
		return styleSheet.getStyle(name);
	}
	
	/**
	 * Animates width, height (pixels), alpha, left and top from the current values to those of
	 * newStyle over its `duration` (ms, default 300), then applies newStyle with setStyle.
	 */
	public void animate(final Browser browser,final String newStyle){
		// All view changes run on the main thread; a call from another thread is posted there.
		onUiThread(new Runnable(){public void run(){
			try{
				// The previous animation is cancelled first, so its end listener sees the cancel
				// and does not apply its own style.
				cancelAnimator();
				StyleSheet to = new StyleSheet(mContext).parseStyle(newStyle);
				final float[] from = {getWidth(),getHeight(),getAlpha(),getX(),getY()};
				// The defaults -1 and Integer.MIN_VALUE passed here mark a property that newStyle
				// does not give; the update listener leaves such properties untouched.
				final float[] end = {to.getSize("width",-1),to.getSize("height",-1),to.getFloat("alpha",-1),
					to.toPixels(to.getStyle("left"),Integer.MIN_VALUE),to.toPixels(to.getStyle("top"),Integer.MIN_VALUE)};
				final ValueAnimator a = ValueAnimator.ofFloat(0,1);
				a.setDuration((long)to.getFloat("duration",300));
				a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
					public void onAnimationUpdate(ValueAnimator animation){
						float f = animation.getAnimatedFraction();
						float[] v = new float[5];
						// This is linear interpolation: a width going from 100 to 300 at fraction
						// 0.25 gives 150.
						for(int i=0;i<5;i++){v[i] = from[i]+(end[i]-from[i])*f;}
						ViewGroup.LayoutParams lp = getLayoutParams();
						// Layout params change only when the view has them and width or height is
						// being animated.
						if(lp!=null && (end[0]>=0 || end[1]>=0)){
							if(end[0]>=0){lp.width = Math.round(v[0]);}
							if(end[1]>=0){lp.height = Math.round(v[1]);}
							setLayoutParams(lp);
						}
						if(end[2]>=0){setAlpha(Math.min(1,v[2]));}
						if(end[3]!=Integer.MIN_VALUE){setX(v[3]);}
						if(end[4]!=Integer.MIN_VALUE){setY(v[4]);}
					}
				});
				a.addListener(new AnimatorListenerAdapter(){
					// A cancelled ValueAnimator also calls onAnimationEnd, so this flag keeps a
					// cancelled animation from applying newStyle.
					boolean cancelled = false;
					public void onAnimationCancel(Animator animation){cancelled = true;}
					public void onAnimationEnd(Animator animation){
						// mAnimator is cleared only if it still holds this animator, since a newer
						// one may have replaced it.
						if(mAnimator==a){mAnimator = null;}
						if(!cancelled){setStyle(newStyle);}
					}
				});
				mAnimator = a;
				a.start();
			}catch(Exception e){
				if(browser!=null){browser.exception("Div.animate",e);}
			}
		}});
	}
	
	public void stopAnimate(){
		onUiThread(new Runnable(){public void run(){cancelAnimator();}});
	}
	
	private void cancelAnimator(){
		if(mAnimator!=null){
			// mAnimator is cleared before cancel, so the end listener's identity check leaves the
			// field alone.
			ValueAnimator a = mAnimator;
			mAnimator = null;
			a.cancel();
		}
	}
	
	private static void onUiThread(Runnable r){
		if(Looper.myLooper()==Looper.getMainLooper()){
			r.run();
		}else{
			new Handler(Looper.getMainLooper()).post(r);
		}
	}
}
