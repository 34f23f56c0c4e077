/*
 * Holds one scheduled notification: init turns a daily time string or an absolute date string into
 * nextNotifyTime in epoch milliseconds, and write and read store its settings in a fixed order.
 */
package com.dalrador.plugin;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;

class NotificationInfo {
	public NotificationInfo() {
		
	}

	/**
	 * init sets this to false for a one-shot time already past, so the service drops the entry
	 * without showing it.
	 */
	public boolean needNotify = true;

	public boolean loop = false;
	public String absoluteTime = "2015:06:16:12:00:00";
	public String timeString = "21:00:00";
	/**
	 * Milliseconds between repeats of a looping entry; 86400000 is one day.
	 */
	public long period = 86400000;
	
	/**
	 * A negative value means not yet computed; read never restores this field, so loaded entries
	 * get a fresh time from init.
	 */
	public long nextNotifyTime = -1;
	
	public String tickerText = "通知";
	public String title = "默认通知";
	public String contentText = "精力、能量补满了，亲，赶紧上线体验吧";
	
	/**
	 * A looping entry takes today at timeString, given as hour:minute:second, and adds period
	 * until the time is not before now. Example: at 22:30 with 21:00:00 and one day, today's 21:00
	 * is past, so the result is tomorrow at 21:00. A one-shot entry's absoluteTime is
	 * year:month:day:hour:minute:second with a 1-based month, hence month - 1.
	 */
	public void init() {
		if ( nextNotifyTime < 0 ) {
			Calendar calendar = Calendar.getInstance();
			long curTime = calendar.getTimeInMillis();
			if ( loop ) {
				String[] sourceStrArray = timeString.split(":");
				int hour = Integer.parseInt(sourceStrArray[0]);
				int minute = Integer.parseInt(sourceStrArray[1]);
				int second = Integer.parseInt(sourceStrArray[2]);
				calendar.set(Calendar.HOUR_OF_DAY, hour);
				calendar.set(Calendar.MINUTE, minute);
				calendar.set(Calendar.SECOND, second);
				calendar.set(Calendar.MILLISECOND, 0);
				
				long findTime = calendar.getTimeInMillis();
				while ( curTime > findTime ) {
					findTime += period;
				}
				nextNotifyTime = findTime;
			} else {
				String[] sourceStrArray = absoluteTime.split(":");
				int year = Integer.parseInt(sourceStrArray[0]);
				int month = Integer.parseInt(sourceStrArray[1]);
				int date = Integer.parseInt(sourceStrArray[2]);
				int hour = Integer.parseInt(sourceStrArray[3]);
				int minute = Integer.parseInt(sourceStrArray[4]);
				int second = Integer.parseInt(sourceStrArray[5]);
				Calendar calendar1 = Calendar.getInstance();
				calendar1.set(Calendar.YEAR, year);
				calendar1.set(Calendar.MONTH, month - 1);
				calendar1.set(Calendar.DATE, date);
				calendar1.set(Calendar.HOUR_OF_DAY, hour);
				calendar1.set(Calendar.MINUTE, minute);
				calendar1.set(Calendar.SECOND, second);
				calendar1.set(Calendar.MILLISECOND, 0);

				nextNotifyTime = calendar1.getTimeInMillis();
				if ( nextNotifyTime < curTime ) 
					needNotify = false;
			}
		}

	}
	
	/**
	 * The field order must match read exactly; nextNotifyTime and needNotify are not stored, and
	 * errors are only logged.
	 */
	public void write(DataOutputStream stream) {
		try {
			stream.writeBoolean(loop);
			stream.writeUTF(absoluteTime);
			stream.writeLong(period);
			stream.writeUTF(timeString);
			stream.writeUTF(tickerText);
			stream.writeUTF(title);
			stream.writeUTF(contentText);
		} catch(Exception e) {
			Log.i("NotificationInfo", "NotificationInfo write error");
		}
	}
	
	public void read(DataInputStream stream) {
		try {
			loop = stream.readBoolean();
			absoluteTime = stream.readUTF();
			period = stream.readLong();
			timeString = stream.readUTF();
			tickerText = stream.readUTF();
			title = stream.readUTF();
			contentText = stream.readUTF();
		} catch(Exception e) {
			Log.i("NotificationInfo", "NotificationInfo read error");
		}
	}

}
