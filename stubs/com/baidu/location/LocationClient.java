/*
 * Stand-in for the Baidu location service's client, working through Android's own location
 * service: start asks it for updates every ScanSpan ms (GPS provider when OpenGps, else network),
 * requestLocation hands on the last known fix, stop removes the updates. Each fix goes to the
 * registered listeners as a BDLocation.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final LocationManager mManager;
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted = false;

	private final LocationListener mUpdates = new LocationListener() {
		public void onLocationChanged(Location location) {
			deliver(location);
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	private String provider() {
		return mOption.mOpenGps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
	}

	private void deliver(Location location) {
		BDLocation fix = location == null ? null : new BDLocation(location);
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
			listener.onReceiveLocation(fix);
		}
	}

	public void start() {
		if (mStarted) {
			mManager.removeUpdates(mUpdates);
		}
		// A ScanSpan under 1000 asks Android for updates as often as it can, where Baidu's client
		// locates only once.
		mManager.requestLocationUpdates(provider(), mOption.mScanSpan, 0, mUpdates, Looper.getMainLooper());
		mStarted = true;
	}

	/** No offline location database here: nothing is handed on. */
	public void requestOfflineLocation() {
	}

	public void requestLocation() {
		if (mStarted) {
			deliver(mManager.getLastKnownLocation(provider()));
		}
	}

	public void stop() {
		mManager.removeUpdates(mUpdates);
		mStarted = false;
	}
}
