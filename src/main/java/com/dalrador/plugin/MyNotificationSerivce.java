/*
 * Keeps a list of scheduled notifications in a bound service and posts them to the status bar when
 * they fall due. Clients send Messenger messages that add an entry built from a Bundle, clear the
 * list, write it to disk or cancel all shown notifications. onCreate loads the list from
 * notification.data and starts a thread that checks it once a second, shows due entries, drops
 * one-shot ones and moves looping ones on by their period. The handler and that thread share the
 * list, so every access locks on mNotifications.
 */
package com.dalrador.plugin;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class MyNotificationSerivce extends Service {

	public static final String TAG = ".MyNotificationSerivce";
	/**
	 * Message.what codes: 1 clears the list and saves, 2 adds an entry, 3 saves the list, 4
	 * cancels shown notifications.
	 */
	static final int MSG_CLEAR_ALL_NOTIFY		= 1;
	static final int MSG_SEND_NOTIFY			= MSG_CLEAR_ALL_NOTIFY + 1;
	static final int MSG_START_ALL_NOTIFY		= MSG_SEND_NOTIFY + 1;
	static final int MSG_STOP_ALL_NOTIFY		= MSG_START_ALL_NOTIFY + 1;
	
	List<NotificationInfo> mNotifications = new LinkedList<NotificationInfo>();

    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            	
            	case MSG_CLEAR_ALL_NOTIFY: {
            		clearAllNotifications();
            		break;
            	}
            	
            	case MSG_SEND_NOTIFY: {
            		parseMessage(msg);
            		break;
            	}
            	
            	case MSG_START_ALL_NOTIFY: {
            		saveAllNotifications();
            		break;
            	}
            	
            	case MSG_STOP_ALL_NOTIFY: {
            		stopAllNotifications();
            		break;
            	}
            	
                default:
                    super.handleMessage(msg);
            }
        }
    }
	
    final Messenger mMessenger = new Messenger(new IncomingHandler());
    
    @Override
    public IBinder onBind(Intent intent) {       
        return mMessenger.getBinder();
    }
    
    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
	
	@Override
	public void onCreate() {
		Log.i(TAG, "onCreate");
		// getExternalFilesDir can return null when external storage is unavailable; the internal
		// files directory is the fallback, so mFileDirectory is set before readAllNotifications
		// uses it.
		File sdDir = null;
		try {
			sdDir = getExternalFilesDir(null); //获取外存目录
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		if ( sdDir == null ) {
			sdDir = getFilesDir();
		}
		mFileDirectory = sdDir.getAbsolutePath();
		
		readAllNotifications();
		
		mNotificationThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				checkAllNotification();
			}
		});
		
		mNotificationThread.start();
		super.onCreate();
	}
	
	private Thread mNotificationThread = null;
	
	/**
	 * Runs until interrupted. Each pass handles every entry whose nextNotifyTime is not after now:
	 * the entry is shown unless init marked it stale, then removed if one-shot or moved on one
	 * period if looping. Example: a looping entry due at 21:00 with period 86400000 shows on the
	 * first pass after 21:00 and falls due again 24 hours later.
	 */
	protected void checkAllNotification() {
		List<NotificationInfo> deleteNs = new LinkedList<NotificationInfo>();
		while(true) {
			synchronized (mNotifications) {
				Date date = new Date();
				for(int i=0; i<mNotifications.size(); i++) {
					NotificationInfo info = mNotifications.get(i);
					if ( info.nextNotifyTime > date.getTime()) continue;
					// Each entry keeps its own id, so removing another entry does not change it.
					if ( info.needNotify)
						showNotification(System.identityHashCode(info), info);
					if ( !info.loop) {
						deleteNs.add(info);
					} else  {
						info.nextNotifyTime = info.nextNotifyTime + info.period;
					}
					
				}
			}
			
			// Removal happens after the loop so the indexes do not change while it runs.
			if ( deleteNs.size() > 0 ) {
				synchronized (mNotifications) {
					mNotifications.removeAll(deleteNs);
				}
				deleteNs.clear();
				// Only removals trigger a save; advanced times need none, since the file does not
				// store nextNotifyTime.
				saveAllNotifications();
			}
			
			// An interrupt during the sleep ends the thread, which onDestroy relies on to join it.
			try {
				Thread.sleep(1000L);
			} catch(InterruptedException e) {
				// the service is being destroyed
				return;
			}

		}
	}
	
    @Override
    public void onStart(Intent intent, int startId) {
    	Log.i(TAG, "onStart");
        super.onStart(intent, startId);
    }
    
    public int onStartCommand(Intent intent, int flags, int startId) {
    	Log.i(TAG, "onStartCommand");
    	// START_STICKY asks the system to recreate the service after it is killed, and onCreate
    	// then reloads the list.
    	return START_STICKY;
    }
    
    
    @Override
    public void onDestroy() {
    	Log.i(TAG, "onDestroy");
		try {
			// The thread is stopped first so no pass runs during or after the final save.
			mNotificationThread.interrupt();
			mNotificationThread.join();
		} catch(Exception e) {}
    	saveAllNotifications();
        Intent intent = new Intent("com.dalrador.plugin.MyNotificationSerivce.destroy");  
        sendBroadcast(intent);  
    	super.onDestroy();
    }
    
    /**
     * Reads the keys loop, absoluteTime, period, timeString, tickerText, title and contentText. It
     * computes the first due time with init before adding the entry under the lock. The entry
     * reaches disk only on a later save.
     */
    protected void parseMessage(Message msg) {
    	Bundle data = msg.getData();
    	
    	NotificationInfo info = new NotificationInfo();
    	info.loop = data.getBoolean("loop");
    	info.absoluteTime = data.getString("absoluteTime");
    	info.period = data.getLong("period");
    	info.timeString = data.getString("timeString");
    	info.tickerText = data.getString("tickerText");
    	info.title = data.getString("title");
    	info.contentText = data.getString("contentText");
    	info.init();
    	synchronized (mNotifications) {
			mNotifications.add(info);
		}
    }
    
    protected void clearAllNotifications() {
    	synchronized (mNotifications) {
			mNotifications.clear();
		}
    	saveAllNotifications();
    }
    
    public void stopAllNotifications() {
    	// Also cancels those shown for one-shot entries that are no longer in the list.
    	NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    	notificationManager.cancelAll();
    }
    
    
    void stopNotification(int id) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        try {
        	notificationManager.cancel(id);
        } catch(Exception e) {
        	e.printStackTrace();
        }
    }

    /**
     * Cancels any notification already shown under this id, then posts one stamped with the
     * entry's due time; tapping it opens AppActivity and clears it.
     */
    void showNotification(int id, NotificationInfo obj) {
    	stopNotification(id);
    	
        NotificationManager notificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification notification = new Notification(R.drawable.icon, obj.tickerText, obj.nextNotifyTime);
        notification.defaults = Notification.DEFAULT_ALL;
        notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;

        Intent intent  = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClassName(this, "com.dalrador.plugin.AppActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        final PendingIntent contentIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, intent, 0);
        notification.setLatestEventInfo(this, obj.title, obj.contentText, contentIntent);
        notificationManager.notify(id, notification);
    }
    
    private String mFileDirectory;
    
    /**
     * Replaces the list with the file's contents: an int count, then that many entries in
     * NotificationInfo's format, each given a due time by init. A missing or unreadable file is
     * only logged.
     */
    protected void readAllNotifications() {
    	Log.i(TAG, "readAllNotifications");
    	String filePathString = mFileDirectory + "/notification.data";
    	try {
    		synchronized (mNotifications) {
    			mNotifications.clear();
    			FileInputStream fileStream = new FileInputStream(filePathString);
    			try {
    	    	DataInputStream stream = new DataInputStream(fileStream);
    	    	int count = stream.readInt();
    	    	for(int i=0; i<count; i++) {
    	    		NotificationInfo info = new NotificationInfo();
    	    		info.read(stream);
    	    		info.init();
    	    		mNotifications.add(info);
    	    	}
    			} finally {
    	    	fileStream.close();
    			}
			}
    		
    	} catch(Exception e) {
    		Log.i("readAllNotifications", "can not open file, the file is" + filePathString);
    	}
    		
    }
    
    /**
     * Overwrites the file while holding the lock, so the written count matches the entries that
     * follow it.
     */
    protected void saveAllNotifications() {
    	Log.i(TAG, "saveAllNotifications");
    	String filePathString = mFileDirectory + "/notification.data";
    	try {
    		synchronized (mNotifications) {
    			
    			FileOutputStream fileStream = new FileOutputStream(filePathString);
    	    	DataOutputStream stream = new DataOutputStream(fileStream);
    	    	stream.writeInt(mNotifications.size());
    	    	
    	    	for(NotificationInfo info : mNotifications)
    	    		info.write(stream);
    	    	
    	    	fileStream.close();
			}
    		
    	} catch(Exception e) {
    		Log.i("saveAllNotifications", "can not open, the file is " + filePathString);
    	}
    		
    }
    
}
