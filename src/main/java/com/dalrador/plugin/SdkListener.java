package com.dalrador.plugin;

/**
 * Hears the SDK's events through SdkListenerManager.
 */
public interface SdkListener {
	public void onInitSucceed();

	/**
	 * Called by SdkListenerManager.onCallback on each registered listener, in registration order.
	 */
	public void onCallback();
}
