/*
 * Serves pages shown in a browser as a JavaScript interface named after the resource prefix plus
 * "Application", offering dialogs, toasts, exit, restart and uninstall, app metadata, and device
 * features such as clipboard, dialing, location, shake detection and payment. Each persistent
 * setting (user agent, encoding, timeout, auto-clear cache, developer home page, run counter)
 * lives in a one-row table of the private SQLite database application.db. Setters create the table
 * if missing, delete every row and insert one; getters read the first row or return a default.
 * Loose key-value strings go to a private SharedPreferences file instead. Results from location,
 * payment, shake and AJAX work return to the page through the static mBrowser, and UI work is
 * posted with runOnUiThread, so the context must be an Activity.
 */
package yao.core.application;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.Toast;

import com.alipay.android.app.sdk.AliPay;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.io.File;
import java.util.Locale;

import yao.activity.ShakeListener;
import yao.activity.bpp_timepicker;
import yao.activity.bpp_update;
import yao.core.browser.Browser;
import yao.core.browser.clazz.JavascriptInterface;
import yao.core.browser.yaoUrl;
import yao.core.lang.yaoLanguage;
import yao.core.utilities.Utilities;
import yao.multimedia.bpp_headimg;
import yao.multimedia.bpp_record;
import yao.service.bpp_http;
import yao.service.bpp_localdb;

/**
 * getNewInterface builds a fresh instance for a child browser's own context, while
 * getInheritInterface hands the child the application object it already holds.
 */
public class yaoApplication implements JavascriptInterface {
	public final static String DATABASE_APPLICATION = "application.db";
	
	/**
	 * The SQL statements below spell these table names inline, so changing a constant here does
	 * not rename the table actually used.
	 */
	public final static String TABLE_TIMEOUT = "timeout";
	public final static String TABLE_CACHE = "cache";
	public final static String TABLE_ENCODING = "encoding";
	public final static String TABLE_HOME = "homepage";
	public final static String TABLE_USER_AGENT = "userAgent";
	public final static String TABLE_RUNTIMES = "runtimes";
	
	/**
	 * Static, so one shake listener is shared by every instance; bpp_yaomcard creates, restarts
	 * and discards it.
	 */
	public static ShakeListener mShakeListener;	
	/**
	 * Static browser that every asynchronous callback here uses to run JavaScript, whichever
	 * instance started the work; it must be assigned before location, payment, shake or AJAX
	 * results arrive.
	 */
	public static Browser mBrowser;
	/**
	 * Written by bpp_alipay just before it starts the worker thread that reads it.
	 */
	private static String orderInfo;
	private final static String DEFAULT_ENCODING = "utf-8";
	/**
	 * Seconds; setTimeout accepts only values from MIN_TIMEOUT to MAX_TIMEOUT inclusive, and
	 * getTimeout falls back to this one.
	 */
	private final static int DEFAULT_TIMEOUT = 30;
	private final static int MAX_TIMEOUT = 120;
	private final static int MIN_TIMEOUT = 5;
	
	public final static String EXCEPTION_PREFIX = "[Exception]";
	public final static String INTERFACE_NAME = "Application";  
    
	/**
	 * All of these are fixed at construction, so the locale and screen size reflect the
	 * configuration at that moment, not later rotations or language changes.
	 */
	public final Resource resources;
	public final Drawable icon;
	public final String label;
	public final String language;
	public final String country;
	public final float screenDensity;
	public final int screenWidth;
	public final int screenHeight;
	
	private final Context mContext;
	private LocationClient mLocationClient = null;

	/**
	 * Replaces the single stored row. String.valueOf turns a null agent into the text "null". Open
	 * and write failures are swallowed, so the caller cannot tell whether anything was stored.
	 */
	public static void setUserAgent(Context context,String agent){
		SQLiteDatabase db = null;
		
		try{
			db = context.openOrCreateDatabase(yaoApplication.DATABASE_APPLICATION, 
					Context.MODE_PRIVATE, 
					null);
		}catch(Exception ex){
		}
		
		try{
			db.execSQL("CREATE TABLE if not exists userAgent (agent TEXT);");
			db.execSQL("DELETE FROM userAgent;");
			db.execSQL("INSERT INTO userAgent VALUES (?);", new Object[]{String.valueOf(agent)});
			db.close();
		}catch(Exception ex){}
	}
	
