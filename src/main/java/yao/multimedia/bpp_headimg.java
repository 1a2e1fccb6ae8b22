/*
 * An activity that opens an image picker and turns the chosen image into a fixed-size JPEG head
 * image. onActivityResult passes the picked Uri to save. save reads the bytes once, measures the
 * bounds, picks a power-of-two sample size, decodes, crops the centre square, scales it and writes
 * the file. The caller gets result code 1 with the path, or RESULT_CANCELED on any failure or
 * cancel.
 */
package yao.multimedia;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Picks an image with ACTION_GET_CONTENT, crops its centre square, scales it to SIZE x SIZE and
 * saves it as files/headimg.jpg; the path goes back under "result" with result code 1.
 */
public class bpp_headimg extends Activity {
	private static final int PICK = 1;
	private static final int SIZE = 200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 重建时选图界面已经打开
		if (savedInstanceState == null) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			try {
				// With no app able to pick images, the activity cancels at once.
				startActivityForResult(intent, PICK);
			} catch (ActivityNotFoundException e) {
				setResult(RESULT_CANCELED);
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != PICK) {
			return;
		}
		String path = null;
		if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			path = save(data.getData());
		}
		if (path == null) {
			setResult(RESULT_CANCELED);
		} else {
			Intent result = new Intent();
			result.putExtra("result", path);
			// 1 is the value of RESULT_FIRST_USER, which is distinct from RESULT_OK (-1).
			setResult(1, result);
		}
		finish();
	}

	/** Returns the saved file's path, or null when the image can't be read or written. */
	private String save(Uri uri) {
		byte[] bytes = read(uri);
		if (bytes == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the bounds are read here, so no pixels are allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		// Non-positive dimensions mean the bytes did not decode as an image.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		// 先按 2 的幂缩小解码, 短边仍不小于 SIZE
		int sample = 1;
		// For 1600x1200 the short side is 1200: 1200/2=600 and 1200/4=300 are at least 200, but
		// 1200/8=150 is not. So sample=4, which decodes to about 400x300.
		while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= SIZE) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		if (bitmap == null) {
			return null;
		}
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// For 400x300, side is 300 and the crop starts at x=50, y=0.
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
		Bitmap head = Bitmap.createScaledBitmap(square, SIZE, SIZE, true);
		// The same file is overwritten on every pick.
		File file = new File(getFilesDir(), "headimg.jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			if (!head.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
				return null;
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(out);
		}
	}

	// 整张图读入内存一次, 量尺寸和解码都用它
	private byte[] read(Uri uri) {
		InputStream in = null;
		try {
			in = getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			// Reads until the stream reports its end with -1.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	private static void close(Closeable c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
