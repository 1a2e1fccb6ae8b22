// Stand-in for the Baidu location SDK's fix: coordinates from Android's Location and, when looked up,
// the address parts from Android's Geocoder (null when unknown).
package com.baidu.location;

import android.location.Address;
import android.location.Location;

public class BDLocation {
	private final double latitude;
	private final double longitude;
	private String province, city, district, street, addrStr;

	public BDLocation(Location location, Address address) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		if (address != null) {
			province = address.getAdminArea();
			city = address.getLocality();
			district = address.getSubLocality();
			street = address.getThoroughfare();
			addrStr = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
		}
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
