/*
 * Downloads one file to a given path on a background thread and reports progress and outcome to a
 * Lua function. onStartCommand reads the URL, target path and Lua handler from the intent, then
 * starts AppUpgradeThread, which calls DownloadUtils.download with resume off. The listener
 * forwards each event to a method that posts it to the GL thread. Success or failure calls the
 * handler once and releases it, and the thread stops the service when the download returns.
 */
package com.dalrador.plugin;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;

import org.cocos2dx.lib.PluginHelper;

public class DownloaderService extends Service {

	public static final int NOTIFICATION_ID = 100;

	public static final int APP_VERSION_LATEST = 0;
	public static final int APP_VERSION_OLDER = 1;

	private static final int DOWNLOAD_SUCCESS = 0;
	private static final int DOWNLOADING = 1;
	private static final int DOWNLOAD_FAIL = -1;

	private String mDownloadUrl = null;
	private String mSaveFilePath = null;
	/**
	 * Lua function handle shared with the GL-thread runnables; 0 means none, and it is reset to 0
	 * once released so no later event reaches it.
	 */
	private int mCallbackFunction = 0; 
	private PendingIntent mPendingIntent;
	private File destFile = null;

	void onDownloadSuccessed() {
		PluginHelper.runOnGLThread(new Runnable() {

			@Override
			public void run() {
				// Skips the call when no handler was given or it was already released.
				if (mCallbackFunction != 0) {
					PluginHelper.callLuaFunctionWithString(mCallbackFunction, "successed");
					PluginHelper.removeLuaFunction(mCallbackFunction);
					mCallbackFunction = 0;
				}
			}
		});
	}

	void onDownloadFailed() {
		PluginHelper.runOnGLThread(new Runnable() {
			
			@Override
			public void run() {
				if (mCallbackFunction != 0) {
					PluginHelper.callLuaFunctionWithString(mCallbackFunction, "failed");
					PluginHelper.removeLuaFunction(mCallbackFunction);
					mCallbackFunction = 0;
				}
			}
		});
	}

	/**
	 * percent is final so the runnable can capture it; progress calls keep the handler registered.
	 */
	void onDownloading(final int percent) {
		PluginHelper.runOnGLThread(new Runnable() {	

			@Override
			public void run() {
				if (mCallbackFunction != 0) {
					PluginHelper.callLuaFunctionWithString(mCallbackFunction, String.valueOf(percent));
				}
			}
		});
	}

	/**
	 * Receives DownloadUtils events on the download thread and hands them to the methods above.
	 */
	private DownloadUtils.DownloadListener downloadListener = new DownloadUtils.DownloadListener() {

		@Override
		public void downloading(int progress) {
			onDownloading(progress);
		}

		@Override
		public void downloadedSuccessed() {
			onDownloadSuccessed();
		}

		@Override
		public void downloadedFailed() {
			onDownloadFailed();
		}
	};
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent carries no download details, so no download is started.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		mDownloadUrl = intent.getStringExtra("downloadUrl");
		mSaveFilePath = intent.getStringExtra("saveFilePath");
		// A missing extra yields 0, which the callback guards treat as no handler.
		mCallbackFunction = intent.getIntExtra("handler", 0);

		Intent yourIntent = new Intent();

		yourIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		yourIntent.setClass(this.getApplication().getApplicationContext(),
				DownloaderService.class);

		mPendingIntent = PendingIntent.getActivity(this, R.string.app_name,
				yourIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Runs the download off the main thread, since DownloadUtils.download blocks on network
		// reads.
		AppUpgradeThread upgradeThread = new AppUpgradeThread();
		upgradeThread.start();

		return super.onStartCommand(intent, flags, startId);
	}

	class AppUpgradeThread extends Thread {
		public void run() {
			try {
				destFile = new File(mSaveFilePath);
				// Passing resume false deletes any existing file first, so the file is always
				// fetched whole.
				DownloadUtils.download(mDownloadUrl, destFile, false, downloadListener);
			} catch (Exception e) {
				e.printStackTrace();
				// Reached only when download throws; errors it catches itself are reported through
				// the listener.
				onDownloadFailed();
			}
			// Stops the service after either outcome, once the download attempt is over.
			DownloaderService.this.stopSelf();
		}
	}

}
