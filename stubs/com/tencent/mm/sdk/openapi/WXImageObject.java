// Stand-in for the WeChat SDK's image content, given as a file path.
package com.tencent.mm.sdk.openapi;

import java.io.File;

public class WXImageObject implements IMediaObject {
	public String imagePath;

	public void setImagePath(String path) {
		imagePath = path;
	}

	public boolean checkArgs() {
		return imagePath != null && new File(imagePath).isFile();
	}
}
