/*
 * Displays the app icon as the whole content view and then finishes itself after SPLASH_TIME
 * milliseconds.
 */
package com.dalrador.plugin;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

/**
 * Shows the splash image for a short moment, then closes itself.
 */
public class ZhiShangSplashActivityEx extends Activity {
	static final long SPLASH_TIME = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView image = new ImageView(this);
		image.setImageResource(R.drawable.icon);
		setContentView(image);
		// Handler() with no argument binds to the looper of the thread running onCreate, which is
		// the main thread, so finish runs there after 2000 ms; HelpersTest sees this by idling the
		// main looper for 3 seconds.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, SPLASH_TIME);
	}
}
