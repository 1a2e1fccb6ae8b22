/*
 * Plays any number of audio streams side by side for a Browser's scripts, keeping one MediaPlayer
 * per caller-chosen id in a map; each overload without an id works on the id default. start()
 * replaces any player under the id and chooses the data source from the url scheme: bundled asset,
 * local file, or http, https or rtsp. It then prepares asynchronously, and playback begins once
 * the player is prepared. Per-player listeners forward buffering, completion, seek and info events
 * to scripts, tagged with the id, and completion or stop removes the player from the map. When the
 * owning browser is destroyed, every remaining player is stopped and released.
 */
package yao.multimedia;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import yao.core.browser.Browser;
import yao.core.browser.clazz.JavascriptInterface;
import yao.core.utilities.Utilities;

public class yaoAudioPlayer implements JavascriptInterface
{

	public final static String EVENT_ONAUDIOPLAYERINFO = "onAudioPlayerInfo";

	public final static String EVENT_ONAUDIOSEEKCOMPLETED = "onAudioSeekCompleted";

	public final static String EVENT_ONAUDIOPLAYCOMPLETED = "onAudioPlayCompleted";

	public final static String EVENT_ONAUDIOBUFFERINGUPDATED = "onAudioBufferingUpdated";

	public final static String DEFAULT_ID = "default";

	public final static String INTERFACE_NAME = "AudioPlayer";

	/**
	 * Maps each id to its live player; an id is present only between a successful start() and the
	 * matching stop, completion or stopAll.
	 */
	private final HashMap<String, MediaPlayer> mMap;

	private final Browser mBrowser;

	private final Context mContext;

	@Override
	public String getInterfaceName()
	{
		return mBrowser.application.resources.prefix + INTERFACE_NAME;
	}

	@Override
	public JavascriptInterface getInheritInterface(Browser childBrowser)
	{
		return this;
	}

	@Override
	public JavascriptInterface getNewInterface(Browser childBrowser)
	{
		return new yaoAudioPlayer(childBrowser);
	}

	public yaoAudioPlayer(Browser browser)
	{
		mBrowser = browser;
		mContext = browser.getContext();
		mMap = new HashMap<String, MediaPlayer>();

		mBrowser.eventList.add(EVENT_ONAUDIOBUFFERINGUPDATED);
		mBrowser.eventList.add(EVENT_ONAUDIOPLAYCOMPLETED);
		mBrowser.eventList.add(EVENT_ONAUDIOPLAYERINFO);
		mBrowser.eventList.add(EVENT_ONAUDIOSEEKCOMPLETED);

		// When the browser is destroyed, every player is stopped and released.
		mBrowser.destroyListeners.add(new Runnable()
		{
			@Override
			public void run()
			{
				stopAll();
			}
		});
	}

	/**
	 * Builds a player set with no browser: no events or destroy hook are registered, and start()
	 * uses urls unchanged.
	 */
	public yaoAudioPlayer(Context context)
	{
		mBrowser = null;
		mContext = context;
		mMap = new HashMap<String, MediaPlayer>();
	}

	public int size()
	{
		return mMap.size();
	}

	public String getIds()
	{
		String rtn = "";
		// Builds a JSON-style array of quoted ids in the map's iteration order, for example ids a
		// and b give ["a","b"] and an empty map gives [].
		Iterator<String> iterator = mMap.keySet().iterator();
		while (iterator.hasNext())
		{
			if (!rtn.equals(""))
			{
				rtn += ",";
			}
			rtn += "\"" + iterator.next() + "\"";
		}
		rtn = "[" + rtn + "]";
		return rtn;
	}

	public boolean start(String url, boolean looping)
	{
		return start(DEFAULT_ID, url, looping);
	}

