/*
 * Plays an audio file on the voice-call stream and uses the proximity sensor to move that audio
 * between speakerphone and earpiece, while also raising onProximityChanged in the browser's event
 * list. start(path) saves the path, starts playback and then registers the sensor listener. Each
 * sensor event is sampled and reported at most once per cycle. Every event, throttled or not, then
 * sets the audio route. A reading at maximum range means far and turns the speaker on. Any other
 * reading means near and moves sound to the earpiece, rewinding the audio if it is playing or
 * restarting it from the saved path if not. When playback finishes, stop() unregisters the
 * listener and the normal speaker mode comes back.
 */
package yao.sensor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

import yao.core.browser.Browser;
import yao.core.browser.clazz.JavascriptInterface;

//接近传感器
public class yaoSensorProximity implements JavascriptInterface{
	/**
	 * Holds the raw reading of the latest event, before any throttling; the routing check compares
	 * it with the sensor's maximum range.
	 */
	float distance;
	AudioManager audioManager = null;
	/**
	 * One player is reused by start() and by the listener, so each new source is set only after
	 * stop() and reset().
	 */
	MediaPlayer _mediaPlayer = new MediaPlayer();
	/**
	 * Set by start() before the listener is registered, so the listener's restart branch reads the
	 * path passed to the last start().
	 */
	private String path;
	public static final String INTERFACE_NAME = "Proximity";
	public static final String EVENT_ONPROXIMITYCHANGED = "onProximityChanged";

	/** 启动频率 (传感器监听频率) */
	private int mRate = SensorManager.SENSOR_DELAY_NORMAL;
	/** 传感器检测周期 (单位： 毫秒) */
	private int mCycle = 100;
	/** 事件触发周期 (单位： 毫秒) */
	private int mEventCycle = 100;
	/** 监听精度 (单位为正数)*/
	private float mAccuracy = 0;

	/**
	 * -1 means nothing has been sampled or fired yet, so the first event always passes both time
	 * checks.
	 */
	private long lastUpdate = -1;
	private long lastEvent = -1;

	/**
	 * -999 means no sample yet. The first real reading differs from it by far more than any small
	 * mAccuracy, so it fires an event: reading 5.0 gives |5 - (-999)| = 1004.
	 */
	private float value = -999;

	private final Context mContext;
	private final Browser mBrowser;
	private final SensorManager mSensorManager;
	private final Sensor mSensor;
	private final SensorEventListener mSensorListener;
	@Override
	public String getInterfaceName() {
		return mBrowser.application.resources.prefix +INTERFACE_NAME;
	}
	@Override
	public JavascriptInterface getInheritInterface(final Browser browser) {
		return this;
	}

	@Override
	public JavascriptInterface getNewInterface(final Browser browser) {
		return new yaoSensorProximity(browser);
	}