	/**
	 * Creates the table first so the very first query on a new install finds an empty table
	 * instead of failing; returns the first row's agent, or "" when the table is empty or any step
	 * throws.
	 */
	public static String getUserAgent(Context context){
		SQLiteDatabase db = null;
		try{
			db = context.openOrCreateDatabase(yaoApplication.DATABASE_APPLICATION, 
					Context.MODE_PRIVATE, 
					null);
			db.execSQL("CREATE TABLE if not exists userAgent (agent TEXT);");
			Cursor cursor = db.rawQuery("SELECT * from userAgent;", null);
			if(cursor != null&&cursor.getCount()!=0){
				cursor.moveToFirst();
				String ua =cursor.getString(0);
				cursor.close();
				db.close();
				return ua;
			}else{
				if(cursor != null){cursor.close();}
				db.close();
				return "";
			}
		}catch(Exception ex){
			if(db != null){db.close();}
			return "";	
		}
	}
	
	/**
	 * Same read pattern as getUserAgent, but falls back to utf-8 when the database cannot be
	 * opened, the table is empty or the query fails.
	 */
	public static String getDefaultEncoding(Context context){
		SQLiteDatabase db = null;
		
		try{
			db = context.openOrCreateDatabase(yaoApplication.DATABASE_APPLICATION, 
					Context.MODE_PRIVATE, 
					null);
		}catch(Exception ex){
		}
		
		if (db == null){
			return yaoApplication.DEFAULT_ENCODING;
		}else{
			try{
				db.execSQL("CREATE TABLE if not exists encoding (encoding TEXT);"); 
				Cursor cursor = db.rawQuery(
						"SELECT * from encoding;", 
						null);
				if(cursor != null&&cursor.getCount()!=0){
					cursor.moveToFirst();
					String encoding =cursor.getString(0);
					cursor.close();
					db.close();
					return encoding;
				}else{
					try{
						cursor.close();
					}catch(Exception ex){}
					
					db.close();
					return yaoApplication.DEFAULT_ENCODING;
				}
			}catch(Exception ex){
				db.close();
				
				return yaoApplication.DEFAULT_ENCODING;
			}
		}
	}
	
