/*
 * Exposes menu control to page JavaScript under the name prefix + "Menu". Scripts create menus by
 * id, add items whose taps load URLs, open them as dialogs, and choose which menu backs the
 * activity's options menu. The constructor registers the IWXAPI client and installs a common menu
 * whose entries navigate, reload, edit or call page script functions. composeOptionsMenu and
 * clickOptionsMenu must see the same optionsMenuId and item order, because item ids are list
 * positions. The remaining methods send text, image or webpage messages through IWXAPI and load
 * pages from the app's files directory.
 */
package yao.core.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import yao.core.browser.Browser;
import yao.core.browser.clazz.JavascriptInterface;
import yao.core.lang.yaoLanguage;

public class yaoMenu implements JavascriptInterface{
	public static final String INTERFACE_NAME = "Menu";
	public static final String ID_COMMON_MENU = "common_menu";
	/**
	 * window-type:context routes this style to the AlertDialog branch of PopMenu.open, and
	 * window-outside-cancelable:true lets a tap outside cancel it.
	 */
	public static final String DEFAULT_STYLE_OPTIONSMENU = "window-type:context;window-outside-cancelable:true;window_align:left;window_vertical_align:top;window_dim_amount:0;border-width:2px;border-color:#ffffff;";
	
	/**
	 * Read once when the class loads; wxbase64img writes its decoded image directly under this
	 * path.
	 */
	private static final String SDCARD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();

	
	public String getInterfaceName(){
		return new StringBuilder(String.valueOf(mBrowser.application.resources.prefix)).append(INTERFACE_NAME).toString();
	}
	/**
	 * A child browser gets its own existing menu object rather than this one.
	 */
	public JavascriptInterface getInheritInterface(Browser childBrowser){
		return childBrowser.menu;
	}
	public JavascriptInterface getNewInterface(Browser childBrowser){
		return new yaoMenu(childBrowser);
	}	

	public final PopMenus menus;
	
	
	private final Context  mContext;
	private final Browser  mBrowser;
	private String               optionsMenuId                = "";
	/**
	 * Set by composeOptionsMenu and read by PopMenu's back-key handler, which closes the options
	 * menu instead of dismissing a dialog.
	 */
	public boolean               isOptionsMenuOpen            = false;
	public yaoMenu(Browser browser){
		mBrowser                       =  browser;
		mContext                       =  browser.getContext();
		menus                          =  new PopMenus();
		

		// Field initialisers run before the constructor body, so wxAPP_ID is already set when the
		// client is created and registered; every share method relies on api.
		api = WXAPIFactory.createWXAPI(mContext, wxAPP_ID);
		api.registerApp(wxAPP_ID);
		System.out.println("-----注册微信---");
		PopMenu commonMenu = new PopMenu(browser,ID_COMMON_MENU,DEFAULT_STYLE_OPTIONSMENU);
		commonMenu.add(new PopMenuItem(mContext,yaoLanguage.ACTION_HOME,new Runnable(){public void run(){
			tohome();
		}},"label:" + yaoLanguage.ACTION_HOME + ";"));
		commonMenu.add(new PopMenuItem(mContext,yaoLanguage.ACTION_BACK,new Runnable(){public void run(){
			mBrowser.function.goBack();
		}},"label:" + yaoLanguage.ACTION_BACK + ";"));
		
		commonMenu.add(new PopMenuItem(mContext,yaoLanguage.ACTION_FORWARD,new Runnable(){public void run(){
			mBrowser.function.goForward();
		}},"label:" + yaoLanguage.ACTION_FORWARD + ";"));
		commonMenu.add(new PopMenuItem(mContext,yaoLanguage.ACTION_RELOAD,new Runnable(){public void run(){
			mBrowser.function.load(new StringBuilder(String.valueOf(mBrowser.application.resources.prefix)).append(":reload").toString());
		}},"label:" + yaoLanguage.ACTION_RELOAD + ";"));
		commonMenu.add(new PopMenuItem(mContext,yaoLanguage.ACTION_EDIT,new Runnable(){public void run(){
			edit();
		}},"label:" + yaoLanguage.ACTION_EDIT + ";"));
		// Both share entries hand off to the page script ok8s_share with 0 or 1; no native send
		// happens here.
		commonMenu.add(new PopMenuItem(mContext,yaoLanguage.ACTION_SHAREweixin,new Runnable(){public void run(){
			mBrowser.function.load("javascript:ok8s_share(0)");
		}},"label:" + yaoLanguage.ACTION_SHAREweixin + ";"));
		commonMenu.add(new PopMenuItem(mContext,yaoLanguage.ACTION_SHAREfriend,new Runnable(){public void run(){
			mBrowser.function.load("javascript:ok8s_share(1)");
		}},"label:" + yaoLanguage.ACTION_SHAREfriend + ";"));
		
		commonMenu.add(new PopMenuItem(mContext,yaoLanguage.ACTION_LOGIN,new Runnable(){public void run(){
     		String filesPath = "" + mContext.getFilesDir(); 
   		mBrowser.function.load("javascript:aboutregist()");
		}},"label:" + yaoLanguage.ACTION_LOGIN + ";"));
		
		menus.add(commonMenu);
		optionsMenuId = ID_COMMON_MENU;
	
		
		
	}

