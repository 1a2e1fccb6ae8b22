/*
 * Records a short clip from the microphone to a fixed file on external storage, plays it back, and
 * hands the file path back to the calling activity. record() starts the recorder and a one-second
 * Timer. The timer's task decrements the shared countdown and posts a message to handlerdao, which
 * updates the label on the UI thread and calls stop() once the count drops below zero. stop()
 * halts the shared MediaPlayer and any active recording, taking a non-null recordFile as the sign
 * that a recording is running. Each button handler calls stop() before its own action, so a new
 * recording or playback begins from a stopped state.
 */
package yao.multimedia;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ParseException;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnotor.app.R;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

@TargetApi(Build.VERSION_CODES.FROYO)
public class bpp_record extends Activity  implements View.OnClickListener {  
    private MediaRecorder mediaRecorder;  
    private Button recordButton,stopButton,buttonplay,buttonsend;  
    private File recordFile;  
    private TextView textView;  
    private ImageView imageView;
    /**
     * Seconds left in the countdown; record() and the handler reset it to 8, and it is static, so
     * its value outlives the activity instance.
     */
    public static int recLen = 8;//录音时长（8秒）  
    /**
     * Fixed output path shared by the recorder, the player and the send result; it is computed
     * once when the class loads.
     */
    public static String  url = Environment.getExternalStorageDirectory().toString()+"/bpp_8s.mp3";
    public boolean isstop=false;
    private Timer timerdao = null; 
	private TimerTask taskdao=null;
    /**
     * One player for the activity's lifetime; playrecorder() reuses it through reset() rather than
     * creating a new one.
     */
    MediaPlayer mp=new MediaPlayer();
  /**
   * On back, the recorder is released and the countdown cancelled only when a recording object
   * exists, while playback is stopped in every case. Returning false leaves the key unconsumed, so
   * the default back handling still runs.
   */
  public boolean onKeyDown(int keyCode, KeyEvent event) { 
      if(keyCode==KeyEvent.KEYCODE_BACK){  
          finish();  
            if (mediaRecorder != null){  
                // 停止录音  
                mediaRecorder.release();  
                // 释放资源  
                mediaRecorder = null;  
                recordFile = null;  
                cleanSendTimerTaskdao();
            }  
            mp.stop(); 
      }  
      return false;  
  }  
        
    
	@SuppressLint("NewApi")
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
          
        super.onCreate(savedInstanceState);  
        // requestWindowFeature must come before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.recorder);  
        //实例化按钮  
        recordButton = (Button) findViewById(R.id.recordstart);  
        stopButton = (Button)findViewById(R.id.stop);  
        buttonplay = (Button)findViewById(R.id.buttonplay);  
        buttonsend = (Button)findViewById(R.id.buttonsend);  
        textView = (TextView)findViewById(R.id.text);  
        imageView= (ImageView)findViewById(R.id.img);
        //设置点击事件  
        recordButton.setOnClickListener(this);  
        stopButton.setOnClickListener(this);  
        buttonplay.setOnClickListener(this);  
        buttonsend.setOnClickListener(this);  
  
        //判断手机有没有SD卡  
        boolean sdCardMounted = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);  
        if (!sdCardMounted) {  
            Toast.makeText(this, "没有找到SD卡",Toast.LENGTH_SHORT).show();  
            finish();  
        }  
  
        //实例化媒体录音  
       record();  
    }  
  
    @Override  
    public void onClick(View v) {  
        switch (v.getId()) {  

            //点击录音  
            case R.id.recordstart:  
            	// The _now drawable marks the active mode's button and _idle the others; each
            	// branch sets all three buttons.
            	recordButton.setBackgroundResource(R.drawable.rec_left_now);  
                stopButton.setBackgroundResource(R.drawable.rec_right_idle);  
                buttonplay.setBackgroundResource(R.drawable.rec_left_idle);    
                // stop() clears mediaRecorder first, because record() does nothing while a
                // recorder object is still held.
                stop();
                record();
                break;  

            case R.id.buttonplay:  
            	textView.setText("");  
                imageView.setImageResource(R.drawable.rec_bg1);
                recordButton.setBackgroundResource(R.drawable.rec_left_idle);  
                stopButton.setBackgroundResource(R.drawable.rec_right_idle);  
                buttonplay.setBackgroundResource(R.drawable.rec_left_now);    
                stop();
                playrecorder();
            	break;  
  
            case R.id.buttonsend:  
	            // The recorder is released here so that the following stop() finds recordFile null
	            // and only halts playback.
	            if (mediaRecorder != null) {  
	                // 停止录音  
	                mediaRecorder.release();  
	                // 释放资源  
	                mediaRecorder = null;  
	                recordFile = null;  
	                cleanSendTimerTaskdao();
	            }  
	            stop();//录音停止后点击发送的情况  
	            // The caller receives the fixed path under the key result with result code 1,
	            // whether or not a recording was made.
	            Intent data=new Intent();  
	            data.putExtra("result", url);    
		        setResult(1, data); 
	            finish();  

            	break;  
  
            //点击停止  
            case R.id.stop:  
            	textView.setText("");  
                imageView.setImageResource(R.drawable.rec_bg1);
                recordButton.setBackgroundResource(R.drawable.rec_left_idle);  
                stopButton.setBackgroundResource(R.drawable.rec_right_now);  
                buttonplay.setBackgroundResource(R.drawable.rec_left_idle);    
                stop();
            	break;  
  
            default:  
                break;  
        }  
        return;  
    }
	/**
	 * Runs on the Timer's background thread, so it only changes the count and leaves the view
	 * updates to handlerdao.
	 */
	class CountdownTask extends  TimerTask{
		public void run(){  
		        recLen--;
		        Message msgdao = new Message();    
		        msgdao.what = 0;    
		        handlerdao.sendMessage(msgdao);    
			}
	}
	private void tostart(){
		try {
			 timerdao  = new Timer();
			 taskdao= new CountdownTask();
			 // The first tick comes after one second, then one every second. Trace: 8 is shown at
			 // the start, ticks one to eight show 7 down to 0, and the ninth tick makes -1, which
			 // ends the recording, so a clip runs about nine seconds.
			 timerdao.schedule(taskdao, 1000, 1000);//1秒执行1次
		} catch (ParseException e) {
			e.printStackTrace();
		}		
	}
