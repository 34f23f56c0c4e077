/*
 * Stand-in for the Cocos2d-x engine's activity (the engine is not to be had here). It starts no
 * native code: onCreate lets Cocos2dxHelper know the activity, runs the game's start-up that the
 * host handed in with setStartup (in the engine the Lua scripts load the plug-ins there), then
 * tells ActivityListenerManager; every other lifecycle call is forwarded the same way.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
	private static Runnable sStartup;

	/** The game's start-up, run in each onCreate once the helper knows the activity. */
	public static void setStartup(Runnable startup) {
		sStartup = startup;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GLESSurfaceView glView = new GLESSurfaceView(this);
		Cocos2dxHelper.init(this, glView);
		setContentView(glView);
		if (sStartup != null) {
			sStartup.run();
		}
		ActivityListenerManager.getInstance().onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityListenerManager.getInstance().onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityListenerManager.getInstance().onResume();
		ActivityListenerManager.getInstance().onAppForeground();
	}

	@Override
	protected void onPause() {
		ActivityListenerManager.getInstance().onPause();
		ActivityListenerManager.getInstance().onAppBackground();
		super.onPause();
	}

	@Override
	protected void onStop() {
		ActivityListenerManager.getInstance().onStop();
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		ActivityListenerManager.getInstance().onRestart();
	}

	@Override
	protected void onDestroy() {
		ActivityListenerManager.getInstance().onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		ActivityListenerManager.getInstance().onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ActivityListenerManager.getInstance().onActivityResult(requestCode, resultCode, data);
	}
}
