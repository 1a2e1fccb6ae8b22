/*
 * Handles the repeating alarm set by bpp_push and either shows a reminder or stops the repeats. It
 * counts the comma-separated entries in two "msg" columns of bpp_localdb. With none, it cancels
 * the alarm by rebuilding the same PendingIntent; otherwise it shows one notification under a
 * fixed id.
 */
package yao.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velnotor.app.R;

import yao.core.notification.yaoNotification;

/**
 * 这个类主要用于，当第二天有药要吃的时候，启动一个通知提示
 * */
public class bpp_zhongyaotixing extends BroadcastReceiver {

	/**
	 * Holds the context of the latest onReceive call.
	 */
	private Context mContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;

		bpp_localdb localdb = new bpp_localdb(mContext);
		String stime1 = localdb.gets("msg", 0, 1);
		String stime2 = localdb.gets("msg", 0, 2);
		String[] times1 = null;
		String[] times2 = null;
		int timenb1 = 0, timenb2 = 0;
		System.out.println("-----" + stime1 + "-----");
		if (stime1.length() < 1) {
			timenb1 = 0;
		} else {

			times1 = stime1.split(",");
			timenb1 = times1.length;
		}

		if (stime2.length() < 1) {
			timenb2 = 0;
		} else {

			times2 = stime2.split(",");
			timenb2 = times2.length;
		}
		System.out.println(timenb1 + "--------" + timenb2);

		// Both columns empty gives 0 and cancels the alarm; "x" and "" give 1 and notify.
		if ((timenb1 + timenb2) < 1) {
			Intent intent1 = new Intent(mContext, bpp_zhongyaotixing.class);
			// Class, request code 62 and flags match the PendingIntent made in bpp_push, so cancel
			// finds that alarm.
			PendingIntent sender = PendingIntent.getBroadcast(mContext, 62,
					intent1, 62);
			AlarmManager am = (AlarmManager) mContext
					.getSystemService(Context.ALARM_SERVICE);
			am.cancel(sender);

		} else {

			String url = "file://" + mContext.getFilesDir()
					+ "/bpp8s/yaoyaole_msg.htm";
			// The fixed id 62 replaces the previous reminder; its text is the first entry of the
			// second column, or of the first when the second is empty.
			yaoNotification.show(mContext, 62, R.drawable.ic_launcher, "有通知未查看", "有通知未查看",
					(times2 != null ? times2 : times1)[0], url, true, false);

		}

	}

}
