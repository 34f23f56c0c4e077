/*
 * Stand-in for the Cocos2d-x engine's helper. There is no GL thread without the engine, so
 * runOnGLThread queues on the main looper, as runOnMainThread does.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxHelper {
	private static Activity sActivity;
	private static GLESSurfaceView sGLView;

	static void init(Activity activity, GLESSurfaceView glView) {
		sActivity = activity;
		sGLView = glView;
	}

	public static Activity getActivity() {
		return sActivity;
	}

	public static GLESSurfaceView getGLView() {
		return sGLView;
	}

	public static void runOnMainThread(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public static void runOnGLThread(Runnable r) {
		runOnMainThread(r);
	}
}
