/*
 * Exercises the multimedia bridges and result screens of yaoActivity: voice recording, date and
 * time picking, head-image cropping, audio playback and audio capture. Tests begin from a freshly
 * set up activity with external storage marked mounted, call a bridge method, then use screen() to
 * build the activity it started for a result and back() to return that result, after which the
 * page's onappresult URL is checked. Media and recorder behaviour comes from Robolectric shadows,
 * with Mic able to make prepare or stop fail on demand; the main looper clock is advanced with
 * idle(ms) to reach scheduled playback events.
 */
package yao.multimedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.velnotor.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.GregorianCalendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import yao.activity.bpp_timepicker;
import yao.activity.yaoActivity;
import yao.core.application.yaoApplication;
import yao.core.browser.Browser;
import yao.core.layout.Layout;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaTest {
	ActivityController<yaoActivity> ctl;
	yaoActivity activity;
	Browser browser;
	yaoApplication app;
	Intent req;

	@Before
	public void start(){
		// Marked mounted before launch so the activity sees usable external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ctl = Robolectric.buildActivity(yaoActivity.class,new Intent(Intent.ACTION_MAIN)).setup();
		activity = ctl.get();
		idle(0);
		// Same lookup as in ApplicationTest: the first content child is a Layout holding the
		// WebView.
		browser = ((Layout)((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0)).browser;
		app = (yaoApplication)api("yaoApplication");
	}

	static void idle(long ms){
		// Advances the paused looper clock by ms, running everything that falls due; 0 only runs
		// what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	Object api(String name){
		return shadowOf(browser).getJavascriptInterface(name);
	}

	String last(){
		return shadowOf(browser).getLastLoadedUrl();
	}

	static Object field(Object o,String name) throws Exception{
		// Reads a private field by reflection, on the object's own class only, to inspect recorder
		// state the screens keep internally.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	// builds the screen the page's call started for its result
	<T extends Activity> T screen(Class<T> c,int code){
		// Takes the next start-for-result intent, checks its request code and target class, and
		// keeps the intent in req for back().
		ShadowActivity.IntentForResult r = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(code,r.requestCode);
		assertEquals(c.getName(),r.intent.getComponent().getClassName());
		req = r.intent;
		return Robolectric.buildActivity(c,r.intent).setup().get();
	}

	// a microphone whose prepare or stop fails, as a device's does when storage is gone or nothing was captured yet
	@Implements(MediaRecorder.class)
	public static class Mic extends ShadowMediaRecorder{
		/**
		 * Static flags outlive a single call, so each test sets one just around the click it
		 * affects and clears it right after.
		 */
		static boolean noPrepare,noStop;
		/**
		 * prepare here declares no checked exception, so raise is used to throw an IOException
		 * past the compiler.
		 */
		@Implementation protected void prepare(){ if(noPrepare) MediaTest.<RuntimeException>raise(new IOException()); super.prepare(); }
		@Implementation protected void stop(){ if(noStop) throw new RuntimeException(); super.stop(); }
	}

	@SuppressWarnings("unchecked")
	static <E extends Exception> void raise(Exception e) throws E{
		// The cast to E is unchecked and erased, so any exception passes through, with E inferred
		// as RuntimeException at the call site.
		throw (E)e;
	}

	// hands the screen's result back to yaoActivity
	void back(Activity a){
		// The screen must have called finish; its result code and data are then delivered to
		// yaoActivity against the saved request intent.
		assertTrue(a.isFinishing());
		shadowOf(activity).receiveResult(req,shadowOf(a).getResultCode(),shadowOf(a).getResultIntent());
	}

	@Test
	@Config(shadows=Mic.class)
	public void recordScreenCountsDownStopsPlaysAndSendsThePath() throws Exception{
		app.takerecord();
		bpp_record rec = screen(bpp_record.class,88823);
		TextView text = (TextView)rec.findViewById(R.id.text);
		// The countdown starts at 8 and recording starts at once, into the path in bpp_record.url.
		assertEquals("8",text.getText().toString());
		ShadowMediaRecorder mic = shadowOf((MediaRecorder)field(rec,"mediaRecorder"));
		assertEquals(ShadowMediaRecorder.STATE_RECORDING,mic.getState());
		assertEquals(bpp_record.url,mic.getOutputPath());
		// the countdown running out stops the recording
		bpp_record.recLen = 0;
		// Setting the static counter to 0 and waiting just over a second of real time lets the
		// countdown run out; that stops and drops the recorder and resets the counter to 8.
		Thread.sleep(1100);
		idle(0);
		assertNull(field(rec,"mediaRecorder"));
		assertEquals(8,bpp_record.recLen);
		rec.findViewById(R.id.recordstart).performClick();
		assertNotNull(field(rec,"mediaRecorder"));
		// A failing stop or prepare still leaves no recorder held, so the screen can record again.
		Mic.noStop = true;
		rec.findViewById(R.id.stop).performClick();
		Mic.noStop = false;
		assertNull(field(rec,"mediaRecorder"));
		Mic.noPrepare = true;
		rec.findViewById(R.id.recordstart).performClick();
		Mic.noPrepare = false;
		assertNull(field(rec,"mediaRecorder"));
		// Registers a 500 ms clip for the recorded path; after 600 ms of looper time playback has
		// ended.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(bpp_record.url),new MediaInfo(500,0));
		rec.findViewById(R.id.buttonplay).performClick();
		assertTrue(rec.mp.isPlaying());
		idle(600);
		assertFalse(rec.mp.isPlaying());
		rec.findViewById(R.id.buttonsend).performClick();
		back(rec);
		// Send returns the recording path, which the page receives through onappresult with the
		// request code and 1.
		assertEquals("javascript:onappresult(88823,1,"+JSONObject.quote(bpp_record.url)+")",last());
	}

	@Test
	public void timePickerSendsSecondsAndCancelSendsNothing(){
		app.bpp_timepicker();
		bpp_timepicker tp = screen(bpp_timepicker.class,88825);
		((DatePicker)tp.findViewById(R.id.datePicker)).updateDate(2024,1,29);
		// Both DatePicker and GregorianCalendar count months from 0, so the expected value is the
		// same instant, divided by 1000 to whole seconds.
		TimePicker time = (TimePicker)tp.findViewById(R.id.timePicker);
		time.setCurrentHour(13);
		time.setCurrentMinute(45);
		tp.findViewById(R.id.send).performClick();
		back(tp);
		String sent = "javascript:onappresult(88825,1,\""+new GregorianCalendar(2024,1,29,13,45).getTimeInMillis()/1000+"\")";
		assertEquals(sent,last());
		app.bpp_timepicker();
		tp = screen(bpp_timepicker.class,88825);
		tp.findViewById(R.id.cancel).performClick();
		back(tp);
		// Cancel finishes without a result the page hears of, so the last loaded URL stays the one
		// from the send.
		assertEquals(sent,last());
	}

	@Test
	public void headImageIsCutSavedAndSentAndACancelledPickSendsNothing() throws Exception{
		File pic = new File(activity.getCacheDir(),"pic.png");
		FileOutputStream out = new FileOutputStream(pic);
		// blue sides round a red square: only the square is kept
		Bitmap src = Bitmap.createBitmap(900,600,Bitmap.Config.ARGB_8888);
		// The 900 by 600 image is blue with a red 600 by 600 square from x 150 to 750, its centred
		// square.
		src.eraseColor(Color.BLUE);
		Paint red = new Paint();
		red.setColor(Color.RED);
		new Canvas(src).drawRect(150,0,750,600,red);
		src.compress(Bitmap.CompressFormat.PNG,100,out);
		out.close();
		app.takeheadimg();
		bpp_headimg head = screen(bpp_headimg.class,88822);
		// The head screen first asks another activity for content; its answer is fed back as a
		// file URI.
		Intent pick = shadowOf(head).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT,pick.getAction());
		shadowOf(head).receiveResult(pick,Activity.RESULT_OK,new Intent().setData(Uri.fromFile(pic)));
		back(head);
		File saved = new File(activity.getFilesDir(),"headimg.jpg");
		String sent = "javascript:onappresult(88822,1,"+JSONObject.quote(saved.getAbsolutePath())+")";
		assertEquals(sent,last());
		Bitmap b = BitmapFactory.decodeFile(saved.getPath());
		// The centred square is scaled to 200 by 200 and saved as headimg.jpg, so even the corner
		// pixel is red and not blue.
		assertEquals(200,b.getWidth());
		assertEquals(200,b.getHeight());
		assertTrue(Color.red(b.getPixel(0,0))>200 && Color.blue(b.getPixel(0,0))<60);
		app.takeheadimg();
		head = screen(bpp_headimg.class,88822);
		pick = shadowOf(head).getNextStartedActivityForResult().intent;
		shadowOf(head).receiveResult(pick,Activity.RESULT_CANCELED,null);
		back(head);
		assertEquals(sent,last());
	}

	static String event(String name,String args){
		// Pages are told of events through a call guarded by a typeof check, so a page without the
		// handler does nothing.
		return "javascript:if(typeof "+name+"=='function'){"+name+"("+args+");}";
	}

	@Test
	public void audioPlayerPlaysSeveralIdsAndTellsThePage(){
		// Every player's source reports 1000 ms, whatever its path.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new MediaInfo(1000,0));
		yaoAudioPlayer p = (yaoAudioPlayer)api("yaoAudioPlayer");
		// Calls without an id use the id "default"; file, http, https in either case, and rtsp
		// sources are accepted, and only "f" loops.
		assertTrue(p.start("file:///android_asset/audio/yao_stop.wav",false));
		assertTrue(p.start("f","file://"+activity.getFilesDir()+"/bpp8s/home.htm",true));
		assertTrue(p.start("h","http://127.0.0.1:1/a.mp3",false));
		assertTrue(p.start("s","HTTPS://127.0.0.1:1/a.mp3",false));
		assertTrue(p.start("r","rtsp://127.0.0.1:1/a",false));
		idle(0);
		assertEquals(5,p.size());
		assertTrue(p.isPlaying() && p.isPlaying("f") && p.isPlaying("h") && p.isPlaying("s") && p.isPlaying("r"));
		assertTrue(p.isLooping("f"));
		assertFalse(p.isLooping());
		assertEquals(1000,p.getDuration("h"));
		p.stop("s");
		p.stop("r");
		assertEquals("[\"default\",\"f\",\"h\"]",p.getIds());
		p.pause();
		assertFalse(p.isPlaying());
		// Seeking to 900 ms reports onAudioSeekCompleted; after resume, 200 ms more passes the
		// 1000 ms end, so default completes and is dropped, leaving f and h.
		p.seekTo(900);
		idle(0);
		assertEquals(event("onAudioSeekCompleted","\"default\""),last());
		assertEquals(900,p.getCurrentPosition());
		p.resume();
		assertTrue(p.isPlaying());
		idle(200);
		assertEquals(event("onAudioPlayCompleted","\"default\""),last());
		assertEquals(2,p.size());
		assertTrue(p.setVolume(0.5f));
		AudioManager am = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
		// The volume fraction is applied to the music stream, rounded: here half of its maximum.
		assertEquals(Math.round(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC)*0.5f),am.getStreamVolume(AudioManager.STREAM_MUSIC));
		p.stopAll();
		assertEquals("[]",p.getIds());
		p.start("rtsp://127.0.0.1:1/a",true);
		p.start("f","rtsp://127.0.0.1:1/a",true);
		// Destroying the activity stops every player the bridge holds.
		ctl.destroy();
		assertEquals("[]",p.getIds());
		yaoAudioPlayer q = new yaoAudioPlayer(activity);
		// A player made directly on the activity also removes a non-looping entry once it
		// completes after 1000 ms.
		assertTrue(q.start("http://127.0.0.1:1/a.mp3",false));
		idle(1100);
		assertEquals(0,q.size());
	}

	@Test
	public void audioPlayerReportsBadPathsVolumesAndPlayerErrors(){
		yaoAudioPlayer p = (yaoAudioPlayer)api("yaoAudioPlayer");
		ShadowMediaPlayer[] made = new ShadowMediaPlayer[1];
		// Keeps the shadow of each new MediaPlayer so the one made for the rejected ftp path can
		// be checked as released.
		ShadowMediaPlayer.setCreateListener((m,s)->made[0]=s);
		assertFalse(p.start("ftp://127.0.0.1/a.mp3",false));
		assertEquals("yaoAudioPlayer: Invalid file path.",ShadowToast.getTextOfLatestToast());
		assertEquals(ShadowMediaPlayer.State.END,made[0].getState());
		assertFalse(p.start("x","file:///no/such.mp3",false));
		assertEquals("yaoAudioPlayer: The audio file doesn't exist.",ShadowToast.getTextOfLatestToast());
		// Volume outside 0..1 is refused with a toast.
		assertFalse(p.setVolume(1.5f));
		assertEquals("yaoAudioPlayer: The volumn must between 0 and 1.",ShadowToast.getTextOfLatestToast());
		assertEquals(0,p.size());
		MediaInfo info = new MediaInfo(1000,0);
		// At 100 ms the player reports an info event, passed to the page by name; at 200 ms a
		// server-died error is shown as a toast, then treated as completion and the entry removed.
		info.scheduleInfoAtOffset(100,MediaPlayer.MEDIA_INFO_NOT_SEEKABLE,0);
		info.scheduleErrorAtOffset(200,MediaPlayer.MEDIA_ERROR_SERVER_DIED,0);
		ShadowMediaPlayer.setMediaInfoProvider(ds -> info);
		assertTrue(p.start("e","http://127.0.0.1:1/a.mp3",false));
		idle(150);
		assertEquals(event("onAudioPlayerInfo","\"e\",\"MEDIA_INFO_NOT_SEEKABLE\""),last());
		idle(100);
		assertEquals("yaoAudioPlayer: MEDIA_ERROR_SERVER_DIED",ShadowToast.getTextOfLatestToast());
		assertEquals(event("onAudioPlayCompleted","\"e\""),last());
		assertEquals(0,p.size());
	}

	@Test
	@Config(shadows=Mic.class)
	public void audioCaptureRecordsWithItsArgumentsUntilTheLimit() throws Exception{
		yaoAudioCapture c = (yaoAudioCapture)api("yaoAudioCapture");
		// Keys may use underscores or hyphens and values are normalised; getArguments lists all
		// eight settings in fixed order, 0 for those not set.
		c.setArguments("max_duration:5000;audio-encoder:aac;output_format:mpeg-4;audio-channels:2");
		assertEquals("audio-source:mic;output-format:mpeg_4;audio-encoder:aac;audio-channels:2;audio-sampling-rate:0;"
				+"audio-encoding-bit-rate:0;max-duration:5000;max-file-size:0;",c.getArguments());
		File file = new File(activity.getFilesDir(),"rec/a.m4a");
		// A file URL is accepted as target and its file path handed to the recorder.
		assertTrue(c.start("file://"+file));
		MediaRecorder r = (MediaRecorder)field(c,"recorder");
		ShadowMediaRecorder s = shadowOf(r);
		assertEquals(file.getAbsolutePath(),s.getOutputPath());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING,s.getState());
		assertEquals(MediaRecorder.OutputFormat.MPEG_4,s.getOutputFormat());
		assertEquals(MediaRecorder.AudioEncoder.AAC,s.getAudioEncoder());
		assertEquals(2,s.getAudioChannels());
		assertEquals(5000,s.getMaxDuration());
		// Reaching the duration limit releases the recorder and tells the page which limit it was.
		s.getInfoListener().onInfo(r,MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED,0);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED,s.getState());
		assertEquals(event("onAudioCaptureInfo","\"MEDIA_RECORDER_INFO_MAX_DURATION_REACHED\""),last());
		assertTrue(c.start(file.getPath()));
		r = (MediaRecorder)field(c,"recorder");
		// A failing stop still releases the recorder.
		Mic.noStop = true;
		c.stop();
		Mic.noStop = false;
		assertEquals(ShadowMediaRecorder.STATE_RELEASED,shadowOf(r).getState());
		// A directory is refused as a target.
		assertFalse(c.start(activity.getFilesDir().getPath()));
		assertEquals("yaoAudioCapture: Invalid target file path.",ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void captureArgumentsAndRecorderMessages() throws Exception{
		yaoAudioCapture c = (yaoAudioCapture)api("yaoAudioCapture");
		// names or numbers; unknown names, values out of range and negatives are skipped
		c.setArguments("audio_source:4;output-format:99;audio-encoder:opus;audio-channels:-1;max-file-size:2048;bogus:1;x");
		// Source 4 is accepted as a number and shown as voice_call; format 99, the unknown
		// encoder, a negative channel count and the unknown or malformed entries are skipped,
		// leaving defaults.
		assertEquals("audio-source:voice_call;output-format:three_gpp;audio-encoder:amr_nb;audio-channels:0;audio-sampling-rate:0;"
				+"audio-encoding-bit-rate:0;max-duration:0;max-file-size:2048;",c.getArguments());
		assertTrue(c.start(new File(activity.getFilesDir(),"b.3gp").getPath()));
		MediaRecorder r = (MediaRecorder)field(c,"recorder");
		ShadowMediaRecorder s = shadowOf(r);
		assertEquals(MediaRecorder.AudioSource.VOICE_CALL,s.getAudioSource());
		assertEquals(2048,s.getMaxFileSize());
		assertEquals(0,s.getMaxDuration());
		String before = last();
		// An unknown info code is ignored: the recorder keeps recording and the page is not
		// called.
		s.getInfoListener().onInfo(r,MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN,0);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING,s.getState());
		assertEquals(before,last());
		s.getErrorListener().onError(r,MediaRecorder.MEDIA_ERROR_SERVER_DIED,0);
		// The server-died error is reported under the name shown here, and only by toast.
		assertEquals("yaoAudioCapture: MEDIA_RECORDER_ERROR_UNKNOWN",ShadowToast.getTextOfLatestToast());
		// The file size limit ends recording like the duration limit does.
		s.getInfoListener().onInfo(r,MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED,0);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED,s.getState());
		assertEquals(event("onAudioCaptureInfo","\"MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED\""),last());
	}
}
