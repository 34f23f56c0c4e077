/*
 * Stand-in for the Baidu location service's options. Only OpenGps and ScanSpan steer the stand-in
 * client; the other settings (product, address and coordinate type, cache, POI, service) are taken
 * and not used, since no geocoding server is at hand and fixes stay in the device's own system.
 */
package com.baidu.location;

public class LocationClientOption {
	boolean mOpenGps;
	int mScanSpan;

	public void setOpenGps(boolean openGps) {
		mOpenGps = openGps;
	}

	public void setScanSpan(int scanSpan) {
		mScanSpan = scanSpan;
	}

	public void setProdName(String prodName) {
	}

	public void setAddrType(String addrType) {
	}

	public void setCoorType(String coorType) {
	}

	public void disableCache(boolean disable) {
	}

	public void setPoiNumber(int poiNumber) {
	}

	public void setPoiDistance(float poiDistance) {
	}

	public void setPoiExtraInfo(boolean poiExtraInfo) {
	}

	public void setServiceName(String serviceName) {
	}
}
