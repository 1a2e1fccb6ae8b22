package com.velnotor.app;

public final class R {
    public static final class anim {
        public static final int remain_original_location = 0x7f040000;
        public static final int slide_in_from_right = 0x7f040001;
        public static final int slide_out_to_right = 0x7f040002;
        public static final int topmenu_down = 0x7f040003;
        public static final int topmenu_up = 0x7f040004;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int TextColorBlack=0x7f060000;
        public static final int TextColorWhite=0x7f060001;
        public static final int TextColorGray=0x7f060002;
        public static final int ToastBgColor=0x7f060003;
        public static final int btnColor=0x7f060004;
        public static final int textColorforItemTitle=0x7f060005;
        public static final int secondbtntextColor=0x7f060006;
        public static final int textColorforCheckBox=0x7f060007;
        public static final int bgColor=0x7f060008;
        public static final int downLoadTextNomal=0x7f060009;
        public static final int downLoadTextPressed=0x7f06000a;
        public static final int downLoadBackNomal=0x7f06000b;
        public static final int downLoadBackPressed=0x7f06000c;
        public static final int downLoadBackFocus=0x7f06000d;
        public static final int dialog_tiltle_blue=0x7f06000e;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f090000;
        public static final int activity_vertical_margin=0x7f090001;

    }
    public static final class drawable {
       
        public static final int title_background=0x7f02002e;
        public static final int title_btn_back=0x7f02002f;
        public static final int title_btn_right=0x7f020030;
        public static final int refresh=0x7f020028;
        public static final int ok=0x7f02001f;
        public static final int menu1=0x7f020014;
        public static final int qianjin=0x7f020021;
        public static final int edit1=0x7f02000e;
        public static final int share1=0x7f02002c;
        public static final int home1=0x7f02000f;
        public static final int houtui=0x7f020010;
        public static final int renew1=0x7f02002b;
        public static final int refresh_button=0x7f020029;
        public static final int refresh_push=0x7f02002a;
        public static final int logobrow=0x7f020013;
        public static final int lishi=0x7f020012;
        public static final int btn_style_green=0x7f020001;
        public static final int xlistview_arrow=0x7f020034;
        public static final int chat_64px=0x7f020006;
        public static final int btn_del_bg=0x7f020000;
        public static final int popup_bg=0x7f020020;
        public static final int menu21=0x7f020015;
        public static final int ic_launcher=0x7f020011;
        public static final int title=0x7f02002d;
        public static final int topmenu_down=0x7f020031;
        public static final int topmenu_up=0x7f020032;
        public static final int btn_style_one_disabled=0x7f020002;
        public static final int btn_style_one_normal=0x7f020004;
        public static final int btn_style_one_pressed=0x7f020005;
        public static final int btn_style_one_focused=0x7f020003;
        public static final int update=0x7f020033;
        public static final int mm_title_btn_normal=0x7f02001d;
        public static final int mm_title_btn_pressed=0x7f02001e; 
        public static final int mm_title_btn_focused=0x7f020019;       
        public static final int mm_title_back_normal=0x7f020017;
        public static final int mm_title_back_pressed=0x7f020018;  
        public static final int mm_title_back_focused=0x7f020016;
        public static final int mm_title_btn_menu=0x7f02001a;
        public static final int mm_title_btn_menu_disable=0x7f02001b;
        public static final int mm_title_btn_menu_normal=0x7f02001c;
        public static final int dialog_bg_normal=0x7f020008; 
        public static final int dialog_bg_click=0x7f020007; 
        public static final int dialog_button_colorlist=0x7f020009; 
        public static final int dialog_button_submit=0x7f02000a; 
        public static final int dialog_cut_line=0x7f02000b; 
        public static final int rec_bg1=0x7f020022;
        public static final int rec_bg2=0x7f020023;
        public static final int rec_left_idle=0x7f020024;
        public static final int rec_left_now=0x7f020025;
        public static final int rec_right_idle=0x7f020026;
        public static final int rec_right_now=0x7f020027;
        public static final int dialog_split_h=0x7f02000c;
        public static final int dialog_split_v=0x7f02000d;
    }
    public static final class id {
    	public static final int mainView=0x7f0b0000;
        public static final int webView = 0x7f0b0001;
        
        public static final int ib1=0x7f0b0019;
        public static final int ib2=0x7f0b001a;
        public static final int ib3=0x7f0b001b;
        public static final int ib4=0x7f0b001c;
        
        public static final int dialog_divider=0x7f0b0005;
        public static final int dialog_title=0x7f0b0004;
        public static final int dialog_message=0x7f0b0006;
        public static final int dialog_content_view=0x7f0b0007;
        public static final int dialog_button_group=0x7f0b0008;
        public static final int left_button=0x7f0b0009;
        public static final int dialog_split_v=0x7f0b000a;
        public static final int right_button=0x7f0b000b;
        
