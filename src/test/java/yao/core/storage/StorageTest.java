/*
 * Checks the yaoAsset and yaoCursor bridges that a launched activity registers: reading, listing,
 * sizing and copying bundled assets, and opening databases and query cursors by string handle.
 * Both tests fetch their bridge through ApplicationTest's launch and js helpers.
 */
package yao.core.storage;

import static org.junit.Assert.*;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import yao.activity.yaoActivity;
import yao.core.application.ApplicationTest;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
	/**
	 * Asset paths work with or without this prefix.
	 */
	static final String A = "file:///android_asset/";

	@Test
	public void assetsListReadSizeAndCopyWithOrWithoutThePrefix() throws Exception {
		yaoActivity a = ApplicationTest.launch().get();
		yaoAsset as = (yaoAsset)ApplicationTest.js(a,"yaoAsset");
		String names = "[\"bpp.js\",\"edit.htm\",\"home.htm\",\"yaoyaole_msg.htm\"]";
		assertEquals(names,as.list("bpp8s"));
		assertEquals(names,as.list(A+"bpp8s"));
		assertTrue(as.exists(A+"bpp8s/home.htm"));
		assertFalse(as.exists("bpp8s/none.htm"));
		File copied = new File(a.getFilesDir(),"bpp8s/home.htm");
		String home = new String(Files.readAllBytes(copied.toPath()),"utf-8");
		assertEquals(home,as.getContent("bpp8s/home.htm","utf-8"));
		assertEquals(home,as.getContent(A+"bpp8s/home.htm","utf-8"));
		// An unknown encoding or a missing asset gives an empty string, and a missing asset's size
		// is -1.
		assertEquals("",as.getContent("bpp8s/home.htm","no-such-encoding"));
		assertEquals("",as.getContent("none","utf-8"));
		assertEquals(copied.length(),as.getSize(A+"bpp8s/home.htm"));
		assertEquals(-1,as.getSize("none"));
		File dst = new File(a.getCacheDir(),"x/edit.htm");
		// The target may be a file URL; the x directory under the cache directory does not exist
		// beforehand and is created by the copy.
		assertTrue(as.copyToExternalStorage(A+"bpp8s/edit.htm","file://"+dst));
		assertEquals(as.getContent("bpp8s/edit.htm","utf-8"),new String(Files.readAllBytes(dst.toPath()),"utf-8"));
		assertFalse(as.copyToExternalStorage("none",dst.getPath()));
	}

	@Test
	public void cursorsReadDatabasesByHandleAndBadHandlesGiveNullOrMinusOne() throws Exception {
		yaoActivity a = ApplicationTest.launch().get();
		yaoCursor c = (yaoCursor)ApplicationTest.js(a,"yaoCursor");
		SQLiteDatabase d = a.openOrCreateDatabase("t.db",0,null);
		d.execSQL("CREATE TABLE p(name TEXT,n INT)");
		d.execSQL("INSERT INTO p VALUES('a',1),('b',2)");
		d.close();
		// A database is opened by name or by file URL, each under its own handle; cursors then
		// refer to a database by that handle.
		assertTrue(c.openDB("db","t.db"));
		assertTrue(c.openDB("f","file://"+a.getDatabasePath("t.db")));
		assertTrue(c.create("q","f","SELECT * FROM p ORDER BY n"));
		assertEquals(2,c.getCount("q"));
		assertEquals(2,c.getColumnCount("q"));
		// Arguments are handle, row, then column, so row 1 column 0 of the ordered query is "b";
		// values come back as strings.
		assertEquals("b",c.readByColumnIndex("q",1,0));
		assertEquals("1",c.readByColumnName("q",0,"n"));
		assertEquals(1,c.getColumnIndex("q","n"));
		assertEquals("name",c.getColumnName("q",0));
		assertTrue(c.create("r","db","SELECT count(*) FROM p"));
		assertEquals("2",c.readByColumnIndex("r",0,0));
		assertEquals(2,c.countDB());
		assertEquals(2,c.countCursor());
		assertTrue(c.getDBs().contains("\"db\"")&&c.getDBs().contains("\"f\""));
		assertTrue(c.getCursors().startsWith("[\"")&&c.getCursors().contains("\"r\""));

		// bad handles, rows, columns and statements
		assertNull(c.readByColumnIndex("none",0,0));
		// Row 2 and column 2 are one past the end for two rows and two columns.
		assertNull(c.readByColumnIndex("q",2,0));
		assertNull(c.readByColumnIndex("q",0,2));
		assertNull(c.readByColumnIndex("q",-1,0));
		assertNull(c.readByColumnName("q",0,"none"));
		assertNull(c.getColumnName("q",5));
		assertNull(c.getColumnName("none",0));
		assertEquals(-1,c.getCount("none"));
		assertEquals(-1,c.getColumnCount("none"));
		assertEquals(-1,c.getColumnIndex("q","none"));
		assertFalse(c.create("x","none","SELECT 1"));
		assertFalse(c.create("x","db","SELEC nothing"));
		assertFalse(c.exists("x"));
		assertFalse(c.openDB("bad","/proc/none/t.db"));

		// Closing a cursor or database removes only its handle; closeAll empties both lists.
		c.close("q");
		assertFalse(c.exists("q"));
		assertEquals("[\"r\"]",c.getCursors());
		c.closeDB("f");
		assertEquals("[\"db\"]",c.getDBs());
		c.closeAll();
		assertEquals(0,c.countDB()+c.countCursor());
		assertEquals("[]",c.getDBs());
	}
}
