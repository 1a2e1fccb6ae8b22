/*
 * Sets a one-time RTC_WAKEUP alarm that broadcasts to bpp_audioplay at the epoch second given in
 * body.time of a push message. bpp_push calls settimeplay with the raw message when that time is
 * not "0". It is also a JavascriptInterface, named only when built around a Browser.
 */
package yao.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

import yao.core.browser.Browser;
import yao.core.browser.clazz.JavascriptInterface;

public class bpp_timeplay implements JavascriptInterface {
	public static final String INTERFACE_NAME = "bpp_timeplay";


	/**
	 * Epoch seconds read by the latest settimeplay call.
	 */
	private long ttime;
	String path;

	public @Override
	String getInterfaceName() {
		return mBrowser == null ? null : INTERFACE_NAME;
	}

	public @Override
	JavascriptInterface getInheritInterface(Browser dstBrowser) {
		return this;
	}

	public @Override
	JavascriptInterface getNewInterface(Browser dstBrowser) {
		return new bpp_timeplay(dstBrowser);
	}

	private final Context mContext;
	private final Browser mBrowser;

	public bpp_timeplay(Context context) {
		mContext = context;
		mBrowser = null;
	}

	public bpp_timeplay(Browser browser) {
		mContext = browser.getContext();
		mBrowser = browser;
	}

	public void register() {


	}

	/**
	 * 根据消息中的时间设定一个定时播放的闹钟
	 * */
	public void settimeplay(String msg) {
		// Index 1 is body.time. It is null if parsing failed; parseLong then throws, and no alarm
		// is set.
		String mytime = parseJsonPerson(msg)[1];

		//获取想要执行任务的时间（秒）
		try {
			// For example, "90" gives an alarm at 90000 ms after the epoch.
			ttime = Long.parseLong(mytime);
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
			System.out.println("这个字符串不能转化成Long型的. :" + mytime);
			return;
		}

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		//以下为Alarm启动服务的方法
		Intent intent = new Intent(mContext, bpp_audioplay.class);
		// The request code is ttime cast to int, so different times get separate PendingIntents,
		// and setting the same time again replaces the earlier alarm.
		PendingIntent sender = PendingIntent.getBroadcast(mContext, (int)ttime,
				intent, 0);
		// 获取AlarmManager系统服务
		AlarmManager am = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);
		// 设置一次性闹钟
		am.set(AlarmManager.RTC_WAKEUP, (ttime * 1000), sender);

	}

	/**
	 * Returns body.url and body.time, where body is itself a JSON string; if parsing fails, any
	 * entry not yet read stays null.
	 */
	public String[] parseJsonPerson(String str) {
		JSONObject jsonObject;
		String[] s = new String[2];
		try {
			jsonObject = new JSONObject(str);
			String bpp_body = jsonObject.getString("body");

			JSONObject jsonObject1 = new JSONObject(bpp_body);
			s[0] = jsonObject1.getString("url");

			s[1] = jsonObject1.getString("time");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return s;
	}

}
