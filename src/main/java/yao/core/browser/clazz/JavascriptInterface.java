package yao.core.browser.clazz;

import yao.core.browser.Browser;

/**
 * An object the page reaches as window[getInterfaceName()]. A child browser either shares the
 * parent's object (getInheritInterface) or gets its own (getNewInterface); null means none.
 */
public interface JavascriptInterface {
	public String getInterfaceName();
	public JavascriptInterface getInheritInterface(Browser childBrowser);
	public JavascriptInterface getNewInterface(Browser childBrowser);
}
