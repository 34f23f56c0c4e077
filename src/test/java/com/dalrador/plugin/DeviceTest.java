/*
 * Exercises the Device plug-in under Robolectric. Each test launches AppActivity with Device
 * loaded, calls Device as the Lua scripts would, and then uses lua() to idle the main looper and
 * read the "call" and "remove" lines that reached Lua. Shadows of the system services supply
 * device state and record the dialogs, web views, alarms and started activities that the plug-in
 * produces. Cocos2dxLuaJavaBridge.received is cleared only at launch, so later assertions within a
 * test slice past the entries already checked.
 */
package com.dalrador.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.rockerhieu.emojicon.EmojiconEditText;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxEditBoxDialog;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

public class DeviceTest extends LaunchBase {
	AppActivity activity;
	Device device;

	/**
	 * Runs before every test, so each one gets a fresh activity with only Device loaded, and
	 * therefore Device is always plugin 0.
	 */
	@Before
	public void start() {
		activity = launch(AppActivity.class, Device.class);
		device = plugin(0);
	}

	/**
	 * Searches the view tree depth-first and returns the first view of the given type, or null if
	 * none exists; HelpersTest also uses it.
	 */
	static <V extends View> V find(View view, Class<V> type) {
		if (type.isInstance(view)) return type.cast(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			V found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) return found;
		}
		return null;
	}

	@Test
	public void infoValuesAnswerWhatTheHostKnows() {
		Location fix = new Location("gps");
		fix.setLongitude(116.5);
		fix.setLatitude(39.75);
		fix.setAccuracy(12);
		// The simulated fix becomes the provider's last location, which getInfoValue("location")
		// writes as longitude,latitude,accuracy; the float accuracy 12 appears as "12.0".
		shadowOf((android.location.LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimOperator("46000");
		shadowOf(tm).setDeviceId("860000000000001");
		((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");

		assertEquals("robolectric", device.getInfoValue("model"));
		assertEquals("1.0", device.getInfoValue("versionName"));
		assertEquals("1", device.getInfoValue("versionCode"));
		// The test checks only that the volume value is made of digits, because the actual level
		// depends on the shadowed audio state.
		assertTrue(device.getInfoValue("Volume").matches("\\d+"));
		assertEquals("116.5,39.75,12.0", device.getInfoValue("location"));
		assertEquals("enabled", device.getInfoValue("WifiState"));
		assertEquals("a1b2", device.getInfoValue("androidId"));
		assertEquals("46000", device.getInfoValue("SimOperator"));
		// An info name that Device does not recognise returns an empty string rather than null.
		assertEquals("", device.getInfoValue("nothing"));

		// Before any battery broadcast the level reads "0"; once a sticky ACTION_BATTERY_CHANGED
		// with level 64 is sent and the looper idles, it reads "64".
		assertEquals("0", device.getInfoValue("powerLevel"));
		activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 64));
		lua();
		assertEquals("64", device.getInfoValue("powerLevel"));

		// The IMEI is checked only after READ_PHONE_STATE has been granted to the application
		// shadow.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		assertEquals("860000000000001", device.getInfoValue("IMEI"));
	}

	@Test
	public void namesNetworkScreenAndIds() {
		// Both name lists are comma-joined. Matching ",Line1Number," with commas on both sides
		// shows that the name sits between two other entries of the full list, and it does not
		// appear in the base list.
		assertTrue(Arrays.asList(device.getBaseInfoNames().split(",")).containsAll(Arrays.asList("Volume", "IMEI", "powerLevel")));
		assertTrue(device.getAllInfoNames().contains(",Line1Number,"));
		assertFalse(device.getBaseInfoNames().contains("Line1Number"));
		assertTrue(Arrays.asList("wifi", "3g", "none").contains(device.getNetwork()));
		assertEquals(String.valueOf(activity.getWindowManager().getDefaultDisplay().getWidth()), device.getDeviceWidth());
		assertTrue(Integer.parseInt(device.getDeviceHeight()) > 0);
		// intToIp reads the int low byte first: 0x0401007f gives the bytes 7f, 00, 01, 04, which
		// become 127.0.1.4.
		assertEquals("127.0.1.4", device.intToIp(0x0401007f));
		assertEquals(device.getLocalIpAddress(), device.getIp());
		// genUUID returns 32 lowercase hex digits with no dashes, and a fresh value on each call.
		assertTrue(device.genUUID().matches("[0-9a-f]{32}"));
		assertFalse(device.genUUID().equals(device.genUUID()));
	}

	/**
	 * Resets ShadowDialog so that getLatestDialog returns this call's dialog, or null if none was
	 * shown; lua() runs the UI work that showDialog posted.
	 */
	AlertDialog shownDialog(int type, int handler) {
		ShadowDialog.reset();
		device.showDialog("Title", "Message", type, handler);
		lua();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void messageBoxesAnswerConfirmAndCancelOnce() {
		// Type 0 shows a single button. Its label sits on the negative button, the positive button
		// is GONE, and the dialog cannot be cancelled. Clicking calls handler 5 with 1 and then
		// removes the handler.
		AlertDialog ok = shownDialog(0, 5);
		assertFalse(shadowOf(ok).isCancelable());
		assertEquals("确认", ok.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		assertEquals(View.GONE, ok.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		ok.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(Arrays.asList("call 5 1", "remove 5"), lua());

		AlertDialog okCancel = shownDialog(1, 6);
		assertEquals("Message", shadowOf(okCancel).getMessage().toString());
		okCancel.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Entries 0 and 1 are from the first dialog, so this dialog's two lines are at indices 2
		// and 3; in type 1 the positive button answers 0.
		assertEquals(Arrays.asList("call 6 0", "remove 6"), lua().subList(2, 4));

		// Type 2 moves the label from the negative button to the positive button, and clicking it
		// answers 1.
		AlertDialog swapped = shownDialog(2, 7);
		assertEquals("确认", swapped.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		swapped.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(Arrays.asList("call 7 1", "remove 7"), lua().subList(4, 6));

		// Type 3 shows no dialog at all.
		assertNull(shownDialog(3, 8));
	}

	/**
	 * Opens the input box with title "Name", initial text "old" and handler 9, then returns its
	 * emoji-capable edit field.
	 */
	EmojiconEditText inputBox(int inputMode, int inputFlag, int maxLength) {
		ShadowDialog.reset();
		device.showInputBoxDialog("Name", "old", inputMode, inputFlag, 1, maxLength, 9);
		lua();
		return find(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView(), EmojiconEditText.class);
	}

	@Test
	public void inputBoxGivesTypedTextOrNothing() {
		// Mode 2 with flag 1 gives a signed number field with no suggestions. A maxLength of 4
		// cuts "123456" to "1234", and the negative button sends that text to handler 9.
		EmojiconEditText edit = inputBox(2, 1, 4);
		assertEquals("old", edit.getText().toString());
		assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, edit.getInputType());
		edit.setText("123456");
		assertEquals("1234", edit.getText().toString());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(Arrays.asList("call 9 1234", "remove 9"), lua());

		// With flag 0 the numeric mode becomes a number password and the text is masked. Mode 4
		// with flag 0 gives a text password. Mode 6 answered through the positive button sends an
		// empty string.
		edit = inputBox(2, 0, 0);
		assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_VARIATION_PASSWORD, edit.getInputType());
		assertTrue(edit.getTransformationMethod() instanceof PasswordTransformationMethod);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, inputBox(4, 0, 0).getInputType());
		inputBox(6, 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(Arrays.asList("call 9 ", "remove 9"), lua().subList(2, 4));

		// Mode 0 with flag 2 gives multi-line text with capitalised words. Pressing the IME done
		// action sends the text and dismisses the dialog, just as the confirm button does.
		edit = inputBox(0, 2, 0);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_WORDS, edit.getInputType());
		edit.setText("Hi you");
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(Arrays.asList("call 9 Hi you", "remove 9"), lua().subList(4, 6));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void editBoxShowsTheEngineDialog() {
		// Device hands this box to the engine's Cocos2dxEditBoxDialog, which shows the title and
		// the initial text.
		device.showEditTextDialog("Nick", "Bob", 6, 1, 1, 10, 3);
		lua();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof Cocos2dxEditBoxDialog && dialog.isShowing());
		assertEquals("Nick", shadowOf(dialog).getTitle().toString());
		assertEquals("Bob", find(dialog.getWindow().getDecorView(), EditText.class).getText().toString());
	}

	@Test
	public void webViewOpensPlacedOrCentredAndCloses() {
		// The four numbers become the width, height, left margin and top margin of the view's
		// FrameLayout parameters, and Device itself is exposed to page scripts as "Android".
		device.openWebView("http://localhost/page", 300, 200, 10, 20);
		lua();
		WebView placed = find(activity.getWindow().getDecorView(), WebView.class);
		FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) placed.getLayoutParams();
		assertEquals(Arrays.asList(300, 200, 10, 20), Arrays.asList(p.width, p.height, p.leftMargin, p.topMargin));
		assertEquals("http://localhost/page", shadowOf(placed).getLastLoadedUrl());
		assertSame(device, shadowOf(placed).getJavascriptInterface("Android"));
		WebViewClient client = shadowOf(placed).getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(placed, "http://localhost/next"));
		assertTrue(client.shouldOverrideUrlLoading(placed, "http://elsewhere.test/"));
		assertEquals("http://localhost/next", shadowOf(placed).getLastLoadedUrl());
		lua();
		assertEquals("http://elsewhere.test/", shadowOf(activity).getNextStartedActivity().getDataString());

		// Opening a second page detaches the first view. A position of -1,-1 centres the new view
		// with Gravity.CENTER instead of using margins.
		device.openWebView("http://localhost/centre", 300, 200, -1, -1);
		lua();
		assertNull(placed.getParent());
		WebView centred = find(activity.getWindow().getDecorView(), WebView.class);
		assertEquals(Gravity.CENTER, ((FrameLayout.LayoutParams) centred.getLayoutParams()).gravity);

		// executeScript reaches Lua as a global executeScript call carrying the script text, and
		// closeWebView removes the view from the window.
		device.executeScript("hello()");
		device.closeWebView();
		assertEquals(Arrays.asList("global executeScript hello()"), lua());
		assertNull(find(activity.getWindow().getDecorView(), WebView.class));
	}

	/**
	 * Returns the file's POSIX mode as a string such as "rw-r--r--"; an IOException fails the
	 * test.
	 */
	static String mode(File file) {
		try {
			return PosixFilePermissions.toString(Files.getPosixFilePermissions(file.toPath()));
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void urlsRestartAndApks() throws Exception {
		device.openUrl("http://localhost/news");
		lua();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://localhost/news", view.getDataString());

		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		long before = System.currentTimeMillis();
		// Param1 is a delay in seconds, so 2.5 schedules the alarm 2500 ms ahead. Taking the clock
		// before and after the call bounds the trigger time. The alarm's intent carries Param2 as
		// its URL.
		device.delayOpenUrl(new JSONObject("{\"Param1\":2.5,\"Param2\":\"http://localhost/later\"}"));
		lua();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertTrue(alarm.getTriggerAtMs() >= before + 2500 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 2500);
		assertEquals("http://localhost/later", shadowOf(alarm.operation).getSavedIntent().getDataString());

		assertTrue(shadowOf(alarm.operation).isImmutable());

		// restartApp schedules an alarm at least 1600 ms after the test began, aimed at the
		// current activity's component; peek leaves that alarm in the queue.
		activity.setIntent(new Intent(activity, AppActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
		device.restartApp();
		alarm = alarms.peekNextScheduledAlarm();
		assertTrue(alarm.getTriggerAtMs() >= before + 1600);
		assertEquals(activity.getComponentName(), shadowOf(alarm.operation).getSavedIntent().getComponent());

		// The directory name contains a space, and createTempFile makes the file rw-------.
		// installApp widens the mode to rw-r--r-- off the main thread, so the test polls for the
		// change before checking the install intent.
		File notApk = Files.createTempFile(Files.createTempDirectory("apk dir"), "update", ".apk").toFile();
		Files.write(notApk.toPath(), "not an apk".getBytes());
		device.installApp(notApk.getPath());
		waitFor(() -> !mode(notApk).equals("rw-------"));
		assertEquals("rw-r--r--", mode(notApk));
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("file://" + notApk.getPath(), install.getDataString());
		// checkApkFile rejects a file whose content is not an APK.
		assertFalse(device.checkApkFile(notApk.getPath()));
	}
}