        public static final int AlipayTitle=0x7f0b0002;
    	public static final int btn_refresh=0x7f0b0003;
        public static final int xListView = 0x7f0b0018;
        
        public static final int menu=0x7f0b0017;
        
        public static final int name=0x7f0b0014;
        
        public static final int tel=0x7f0b0015;
        
        public static final int time=0x7f0b0016;
        public static final int action_settings = 0x7f0b0035;
        public static final int iocn_play=0x7f0b0013;
        public static final int recordstart=0x7f0b001e;
        public static final int buttonsend=0x7f0b0022;
        public static final int buttonplay=0x7f0b0021;
        public static final int text=0x7f0b0020;
        public static final int img=0x7f0b001f;
        public static final int title=0x7f0b001d;
        public static final int stop=0x7f0b0023;
        public static final int datePicker=0x7f0b0028;
        public static final int timePicker=0x7f0b0024;
        public static final int send=0x7f0b0025;
        public static final int cancel=0x7f0b0026;
        public static final int textView2=0x7f0b0027;
        public static final int textView1=0x7f0b0029;
        public static final int tv_functions=0x7f0b0011;
        public static final int tv_coating=0x7f0b0012;
        public static final int iv1=0x7f0b000d;
        public static final int ll_parent=0x7f0b000c;
        public static final int list_item_textview=0x7f0b000e;
        public static final int list_item_textview1=0x7f0b000f;
        public static final int list_item_textview2=0x7f0b0010;
        public static final int pagertitle=0x7f0b002b;
        public static final int whatsnew_viewpager = 0x7f0b002a;
        public static final int xlistview_footer_content=0x7f0b002c;
        public static final int xlistview_footer_progressbar=0x7f0b002d;
        public static final int xlistview_footer_hint_textview=0x7f0b002e;
        public static final int xlistview_header_content=0x7f0b002f;
        public static final int xlistview_header_text=0x7f0b0030;
        public static final int xlistview_header_hint_textview=0x7f0b0031;
        public static final int xlistview_header_time=0x7f0b0032;
        public static final int xlistview_header_arrow=0x7f0b0033;
        public static final int xlistview_header_progressbar=0x7f0b0034;
    }
    public static final class layout {
        public static final int activity_item = 0x7f030000;
        public static final int alipay = 0x7f030002;
        public static final int alipay_title = 0x7f030003;
        public static final int activity_main = 0x7f030001;
        public static final int main = 0x7f030007;
        public static final int recorder = 0x7f030008;
        public static final int list_item = 0x7f030005;
        public static final int listv=0x7f030006;
        public static final int timepicker=0x7f030009;
        public static final int welcome=0x7f03000a;
        public static final int xlistview_footer=0x7f03000b;
        public static final int xlistview_header=0x7f03000c;
        public static final int dialog_alert=0x7f030004;
    }
    public static final class menu {
        public static final int main = 0x7f0a0000;
    }
    public static final class raw {
    	public static final int audio1=0x7f050000;
    	public static final int audio2=0x7f050001;
    	public static final int yao_repeat=0x7f050002;
    	public static final int yao_stop=0x7f050003;
    	 
    }
    public static final class string {
    	public static final int hello=0x7f070016;
    	public static final int cancel = 0x7f070002;
    	public static final int ensure = 0x7f070001;
    	public static final int confirm_title = 0x7f070000;
    	public static final int redo=0x7f07000a;
    	public static final int cancel_install_alipay=0x7f070009;
    	public static final int cancel_install_msp=0x7f070008;
    	public static final int install_msp=0x7f07000b;
    	public static final int install_alipay=0x7f07000c;
    	public static final int app_name=0x7f07000d;
    	public static final int app_author=0x7f07000e;
    	public static final int app_email=0x7f07000f;
    	public static final int screenOrientation=0x7f070010;
    	public static final int titleBar=0x7f070011;
    	public static final int statusBar=0x7f070012;
    	public static final int fullScreen=0x7f070013;
    	public static final int browserProgressDialog=0x7f070015;
    	public static final int progressCover=0x7f070014;
    	public static final int xlistview_header_hint_normal=0x7f070017;
    	public static final int xlistview_header_hint_ready=0x7f070018;
    	public static final int xlistview_header_hint_loading=0x7f070019;
    	public static final int xlistview_header_last_time=0x7f07001a;
    	public static final int xlistview_footer_hint_normal=0x7f07001b;
    	public static final int xlistview_footer_hint_ready=0x7f07001c;
        public static final int action_settings = 0x7f07001d;
        public static final int content_description_icon = 0x7f070003;
        public static final int refresh=0x7f070004;
        public static final int processing=0x7f070005;
        public static final int download=0x7f070006;
        public static final int download_fail=0x7f070007;
    }
    public static final class style {

        public static final int AppBaseTheme = 0x7f080000;

        public static final int AppTheme = 0x7f080001;
		public static final int AlertDialog=0x7f080002;
    }
}
