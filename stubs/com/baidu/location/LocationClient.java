// Stand-in for the Baidu location SDK's client: start() takes the newest last known fix from Android's
// LocationManager and reports it to every listener on the calling thread; no fix, no report.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Delivers the fix inside start() itself, unlike the Baidu SDK, whose client starts a background
 * location service and hands fixes to listeners later, so code that reads a result right after
 * start() behaves differently here.
 */
public class LocationClient {
	private static final String TAG = "LocationClient";

	private final Context mContext;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started = false;

	public LocationClient(Context context) {
		mContext = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option == null ? new LocationClientOption() : option;
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		started = true;
		Location fix = lastKnownLocation();
		if (fix == null) {
			return;
		}
		BDLocation location = new BDLocation(fix, option.needAddress ? lookUpAddress(fix) : null);
		for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
			if (!started) {
				break;
			}
			l.onReceiveLocation(location);
		}
	}

	public void stop() {
		started = false;
	}

	private Location lastKnownLocation() {
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return null;
		}
		try {
			List<String> providers = lm.getProviders(true);
			if (providers == null || providers.isEmpty()) {
				providers = Arrays.asList(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
						LocationManager.PASSIVE_PROVIDER);
			}
			Location best = null;
			for (String p : providers) {
				Location l = lm.getLastKnownLocation(p);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			}
			return best;
		} catch (SecurityException e) {
			Log.w(TAG, "no location permission", e);
			return null;
		} catch (IllegalArgumentException e) {
			Log.w(TAG, "unknown provider", e);
			return null;
		}
	}

	private Address lookUpAddress(Location fix) {
		if (!Geocoder.isPresent()) {
			return null;
		}
		try {
			List<Address> list = new Geocoder(mContext).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
			return list == null || list.isEmpty() ? null : list.get(0);
		} catch (Exception e) {
			Log.w(TAG, "address lookup failed", e);
			return null;
		}
	}
}
