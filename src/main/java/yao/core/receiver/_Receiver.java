/*
 * Routes each incoming broadcast by its action string and swallows any exception with a stack
 * trace. A null or unmatched action opens the intent's data string through Utilities.open, and
 * alarm actions hand the "argu" extra to yaoAlarm.exec. A connectivity change re-logs the push
 * client only when an active network is available, and "update_location" asks yaoApplication for
 * the location. Boot completion restores state in this order: alarms, an unread-message
 * notification, audio-play alarms read from bpp_localdb, push login, then the background service.
 */
package yao.core.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.velnotor.app.R;

import yao.core.alarm.yaoAlarm;
import yao.core.application.yaoApplication;
import yao.core.notification.yaoNotification;
import yao.core.utilities.Utilities;
import yao.service._Service;
import yao.service.bpp_audioplay;
import yao.service.bpp_localdb;
import yao.service.bpp_push;

public class _Receiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String action = intent.getAction();
			if (action == null) {
				Utilities.open(context, intent.getDataString());
			} else if (action.startsWith("action.alarm.id_")) {
				yaoAlarm.exec(context, intent.getStringExtra("argu"));
			} else if (action
					.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
				ConnectivityManager connectMgr = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
				if (networkInfo != null && networkInfo.isAvailable()) {
					Log.d("state :", "is connected !");
					bpp_push push = new bpp_push(context);
					push.relogin();
				}
			} else if (action.equals("update_location")) {
				yaoApplication app = new yaoApplication(context);
				app.bpp_getlocal("");
			} else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
				yaoAlarm.updateAlarm(context);

				bpp_localdb db = new bpp_localdb(context);
				String miss = db.gets("time", "<");
				
				String times = db.gets("time", ">");
				// The notification appears only when the list is longer than two characters; its
				// count is the number of comma-separated entries, so "a,b,c" reports 3.
				if (miss.length() > 2) {
					String[] strary = miss.split(",");
					int number = strary.length;
					// Current epoch seconds serve as the notification id, so 12345678 ms gives id
					// 12345.
					int timeid = (int) Math.floor(System.currentTimeMillis()
							/ 1000);
					String url = "file://" + context.getFilesDir()
							+ "/bpp8s/yaoyaole_msg.htm";
					yaoNotification.show(context, timeid, R.drawable.ic_launcher,
							"您有" + number + "条未读信息", "八秒", "点击回到八秒~", url,
							true, false);
				}
				System.out.println("------------开机启动测试--------------"
						+ times);
				String[] strary = times.split(",");
				// no future plays: "" is not parsed
				int number = times.length() > 0 ? strary.length : 0;
				System.out.println("-------------开始解析------------播放文件个数："
						+ number);
				AlarmManager am;
				PendingIntent sender;
				for (int i = 0; i < number; i++) {
					// Each entry must be a whole number of seconds; a non-numeric entry throws to
					// the outer catch, which also skips the push login and service start below.
					long seconds = Long.parseLong(strary[i]);
					System.out.println("-----------------------------s=时间戳"
							+ seconds);

					Intent playIntent = new Intent(context,
							bpp_audioplay.class);
					// The timestamp cast to int is the request code, so different times get
					// separate pending intents instead of replacing one another.
					sender = PendingIntent.getBroadcast(context, (int) seconds,
							playIntent, 0);
					System.out.println("---------------正在设置定时---------------");
					am = (AlarmManager) context
							.getSystemService(Context.ALARM_SERVICE);// 获得系统的闹钟管理类
					// AlarmManager expects milliseconds, hence the factor of 1000.
					am.set(AlarmManager.RTC_WAKEUP,
							1000 * seconds, sender);
				}
				// Kept in its own try so a push failure does not stop the service from starting.
				try {
					// the uid that pushlogin saved; loginfile.txt is the push log
					bpp_push push = new bpp_push(context);
					push.pushlogin(push.getsave("uid"));
					System.out.println("开机准备登录极光！！！");
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					context.startService(new Intent(context, _Service.class));
				} catch (Exception e) {
				}
			} else {
				System.out.println("开机没广播！！！");
				Utilities.open(context, intent.getDataString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
