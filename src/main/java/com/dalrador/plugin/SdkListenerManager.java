/*
 * Keeps one shared registry of SdkListener objects, created on the first getInstance call, and
 * passes each SDK event to every listener in the order it was first added. Because the registry is
 * a LinkedHashSet, adding the same listener twice keeps one entry, so that listener hears each
 * event once, and removing an unknown listener does nothing.
 */
package com.dalrador.plugin;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Hands the SDK's events on to every registered listener, in the order they were added.
 */
public class SdkListenerManager {
	static SdkListenerManager s_SdkListenerManager;

	public static SdkListenerManager getInstance() {
		if (s_SdkListenerManager == null) {
			s_SdkListenerManager = new SdkListenerManager();
		}
		return s_SdkListenerManager;
	}

	private Set<SdkListener> mSdkListeners = new LinkedHashSet<SdkListener>();

	public void addListener(SdkListener listener) {
		mSdkListeners.add(listener);
	}

	public void removeListener(SdkListener listener) {
		mSdkListeners.remove(listener);
	}

	public void onInitSucceed() {
		for (SdkListener listener : mSdkListeners) {
			listener.onInitSucceed();
		}
	}

	public void onCallback() {
		for (SdkListener listener : mSdkListeners) {
			listener.onCallback();
		}
	}
}
