/*
 * Loads an image into a Drawable from an app asset, a local file or an http(s) URL, choosing the
 * source by the path's prefix. When a browser is given, paths without a scheme are first made
 * absolute through it. Every failure, including a stream that does not decode, returns null
 * instead of throwing, and the finally block closes any stream that was opened.
 */
package yao.core.style;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import yao.core.browser.Browser;

public class yaoDrawable {
	private static final String ASSET = "file:///android_asset/";
	
	/**
	 * path: file:// or a plain file path, file:///android_asset/..., http(s)://, or (browser != null)
	 * relative to the browser's page. Null when the image can't be read.
	 */
	public static Drawable getDrawable(Context context,Browser browser,String path,BitmapFactory.Options options){
		if(path==null || path.trim().equals("")){return null;}
		String p = path.trim();
		InputStream in = null;
		try{
			if(browser!=null && !p.matches("^[a-zA-Z][a-zA-Z0-9+.\\-]*:.*")){
				p = browser.urlListeners.getAbsoluteUrl(p);
			}
			// This check must come before the "file:" branch, because ASSET also starts with
			// "file:".
			if(p.startsWith(ASSET)){
				in = context.getAssets().open(p.substring(ASSET.length()));
			}else if(p.startsWith("file:")){
				in = new FileInputStream(Uri.parse(p).getPath());
			}else if(p.startsWith("http://") || p.startsWith("https://")){
				// The timeouts are 15 s to connect and 30 s per read; a timeout ends in the catch
				// and gives null.
				URLConnection conn = new URL(p).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				in = conn.getInputStream();
			}else{
				in = new FileInputStream(p);
			}
			Bitmap bitmap = BitmapFactory.decodeStream(in,null,options);
			return bitmap==null ? null : new BitmapDrawable(context.getResources(),bitmap);
		}catch(Exception e){
			return null;
		}finally{
			try{if(in!=null){in.close();}}catch(Exception e){}
		}
	}
}
