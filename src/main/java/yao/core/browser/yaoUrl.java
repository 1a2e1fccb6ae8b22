package yao.core.browser;

public class yaoUrl {
	/**
	 * Trims the url and gives it a scheme: an absolute path becomes file://, a bare address http://.
	 */
	public static String cleanUrl_(String url){
		url = url==null ? "" : url.trim();
		if(url.startsWith("/")){
			return "file://"+url;
		}
		if(!url.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*")){
			return "http://"+url;
		}
		return url;
	}
}
