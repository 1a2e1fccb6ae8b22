package yao.service;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;
import com.velnotor.app.R;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import yao.activity.yaoActivity;
import yao.core.application.yaoApplication;
import yao.core.browser.Browser;
import yao.core.layout.Layout;
import yao.core.receiver._Receiver;

/** The push channel, timed play, reminder, receivers and service, with a local socket as the push host. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private Application ctx;
	private AlarmManager am;
	private NotificationManager nm;
	private Browser browser;
	private bpp_push push;
	private DatagramSocket host;
	private SocketAddress device;
	private ShadowMediaPlayer player;

	@Before
	public void setUp() throws Exception {
		yaoActivity a = Robolectric.buildActivity(yaoActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		browser = browser(a);
		ctx = RuntimeEnvironment.getApplication();
		am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		// the app's own port (_Receiver and _Service make their own bpp_push), on a loopback address of this run
		String ip = "127.0.1." + (1 + new Random().nextInt(254));
		host = new DatagramSocket(new InetSocketAddress(ip, 7777));
		host.setSoTimeout(5000);
		push = (bpp_push) shadowOf(browser).getJavascriptInterface("bpp_push");
		push.setsave("pushhost", ip);
		push.setsave("k", "kk");
		push.beattime = 300;
		push.register();
		push.pushlogin("42");
		next("login{}1{}kk");
	}

	@After
	public void tearDown() {
		if (push != null)
			push.beattime = 1800000; // the heartbeat thread idles; the receive thread waits on its socket
		if (host != null)
			host.close();
	}

	@Test
	public void loginHeartbeatAndServerCommands() throws Exception {
		assertEquals("42", push.getsave("uid"));
		next("1{}42");
		DatagramSocket other = new DatagramSocket(0, InetAddress.getByName("127.0.0.2"));
		other.send(new DatagramPacket("time|5".getBytes(), 6, device));
		other.close();
		push.setsave("k", "钥匙abc");
		say("login");
		next("login{}1{}钥匙abc");
		assertEquals(300, push.beattime);
		say("time|1800000");
		for (int i = 0; i < 50 && push.beattime != 1800000; i++)
			Thread.sleep(100);
		assertEquals(1800000, push.beattime);
		assertTrue(new String(Files.readAllBytes(new File(ctx.getFilesDir(), "loginfile.txt").toPath()), UTF_8).startsWith("wifi，超时,发出请求："));
	}

	@Test
	public void messageIsStoredNotifiedScheduledRemindedAndAcked() throws Exception {
		Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
		long t = System.currentTimeMillis() / 1000 + 3600;
		say(msg("voice", "吃药", "", t, 0));
		next("ok{}42");
		bpp_localdb db = new bpp_localdb(ctx);
		assertEquals("张三|吃药", db.gets("sender", 0, 2) + "|" + db.gets("msg", 0, 2));
		Notification n = shown("张三的信息");
		assertEquals("您有一条消息|吃药|" + R.drawable.ic_launcher, n.tickerText + "|" + text(n) + "|" + n.icon);
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, n.defaults);
		n.contentIntent.send();
		Intent open = shadowOf(ctx).getNextStartedActivity();
		assertEquals(yaoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("file://" + ctx.getFilesDir() + "/bpp8s/yaoyaole_msg.htm", open.getDataString());
		assertEquals(t * 1000, alarm(bpp_audioplay.class).triggerAtTime);
		ScheduledAlarm r = alarm(bpp_zhongyaotixing.class);
		assertEquals(600000, r.interval);
		assertTrue(Math.abs(r.triggerAtTime - System.currentTimeMillis() - 600000) < 60000);

		// the reminder: first pending message (new or marked 1), none left -> cancelled
		fire(r);
		assertEquals("吃药", text(shadowOf(nm).getNotification(62)));
		yaoApplication app = (yaoApplication) shadowOf(browser).getJavascriptInterface("yaoApplication");
		app.setstatus(1, 1);
		nm.cancelAll();
		fire(r);
		assertEquals("吃药", text(shadowOf(nm).getNotification(62)));
		app.setstatus(1, 3);
		fire(r);
		assertNull(alarm(bpp_zhongyaotixing.class));

		// armed while fewer than two are pending; time "0" is not scheduled; utype below 2: no vibration
		say(msg("voice", "a", "A", 0, 0).replace("utype:2", "utype:1"));
		next("ok{}42");
		assertEquals(Notification.DEFAULT_SOUND, shown("A的信息").defaults);
		am.cancel(alarm(bpp_zhongyaotixing.class).operation);
		say(msg("voice", "b", "A", 0, 0));
		next("ok{}42");
		assertNull(alarm(bpp_zhongyaotixing.class));
		assertEquals(1, shadowOf(am).getScheduledAlarms().size());

		// onemsg: notified, acknowledged, and the next packets are still read
		say(msg("onemsg", "你好", "A", 0, 0));
		next("ok{}42");
		assertEquals("你好", text(shown("信息")));
		say(msg("onemsg", "再见", "A", 0, 0));
		next("ok{}42");
	}

	@Test
	public void timedPlayPlaysDueFilesInOrderAtFullVolumeThenRestores() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), "bppdownload");
		dir.mkdirs();
		long t = System.currentTimeMillis() / 1000;
		for (String f : new String[] { "a.amr", "b.amr" }) {
			new File(dir, f).createNewFile();
			new bpp_localdb(ctx).onekeydown(msg("voice", f, "A", t, 1).replace("/u", "/" + f));
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(dir + "/" + f), new ShadowMediaPlayer.MediaInfo(100, 0));
		}
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = shadow);
		AudioManager audio = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		((bpp_timeplay) shadowOf(browser).getJavascriptInterface("bpp_timeplay")).settimeplay(msg("voice", "x", "A", t, 1));
		ScheduledAlarm play = alarm(bpp_audioplay.class);
		assertEquals(t * 1000, play.triggerAtTime);
		fire(play);
		assertTrue(text(shown("八秒")).endsWith("播放来自亲友的语音2个"));
		assertEquals(DataSource.toDataSource(dir + "/a.amr"), player.getDataSource());
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		assertEquals(DataSource.toDataSource(dir + "/b.amr"), player.getDataSource());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// played files are not due again: a notice only
		nm.cancelAll();
		player = null;
		fire(play);
		assertEquals("一个通知有时间约定，请查看收发室", text(shown("八秒通知提醒")));
		assertNull(player);

		// a later file, then the first, can't be opened: released, volume restored
		ShadowMediaPlayer.addException(DataSource.toDataSource(dir + "/b.amr"), new IOException());
		for (String fs : new String[] { "a.amr,b.amr", "b.amr" }) {
			for (String f : fs.split(","))
				new bpp_localdb(ctx).onekeydown(msg("voice", f, "A", t + fs.length(), 1).replace("/u", "/" + f)); // a new entry
			fire(play);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
			assertEquals(ShadowMediaPlayer.State.END, player.getState());
			assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		}
	}

	@Test
	public void receiverBranches() throws Exception {
		shadowOf(ctx).getNextStartedService(); // the activity's
		broadcast(new Intent(ctx, _Receiver.class).setData(Uri.parse("https://example.org/a.htm")));
		Intent open = shadowOf(ctx).getNextStartedActivity();
		assertEquals(yaoActivity.class.getName() + " https://example.org/a.htm", open.getComponent().getClassName() + " " + open.getDataString());

		broadcast(new Intent(ctx, _Receiver.class)); // a notification without a url opens the app's home
		assertEquals("file://" + ctx.getFilesDir() + "/bpp8s/home.htm", shadowOf(browser(Robolectric.buildActivity(yaoActivity.class,
				shadowOf(ctx).getNextStartedActivity()).setup().get())).getLastLoadedUrl());

		// in a fresh process, with no socket yet: network-back and boot log in
		bpp_push.ds = null;
		broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		next("login{}1{}kk");

		// boot with nothing stored: still logs in with the saved uid and starts the service
		bpp_push.ds = null;
		push.logfile("a log line");
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		next("login{}1{}kk");
		assertEquals("42", push.getsave("uid"));
		assertEquals(_Service.class.getName(), shadowOf(ctx).getNextStartedService().getComponent().getClassName());

		long now = System.currentTimeMillis() / 1000;
		bpp_localdb db = new bpp_localdb(ctx);
		db.onekeydown(msg("voice", "old", "A", now - 100, 1));
		db.onekeydown(msg("voice", "new", "A", now + 100, 1));
		yaoPush.initDatabase(ctx);
		yaoPush.add(ctx, yaoPush.PUSH_TYPE_BROWSER, now, "here", "id:9;date:" + (now + 500));
		am.cancel(alarm(_Receiver.class).operation);
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		next("login{}1{}kk");
		assertEquals("action.alarm.id_9", shadowOf(alarm(_Receiver.class).operation).getSavedIntent().getAction());
		assertEquals((now + 100) * 1000, alarm(bpp_audioplay.class).triggerAtTime);
		assertEquals(2, shadowOf(am).getScheduledAlarms().size());
		assertEquals("您有1条未读信息", shown("八秒").tickerText);
		assertNotNull(shadowOf(ctx).getNextStartedService());
	}

	@Test
	public void locationIsPostedWhenTheCellChangesAndOnRequest() throws Exception {
		BlockingQueue<String> posts = new LinkedBlockingQueue<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			posts.add(ex.getRequestURI() + " " + URLDecoder.decode(new String(ex.getRequestBody().readAllBytes(), UTF_8), "UTF-8"));
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		server.start();
		push.setsave("siteurl", "http://127.0.0.1:" + server.getAddress().getPort());
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(30.5);
		l.setLongitude(114.25);
		shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setNetworkOperator("46000");
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(1, 7);
		try {
			shadowOf(tm).setCellLocation(cell);
			push.cell();
			shadowOf(tm).setCellLocation(cell); // the same cell: no post
			shadowOf(tm).setNetworkOperator("46002"); // GSM as well
			cell.setLacAndCid(1, 8);
			shadowOf(tm).setCellLocation(cell);
			broadcast(new Intent("update_location"));
			for (int i = 0; i < 3; i++)
				assertTrue(posts.poll(5, TimeUnit.SECONDS).startsWith("/audio/site/0?k=kk data=30.5[]114.25[]"));
			assertNull(posts.poll(500, TimeUnit.MILLISECONDS));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void clearlogKeepsTheLinesAfterTheThrownOnes() throws Exception {
		push.beattime = 1800000; // no heartbeat lines meanwhile
		Thread.sleep(400);
		File log = new File(ctx.getFilesDir(), "loginfile.txt");
		String all = "", kept = "";
		for (int i = 0; i < 105; i++) {
			all += "l" + i + "\n";
			kept += i < 10 ? "" : "l" + i + "\r\n";
		}
		Files.write(log.toPath(), all.getBytes());
		push.clearlog(10, 100);
		assertEquals(kept, new String(Files.readAllBytes(log.toPath())));
		push.clearlog(2, 5); // more lines than throwline + throld + 1: throld of them stay
		assertEquals("l12\r\nl13\r\nl14\r\nl15\r\nl16\r\n", new String(Files.readAllBytes(log.toPath())));
	}

	@Test
	public void serviceRegistersSmsTimedPlayAndPushAndRestartsWhenDestroyed() throws Exception {
		Intent start = shadowOf(ctx).getNextStartedService();
		DatagramSocket before = bpp_push.ds;
		ServiceController<_Service> service = Robolectric.buildService(_Service.class, start).create();
		boolean sms = false;
		for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(ctx).getRegisteredReceivers())
			sms |= w.intentFilter.hasAction(yaoPushSmsListener.ACTION_SMS_RECEIVED);
		assertTrue(sms);
		assertNotSame(before, bpp_push.ds);
		device = new InetSocketAddress("127.0.0.1", bpp_push.ds.getLocalPort());
		say("login");
		next("login{}1{}kk");
		service.destroy();
		assertEquals(_Service.class.getName(), shadowOf(ctx).getNextStartedService().getComponent().getClassName());
	}

	/** A push message; body in the loose form the host sends (unquoted names). */
	private static String msg(String type, String text, String fname, long time, int ftype) {
		return "{show:true,type:\"" + type + "\",msg:\"" + text + "\",body:{fphone:\"10086\",fname:\"" + fname
				+ "\",utype:2,time:\"" + time + "\",url:\"http://127.0.0.1/u\",ftype:" + ftype + ",fsize:1}}";
	}

	/** Packets from the device up to the first that starts with want (heartbeats in between). */
	private void next(String want) throws IOException {
		String seen = "";
		long end = System.currentTimeMillis() + 5000;
		while (!seen.startsWith(want)) {
			assertTrue(want, System.currentTimeMillis() < end);
			DatagramPacket p = new DatagramPacket(new byte[2000], 2000);
			host.receive(p);
			device = p.getSocketAddress();
			seen = new String(p.getData(), 0, p.getLength(), UTF_8);
		}
	}

	private static Browser browser(yaoActivity a) {
		return ((Layout) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).browser;
	}

	private void say(String text) throws IOException {
		byte[] b = text.getBytes(UTF_8);
		host.send(new DatagramPacket(b, b.length, device));
	}

	private void broadcast(Intent intent) {
		ctx.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sends an alarm's broadcast, as the alarm service does. */
	private void fire(ScheduledAlarm a) throws Exception {
		a.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ScheduledAlarm alarm(Class<?> target) {
		for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms())
			if (shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(target.getName()))
				return a;
		return null;
	}

	private Notification shown(String title) {
		for (Notification n : shadowOf(nm).getAllNotifications())
			if (title.equals(n.extras.getString(Notification.EXTRA_TITLE)))
				return n;
		return null;
	}

	private static String text(Notification n) {
		return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	public static class Contacts extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] cols, String s, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(cols);
			if (uri.getLastPathSegment().equals("10086"))
				c.addRow(new Object[] { 1, "10086", "张三", 2, "" });
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		public int delete(Uri uri, String s, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] args) {
			return 0;
		}
	}
}
