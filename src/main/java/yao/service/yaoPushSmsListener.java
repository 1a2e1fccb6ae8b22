/*
 * Watches incoming SMS broadcasts and turns each message from a sender listed in the push SMS
 * table into an SMS push entry through yaoPush.add. Nothing is received until register runs: it
 * first calls yaoPush.initDatabase and then registers the receiver. For each broadcast the
 * receiver joins the bodies of all its PDUs, takes the sender and time from the first PDU that
 * parses, and checks the sender against the stored numbers in isPushNumber.
 */
package yao.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;

/**
 * Hands each SMS from a number listed in push_sms to yaoPush as a push entry.
 */
public class yaoPushSmsListener {
	/**
	 * Intent action of the system's SMS broadcast, which register filters on; tests build their
	 * SMS intents with it too.
	 */
	public static final String ACTION_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

	private final Context mContext;

	public yaoPushSmsListener(Context context) {
		mContext = context;
	}

	public void register() {
		// Prepares the push database before any broadcast can reach isPushNumber, which queries
		// it.
		yaoPush.initDatabase(mContext);
		IntentFilter filter = new IntentFilter(ACTION_SMS_RECEIVED);
		// From API 33 the overload with an export flag is used, and RECEIVER_EXPORTED lets a
		// broadcast sent from outside this app reach the receiver; older releases only have the
		// two-argument overload.
		if (Build.VERSION.SDK_INT >= 33)
			mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
		else
			mContext.registerReceiver(mReceiver, filter);
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each element is the raw byte array of one PDU; a missing or empty array ends
			// handling with no push.
			Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");
			if (pdus == null || pdus.length == 0)
				return;
			// The parts of one long message arrive together; their bodies are joined.
			String format = intent.getStringExtra("format");
			String address = null;
			long when = 0;
			StringBuilder body = new StringBuilder();
			for (Object pdu : pdus) {
				// From API 23 the format extra picks the decoder; earlier releases only offer the
				// overload without a format.
				SmsMessage sms = Build.VERSION.SDK_INT >= 23 ? SmsMessage.createFromPdu((byte[]) pdu, format)
						: SmsMessage.createFromPdu((byte[]) pdu);
				// A PDU that yields null is skipped and does not end the loop, so the remaining
				// parts still add to the body.
				if (sms == null)
					continue;
				// Sender and time come from the first parsed part only; `when` is in seconds, so a
				// timestamp of 1704164645000 ms is stored as 1704164645.
				if (address == null) {
					address = sms.getOriginatingAddress();
					when = sms.getTimestampMillis() / 1000;
				}
				body.append(sms.getMessageBody());
			}
			// No push is made when no part yielded an address or when the sender is not listed;
			// the joined body becomes the push's argument text.
			if (address != null && isPushNumber(context, address))
				yaoPush.add(context, yaoPush.PUSH_TYPE_SMS, when, address, body.toString());
		}
	};

	/**
	 * Reads every stored phone number and compares each with PhoneNumberUtils.compare, not string
	 * equality, so the stored and received forms need not be identical; the database is opened for
	 * each call and closed in finally.
	 */
	private static boolean isPushNumber(Context context, String address) {
		SQLiteDatabase db = context.openOrCreateDatabase(yaoPush.DATABASE_PUSH, Context.MODE_PRIVATE, null);
		try {
			Cursor cursor = db.rawQuery("SELECT phoneNumber FROM " + yaoPush.TABLE_PUSH_SMS + ";", null);
			boolean found = false;
			// Stops at the first match; an empty table leaves found false.
			while (!found && cursor.moveToNext())
				found = PhoneNumberUtils.compare(address, cursor.getString(0));
			cursor.close();
			return found;
		} finally {
			db.close();
		}
	}
}
