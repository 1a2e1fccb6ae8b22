/*
 * Reports temperature sensor readings to page scripts. start() registers a listener at mRate. Each
 * event is sampled at most once per mCycle ms, and the sample is kept in value.
 * onTemperatureChanged fires in the browser's event list when mEventCycle ms have passed and the
 * reading moved by more than mAccuracy. getLastKnownValue() returns the latest sample as a string,
 * and stop() unregisters the listener.
 */
package yao.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import yao.core.browser.Browser;
import yao.core.browser.clazz.JavascriptInterface;

//温度传感器
public class yaoSensorTemperature implements JavascriptInterface{
	
	public static final String INTERFACE_NAME = "Temperature";
	public static final String EVENT_ONTEMPERATURECHANGED = "onTemperatureChanged";

	/** 启动频率 (传感器监听频率) */
	private int mRate = SensorManager.SENSOR_DELAY_NORMAL;
	/** 传感器检测周期 (单位： 毫秒) */
	private int mCycle = 100;
	/** 事件触发周期 (单位： 毫秒) */
	private int mEventCycle = 100;
	/** 监听精度 (单位为正数)*/
	private float mAccuracy = 0;

	private long lastUpdate = -1;
	private long lastEvent = -1;

	/**
	 * -999 marks that no reading has been sampled; getLastKnownValue() turns it into "null". It is
	 * updated on each accepted sample, even when no event fires.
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
		return new yaoSensorTemperature(browser);
	}

	public yaoSensorTemperature(final Browser browser) {
		mContext = browser.getContext();
		mBrowser = browser;
		browser.eventList.add(EVENT_ONTEMPERATURECHANGED);
		// 取得硬体传感器设备
		mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		// Null when the device has no such sensor, which makes isReady() false.
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_TEMPERATURE);

		// 创建硬体传感器事件监听器
		mSensorListener = new SensorEventListener() {
			@Override
			public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
			}

			@Override
			public void onSensorChanged(final SensorEvent event) {
				// Ignores events from other sensor types in case this listener receives them.
				if (event.sensor.getType() == Sensor.TYPE_TEMPERATURE) {
					long curTime = System.currentTimeMillis();
					// With mCycle 100, a reading 80 ms after the last accepted one is dropped
					// without updating value; one 120 ms after is kept.
					if((lastUpdate == -1)||(curTime - lastUpdate > mCycle)) {
						lastUpdate = curTime;
						float lastValue = value;
						value = event.values[0];
						// Both conditions must hold: after 21.0 a reading of 21.3 with mAccuracy
						// 0.5 updates value but raises no event.
						if(((lastEvent == -1)||(curTime - lastEvent > mEventCycle)) && (Math.abs(value - lastValue) > mAccuracy)) {
							lastEvent = curTime;
							mBrowser.eventList.run(EVENT_ONTEMPERATURECHANGED);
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
	 * @param dly SensorRate
	 */
	public void setRate(final String dly) {
		// Takes effect only on the next start(), where mRate is passed to registerListener.
		mRate = SensorRate.getInt(dly);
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
		// A negative threshold is stored as its magnitude.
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
	 * 开始温度传感器监听变化
	 */
	public void start() {
		if (isReady()) {
			//the value of mRate is SENSOR_DELAY_XXXX
			mSensorManager.registerListener(mSensorListener, mSensor, mRate);
		} else {
			// Reported to the browser instead of thrown; nothing is registered.
			mBrowser.exception(getInterfaceName(),
					"Temperature sensor is not found.");
		}
	}
	/**
	 * 停止温度传感器的监听
	 */
	public void stop() {
		if (isReady()) {
			// Skipped when there is no sensor, since no listener could have been registered.
			mSensorManager.unregisterListener(mSensorListener);
		}
	}
}
