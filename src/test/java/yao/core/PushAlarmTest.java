/*
 * Checks how push rows, alarms and notifications fit together: yaoPush.add stores a row with done
 * 0 and escaped arguments and schedules a single RTC_WAKEUP alarm whose intent carries the
 * arguments as given. _Receiver turns that intent into a notification and marks the row done, and
 * yaoAlarm.updateAlarm re-arms only rows not yet done. The SMS test sends built SMS broadcasts to
 * a registered yaoPushSmsListener and expects only the listed sender to become a push. setUp
 * prepares the push database before each test, and the helpers read rows back and build the SMS
 * PDU.
 */
package yao.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import yao.core.alarm.yaoAlarm;
import yao.core.receiver._Receiver;
import yao.core.utilities.Escape;
import yao.service.yaoPush;
import yao.service.yaoPushSmsListener;

@RunWith(RobolectricTestRunner.class)
public class PushAlarmTest {
	private Application ctx;
	private AlarmManager am;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		// Runs before every test, since both tests read from or write to the push database.
		yaoPush.initDatabase(ctx);
	}

	@Test
	public void addSchedulesRepeatsOnlyWhenForcedAndAlarmNotifies() {
		String body = "id:5;date:2000000000;title:Hi;text:Hello;url:http://example.com/a";
		// The id field names the row and the alarm action (id_5), and the date field in seconds
		// sets the alarm time: 2000000000 becomes 2000000000000 ms.
		yaoPush.add(ctx, yaoPush.PUSH_TYPE_BROWSER, 1700000000L, "here", body);
		assertEquals("0|" + Escape.escape(body), row(5));
		Intent fired = onlyAlarm(2000000000000L);
		assertEquals("action.alarm.id_5", fired.getAction());
		assertEquals(body, fired.getStringExtra("argu"));

		// a known id is kept, unless forcerepeat
		yaoPush.add(ctx, yaoPush.PUSH_TYPE_BROWSER, 1700000001L, "here", "id:5;date:2000000000;title:Other");
		// The second add with the same id and no forcerepeat leaves the stored arguments as they
		// were.
		assertEquals("0|" + Escape.escape(body), row(5));
		String forced = "id:5;date:2000000100;title:Hi;text:Hello again;forcerepeat:true";
		// forcerepeat replaces the row's arguments and the alarm, still leaving a single alarm,
		// now at 2000000100000 ms.
		yaoPush.add(ctx, yaoPush.PUSH_TYPE_BROWSER, 1700000002L, "here", forced);
		assertEquals("0|" + Escape.escape(forced), row(5));
		fired = onlyAlarm(2000000100000L);
		assertEquals(forced, fired.getStringExtra("argu"));

		// the alarm reaches _Receiver: notification shown, row done
		new _Receiver().onReceive(ctx, fired);
		// The notification id is the push id 5, and its title and text come from the title and
		// text fields.
		Notification n = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(5);
		assertEquals("Hi", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Hello again", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Handling the alarm sets the row's done flag to 1.
		assertEquals("1|" + Escape.escape(forced), row(5));

		// at boot only the pending rows are armed again
		String later = "id:6;date:2000000200;text:Later, 好 100%";
		yaoPush.add(ctx, yaoPush.PUSH_TYPE_BROWSER, 1700000003L, "here", later);
		// Cancels every alarm so that only what updateAlarm arms is counted; row 5 is done, so row
		// 6 alone is re-armed.
		for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms())
			am.cancel(a.operation);
		yaoAlarm.updateAlarm(ctx);
		fired = onlyAlarm(2000000200000L);
		assertEquals("action.alarm.id_6", fired.getAction());
		// A comma, non-ASCII text and % come through in the intent exactly as added.
		assertEquals(later, fired.getStringExtra("argu"));
	}

	@Test
	public void smsFromListedNumberIsPushed() {
		SQLiteDatabase db = ctx.openOrCreateDatabase(yaoPush.DATABASE_PUSH, Context.MODE_PRIVATE, null);
		// Lists one sender in the push SMS table, which holds a single column.
		db.execSQL("INSERT INTO " + yaoPush.TABLE_PUSH_SMS + " VALUES (?);", new Object[] { "13800000001" });
		db.close();
		new yaoPushSmsListener(ctx).register();
		// The unlisted sender is sent first; after idling, only id 7 has a row.
		ctx.sendBroadcast(sms("13800000002", "id:8;text:unlisted"));
		ctx.sendBroadcast(sms("13800000001", "id:7;title:Sms;text:hi:there"));
		shadowOf(Looper.getMainLooper()).idle();

		assertNull(row(8));
		assertEquals("0|" + Escape.escape("id:7;title:Sms;text:hi:there"), row(7));
		// The row records type sms, the sender and the SMS's time in seconds.
		assertEquals("sms|13800000001|1704164645", select("SELECT type, address, date FROM push WHERE id=7"));
		// A push without a date field is scheduled close to now.
		assertEquals("action.alarm.id_7", onlyAlarm(System.currentTimeMillis()).getAction());
	}

	/** The one scheduled alarm, checked for its time (roughly, for "now"), as the intent it sends. */
	private Intent onlyAlarm(long at) {
		List<ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
		assertEquals(1, alarms.size());
		assertEquals(AlarmManager.RTC_WAKEUP, alarms.get(0).type);
		// A 60000 ms tolerance allows checking against "now" and absorbs the time the test takes.
		assertTrue(Math.abs(alarms.get(0).triggerAtTime - at) < 60000);
		return shadowOf(alarms.get(0).operation).getSavedIntent();
	}

	/** "done|arguments" of a push row (arguments as stored, escaped), or null. */
	private String row(int id) {
		return select("SELECT done, arguments FROM push WHERE id=" + id);
	}

	/** The first row's columns joined by '|', or null. */
	private String select(String sql) {
		SQLiteDatabase db = ctx.openOrCreateDatabase(yaoPush.DATABASE_PUSH, Context.MODE_PRIVATE, null);
		Cursor c = db.rawQuery(sql, null);
		String r = null;
		// An empty result gives null, which tests use to show a row is absent.
		if (c.moveToFirst()) {
			r = c.getString(0);
			for (int i = 1; i < c.getColumnCount(); i++)
				r += "|" + c.getString(i);
		}
		c.close();
		db.close();
		return r;
	}

	/** An SMS_RECEIVED intent with one GSM SMS-DELIVER pdu (UCS-2 text, sent 2024-01-02 03:04:05 UTC). */
	private static Intent sms(String from, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0); // no SMSC
		pdu.write(0x04); // SMS-DELIVER
		// The address length counts digits, not bytes.
		pdu.write(from.length());
		pdu.write(0x81);
		// An odd number of digits is padded with F so the digits pair up into whole bytes.
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2)
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		pdu.write(0); // PID
		pdu.write(0x08); // UCS-2
		for (int b : new int[] { 0x42, 0x10, 0x20, 0x30, 0x40, 0x50, 0x00 })
			pdu.write(b);
		// UCS-2 text is written as UTF-16BE bytes, and the one-byte length counts bytes, so "id:7"
		// gives 8.
		byte[] ud = text.getBytes(StandardCharsets.UTF_16BE);
		pdu.write(ud.length);
		pdu.write(ud, 0, ud.length);
		Intent intent = new Intent(yaoPushSmsListener.ACTION_SMS_RECEIVED);
		// pdus holds one byte array and format is 3gpp, the two extras the listener reads.
		intent.putExtra("pdus", new Object[] { pdu.toByteArray() });
		intent.putExtra("format", "3gpp");
		return intent;
	}
}
