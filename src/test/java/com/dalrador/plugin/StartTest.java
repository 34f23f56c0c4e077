/*
 * Checks that a plug-in started through the test launch receives activity and application
 * lifecycle calls in the order they happen, and none after it is stopped. Recorder logs each call
 * to the shared heard list, which the test clears first and then compares as one string.
 */
package com.dalrador.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.ActivityListenerManager;
import org.cocos2dx.lib.Cocos2dxApplication;
import org.cocos2dx.lib.Plugin;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends LaunchBase {
	/**
	 * Static because Recorder is handed over as a class, so its instances can only report through
	 * shared state; the list outlives each test, hence the clear.
	 */
	static final List<String> heard = new ArrayList<String>();

	public static class Recorder extends Plugin {
		public void onAppCreate(Application a) { heard.add("appCreate"); }
		public void onAppAttachBaseContext(Context c) { heard.add("attach"); }
		public void onAppTerminate() { heard.add("terminate"); }
		public void onAppLowMemory() { heard.add("lowMemory"); }
		public void onCreate(Bundle b) { heard.add("create"); }
		public void onStart() { heard.add("start"); }
		public void onResume() { heard.add("resume"); }
		public void onAppForeground() { heard.add("foreground"); }
		public void onPause() { heard.add("pause"); }
		public void onAppBackground() { heard.add("background"); }
		public void onStop() { heard.add("stop"); }
		public void onRestart() { heard.add("restart"); }
		public void onDestroy() { heard.add("destroy"); }
	}

	@Test
	public void startedPluginHearsAppAndActivityInOrderUntilStopped() {
		heard.clear();
		launch(AppActivity.class, Recorder.class);
		// Each resume adds foreground after resume, each pause adds background after pause, and
		// restart is followed by start again.
		controller.pause().stop().restart().resume();
		Context base = RuntimeEnvironment.getApplication();
		Cocos2dxApplication app = new Cocos2dxApplication();
		app.attachBaseContext(base);
		app.onCreate();
		app.onLowMemory();
		app.onTerminate();
		assertSame(base, ActivityListenerManager.getBaseContext());
		assertEquals("[create, start, resume, foreground, pause, background, stop, restart, start, resume, foreground,"
				+ " attach, appCreate, lowMemory, terminate]", heard.toString());

		plugin(0).stop();
		controller.pause().stop().destroy();
		app.onLowMemory();
		// Still 15: the pause, stop, destroy and low-memory calls after stopping add nothing.
		assertEquals(15, heard.size());
	}
}
