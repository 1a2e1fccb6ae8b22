/*
 * Keeps a UDP link to a push server and turns its datagrams into stored messages, notifications
 * and alarms; it also serves a Browser as a JavaScript interface. register() opens one socket and
 * starts two threads on it: beatThread polls the server whenever more than beattime has passed
 * since lasttime, and ReceiveThread reads replies, moves lasttime forward, may change beattime,
 * and answers each handled message with an "ok" packet. The two threads share these long fields
 * without locking. Login state lives in the "bpp8s" SharedPreferences: "k" gates login and
 * polling, "uid" names the device in polls and acks, and "pushhost" overrides bpp_ip.
 */
package yao.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import com.velnotor.app.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

import yao.core.application.yaoApplication;
import yao.core.browser.Browser;
import yao.core.browser.clazz.JavascriptInterface;
import yao.core.notification.yaoNotification;

public class bpp_push implements JavascriptInterface {
	public static final String INTERFACE_NAME = "bpp_push";

	/**
	 * Set to the current time each time clearlog runs.
	 */
	public static long logfile_time = 0;
	public int readSize;
	public boolean plugin = false;

	// 登陆到服务器需要的参数
	public static String keyuid = "0";
	/**
	 * Default server host; udp_send overwrites it with the "pushhost" preference when one is
	 * saved, and the new value then stays in this field.
	 */
	public String bpp_ip = "push.example";
	public int bpp_port = 7777;

	/**
	 * Values returned by getNetworkType and sent as the first field of login and poll packets; 0
	 * means no network or a type not listed here.
	 */
	public static final int NETTYPE_WIFI = 0x01;
	public static final int NETTYPE_CMWAP = 0x02;
	public static final int NETTYPE_CMNET = 0x03;
	/**
	 * Static, so every instance sends through the socket made by the latest register(); udp_send
	 * opens one when no register() has run in this process.
	 */
	public static DatagramSocket ds;

	private long lastlocatetime = 0;
	private long locatetime = 1000 * 60 * 30;

	/**
	 * Only an instance built around a Browser reports a name; one built from a Context returns
	 * null.
	 */
	public @Override
	String getInterfaceName() {
		return mBrowser == null ? null : INTERFACE_NAME;
	}

	/**
	 * The Browser reuses this same instance, while getNewInterface below builds a fresh one with
	 * its own lasttime and beattime but the same static ds.
	 */
	public @Override
	JavascriptInterface getInheritInterface(Browser dstBrowser) {
		return this;
	}

	public @Override
	JavascriptInterface getNewInterface(Browser dstBrowser) {
		return new bpp_push(dstBrowser);
	}

	private final Context mContext;
	private final Browser mBrowser;

	public bpp_push(Context context) {
		mContext = context;
		mBrowser = null;
	}

	public bpp_push(Browser browser) {
		mContext = browser.getContext();
		mBrowser = browser;
	}

	/**
	 * 创建UDP套接字并启动心跳线程和接收线程
	 * */
	public void register() throws UnknownHostException, IOException {
		// Each call replaces the static ds and starts a new pair of threads on the new socket;
		// threads from earlier calls keep the socket they were given.
		ds = new DatagramSocket();
		new beatThread(ds).start();

		new ReceiveThread(ds).start();
	}

	/**
	 * 接受网络数据的线程
	 * */
	class ReceiveThread extends Thread {
		private DatagramSocket socket;

		public ReceiveThread(DatagramSocket socket) {
			this.socket = socket;
		}