	public yaoSensorProximity(final Browser browser) {
		mContext = browser.getContext();
		mBrowser = browser;
		// Registers the event name so that eventList.run() can dispatch it later.
		browser.eventList.add(EVENT_ONPROXIMITYCHANGED);
		audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
		// 取得硬体传感器设备
		mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		// Null on devices without a proximity sensor; isReady() and stop() rely on this.
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

		// 创建硬体传感器事件监听器
		mSensorListener = new SensorEventListener() {
			@Override
			public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
			}

			@Override
			@SuppressLint("InlinedApi")
			public void onSensorChanged(final SensorEvent event) {
				distance = event.values[0];
				// As in the other sensors: a sample is taken past mCycle ms, and the change event
				// fires past mEventCycle ms when the value moved by more than mAccuracy.
				long curTime = System.currentTimeMillis();
				// The comparison is strict: with mCycle 100, events at 1000 and 1050 ms keep only
				// the first, and an event at 1101 ms is sampled.
				if((lastUpdate == -1)||(curTime - lastUpdate > mCycle)) {
					lastUpdate = curTime;
					float lastValue = value;
					value = distance;
					if(((lastEvent == -1)||(curTime - lastEvent > mEventCycle)) && (Math.abs(value - lastValue) > mAccuracy)) {
						lastEvent = curTime;
						mBrowser.eventList.run(EVENT_ONPROXIMITYCHANGED);
					}
				}
				// Only a reading exactly equal to the maximum range counts as far. This routing
				// runs on every event, even one skipped by the cycle check.
				if(distance==mSensor.getMaximumRange()){
			       	audioManager.setMode(AudioManager.MODE_NORMAL);
					audioManager.setSpeakerphoneOn(true);
				}else{
					// Near while playing only switches to the earpiece and rewinds, so the message
					// starts over close to the ear.
					if(_mediaPlayer.isPlaying()){
						audioManager.setSpeakerphoneOn(false);
						audioManager.setMode(AudioManager.MODE_IN_CALL);
						_mediaPlayer.seekTo(0);
					}else{
						_mediaPlayer.stop();
						_mediaPlayer.reset();	
						audioManager.setSpeakerphoneOn(false);
				        audioManager.setMode(AudioManager.MODE_IN_CALL);
				        try {
				            _mediaPlayer.setDataSource(path);
				            // 模式设置为听筒方式
				            _mediaPlayer.setAudioStreamType(
				                    AudioManager.STREAM_VOICE_CALL);
				            //播放
				            _mediaPlayer.prepare();
				            _mediaPlayer.start();
				            // 播放结束监听
				            _mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(final MediaPlayer player) {
				                    stop();
				                    audioManager.setMode(AudioManager.MODE_NORMAL);
				    				audioManager.setSpeakerphoneOn(true);
								}
							});
						} catch (IOException e) {
							// On failure the listener stays registered, so the next near reading
							// tries again.
							mBrowser.exception(getInterfaceName(), e);
						}				
					}
				}
			}
		};
		
	}

	/**
	 * 获取最近触发事件时的检测值
	 * @return 数值字符串, 无值时为"null"
	 */
	public String getLastKnownValue() {
		return value==-999?"null":String.valueOf(value);
	}

	/**
	 * 设置传感器检测频率
	 * @param delay SensorRate
	 */
	public void setRate(final String delay) {
		// Read only when start() registers the listener, so a new rate takes effect at the next
		// start().
		mRate = SensorRate.getInt(delay);
	}

	public String getRate() {
		return SensorRate.getString(mRate);
	}

	/**
	 * 设置传感器检测周期
	 * @param time int 周期(单位毫秒)
	 */
	public void setCycle(final int time) {
		mCycle = time;
	}

	public int getCycle() {
		return mCycle;
	}

	/**
	 * 设置事件触发周期
	 * @param time int 周期(单位毫秒)
	 */
	public void setEventCycle(final int time) {
		mEventCycle = time;
	}

	public int getEventCycle() {
		return mEventCycle;
	}

	/**
	 * 设置监听变化值触发的最小精度(只能为正数) 
	 * @param acc float
	 */
	public void setAccuracy(final float acc) {
		// A negative value is stored as its magnitude; with 0, any nonzero change fires.
		mAccuracy = Math.abs(acc);
	}

	public float getAccuracy() {
		return mAccuracy;
	}

/**
 * 获取传感器是否可用
 * @return 可用为true, 不可用为false
 */
	public boolean isReady() {
		return mSensor != null;
	}

	/**
	 * 播放音频并开始接近传感器监听变化
	 */
	public void start(String path) {
    	// Runs before the sensor check, so the speaker is turned on even when isReady() is false.
    	audioManager.setSpeakerphoneOn(true);
		this.path=path;
		if (isReady()) {
			_mediaPlayer.stop();
			_mediaPlayer.reset();
	        try {
	            _mediaPlayer.setDataSource(path);
	            // 模式设置为听筒方式
	            _mediaPlayer.setAudioStreamType(
	                    AudioManager.STREAM_VOICE_CALL);
	            //播放
	            _mediaPlayer.prepare();
	            _mediaPlayer.start();
	            _mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(final MediaPlayer player) {
	                    stop();
	                    audioManager.setMode(AudioManager.MODE_NORMAL);
	    				audioManager.setSpeakerphoneOn(true);
					}
				});
			} catch (IOException e) {
				mBrowser.exception(getInterfaceName(), e);
				// Returning here skips registration, so a file that fails to open leaves no sensor
				// listener running.
				return;
			}

			//the value of mRate is SENSOR_DELAY_XXXX
			mSensorManager.registerListener(
					mSensorListener, mSensor, mRate);
		} else {
			mBrowser.exception(getInterfaceName(),
					"Proximity sensor is not found.");
		}
	}
	/**
	 * 停止接近传感器的监听
	 */
	public void stop() {
		if (isReady()) {
			// Only stops listening; playback continues until it completes or is replaced.
			mSensorManager.unregisterListener(mSensorListener);
		}
	}
}
