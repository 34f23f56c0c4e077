/*
 * Base class for plugins that take part in the shared lifecycle dispatch: start registers the
 * plugin with the listener manager and stop unregisters it, so callbacks only arrive between those
 * two calls. It also defines result codes, and it captures the main activity and GL view through
 * PluginHelper when it is constructed. configDeveloperInfo and payForProduct do nothing here.
 * onLoginResult and onPayResult post a JSON string with "code" and "message" keys to a Lua
 * function on the GL thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Plugin extends ActivityListener {

	public void start() {
		// Registration goes into a set, so calling start twice still registers the plugin only
		// once.
		PluginHelper.addListener(this);
	}

	public void stop() {
		PluginHelper.removeListener(this);
	}

	// ===========================================================
	// Constants
	// ===========================================================
	public static final int INIT_SUCCEED = 10;
	public static final int INIT_EXC = 11;
	public static final int INIT_PARAM_EXC = 12;// 初始化参数出错
	public static final int INIT_FAIL = 13;// 初始化失败

	/**
	 * Login codes start at 1000, logout codes at 2000 and query codes at 3000, while pay codes run
	 * from 0 to 5. The first four pay codes match PluginHelper's PAYRESULT values.
	 */
	public static final int LOGINRESULT_SUCCESS = 1000;
	public static final int LOGINRESULT_FAIL = 1001;
	public static final int LOGINRESULT_EXC = 1002;

	public static final int LOGOUTRESULT_SUCCESS = 2000;
	public static final int LOGOUTRESULT_FAIL = 2001;
	public static final int LOGOUTRESULT_RELOGIN = 2003;

	public static final int QUERY_SUCCEED = 3000;
	public static final int QUERY_FAIL = 3001;

	// 支付回调
	public static final int PAYRESULT_SUCCESS = 0;// 支付成功
	public static final int PAYRESULT_FAIL = 1;// 支付失败
	public static final int PAYRESULT_CANCEL = 2;// 支付取消
	public static final int PAYRESULT_TIMEOUT = 3;// 支付超时
	public static final int PAYRESULT_EXC = 4;
	public static final int PAYRESULT_WAIT_CHECK = 5;// 正在进行充值校验



	// ===========================================================
	// Fields
	// ===========================================================
	protected String mLogTag = "Plugin";
	protected boolean mDebug = false;
	/**
	 * Field initializers run during construction, so each plugin keeps whatever activity and view
	 * PluginHelper returned at that moment.
	 */
	protected Activity mMainActivity = PluginHelper.getMainActivity();
	protected GLESSurfaceView mGlView = PluginHelper.getGLView();

	public void setDebugMode(boolean pDebug) {
		mDebug = pDebug;
	}

	public boolean isDebugMode() {
		return mDebug;
	}

	// ===========================================================
	// Plugin Interface
	// ===========================================================

	/**
	 * @param cpInfo
	 *            渠道所需要开发者的一些信息
	 */
	public void configDeveloperInfo(JSONObject cpInfo) {

	}


	/**
	 * 支付
	 * @param payInfo
	 *            支付所必须要的参数，比如价格，名称等<br>
	 */
	public void payForProduct(JSONObject payInfo) {

	}

	/**
	 * 登录结果，在GL线程中回调lua
	 * 
	 * @param luaFunctionID
	 *            lua回调函数ID
	 * @param loginResult
	 *            登录结果码
	 * @param message
	 *            结果信息
	 */
	public void onLoginResult(final int luaFunctionID, final int loginResult, final String message) {		
		// The JSON is built inside the runnable, so message is read when the GL thread runs it.
		// For example, loginResult 1000 with message "ok" gives {"code":1000,"message":"ok"}. A
		// null message removes the key in org.json, which leaves {"code":1000}.
		PluginHelper.runOnGLThread(new Runnable() {

			@Override
			public void run() {
				JSONObject json = new JSONObject();
				try {
					json.put("code", loginResult);
					json.put("message", message);
					PluginHelper.callLuaFunctionWithString(luaFunctionID, json.toString());
				} catch (JSONException e) {
					// If building the JSON fails, the Lua function is never called.
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 支付结果，在GL线程中回调lua
	 * 
	 * @param luaFunctionID
	 *            lua回调函数ID
	 * @param payResult
	 *            支付结果码
	 * @param message
	 *            结果信息
	 */
	public void onPayResult(final int luaFunctionID, final int payResult, final String message) {
		// Follows the same path as onLoginResult; payResult is meant to be one of the PAYRESULT
		// codes above.
		PluginHelper.runOnGLThread(new Runnable() {

			@Override
			public void run() {
				JSONObject json = new JSONObject();
				try {
					json.put("code", payResult);
					json.put("message", message);
					PluginHelper.callLuaFunctionWithString(luaFunctionID, json.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	protected void LogE(String msg, Exception e) {
		Log.e(this.mLogTag, msg, e);
		// Logs the failure twice, through Log.e and to standard error. e must not be null, since
		// printStackTrace is called on it.
		e.printStackTrace();
	}

	protected void LogD(String msg) {
		// Debug lines are dropped unless setDebugMode(true) was called first.
		if (this.mDebug) {
			Log.d(this.mLogTag, msg);
		}
	}
}
