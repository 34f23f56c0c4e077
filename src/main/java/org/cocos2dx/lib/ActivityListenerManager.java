/*
 * Fans out application and activity lifecycle callbacks to one process-wide set of registered
 * listeners, and keeps the base context handed to the application. A lazily created instance owns
 * a LinkedHashSet, so listeners are called in the order they were first added, and adding the same
 * listener again has no effect. Each dispatch method loops over that set and passes its arguments
 * through unchanged. onAppAttachBaseContext stores the context before it notifies anyone, so
 * getBaseContext returns null until that call has happened.
 */
package org.cocos2dx.lib;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.LinkedHashSet;
import java.util.Set;

public class ActivityListenerManager  {
	static ActivityListenerManager s_ActivityListenerManager ;
	/**
	 * Written only by onAppAttachBaseContext; it is static, so it is shared whatever instance
	 * exists.
	 */
	static Context s_Context;
	
	public static Context getBaseContext(){
		return s_Context;
	}
	
	/**
	 * Creates the instance on first use, and every later call returns that same object, so
	 * listeners added through any caller end up in one shared set.
	 */
	public static ActivityListenerManager getInstance() {
		if (s_ActivityListenerManager == null) {
			s_ActivityListenerManager = new ActivityListenerManager();
		}
		return s_ActivityListenerManager;
	}

	/**
	 * Membership follows the listener's equals and hashCode, and order is insertion order.
	 */
	private Set<ActivityListener> mActivityListeners = new LinkedHashSet<ActivityListener>();

	public void addListener(ActivityListener listener) {
		// Re-adding a listener already present neither duplicates it nor moves its position.
		mActivityListeners.add(listener);
	}

	public void removeListener(ActivityListener listener) {
		// Removing a listener that was never added does nothing.
		mActivityListeners.remove(listener);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A listener must not add or remove listeners from inside a callback, because this set's
		// iterator is fail-fast and would throw ConcurrentModificationException.
		for (ActivityListener listener : mActivityListeners) {
			listener.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	public void onAppCreate(Application cThis){
		for (ActivityListener listener : mActivityListeners) {
			listener.onAppCreate(cThis);
		}
	}
	
	public void onAppAttachBaseContext(Context cThis){
		// Stored before the loop so that a listener can already read getBaseContext during this
		// very callback.
		s_Context = cThis;
		for (ActivityListener listener : mActivityListeners) {
			listener.onAppAttachBaseContext(cThis);
		}
	}
	
	public void onAppTerminate(){
		for (ActivityListener listener : mActivityListeners) {
			listener.onAppTerminate();
		}
	}
	
	public void onAppLowMemory(){
		for (ActivityListener listener : mActivityListeners) {
			listener.onAppLowMemory();
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		for (ActivityListener listener : mActivityListeners) {
			listener.onCreate(savedInstanceState);
		}
	}

	public void onDestroy() {
		for (ActivityListener listener : mActivityListeners) {
			listener.onDestroy();
		}
	}

	public void onStart() {
		for (ActivityListener listener : mActivityListeners) {
			listener.onStart();
		}
	}

	public void onStop() {
		for (ActivityListener listener : mActivityListeners) {
			listener.onStop();
		}
	}
	
	public void onNewIntent(Intent intent){
		for (ActivityListener listener : mActivityListeners) {
			listener.onNewIntent(intent);
		}
	}
	

	public void onPause() {
		for (ActivityListener listener : mActivityListeners) {
			listener.onPause();
		}
	}

	public void onResume() {
		for (ActivityListener listener : mActivityListeners) {
			listener.onResume();
		}
	}

	public void onRestart() {
		for (ActivityListener listener : mActivityListeners) {
			listener.onRestart();
		}
	}
	
	public void onAppBackground(){
		for(ActivityListener listener:mActivityListeners){
			listener.onAppBackground();
		}
	}
	
	public void onAppForeground(){
		for(ActivityListener listener:mActivityListeners){
			listener.onAppForeground();
		}
	}
}
