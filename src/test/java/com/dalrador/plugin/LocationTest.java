/*
 * Tests the LocationManager plug-in against the shadowed Android location service. Fixes are
 * turned into JSON calls to the Lua handler named in start. Calling start again replaces the old
 * handler, and stop or cleanupLuaState removes the handler.
 */
package com.dalrador.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLocationManager;

public class LocationTest extends LaunchBase {
	/**
	 * Builds a fix with fixed accuracy, altitude and speed and the given wall-clock time, stamping
	 * its elapsed-realtime field with the current time.
	 */
	static Location fix(double longitude, double latitude, long time) {
		Location fix = new Location("gps");
		fix.setLongitude(longitude);
		fix.setLatitude(latitude);
		fix.setAccuracy(8);
		fix.setAltitude(43.5);
		fix.setSpeed(1.5f);
		fix.setTime(time);
		fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
		return fix;
	}

	@Test
	public void fixesReachLuaUntilStopped() throws Exception {
		launch(AppActivity.class, LocationManager.class);
		LocationManager location = plugin(0);
		ShadowLocationManager android = shadowOf((android.location.LocationManager) controller.get().getSystemService(Context.LOCATION_SERVICE));
		// ScanSpan sets the update interval in milliseconds, and Listener is the Lua handler that
		// receives each fix.
		location.start(new JSONObject("{\"OpenGps\":true,\"ScanSpan\":1000,\"Listener\":31}"));
		assertEquals(1000, android.getLocationRequests("gps").get(0).getIntervalMillis());
		android.simulateLocation(fix(116.25, 39.5, 1700000000000L));
		List<String> heard = lua();
		assertEquals(1, heard.size());
		// The JSON names accuracy "radius", and Time is the fix time formatted as "yyyy-MM-dd
		// HH:mm:ss" in the default zone.
		JSONObject first = new JSONObject(heard.get(0).substring("call 31 ".length()));
		assertEquals(116.25, first.getDouble("longitude"), 0);
		assertEquals(39.5, first.getDouble("latitude"), 0);
		assertEquals(8, first.getDouble("radius"), 0);
		assertEquals(43.5, first.getDouble("Altitude"), 0);
		assertEquals(1.5, first.getDouble("Speed"), 0);
		assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(1700000000000L)), first.getString("Time"));

		// Moves the clock on by one ScanSpan before the second fix is simulated.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		android.simulateLocation(fix(116.5, 39.75, 1700000002000L));
		heard = lua();
		assertEquals(2, heard.size());
		assertEquals(116.5, new JSONObject(heard.get(1).substring(8)).getDouble("longitude"), 0);

		// A start with a new Listener removes handler 31 and sends the latest fix, longitude
		// 116.5, to handler 32.
		location.start(new JSONObject("{\"OpenGps\":true,\"Listener\":32}"));
		heard = lua();
		assertEquals("remove 31", heard.get(2));
		assertTrue(heard.get(3).startsWith("call 32 {\"longitude\":116.5,"));
		// Stopping unregisters the system listener and removes handler 32, so the later fix
		// produces no call.
		location.stop();
		assertTrue(android.getLocationUpdateListeners().isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		android.simulateLocation(fix(117, 40, 1700000004000L));
		assertEquals(Arrays.asList("remove 32"), lua().subList(4, lua().size()));

		// With GPS off, start still registers handler 33, and cleanupLuaState removes it.
		location.start(new JSONObject("{\"OpenGps\":false,\"Listener\":33}"));
		location.cleanupLuaState("L");
		assertEquals("remove 33", lua().get(lua().size() - 1));
	}
}
