// Stand-in for the WeChat SDK's "send a message" request: a message for a chat or for the timeline.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene = WXSceneSession;

		public boolean checkArgs() {
			return message != null && message.mediaObject != null && message.mediaObject.checkArgs()
					&& (scene == WXSceneSession || scene == WXSceneTimeline);
		}
	}
}
