// Stand-in for the Baidu location SDK's options: only whether an address should be looked up.
package com.baidu.location;

public class LocationClientOption {
	boolean needAddress = false;

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public boolean isNeedAddress() {
		return needAddress;
	}
}