		public void run() {
			// Datagrams longer than 2000 bytes are cut to the buffer size by receive.
			byte[] recvBuf = new byte[2000];
			DatagramPacket recvPacket = new DatagramPacket(recvBuf,
					recvBuf.length);
			while (true) {
				try {
					// nowtime is set before receive blocks and is also written by beatThread.
					nowtime = System.currentTimeMillis();
					socket.receive(recvPacket);
					// Packets from other hosts are dropped before lasttime is touched, so they
					// cannot hold back polling.
					if (!isFromPushServer(recvPacket)) {
						continue;
					}
					// lasttime marks the last contact with the server; beatThread polls only when
					// more than beattime has passed since it.
					lasttime = System.currentTimeMillis();

					// Decoded with the platform default charset, while udp_send encodes with
					// UTF-8.
					String msg = new String(recvPacket.getData(), 0,
							recvPacket.getLength());

					// 过滤掉空的消息
					if (msg.length() <= 0 || msg.length() == 1) {
						// One-character packets are skipped as well as empty ones.
						continue;
					}

					// 服务器可能下发心跳间隔或要求重新登陆
					String[] arr = msg.split("\\|");
					// "time|600000" sets the poll interval to ten minutes; without a second field
					// the split array is too short and the outer catch handles it. "login|..."
					// sends a fresh login, and any other text is parsed as JSON.
					if (arr[0].equals("time")) {
						beattime = Long.parseLong(arr[1]);
						continue;
					} else if (arr[0].equals("login")) {
						relogin();
						continue;
					}

					// =====进行设备号码转换
					JSONObject jsonObject;
					try {
						// Expected shape: top-level show, type, msg and body, where body is itself
						// a JSON string holding fphone, fname, utype and time. A missing key
						// throws JSONException, so the message is neither stored nor acknowledged.
						jsonObject = new JSONObject(msg);
						boolean bpp_show = jsonObject.getBoolean("show");
						String msgtype = jsonObject.getString("type");
						String Jpush_message = jsonObject.getString("msg");
						String bpp_body = jsonObject.getString("body");

						JSONObject jsonObject1 = new JSONObject(bpp_body);
						String fphone = jsonObject1.getString("fphone");
						String fname = jsonObject1.getString("fname");
						String phonename = "信息";

						// 发送一条消息，特殊处理
						if ("onemsg".equals(msgtype)) {
							// The notification id is the current time in whole seconds. This path
							// skips the contact lookup, storage and alarms, notifies whatever show
							// says, and passes false as the last flag.
							int timeid = (int) Math.floor(System
									.currentTimeMillis() / 1000);
							String url = "file://" + mContext.getFilesDir()
									+ "/bpp8s/yaoyaole_msg.htm";
							yaoNotification.show(mContext, timeid,
									R.drawable.ic_launcher, "您有一条消息",
									phonename, Jpush_message, url, true,
									false);

							reok();
							continue;
						}

						// 根据消息查询电话本
						if (fname.length() > 0) {
							phonename = fname + "的信息";
						} else {
							Uri uri = Uri.withAppendedPath(
									ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
									fphone);
							String[] projection = new String[] { "_id",
									"number", "display_name", "type", "label" };
							Cursor cursor = mContext.getContentResolver()
									.query(uri, projection, null, null, null);
							int count = cursor.getCount();

							if (count != 0 && count > 0) {
								cursor.moveToFirst();

								String contactName = cursor.getString(2);

								phonename = contactName + "的信息";
								// Only the literal text fname:"" in the raw message is replaced,
								// so the stored copy can carry the contact name; jsonObject1 keeps
								// the empty fname.
								msg = msg.replace("fname:\"\"", "fname:\""
										+ contactName + "\"");
							}

							cursor.close();
						}
						// 电话本查询结束
						// ---保存消息-----
						bpp_localdb db = new bpp_localdb(mContext);
						// Stores the raw message, with the contact name if one was put in above.
						db.onekeydown(msg);

						// ==发通知==
						int utype = jsonObject1.getInt("utype");
						boolean uty = false;
						if (utype < 2) {
							uty = false;
						} else {
							uty = true;
						}

						if (bpp_show) {
							int timeid = (int) Math.floor(System
									.currentTimeMillis() / 1000);
							String url = "file://" + mContext.getFilesDir()
									+ "/bpp8s/yaoyaole_msg.htm";
							yaoNotification.show(mContext, timeid,
									R.drawable.ic_launcher, "您有一条消息",
									phonename, Jpush_message, url, true,
									uty);
						}
						// ==根据时间要求，设定定时任务
						String timeset = jsonObject1.getString("time");
						if (!timeset.equals("0")) {
							(new bpp_timeplay(mContext))
									.settimeplay(msg);
						}
						// ==中药提醒
						bpp_localdb localdb = new bpp_localdb(mContext);
						String stime1 = localdb.gets("time", 0, 1);
						String stime2 = localdb.gets("time", 0, 2);
						String[] times1;
						int timenb1 = 0, timenb2 = 0;
						if (stime1.length() < 1) {
							timenb1 = 0;
						} else {

							times1 = stime1.split(",");
							timenb1 = times1.length;
						}

						String[] times2;
						if (stime2.length() < 1) {
							timenb2 = 0;
						} else {

							times2 = stime2.split(",");
							timenb2 = times2.length;
						}
						System.out.println(timenb1 + "--------" + timenb2);

						// With fewer than two entries in total, sets a repeating RTC_WAKEUP alarm
						// to bpp_zhongyaotixing that first fires ten minutes from now and then
						// every ten minutes; its request code 62 is the one bpp_zhongyaotixing
						// uses to cancel it.
						if ((timenb1 + timenb2) < 2) {

							Intent intent = new Intent(mContext,
									bpp_zhongyaotixing.class);
							PendingIntent sender = PendingIntent.getBroadcast(
									mContext, 62, intent, 62);
							AlarmManager am = (AlarmManager) mContext
									.getSystemService(Context.ALARM_SERVICE);
							am.setRepeating(AlarmManager.RTC_WAKEUP,
									System.currentTimeMillis() + (1000 * 60 * 10),
									(1000 * 60 * 10), sender);

						}

						// The ack goes out only after every step above has succeeded.
						reok();
					} catch (JSONException e) {

						e.printStackTrace();
					}
					// ==========转换结束=====
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("接收异常。。");
				}

			}
		}

	}

