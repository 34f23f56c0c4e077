/*
 * Static facade that plugins use to reach the cocos2d-x runtime: it looks up the activity, GL view
 * and GL10, registers listeners with the shared manager, calls into Lua, and posts work to the GL
 * or main thread. Strings passed to Lua are encoded as UTF-8 bytes before they reach the bridge.
 * The bridge-call wrappers return 0 when a call fails inside their catch.
 */
package org.cocos2dx.lib;

import android.app.Activity;

import java.io.UnsupportedEncodingException;

import javax.microedition.khronos.opengles.GL10;

public class PluginHelper {
	public static final int PAYRESULT_SUCCESS = 0;
	public static final int PAYRESULT_FAIL = 1;
	public static final int PAYRESULT_CANCEL = 2;
	public static final int PAYRESULT_TIMEOUT = 3;

	public static Activity getMainActivity() {
		return Cocos2dxHelper.getActivity();
	}

	public static GLESSurfaceView getGLView() {
		return Cocos2dxHelper.getGLView();
	}

	public static GL10 getGL10() {
		return Cocos2dxRenderer.gl10;
	}

	public static void addListener(ActivityListener listener) {
		ActivityListenerManager.getInstance().addListener(listener);
	}

	public static void removeListener(ActivityListener listener) {
		ActivityListenerManager.getInstance().removeListener(listener);
	}

	public static int callLuaFunctionWithString(int luaFunctionId, String value) {
		int result = 0;
		try {
			// Catches every Exception, so a null value, which gives a NullPointerException from
			// getBytes, is logged here and 0 is returned.
			result = Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, value.getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
		int result = 0;
		try {
			// Only encoding errors are caught here, so a null value throws to the caller, unlike
			// callLuaFunctionWithString.
			result = Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(luaFunctionName, value.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static int removeLuaFunction(int luaFunctionId) {
		return Cocos2dxLuaJavaBridge.removeLuaFunction(luaFunctionId);
	}

	public static int sendMessage(String action, String jsonParams) {
		int result = 0;
		try {
			// A null jsonParams likewise throws a NullPointerException to the caller.
			result = Cocos2dxLuaJavaBridge.sendMessage(action, jsonParams.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static void runOnGLThread(Runnable r) {
		// Plugin's onLoginResult and onPayResult post their Lua callbacks through this method.
		Cocos2dxHelper.runOnGLThread(r);
	}

	public static void runOnMainThread(Runnable r) {
		Cocos2dxHelper.runOnMainThread(r);
	}
}
