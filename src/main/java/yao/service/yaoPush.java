/*
 * Keeps a record of push jobs in the SQLite database push.db and arms an alarm for each new job.
 * initDatabase creates four tables if they are missing; add uses only the push table. add keys
 * each row by the id that NotificationArgumentsSheet gets from the body, passing when cast to int.
 * A new id is inserted as not done and its alarm is set. An existing id is rewritten, set back to
 * not done and re-armed only when forcerepeat is set, and is otherwise left unchanged.
 */
package yao.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import yao.core.alarm.yaoAlarm;
import yao.core.notification.NotificationArgumentsSheet;
import yao.core.utilities.Escape;

public class yaoPush{

	/*
	 * DATABASE
	 */
	public static final String DATABASE_PUSH = "push.db";

	public static final String TABLE_PUSH = "push";
	public static final String TABLE_PUSH_SMS = "push_sms";
	public static final String TABLE_PUSH_HTTP = "push_http";
	public static final String TABLE_PUSH_HTTP_ARGUMENTS = "push_http_arguments";

	public static final String PUSH_TYPE_SMS = "sms";
	public static final String PUSH_TYPE_HTTP = "http";
	public static final String PUSH_TYPE_BROWSER = "browser";

	public static final int PUSH_STATUS_TODO = 0;
	public static final int PUSH_STATUS_DONE = 1;

	public static void initDatabase(Context context){
		SQLiteDatabase db = context.openOrCreateDatabase(DATABASE_PUSH, Context.MODE_PRIVATE, null);

		// done holds PUSH_STATUS_TODO or PUSH_STATUS_DONE, and arguments holds the escaped body.
		db.execSQL("CREATE TABLE if not exists "+TABLE_PUSH+" (id int, date long, type Text, done int, address TEXT, arguments TEXT, Primary key(id));");
		db.execSQL("CREATE TABLE if not exists "+TABLE_PUSH_SMS+" (phoneNumber TEXT);");
		db.execSQL("CREATE TABLE if not exists "+TABLE_PUSH_HTTP+" (url TEXT,userId TEXT, userPassword TEXT, encoding Text);");
		db.execSQL("CREATE TABLE if not exists "+TABLE_PUSH_HTTP_ARGUMENTS+" (duration int,timeout int);");

		db.close();
	}
	public static void add(Context context,String type,long when,String address,String body){
		// A null body does nothing.
		if(body != null){
			NotificationArgumentsSheet argu = new NotificationArgumentsSheet().parseArguments(body);

			int id = argu.getId((int)when);

			try{
				SQLiteDatabase db = context.openOrCreateDatabase(DATABASE_PUSH, Context.MODE_PRIVATE, null);
				Cursor cursor = db.rawQuery("SELECT * from "+TABLE_PUSH+" where id="+id+";",null);

				// A null cursor or zero rows marks the id as new.
				if(cursor == null || cursor.getCount() == 0){
					String sql = "INSERT INTO "+TABLE_PUSH
								+" VALUES (?, ?, ?, 0, ?, ?);";
					// The literal 0 in the SQL starts the row as PUSH_STATUS_TODO.
					db.execSQL(sql, new Object[] { id, when, type, address, Escape.escape(body) });

					new yaoAlarm(context).set(body);
				}else{
					if(argu.forcerepeat){
						String sql ="UPDATE "+TABLE_PUSH
								+" SET date=?,type=?,done=0,address=?,arguments=? where id=?;";
						db.execSQL(sql, new Object[] { when, type, address, Escape.escape(body), id });
						new yaoAlarm(context).set(body);
					}
				}
				if (cursor != null){
					cursor.close();
				}
				db.close();
			}catch(Exception e){

			}
		}
	}
}
