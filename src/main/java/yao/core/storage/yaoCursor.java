/*
 * Lets browser script run SQLite queries through string handles. openDB binds a handle to a
 * database from yaoDatabase, create runs a raw query on a database handle and binds the result
 * under a cursor handle, and the read and count methods address that cursor by its handle. The two
 * maps are the shared state: a new browser gets a fresh instance with empty maps, while an
 * inheriting browser shares this instance. Errors come back as false, null or -1.
 */
package yao.core.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Iterator;

import yao.core.browser.Browser;
import yao.core.browser.clazz.JavascriptInterface;
import yao.core.utilities.Json;

public class yaoCursor implements JavascriptInterface {
	final public static String INTERFACE_NAME = "Cursor";
	final protected Browser mBrowser;
	final protected HashMap<String, SQLiteDatabase> dbs = new HashMap<String, SQLiteDatabase>();
	final protected HashMap<String, Cursor> cursors = new HashMap<String, Cursor>();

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
		return new yaoCursor(browser);
	}

	public yaoCursor(Browser browser) {
		this.mBrowser = browser;
	}

	public boolean openDB(String hnd, String path) {
		// Reusing a handle closes its previous database first so the old connection is not left
		// open.
		if (dbs.containsKey(hnd)) {
			closeDB(hnd);
		}
		try {
			SQLiteDatabase db = yaoDatabase.getDatabase(mBrowser, path);
			if (db != null) {
				dbs.put(hnd, db);
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	public void closeDB(String hnd) {
		if (dbs.containsKey(hnd)) {
			try {
				SQLiteDatabase db = dbs.get(hnd);
				if (db != null) {
					db.close();
				}
			} catch (Exception e) {
			}
			// The handle is removed even if close throws; cursors created from this database stay
			// in their own map.
			dbs.remove(hnd);
		}
	}

	public boolean existsDB(String hnd) {
		return dbs.containsKey(hnd);
	}

	public boolean create(String hnd, String dbhnd, String sql) {
		// An existing cursor under the same handle is closed and replaced.
		if (cursors.containsKey(hnd)) {
			close(hnd);
		}
		try {
			// The database handle must come from an earlier openDB; an unknown one gives false.
			SQLiteDatabase db = dbs.get(dbhnd);
			if (db != null) {
				Cursor cursor = db.rawQuery(sql, null);
				if (cursor != null) {
					cursors.put(hnd, cursor);
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	public void close(String hnd) {
		if (cursors.containsKey(hnd)) {
			try {
				Cursor cursor = cursors.get(hnd);
				if (cursor != null) {
					cursor.close();
				}
			} catch (Exception e) {
			}
			cursors.remove(hnd);
		}
	}

	public boolean exists(String hnd) {
		return cursors.containsKey(hnd);
	}

	public String readByColumnName(String hnd, int recid, String col_name) {
		// An unknown column name yields index -1, which readByColumnIndex rejects, so the result
		// is null.
		int colid = getColumnIndex(hnd, col_name);
		return readByColumnIndex(hnd, recid, colid);
	}

	public String readByColumnIndex(String hnd, int recid, int colid) {
		String ret = null;
		try {
			Cursor cursor = cursors.get(hnd);
			if (cursor != null) {
				// Row and column are bounds-checked before moving, so recid 5 on a three-row
				// cursor returns null instead of throwing.
				if (recid >= 0 && recid < cursor.getCount()) {
					if (colid >= 0 && colid < cursor.getColumnCount()) {
						cursor.moveToPosition(recid);
						ret = cursor.getString(colid);
					}
				}
			}
		} catch (Exception e) {
			ret = null;
		}
		return ret;
	}

	public int getColumnCount(String hnd) {
		// -1 marks an unknown handle or a failure, distinct from a real count of zero.
		int ret = -1;
		try {
			Cursor cursor = cursors.get(hnd);
			if (cursor != null) {
				ret = cursor.getColumnCount();
			}
		} catch (Exception e) {
			ret = -1;
		}
		return ret;
	}

	public int getCount(String hnd) {
		int ret = -1;
		try {
			Cursor cursor = cursors.get(hnd);
			if (cursor != null) {
				ret = cursor.getCount();
			}
		} catch (Exception e) {
			ret = -1;
		}
		return ret;
	}

	public int getColumnIndex(String hnd, String col_name) {
		int ret = -1;
		try {
			Cursor cursor = cursors.get(hnd);
			if (cursor != null) {
				ret = cursor.getColumnIndex(col_name);
			}
		} catch (Exception e) {
			ret = -1;
		}
		return ret;
	}

	public String getColumnName(String hnd, int col_index) {
		String ret = null;
		try {
			Cursor cursor = cursors.get(hnd);
			if (cursor != null) {
				ret = cursor.getColumnName(col_index);
			}
		} catch (Exception e) {
			ret = null;
		}
		return ret;
	}

	public int countDB() {
		return dbs.size();
	}

	public String getDBs() {
		return Json.toJson(dbs.keySet().iterator());
	}

	public int countCursor() {
		return cursors.size();
	}

	public String getCursors() {
		return Json.toJson(cursors.keySet().iterator());
	}

	public void closeAll() {
		// Cursors are closed before the databases they were read from; each close failure is
		// ignored so the rest still close.
		for (Iterator<String> it = cursors.keySet().iterator(); it.hasNext();) {
			try {
				Cursor cursor = cursors.get(it.next());
				if (cursor != null) {
					cursor.close();
				}
			} catch (Exception e) {
				// DO NOTHING
			}
		}
		cursors.clear();
		for (Iterator<String> it = dbs.keySet().iterator(); it.hasNext();) {
			try {
				SQLiteDatabase db = dbs.get(it.next());
				if (db != null) {
					db.close();
				}
			} catch (Exception e) {
				// DO NOTHING
			}
		}
		dbs.clear();
	}
}
