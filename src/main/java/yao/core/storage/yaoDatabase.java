package yao.core.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import yao.core.browser.Browser;
import yao.core.utilities.Utilities;

public class yaoDatabase {

	/** A file:// URL or absolute path opens (or creates) that file, a plain name the app's database of that name; null on failure. */
	public static SQLiteDatabase getDatabase(Browser browser, String path) {
		try {
			if (path.startsWith("/") || path.toLowerCase().startsWith("file://")) {
				File file = Utilities.prepareWriteFile(path);
				return file == null ? null : SQLiteDatabase.openOrCreateDatabase(file, null);
			}
			return browser.getContext().openOrCreateDatabase(path, Context.MODE_PRIVATE, null);
		} catch (Exception e) {
			return null;
		}
	}
}
