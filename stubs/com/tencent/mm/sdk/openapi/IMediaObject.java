// Stand-in for the WeChat SDK's shared content: each kind checks that it has what it needs to be sent.
package com.tencent.mm.sdk.openapi;

public interface IMediaObject {
	boolean checkArgs();
}
