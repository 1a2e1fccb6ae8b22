/*
 * Exposes microphone recording to a Browser's script interface under the resource prefix plus
 * AudioCapture. Recorder settings live in a MediaCaptureArguments object that scripts read and
 * write as text through getArguments and setArguments. start() stops any earlier recording, builds
 * a recorder from those settings, points it at the prepared path and starts it. Recorder errors go
 * through the browser's exception channel, while reaching a maximum duration or file size stops
 * the recording and fires onAudioCaptureInfo with the reason.
 */
package yao.multimedia;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.File;

import yao.core.browser.Browser;
import yao.core.browser.clazz.JavascriptInterface;
import yao.core.utilities.Utilities;

public class yaoAudioCapture implements JavascriptInterface
{
	public final static String EVENT_ONAUDIOCAPTUREINFO = "onAudioCaptureInfo";
	
	public final static String INTERFACE_NAME = "AudioCapture";

	/**
	 * Null whenever nothing is recording; start() sets it, and stop() releases and clears it.
	 */
	private MediaRecorder recorder = null;

	private final Browser mBrowser;

	public final Context mContext;

	private final MediaCaptureArguments mCaptureArguments;

	@Override
	public String getInterfaceName()
	{
		return mBrowser.application.resources.prefix + INTERFACE_NAME;
	}

	/**
	 * A child browser shares this instance and therefore the same recorder; getNewInterface gives
	 * a child a separate one instead.
	 */
	@Override
	public JavascriptInterface getInheritInterface(Browser childBrowser)
	{
		return this;
	}

	@Override
	public JavascriptInterface getNewInterface(Browser childBrowser)
	{
		return new yaoAudioCapture(childBrowser);
	}

	public yaoAudioCapture(Browser browser)
	{
		mBrowser = browser;
		mContext = browser.getContext();
		mCaptureArguments = new MediaCaptureArguments();
		// Registers the event name with the browser before any info event can be sent.
		mBrowser.eventList.add(EVENT_ONAUDIOCAPTUREINFO);
	}

	private final MediaRecorder.OnErrorListener mErrorListener = new MediaRecorder.OnErrorListener()
	{
		@Override
		public void onError(MediaRecorder mr, int what, int extra)
		{
			// Every error code is reported with the same generic message; what and extra are not
			// passed on.
			mBrowser.exception(getInterfaceName(), "MEDIA_RECORDER_ERROR_UNKNOWN");
		}
	};

	private final MediaRecorder.OnInfoListener mInfoListener = new MediaRecorder.OnInfoListener()
	{
		@Override
		public void onInfo(MediaRecorder mr, int what, int extra)
		{
			String message;
			switch (what)
			{
				case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
					message = "MEDIA_RECORDER_INFO_MAX_DURATION_REACHED";
					break;
				case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
					message = "MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED";
					break;
				// Other info codes are ignored and leave the recording running.
				default:
					return;
			}
			// The recorder is released before the event fires, so a handler can call start() again
			// right away.
			stop();
			mBrowser.eventList.run(EVENT_ONAUDIOCAPTUREINFO, new String[] { message });
		}
	};

	public boolean start(String path)
	{
		boolean result;
		File target = Utilities.prepareWriteFile(path);
		// A null target ends the call here without touching any current recording.
		if (target == null)
		{
			mBrowser.exception(getInterfaceName(), "Invalid target file path.");
			result = false;
		}
		else
		{
			// Any previous recording is finalized first, so one instance holds at most one
			// recorder.
			stop();
			try
			{
				recorder = mCaptureArguments.getRecorder(null, null, mErrorListener, mInfoListener);
				recorder.setOutputFile(target.getAbsolutePath());
				recorder.prepare();
				recorder.start();
				result = true;
			}
			catch (Exception e)
			{
				if (mBrowser != null)
					mBrowser.exception(getInterfaceName(), e);
				result = false;
			}
		}
		return result;
	}

	/**
	 * Always returns true. Exceptions from stop are dropped, for example when stop is called before
	 * any data was captured; the recorder is released and the reference cleared either way.
	 */
	public boolean stop()
	{
		if (recorder != null)
		{
			try
			{
				recorder.stop();
			}
			catch (Exception e)
			{
				// do nothing
			}
			recorder.release();
			recorder = null;
		}
		return true;
	}

	public String getArguments()
	{
		return mCaptureArguments.toString(false);
	}

	public void setArguments(String argu)
	{
		mCaptureArguments.parseArguments(argu);
	}

}
