/*
 * Parses style text into a map of names plus a few typed fields that the layout reads directly,
 * and turns values into sizes, pixels, boxes and colours. parseStyle appends to styleText and
 * merges into the map, so successive calls build on each other. clone copies both. The getters
 * read through getStyle and return their default when a value is missing or unreadable.
 */
package yao.core.style;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.HashMap;

/**
 * Style text `name:value;name:value`. Names ignore case and treat `-` and `_` alike (kept with `-`);
 * later values override earlier ones.
 */
public class StyleSheet {
	public String styleText = "";
	public String label = "";
	public Drawable icon = null;
	public String visibility = "visible";
	public String window_type = "";
	public String window_cancelable = "true";
	public String window_outside_cancelable = "false";
	public String bar_position = "bottom";
	public String index = "-1";
	
	private final Context mContext;
	private final HashMap<String,String> mMap = new HashMap<String,String>();
	
	public StyleSheet(Context context){
		mContext = context;
	}
	
	public StyleSheet parseStyle(String text){
		// Null or blank text changes nothing, styleText included.
		if(text==null || text.trim().equals("")){return this;}
		// A separator goes only between texts, e.g. "a:1" then "b:2" gives "a:1;b:2", which parses
		// back to the same map.
		if(!styleText.equals("") && !styleText.endsWith(";")){styleText += ";";}
		styleText += text;
		for(String part : text.split(";")){
			int i = part.indexOf(':');
			// Skips parts with no colon or with one at the start, e.g. ":red".
			if(i<=0){continue;}
			String name = normalize(part.substring(0,i));
			String value = part.substring(i+1).trim();
			// The map keeps every name. The fields below mirror only the names the layout reads
			// directly, and each keeps its value as text, except icon.
			mMap.put(name,value);
			if(name.equals("label")){label = value;}
			else if(name.equals("icon")){icon = yaoDrawable.getDrawable(mContext,null,value,null);}
			else if(name.equals("visibility")){visibility = value;}
			else if(name.equals("window-type")){window_type = value;}
			else if(name.equals("window-cancelable")){window_cancelable = value;}
			else if(name.equals("window-outside-cancelable")){window_outside_cancelable = value;}
			else if(name.equals("bar-position")){bar_position = value;}
			else if(name.equals("index")){index = value;}
		}
		return this;
	}
	
	public StyleSheet clone(){
		StyleSheet s = new StyleSheet(mContext);
		s.mMap.putAll(mMap);
		s.styleText = styleText;
		s.label = label;
		// A drawable with a constant state gets a fresh copy, so the two sheets don't share bounds
		// or state. One without a constant state is shared as is.
		s.icon = (icon==null || icon.getConstantState()==null) ? icon : icon.getConstantState().newDrawable();
		s.visibility = visibility;
		s.window_type = window_type;
		s.window_cancelable = window_cancelable;
		s.window_outside_cancelable = window_outside_cancelable;
		s.bar_position = bar_position;
		s.index = index;
		return s;
	}
	
	/**
	 * Only the map and icon are cleared; the other fields keep their values.
	 */
	public void destroy(){
		mMap.clear();
		icon = null;
	}
	
	public String getStyle(String name){
		return name==null ? null : mMap.get(normalize(name));
	}
	
