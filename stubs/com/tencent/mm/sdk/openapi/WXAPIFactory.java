// Stand-in for the WeChat SDK's factory. There is no messaging app here: the handle it makes keeps the
// registered app id and the last accepted request in the static fields below, so a run or test can read them.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	public static volatile String registeredAppId;
	public static volatile BaseReq lastReq;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new Api(appId);
	}

	private static class Api implements IWXAPI {
		private final String appId;
		private boolean registered = false;

		Api(String appId) {
			this.appId = appId;
		}

		public boolean registerApp(String id) {
			String use = id != null ? id : appId;
			if (use == null || use.length() == 0) {
				return false;
			}
			registered = true;
			registeredAppId = use;
			return true;
		}

		public boolean sendReq(BaseReq req) {
			if (!registered || req == null || !req.checkArgs()) {
				return false;
			}
			lastReq = req;
			return true;
		}
	}
}
