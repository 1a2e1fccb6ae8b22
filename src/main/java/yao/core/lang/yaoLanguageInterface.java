/*
 * Sets the shared yaoLanguage texts from the context's current locale. It leaves the Chinese
 * defaults in place when the language code is zh, and otherwise replaces every field with English.
 */
package yao.core.lang;

import android.content.Context;

import java.util.Locale;

public class yaoLanguageInterface {
	/**
	 * Chinese for a Chinese locale, English otherwise.
	 */
	public static void init(Context context){
		Locale locale = context.getResources().getConfiguration().locale;
		// getLanguage ignores the region, so any zh locale (e.g. zh_TW or zh_CN) keeps the
		// defaults.
		if(locale.getLanguage().equals("zh")){
			return;
		}
		yaoLanguage.TITLE_ALERT = "Alert";
		yaoLanguage.TITLE_ERROR = "Error";
		yaoLanguage.TITLE_CONFIRM = "Confirm";
		yaoLanguage.CONFIRM_QUIT = "Do you want to quit?";
		yaoLanguage.CONFIRM_RESTART = "Do you want to restart?";
		yaoLanguage.CONFIRM_UNINSTALL = "Do you want to uninstall?";
		yaoLanguage.ACTION_QUIT = "Quit";
		yaoLanguage.ACTION_RESTART = "Restart";
		yaoLanguage.ACTION_HOME = "Home";
		yaoLanguage.ACTION_BACK = "Back";
		yaoLanguage.ACTION_FORWARD = "Forward";
		yaoLanguage.ACTION_RELOAD = "Reload";
		yaoLanguage.ACTION_EDIT = "Edit";
		yaoLanguage.ACTION_SHAREweixin = "Share to a friend";
		yaoLanguage.ACTION_SHAREfriend = "Share to moments";
		yaoLanguage.ACTION_LOGIN = "About";
	}
}
