/*
 * Holds the user-facing texts as mutable static strings whose defaults are Chinese.
 * yaoLanguageInterface.init overwrites them for other locales, so anything read before init sees
 * the Chinese values.
 */
package yao.core.lang;

/**
 * Texts shown by the application; yaoLanguageInterface.init picks the language.
 */
public class yaoLanguage {
	public static String TITLE_ALERT = "提示";
	public static String TITLE_ERROR = "错误";
	public static String TITLE_CONFIRM = "确认";
	public static String CONFIRM_QUIT = "确定要退出吗？";
	public static String CONFIRM_RESTART = "确定要重新启动吗？";
	public static String CONFIRM_UNINSTALL = "确定要卸载吗？";
	public static String ACTION_QUIT = "退出";
	public static String ACTION_RESTART = "重启";
	public static String ACTION_HOME = "首页";
	public static String ACTION_BACK = "后退";
	public static String ACTION_FORWARD = "前进";
	public static String ACTION_RELOAD = "刷新";
	public static String ACTION_EDIT = "编辑";
	public static String ACTION_SHAREweixin = "分享给好友";
	public static String ACTION_SHAREfriend = "分享到朋友圈";
	public static String ACTION_LOGIN = "关于注册";
}
