package yao.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;
import android.view.ViewGroup;

import com.velnotor.app.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import yao.activity.ShakeListener;
import yao.activity.yaoActivity;
import yao.core.application.yaoApplication;
import yao.core.browser.Browser;
import yao.core.layout.Layout;

@RunWith(RobolectricTestRunner.class)
public class SensorTest {
	Browser browser;
	ShadowSensorManager sm = shadowOf((SensorManager)RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
	AudioManager am = (AudioManager)RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);

	Sensor sensor(int type){
		Sensor s = ShadowSensor.newInstance(type);
		shadowOf(s).setMaximumRange(5);
		sm.addSensor(s);
		return s;
	}

	// the interfaces take the sensors there are when the page opens
	Object open(String name){
		yaoActivity a = Robolectric.buildActivity(yaoActivity.class,new Intent(Intent.ACTION_MAIN)).setup().get();
		idle(0);
		browser = ((Layout)((ViewGroup)a.findViewById(android.R.id.content)).getChildAt(0)).browser;
		return shadowOf(browser).getJavascriptInterface(name);
	}

	static void idle(long ms){
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	void send(Sensor s,float... values){
		sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(s).setValues(values).setTimestamp(1).build());
	}

	String last(){
		return shadowOf(browser).getLastLoadedUrl();
	}

	@Test
	public void proximityPlaysOnTheEarpieceWhenNear(){
		Sensor s = sensor(Sensor.TYPE_PROXIMITY);
		yaoSensorProximity p = (yaoSensorProximity)open("yaoProximity");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/v.amr"),new MediaInfo(3000,0));
		p.start("/sdcard/v.amr");
		assertTrue(p._mediaPlayer.isPlaying());
		assertTrue(am.isSpeakerphoneOn());
		idle(1000);
		send(s,0);
		assertEquals("0.0",p.getLastKnownValue());
		assertTrue(last().contains("onProximityChanged()"));
		assertEquals(AudioManager.MODE_IN_CALL,am.getMode());
		assertFalse(am.isSpeakerphoneOn());
		idle(0);
		assertEquals(0,p._mediaPlayer.getCurrentPosition());
		send(s,5);
		assertEquals(AudioManager.MODE_NORMAL,am.getMode());
		assertTrue(am.isSpeakerphoneOn());
		send(s,0);
		idle(3100);
		assertFalse(p._mediaPlayer.isPlaying());
		assertEquals(AudioManager.MODE_NORMAL,am.getMode());
		assertTrue(sm.getListeners().isEmpty());
	}

	@Test
	public void temperatureFiresOnlyPastTheCycleTheEventCycleAndTheAccuracy() throws Exception{
		Sensor s = sensor(Sensor.TYPE_TEMPERATURE);
		yaoSensorTemperature t = (yaoSensorTemperature)open("yaoTemperature");
		assertEquals("null",t.getLastKnownValue());
		t.setCycle(100);
		t.setEventCycle(600);
		t.setAccuracy(-1);
		t.setRate("SENSOR_DELAY_GAME");
		assertEquals("game",t.getRate());
		t.setRate("often");
		assertEquals("normal",t.getRate());
		t.start();
		String fired = "javascript:if(typeof onTemperatureChanged=='function'){onTemperatureChanged();}";
		send(s,20);
		assertEquals(fired,last());
		browser.loadUrl("about:blank");
		send(s,30);
		assertEquals("20.0",t.getLastKnownValue());
		Thread.sleep(110);
		send(s,20.5f);
		assertEquals("20.5",t.getLastKnownValue());
		Thread.sleep(110);
		send(s,25);
		assertEquals("25.0",t.getLastKnownValue());
		assertEquals("about:blank",last());
		Thread.sleep(500);
		send(s,27);
		assertEquals(fired,last());
		t.stop();
		assertTrue(sm.getListeners().isEmpty());
	}

	@Test
	public void missingSensorsAreReported(){
		yaoSensorProximity p = (yaoSensorProximity)open("yaoProximity");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/v.amr"),new MediaInfo(3000,0));
		p.start("/sdcard/v.amr");
		assertEquals("yaoProximity: Proximity sensor is not found.",ShadowToast.getTextOfLatestToast());
		assertFalse(p._mediaPlayer.isPlaying());
		((yaoSensorTemperature)shadowOf(browser).getJavascriptInterface("yaoTemperature")).start();
		assertEquals("yaoTemperature: Temperature sensor is not found.",ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shakeCallsThePageAndSavesTheHighestSpeed() throws Exception{
		Sensor s = sensor(Sensor.TYPE_ACCELEROMETER);
		yaoApplication app = (yaoApplication)open("yaoApplication");
		for(int id:new int[]{R.raw.yao_repeat,R.raw.yao_stop}){
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.velnotor.app/"+id),new MediaInfo(100,0));
		}
		app.bpp_yaomcard(1);
		send(s,0,0,0);
		Thread.sleep(60);
		send(s,100,0,0);
		assertEquals("javascript:bpp_yaoresult(1)",last());
		Thread.sleep(60);
		send(s,100,0,0);
		assertEquals("javascript:bpp_yaoresult(1)",last());
		idle(200);
		assertEquals("javascript:bpp_yaoresult(0)",last());
		assertTrue(Double.parseDouble(app.getsave("yao_highest_speed"))>2500);
		ShakeListener shake = yaoApplication.mShakeListener;
		app.bpp_yaomcard(0);
		assertFalse(sm.hasListener(shake));
		app.bpp_yaomcard(1);
		assertTrue(sm.hasListener(yaoApplication.mShakeListener));
		//left during the stop sound: back, it plays out and shakes count again
		shake = yaoApplication.mShakeListener;
		send(s,0,0,0);
		Thread.sleep(60);
		send(s,100,0,0);
		Thread.sleep(60);
		send(s,100,0,0);
		shake.stop();
		idle(0);
		shake.resume();
		idle(200);
		assertTrue(sm.hasListener(shake));
		app.bpp_yaomcard(0);
	}
}