	public void composeOptionsMenu(Menu menu){
		PopMenu popMenu = menus.get(optionsMenuId);
		
		// With no menu under optionsMenuId, for example after clearOptionsMenu sets it to "", the
		// Android menu is emptied and marked closed.
		if(popMenu != null){
			popMenu.composeOptionsMenu(menu);
			isOptionsMenuOpen = true;
		}else{
			menu.clear();
			isOptionsMenuOpen = false;
		}
	}
	
	
	public void clickOptionsMenu(MenuItem item){
		PopMenu popMenu = menus.get(optionsMenuId);
		if(popMenu != null){
			// getItemId is the index given in PopMenu.composeOptionsMenu; if the items changed
			// since then, this picks a different item or throws.
			Runnable runnable = popMenu.items.get(item.getItemId()).upRunnable;
			if(runnable != null){
				runnable.run();
			}else{
				mBrowser.exception("OptionsMenu","OptionsMenu item runnable is null.");
			}
		}else{mBrowser.exception("OptionsMenu","OptionsMenu item is null.");}
	}
	

	public void open(PopMenu menu){
		menu.open(mBrowser);
	}
	
	public boolean exists(String id){
		boolean res = false;
		PopMenu popMenu = menus.get(id);
		if(popMenu != null){res = true;}
		return res;
	}
	
	public void create(String id){
		create(id,"");
	}
	public void create(String id,String style){
		PopMenu popMenu = menus.get(id);
		// An existing menu is reused: its items are dropped and the new style is parsed onto its
		// current sheet rather than onto a fresh one.
		if(popMenu != null){
			popMenu.items.clear();
			popMenu.styleSheet.parseStyle(style);
		}else{
			popMenu = new PopMenu(mBrowser,id,style);
			menus.add(popMenu);
		}
	}
	
	public void remove(String id){
		menus.remove(id);
	}
	
	public void addItem(String id,String upUrl,String style){
		addItem(id,"",upUrl,style,"","");
	}
	public void addItem(String id,String upUrl,String styleNormal,String stylePressed,String styleSelected){
		addItem(id,"",upUrl,styleNormal,stylePressed,styleSelected);
	}
	
	
	public void addItem(final String id,String downUrl,String upUrl,String styleNormal,String stylePressed,String styleSelected){
		// Both URLs are resolved to absolute form first, but the emptiness tests below use the raw
		// arguments, so "" yields a null runnable.
		final String down_Url = mBrowser.urlListeners.getAbsoluteUrl(downUrl);
		final String up_Url = mBrowser.urlListeners.getAbsoluteUrl(upUrl);
		
		PopMenu popMenu = menus.get(id);
		if(popMenu != null){
			Runnable down,up;
			if(downUrl.equalsIgnoreCase("")){
				down = null;
			}else{
				down = new Runnable(){public void run(){mBrowser.function.load(down_Url);}};
			}
			if(upUrl.equalsIgnoreCase("")){
				up = null;
			}else{
				up = new Runnable(){public void run(){mBrowser.function.load(up_Url);}};
			}
			
			// The item's id is the absolute up URL, which PopMenu.get and run match against; when
			// the menu id is unknown, the item is silently dropped.
			PopMenuItem popMenuItem = new PopMenuItem(mContext,
					up_Url,
					down,
					up,
					styleNormal,
					stylePressed,
					styleSelected
					);
			popMenu.add(popMenuItem);
		}
		
		
	}
	
	

	public void open(String id){
		PopMenu popMenu = menus.get(id);
		if(popMenu != null){
			popMenu.open(mBrowser);
		}
	}
	
	public void setOptionsMenuId(String id){
		optionsMenuId = id;
	}
	public void clearOptionsMenu(){
		optionsMenuId = "";
	}
	public String getOptionsMenuId(){
		return optionsMenuId;
	}
	public void openOptionsMenu(){
		((Activity)mContext).openOptionsMenu();
	}
	public void closeOptionsMenu(){
		((Activity)mContext).closeOptionsMenu();
	}
	
	
	//-----------------------------------------
	
