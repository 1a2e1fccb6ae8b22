/*
 * Keeps files in the app's private files folder in step with a manifest string, and restarts the
 * app when anything changed. updatefile reads pairs of a file name and an expected byte size,
 * skips names that resolve outside the files folder, and passes each remaining name to update_son.
 * update_son downloads the file if it is missing; if its size differs, it downloads it again or
 * deletes it, depending on the manifest mode. Each of these cases sets isRestart, and then the
 * current Activity intent is scheduled through AlarmManager and the process exits. The class can
 * also copy an asset tree to disk and write a string to a private file.
 */
package yao.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class bpp_update {
	private Boolean isRestart=false;
	private String topfile="";
	public Context mContext;

	public bpp_update(Context c){
		mContext=c;
		
	}
	
	/**
	 * Copies the files from the asset folder oldPath (empty means the root) to newPath/oldPath,
	 * going down into subfolders; oldPath "www" with newPath "/d" writes /d/www/..., and a folder
	 * "js" under it recurses with "www/js". A failure to list the assets returns silently, and an
	 * error on one entry is printed and the loop goes on.
	 */
	public void CopyAssets(String oldPath, String newPath) {
	    String fileNames[];
	    String filepath=newPath+"/"+oldPath;
	    try {
	        fileNames = mContext.getResources().getAssets().list(oldPath);
	    } catch (IOException e) {
	        return;
	    }

	    File mWorkingPath = new File(filepath);
	    // if this directory does not exists, make one.
	    if (!mWorkingPath.exists()) {
			if (!mWorkingPath.mkdirs()) {
				mWorkingPath.mkdirs();
			}
	    }
	    for (int i = 0; i < fileNames.length; i++) {
	        try {
	        String fileName = fileNames[i];

	        // names containing '.' are copied as files, the rest are treated as folders.
	        if (fileName.contains(".")) {
	              File outFile = new File(mWorkingPath, fileName);

	              if (outFile.exists())
	            	  outFile.delete();

	              InputStream in;
	              if (oldPath.length() != 0) {
	                  in = mContext.getAssets().open(oldPath + "/" + fileName);
	              } else  {
	                  in = mContext.getAssets().open(fileName);
	              }

	              OutputStream out = new FileOutputStream(outFile);

	              // Transfer bytes from in to out
	              byte[] buf = new byte[1024];
	              int len;
	              while ((len = in.read(buf)) > 0) {
	                  out.write(buf, 0, len);
	              }
	              in.close();
	              out.close();
	        } else {
	            if (oldPath.length() == 0) {
	            	CopyAssets(fileName, newPath);
	            } else {
	            	CopyAssets(oldPath + "/" + fileName, newPath);
	            }
	        }

	        } catch (FileNotFoundException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }

	}
	
	
	
	 /** 
     * 向些文件内写内容
     */  
    public void savefile(String filecontent,String filename) throws Exception {  
        // MODE_PRIVATE replaces any earlier content, and the string is encoded with the platform
        // default charset.
        FileOutputStream outStream = mContext.openFileOutput(filename,Context.MODE_PRIVATE );  
        outStream.write(filecontent.getBytes());  
        outStream.close();   
    }
    
    /** 
	 * 删除文件
	 *  
	 * @param sPath 
	 *            要删除的文件路径
	 * @return 文件存在时返回true，否则返回false 
	 */  
	private  boolean deleteFile(String sPath) {  
	    // The result says the path was an existing regular file; the return value of delete() is
	    // not checked.
	    boolean flag = false;  
	    File file = new File(sPath); 
 
	    // 路径为文件且存在则进行删除  
	    if (file.isFile() && file.exists()) {  
	        file.delete();  
	        flag = true;  
	    } 
	    return flag;  
	} 
	
	 private long getModifiedTime(String filename){  
	        File f = new File(mContext.getFilesDir()+"/"+filename);  
	        long time=f.lastModified();//千分之一秒
	        return time;  
	    }  
	    
	
	private long getFileBytes(String file){
	 	
        File f = new File(mContext.getFilesDir()+"/"+file);  
        return f.length();
	}

	private boolean isInFilesDir(String name){
		try {
			String base = mContext.getFilesDir().getCanonicalPath();
			String target = new File(mContext.getFilesDir(), name).getCanonicalPath();
			// Comparing canonical paths turns "../" parts and symbolic links into real paths, so
			// "../shared_prefs/x" is rejected and "a/../b" is accepted as files/b.
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
		

	
    public void updatefile(String files){
    	// The manifest is split on "[]": index 0 is the base URL, index 1 the mode, and from index
    	// 3 come name and size pairs. "B[]new[]v[]a.js[]120[]img/b.png[]300" checks a.js against
    	// 120 bytes and img/b.png against 300 bytes, and creates the img folder first.
    	String file_content[]=files.split("\\[\\]");
    	for(int i=0; i<file_content.length; i++) {
    	}
    	int file_len=file_content.length;
    	//从数组的第3个元素开始读，交给update_son处理
		for(int j=3; j< file_len; j+=2){
			if(!isInFilesDir(file_content[j]))
				continue;
			//首先判断文件是否在目录中，是则创建目录再下载
			 if(file_content[j].contains("/")){
				 String dir_file[]=null;
				 dir_file=file_content[j].split("\\/");
				 	File parentDir=new File(mContext.getFilesDir()+"/"+file_content[j]).getParentFile();
				 	if (!parentDir.exists() && !parentDir.isDirectory())   
				 		parentDir.mkdirs();  
				 	update_son(file_content, j,1);
			 }
			 else
				 update_son(file_content, j,2);
		}
		// The alarm fires 1000 ms later with the intent that started the Activity, and System.exit
		// ends the process so that the relaunch loads the new files.
		if(isRestart){
			PendingIntent  restartIntent = PendingIntent.getActivity(((Activity)mContext).getBaseContext(),  
	                        0, new Intent(((Activity)mContext).getIntent()),  
	                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);  
	           //退出程序  
	           AlarmManager mgr = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);  
	           mgr.set(AlarmManager.RTC,  
	                        System.currentTimeMillis() + 1000,  
	                        restartIntent); // 1秒钟后重启应用  
			 System.exit(2);
		}
    }
    
  
    
    private void update_son(String[] files,int j,int kind){
    	
    	String url=files[0];
    	// For a nested name, topfile gets the second path segment, so "img/b.png" gives "b.png".
    	if(kind==1){
    		String dir_file[]=null;
		 	dir_file= files[j].split("\\/");
		 	topfile=dir_file[1];
    	}
    	else
    		topfile=files[j];
		
    	File file_bpp = new File(mContext.getFilesDir()+"/"+files[j]); 
    	if(! file_bpp.exists()){
			isRestart=true;
    		download_file(url+files[j],files[j],kind);
    	}
    	else{

			try {
				// A size mismatch always marks a restart; in "new" mode the file is downloaded
				// again with kind 1, in "del" mode it is deleted, and in any other mode it is left
				// as it is. A size that can't be parsed is printed and causes no restart.
				if(getFileBytes(files[j])!=Long.parseLong(files[j+1])){
					isRestart=true;//标记更新			
					if(files[1].toLowerCase().equals("new")){
					download_file(url+files[j],files[j],1);
					}
					else if(files[1].toLowerCase().equals("del")){
						deleteFile(mContext.getFilesDir()+"/"+files[j]);
						
						}
				}
				
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
    	}
    }
    
  private void download_file(String durl, String localname,int kind)  
    {  
        try {  
             byte[] bs = new byte[1024];  
             int len;  
             URL url = new URL(durl);  
             URLConnection con = url.openConnection();  
             InputStream is = con.getInputStream();  
             String lofile[]=null;
             int contentLength=con.getContentLength();
             System.out.println("长度 :"+""+contentLength);
             OutputStream os = null;  
             // openFileOutput rejects names that contain a path separator, so only flat names use
             // kind 2 and nested names are written as full paths with kind 1.
             if(kind==2){
            	 	System.out.println("0000");
            	 	os = mContext.openFileOutput(localname, Context.MODE_PRIVATE); 
            	 	System.out.println("1111");
            	 	while ((len = is.read(bs)) != -1) {  
     		     os.write(bs, 0, len);  
     				}
            	 	System.out.println("2222");
   					
     				os.close();  
     				is.close();
            	 	}
            	  else if(kind==1){
            	 lofile= localname.split("\\/");
            	 		File f = new File(mContext.getFilesDir()+"/"+ lofile[0]);
            	 		FileOutputStream   fos = new FileOutputStream(mContext.getFilesDir()+"/"+ localname);
                  while ((len = is.read(bs)) != -1) {  
            		  	fos.write(bs, 0, len);  
                }  
            		 fos.close();  
            		 is.close();
                }  
           
             
        } catch (Exception e) {  
             // An error during the copy is printed and the method returns, keeping whatever bytes
             // were already written; isRestart has been set by the caller anyway.
             e.printStackTrace();  
        }  
   }
    
}
