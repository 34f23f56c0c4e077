/*
 * Splits the callbacks into two groups: application-level ones named onApp*, which receive the
 * application or its base context as cThis, and activity-level ones that mirror the Activity
 * methods with the same names and arguments. onActivityResult also receives the request code,
 * result code and result data unchanged.
 */
package org.cocos2dx.lib;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Receives the lifecycle events that ActivityListenerManager hands on; each does nothing until a
 * subclass overrides it.
 */
public class ActivityListener {
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onAppCreate(Application cThis) {
	}

	public void onAppAttachBaseContext(Context cThis) {
	}

	public void onAppTerminate() {
	}

	public void onAppLowMemory() {
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onDestroy() {
	}

	public void onStart() {
	}

	public void onStop() {
	}

	public void onNewIntent(Intent intent) {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onRestart() {
	}

	public void onAppBackground() {
	}

	public void onAppForeground() {
	}
}
