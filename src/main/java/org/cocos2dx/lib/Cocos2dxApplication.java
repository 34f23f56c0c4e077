/*
 * Forwards Application lifecycle events to the shared ActivityListenerManager so that registered
 * listeners receive them.
 */
package org.cocos2dx.lib;

import android.app.Application;
import android.content.Context;

public class Cocos2dxApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		ActivityListenerManager.getInstance().onAppCreate(this);
	}

	@Override
	public void attachBaseContext(Context base) {
		// Listeners are notified before super runs, so they get the raw base context before the
		// application has attached it.
		ActivityListenerManager.getInstance().onAppAttachBaseContext(base);
		super.attachBaseContext(base);
	}

	@Override
	public void onTerminate() {
		ActivityListenerManager.getInstance().onAppTerminate();
		super.onTerminate();
	}

	@Override
	public void onLowMemory() {
		ActivityListenerManager.getInstance().onAppLowMemory();
		super.onLowMemory();
	}

}
