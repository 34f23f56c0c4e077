/*
 * Stand-in for the Baidu location service's fix, made from one of Android's own Location fixes.
 * Coordinates stay in the device's own system (wgs84); the address fields stay null, since no
 * geocoding server is at hand.
 */
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation {
	/** The fix came from the GPS provider. */
	public static final int TypeGps = 1;
	/** The fix came from any other provider. */
	public static final int TypeNetwork = 2;

	private final Location mLocation;

	BDLocation(Location location) {
		mLocation = location;
	}

	public double getLongitude() {
		return mLocation.getLongitude();
	}

	public double getLatitude() {
		return mLocation.getLatitude();
	}

	public boolean hasRadius() {
		return mLocation.hasAccuracy();
	}

	public float getRadius() {
		return mLocation.getAccuracy();
	}

	public double getAltitude() {
		return mLocation.getAltitude();
	}

	public float getSpeed() {
		return mLocation.getSpeed();
	}

	public String getTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(mLocation.getTime()));
	}

	public int getLocType() {
		return LocationManager.GPS_PROVIDER.equals(mLocation.getProvider()) ? TypeGps : TypeNetwork;
	}

	public int getSatelliteNumber() {
		return mLocation.getExtras() == null ? 0 : mLocation.getExtras().getInt("satellites", 0);
	}

	/**
	 * Stays wgs84 even when setCoorType asked for another, whereas the Baidu client converts its
	 * fixes to the type asked for.
	 */
	public String getCoorType() {
		return "wgs84";
	}

	public String getAddrStr() {
		return null;
	}

	public String getProvince() {
		return null;
	}

	public String getCity() {
		return null;
	}

	public String getCityCode() {
		return null;
	}

	public String getDistrict() {
		return null;
	}

	public String getStreet() {
		return null;
	}

	public String getStreetNumber() {
		return null;
	}
}
