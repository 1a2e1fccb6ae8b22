package yao.core.utilities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import yao.activity.yaoActivity;

public class Utilities {

	/** Decodes an image file (file:// URL or plain path); null when there is none. */
	public static Bitmap getBitmap(String path) {
		File file = prepareReadFile(path);
		return file == null ? null : BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	/** An intent that starts the app and lets it load url (no url: just the app). */
	public static Intent getStartMeIntent(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClass(context, yaoActivity.class);
		if (url != null && url.trim().length() > 0)
			intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	public static void open(Context context, String url) {
		context.startActivity(getStartMeIntent(context, url));
	}

	public static int getInt(String value, int defaultValue) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static byte[] getAssetContent(Context context, String assetPath) {
		InputStream in = null;
		try {
			in = context.getAssets().open(assetPath);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		} finally {
			close(in);
		}
	}

	/** dstPath is absolute (or file://) or relative to the external storage directory. */
	public static boolean copyAssetToExternalStorage(Context context, String assetPath, String dstPath) {
		if (dstPath == null)
			return false;
		if (!dstPath.startsWith("/") && !dstPath.toLowerCase().startsWith("file://"))
			dstPath = new File(Environment.getExternalStorageDirectory(), dstPath).getAbsolutePath();
		File dst = prepareWriteFile(dstPath);
		if (dst == null)
			return false;
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getAssets().open(assetPath);
			out = new FileOutputStream(dst);
			copy(in, out);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			close(in);
			close(out);
		}
	}

	/** The file for a file:// URL or absolute path, its folders made; null if it can't be written. */
	public static File prepareWriteFile(String path) {
		File file = toFile(path);
		if (file == null || file.isDirectory())
			return null;
		File parent = file.getParentFile();
		if (parent == null || (!parent.isDirectory() && !parent.mkdirs()))
			return null;
		if (file.exists() ? !file.canWrite() : !parent.canWrite())
			return null;
		return file;
	}

	/** The file for a file:// URL or absolute path if it is a readable file, else null. */
	public static File prepareReadFile(String path) {
		File file = toFile(path);
		return file != null && file.isFile() && file.canRead() ? file : null;
	}

	private static File toFile(String path) {
		if (path == null)
			return null;
		if (path.toLowerCase().startsWith("file://"))
			path = Uri.parse(path).getPath();
		return path == null || !path.startsWith("/") ? null : new File(path);
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1)
			out.write(buffer, 0, len);
	}

	private static void close(java.io.Closeable c) {
		try {
			if (c != null)
				c.close();
		} catch (IOException e) {
		}
	}
}
