// Stand-in for the WeChat SDK's web page link content.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements IMediaObject {
	public String webpageUrl;

	public boolean checkArgs() {
		return webpageUrl != null && webpageUrl.length() > 0;
	}
}
