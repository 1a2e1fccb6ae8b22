/*
 * Keeps a local SQLite store of received audio and message records (table timeplay) and of sent
 * items (table sendtb), opening and closing the database inside every public call, so no
 * connection is held between calls. onekeydown parses an incoming JSON message, starts a
 * background download of the audio file to external storage when its type is positive, and inserts
 * a row with status 2; gets and readaudiolist later return due rows and move them on to status 1
 * or 3. Alarms are type 1 rows with status 50 and a time of hour*100+minute, and status 50 and
 * above is left out of getsall and the bulk delete in dellist. Results are handed back as
 * comma-joined strings or JSON text built by concatenation, and updatetb rebuilds timeplay
 * whenever its columns differ from the expected schema.
 */
package yao.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class bpp_localdb {

	/**
	 * Database name passed to Context.openOrCreateDatabase by every method, so all tables live in
	 * one file.
	 */
	private final String dbname="bpp_localdb";
	/**
	 * Table of received records; its column order (id, sender, sendertype, tel, path, time,
	 * checkintime, msg, type, status, neturl, size) is relied on by index in getsall.
	 */
	private final String tbname="timeplay";
	private final String sendtb="sendtb";
	
	/**
	 * Used only to open the database, so it must be non-null before any other method is called.
	 */
	private Context mContext;
	public bpp_localdb(Context context){
	mContext=context;
	}
	
	/**
	 * Creates timeplay if absent; addaudiolist and updatetb carry the same schema text, so a
	 * column change has to be made in all three places.
	 */
	public void init(){
		SQLiteDatabase mydb=mContext.openOrCreateDatabase(dbname, SQLiteDatabase.OPEN_READWRITE, null); 
		try{
		mydb.execSQL("CREATE TABLE IF NOT EXISTS "+tbname+"(id INTEGER PRIMARY KEY,sender varchar(30),sendertype int,tel varchar(11),path varchar(60),time int,checkintime int,msg varchar(100),type int,status int,neturl varchar(100),size int);");
		System.out.println("-----bpp_localdb 初始化成功-----");
		mydb.close();
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("------bpp_localdb 初始化失败------");
			if(mydb.isOpen())mydb.close();
		}
	}
	
/**
 * Inserts one timeplay row unless a row with the same path and the same positive time already
 * exists; errors are printed and swallowed, so callers get no signal of failure.
 */
private void addaudiolist(String sender,int sendertype, String tel,String filepath,int thistime,String msg,int type,int status,String neturl,int size){
		
		SQLiteDatabase mydb=mContext.openOrCreateDatabase(dbname, SQLiteDatabase.OPEN_READWRITE, null); 
		try{
			mydb.execSQL("CREATE TABLE IF NOT EXISTS "+tbname+"(id INTEGER PRIMARY KEY,sender varchar(30),sendertype int,tel varchar(11),path varchar(60),time int,checkintime int,msg varchar(100),type int,status int,neturl varchar(100),size int);");
			// Because of time>0, a time of 0 never matches, so rows with time 0 are inserted again
			// on every call.
			String sql1="SELECT * FROM "+tbname+" where path=? and time="+thistime+" and time>0;";//当添加闹钟时，限定其不等于0
			Cursor cursor=mydb.rawQuery(sql1,new String[]{String.valueOf(filepath)});
			try{
			if(cursor==null||cursor.getCount()==0){
				System.out.println("try add");
				// Seconds since the epoch; the long division already truncates, e.g. 12345678 ms
				// gives 12345.
				int checkintime=(int) Math.floor(System.currentTimeMillis()/1000);
				System.out.println("Checkintime:"+checkintime);
				// Numeric columns are concatenated into the SQL, while the five text columns are
				// bound as parameters; String.valueOf turns a null argument into the text "null"
				// rather than SQL NULL.
				String sql_add="INSERT INTO "+tbname+"(sender,sendertype,tel,path,time,checkintime,msg,type,status,neturl,size) VALUES(?,"+sendertype+",?,?,"+thistime+","+checkintime+",?,"+type+","+status+",?,"+size+");";
				mydb.execSQL(sql_add,new Object[]{String.valueOf(sender),String.valueOf(tel),String.valueOf(filepath),String.valueOf(msg),String.valueOf(neturl)});
				System.out.println("add successfully!!!");
			}else{
				System.out.println("该任务已存在！");
			}
			
			
			}catch(Exception e){
				e.printStackTrace();
				System.out.println("add failed--添加失败");
			}
	        cursor.close();
	        mydb.close();
		}catch(Exception e){
			System.out.println("add failed--查询失败");
			mydb.close();
		}
		
	} 
	/**
	 * Maps a download URL to a file under bppdownload on external storage and returns that path at
	 * once, before the download thread has finished, or "" when no storage is mounted.
	 */
	private String downaudio(String neturl){
		
		String localfile="";
		if(Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)){
			// The file name is everything after the last slash, e.g. a URL ending in /clips/b.mp3
			// gives b.mp3, so two URLs with the same last segment share one local file.
			int index=neturl.lastIndexOf("/");
			String filename = neturl.substring(index+1, neturl.length());
			String localpath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/bppdownload/";
			File f = new File(localpath);    
			if(!f.exists()){
				f.mkdir();
			}
			localfile=localpath+filename;
			File file = new File(localfile);
			// An existing file is reused without checking whether it is complete; the download
			// thread deletes partial files on failure, so a later call retries the download.
			if(!file.exists()){
				new downthread(neturl,localfile);	
			}
		}else{
			System.out.println("没有SD卡");
		}
		return localfile;
		
	}
	
	/**
	 * Expects an outer object with msg and body, where body is itself a JSON string holding url,
	 * time (a numeric string), ftype, fsize, utype, fname and fphone.
	 */
	public void onekeydown(String json){
		try {
			JSONObject jsonObject = new JSONObject(json);
			String msg=jsonObject.getString("msg");
			String bpp_body=jsonObject.getString("body");//bpp_body为文件内容的json格式
			JSONObject jsonObject1 = new JSONObject(bpp_body);
			String neturl=jsonObject1.getString("url");
			String tmptime=jsonObject1.getString("time");
			int time=Integer.parseInt(tmptime);
			int type=jsonObject1.getInt("ftype");
			int size=jsonObject1.getInt("fsize");
			int sendertype=jsonObject1.getInt("utype");
			String sender = jsonObject1.getString("fname");
			String tel = jsonObject1.getString("fphone");
			String filepath="";
			// Only a positive type gets a local file; other types are stored with an empty path.
			if(type>0){ 
				filepath=downaudio(neturl);
			}
			// Status 2 is the value that gets(selection, operator) and readaudiolist look for, so
			// new rows start out pending.
			addaudiolist(sender,sendertype,tel,filepath,time,msg,type,2,neturl,size);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	//查timeplay中的某项选定内容，selection是指选定内容，operator是与当前时间比较的比较符（为空则不比较），type、status是请求的值（status为0时不限）
	private String gets(String selection,String operator,int type,int status){
		// With an empty operator the selected column is read; with an operator the query always
		// reads the time column, while the output is still formatted by the selection branch, and
		// a selection outside the known names yields "".
		SQLiteDatabase mydb=mContext.openOrCreateDatabase(dbname, SQLiteDatabase.OPEN_READWRITE, null);
		String rtnsl="";
		// Current time in seconds, the same unit as the time column that operator compares it
		// against.
		int nowtime=(int) Math.floor(System.currentTimeMillis()/1000);
		String sql1="";
		if(operator.length()<1){
			if(status!=0){
				sql1="SELECT "+selection+" FROM "+tbname+" WHERE type="+type+" AND status="+status+" ORDER BY time;";
			}else{
				sql1="SELECT "+selection+" FROM "+tbname+" WHERE type="+type+" ORDER BY time;";
			}
		}else{
			if(status!=0){
				sql1="SELECT time FROM "+tbname+" where time "+operator+" "+nowtime+" and type="+type+" and status="+status+" ORDER BY time;";
			}else{
				sql1="SELECT time FROM "+tbname+" where time "+operator+" "+nowtime+" and type="+type+" ORDER BY time;";
			}
		}	
		try{
		Cursor cursor=mydb.rawQuery(sql1,null);
		cursor.moveToFirst();
		int num=cursor.getCount();
		if(num<1){
			cursor.close();
			mydb.close();
			rtnsl="";
		}else{
			// Text columns are read with getString and joined with commas, the last value without
			// a trailing comma, e.g. paths a and b give "a,b".
			if(selection.equals("path")||selection.equals("sender")||selection.equals("tel")||selection.equals("msg")||selection.equals("neturl")){			
				for(int i=0;i<num-1;i++){
					String show=cursor.getString(0);			
					rtnsl=rtnsl+show+",";								
					cursor.moveToNext();
					
				}			
				String show=cursor.getString(0);
				rtnsl+=show;
			}else if(selection.equals("id")||selection.equals("sendertype")||selection.equals("checkintime")||selection.equals("status")||selection.equals("type")||selection.equals("size")){
				for(int i=0;i<num-1;i++){
					int show=cursor.getInt(0);
					rtnsl=rtnsl+show+",";
					cursor.moveToNext();
				}
				int show=cursor.getInt(0);
				rtnsl+=show;
			}else if(selection.equals("time")){
				for(int i=0;i<num-1;i++){
					int show=cursor.getInt(0);
					rtnsl=rtnsl+show+",";
					cursor.moveToNext();
				}
				int show=cursor.getInt(0);
				rtnsl+=show;
				// The update repeats the query's filters, so with gets("time","<") the overdue
				// type 1, status 2 rows just returned are set to status 1 and are not returned
				// again.
				if(operator.equals("<")){//只对时间已过的记录标记status=1
					String update="UPDATE "+tbname+" SET status=1 where time "+operator+" "+nowtime+" and type="+type+" and status="+status+";";
					mydb.execSQL(update);
				}
			}
			cursor.close();
			
			mydb.close();
		}
		}catch(Exception e){
			System.out.println("Gets("+selection+") failed!！");
			mydb.close();
			rtnsl= "";
		}
		return rtnsl;
	}
	/**
	 * Returns one column for every row of the given type, with no time filter; status 0 means any
	 * status.
	 */
	public String gets(String selection,int type,int status){
		return gets(selection,"",type,status);
	}
	/**
	 * Fixed to type 1 and status 2, e.g. gets("time","<") returns the times of pending rows that
	 * are already past, as "t1,t2".
	 */
	public String gets(String selection,String operator){
		return gets(selection,operator,1,2);
	}
	//以json返回status<50的全部记录
	public String getsall(){
		// Builds the JSON by hand: text fields go through JSONObject.quote for escaping, and
		// numeric fields are written as quoted strings, e.g. "id":"5".
		String rtnsl="";
		SQLiteDatabase mydb=mContext.openOrCreateDatabase(dbname, SQLiteDatabase.OPEN_READWRITE, null);
				try{
					// Status ascending groups pending and played rows, and within a status the
					// most recently stored rows come first.
					String sql="SELECT * FROM "+tbname+" WHERE status <50 ORDER BY status,checkintime DESC;";
					Cursor cursor=mydb.rawQuery(sql,null);
					cursor.moveToFirst();
					int num=cursor.getCount();
					
					if(num<1){
						cursor.close();
						mydb.close();
						return "";
					}else{
						for(int i=0;i<num-1;i++){
							int id=cursor.getInt(0);
							String sender=cursor.getString(1);
							int sendertype =cursor.getInt(2);
							String tel=cursor.getString(3);
							String path=cursor.getString(4);
							int time=cursor.getInt(5);
							int checkintime=cursor.getInt(6);
							String msg=cursor.getString(7);
							int type=cursor.getInt(8);
							int status=cursor.getInt(9);
							String neturl=cursor.getString(10);
							int size=cursor.getInt(11);
							// Each row except the last ends with a comma; the last row is written
							// separately after the loop so the array has no trailing comma.
							rtnsl=rtnsl+"{\"id\":\""+id+"\","+"\"sender\":"+JSONObject.quote(sender)+","+"\"sendertype\":\""+sendertype+"\","+"\"tel\":"+JSONObject.quote(tel)+","+"\"path\":"+JSONObject.quote(path)+","+"\"time\":\""+time+"\","+"\"checkintime\":\""+checkintime+"\","+"\"msg\":"+JSONObject.quote(msg)+","+"\"type\":\""+type+"\","+"\"status\":\""+status+"\","+"\"neturl\":"+JSONObject.quote(neturl)+","+"\"size\":\""+size+"\"},";
						
							cursor.moveToNext();
							
						}
						
						int id=cursor.getInt(0);
						String sender=cursor.getString(1);
						int sendertype =cursor.getInt(2);
						String tel=cursor.getString(3);
						String path=cursor.getString(4);
						int time=cursor.getInt(5);
						int checkintime=cursor.getInt(6);
						String msg=cursor.getString(7);
						int type=cursor.getInt(8);
						int status=cursor.getInt(9);
						String neturl=cursor.getString(10);
						int size=cursor.getInt(11);
						rtnsl=rtnsl+"{\"id\":\""+id+"\","+"\"sender\":"+JSONObject.quote(sender)+","+"\"sendertype\":\""+sendertype+"\","+"\"tel\":"+JSONObject.quote(tel)+","+"\"path\":"+JSONObject.quote(path)+","+"\"time\":\""+time+"\","+"\"checkintime\":\""+checkintime+"\","+"\"msg\":"+JSONObject.quote(msg)+","+"\"type\":\""+type+"\","+"\"status\":\""+status+"\","+"\"neturl\":"+JSONObject.quote(neturl)+","+"\"size\":\""+size+"\"}";
					}
					cursor.close();
					mydb.close();
				}catch(Exception e){
					System.out.println("Getsall failed!");
					if(mydb.isOpen())mydb.close();
					return "";
				}
				// Final shape is {"timeplay":[{...},{...}]}; an empty table returns "" instead of
				// an empty array.
				rtnsl="{\"timeplay\":["+rtnsl+"]}";
		return rtnsl;	
	}
	
	/**
	 * Parses getsall output back into a JSONArray of records.
	 */
	private void rjson(){
		String mjson=getsall();
		// Any string of 10 characters or fewer counts as having no records, which covers the ""
		// that getsall returns for an empty table.
		if(mjson.length()>10){
			try{
				JSONObject object = new JSONObject(mjson);
				String timeplay = object.getString("timeplay");
				JSONArray records = new JSONArray(timeplay);
				records.length();
			}catch(Exception e) {
				System.out.println("解析失败！！！！！");
			}
		}else{
			System.out.println("数据库尚无记录");
		}
	}
	
	/**
	 * Returns the distinct paths of pending type 1 rows whose time lies within 60 seconds of
	 * thistime, then marks those rows as played.
	 */
	public String readaudiolist(int thistime)
	{
		String rtnsl="";
		SQLiteDatabase mydb=mContext.openOrCreateDatabase(dbname, SQLiteDatabase.OPEN_READWRITE, null);
		// BETWEEN is inclusive, so thistime 1000 matches times 940 through 1060.
		int forerror=-60;
		int backerror=60;
		int start=thistime+forerror;
		int end=thistime+backerror;
		try{
			String sql = "SELECT DISTINCT path FROM "+tbname+" WHERE type=1 AND status=2 AND time between "+start+" and "+end+";";
				Cursor cursor=mydb.rawQuery(sql,null);
				cursor.moveToFirst();
				int num=cursor.getCount();
				if(num<1){
					rtnsl="";
				}else{
					for(int i=0;i<num-1;i++){
						String show=cursor.getString(0);				
						rtnsl=rtnsl+show+",";									
						cursor.moveToNext();
					}				
					String show=cursor.getString(0);
					rtnsl+=show;
					// Setting status 3 stops the same rows from matching the status 2 filter on
					// the next call within the window.
					String update="UPDATE "+tbname+" SET status=3 WHERE type=1 AND status=2 AND time between "+start+" AND "+end+";";
					mydb.execSQL(update);
				}
				cursor.close();
				mydb.close();
			}catch(Exception e){
				if(mydb.isOpen())mydb.close();
				rtnsl= "";
			}
		return rtnsl;
	}
	
	/**
	 * Drops timeplay; addaudiolist and init recreate it empty, so dropping it loses all records
	 * but not the downloaded files.
	 */
	public void deltable(){
		SQLiteDatabase mydb=mContext.openOrCreateDatabase(dbname, SQLiteDatabase.OPEN_READWRITE, null);
		try{
			String sql_insert="DROP TABLE "+tbname+";";
			mydb.execSQL(sql_insert);
			mydb.close();
		}catch(Exception e){
			if(mydb.isOpen())mydb.close();
		}
	}
	
	//比较现有表的列与新表结构，不同则重建表并迁移数据，失败时还原旧表
	public void updatetb(){
		// SELECT * exposes the current column names even on an empty table; if the table does not
		// exist, the query throws and the outer catch only logs the failure.
		SQLiteDatabase mydb=mContext.openOrCreateDatabase(dbname, SQLiteDatabase.OPEN_READWRITE, null);
		try{
			String tb="select * from "+tbname+"; ";
			Cursor cursor=mydb.rawQuery(tb,null);
			int colnb=cursor.getColumnCount();
			String cols="";
			if(colnb>0){
				String tb_new_stru="(id INTEGER PRIMARY KEY,sender varchar(30),sendertype int,tel varchar(11),path varchar(60),time int,checkintime int,msg varchar(100),type int,status int,neturl varchar(100),size int)";
				// Splitting the schema on commas and keeping each piece up to its first space
				// gives the column names, e.g. "(id INTEGER PRIMARY KEY" gives id after the first
				// character is skipped, and "size int)" gives size.
				String[] sitem=tb_new_stru.split(",");
				String items="";
				int n=sitem.length;
				for(int i=0;i<n;i++){
					int ind=sitem[i].indexOf(" ");
					if(i==0){
						//第一项以"("开头
						items=items+sitem[i].substring(1,ind)+",";
					}else{
						items=items+sitem[i].substring(0,ind)+",";
					}
				}
				// Drops the trailing comma, giving "id,sender,...,size" in the same form as cols.
				String tb_new_items=items.substring(0,items.length()-1);
				for(int i=0;i<colnb-1;i++){
					cols=cols+cursor.getColumnName(i)+",";
				}
				cols=cols+cursor.getColumnName(colnb-1);
				System.out.println("旧表结构:\n"+cols);
				// The comparison is by name and position, so a reordered column also triggers a
				// rebuild.
				if(!tb_new_items.equals(cols)){
					System.out.println("开始更新数据表...");
					String temptbname=tbname+"_temp";
					try{
						String sql_rename="ALTER TABLE "+tbname+" RENAME TO "+temptbname+";";
						mydb.execSQL(sql_rename);
						String sql_recreate="CREATE TABLE IF NOT EXISTS "+tbname+tb_new_stru+";";
						mydb.execSQL(sql_recreate);
						System.out.println("新数据表创建完成，开始数据搬移...");
						// Copies only the old columns; any column added in the new schema is left
						// NULL, and an old column missing from the new schema makes this insert
						// throw and leads to the rollback.
						String sql_load="INSERT INTO "+tbname+"("+cols+") SELECT "+cols+" from "+temptbname+";";
						mydb.execSQL(sql_load);
						System.out.println("新数搬移完成，开始删除旧表...");
						String sql_dropold="DROP TABLE IF EXISTS "+temptbname+";";
						mydb.execSQL(sql_dropold);
						System.out.println("数据表更新成功！！！");
						cursor.close();
						mydb.close();
						return;
					}catch(Exception e){
						// Rollback drops the half-built table and renames the temporary copy back,
						// so the old data and layout return if both steps succeed.
						try{
							System.out.println("更新数据表失败，正在撤销...");
							String sql_dropold="DROP TABLE IF EXISTS "+tbname+";";
							mydb.execSQL(sql_dropold);
							String sql_rename="ALTER TABLE "+temptbname+" RENAME TO "+tbname+";";
							mydb.execSQL(sql_rename);
							System.out.println("撤销成功");
						}catch(Exception e1){
							e1.printStackTrace();
							System.out.println("撤销失败");
						}
						cursor.close();
						mydb.close();
						return;
					}
				}
				System.out.println("表结构未发生变化，无需更新");
				cursor.close();
				mydb.close();
				return;
			}
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("表结构查询失败！！！");
			if(mydb.isOpen())mydb.close();
		}
	}
	
	/**
	 * Thread that starts itself from its constructor, so creating it is enough to begin the
	 * download.
	 */
	private class downthread extends Thread{
		public String neturl;
		public String localfile;
		private downthread(String neturl,String localfile){
			this.neturl=neturl;
			this.localfile=localfile;
			this.start();
		}
		@Override
		public void run(){
			int i=0;
			// At most three attempts, 3 seconds apart; success returns at once, and after three
			// failures no file is left, so a later downaudio call for the same URL starts again.
			while(i<3){//可尝试下载3次
				InputStream is=null;
				OutputStream os=null;
				try{
					URL durl=new URL(neturl);
		
					URLConnection con=durl.openConnection();
					is=con.getInputStream();
					con.getContentLength();
					// Copies the stream to the local file in 1 KB chunks until read returns -1.
					byte[] bs=new byte[1024];
					int len;
					os=new FileOutputStream(localfile);
					while( (len=is.read(bs))!=-1){
						os.write(bs,0,len);
					}
					os.close();
					is.close();
					return;
				}catch(Exception e){
					System.out.println("下载失败！");
					try{if(os!=null)os.close();if(is!=null)is.close();}catch(Exception e2){}
					new File(localfile).delete();//不留下残缺文件，以后可重新下载
					try {
						Thread.sleep(3000);//下载失败则三秒后再次尝试
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					i++;
				}	
			}
		}
	}
	
	/**
	 * The idlist "0" removes every row with status below 50 together with its file, which keeps
	 * alarms (status 50); any other value is a comma-separated list of ids.
	 */
	public void dellist(String idlist){
		SQLiteDatabase mydb=mContext.openOrCreateDatabase(dbname, SQLiteDatabase.OPEN_READWRITE, null);
		if(idlist.equals("0")){
			System.out.println("开始删除所有本地文件...");
			
			// DISTINCT lets each shared file be deleted once even when several rows point to it.
			String sel="SELECT DISTINCT path FROM "+tbname+" WHERE status < 50;";
			
			Cursor cursor=mydb.rawQuery(sel,null);
			if(cursor!=null){
				try{
					cursor.moveToFirst();
					int num=cursor.getCount();
					for(int i=0;i<num-1;i++){
						String file=cursor.getString(0);
						try{
							File localfile=new File(file);
							if(localfile.exists()){
								localfile.delete();
							}
						}catch(Exception e){
							System.out.println("文件"+file+"不存在！");
						}
						cursor.moveToNext();
					}
					String file=cursor.getString(0);
					try{
						File localfile=new File(file);
						if(localfile.exists()){
							localfile.delete();
						}
					}catch(Exception e){
						System.out.println("文件"+file+"不存在！");
					}
					cursor.close();
					
					System.out.println("本地文件删除完成！ 开始删除列表...");
					try{
						
						String del_table="DELETE FROM "+tbname+" WHERE status < 50;";
						mydb.execSQL(del_table);
						System.out.println("列表删除成功！！！");
					}catch(Exception e){
						System.out.println("列表删除失败！！！");
					}
				}catch(Exception e){
					cursor.close();
					System.out.println("Delete all failed!");
				}
				
			}
			cursor.close();
		}else{
			// Empty pieces such as the middle of "3,,7" are skipped, and a non-numeric id makes
			// parseInt throw, which is caught so the remaining ids are still processed.
			String[] ids = idlist.split(",");
			int len1=ids.length;
			for(int i=0;i<len1;i++){
				String sid=ids[i];
				if(sid.length()>0){
				System.out.println("  开始删除id="+sid+"的记录和文件...");
				int tmpid;
				try{
			    tmpid=Integer.parseInt(sid);
			    String sel="SELECT path FROM "+tbname+" WHERE id="+tmpid+";";
			    Cursor cursor=mydb.rawQuery(sel,null);
				
				if(cursor.moveToFirst()){
					System.out.println("开始尝试删除 本地文件");
					String path=cursor.getString(0);
					
					//检查使用该文件的记录数量，若超过1个则不予删除文件
					String paths="SELECT * FROM "+tbname+" WHERE path=?;";
					Cursor findfile=mydb.rawQuery(paths,new String[]{String.valueOf(path)});
					// The count includes the row being deleted, so the file is removed only when
					// this row is its sole user; if ids 3 and 7 share a file, deleting 3 keeps it
					// and deleting 7 later removes it.
					if(findfile.getCount()<2){
						try{
							File localfile=new File(path);
							if(localfile.exists()){
								localfile.delete();
								System.out.println("    删除本地文件"+path+"完成！！！"); 
							}
						}catch(Exception e){
							System.out.println("    删除本地文件"+path+"失败！！！");
						}
						
					}else{
						System.out.println("文件："+path+"\n在其他记录中使用，不删除文件");
					}
					findfile.close();
					
					try{
						String del_list="DELETE FROM "+tbname+" WHERE id="+tmpid+";";
						mydb.execSQL(del_list);
						System.out.println("删除id="+tmpid+" 记录成功");
					}catch(Exception e){
						System.out.println("    删除id="+sid+"记录  失败");
					}
				}
					cursor.close();
				}catch(Exception e){
					System.out.println("  删除id="+sid+"的记录 失败!!!");
				}
			}
		  }
		}
		
		mydb.close();
	}
		
	//type=1
	public boolean setalarm(String filelocalpath, int hour, int minute){
			
			// The clock time is encoded as hour*100+minute, e.g. 7:05 gives 705 and 23:59 gives
			// 2359; midnight gives 0, which addaudiolist never treats as a duplicate.
			int time=hour*100+minute;
			try{
				// Stored as type 1 with status 50, which gets and readaudiolist (status 2) do not
				// match and getsall and the "0" branch of dellist (status below 50) exclude.
				addaudiolist("", 0, "", filelocalpath, time, "", 1, 50, "", 0);
				System.out.println("设置闹钟成功！！！");
				return true;
			}catch(Exception e){
				System.out.println("设置闹钟失败！！！");
				return false;
			}
		}
	/**
	 * Finds one alarm at the given time, removes it and its file through dellist, then removes any
	 * other alarms with that time; returns false when none exists or the query fails.
	 */
	public boolean removealarm(int hour,int minute){
		String sql_chk;
		SQLiteDatabase mydb=mContext.openOrCreateDatabase(dbname, SQLiteDatabase.OPEN_READWRITE, null);
		int time=hour*100+minute;
		// Uses the same hour*100+minute encoding as setalarm, so the arguments must match those
		// used when setting.
		sql_chk="SELECT id FROM "+tbname+" WHERE type=1 and status=50 AND time="+time+";";
		
		try{
			Cursor cursor=mydb.rawQuery(sql_chk,null);
			if(cursor.getCount()<1){
				System.out.println("无此闹钟记录！！！");
				cursor.close();
				mydb.close();
				return false;
			}else{
				System.out.println("已找到闹钟记录，整在进行操作...");
				cursor.moveToFirst();
				int id=cursor.getInt(0);
				String sid=Integer.toString(id);
				//先删记录和文件（dellist按记录找文件），再删同时间的其余闹钟
				dellist(sid);
				// Runs after dellist, which opens and closes its own database handle, to clear the
				// remaining rows at that time, whose files are not deleted.
				String del_alarm="DELETE FROM "+tbname+" WHERE type=1 AND status=50 AND time="+time+";";
				mydb.execSQL(del_alarm);
				System.out.println("移除闹钟成功！！！");
				cursor.close();
				mydb.close();
				return true;
			}
		}catch(Exception e){
			System.out.println("移除闹钟失败！！！");
			mydb.close();
			return false;
		}
		
	}
	/**
	 * Changes the status of one row after confirming that the id exists; a missing id is only
	 * logged.
	 */
	public void setstatus(int id,int status){
		boolean flag=false;
		SQLiteDatabase mydb=mContext.openOrCreateDatabase(dbname, SQLiteDatabase.OPEN_READWRITE, null);
		try{	
			String sql_chk="SELECT *FROM "+tbname+" WHERE id='"+id+"';";
			Cursor cursor=mydb.rawQuery(sql_chk,null);
			if(cursor.getCount()>0) flag=true;
			if(flag){
				String update="UPDATE "+tbname+" SET status='"+status+"' WHERE id="+id+";";
				mydb.execSQL(update);
				System.out.println("bpp_localdb setstatus update status="+status+" where id="+id+"成功");
			}else{
				System.out.println("bpp_localdb setstatus 未找到记录");
			}
			cursor.close();
		}catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("bpp_localdb setstatus update "+status+"="+status+" where id="+id+"失败");
		}
		mydb.close();
	}
 
 
	/**
	 * Reports whether a row with this sender, time and neturl is stored, a different key from the
	 * path-and-time check used inside addaudiolist.
	 */
	public boolean isexist(String sender,int time,String neturl){
		boolean flag=false;
		SQLiteDatabase mydb=mContext.openOrCreateDatabase(dbname, SQLiteDatabase.OPEN_READWRITE, null);
		try{
			String sql_chk="SELECT *FROM "+tbname+" WHERE sender=? and time="+time+" and neturl=?;";
			Cursor cursor=mydb.rawQuery(sql_chk,new String[]{String.valueOf(sender),String.valueOf(neturl)});
			if(cursor.getCount()>0) flag=true;
			cursor.close();
			mydb.close();
		}catch(Exception e){
			e.printStackTrace();
			if(mydb.isOpen())mydb.close();
		}
		return flag;
	}
	
// sendtb:
	public void addsendrec(String toname,String totel,int sendtime,int playtime,String neturl){
		// Creates sendtb lazily, so until the first call delsendrec and getsendrecs find no table
		// and only log a failure.
		SQLiteDatabase mydb=mContext.openOrCreateDatabase(dbname, SQLiteDatabase.OPEN_READWRITE, null); 
		try{
			mydb.execSQL("CREATE TABLE IF NOT EXISTS "+sendtb+"(id INTEGER PRIMARY KEY,toname varchar(30),totel varchar(11),sendtime int,playtime int,neturl varchar(100));");
			String sql_add="INSERT INTO "+sendtb+"(toname,totel,sendtime,playtime,neturl) VALUES(?,?,"+sendtime+","+playtime+",?);";
			mydb.execSQL(sql_add,new Object[]{String.valueOf(toname),String.valueOf(totel),String.valueOf(neturl)});
			System.out.println("添加发送记录成功");
			mydb.close();
		}catch (Exception e) {
			System.out.println("添加发送记录失败");
			e.printStackTrace();
			if(mydb.isOpen())mydb.close();
		}
	}
	
	/**
	 * An id of 0 clears the whole send log; any other value deletes that single row.
	 */
	public void delsendrec(int id){
		SQLiteDatabase mydb=mContext.openOrCreateDatabase(dbname, SQLiteDatabase.OPEN_READWRITE, null);
		String sql;
		if(id==0){
			sql="DELETE FROM "+sendtb+";";
		}else{
			sql="DELETE from "+sendtb+" WHERE id="+id+";";
		}
		
		try{
			mydb.execSQL(sql);
			System.out.println("删除发送记录成功");
		}catch(Exception e){
			System.out.println("删除发送记录失败");
			e.printStackTrace();
		}
		mydb.close();
	}
	
	/**
	 * Returns the send log newest first as {"sendrec":[...]}, or "" when it is empty or the table
	 * is missing.
	 */
	public String getsendrecs(){
		SQLiteDatabase mydb=mContext.openOrCreateDatabase(dbname, SQLiteDatabase.OPEN_READWRITE, null);
		String rtn="";
		try{
			String sql="SELECT * FROM "+sendtb+" ORDER BY sendtime DESC;";
			Cursor cursor=mydb.rawQuery(sql,null);
			int cnt=cursor.getCount();
			if(cnt<1){
				cursor.close();
				mydb.close();
				return "";
			}
			cursor.moveToFirst();
			for(int i=0;i<cnt;i++)
			{
				int id=cursor.getInt(0);
				rtn=rtn+"{\"id\":\""+id+"\",";
				String toname= cursor.getString(1);
				rtn=rtn+"\"toname\":"+JSONObject.quote(toname)+",";
				String totel= cursor.getString(2);
				rtn=rtn+"\"totel\":"+JSONObject.quote(totel)+",";
				int sendtime= cursor.getInt(3);
				rtn=rtn+"\"sendtime\":\""+sendtime+"\",";
				int playtime= cursor.getInt(4);
				rtn=rtn+"\"playtime\":\""+playtime+"\",";
				String neturl= cursor.getString(5);
				rtn=rtn+"\"neturl\":"+JSONObject.quote(neturl)+"},";
				System.out.println("rtn"+rtn);
				cursor.moveToNext();
			}
			// Removes the comma left after the last object before wrapping the list.
			rtn=rtn.substring(0, rtn.length()-1);
			rtn="{\"sendrec\":["+rtn+"]}";
			cursor.close();
			mydb.close();
			System.out.println("读取发送记录成功");
		}catch (Exception e) {
			System.out.println("读取发送记录失败");
			e.printStackTrace();
			if(mydb.isOpen())mydb.close();
			return  "";
		}
		return rtn;
	}	
	
	/**
	 * Reads getsendrecs output field by field; getInt accepts the quoted numbers written there,
	 * because org.json coerces numeric strings.
	 */
	private void rsendrec(String mjson){
			try{
				JSONObject object = new JSONObject(mjson);
				String sendrec = object.getString("sendrec");
				System.out.println("sendrec:"+sendrec);
				JSONArray records= new JSONArray(sendrec);
				int len=records.length();
				System.out.println("记录总数：:"+len);
				for(int i=0;i<len;i++){
					JSONObject record=records.getJSONObject(i);
					int id=record.getInt("id"); 
					System.out.println("id:"+id);
					String toname=record.getString("toname");
					System.out.println("toname:"+toname);
					String totel=record.getString("totel");
					System.out.println("totel:"+totel);
					int sendtime=record.getInt("sendtime");
					System.out.println("sendtime:"+sendtime);
					int playtime=record.getInt("playtime");
					System.out.println("playtime:"+playtime);
					String neturl=record.getString("neturl");
					System.out.println("neturl:"+neturl);
					
				}
			}catch(Exception e) {
				System.out.println("解析失败！！！！！");
			}
	}
	
}
