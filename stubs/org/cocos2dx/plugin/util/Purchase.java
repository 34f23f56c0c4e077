/*
 * Stand-in for the Google Play in-app billing helper's purchase: the sku and developer payload
 * that were asked for, as the original JSON, with a digest of it in place of the store's
 * signature, in the purchased state (0).
 */
package org.cocos2dx.plugin.util;

import android.util.Base64;

import java.security.MessageDigest;

import org.json.JSONObject;

public class Purchase {
	String mSku;
	String mDeveloperPayload;
	int mPurchaseState = 0;
	String mOriginalJson;
	String mSignature;

	public Purchase(String sku, String developerPayload) {
		mSku = sku;
		mDeveloperPayload = developerPayload;
		try {
			JSONObject o = new JSONObject();
			o.put("productId", sku);
			o.put("purchaseState", mPurchaseState);
			o.put("purchaseTime", System.currentTimeMillis());
			o.put("developerPayload", developerPayload);
			mOriginalJson = o.toString();
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(mOriginalJson.getBytes("UTF-8"));
			mSignature = Base64.encodeToString(digest, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public int getPurchaseState() {
		return mPurchaseState;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	public String toString() {
		return "PurchaseInfo:" + mOriginalJson;
	}
}
