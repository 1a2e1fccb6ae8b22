/*
 * Exposes read-only access to the app's bundled assets to browser script, under the resource
 * prefix plus "Asset". Every method first passes its path through cleanPath. Failures come back as
 * sentinel values ("[]", false, "", -1) rather than as exceptions. The same instance is returned
 * for both inherited and new browsers.
 */
package yao.core.storage;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import yao.core.browser.Browser;
import yao.core.browser.clazz.JavascriptInterface;
import yao.core.utilities.Json;
import yao.core.utilities.Utilities;

public class yaoAsset implements JavascriptInterface {
	final public static String INTERFACE_NAME = "Asset";
	final private Context mContext;
	final private Browser mBrowser;

	@Override
	public String getInterfaceName() {
		return mBrowser.application.resources.prefix + INTERFACE_NAME;
	}

	@Override
	public JavascriptInterface getInheritInterface(Browser browser) {
		return this;
	}

	@Override
	public JavascriptInterface getNewInterface(Browser browser) {
		return this;
	}

	public yaoAsset(Browser browser) {
		this.mBrowser = browser;
		this.mContext = browser.getContext();
	}

	public String list(String path) {
		path = cleanPath(path);
		AssetManager am = mContext.getResources().getAssets();
		String[] afileNames = null;
		String result = null;
		try {
			afileNames = am.list(path);
			result = Json.toJson(afileNames);
		} catch (IOException e) {
			// An unreadable directory yields an empty JSON array.
			result = "[]";
		}
		return result;
	}

	public boolean exists(String path) {
		path = cleanPath(path);
		AssetManager am = mContext.getResources().getAssets();
		InputStream fis = null;
		try {
			// Existence is tested by opening the asset; the stream is closed right away.
			fis = am.open(path);
			if (fis != null) {
				fis.close();
				return true;
			}
		} catch (IOException e) {
		}
		return false;
	}

	public String getContent(String path, String encoding) {
		path = cleanPath(path);
		String result = null;
		try {
			byte[] b = Utilities.getAssetContent(mContext, path);
			// A missing asset (null bytes) and an unknown encoding name both give an empty string.
			result = b == null ? "" : new String(b, encoding);
		} catch (UnsupportedEncodingException e) {
			result = "";
		}
		return result;
	}

	public long getSize(String path) {
		path = cleanPath(path);
		long size = -1;
		try {
			AssetManager am = mContext.getResources().getAssets();
			InputStream fis = am.open(path);
			// available() on the asset stream is taken as the asset's size; any failure, including
			// a missing asset, gives -1.
			size = fis.available();
			fis.close();
		} catch (Exception e) {
			size = -1;
		}
		return size;
	}

	public boolean copyToExternalStorage(String src, String dstpath) {
		src = cleanPath(src);
		return Utilities.copyAssetToExternalStorage(mContext, src, dstpath);
	}

	public String cleanPath(String path) {
		path = path.toLowerCase().startsWith("file:///android_asset/") ? path
				.substring(22) : path;
		return path;
	}
}
