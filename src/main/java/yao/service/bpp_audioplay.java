/*
 * Broadcast receiver that, on each broadcast, reads from the local database the audio files due at
 * the current second. If none are due it shows a generic notice. Otherwise it shows a notice with
 * the file count, raises the music volume to its maximum and plays the files in order. After the
 * last file, or when one fails to open, the volume goes back to its earlier level.
 */
package yao.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.velnotor.app.R;

import java.io.IOException;
import java.text.SimpleDateFormat;

import yao.core.notification.yaoNotification;

public class bpp_audioplay extends BroadcastReceiver{
	private Context mContext;
	/**
	 * Shared with the completion listener, which advances it to pick the next file in strary.
	 */
	private int fileIndex=0;
	@Override
	public void onReceive(final Context context, final Intent intent) {
		mContext = context;
		playaudio();
	}
	private void playaudio() {
		//根据当前时间从数据库里读该播放的文件
		int ttime=(int) Math.floor(System.currentTimeMillis()/1000);
		String files=new bpp_localdb(mContext).readaudiolist(ttime);
		// Fewer than two characters is treated as no files.
		if(files.length()<2){
			String url= "file://"+mContext.getFilesDir()+"/bpp8s/yaoyaole_msg.htm";
			yaoNotification.show(mContext,ttime, R.drawable.ic_launcher, "您有一条通知", "八秒通知提醒","一个通知有时间约定，请查看收发室",url,true,false);
		}else{
			// Comma-separated paths: "a.mp3,b.mp3" gives number 2 and plays a.mp3 then b.mp3.
			final String[] strary =files.split(",");
			final int number=strary.length;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String url= "file://"+mContext.getFilesDir()+"/bpp8s/yaoyaole_msg.htm";
			// 1000L keeps the multiplication in long, since seconds times 1000 exceeds the int
			// range.
			yaoNotification.show(mContext, ttime,R.drawable.ic_launcher, "您有一条语音短信", "八秒",sdf.format(ttime*1000L)+"播放来自亲友的语音"+number+"个",url,true,false);
			//延时1秒播放
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			final AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			final int now=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			//默认的最大音量等级
			final int currentMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Below level 2 nothing is played and the volume is left as is.
			if(now<2){
				//如果音量太小则不响了
			}else{
				//调到最大
				int current = now;
				// Raises one step per loop from the current level: now 5 and max 15 give 10 raise
				// calls.
				while (current < currentMaxVolume) {
					audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_RAISE, 0);
					current++;
				}
				MediaPlayer mp = new MediaPlayer();
				try {
					// fileIndex is a field, reset here because the completion listener advances it
					// across calls.
					fileIndex=0;
					mp.reset();
					mp.setDataSource(strary[fileIndex]);
					mp.prepare();
					mp.start();
					
					mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
						@Override
						public void onCompletion(final MediaPlayer mp){
							try {
								fileIndex++;
								if (fileIndex<number){
									mp.reset();
									mp.setDataSource(strary[fileIndex]);
									mp.prepare();
									mp.start();									
								}else{
									mp.stop();
									mp.release();
									//恢复原来的音量
									int volume = currentMaxVolume;
									// Lowers one step per loop from the maximum back down to now,
									// undoing the earlier raises.
									while (now < volume) {
										audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_LOWER, 0);
										volume--;
								    }
								}
							} catch (IOException e) {
								e.printStackTrace();
								//打不开的文件结束播放：释放播放器，恢复原来的音量
								mp.release();
								audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,now,0);
							}
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
					//打不开的文件结束播放：释放播放器，恢复原来的音量
					mp.release();
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,now,0);
				}
			}
		}
	}
}