	/**
	 * Any player already under this id is stopped and removed first. Playback begins in onPrepared
	 * after prepareAsync, so true means only that preparation started; later failures arrive
	 * through the error listener. The player is stored only on the success paths and released on
	 * the others. Without a browser the url is taken as it is and no events are sent.
	 */
	public boolean start(final String id, String url, final boolean looping)
	{
		// The browser's url listeners turn the given url into absolute form before the scheme is
		// checked.
		String absoluteUrl = mBrowser == null ? url : mBrowser.urlListeners.getAbsoluteUrl(url);
		boolean result;
		MediaPlayer player = null;
		// Stopping first keeps one player per id, so a second start under the same id replaces the
		// first.
		stop(id);
		try
		{
			player = new MediaPlayer();

			player.setLooping(looping);

			player.setAudioStreamType(AudioManager.STREAM_MUSIC);

			player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener()
			{
				@Override
				public void onBufferingUpdate(MediaPlayer mp, int percent)
				{
					if (mBrowser != null)
						mBrowser.eventList.run(EVENT_ONAUDIOBUFFERINGUPDATED, new String[] { id, String.valueOf(percent) });
				}
			});

			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer player)
				{
					// The player is released and removed before scripts hear of completion, so a
					// handler that starts the same id again gets a fresh player.
					stop(id);
					if (mBrowser != null)
						mBrowser.eventList.run(EVENT_ONAUDIOPLAYCOMPLETED, new String[] { id });
				}
			});

			player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener()
			{
				@Override
				public void onSeekComplete(MediaPlayer mp)
				{
					if (mBrowser != null)
						mBrowser.eventList.run(EVENT_ONAUDIOSEEKCOMPLETED, new String[] { id });
				}
			});

			player.setOnErrorListener(new MediaPlayer.OnErrorListener()
			{
				@Override
				public boolean onError(MediaPlayer player, int what, int extra)
				{
					String msg = "MEDIA_ERROR_UNKNOWN";
					switch (what)
					{
					case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
						msg = "MEDIA_ERROR_SERVER_DIED";
						break;
					case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
						msg = "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK";
						break;
					}
					if (mBrowser != null)
						mBrowser.exception(getInterfaceName(), msg);
					// Returning false makes MediaPlayer call the completion listener next, which
					// removes this player and also sends onAudioPlayCompleted.
					return false;
				}
			});

			player.setOnInfoListener(new MediaPlayer.OnInfoListener()
			{
				@Override
				public boolean onInfo(MediaPlayer player, int what, int extra)
				{
					String msg = "MEDIA_INFO_UNKNOWN";
					switch (what)
					{
					case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
						msg = "MEDIA_INFO_BAD_INTERLEAVING";
						break;
					case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
						msg = "MEDIA_INFO_METADATA_UPDATE";
						break;
					case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
						msg = "MEDIA_INFO_NOT_SEEKABLE";
						break;
					case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
						msg = "MEDIA_INFO_VIDEO_TRACK_LAGGING";
						break;
					}
					if (mBrowser != null)
						mBrowser.eventList.run(EVENT_ONAUDIOPLAYERINFO, new String[] { id, msg });
					return false;
				}
			});

			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
			{
				@Override
				public void onPrepared(MediaPlayer player)
				{
					// Playback starts only here, after prepareAsync finishes in the background.
					player.start();
				}
			});
			// Lower case is used only to match the scheme; the original string is what reaches the
			// data source.
			String lUrl = absoluteUrl.toLowerCase();
			if (lUrl.startsWith("file:///android_asset/"))
			{
				String assetName = absoluteUrl.replace("file:///android_asset/", "");
				AssetFileDescriptor file = mContext.getResources().getAssets().openFd(assetName);
				player.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				file.close();
				player.prepareAsync();
				mMap.put(id, player);
				result = true;
			}
			else if (lUrl.startsWith("file://"))
			{
				File file = Utilities.prepareReadFile(absoluteUrl);
				// A null result is treated as a missing file and reported; the new player is then
				// released below.
				if (file == null)
				{
					if (mBrowser != null)
						mBrowser.exception(getInterfaceName(), "The audio file doesn't exist.");
					result = false;
				}
				else
				{
					player.setDataSource(file.getAbsolutePath());
					player.prepareAsync();
					mMap.put(id, player);
					result = true;
				}
			}
			else if (lUrl.startsWith("http://") 
					|| lUrl.startsWith("https://")
					|| lUrl.startsWith("rtsp://"))
			{
				player.setDataSource(absoluteUrl);
				player.prepareAsync();
				mMap.put(id, player);
				result = true;
			}
			else
			{
				if (mBrowser != null)
					mBrowser.exception(getInterfaceName(), "Invalid file path.");
				result = false;
			}
		}
		catch (Exception e)
		{
			if (mBrowser != null)
				mBrowser.exception(getInterfaceName(), e);
			result = false;
		}
		// Releases the player on every failure path, since only the successful branches put it in
		// the map.
		if (!result && player != null)
		{
			player.release();
		}

		return result;
	}

	public void stop()
	{
		stop(DEFAULT_ID);
	}

	/**
	 * If stop throws, for example in a state where stop is not allowed, the player is still
	 * released and the id removed before the error is reported.
	 */
	public void stop(String id)
	{
		MediaPlayer player = mMap.get(id);
		if (player != null)
		{
			try
			{
				player.stop();
				player.release();
				mMap.remove(id);
			}
			catch (Exception e)
			{
				player.release();
				mMap.remove(id);
				if (mBrowser != null)
					mBrowser.exception(getInterfaceName(), e);
			}
		}
	}

	/**
	 * Errors from individual players are ignored; each is released, and the map is emptied
	 * regardless.
	 */
	public void stopAll()
	{
		Iterator<String> iterator = mMap.keySet().iterator();
		MediaPlayer player;
		while (iterator.hasNext())
		{
			player = mMap.get(iterator.next());
			try
			{
				player.stop();
				player.release();
			}
			catch (Exception e)
			{
				player.release();
			}
		}
		mMap.clear();
	}

	public void pause()
	{
		pause(DEFAULT_ID);
	}

	public void pause(String id)
	{
		MediaPlayer player = mMap.get(id);
		if (player != null)
		{
			try
			{
				player.pause();
			}
			catch (Exception e)
			{
				mBrowser.exception(getInterfaceName(), e);
			}
		}
	}

	public void resume()
	{
		resume(DEFAULT_ID);
	}

	public void resume(String id)
	{
		MediaPlayer player = mMap.get(id);
		if (player != null)
		{
			try
			{
				// start() on a paused player continues from the position where pause() left it.
				player.start();
			}
			catch (Exception e)
			{
				mBrowser.exception(getInterfaceName(), e);
			}
		}
	}

	public void seekTo(int milliseconds)
	{
		seekTo(DEFAULT_ID, milliseconds);
	}

	public void seekTo(String id, int milliseconds)
	{
		MediaPlayer player = mMap.get(id);
		if (player != null)
		{
			try
			{
				player.seekTo(milliseconds);
			}
			catch (Exception e)
			{
				mBrowser.exception(getInterfaceName(), e);
			}
		}
	}

	public int getDuration()
	{
		return getDuration(DEFAULT_ID);
	}

	public int getDuration(String id)
	{
		// -1 means there is no player under the id or the call failed; for an id that was never
		// started, the result is -1.
		int duration = -1;
		MediaPlayer player = mMap.get(id);
		if (player != null)
		{
			try
			{
				duration = player.getDuration();
			}
			catch (Exception e)
			{
				mBrowser.exception(getInterfaceName(), e);
			}
		}
		return duration;
	}

	public int getCurrentPosition()
	{
		return getCurrentPosition(DEFAULT_ID);
	}

	public int getCurrentPosition(String id)
	{
		// Uses the same -1 convention as getDuration.
		int position = -1;
		MediaPlayer player = mMap.get(id);
		if (player != null)
		{
			try
			{
				position = player.getCurrentPosition();
			}
			catch (Exception e)
			{
				mBrowser.exception(getInterfaceName(), e);
			}
		}
		return position;
	}

	public boolean isLooping()
	{
		return isLooping(DEFAULT_ID);
	}

	public boolean isLooping(String id)
	{
		MediaPlayer player = mMap.get(id);
		// An unknown id reads as not looping rather than as an error.
		return player == null ? false : player.isLooping();
	}

	public boolean isPlaying()
	{
		return isPlaying(DEFAULT_ID);
	}

	public boolean isPlaying(String id)
	{
		MediaPlayer player = mMap.get(id);
		return player == null ? false : player.isPlaying();
	}

	/**
	 * Sets the device's music stream volume, which all players here share, rather than a
	 * per-player level.
	 */
	public boolean setVolume(float volume)
	{
		boolean result;
		if (volume < 0 || volume > 1)
		{
			mBrowser.exception(getInterfaceName(), "The volumn must between 0 and 1.");
			result = false;
		}
		else
		{
			AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			// Scales the fraction to the stream's integer steps: with a maximum of 15, 0.5 gives
			// Math.round(7.5) = 8. The flags argument 0 shows no volume UI.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * volume), 0);
			result = true;
		}
		return result;
	}
}
