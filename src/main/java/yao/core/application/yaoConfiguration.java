package yao.core.application;

import android.content.res.Configuration;

public class yaoConfiguration {
	/**
	 * The name the page receives for a Configuration.ORIENTATION_* value.
	 */
	public static String getOrientation(int orientation){
		switch(orientation){
		case Configuration.ORIENTATION_PORTRAIT:
			return "portrait";
		case Configuration.ORIENTATION_LANDSCAPE:
			return "landscape";
		default:
			return "undefined";
		}
	}
}
