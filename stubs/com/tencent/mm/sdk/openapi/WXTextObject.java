// Stand-in for the WeChat SDK's text content.
package com.tencent.mm.sdk.openapi;

public class WXTextObject implements IMediaObject {
	public String text;

	public boolean checkArgs() {
		return text != null && text.length() > 0;
	}
}
