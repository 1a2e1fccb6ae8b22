/*
 * Hosts one embedded browser inside an Android activity and forwards lifecycle, key, menu and
 * activity-result callbacks to it. onCreate builds the Layout, registers URL listeners, JavaScript
 * interfaces and the user agent on layout.browser, then loads a page. Before loading, it compares
 * the stored "first" preference with the installed version name; on a mismatch it copies the asset
 * folders into the files directory and initializes the local database. Every later callback reads
 * layout.browser, so onCreate must have set layout before any of them runs.
 */
package yao.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import org.json.JSONObject;

import com.velnotor.app.R;

import yao.core.application.yaoApplication;
import yao.core.application.yaoConfiguration;
import yao.core.lang.yaoLanguageInterface;
import yao.core.layout.Layout;
import yao.service.bpp_localdb;

public class yaoActivity extends Activity{
	protected Layout layout;
	/**
	 * Last seen orientation, so the page event below fires only when the orientation really
	 * changes, not on every configuration change.
	 */
	protected int orientation;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		orientation=getResources().getConfiguration().orientation;
		yaoLanguageInterface.init(this);
		layout=new Layout(this);
		// Android requires window features to be requested before setContentView; reversing these
		// two calls throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layout);
		WelcomeDialog.showWelcome(this);
		yaoActivityInit.initBasicUrlListener(layout.browser);
		yaoActivityInit.initContentUrlListener(layout.browser);
		yaoActivityInit.initRiskyUrlListener(layout.browser);
		yaoActivityInit.initPredefinedJavaScriptInterface(layout.browser);
		yaoActivityInit.initDefaultJavaScriptInterface(layout);
		yaoActivityInit.initLayoutJavaScriptInterface(layout);
		yaoActivityInit.initRiskyJavaScriptInterface(layout);
		yaoActivityInit.initServiceJavaScriptInterface(layout);
		yaoActivityInit.initUserAgent(layout.browser);
		// onNewIntent replaces this with the newer intent.
		layout.browser.initIntent=getIntent();
		