	public ViewGroup.LayoutParams getLayoutParams(){
		// Width and height are WRAP_CONTENT when unset or unreadable.
		return new LinearLayout.LayoutParams(getSize("width",ViewGroup.LayoutParams.WRAP_CONTENT),getSize("height",ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	
	/** fillparent/matchparent, wrapcontent or a length; def when unset or unreadable. */
	public int getSize(String name,int def){
		String v = getStyle(name);
		if(v==null){return def;}
		// Dropping underscores and dashes makes fill_parent, match-parent and MATCH_PARENT all
		// match.
		v = v.toLowerCase().replace("_","").replace("-","");
		if(v.equals("fillparent") || v.equals("matchparent")){return ViewGroup.LayoutParams.MATCH_PARENT;}
		if(v.equals("wrapcontent")){return ViewGroup.LayoutParams.WRAP_CONTENT;}
		return toPixels(v,def);
	}
	
	/** A length: plain number or px are pixels, dp/dip/sp are scaled by the density. */
	public int toPixels(String value,int def){
		if(value==null){return def;}
		String v = value.trim().toLowerCase();
		float scale = 1;
		if(v.endsWith("px")){
			v = v.substring(0,v.length()-2);
		}else if(v.endsWith("dp") || v.endsWith("sp") || v.endsWith("dip")){
			// e.g. 12dp at density 2.0 gives 24, 10px gives 10, and a bare 7.6 rounds to 8. sp is
			// scaled by density as well.
			v = v.substring(0,v.length()-(v.endsWith("dip")?3:2));
			scale = mContext.getResources().getDisplayMetrics().density;
		}
		try{
			return Math.round(Float.parseFloat(v.trim())*scale);
		}catch(NumberFormatException e){
			return def;
		}
	}
	
	/** A number with any unit dropped, e.g. `500ms` or `0.5`. */
	public float getFloat(String name,float def){
		String v = getStyle(name);
		if(v==null){return def;}
		// Strips trailing characters other than digits, dots or minus, e.g. 500ms gives 500. Text
		// before or inside the number makes parsing fail, which returns def.
		v = v.trim().replaceAll("[^0-9.\\-]+$","");
		try{
			return Float.parseFloat(v);
		}catch(NumberFormatException e){
			return def;
		}
	}
	
	/** 1 to 4 lengths as {top,right,bottom,left}, CSS order; zeros when unset. */
	public int[] getBox(String name){
		int[] r = new int[4];
		String v = getStyle(name);
		if(v==null || v.trim().equals("")){return r;}
		String[] p = v.trim().split("[\\s,]+");
		int n = p.length;
		for(int i=0;i<4;i++){
			// Picks which part fills each side. One part fills all four sides; with two, the first
			// is top and bottom and the second is the sides; with three, they are top, sides,
			// bottom. e.g. "4 8" gives {4,8,4,8} and "1 2 3" gives {1,2,3,2}. Unreadable parts
			// give 0.
			int j = n==1 ? 0 : n==2 ? i%2 : n==3 ? (i==3?1:i) : Math.min(i,n-1);
			r[i] = toPixels(p[j],0);
		}
		return r;
	}
	
	/** A colour or a `+`-joined colour list (a `/n` suffix is ignored); null when unset or unreadable. */
	public int[] getColors(String name){
		String v = getStyle(name);
		if(v==null){return null;}
		int slash = v.indexOf('/');
		// e.g. #f00+#00f/2 gives two colours, red then blue.
		if(slash>=0){v = v.substring(0,slash);}
		String[] p = v.split("\\+");
		int[] r = new int[p.length];
		try{
			// One unreadable colour discards the whole list.
			for(int i=0;i<p.length;i++){r[i] = parseColor(p[i].trim());}
		}catch(IllegalArgumentException e){
			return null;
		}
		return r;
	}
	
	public int getColor(String name,int def){
		int[] c = getColors(name);
		// Only the first colour of a list is used.
		return c==null ? def : c[0];
	}
	
	private static int parseColor(String c){
		if(c.equalsIgnoreCase("transparent")){return Color.TRANSPARENT;}
		if(c.length()==4 && c.charAt(0)=='#'){
			// Three-digit shorthand doubles each digit, e.g. #0af becomes #00aaff, which
			// Color.parseColor accepts.
			c = "#"+c.charAt(1)+c.charAt(1)+c.charAt(2)+c.charAt(2)+c.charAt(3)+c.charAt(3);
		}
		return Color.parseColor(c);
	}
	
	private static String normalize(String name){
		// Underscores become dashes, so window_type and Window-Type both key window-type.
		return name.trim().toLowerCase().replace('_','-');
	}
}
