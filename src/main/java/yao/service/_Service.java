/*
 * Bound service that, on creation, registers the SMS-push, timed-play and push listeners, each
 * built with this service as its context. When destroyed it starts itself again.
 */
package yao.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class _Service extends Service {
	private final IBinder mBinder = new LocalBinder();

	/**
	 * getService() is package-private and returns the outer service instance to bound callers in
	 * this package.
	 */
	public class LocalBinder extends Binder {
		_Service getService() {
			return _Service.this;
		}
	}

	@Override
	public IBinder onBind(final Intent intent){
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// An exception from one register() skips the later ones and is swallowed.
		try{
			//注册短信监听服务
			new yaoPushSmsListener(this).register();
			new bpp_timeplay(this).register();
			new bpp_push(this).register();
			System.out.println("------------serveronCreate");
		}
		catch(Exception e){
		}
    }

	@Override
	public void onDestroy() {
		super.onDestroy(); 
		try {
			
	        Intent intent = new Intent(this, _Service.class);//重启自己 
	        startService(intent);

		} catch (Exception e) {
		}
		
	}
}
