/*
 * Shows an image in a full-screen dialog, either the welcome.jpg kept in the app's data folder or
 * the app icon when that file can't be loaded. The dialog shows itself from the constructor and
 * stores itself in theDialog, so that hideWelcome can dismiss it later. When an update path is
 * given, a background thread fetches that image, saves it over welcome.jpg as a JPEG at quality
 * 90, and swaps it into the view on the UI thread. Any failure in that thread leaves the current
 * image in place.
 */
package yao.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import yao.core.application.Resource;
import yao.core.style.yaoDrawable;

public class WelcomeDialog extends Dialog {
	private final ImageView view;
	private static WelcomeDialog theDialog = null;
	public WelcomeDialog(final Context context, Drawable d,final String updatePath) {
		super(context, android.R.style.Theme_Panel);
		view = new ImageView(context);
		view.setImageDrawable(d);
		final Window window = getWindow();
		// The no-title feature has to be requested before setContentView adds content to the
		// window.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		setCancelable(true);
		// Cancelling the dialog finishes its host, so the context must be an Activity.
		setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				((Activity) context).finish();
			}
		});
		setCanceledOnTouchOutside(false);
		setContentView(view);
		show();
		WindowManager.LayoutParams attr = window.getAttributes();
		attr.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		attr.windowAnimations = android.R.style.Animation_Dialog;
		attr.width = WindowManager.LayoutParams.MATCH_PARENT;
		attr.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(attr);
		theDialog = this;
		
		if(updatePath!=null){

			// The path is worked out on the calling thread, and the thread also casts the context
			// to Activity when it posts the new image.
			final String picPath=getPath(context);
			new Thread(){
				public void run() {
					try{
						final BitmapDrawable newDrawable=
							(BitmapDrawable)yaoDrawable.getDrawable(context, null, updatePath, null);
						if(newDrawable!=null){
							final Bitmap bitmap=newDrawable.getBitmap();
							File file=new File(Uri.parse(picPath).getPath());
							FileOutputStream fileOutput = new FileOutputStream(file);
							boolean rtn = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutput);
							fileOutput.flush();
							fileOutput.close();
							if(rtn){
								((Activity)context).runOnUiThread(new Runnable(){
									public void run() {
										view.setImageDrawable(newDrawable);
									}
								});
							}
								
						}
					}catch(Exception e){
						
					}
				};
			}.start();
		}
	}

	/**
	 * Shows the saved welcome.jpg, or the application's icon when there is none.
	 */
	public static void showWelcome(Context context) {
		Drawable d = yaoDrawable.getDrawable(context, null, getPath(context), null);
		if (d == null)
			d = context.getResources().getDrawable(Resource.getIconId(context));
		new WelcomeDialog(context, d, null);
	}

	private static String getPath(Context context) {
		System.out.println("------------welcome.jpg,file://"+context.getCacheDir().getParent()+"/welcome.jpg");
		return "file://"+context.getCacheDir().getParent()+"/welcome.jpg";
	}
	
	public static void hideWelcome() {
		System.out.println("--------hide--welcome");
		if (theDialog != null) {
			theDialog.dismiss();
			theDialog = null;
		}
	}

	
}
