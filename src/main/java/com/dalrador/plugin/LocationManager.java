/*
 * Passes device location fixes to a Lua callback. The constructor creates a location client bound
 * to mMainActivity and registers MyLocationListenner. start builds client options from a JSON
 * object, falling back to defaults, stores the Lua callback id, starts the client and requests a
 * fix. Each fix is turned into JSON on the GL thread and handed to the callback. stop and
 * cleanupLuaState release the callback, and _listener holds 0 when none is set.
 */
package com.dalrador.plugin;

import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import org.cocos2dx.lib.Plugin;
import org.cocos2dx.lib.PluginHelper;
import org.json.JSONObject;

public class LocationManager extends Plugin {
	public LocationClient mLocationClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	public LocationManager(){
		
		try {
			// mMainActivity must already be set; if this throws, the error is only printed,
			// mLocationClient stays null, and later start or stop calls throw and log.
			mLocationClient = new LocationClient(mMainActivity);
			mLocationClient.registerLocationListener(myListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void start(JSONObject obj){
		try {
			// Releases the callback from an earlier start so that calling start again does not
			// keep the old one.
			if(_listener != 0)
			{
				PluginHelper.removeLuaFunction(_listener);
				_listener = 0;
			}
			LocationClientOption option = new LocationClientOption();
			option.setProdName(mMainActivity.getPackageName());
			option.setOpenGps(obj.optBoolean("OpenGps", true)); //打开Gps
			option.setAddrType(obj.optString("AddrType", ""));
			option.setCoorType(obj.optString("CoorType", "gcj02"));//设置坐标类型
			option.setScanSpan(obj.optInt("ScanSpan", 5000)); //设置GPS和网络定位发送定位请求的间隔（毫秒）
			option.disableCache(obj.optBoolean("DisableCache", false));
			option.setPoiNumber(obj.optInt("PoiNumber", 0));
			option.setPoiDistance(obj.optInt("PoiDistance", 1000));
			option.setPoiExtraInfo(obj.optBoolean("PoiExtraInfo", false));
			option.setServiceName(obj.optString("ServiceName", "com.baidu.location.service_v2.9"));
			// A missing or zero "Listener" means fixes are still built but never delivered.
			_listener = obj.optInt("Listener", 0);
			
			mLocationClient.setLocOption(option);
			mLocationClient.start();
			mLocationClient.requestOfflineLocation();
			mLocationClient.requestLocation();
		}catch(Exception e){
			Log.e("LocationManager", "error: " + e.getMessage(), e);
		}
	}
	
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(final BDLocation location) {
			if (location == null)
				return;
			
			// The JSON is built and the Lua function called on the GL thread, not on the thread
			// that delivered the fix.
			PluginHelper.runOnGLThread(new Runnable() {
				
				@Override
				public void run() {
					try {
						
						JSONObject retObj = new JSONObject();
						retObj.put("longitude", location.getLongitude());
						retObj.put("latitude", location.getLatitude());
						
						// 0.0 is sent when the fix has no accuracy radius.
						double radius = 0.0;
						if(location.hasRadius())
						{
							radius = location.getRadius();
						}
						retObj.put("radius", radius);
						retObj.put("Altitude", location.getAltitude());
						retObj.put("LocType", location.getLocType());
						retObj.put("SatelliteNumber", location.getSatelliteNumber());
						retObj.put("AddrStr", location.getAddrStr());
						retObj.put("City", location.getCity());
						retObj.put("CityCode", location.getCityCode());
						retObj.put("CoorType", location.getCoorType());
						retObj.put("Street", location.getStreet());
						retObj.put("StreetNumber", location.getStreetNumber());
						retObj.put("Province", location.getProvince());
						retObj.put("District", location.getDistrict());
						retObj.put("Speed", location.getSpeed());
						retObj.put("Time", location.getTime());
						
						// Checked when the fix is delivered, so fixes that arrive after stop or
						// cleanupLuaState are dropped.
						if(_listener != 0)
							PluginHelper.callLuaFunctionWithString(_listener, retObj.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	public void stop() {
		try{
			if(_listener != 0)
			{
				PluginHelper.removeLuaFunction(_listener);
				_listener = 0;
			}
			mLocationClient.stop();
		}catch(Exception e){
			Log.e("LocationManager", "error: " + e.getMessage(), e);
		}
	}

	/**
	 * luaState is not used; the callback is released and 0 is always returned.
	 */
	public int cleanupLuaState(String luaState){
		if(_listener != 0)
		{
			PluginHelper.removeLuaFunction(_listener);
			_listener = 0;
		}
		return 0;
	}
	
	int _listener;
}
