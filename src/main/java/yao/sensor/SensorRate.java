/*
 * Converts between sensor rate names and SensorManager delay constants through two parallel
 * arrays, where the same index pairs a name with its rate. Each direction falls back to normal for
 * input it does not know.
 */
package yao.sensor;

import android.hardware.SensorManager;

//传感器检测频率: 名称与 SensorManager.SENSOR_DELAY_* 互换
public class SensorRate {
	private static final String[] NAMES = { "fastest", "game", "ui", "normal" };
	private static final int[] RATES = { SensorManager.SENSOR_DELAY_FASTEST, SensorManager.SENSOR_DELAY_GAME,
			SensorManager.SENSOR_DELAY_UI, SensorManager.SENSOR_DELAY_NORMAL };

	/** "fastest", "game", "ui", "normal" or "SENSOR_DELAY_*", any case; anything else gives normal. */
	public static int getInt(String rate) {
		if (rate != null) {
			String name = rate.trim().toLowerCase();
			if (name.startsWith("sensor_delay_")) {
				// 13 is the length of "sensor_delay_", so "SENSOR_DELAY_GAME" becomes "game".
				name = name.substring(13);
			}
			for (int i = 0; i < NAMES.length; i++) {
				if (NAMES[i].equals(name)) {
					return RATES[i];
				}
			}
		}
		return SensorManager.SENSOR_DELAY_NORMAL;
	}

	public static String getString(int rate) {
		for (int i = 0; i < RATES.length; i++) {
			if (RATES[i] == rate) {
				return NAMES[i];
			}
		}
		// Unknown rates give "normal", matching getInt's fallback.
		return "normal";
	}
}
