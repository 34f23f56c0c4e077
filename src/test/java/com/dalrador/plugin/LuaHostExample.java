package com.dalrador.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.cocos2dx.lib.Plugin;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part of a start: launches the app's activity with a game start-up that loads the
 * plug-ins, then calls them as the Lua scripts would and prints what Lua received.
 */
public class LuaHostExample extends LaunchBase {
	@Test
	public void run() {
		// Device is listed first, so plugin(0) is Device.
		launch(AppActivity.class, Device.class, IAPGooglePlay.class, LocationManager.class);
		Device device = plugin(0);
		System.out.println("getInfoValue(\"model\") = " + device.getInfoValue("model"));
		System.out.println("getNetwork() = " + device.getNetwork());
		device.showDialog("Hello", "Quit the game?", 1, 7);
		lua();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// In type 1 the negative button confirms.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // confirm
		lua();
		// Lua then holds the dialog's answer and the pay result.
		device.onPayResult(8, Plugin.PAYRESULT_SUCCESS, "paid");
		System.out.println("Lua received: " + lua());
	}
}
