// Stand-in for the WeChat SDK's request base: a transaction id and a check before sending.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
	public String transaction;

	public abstract boolean checkArgs();
}
