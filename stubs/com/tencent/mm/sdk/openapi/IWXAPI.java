// Stand-in for the WeChat SDK's API handle: register the app id, then send requests to the messaging app.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);
}
