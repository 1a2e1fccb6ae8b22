/*
 * Turns accelerometer readings into nod events with sound: each reading at least 50 ms after the
 * last one gives a speed, a fast one starts a nod and calls onShake(true), each reversal of
 * direction during a nod replays the yao_repeat sound, and a slow one plays yao_stop, after which
 * the peak speed is saved and onShake(false) is called. stop() unregisters the sensor and sets
 * play_mp_stop if either sound was playing, so that resume() plays the stop sound before it
 * registers the sensor again.
 */
package yao.activity;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;

import com.velnotor.app.R;

import yao.core.application.yaoApplication;

public class ShakeListener implements SensorEventListener {
	
	 private static final int UPTATE_INTERVAL_TIME = 50; 
	 /**
	  * Speed is the change in the reading per millisecond times 10000, so deltas of 12, 5 and 0
	  * over 50 ms give 13/50*10000 = 2600, which reaches this value and starts a nod.
	  */
	 private static final int HIGH_SPEED_SHRESHOLD=2500;//设置点头阀值
	 private static final int LOW_SPEED_SHRESHOLD=200; //设置停头阀值
	 private OnShakeListener onShakeListener;
	 private Context mContext;
	 //传感器  
	 SensorManager sensorManager;
	 private Sensor sensor;
	 private boolean shaked =false;
	 private boolean orichanged =false;
	 private boolean play_mp_stop =false;
	 private float formerX;
	 private float formerY;
	 private float formerZ;
	 private float lastX;
	 private float lastY;
	 private float lastZ;
	 private double highestspeed;
	 //最后一次处理传感器数据的时间
	 private long lastUpdateTime;
	 private void resetdata(){
		 	shaked=false;          
		 	highestspeed=0.0;
		 	orichanged=false;
		 	formerX=0.0f; 
			lastX=0.0f;  
			formerY=0.0f; 
			lastY=0.0f;  
			formerZ=0.0f; 
			lastZ=0.0f;
			lastUpdateTime = 0;
	 }
	 /**
	  * Both players are created once and reused, and start() registers the sensor at once; onShake
	  * is called on the listener without a null check, so setOnShakeListener must run before the
	  * first fast reading.
	  */
	 public ShakeListener(Context c) { 
		 	mContext = c;   
		 	mp=MediaPlayer.create(mContext, R.raw.yao_repeat); 
		 	mp_stop=MediaPlayer.create(mContext, R.raw.yao_stop); 
		 	start(); 
	} 
	 
	 public void start() { 
		 	// Setting lastUpdateTime to 0 makes the next reading's interval huge, so its speed is
		 	// close to zero and it only records the starting values.
		 	resetdata();
	    	sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE); 
	    	if (sensorManager != null) { 
	    		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER); 
	    	} 
	    	if (sensor != null) { 
	    		sensorManager.registerListener(this, sensor, 	SensorManager.SENSOR_DELAY_GAME); 
	    	} 
	} 
	 
	 public void resume(){
		 	// A nod cut off by stop() is finished here: the stop sound plays, and only when it
		 	// ends is the peak saved, onShake(false) called and the sensor registered again.
		 	if(play_mp_stop){  
				try {
					mp_stop.seekTo(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mp_stop.start();
				mp_stop.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
	                @Override
	                public void onCompletion(MediaPlayer mp) {
	                	
	                	yaoApplication log=new yaoApplication(mContext.getApplicationContext());
	            		log.setsave("yao_highest_speed", ""+highestspeed);
	                	
	                	if (mp_stop .isPlaying())
	                		mp_stop.stop();
	                	onShakeListener.onShake(false);
	                	play_mp_stop=false;
	                	start();
	                }
	            });
	    	}else
	    	start();
	}
	public void stop() { 
		if (mp .isPlaying()){//如果用户是在点头时退出，设置一个标志，下次resume时播放停头音效
			play_mp_stop=true;
			mp .stop();
			mp.prepareAsync();
		}
        if (mp_stop .isPlaying()){
        	play_mp_stop=true;
    	    mp_stop.stop();
			mp_stop.prepareAsync();
	   } 
        sensorManager.unregisterListener(this); 
	 } 
	 
	 public void setOnShakeListener(OnShakeListener listener) { 
	        onShakeListener = listener; 
	 } 
	 
	 @Override 
	 public void onAccuracyChanged(Sensor sensor, int accuracy) { 
	 } 
	 
	 MediaPlayer mp;
	 MediaPlayer mp_stop;
	 @Override 
	 public void onSensorChanged(SensorEvent event) {
		long currentUpdateTime = System.currentTimeMillis();
		long timeInterval = currentUpdateTime - lastUpdateTime;
		// Dropping readings that come less than 50 ms apart keeps the divisor in the speed formula
		// at 50 or more.
		if (timeInterval < UPTATE_INTERVAL_TIME) 
			return;
		lastUpdateTime = currentUpdateTime;
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		float deltaX = x - lastX;
		float deltaY = y - lastY;
		float deltaZ = z - lastZ;
		double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ
				* deltaZ)/ timeInterval * 10000;
		if (speed >highestspeed)  highestspeed=speed;
		// 运动方向与上次相反时视为一次新的点头
		 orichanged=(formerX*deltaX+formerY*deltaY+formerZ*deltaZ<-5&&shaked?true:false);
		// 将现在的方向方向设置为历史纪录  
		formerX=deltaX; 
		formerY=deltaY; 
		formerZ=deltaZ; 
		lastX = x;
		lastY = y;
		lastZ = z;
		if (speed >=HIGH_SPEED_SHRESHOLD &&!shaked) {
				shaked=true;
	            onShakeListener.onShake(true);
	     };
	      // A reversal is a dot product below -5 of the previous and current deltas while a nod is
	      // on; (3,0,0) followed by (-2,0,0) gives -6, so the repeat sound restarts from the
	      // beginning.
	      if(orichanged){
					shaked=true;
					try {
						mp.seekTo(0);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						mp .start();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
			}   
		 if (speed <=LOW_SPEED_SHRESHOLD&&shaked){
				 	shaked=false;
					// A stopped MediaPlayer has to be prepared again before it can start, so it is
					// prepared here for the next nod.
					if(mp.isPlaying()){ 
						mp.stop();
						try {
							mp.prepare();
						} catch (Exception e) {
							e.printStackTrace();
						} 
					}
					mp_stop.seekTo(0); 
					mp_stop.start();
		           // Unlike the handler in resume(), this one does not call start(), because the
		           // sensor is still registered.
		           mp_stop.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
		                @Override
		                public void onCompletion(MediaPlayer mp) {
		                	
		                	yaoApplication log=new yaoApplication(mContext.getApplicationContext());
		            		log.setsave("yao_highest_speed", ""+highestspeed);
		                	
		                	if (mp_stop .isPlaying())
		                		mp_stop.stop();
		                	onShakeListener.onShake(false);
		                	play_mp_stop=false;
		                }
		            });
		    } 
	 } 
	 
	 public interface OnShakeListener {///定义接口 
		 void onShake(boolean shaking);
	 }
}
