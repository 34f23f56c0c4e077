/*
 * Tests timed notifications kept by MyNotificationSerivce and driven through Device. Binding is
 * routed to a service the test built, so the test can inspect its list. A fresh service instance
 * reloads whatever has been saved.
 */
package com.dalrador.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

public class NotificationTest extends LaunchBase {
	/**
	 * Formats a time ahead moments from now with the given pattern and uses it for both
	 * NabsoluteTime and NtimeString; the one-shot timers use a full date pattern, while the
	 * looping one uses only the time of day. Nperiod is one day, 86400000 ms.
	 */
	static JSONObject timer(boolean loop, String pattern, long ahead) throws Exception {
		String at = new SimpleDateFormat(pattern).format(new Date(System.currentTimeMillis() + ahead));
		return new JSONObject().put("Nloop", loop).put("NabsoluteTime", at).put("NtimeString", at)
				.put("Nperiod", 86400000L).put("NtickerText", "Ticker").put("Ntitle", "Full")
				.put("NcontentText", "Come back");
	}

	static MyNotificationSerivce newService() {
		return Robolectric.buildService(MyNotificationSerivce.class).create().get();
	}

	@Test
	public void timersAreShownWhenDueSavedClearedAndReloaded() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		final MyNotificationSerivce service = newService();
		// Routes binding to the service built here, so Device's timers land in this instance's
		// mNotifications.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(app, MyNotificationSerivce.class), service.onBind(null));
		launch(AppActivity.class, Device.class);
		Device device = plugin(0);
		lua();
		device.addTimerNotification(timer(false, "yyyy:MM:dd:HH:mm:ss", 2000));
		device.addTimerNotification(timer(false, "yyyy:MM:dd:HH:mm:ss", 4000));
		device.addTimerNotification(timer(true, "HH:mm:ss", 3600000));
		lua();
		assertEquals(3, service.mNotifications.size());

		final ShadowNotificationManager shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// The one-shot timers are due in 2 and 4 seconds; once shown they leave the list, while
		// the looping timer stays.
		waitFor(() -> shown.size() == 2 && service.mNotifications.size() == 1);
		Notification n = shown.getAllNotifications().get(0);
		assertEquals("Ticker", n.tickerText.toString());
		assertEquals("Full", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Come back", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(AppActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		assertTrue(service.mNotifications.get(0).loop);
		// A newly created service reloads the one saved timer.
		assertEquals(1, newService().mNotifications.size());

		// Stopping and restarting removes the notifications that were shown, but the saved timer
		// and its nextNotifyTime survive.
		device.stopAllNotifications();
		device.startAllNotifications();
		lua();
		assertEquals(0, shown.size());
		MyNotificationSerivce reloaded = newService();
		assertEquals(1, reloaded.mNotifications.size());
		assertEquals(service.mNotifications.get(0).nextNotifyTime, reloaded.mNotifications.get(0).nextNotifyTime);

		// Clearing empties both the running service and the saved timers, as a freshly created
		// service shows.
		device.clearAllNotifications();
		lua();
		assertEquals(0, service.mNotifications.size());
		assertEquals(0, newService().mNotifications.size());
		service.onDestroy();
	}
}