	private String wxAPP_ID = "YOUR_WX_APP_ID";
	private IWXAPI api;
	
	public void towxtext(int flag,String text){
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = text;
 
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// flag 1 posts to WXSceneTimeline and any other value to WXSceneSession; the transaction
		// is the current time in milliseconds.
		req.scene = flag == 1 ? SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);

		
		
	}
	
	/**
	 * Decodes the Base64 text, overwrites the fixed file myok8s.jpg under external storage, then
	 * shares that file as an image; decode and write errors propagate to the caller.
	 */
	public void wxbase64img(int flag,String code) throws Exception{
		
		String imgpath = SDCARD_ROOT+"/myok8s.jpg";
		System.out.println("imgpath: " + code);
		byte[] bytes = Base64.decode(code,Base64.DEFAULT);
		FileOutputStream out = new FileOutputStream(imgpath); 
		out.write(bytes); 
		out.close(); 
		System.out.println("buffer: " + bytes);
		toweixinimg(flag,imgpath);

		
	}
	private static final int THUMB_SIZE = 150;
	
	/**
	 * Nothing is sent if the file is missing or BitmapFactory cannot decode it. Otherwise the
	 * image goes by path, with a 150x150 thumbnail scaled without keeping the aspect ratio.
	 */
	public void toweixinimg(int flag,String imgpath){
		System.out.println("imgpath2: " + imgpath);
		File imgpngFile = new File(imgpath);
		if (!imgpngFile.exists()) {
			System.out.println("imgpath2:不存在： " + imgpath);
		}else{
		
		WXImageObject imgObj = new WXImageObject();
		imgObj.setImagePath(imgpath);
 
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
 
		Bitmap bmp = BitmapFactory.decodeFile(imgpath);
		if (bmp == null) {
			return;//not an image
		}
 
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
				THUMB_SIZE, true);
		// The full-size bitmap is recycled once the thumbnail exists, so it must not be used after
		// this line.
		bmp.recycle();
		msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
 
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = flag == 1 ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
		
		}
				
	}
	
	/**
	 * Sends a webpage link with title and description; a thumbnail file is required, so a missing
	 * or undecodable imgpath sends nothing.
	 */
	public void sharewx(int flag,String tit,String body,String url,String imgpath){
		if (!new File(imgpath).exists()) {
			System.out.println("imgpath3:不存在： " + imgpath);
			return;
		}
		WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = tit;
        msg.description = body;
        Bitmap bmp = BitmapFactory.decodeFile(imgpath);
        if (bmp == null) {
        	return;//not an image
        }
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        bmp.recycle();
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;

       req.scene = flag == 1 ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
		
				
	}
	public void edit(){

		String url = mBrowser.getUrl();
		// Any URL containing the edit page path counts as already editing, whatever its directory.
		int editinx = url.indexOf("bpp8s/edit.htm");
		
		if(editinx >=0){
			//the page calls this on its own thread; a toast needs the ui thread
			((Activity)mContext).runOnUiThread(new Runnable(){public void run(){
			Toast.makeText(mContext,"已经在编辑状态下",Toast.LENGTH_SHORT).show();
			}});
		}else{
			// JavaScript expression that joins the page's href, title and body HTML with the
			// separator "[-+-]".
			String  pageInfo = "document.location.href + '[-+-]' + document.title + '[-+-]' + document.body.innerHTML";
			
			// Issued before the edit page load so it targets the current page's content; the
			// joined text goes to setsave under the key ok8sedit.
			mBrowser.function.load("javascript:yaoApplication.setsave('ok8sedit'," + pageInfo + ")");

			String filesPath = "" + mContext.getFilesDir(); 

			mBrowser.function.load("file://" + filesPath + "/bpp8s/edit.htm");
		}
		
	}

	public void tohome(){ 
		String filesPath = "" + mContext.getFilesDir(); 

		mBrowser.function.load("file://" + filesPath + "/bpp8s/home.htm");
		
	}

	public void tofile(String file){
		String filesPath = "" + mContext.getFilesDir(); 
		if(!isInsideFilesDir(filesPath,file)){
			return;
		}
		mBrowser.function.load("file://" + filesPath + file);
		
	}

	/**
	 * Compares canonical paths, which resolve ".." and symlinks; appending File.separator to base
	 * stops a sibling such as files2 from passing the prefix test, and any IOException counts as
	 * outside.
	 */
	private boolean isInsideFilesDir(String filesPath,String file){
		try{
			String base = new File(filesPath).getCanonicalPath();
			String target = new File(filesPath + file).getCanonicalPath();
			return target.equals(base) || target.startsWith(base + File.separator);
		}catch(IOException e){
			return false;
		}
	}

}
