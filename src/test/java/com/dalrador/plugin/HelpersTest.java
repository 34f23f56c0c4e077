/*
 * Tests the small helpers between the plug-ins and Lua: login and pay results, the SDK callback
 * that opens the splash screen, the pay JSON, AsynDeal threading and PluginHelper messages.
 * Results travel through work queued for the GL thread, which under Robolectric runs on the main
 * looper, so nothing reaches Cocos2dxLuaJavaBridge.received until lua() idles it.
 */
package com.dalrador.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lib.Plugin;
import org.cocos2dx.lib.PluginHelper;
import org.cocos2dx.plugin.base.BridgeCode;
import org.cocos2dx.plugin.base.Functions;
import org.cocos2dx.plugin.net.AsynDeal;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class HelpersTest extends LaunchBase {
	@Test
	public void loginAndPayResultsReachLuaOnTheGLThread() {
		launch(AppActivity.class);
		Plugin plugin = new Plugin();
		// A login success is reported with code 1000 and a pay cancel with code 2, each alongside
		// its message.
		plugin.onLoginResult(4, Plugin.LOGINRESULT_SUCCESS, "welcome");
		plugin.onPayResult(5, Plugin.PAYRESULT_CANCEL, "cancelled");
		assertTrue(Cocos2dxLuaJavaBridge.received.isEmpty());
		assertEquals(Arrays.asList("call 4 {\"code\":1000,\"message\":\"welcome\"}",
				"call 5 {\"code\":2,\"message\":\"cancelled\"}"), lua());
	}

	@Test
	public void sdkCallbackOpensTheSplashUntilDestroyed() {
		// While AppActivityEx is alive, an SDK onCallback starts the splash activity. After the
		// activity is destroyed, the same callback starts nothing.
		AppActivityEx activity = launch(AppActivityEx.class);
		SdkListenerManager.getInstance().onCallback();
		android.content.Intent splash = shadowOf(activity).getNextStartedActivity();
		assertEquals(ZhiShangSplashActivityEx.class.getName(), splash.getComponent().getClassName());

		ActivityController<ZhiShangSplashActivityEx> shown = Robolectric.buildActivity(ZhiShangSplashActivityEx.class, splash).setup();
		assertEquals(R.drawable.icon, shadowOf(DeviceTest.find(shown.get().getWindow().getDecorView(), ImageView.class).getDrawable()).getCreatedFromResId());
		// Idling three seconds passes the splash's 2000 ms delay, so the splash has finished.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(shown.get().isFinishing());

		controller.pause().stop().destroy();
		SdkListenerManager.getInstance().onCallback();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void payJsonAsynDealAndMessages() throws Exception {
		// With payMap null the JSON is "{}"; otherwise each map entry becomes a string field.
		// payMap is static, so it is set back to null afterwards.
		BridgeCode.payMap = null;
		assertEquals("{}", Functions.getPayJson());
		BridgeCode.payMap = new HashMap<String, String>();
		BridgeCode.payMap.put("uid", "7");
		BridgeCode.payMap.put("money", "6.00");
		JSONObject json = new JSONObject(Functions.getPayJson());
		assertEquals(2, json.length());
		assertEquals("7", json.getString("uid"));
		assertEquals("6.00", json.getString("money"));
		BridgeCode.payMap = null;

		final List<Thread> threads = new ArrayList<Thread>();
		final List<Object> done = new ArrayList<Object>();
		// AsynDeal runs the first lambda off the main thread and passes its result to the second
		// lambda on the main thread.
		AsynDeal deal = new AsynDeal(null, () -> { threads.add(Thread.currentThread()); return "result"; },
				data -> { threads.add(Thread.currentThread()); done.add(data); });
		deal.execute();
		waitFor(() -> deal.getStatus() == AsyncTask.Status.FINISHED);
		assertNotSame(Looper.getMainLooper().getThread(), threads.get(0));
		assertSame(Looper.getMainLooper().getThread(), threads.get(1));
		assertEquals(Arrays.asList("result"), done);

		// When the work returns null the callback is never called, so done still holds one entry.
		AsynDeal none = new AsynDeal(null, () -> null, data -> done.add(data));
		none.execute();
		waitFor(() -> none.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals(1, done.size());

		Cocos2dxLuaJavaBridge.received.clear();
		// PluginHelper.sendMessage reaches Lua as "message", then the name, then the JSON.
		PluginHelper.sendMessage("login", "{\"uid\":7}");
		assertEquals(Arrays.asList("message login {\"uid\":7}"), lua());
	}
}
