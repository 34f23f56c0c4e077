/*
 * Stand-in for the Google Play in-app billing helper (the store is not to be had here). Setup
 * succeeds. launchPurchaseFlow keeps the request; the activity result for its request code
 * answers it: unpaid (a failure) unless a test's own call to grantPurchase granted that sku
 * first. A paid purchase stays owned until it is consumed: queryInventoryAsync answers with the
 * owned ones, and consumeAsync, as the real helper does, finishes later on the main looper.
 * Dispose answers plainly.
 */
package org.cocos2dx.plugin.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	private static final Set<String> sGranted = new HashSet<String>();
	private static final Map<String, Purchase> sOwned = new HashMap<String, Purchase>();

	/** For tests only: the next purchase flow for sku is answered as paid. */
	public static void grantPurchase(String sku) {
		sGranted.add(sku);
	}

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	boolean mDebugLog = false;
	int mRequestCode;
	String mSku;
	String mPayload;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		// Opens no purchase screen, unlike the real helper; only a later handleActivityResult with
		// this request code answers.
		mSku = sku;
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		mPayload = extraData;
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (mPurchaseListener == null || requestCode != mRequestCode) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		if (sGranted.remove(mSku)) {
			Purchase purchase = new Purchase(mSku, mPayload);
			sOwned.put(mSku, purchase);
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		} else {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "Purchase not paid"), null);
		}
		return true;
	}

	public void flagEndAsync() {
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		Inventory inv = new Inventory();
		inv.mPurchaseMap.putAll(sOwned);
		// Answers at once here, whereas the real helper queries on a worker thread and answers
		// later.
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				sOwned.remove(purchase.getSku());
				listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
			}
		});
	}

	public void dispose() {
		mPurchaseListener = null;
	}
}