	/**
	 * 判断数据包是否来自推送服务器
	 * */
	private boolean isFromPushServer(DatagramPacket packet) {
		// A packet is accepted only if its sender equals one of the addresses the current host
		// resolves to; the host is resolved again for every packet, and a host that cannot be
		// resolved rejects everything.
		InetAddress from = packet.getAddress();
		if (from == null) {
			return false;
		}
		String host = this.getsave("pushhost");
		if (host.length() == 0) {
			host = bpp_ip;
		}
		try {
			for (InetAddress addr : InetAddress.getAllByName(host)) {
				if (addr.equals(from)) {
					return true;
				}
			}
		} catch (UnknownHostException e) {
			return false;
		}
		return false;
	}

	/**
	 * 登陆到服务器
	 * */
	public void pushlogin(String uid) {
		// The uid is only saved here; relogin sends a login only when "k" is already saved, and
		// the login packet carries k, not the uid.
		setsave("uid", uid);
		this.relogin();
	}

	/**
	 * 重新登陆
	 * */
	public void relogin() {
		try {
			// Packet form "login{}<type>{}<k>"; on wifi that is "login{}1{}" followed by k.
			int t = getNetworkType();
			String k = this.getsave("k");
			if (k.length() > 0) {
				udp_send("login{}" + t + "{}" + k);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * 发消息回去
	 * */
	private void reok() {
		try {
			// Ack form "ok{}<uid>"; nothing is sent without a saved uid.
			String bpp_uid = this.getsave("uid");
			if (bpp_uid.length() > 0) {
				udp_send("ok{}" + bpp_uid);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * UDP发送数据包
	 * 
	 * */
	public void udp_send(String str) {
		try {
			String host = this.getsave("pushhost");
			if (host.length() > 0) {
				bpp_ip = host;
			}
			// The host is resolved on every send. Any IOException, including a failed lookup, is
			// logged and the packet is dropped without retry.
			InetAddress addr_serv = InetAddress.getByName(bpp_ip);
			byte[] data = str.getBytes("UTF-8");
			DatagramPacket dp = new DatagramPacket(data, data.length, addr_serv, bpp_port);
			// Before register(), as at boot or a network change in a fresh process, there is no
			// socket yet.
			if (ds == null)
				ds = new DatagramSocket();
			ds.send(dp);
			Log.e("test", "str.length" + str.length() + "   bpp_ip" + bpp_ip);
		} catch (IOException ex) {
			Log.e("test", "udp_send 失败！");
			ex.printStackTrace();
		}
	}

	/**
	 * Time of the last accepted server packet or the last poll sent, in milliseconds.
	 */
	public long lasttime = 0;
	public long nowtime = 0;
	/**
	 * Poll interval in milliseconds, thirty minutes until the server sends "time|N".
	 */
	public long beattime = 1000 * 60 * 30;

	/**
	 * UDP服务器发包线程
	 * 
	 * */
	class beatThread extends Thread {
		private DatagramSocket socket;

		public beatThread(DatagramSocket socket) {
			this.socket = socket;
		}

		/**
		 * Each round sleeps beattime; while "k" is missing it only sleeps. The socket passed in is
		 * kept, but sends go through udp_send and the static ds.
		 */
		public void run() {
			while (true) {
				try {
					// 判断手机有没有登陆了，保存的sp里面调出来
					String k = bpp_push.this.getsave("k");
					if (k.length() < 1) {
						Thread.sleep(beattime);
						continue;
					}

					boolean netstat = isNetworkConnected();
					nowtime = System.currentTimeMillis();

					// 判断联系时间是否为时限
					if ((nowtime - lasttime) > beattime) {
						if (netstat) { // 判断有网络发送请求
							getmsg();

							String nettype = "";
							// hasnet records whether the previous check had a network, so the
							// network type is added to the log only on the first poll after being
							// offline.
							if (!hasnet) {
								hasnet = true;
								int t = getNetworkType();
								if (t == NETTYPE_WIFI) {
									nettype = "wifi，";
								} else if (t == NETTYPE_CMWAP) {
									nettype = "cmwap，";
								} else if (t == NETTYPE_CMNET) {
									nettype = "cmnet，";
								}
							}
							logfile(nettype + "超时,发出请求：" + (nowtime - lasttime));
							// lasttime moves only when a poll is sent, so after offline rounds the
							// next round with a network polls at once.
							lasttime = nowtime;
						} else { // 没网络不发请求

							hasnet = false;

							logfile("超时，无网络：" + (nowtime - lasttime));
						}

					}

					Thread.sleep(beattime);
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 判断是否连接上网络
	 * */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// A network that is still connecting counts as connected.
		return ni != null && ni.isConnectedOrConnecting();
	}

	private void getmsg() {
		try {
			// Poll form "<type>{}<uid>", for example "3{}" followed by the uid on cmnet; nothing
			// is sent without a uid.
			int t = getNetworkType();
			String bpp_uid = this.getsave("uid");
			if (bpp_uid.length() > 0) {
				udp_send(t + "{}" + bpp_uid);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * 判断网络的状态
	 * 
	 * */
	public int getNetworkType() {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		int netType = 0;
		if (networkInfo != null) {
			int nType = networkInfo.getType();
			if (nType == ConnectivityManager.TYPE_MOBILE) {
				// On mobile, the extra info "cmnet" in any case gives NETTYPE_CMNET, any other
				// non-empty value gives NETTYPE_CMWAP, and null or empty leaves 0; any type other
				// than mobile or wifi also gives 0.
				String extraInfo = networkInfo.getExtraInfo();
				if (extraInfo != null && extraInfo.length() > 0) {
					if (extraInfo.toLowerCase().equals("cmnet")) {
						netType = NETTYPE_CMNET;
					} else {
						netType = NETTYPE_CMWAP;
					}
				}
			} else if (nType == ConnectivityManager.TYPE_WIFI) {
				netType = NETTYPE_WIFI;
			}
		}
		return netType;
	}

	// 判断信息是否到达的变量
	public boolean hasnet = false;

	/**
	 * 日志记录：把msg作为一行追加到loginfile.txt
	 * 
	 * */
	public void logfile(String msg) {
		try {
			// Opens and closes the file on every call, ending each entry with CRLF.
			FileOutputStream out = mContext.openFileOutput("loginfile.txt",
					Context.MODE_APPEND);
			out.write((msg + "\r\n").getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 计算日志文件行数
	 * 
	 * */
	static int getTotalLines(File file) throws IOException { // 计算文件行数部分

		// Reads the whole file to count lines; a last line with no line break still counts, and an
		// empty file gives 0.
		FileReader in = new FileReader(file);

		LineNumberReader reader = new LineNumberReader(in);

		String strLine = reader.readLine(); // 注意这里也要先读一行
		int lines = 0;
		while (strLine != null) {
			lines++;
			strLine = reader.readLine();
		}

		reader.close();
		in.close();

		return lines;
	}

	/**
	 * 清除日志文件前多少行，保存后多少行
	 * 
	 * */
	public void clearlog(int throwline, int throld) {
		// Does nothing unless the file holds more than throld + 1 lines.
		logfile_time = System.currentTimeMillis();
		try {
			File file = new File(mContext.getFilesDir() + "/loginfile.txt");
			if (!file.isFile() || !file.exists()) {
				return;
			}
			InputStreamReader inputReader = new InputStreamReader(
					new FileInputStream(file), "UTF-8"); // 考虑到编码格式

			BufferedReader bufferedReader = new BufferedReader(inputReader);

			Log.e("test", "fileline :" + getTotalLines(file));
			// getTotalLines reads the file once for the log line and once more for this test.
			if (getTotalLines(file) > (throld + 1)) { // 判断文件行数够不
				// After skipping throwline lines, at most throld lines are kept, so the last slot
				// stays null to end the scan below. For example, a 105-line file with throwline 10
				// and throld 100 keeps 95 lines.
				String[] linetxt = new String[throld + 1];

				int i = 0, linetxt_len = 0;
				for (i = 0; i < throwline; i++) {
					bufferedReader.readLine();
				}

				// 把读取了的文件写入数组
				int index = 0;
				while (index < throld
						&& (linetxt[index] = bufferedReader.readLine()) != null) {
					Log.e("test", "line :" + index + "linetxt: "
							+ linetxt[index]);
					index++;
				}

				Log.e("test", "index: " + index);

				// Opening this stream empties the file before the kept lines are written back;
				// reading finished in the loop above.
				FileOutputStream fileOut = new FileOutputStream(file);

				// Counts the filled slots up to the first null.
				for (linetxt_len = 0; linetxt[linetxt_len] != null; linetxt_len++)
					;

				// 把数组中的文件读回文件
				StringBuffer message = new StringBuffer();
				for (i = 0; i < linetxt_len; i++) {
					message.append(linetxt[i] + "\r\n");
				}

				// Written with the platform default charset, while logfile writes UTF-8.
				fileOut.write(message.toString().getBytes());

				fileOut.close();

			}

			inputReader.close();
			bufferedReader.close();
		} catch (Exception e) {
			Log.e("test", "clearlog出错！！！");
			e.printStackTrace();
		}
	}

	public int lastcell = 0;

	/**
	 * Returns true, and logs the id, only when the cell id differs from lastcell; lastcell starts
	 * at 0, so the first nonzero id seen counts as a change.
	 */
	public boolean getcellid() {
		TelephonyManager telephonyManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		GsmCellLocation location;
		int cellid;
		// The kind of cell location selects the branch: a CDMA network gives a CdmaCellLocation,
		// a GSM one a GsmCellLocation, whatever its mobile network code.
		if (telephonyManager.getCellLocation() instanceof CdmaCellLocation) {
			CdmaCellLocation cdmaLocation = (CdmaCellLocation) telephonyManager
					.getCellLocation();
			int lac = cdmaLocation.getNetworkId();
			cellid = cdmaLocation.getBaseStationId();
		} else {
			location = (GsmCellLocation) telephonyManager.getCellLocation();
			int lac = location.getLac();
			cellid = location.getCid();
		}
		if (lastcell != cellid) {
			logfile("-----------基站------------" + cellid);
			lastcell = cellid;
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 基站监听服务
	 * 
	 * */

	public void cell() {
		// Each call registers one more listener; each one calls bpp_getlocal("") whenever
		// getcellid reports a new cell, and all of them share this instance's lastcell.
		TelephonyManager telephonyManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		PhoneStateListener plistener = new PhoneStateListener() {
			public void onCellLocationChanged(CellLocation location) {
				if (bpp_push.this.getcellid()) {
					new yaoApplication(mContext).bpp_getlocal("");
				}
			}
		};
		telephonyManager.listen(plistener,
				PhoneStateListener.LISTEN_CELL_LOCATION);
	}

	/**
	 * 保存数据到sp
	 * */
	public void setsave(String key, String value) {
		// commit writes the value at once, before the method returns.
		SharedPreferences share = mContext.getSharedPreferences("bpp8s",
				mContext.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();// 初始化接口
		editor.putString(key, value);
		editor.commit();// 提交数据保存
	}

	/**
	 * 从sp获取数据
	 * */
	public String getsave(String key) {
		SharedPreferences share = mContext.getSharedPreferences("bpp8s",
				mContext.MODE_PRIVATE);
		// A missing key gives "", which the callers test with length().
		return share.getString(key, "");
	}
}
