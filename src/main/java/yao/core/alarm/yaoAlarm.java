package yao.core.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velnotor.app.R;

import yao.core.notification.NotificationArgumentsSheet;
import yao.core.notification.yaoNotification;
import yao.core.receiver._Receiver;
import yao.core.utilities.Escape;
import yao.core.utilities.Utilities;
import yao.service.yaoPush;

/**
 * Alarms for push entries: at the body's date _Receiver gets "action.alarm.id_<id>" with the body
 * in "argu", and exec shows it as a notification.
 */
public class yaoAlarm {
	private final Context mContext;

	public yaoAlarm(Context context) {
		mContext = context;
	}

	/** Arms (or replaces) the alarm of this body; no date fires at once. */
	public void set(String body) {
		NotificationArgumentsSheet argu = new NotificationArgumentsSheet().parseArguments(body);
		int id = argu.getId(body.hashCode());
		Intent intent = new Intent(mContext, _Receiver.class);
		intent.setAction("action.alarm.id_" + id);
		intent.putExtra("argu", body);
		PendingIntent pi = PendingIntent.getBroadcast(mContext, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, argu.date > 0 ? argu.date * 1000 : System.currentTimeMillis(), pi);
	}

	/** Shows the notification of a fired alarm and marks its push entry done. */
	public static void exec(Context context, String argu) {
		if (argu == null)
			return;
		NotificationArgumentsSheet sheet = new NotificationArgumentsSheet().parseArguments(argu);
		int icon = Utilities.getInt(sheet.icon, 0);
		if (icon == 0 && sheet.icon != null)
			icon = context.getResources().getIdentifier(sheet.icon, "drawable", context.getPackageName());
		String title = sheet.title != null ? sheet.title
				: context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
		yaoNotification.show(context, sheet.getId(argu.hashCode()), icon != 0 ? icon : R.drawable.ic_launcher,
				sheet.ticker != null ? sheet.ticker : title, title, sheet.text, sheet.url, sheet.sound, sheet.vibrate);

		// The row is found by its stored arguments, which also covers bodies without an id
		// (yaoPush keys those by their time).
		yaoPush.initDatabase(context);
		SQLiteDatabase db = context.openOrCreateDatabase(yaoPush.DATABASE_PUSH, Context.MODE_PRIVATE, null);
		try {
			db.execSQL("UPDATE " + yaoPush.TABLE_PUSH + " SET done=? WHERE arguments=?;",
					new Object[] { yaoPush.PUSH_STATUS_DONE, Escape.escape(argu) });
		} finally {
			db.close();
		}
	}

	/** Re-arms every entry not done yet (the alarms are lost on reboot). */
	public static void updateAlarm(Context context) {
		try {
			yaoPush.initDatabase(context);
			SQLiteDatabase db = context.openOrCreateDatabase(yaoPush.DATABASE_PUSH, Context.MODE_PRIVATE, null);
			Cursor cursor = db.rawQuery("SELECT arguments FROM " + yaoPush.TABLE_PUSH + " WHERE done=?;",
					new String[] { String.valueOf(yaoPush.PUSH_STATUS_TODO) });
			yaoAlarm alarm = new yaoAlarm(context);
			while (cursor.moveToNext())
				alarm.set(unescape(cursor.getString(0)));
			cursor.close();
			db.close();
		} catch (Exception e) {
		}
	}

	/** Reverses Escape.escape (%XX and %uXXXX). */
	private static String unescape(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '%' && i + 5 < text.length() && text.charAt(i + 1) == 'u') {
				sb.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
				i += 5;
			} else if (c == '%' && i + 2 < text.length()) {
				sb.append((char) Integer.parseInt(text.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
