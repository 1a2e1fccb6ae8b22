/*
 * Starts yaoActivity under Robolectric with an ACTION_MAIN intent, or with ACTION_VIEW when the
 * url system property is set, and drains the main looper before reading anything. The browser's
 * shadow supplies the loaded URL and the registered script interfaces, and row walks the top bar
 * for its button images. Finally the window is measured and laid out at 480x800 and drawn into a
 * bitmap of the same size. StartTest reuses NAMES and row as its own expectations.
 */
package yao;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import yao.activity.yaoActivity;
import yao.core.layout.Layout;

/**
 * The start command (see README): runs yaoActivity as Android would, prints what the screen holds
 * and writes target/screen.png. -Durl=... starts it with an ACTION_VIEW intent.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	/**
	 * Names looked up as script interfaces on the browser; only the ones found are printed, while
	 * StartTest asserts that every one is registered.
	 */
	public static final String[] NAMES = {"yaoApplication","yaoMenu","yaoButtonBars","yaoLayoutStyle","yaoStatusBar","yaoAsset",
		"yaoCursor","yaoAudioPlayer","yaoAudioCapture","yaoProximity","yaoTemperature","bpp_push","bpp_timeplay"};

	@Test
	public void start() throws Exception {
		String url = System.getProperty("url","");
		Intent intent = url.isEmpty() ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW,Uri.parse(url));
		yaoActivity activity = Robolectric.buildActivity(yaoActivity.class,intent).setup().get();
		// Runs tasks queued on the main looper during setup, so work the activity posted is done
		// before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		// Takes the first child of the content view to be the app's Layout; the cast fails
		// otherwise.
		Layout layout = (Layout)((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
		System.out.println("URL loaded: "+shadowOf(layout.browser).getLastLoadedUrl());
		StringBuilder names = new StringBuilder();
		for(String name:NAMES){
			// A null interface means that name was not registered, so it is left out of the
			// printed list.
			if(shadowOf(layout.browser).getJavascriptInterface(name)!=null){
				names.append(" ").append(name);
			}
		}
		System.out.println("Script interfaces:"+names);
		System.out.println("Top row:"+row(layout.top));
		View root = activity.getWindow().getDecorView();
		// Measure and layout give each view its size so that draw can render it into the 480x800
		// bitmap below.
		root.measure(View.MeasureSpec.makeMeasureSpec(480,View.MeasureSpec.EXACTLY),View.MeasureSpec.makeMeasureSpec(800,View.MeasureSpec.EXACTLY));
		root.layout(0,0,480,800);
		Bitmap bitmap = Bitmap.createBitmap(480,800,Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		// Creates target/ when it is missing, so the output stream can open the file.
		png.getParentFile().mkdirs();
		try(FileOutputStream out = new FileOutputStream(png)){
			// Quality 100 is passed, though PNG compression is lossless either way.
			bitmap.compress(Bitmap.CompressFormat.PNG,100,out);
		}
		System.out.println("Screen: "+png.getAbsolutePath());
	}

	/** The image buttons of the row, by the name of their image, left to right. */
	public static String row(ViewGroup group){
		// Each name is preceded by a space, so an empty row gives an empty string and a full row
		// gives e.g. " ok edit1 renew1 menu1".
		String names = "";
		for(int i=0;i<group.getChildCount();i++){
			View child = group.getChildAt(i);
			if(child instanceof ImageButton){
				// The shadow records the resource id the drawable was made from, and that id is
				// turned into its resource entry name.
				int id = shadowOf(((ImageButton)child).getDrawable()).getCreatedFromResId();
				names += " "+child.getResources().getResourceEntryName(id);
			}else if(child instanceof ViewGroup){
				// Nested groups are searched depth-first and their names appended in place, so the
				// left-to-right order holds across nesting; other views add nothing.
				names += row((ViewGroup)child);
			}
		}
		return names;
	}
}
