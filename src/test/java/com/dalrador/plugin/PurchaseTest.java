/*
 * Tests IAPGooglePlay's purchase flow. IabHelper's purchases are granted by the test, and the
 * result of the purchase screen is fed in as an activity result. Results reach Lua handler 21 as
 * JSON with a code and a message. Consumption follows a granted purchase, and a separate test
 * checks that the paid order is posted to payUrl until the server answers 200.
 */
package com.dalrador.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.plugin.base.BridgeCode;
import org.cocos2dx.plugin.util.IabHelper;
import org.cocos2dx.plugin.util.Purchase;
import org.json.JSONObject;
import org.junit.Test;

public class PurchaseTest extends LaunchBase {
	/**
	 * The callBack value is the Lua handler for results, and payUrl is where the paid order is
	 * reported.
	 */
	IAPGooglePlay configured(String payUrl) throws Exception {
		launch(AppActivity.class, IAPGooglePlay.class);
		IAPGooglePlay iap = plugin(0);
		iap.configDeveloperInfo(new JSONObject().put("callBack", 21).put("googlePlayAppKey", "key")
				.put("language", "en").put("payUrl", payUrl));
		return iap;
	}

	/**
	 * Requests product gem100 with extraData order-7, then returns RESULT_OK for RC_REQUEST as the
	 * purchase screen would.
	 */
	void askToPay(IAPGooglePlay iap) throws Exception {
		Cocos2dxLuaJavaBridge.received.clear();
		iap.payForProduct(new JSONObject().put("producetId", "gem100").put("extraData", "order-7"));
		shadowOf(controller.get()).callOnActivityResult(IAPGooglePlay.RC_REQUEST, Activity.RESULT_OK, new Intent());
	}

	/**
	 * Expects exactly one call to handler 21 and parses the JSON after its eight-character prefix
	 * "call 21 ".
	 */
	JSONObject pay(IAPGooglePlay iap) throws Exception {
		askToPay(iap);
		List<String> heard = lua();
		assertEquals(1, heard.size());
		assertTrue(heard.get(0).startsWith("call 21 "));
		return new JSONObject(heard.get(0).substring(8));
	}

	@Test
	public void purchaseIsUnpaidUnlessGrantedThenConsumed() throws Exception {
		// Nothing listens on port 1, so no order server is reachable.
		IAPGooglePlay iap = configured("http://127.0.0.1:1/pay");
		final List<String> consumed = new ArrayList<String>();
		iap.mConsumeFinishedListener = (purchase, result) -> consumed.add(purchase.getSku());
		// Without a granted purchase the result is code 1 and nothing is consumed.
		assertEquals(1, pay(iap).getInt("code"));
		assertTrue(consumed.isEmpty());

		IabHelper.grantPurchase("gem100");
		// A granted purchase gives code 0. The message holds purchase_data, with the product id
		// and the extraData as developerPayload, plus a signature, and the purchase is consumed
		// once.
		JSONObject paid = pay(iap);
		assertEquals(0, paid.getInt("code"));
		JSONObject message = new JSONObject(paid.getString("message"));
		JSONObject data = new JSONObject(message.getString("purchase_data"));
		assertEquals("gem100", data.getString("productId"));
		assertEquals("order-7", data.getString("developerPayload"));
		assertNotNull(message.getString("signature"));
		assertEquals(List.of("gem100"), consumed);

		// The purchase has been consumed, so paying again without a new grant gives code 1.
		// Destroying the activity drops the helper.
		assertEquals(1, pay(iap).getInt("code"));
		controller.pause().stop().destroy();
		assertNull(iap.mHelper);
	}

	@Test
	public void refreshReportsAPurchaseUntilItIsConsumed() throws Exception {
		// Refreshing before the queued pay result has run still finds the unconsumed purchase, so
		// Lua gets the same message twice. Once consumption has run, a second refresh reports
		// nothing.
		IAPGooglePlay iap = configured("http://127.0.0.1:1/pay");
		IabHelper.grantPurchase("gem100");
		askToPay(iap);
		iap.refreshPurchases();
		List<String> heard = lua();
		assertEquals(2, heard.size());
		assertEquals(0, new JSONObject(heard.get(0).substring(8)).getInt("code"));
		assertEquals(heard.get(0), heard.get(1));
		Cocos2dxLuaJavaBridge.received.clear();
		iap.refreshPurchases();
		assertTrue(lua().isEmpty());
	}

	@Test
	public void payBeforeConfigurationOnlySetsUp() throws Exception {
		// Before configDeveloperInfo, refresh and pay only create the helper and report nothing to
		// Lua.
		launch(AppActivity.class, IAPGooglePlay.class);
		IAPGooglePlay iap = plugin(0);
		iap.refreshPurchases();
		iap.payForProduct(new JSONObject().put("producetId", "gem100").put("extraData", "x"));
		assertNotNull(iap.mHelper);
		assertTrue(lua().isEmpty());
	}

	@Test
	public void orderReportRetriesUntilTheServerTakesIt() throws Exception {
		// The handler runs on the server's thread, so the list is synchronized. The first post
		// gets a 503 and later posts get a 200.
		final List<String> forms = Collections.synchronizedList(new ArrayList<String>());
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/pay", exchange -> {
			forms.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] body = "ok".getBytes();
			exchange.sendResponseHeaders(forms.size() == 1 ? 503 : 200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			IAPGooglePlay iap = configured("http://127.0.0.1:" + server.getAddress().getPort() + "/pay");
			BridgeCode.payMap = new HashMap<String, String>(Map.of("uid", "u 1", "order", "o&2"));
			Purchase purchase = new Purchase("gem100", "order-7");
			// dealPaySuccess posts the purchase's original JSON and signature, together with every
			// payMap entry, to payUrl.
			iap.dealPaySuccess(purchase);
			waitFor(() -> forms.size() >= 2);
			// Waiting a further 1.5 seconds shows that no third post follows the successful one.
			Thread.sleep(1500);
			assertEquals(2, forms.size());
			Map<String, String> form = new HashMap<String, String>();
			// Decoding the second form returns "u 1" and "o&2" intact, which shows the values were
			// URL-encoded.
			for (String pair : forms.get(1).split("&")) {
				String[] kv = pair.split("=");
				form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
			}
			assertEquals(Map.of("originalJson", purchase.getOriginalJson(), "signature", purchase.getSignature(),
					"uid", "u 1", "order", "o&2"), form);
		} finally {
			server.stop(0);
			BridgeCode.payMap = null;
		}
	}
}