		//判断当前apk版本是否发生升级
	    String path=getFilesDir()+"";
	    try {
	    	SharedPreferences share = getSharedPreferences("bpp8s", Context.MODE_PRIVATE);
	        String bpp_first = share.getString("first", "");
	        String nowVersion = "";
	        PackageManager manager = this.getPackageManager();
	        try {
	            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
	            nowVersion = "Version:" + info.versionName; // 当前VersionName
	        } catch (PackageManager.NameNotFoundException e) {
	            e.printStackTrace();
	        }
	        // The version marker is written only after every folder is copied. If a copy throws,
	        // the outer catch skips the write, so the copy runs again on the next launch.
	        if (!bpp_first.equals(nowVersion)) {
	        	bpp_update bu=new bpp_update(this);
	        	bu.CopyAssets("bpp8s",path);
	        	bu.CopyAssets("jscss",path);
	        	bu.CopyAssets("img",path);
	        	bu.CopyAssets("other",path);
	        	bu.CopyAssets("temp",path);
	        	bu.CopyAssets("third",path);
	        	bu.CopyAssets("audio",path);
	        	bu.CopyAssets("face",path);
	            //update the bpp_first value
	            SharedPreferences.Editor editor = share.edit();
	            editor.putString("first",nowVersion);
	            editor.commit();
	            //初始化本地数据库
	            new bpp_localdb(this).init();
	            System.out.println("----version update-completed------");
	        }else{
	            System.out.println("----版本未发生变化-----");
	        }
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
		
		layout.browser.application.addRunTimes();
		yaoApplication.mBrowser=layout.browser;
		layout.browser.allowErrorDialog=false;
		
		// Points at the home page inside the bpp8s folder copied into the files directory above.
		String url="file://"+path+"/bpp8s/home.htm";
		Intent intent=getIntent();
		// A VIEW intent opens its own data URL instead of the home page.
		if(Intent.ACTION_VIEW.equals(intent.getAction())){
			layout.browser.function.load(intent.getDataString());
		}else if(!url.equals(layout.browser.getUrl())){
			layout.browser.function.load(url);
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		layout.browser.initIntent=intent;
		String url=intent.getDataString();
		// getDataString is null for intents without data, so those only update initIntent.
		if(url!=null&&!url.equals(layout.browser.getUrl())){
			layout.browser.function.load(url);
		}
	}

	@Override
	protected final void onPause(){
		super.onPause();
		layout.browser.pauseListeners.run();
	}
	@Override
	protected final void onResume(){
		super.onResume();
		layout.browser.resumeListeners.run();
	}
	@Override
	protected final void onDestroy(){
		super.onDestroy();
		yaoActivityInit.clearInterfaceMemory(layout.browser);
		layout.browser.onDestroy();
		System.gc();
	}
	@Override
	protected final void onActivityResult(int requestCode,int resultCode,Intent data){
		//如果是平台APP调用的页面返回值 88801-88889
		if(requestCode>88800&&requestCode<88890){
			String temp = "";
			try {
				 temp = data.getExtras().getString("result");
				//返回值作为JS字符串字面量传入，避免注入
				layout.browser.loadUrl("javascript:onappresult("+requestCode+","+resultCode+","+JSONObject.quote(temp)+")");
			}catch(Exception e){
				e.printStackTrace();
				System.out.println("------------nn:333  出错："+requestCode+" - "+temp);
			}
		}else{
			//正常返回处理
			layout.browser.activityResult.run(requestCode,resultCode,data);
		}
	}
	@Override
	public final void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		if(orientation!=newConfig.orientation){
			orientation=newConfig.orientation;
			// The page receives the new orientation through yaoConfiguration.getOrientation.
			layout.browser.eventList.run("onScreenOrientationChanged",new String[]{yaoConfiguration.getOrientation(orientation)});
		}
	}
	@Override
	public final boolean onPrepareOptionsMenu(Menu menu){
		// Menu errors are swallowed, and true is still returned, so the menu is shown anyway.
		try{
			layout.browser.menu.composeOptionsMenu(menu);
		}catch(Exception e){
			
		}
		return true;
	}
	@Override
	public final boolean onOptionsItemSelected(MenuItem menuItem){
		try{
			layout.browser.menu.clickOptionsMenu(menuItem);
		}catch(Exception e){
			
		}
		// Returning false lets the normal menu-item handling continue after the browser's click
		// handler.
		return false;
	}
	@Override
	public final void onOptionsMenuClosed(Menu menu){
		try{
			layout.browser.menu.isOptionsMenuOpen=false;
		}catch(Exception e){
			
		}
	}
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event){
		// Only these six keys go to the browser, whose return value decides whether the event is
		// consumed; all other keys take the default path.
		if(keyCode==KeyEvent.KEYCODE_BACK
			||keyCode==KeyEvent.KEYCODE_MENU
			||keyCode==KeyEvent.KEYCODE_SEARCH
			||keyCode==KeyEvent.KEYCODE_FOCUS//对焦键
			||keyCode==KeyEvent.KEYCODE_VOLUME_UP//音量加
			||keyCode==KeyEvent.KEYCODE_VOLUME_DOWN//音量减
		){
			return layout.browser.onKeyDown(keyCode, event);
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}	
	@Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
		// Every key-up goes to the browser and is reported as consumed, whatever the browser does
		// with it.
		layout.browser.onKeyUp(keyCode, event);
		return true;
	}	
	
	@Override
	public void onLowMemory(){
		super.onLowMemory();
		layout.browser.garbageCollector.freeMemory();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
        //使用getMenuInflater()方法获取 MenuInflater 对象，调用 inflate() 就可以给当前的活动创建菜单了
		//第一个参数：用于指定我们通过哪一个资源文件来创建菜单；
		//第二个参数：用于指定我们的菜单项将添加到哪一个 Menu 对象当中。
		getMenuInflater().inflate(R.menu.main, menu);        
		return true;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		//拦截back事件，执行我们自己的返回。
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN&&event.getRepeatCount()==0){//back事件  
			String webUrl=layout.browser.getUrl();
			// On pages whose URL contains "ok8s.", the first back press runs the page's
			// bpp_keyback instead. Because the event is consumed here, onKeyDown never sees it,
			// while repeats and key-up events dispatch normally.
			if(webUrl.indexOf("ok8s.")>=0){//如果当前网址包含该特征，则拦截back功能
				layout.browser.function.load("javascript:bpp_keyback()");
				return true; 
			}else{
				return super.dispatchKeyEvent(event);
			}
		} else {  
			return super.dispatchKeyEvent(event);  
		}  	
        
     }	
}