	/**
	 * Metadata lookup can fail with NameNotFoundException; then the icon becomes a plain black
	 * drawable and the label becomes the resource prefix instead of the package label.
	 */
	public yaoApplication(Context context){
		mContext = context;
		resources = new Resource(mContext);
		ApplicationInfo appInfo = null;

		try {
			appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {}
		
		PackageManager packageManager = mContext.getPackageManager();
		icon = appInfo==null ? new ColorDrawable(Color.BLACK) : 
			packageManager.getApplicationIcon(appInfo);
		label = appInfo==null ? 
				resources.prefix : (String)packageManager.getApplicationLabel(appInfo);		
		
		Resources r = mContext.getResources();
		Locale locale = r.getConfiguration().locale;
		language = locale.getLanguage();
		country = locale.getCountry();
		DisplayMetrics displayMetrics = r.getDisplayMetrics();
		screenDensity = displayMetrics.density;
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
	}

	@Override
	public String getInterfaceName() {
		// Page scripts reach this object under the prefix followed by "Application", so a
		// different prefix changes the name the pages must call.
		return resources.prefix + this.INTERFACE_NAME;
	}

	@Override
	public JavascriptInterface getInheritInterface(Browser childBrowser) {
		return childBrowser.application;
	}

	@Override
	public JavascriptInterface getNewInterface(Browser childBrowser) {
		return new yaoApplication(childBrowser.getContext());
	}
	
	/**
	 * Uses the platform OK and Cancel labels; Cancel only closes the dialog because no cancel
	 * action is passed.
	 */
	public void confirm(String title, String message, Runnable run) {
		Resources r = mContext.getResources();
		confirm(title, message, 
				r.getString(android.R.string.ok),
				r.getString(android.R.string.cancel),
				run, null);
	}
	
	/**
	 * Built and shown on the UI thread so callers on other threads may use it. A null label leaves
	 * that button out entirely. Dismissing with the back key runs neither action.
	 */
	public void confirm(final String title, final String message, 
			final String button1, final String button2,
			final Runnable doOK, final Runnable doCancel) {
		((Activity)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog dialog = new AlertDialog.Builder(mContext).create();
				dialog.setIcon(icon);
				dialog.setTitle(title);
				dialog.setMessage(message);
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// Consumes the search key so it cannot act while the dialog is open; other
						// keys keep their default handling.
						if (keyCode == KeyEvent.KEYCODE_SEARCH) 
							return true;
						return false;
					}
				});
				if (button1 != null)
					dialog.setButton(DialogInterface.BUTTON_POSITIVE, button1, 
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							if (doOK != null) doOK.run();
						}
					});
				if (button2 != null)
					dialog.setButton(DialogInterface.BUTTON_NEGATIVE, button2, 
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							if (doCancel != null) doCancel.run();
						}
					});
				dialog.show();
			}
		});
	}
	
	public void alert(String message){
		alert(yaoLanguage.TITLE_ALERT, message);
	}
	
	public void error(String message){
		alert(yaoLanguage.TITLE_ERROR, message);
	}
	
	/**
	 * The message is parsed as HTML, so markup renders and a literal "<" in plain text may not
	 * show as typed.
	 */
	public void alert(final String title, final String message) {
		((Activity)mContext).runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog dialog = new AlertDialog.Builder(mContext).create();
				dialog.setIcon(icon);
				dialog.setTitle(title);
				dialog.setMessage(Html.fromHtml(message));
				dialog.setButton(DialogInterface.BUTTON_POSITIVE, 
						mContext.getResources().getString(android.R.string.ok), 
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
	}
	
	public void toast(final int message) {
		((Activity)mContext).runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	public void toast(final String message) {
		((Activity)mContext).runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Ends the process at once, so no activity lifecycle callbacks run and in-memory state is
	 * lost.
	 */
	public void exit() {
		System.exit(2);
	}
	
	public void confirmExit() {
		confirm(yaoLanguage.TITLE_CONFIRM, yaoLanguage.CONFIRM_QUIT, new Runnable(){
			public void run() {
				exit();
			}
		});
	}
	
	/**
	 * hide and quit do the same thing: the task moves to the back and the process keeps running.
	 */
	public void hide() {
		((Activity)mContext).moveTaskToBack(true);
	}
	
	public void quit() {
		((Activity)mContext).moveTaskToBack(true);
	}
	
	public void confirmQuit() {
		confirm(yaoLanguage.TITLE_CONFIRM, yaoLanguage.CONFIRM_QUIT, new Runnable(){
			public void run() {
				quit();
			}
		});
	}
	
	/**
	 * Schedules a relaunch of the current activity's own intent one second ahead, then kills the
	 * process; the alarm brings the app back. With RTC the alarm does not wake a sleeping device,
	 * so the relaunch may wait until the device wakes.
	 */
	public void restart() {
		PendingIntent restartIntent = PendingIntent.getActivity(
				((Activity)mContext).getBaseContext(),
				0, new Intent(((Activity)mContext).getIntent()),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		AlarmManager mgr = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent);
		System.exit(2);
	}
	
	public void confirmRestart() {
		confirm(yaoLanguage.TITLE_CONFIRM, yaoLanguage.CONFIRM_RESTART, new Runnable(){
			public void run() {
				restart();
			}
		});
	}
	
	@SuppressWarnings("deprecation") 
	public void uninstall() {
		Intent delete = new Intent(Intent.ACTION_DELETE,
				Uri.parse("package:" + mContext.getPackageName()));
		mContext.startActivity(delete);
	}
	
	public void confirmUninstall() {
		confirm(yaoLanguage.TITLE_CONFIRM, yaoLanguage.CONFIRM_UNINSTALL, new Runnable(){
			public void run() {
				uninstall();
			}
		});
	}
	
	/**
	 * The positive button quits and the negative button restarts, so there is no way to keep
	 * running from this dialog except dismissing it.
	 */
	public void askForExitOrRestart(String title, String message){
		confirm(title, message, 
				yaoLanguage.ACTION_QUIT, yaoLanguage.ACTION_RESTART, 
				new Runnable(){
					public void run() {
						exit();
					}
				}, 
				new Runnable(){
					public void run() {
						restart();
					}
				});
	}
	
	/**
	 * Only a quit button is shown; dismissing the dialog leaves the app running.
	 */
	public void askForExit(String title, String message){
		confirm(title, message, yaoLanguage.ACTION_QUIT, null, 
				new Runnable(){
					public void run() {
						exit();
					}
				}, null);
	}

	public String getName() {
		return mContext.getPackageName();
	}

	public String getLabel() {
		return label;
	}

	/**
	 * Returns 0 when the package lookup fails.
	 */
	public int getVersionCode() {
		int versionCode = 0;
		try {
			versionCode = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0).versionCode;
		} catch (Exception e) {}
		return versionCode;
	}

	/**
	 * Returns "" when the package lookup fails.
	 */
	public String getVersionName() {
		String versionName = "";
		try {
			versionName = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0).versionName;
		} catch (Exception e) {}
		return versionName;
	}
	
	/**
	 * Strips every occurrence of "yao" and "Activity" from the hosting activity's class name and
	 * lowercases the rest; for example, yaoLiteActivity gives "lite".
	 */
	public String getEditionName() {
		return mContext.getClass().getSimpleName().
				replace("yao", "").
				replace("Activity", "").
				toLowerCase();
	}

	/**
	 * Measures seconds since the installed APK file was last modified, so an update resets it; for
	 * example, a file modified 90,000 ms ago gives 90. Returns -1 when the package lookup fails.
	 */
	public int getInstalledTime() {
		ApplicationInfo appInfo = null;
		try {
			appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {}
		return appInfo == null ? -1 : 
			(int)((System.currentTimeMillis() - new File(appInfo.sourceDir).lastModified())/1000);
	}
	
	/**
	 * Read, increment, replace: a stored 4 becomes 5, and an empty table yields 1. Any failure is
	 * swallowed and the counter stays as it was.
	 */
	public void addRunTimes(){
		SQLiteDatabase db = null;
		try{
			db = mContext.openOrCreateDatabase(yaoApplication.DATABASE_APPLICATION, 
					Context.MODE_PRIVATE, 
					null);
		}catch(Exception ex){
		}

		if (db == null){
		}else{
			try{
				db.execSQL("CREATE TABLE if not exists runtimes (times int);"); 
				Cursor cursor = db.rawQuery(
						"SELECT * from runtimes;", 
						null);
				
				int times = 0;
				if(cursor != null&&cursor.getCount()!=0){
					cursor.moveToFirst();
					times = cursor.getInt(0);
				}
				times ++;
				
				db.execSQL("DELETE FROM runtimes;");
				db.execSQL("INSERT INTO runtimes VALUES ("+times+");");
				
				cursor.close();
			}catch(Exception ex){}
			
			db.close();
		}
	}
	
	/**
	 * Returns 0 before the first addRunTimes call or on any failure.
	 */
	public int getRunTimes(){
		SQLiteDatabase db = null;
		try{
			db = mContext.openOrCreateDatabase(yaoApplication.DATABASE_APPLICATION, 
					Context.MODE_PRIVATE, 
					null);
		}catch(Exception ex){
		}
		
		if (db == null){
			return 0;
		}else{
			try{
				db.execSQL("CREATE TABLE if not exists runtimes (times int);"); 
				Cursor cursor = db.rawQuery(
						"SELECT * from runtimes;", 
						null);
				if(cursor != null&&cursor.getCount()!=0){
					cursor.moveToFirst();
					int times =cursor.getInt(0);
					cursor.close();
					db.close();
					
					return times;
				}else{
					try{
						cursor.close();
					}catch(Exception ex){}
					
					db.close();
					
					return 0;
				}
			}catch(Exception ex){
				db.close();
				
				return 0;
			}
		}
	}

	public String getHome() {
		return resources.home;
	}

	public String getAuthorName() {
		return resources.author;
	}

	public String getAuthorEmail() {
		return resources.email;
	}
	
	/**
	 * Builds a JSON-style array of quoted entries, for example a.com and b.org give
	 * ["a.com","b.org"]; an empty array gives "[]" and a null list gives "".
	 */
	public String getDomailWhiteList() {
		if (resources.domainWhiteList != null) {
			String rtn = "";
			for (int i=0; i < resources.domainWhiteList.length; i++)
				rtn += i == 0 ?
					"\"" + resources.domainWhiteList[i]+ "\"" :
						",\"" + resources.domainWhiteList[i]+ "\"";
			return "[" + rtn + "]";
		}
		return "";
	}
	
	/**
	 * Only http, https and file URLs are stored, replacing any previous one; any other scheme just
	 * shows a long toast and keeps the old value.
	 */
	public void setDeveloperHome(String homePage){
		String url = yaoUrl.cleanUrl_(homePage);
		
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();

		if (!scheme.equals("http") && !scheme.equals("https") &&
				!scheme.equals("file")){
			Toast.makeText(mContext, "Invalid Scheme: "+scheme, Toast.LENGTH_LONG).show();
		}else{
			SQLiteDatabase db = null;
			try{
				db = mContext.openOrCreateDatabase(yaoApplication.DATABASE_APPLICATION, 
						Context.MODE_PRIVATE, 
						null);
			}catch(Exception ex){}
			
			if (db != null){
				try{
					db.execSQL("CREATE TABLE if not exists homepage (url TEXT);"); 
					db.execSQL("DELETE FROM homepage;");
					if (url != null)
						db.execSQL("INSERT INTO homepage VALUES (?);", new Object[]{url});
				}catch(Exception ex){}
				
				db.close();
			}
		}
	}
	
	/**
	 * Falls back to the prefix followed by ":home_setup" when nothing is stored or the database
	 * fails.
	 */
	public String getDeveloperHome(){
		SQLiteDatabase db = null;
		
		try{
			db = mContext.openOrCreateDatabase(yaoApplication.DATABASE_APPLICATION, 
					Context.MODE_PRIVATE, 
					null);
		}catch(Exception ex){
		}
		
		if (db == null){
			return resources.prefix + ":home_setup";
		}else{
			try{
				db.execSQL("CREATE TABLE if not exists homepage (url TEXT);"); 
				Cursor cursor = db.rawQuery(
						"SELECT * from homepage;", 
						null);
				if(cursor != null&&cursor.getCount()!=0){
					cursor.moveToFirst();
					String developerHome =cursor.getString(0);
					cursor.close();
					db.close();
					
					return developerHome;
				}else{
					try{
						cursor.close();
					}catch(Exception ex){}
					
					db.close();
					
					return resources.prefix + ":home_setup";
				}
			}catch(Exception ex){
				db.close();
				
				return resources.prefix + ":home_setup";
			}
		}
	}

	public String getCurrentHome(){
		String developerHome = getDeveloperHome();
		if(resources.home != null && !resources.home.equals(""))
			if(!developerHome.startsWith("file://"))
				developerHome = resources.home;
		
		return developerHome;
	}

	public void setTimeout() {
		setTimeout(DEFAULT_TIMEOUT);
	}
	
	/**
	 * The range check is inclusive: 5 and 120 are stored, while 4 or 121 only show a toast and
	 * leave the old value.
	 */
	public void setTimeout(int seconds){
		if(seconds <=MAX_TIMEOUT && seconds >= MIN_TIMEOUT){
			try{
				SQLiteDatabase db = mContext
						.openOrCreateDatabase(yaoApplication.DATABASE_APPLICATION,
								Context.MODE_PRIVATE, null);
				db.execSQL("CREATE TABLE if not exists timeout (seconds int);");
				db.execSQL("DELETE FROM timeout;");
				db.execSQL("INSERT INTO timeout VALUES (" + seconds + ");");
				db.close();
			} catch (Exception ex) {
			}
		}else{
			Toast.makeText(mContext, "Invalid arguments. The timout should be between 5 seconds and 120 seconds.", 
					Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Returns 30 when nothing is stored or any step fails.
	 */
	public int getTimeout(){
		SQLiteDatabase db = null;
		try{
			db = mContext.openOrCreateDatabase(yaoApplication.DATABASE_APPLICATION, 
					Context.MODE_PRIVATE, 
					null);
		}catch(Exception ex){
		}
		
		if (db == null){
			return DEFAULT_TIMEOUT;
		}else{
			try{
				db.execSQL("CREATE TABLE if not exists timeout (seconds int);"); 
				Cursor cursor = db.rawQuery(
						"SELECT * from timeout;", 
						null);
				if(cursor != null&&cursor.getCount()!=0){
					cursor.moveToFirst();
					int seconds =cursor.getInt(0);
					cursor.close();
					db.close();
					
					return seconds;
				}else{
					try{
						cursor.close();
					}catch(Exception ex){}
					
					db.close();
					
					return DEFAULT_TIMEOUT;
				}
			}catch(Exception ex){
				db.close();
				
				return DEFAULT_TIMEOUT;
			}
		}
	}

	/**
	 * A null encoding is stored as the text "null", which getDefaultEncoding then returns as is.
	 */
	public void setDefaultEncoding(String encoding) {
		try{
			SQLiteDatabase db = mContext.openOrCreateDatabase(yaoApplication.DATABASE_APPLICATION, 
					Context.MODE_PRIVATE, 
					null);
			db.execSQL("CREATE TABLE if not exists encoding (encoding TEXT);"); 
			db.execSQL("DELETE FROM encoding;");
			db.execSQL("INSERT INTO encoding VALUES (?);", new Object[]{String.valueOf(encoding)});
			db.close();
		}catch(Exception ex){}
	}
	
	public String getDefaultEncoding(){
		return getDefaultEncoding(mContext);
	}
	
	/**
	 * Stored as 1 or 0 because the table column is an integer.
	 */
	public void setAutoClearCache(boolean autoClear) {
		try{
			SQLiteDatabase db = mContext.openOrCreateDatabase(yaoApplication.DATABASE_APPLICATION, 
					Context.MODE_PRIVATE, 
					null);
			db.execSQL("CREATE TABLE if not exists cache (autoclear int);"); 
			db.execSQL("DELETE FROM cache;");
			db.execSQL("INSERT INTO cache VALUES ("+(autoClear ? 1:0)+");");
			
			db.close();
		}catch(Exception ex){}
	}
	
	/**
	 * Any nonzero stored value means true; with no row or on failure the default is true.
	 */
	public boolean getAutoClearCache(){
		SQLiteDatabase db = null;
		try{
			db = mContext.openOrCreateDatabase(yaoApplication.DATABASE_APPLICATION, 
					Context.MODE_PRIVATE, 
					null);
		}catch(Exception ex){
		}
		
		if (db == null){
			return true;
		}else{
			try{
				db.execSQL("CREATE TABLE if not exists cache (autoclear int);"); 
				Cursor cursor = db.rawQuery(
						"SELECT * from cache;", 
						null);
				if(cursor != null&&cursor.getCount()!=0){
					cursor.moveToFirst();
					boolean autoClear =cursor.getInt(0)==0?false:true;;
					cursor.close();
					db.close();
					
					return autoClear;
				}else{
					try{
						cursor.close();
					}catch(Exception ex){}
					
					db.close();
					
					return true;
				}
			}catch(Exception ex){
				db.close();
				
				return true;
			}
		}
	}

	/**
	 * With all arguments null the shortcut gets the app icon, the app label and the current home
	 * page.
	 */
	public void sendShortcutToDesktop() {
		sendShortcutToDesktop(null, null, null);
	}

	public void sendShortcutToDesktop(
			String shortcutLable, String shortcutUrl) {
		sendShortcutToDesktop(
				shortcutLable, null, shortcutUrl);
	}

	/**
	 * Sends the legacy launcher broadcast. An icon path that yields no bitmap falls back to the
	 * app icon resource, a blank label falls back to the app label, and a blank URL falls back to
	 * getCurrentHome.
	 */
	public void sendShortcutToDesktop(
			String shortcutLable, String shortcutIconPath, 
			String shortcutUrl) {
		Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

		// icon
		Bitmap bitmap = Utilities.getBitmap(shortcutIconPath);
		if (bitmap != null)
			intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
		else
			intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
					Intent.ShortcutIconResource.fromContext(
							mContext, Resource.getIconId(mContext)));
		// label
		if (shortcutLable == null || shortcutLable.trim().equals(""))
			intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);
		else
			intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutLable);

		// url
		if (shortcutUrl == null || shortcutUrl.trim().equals(""))
			intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
					Utilities.getStartMeIntent(mContext, getCurrentHome()));
		else
			intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
					Utilities.getStartMeIntent(mContext, shortcutUrl));

		// Lets the launcher add this shortcut even when one with the same name already exists.
		intent.putExtra("duplicate", true);

		mContext.sendBroadcast(intent);
	}
	
	public void showactivity(int value)
	{
		
		Intent intent = new Intent();
		mContext.startActivity(intent);
		
	}
	
	
	public void setclip(String value)
	{
		// Uses the legacy text-only clipboard API and confirms with a short toast.
		ClipboardManager 	clip = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
		clip.setText(value);
		Toast.makeText(mContext, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Returns "" when the clipboard holds no text, because the null result throws on toString and
	 * the exception is caught.
	 */
	public String getclip()
	{
		System.out.println("-------clip.getText-ss----");
		String	st = "";
		try{
			ClipboardManager clip = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
			st 	= clip.getText().toString();
		}catch(Exception ex)
		{}
		return st;
	}
	
	/**
	 * Opens the dialer with the number filled in; the user still has to place the call.
	 */
	public void tocall(String value)
	{
		Uri 		uri = Uri.parse("tel:" + value );   
		Intent 	it = new Intent(Intent.ACTION_DIAL, uri );
		mContext.startActivity(it);
		
	}
	
	/**
	 * Each call builds a new local database helper and returns its aggregate string.
	 */
	public String getsall()
	{
		bpp_localdb	db = new bpp_localdb(mContext);
		return db.getsall();
		
	}
	
	public void todel(String value)
	{
		bpp_localdb	db = new bpp_localdb(mContext);
		db.dellist(value);
		
	}
	
	public void bpp_update(String value)
	{
		bpp_update	updater = new bpp_update(mContext);
		updater.updatefile(value);
		
	}
	
	
	/**
	 * The picked image comes back to the hosting activity's onActivityResult under this request
	 * code, not to this object.
	 */
	public void takeheadimg()
	{
		   Intent intent = new Intent();
           intent.setClass(mContext,bpp_headimg.class);
		((Activity)mContext).startActivityForResult(intent, 88822);
	}
	
	// 录音
	public void takerecord()
	{
	   	   
      // The recording result comes back to the hosting activity's onActivityResult under this
      // request code.
      Intent intent = new Intent();
      intent.setClass(mContext,bpp_record.class);
	 ((Activity)mContext).startActivityForResult(intent, 88823);
		
	}	
	
	
	public void bpp_timepicker()
	{
		   // The chosen time comes back to the hosting activity's onActivityResult under this
		   // request code.
		   Intent intent = new Intent();
           intent.setClass(mContext,bpp_timepicker.class);
		((Activity)mContext).startActivityForResult(intent, 88825);
	}	
	
	/**
	 * Stops any earlier client so only one request is live, then asks for a single fix with
	 * address details. A fix at latitude 31.2 and longitude 121.4 becomes
	 * "31.2[]121.4[]province[]city[]district[]street[]address". With an empty callback name the
	 * string is posted to the saved site URL; otherwise the named page function receives it.
	 */
	public void bpp_getlocal(final String func)
	{
       if(mLocationClient != null){mLocationClient.stop();}
       mLocationClient = new LocationClient(mContext.getApplicationContext());
    mLocationClient.registerLocationListener( new BDLocationListener() {
		public void onReceiveLocation(BDLocation location) {
		      Double 	latitude 	= location.getLatitude();
			 Double	longitude 	= location.getLongitude();
			 String  province   = location.getProvince();
			 String	city      	= location.getCity();
			 String  district   	= location.getDistrict();
			 String  street     	= location.getStreet();
			 String	addr      	= location.getAddrStr();
			 
			 String 		loc 		= latitude + "[]" + longitude + "[]" + province + "[]" + city + "[]" + district + "[]" + street + "[]" + addr;
			 
			 // An empty callback name sends the location to the server stored under "siteurl", and
			 // only when that URL is longer than three characters, with the saved "k" value
			 // appended as a query parameter.
			 if(func.length() < 1)
			 {
			 
				 String url = getsave("siteurl");
				 if(url.length()>3)
				 {				
					url = url + "/audio/site/0?k=" + getsave("k");
					new bpp_http(url,loc);
				 }
			
				 
			 }	 
			 else
			 {
				 
				 mBrowser.function.load("javascript:" + func +  "('" + loc + "')");
				 
			 }
			 // Stopping after the first callback makes each bpp_getlocal call deliver one
			 // location.
			 mLocationClient.stop();
		}
	}); 
    
      LocationClientOption option = new LocationClientOption();

    option.setIsNeedAddress(true);
    mLocationClient.setLocOption(option);
    mLocationClient.start();
		
	}	
	
	/**
	 * Created on the thread that constructs this object and uses that thread's looper; messages
	 * for the payment and login codes show their string payload as a short toast.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case yaoApplication.RQF_PAY:
			case yaoApplication.RQF_LOGIN: {
				
				Toast.makeText((Activity)mContext, (String) msg.obj,Toast.LENGTH_SHORT).show();
				
			}
				break;
			default:
				break;
			}
		}
	};
	
	private final static int RQF_PAY = 1;
	private final static int RQF_LOGIN = 2;	
	
	/**
	 * The payment call runs on a separate thread so the calling thread is not held while the
	 * payment screen is open.
	 */
	public void bpp_alipay(String value)
	{
		
		orderInfo		= value;
		alipaythread 		mt = new alipaythread();
		mt.start();
		
	}	
	
	
	public class alipaythread  extends Thread
	{
		public void run()
		{
		 try{
			    
			    AliPay 	alipay = new AliPay((Activity)mContext,mHandler);
				String	result = alipay.pay(orderInfo);
				// The payment result string is handed to the page function bpp_realipay; any
				// exception is only printed.
				mBrowser.function.load("javascript:bpp_realipay('" + result + "')");
				
		   }catch(Exception ex)
		   {
			   ex.printStackTrace();
		   }
			
		}
	}
	
	
	
	/**
	 * Zero stops and discards the shared listener; any other value restarts the existing listener
	 * or creates one that reports each shake to the page as bpp_yaoresult(1) or bpp_yaoresult(0).
	 */
	public void bpp_yaomcard(int value)
	{

		
		if(value==0)
		{
			
			if(mShakeListener!=null)
			{
				mShakeListener.stop();
				mShakeListener	= null;
				
			}
			
		}else{
			
			if(mShakeListener!=null)
			{
				mShakeListener.start();
				
			}else{
		
				
				mShakeListener = new ShakeListener(mContext);
				
				mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener(){
					
					public void onShake(boolean flag){
						
						if(flag)
						{
							mBrowser.function.load("javascript:bpp_yaoresult(1)");
						}else{
							
							mBrowser.function.load("javascript:bpp_yaoresult(0)");
						}
						
					}
					
					
				});
				
				
			}
			
		}
		


		
	}	
	

	//       保存属性
	public void setsave(String key,String value)
	{
		
		// commit writes synchronously, so the value is on disk before setsave returns.
		SharedPreferences   share     	= mContext.getSharedPreferences("bpp8s",Context.MODE_PRIVATE);   //指定操作的是哪个配置文件
		SharedPreferences.Editor   editor 		= share.edit();	
			
		editor.putString(key, value);
		editor.commit();
		
	}
 	
	// 	 读取保存的属性
	public String getsave(String key)
	{
		
		// Returns "" for a key that was never saved or has been removed.
		SharedPreferences   share     	= mContext.getSharedPreferences("bpp8s",Context.MODE_PRIVATE);   //指定操作的是哪个配置文件
			
		return share.getString(key, "");

		}	
			
		public void removesave(String key)
		{
			
			SharedPreferences   share     	= mContext.getSharedPreferences("bpp8s",Context.MODE_PRIVATE);   //指定操作的是哪个配置文件
			SharedPreferences.Editor   editor 		= share.edit();	
				
			editor.remove(key);
			editor.commit();
			
		}
	 	
		
		// 改变提取状态
		public void setstatus(int id,int tm)
		{
			// Delegates to a new local database helper built for this call.
			bpp_localdb	db = new bpp_localdb(mContext);
			db.setstatus(id, tm);
			
		}
	
	
	// AJAX提交
	
	public void ajaxhttp(String url,String key)
	{
		
		//the answer, "" when the request failed, reaches the page as onAjaxResult(url,answer)
		new bpp_http(url,key).setOnResultListener(new bpp_http.OnResultListener(){
			public void onResult(String url,String result){
				// Raised on the static mBrowser's event list, so the page in whichever browser is
				// stored there receives it, not necessarily the page that made the request.
				mBrowser.eventList.run("onAjaxResult",new String[]{url,result});
			}
		});
		
	}
	
	
}
