/*
 * Stand-in for the Baidu location service's options. Only OpenGps, CoorType and ScanSpan steer
 * the stand-in client; the address, POI, cache and service settings are kept and not used, since
 * no geocoding server is at hand.
 */
package com.baidu.location;

public class LocationClientOption {
	String mProdName;
	boolean mOpenGps;
	String mAddrType;
	String mCoorType;
	int mScanSpan;
	boolean mDisableCache;
	int mPoiNumber;
	float mPoiDistance;
	boolean mPoiExtraInfo;
	String mServiceName;

	public void setProdName(String prodName) {
		mProdName = prodName;
	}

	public void setOpenGps(boolean openGps) {
		mOpenGps = openGps;
	}

	public void setAddrType(String addrType) {
		mAddrType = addrType;
	}

	public void setCoorType(String coorType) {
		mCoorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		mScanSpan = scanSpan;
	}

	public void disableCache(boolean disable) {
		mDisableCache = disable;
	}

	public void setPoiNumber(int poiNumber) {
		mPoiNumber = poiNumber;
	}

	public void setPoiDistance(float poiDistance) {
		mPoiDistance = poiDistance;
	}

	public void setPoiExtraInfo(boolean poiExtraInfo) {
		mPoiExtraInfo = poiExtraInfo;
	}

	public void setServiceName(String serviceName) {
		mServiceName = serviceName;
	}
}
