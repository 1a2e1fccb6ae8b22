/*
 * Holds MediaRecorder audio settings, starting from mic, 3GPP and AMR-NB. parseArguments fills
 * them from text, toString writes them back in the same form, and getRecorder builds a configured
 * MediaRecorder from them. The name tables map names to constants by index in both directions.
 */
package yao.multimedia;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.Surface;

/**
 * Audio capture settings, read from and written as `name:value;...` text (`-` and `_` alike in
 * names). Sources, formats and encoders are given by name (e.g. mic, three_gpp, amr_nb) or number;
 * numbers of 0 mean "not set" (the recorder's default, or no limit).
 */
public class MediaCaptureArguments {
	private static final String[] SOURCES = { "default", "mic", "voice_uplink", "voice_downlink", "voice_call",
			"camcorder", "voice_recognition", "voice_communication" };
	private static final String[] FORMATS = { "default", "three_gpp", "mpeg_4", "amr_nb", "amr_wb", "aac_adif", "aac_adts" };
	private static final String[] ENCODERS = { "default", "amr_nb", "amr_wb", "aac", "he_aac", "aac_eld" };

	private int audioSource = MediaRecorder.AudioSource.MIC;
	private int outputFormat = MediaRecorder.OutputFormat.THREE_GPP;
	private int audioEncoder = MediaRecorder.AudioEncoder.AMR_NB;
	private int audioChannels = 0;
	private int audioSamplingRate = 0;
	private int audioEncodingBitRate = 0;
	/** 毫秒, 0 = 不限 */
	private long maxDuration = 0;
	/** 字节, 0 = 不限 */
	private long maxFileSize = 0;

	/**
	 * MediaRecorder requires the sources to be set before the output format and the encoder after
	 * it, so these calls must keep this order.
	 */
	public MediaRecorder getRecorder(Camera camera, Surface preview, MediaRecorder.OnErrorListener onError,
			MediaRecorder.OnInfoListener onInfo) {
		MediaRecorder recorder = new MediaRecorder();
		if (camera != null) {
			recorder.setCamera(camera);
		}
		recorder.setAudioSource(audioSource);
		recorder.setOutputFormat(outputFormat);
		recorder.setAudioEncoder(audioEncoder);
		// Zero or unset values leave the recorder's own default in place.
		if (audioChannels > 0) {
			recorder.setAudioChannels(audioChannels);
		}
		if (audioSamplingRate > 0) {
			recorder.setAudioSamplingRate(audioSamplingRate);
		}
		if (audioEncodingBitRate > 0) {
			recorder.setAudioEncodingBitRate(audioEncodingBitRate);
		}
		if (maxDuration > 0) {
			// setMaxDuration takes an int, so longer values are capped at Integer.MAX_VALUE ms.
			recorder.setMaxDuration((int) Math.min(maxDuration, Integer.MAX_VALUE));
		}
		if (maxFileSize > 0) {
			recorder.setMaxFileSize(maxFileSize);
		}
		if (preview != null) {
			recorder.setPreviewDisplay(preview);
		}
		recorder.setOnErrorListener(onError);
		recorder.setOnInfoListener(onInfo);
		return recorder;
	}

	/** Unknown names and unreadable values are skipped; later values override earlier ones. */
	public void parseArguments(String argu) {
		if (argu == null) {
			return;
		}
		for (String pair : argu.split(";")) {
			int colon = pair.indexOf(':');
			if (colon < 0) {
				continue;
			}
			// Names turn '_' into '-' and values turn '-' into '_'. So "Audio_Source: Voice-Call"
			// becomes "audio-source" and "voice_call", which is index 4.
			String name = pair.substring(0, colon).trim().toLowerCase().replace('_', '-');
			String value = pair.substring(colon + 1).trim().toLowerCase().replace('-', '_');
			if (name.equals("audio-source")) {
				// The cast is lossless, since find returns a table index or the current int value.
				audioSource = (int) find(SOURCES, value, audioSource);
			} else if (name.equals("output-format")) {
				outputFormat = (int) find(FORMATS, value, outputFormat);
			} else if (name.equals("audio-encoder")) {
				audioEncoder = (int) find(ENCODERS, value, audioEncoder);
			} else if (name.equals("audio-channels")) {
				audioChannels = (int) number(value, audioChannels);
			} else if (name.equals("audio-sampling-rate")) {
				audioSamplingRate = (int) number(value, audioSamplingRate);
			} else if (name.equals("audio-encoding-bit-rate")) {
				audioEncodingBitRate = (int) number(value, audioEncodingBitRate);
			} else if (name.equals("max-duration")) {
				maxDuration = number(value, maxDuration);
			} else if (name.equals("max-file-size")) {
				maxFileSize = number(value, maxFileSize);
			}
		}
	}

	/**
	 * pretty puts each pair on its own line. Either form parses back through parseArguments, e.g.
	 * "audio-source:mic;output-format:three_gpp;...".
	 */
	public String toString(boolean pretty) {
		String end = pretty ? ";\n" : ";";
		return "audio-source:" + name(SOURCES, audioSource) + end
				+ "output-format:" + name(FORMATS, outputFormat) + end
				+ "audio-encoder:" + name(ENCODERS, audioEncoder) + end
				+ "audio-channels:" + audioChannels + end
				+ "audio-sampling-rate:" + audioSamplingRate + end
				+ "audio-encoding-bit-rate:" + audioEncodingBitRate + end
				+ "max-duration:" + maxDuration + end
				+ "max-file-size:" + maxFileSize + end;
	}

	// 名称的下标即 MediaRecorder 的常量值
	private static long find(String[] names, String value, long defaultValue) {
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(value)) {
				return i;
			}
		}
		// Numbers are also accepted: for FORMATS, "3" gives 3 (amr_nb), while "9" or a negative
		// value keeps defaultValue.
		long n = number(value, -1);
		return n >= 0 && n < names.length ? n : defaultValue;
	}

	private static String name(String[] names, int value) {
		// Values outside the table are written as plain numbers.
		return value >= 0 && value < names.length ? names[value] : String.valueOf(value);
	}

	private static long number(String value, long defaultValue) {
		try {
			long n = Long.parseLong(value);
			// Negative numbers are rejected like non-numbers, so "-5" keeps the previous value.
			return n >= 0 ? n : defaultValue;
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
