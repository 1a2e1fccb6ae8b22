package yao.service;

import static org.junit.Assert.*;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import yao.activity.yaoActivity;
import yao.core.application.ApplicationTest;
import yao.core.application.yaoApplication;

@RunWith(RobolectricTestRunner.class)
public class LocalDbTest {
	yaoActivity a;
	yaoApplication app;
	bpp_localdb db;
	String url;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		a = ApplicationTest.launch().get();
		app = (yaoApplication)ApplicationTest.js(a,"yaoApplication");
		db = new bpp_localdb(a);
		url = ApplicationTest.serve()+"/f/";
		ApplicationTest.files.put("/f/v.amr","AUDIO");
	}
	@After
	public void tearDown(){
		new ApplicationTest().stop();
	}
	/** A message as push hands it to onekeydown; ftype>0 has an audio file at url. */
	String push(long time,int ftype,String name,String msg) throws Exception {
		return new JSONObject().put("msg",msg).put("body",new JSONObject().put("url",url+"v.amr").put("time",""+time)
			.put("ftype",ftype).put("fsize",5).put("utype",1).put("fname",name).put("fphone","555").toString()).toString();
	}
	JSONObject msg(String sender) throws Exception {
		String s = app.getsall();
		JSONArray l = s.equals("") ? new JSONArray() : new JSONObject(s).getJSONArray("timeplay");
		for(int i=0;i<l.length();i++)
			if(l.getJSONObject(i).getString("sender").equals(sender))return l.getJSONObject(i);
		return null;
	}
	File audio() throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(),"bppdownload/v.amr");
		for(int n=0;n<100&&f.length()<5;n++)Thread.sleep(50);
		return f;
	}

	int openDatabases() throws Exception {
		java.lang.reflect.Method m = SQLiteDatabase.class.getDeclaredMethod("getActiveDatabases");
		m.setAccessible(true);
		return ((java.util.List<?>)m.invoke(null)).size();
	}

	@Test
	public void messagesAreStoredListedChangedAndDeleted() throws Exception {
		db.onekeydown(push(1700000000,1,"Ann","hi"));
		File f = audio();
		assertEquals("AUDIO",new String(Files.readAllBytes(f.toPath())));
		db.onekeydown(push(1700000100,0,"Bob","text"));
		JSONObject ann = msg("Ann");
		assertEquals(f.getPath(),ann.getString("path"));
		assertEquals("hi",ann.getString("msg"));
		assertEquals("2",ann.getString("status"));
		assertEquals("1",ann.getString("type"));
		assertEquals("",msg("Bob").getString("path"));
		app.setstatus(ann.getInt("id"),5);
		assertEquals("5",msg("Ann").getString("status"));
		app.todel(ann.getString("id")+",");
		assertNull(msg("Ann"));
		assertFalse(f.exists());
		assertNotNull(msg("Bob"));
		File alarm = new File(a.getFilesDir(),"alarm.amr");
		Files.write(alarm.toPath(),"A".getBytes());
		db.setalarm(alarm.getPath(),7,30);
		app.todel("0");
		assertEquals("",app.getsall());
		assertTrue(alarm.exists());
	}

	@Test
	public void listRulesAlarmsReceiversSendRecordsAndTableUpdate() throws Exception {
		// quotes and line breaks keep the list valid JSON
		db.onekeydown(push(1,0,"A \"q\"","say \"hi\"\n"));
		assertEquals("say \"hi\"\n",msg("A \"q\"").getString("msg"));
		// removing an alarm takes its record and its file
		File alarm = new File(a.getFilesDir(),"alarm.amr");
		Files.write(alarm.toPath(),"A".getBytes());
		assertTrue(db.setalarm(alarm.getPath(),7,30));
		assertEquals(alarm.getPath(),db.gets("path",1,50));
		assertTrue(db.removealarm(7,30));
		assertEquals("",db.gets("path",1,50));
		assertFalse(alarm.exists());
		assertFalse(db.removealarm(7,30));

		// what the receivers read: plays still to come, missed plays (then marked), the audio due now
		long now = System.currentTimeMillis()/1000;
		db.onekeydown(push(now-100,1,"Old","o"));
		db.onekeydown(push(now+1000,1,"New","n"));
		String path = audio().getPath();
		assertEquals(""+(now+1000),db.gets("time",">"));
		assertEquals(""+(now-100),db.gets("time","<"));
		assertEquals("",db.gets("time","<"));
		assertEquals(""+(now-100),db.gets("time",1,1));
		assertEquals(path,db.readaudiolist((int)now+1030));
		int open = openDatabases();
		assertEquals("",db.readaudiolist((int)now+1030));

		db.addsendrec("Bo \"B\"","555",100,200,"u");
		assertEquals("Bo \"B\"",new JSONObject(db.getsendrecs()).getJSONArray("sendrec").getJSONObject(0).getString("toname"));
		db.delsendrec(0);
		assertEquals("",db.getsendrecs());
		assertTrue(openDatabases()<=open);

		// an older table without the size column is rebuilt and keeps its rows
		SQLiteDatabase d = a.openOrCreateDatabase("bpp_localdb",0,null);
		d.execSQL("DROP TABLE timeplay");
		d.execSQL("CREATE TABLE timeplay(id INTEGER PRIMARY KEY,sender varchar(30),sendertype int,tel varchar(11),path varchar(60),time int,checkintime int,msg varchar(100),type int,status int,neturl varchar(100))");
		d.execSQL("INSERT INTO timeplay(sender,status) VALUES('old',2)");
		d.close();
		db.updatetb();
		assertEquals("0",msg("old").getString("size"));
	}
}
