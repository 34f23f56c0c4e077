package com.dalrador.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lib.Plugin;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Does the host's part: launches an activity whose game start-up loads the given plug-ins. */
@RunWith(RobolectricTestRunner.class)
public abstract class LaunchBase {
	/**
	 * Plug-ins in the order given to launch, so plugin(i) is the i-th one.
	 */
	protected final List<Plugin> loaded = new ArrayList<Plugin>();
	protected ActivityController<? extends Activity> controller;

	@SafeVarargs
	protected final <A extends Activity> A launch(Class<A> activity, final Class<? extends Plugin>... plugins) {
		Cocos2dxLuaJavaBridge.received.clear();
		// Set before setup, because building the activity runs the start-up that fills loaded.
		Cocos2dxActivity.setStartup(new Runnable() {
			public void run() {
				for (Class<? extends Plugin> plugin : plugins) {
					try {
						Plugin p = plugin.getDeclaredConstructor().newInstance();
						p.start();
						loaded.add(p);
					} catch (Exception e) {
						// A plug-in that cannot be built fails the launch instead of being
						// skipped.
						throw new RuntimeException(e);
					}
				}
			}
		});
		ActivityController<A> c = Robolectric.buildActivity(activity).setup();
		controller = c;
		return c.get();
	}

	@SuppressWarnings("unchecked")
	protected <P extends Plugin> P plugin(int index) {
		// Unchecked cast: a wrong type fails at the caller's assignment.
		return (P) loaded.get(index);
	}

	/** Runs what waits on the main looper (the GL thread's too), then gives what Lua received. */
	protected static List<String> lua() {
		shadowOf(Looper.getMainLooper()).idle();
		// A copy, so later messages do not change the list already returned.
		return new ArrayList<String>(Cocos2dxLuaJavaBridge.received);
	}

	/** Idles the main looper until done holds, for at most ten seconds. */
	protected static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		// Polls every 20 ms and fails after 10000 ms.
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20)) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@After
	public void unload() {
		for (Plugin p : loaded) {
			p.stop();
		}
		// Cleared so the next launch sets its own start-up.
		Cocos2dxActivity.setStartup(null);
	}
}
