/*
 * Holds fixed values read once from a context: the command prefix, the home page under the app's
 * files directory, and the author and email strings. getIconId falls back to the launcher icon
 * when the app declares none.
 */
package yao.core.application;

import android.content.Context;

import com.velnotor.app.R;

/**
 * The application's fixed data: the script prefix, the home page and the author.
 */
public class Resource {
	public final String prefix = "yao";
	public final String home;
	public final String author;
	public final String email;
	public final String[] domainWhiteList = new String[0];
	
	public Resource(Context context){
		home = "file://"+context.getFilesDir()+"/bpp8s/home.htm";
		author = context.getString(R.string.app_author);
		email = context.getString(R.string.app_email);
	}
	
	public static int getIconId(Context context){
		int icon = context.getApplicationInfo().icon;
		return icon!=0 ? icon : R.drawable.ic_launcher;
	}
}