/**
 * The null checks let this run more than once; purge drops the cancelled task from the timer's
 * queue before the timer reference is cleared.
 */
private void cleanSendTimerTaskdao() { 

		if (taskdao != null) {
			taskdao.cancel();
			taskdao = null;
		}

		if (timerdao != null) {
			timerdao.cancel();  
			timerdao.purge();
			timerdao = null;
		}
	}
/**
 * Created while the activity is being built, so it is bound to the UI thread and can touch the
 * views that the timer thread cannot.
 */
Handler handlerdao = new Handler() {
	   
    @Override  
    public void handleMessage(Message msgdao) {
    	if(msgdao.what==0){
    		  textView.setText(String.valueOf(recLen)); 
              // Below zero the label is blanked, the buttons return to the stopped look, stop()
              // finalizes the recording, and the count is reset for the next run.
              if(recLen<0){  
            	  textView.setText("  ");
            	  recordButton.setBackgroundResource(R.drawable.rec_left_idle);    
                  stopButton.setBackgroundResource(R.drawable.rec_right_now);  
                  buttonplay.setBackgroundResource(R.drawable.rec_left_idle);  
                  imageView.setImageResource(R.drawable.rec_bg1);
                  stop();
	              recLen=8;
              }    		
    	}
    }
}; 

  
  
    //录音  
    private void record() {  
        try {  
            // A call while a recorder already exists is ignored, so callers clear it with stop()
            // first.
            if (mediaRecorder == null) {  
                imageView.setImageResource(R.drawable.rec_bg2);
            	recLen=8;  
                textView.setText(String.valueOf(recLen));
			    //创建媒体录音  
                mediaRecorder = new MediaRecorder(); 
			    //指定本地路径 
			    recordFile = new File(url);   
                //设置音频来源（麦克风） 
			    mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);  
                //设置输出格式 
			    mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT); 
                //设置通道个数mono
			    mediaRecorder.setAudioChannels(1); 
                //设置音频采样频率和率特
			    mediaRecorder.setAudioSamplingRate(8000); 
			    try{
			    // If this bit rate cannot be applied, the failure is only logged and recording
			    // goes on with the encoder's own setting.
			    mediaRecorder.setAudioEncodingBitRate(8);  
				}
				  //错误
				  catch(Exception  e){
					  e.printStackTrace();
					  System.out.println("bpp_record 设置八位编码失败"); 
				  } 
                //设置音频的编码格式 
			    mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT); 
                //设置输出文件 
			    mediaRecorder.setOutputFile(recordFile.getAbsolutePath());  
                //准备录音  
                mediaRecorder.prepare();  
                //开始录音  
                mediaRecorder.start();  
                // The countdown starts only after start() succeeds; if prepare() throws, no timer
                // is created.
                tostart();
            }  
        } catch (IOException e) 
        {  
        	            System.out.println("record 错误"); 
                        e.printStackTrace();  
                        // A recorder that failed to prepare is released, so stop() does not stop it.
                        mediaRecorder.release();  
                        mediaRecorder = null;  
                        recordFile = null;  
        }  
    }  
  
    //停止录音和停止播放  
    private void stop() {  
      if(mp.isPlaying()){  
         //停止播放
         mp.stop();  
      }  
  
      // A non-null recordFile means a recording is in progress; record() sets it, and it is
      // cleared here and in the back and send paths.
      if (recordFile!= null) {  
          //停止录音 
          // stop throws when no audio was captured yet; the recorder is released all the same.
    	  try {  
    	      mediaRecorder.stop();  
    	  } catch (RuntimeException e) {  
    	      e.printStackTrace();  
    	  }  
          //释放资源 
    	  mediaRecorder.release();  
          mediaRecorder = null;  
          recordFile= null;  
          // Cancelling the timer here also ends the countdown when the user stops early.
          cleanSendTimerTaskdao();
      } else {  
          mediaRecorder = null;  
      }  
    }     
  
  
    //播放 
    private void   playrecorder()  
    {  
    	textView.setText("  ");  
        try {  
        // reset() returns the player to the idle state, so a new data source can be set after
        // earlier playback or stop().
        mp.reset();//把各项参数恢复到初始状态
        mp.setDataSource(url);  
        // prepare() blocks until the local file is ready, so start() can follow at once.
        mp.prepare();  
        mp.start(); 
        // When playback ends, the UI goes back to the stopped look; stop() then finds the player
        // no longer playing and only touches recording state.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			@Override
			public void onCompletion(MediaPlayer player) {
				                textView.setText(""); 
				                imageView.setImageResource(R.drawable.rec_bg1);
				                recordButton.setBackgroundResource(R.drawable.rec_left_idle);    
				                stopButton.setBackgroundResource(R.drawable.rec_right_now);  
				                buttonplay.setBackgroundResource(R.drawable.rec_left_idle);  
				                stop();
                   }});
        } catch (IOException e) {  
        	     e.printStackTrace();  
        }  
    }  


}
