/*
 * Builds and posts a notification whose click opens a url in the app. On Android O and later it
 * first creates the default channel, named after the app label, and builds against that channel.
 */
package yao.core.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import yao.core.utilities.Utilities;

public class yaoNotification {
	private static final String CHANNEL_ID = "default";

	/** Shows notification id; a click opens url in the app. */
	public static void show(Context context, int id, int icon, String ticker, String title,
			String text, String url, boolean sound, boolean vibrate) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Re-creating a channel with an existing id doesn't add a second one, so show can run
			// every time.
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getApplicationInfo().loadLabel(context.getPackageManager()),
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		// The request code is the notification id, so each id has its own PendingIntent, and
		// FLAG_UPDATE_CURRENT refreshes its url.
		PendingIntent pi = PendingIntent.getActivity(context, id, Utilities.getStartMeIntent(context, url),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// Uses system default sound and vibration, e.g. sound true and vibrate false gives
		// DEFAULT_SOUND only. On O and later the channel's settings govern instead.
		builder.setSmallIcon(icon).setTicker(ticker).setContentTitle(title).setContentText(text)
				.setDefaults((sound ? Notification.DEFAULT_SOUND : 0) | (vibrate ? Notification.DEFAULT_VIBRATE : 0))
				.setAutoCancel(true).setContentIntent(pi);
		// build() exists from Jelly Bean on; older versions use getNotification().
		nm.notify(id, Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? builder.build() : builder.getNotification());
	}
}
