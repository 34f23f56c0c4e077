/*
 * Connects in-app billing to the plugin layer. configDeveloperInfo reads the callback id, public
 * key, language and pay URL, then initSdk builds an IabHelper and starts its asynchronous setup.
 * payForProduct launches the purchase flow on the UI thread. mPurchaseFinishedListener then
 * reports through onPayResult either code 0 with the purchase JSON and signature, or code 1 with
 * the helper's message, and consumes a successful purchase. onActivityResult passes activity
 * results to the helper so the flow can finish. Separately, dealPaySuccess posts purchase fields
 * to payUrl from a background thread, and mHelper is null before initSdk and after onDestroy.
 */
package com.dalrador.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.cocos2dx.lib.Plugin;
import org.cocos2dx.plugin.base.BridgeCode;
import org.cocos2dx.plugin.net.NetUtils;
import org.cocos2dx.plugin.util.IabHelper;
import org.cocos2dx.plugin.util.IabResult;
import org.cocos2dx.plugin.util.Inventory;
import org.cocos2dx.plugin.util.Purchase;
import org.json.JSONException;
import org.json.JSONObject;

public class IAPGooglePlay extends Plugin {
	static final String TAG = "IAPGooglePlay";
	
	static boolean bDebug = false;
	
	private static IAPGooglePlay sInstance;
	/**
	 * Passed to launchPurchaseFlow so that handleActivityResult can tell the purchase flow's
	 * result apart from other activity results.
	 */
	static final int RC_REQUEST = 10001; // 调起iabHelper时需要一个requestCode
	
	IabHelper mHelper; // The helper object

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogD("onActivityResult(" + requestCode + ", " + resultCode + ", data)");

		if (mHelper != null) {
			// handleActivityResult returns false for results that are not from the purchase flow,
			// and those go to the superclass instead.
			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
			} else {
				Log.d("onActivityResult", "onActivityResult handled by IABUtil.");
			}
		    // Clears the helper's busy flag after every result so the next purchase or query is
		    // not rejected.
		    mHelper.flagEndAsync();
		}
	}
    
	public void refreshPurchases(){
		// Before initSdk this does nothing; otherwise the inventory listener re-reports the
		// purchase of mPurchasedSku if it is still owned.
		if (mHelper != null) mHelper.queryInventoryAsync(mGotInventoryListener);
	}
	
	/**
	 * Accepts every purchase: the payload is read but never compared with anything.
	 */
	boolean verifyDeveloperPayload(Purchase p) {
		p.getDeveloperPayload();
		return true;
	}
	
	private void payResult(int ret, String msg) {
		onPayResult(mPayResultFuncId, ret, msg);
	}
	
	/**
	 * Reports false both when there is no active network and when the check throws.
	 */
	private boolean networkReachable() {
		boolean bRet = false;
		try {
			ConnectivityManager conn = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = conn.getActiveNetworkInfo();
			if (netInfo == null) {
				bRet = false;
			} else {
				bRet = netInfo.isAvailable();
			}
		} catch (Exception e) {
			LogE("Fail to check network status", e);
		}
		LogD("NetWork reachable : " + bRet);
		return bRet;
	}
	 		
	@Override
	public void setDebugMode(boolean debug) {
		bDebug = debug;
		if (mHelper != null) {
			mHelper.enableDebugLogging(debug);
		}
	}

	
	@Override
	public void payForProduct(JSONObject pdInfo) {
		// With no helper, the first call only starts setup and drops this request, so the caller
		// must pay again once setup has finished.
		if (mHelper == null) {
			initSdk();
		}else{
			
			try {
				// Reads the key as spelled ("producetId"). extraData becomes the developer
				// payload, and a missing key only prints the error with no pay result sent.
				final String iapId = pdInfo.getString("producetId");
				final String iapSecKey = pdInfo.getString("extraData");
				
			    // Uses the activity set by initSdk; the purchase flow has to start on the UI
			    // thread.
			    sInstance.mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							mHelper.launchPurchaseFlow(mActivity, iapId, RC_REQUEST,
									mPurchaseFinishedListener, iapSecKey);
						} catch (IllegalStateException e) {
							LogD("Please retry in a few seconds.");
							// An IllegalStateException here means the helper is still busy;
							// clearing the flag lets a retry go through.
							mHelper.flagEndAsync();
						}
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	 /**
	  * Set on a successful purchase and cleared by payEnd; the inventory listener reads it.
	  */
	 String mPurchasedSku = null;

	 IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IabResult result,
					Inventory inventory) {
				Log.d(TAG, "Query inventory finished.");
				
				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null) return;
				
				// Is it a failure?
				if (result.isFailure()) {
					Log.e(TAG, "Failed to query inventory: " + result);
					return;
				}
				
				Log.d(TAG, "Query inventory was successful.");	

				// Report a pending purchase of the current sku, if any
				if(mPurchasedSku != null){
					Purchase purchase = inventory.getPurchase(mPurchasedSku);
					if (purchase != null) {
						succeedPurchase(result.getMessage(), purchase);
					}
				}
			}
		};
	
	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
		{
			Log.d("BillingBridgeActivity", "Purchase finished: " + result + ", purchase: " + purchase);

			// Matched on the result's text; this branch closes the activity without sending any
			// pay result.
			if (result.toString().contains("Item Already Owned"))
			{
				// means the item is already owned
				sInstance.mActivity.finish();
			}else if (result.isFailure()) {
				Log.d(TAG, "Error purchasing: " + result);
				failPurchase(result.getMessage());
			}        
			else {
				Log.d(TAG, "Success!");
				mPurchasedSku=purchase.getSku();
				succeedPurchase(result.getMessage(), purchase);
				// Consuming lets the same product be bought again; the result goes only to
				// mConsumeFinishedListener, which logs it.
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			}
		}
	};

	/**
	 * Sends code 0 with {"purchase_data": original JSON, "signature": signature}; msg is not used,
	 * and a null purchase is only logged, with no callback.
	 */
	void succeedPurchase(String msg, Purchase info){     
	    if (info == null) {
	        Log.e(TAG, "ERROR: purchase == null");        
	    } else {   
			String purchase_data = info.getOriginalJson();
			String signature = info.getSignature();
			JSONObject jb = new JSONObject();
			try {
				jb.put("purchase_data",purchase_data);
				jb.put("signature",signature);
				onPayResult(mPayResultFuncId,
					        0,
					        jb.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    }
	}
	/**
	 * Code 1 marks failure, and the helper's message is passed through as is.
	 */
	void failPurchase(String msg){
		onPayResult(mPayResultFuncId,
                1,
                msg);
	}
	
    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
        Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

        if (result.isSuccess()) {
            Log.d(TAG, "Consumption successful. Provisioning.");
        }
        else {
            Log.e(TAG, "Error while consuming: " + result);
        }
        // setWaitScreen has an empty body, so this has no effect.
        setWaitScreen(false);
        Log.d(TAG, "End consumption flow.");
        }
    };

	void setWaitScreen(boolean b) {
		// Bridge 中没有UI
	}
    
	/**
	 * base64EncodedPublicKey must be set before this runs, normally by configDeveloperInfo.
	 */
	public void initSdk() {
		mActivity = this.mMainActivity;
		sInstance = this;
		mContext = mActivity.getApplicationContext();

		// Create the helper, passing it our context and the public key to verify signatures with
		Log.d(TAG, "Creating IAB helper.");
		mHelper = new IabHelper(mActivity, base64EncodedPublicKey);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		Log.d(TAG, "Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				// A failed setup is only logged; mHelper stays non-null, so payForProduct still
				// tries to launch.
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					Log.d(TAG, "该手机不支持Google支付!");
					return;
				}
			}
		});



	}
	/**
	 * Callback id used for every onPayResult; it stays 0 until configDeveloperInfo reads
	 * "callBack".
	 */
	private int mPayResultFuncId = 0;
	private String language = "";
	
	@Override
	public void configDeveloperInfo(JSONObject devInfo) {
		// Keys are read in order, so a missing key leaves it and every later field unchanged, and
		// initSdk still runs.
		try {
    	    mPayResultFuncId = devInfo.getInt("callBack");
    	    base64EncodedPublicKey = devInfo.getString("googlePlayAppKey");
    	    language = devInfo.getString("language");
			payUrl  = devInfo.getString("payUrl");
    	} catch (Exception e) {
    	    LogE("Developer info is wrong!", e);
    	}
		initSdk();
	}
	
	@Override
    public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (mHelper != null) mHelper.dispose();
        // After this, onActivityResult and refreshPurchases do nothing and the listeners return
        // early, while payForProduct would set up again.
        mHelper = null;
    }

	private Activity mActivity;
    Context mContext;
    private String base64EncodedPublicKey = "YOUR_GOOGLE_PLAY_PUBLIC_KEY";

    private Context getContext() {
		return mContext;
	}
	
    /**
     * Built by dealPaySuccess and read by PollingThread when it posts.
     */
    List<NameValuePair> params = null;
    
    private String payUrl = "";
    
    
    
	public void payEnd() {
		mPurchasedSku = null;
	}
	
	public void dealPaySuccess(Purchase info) {
		int purchase_state = info.getPurchaseState();
		// Only purchase state 0 goes further; other states do nothing.
		if (purchase_state == 0) {
			JSONObject temp = new JSONObject();
			String originalJson = info.getOriginalJson();
			String signature = info.getSignature();
			Map<String, String> map = new HashMap<>();
			map.put("originalJson", originalJson);
			map.put("signature", signature);
			
			// Entries in BridgeCode.payMap overwrite originalJson or signature if they share a
			// key.
			for(String key : BridgeCode.payMap.keySet()){
				map.put(key, BridgeCode.payMap.get(key));
			}
			
			try {
				for (Map.Entry<String, String> entry : map.entrySet()) {
					temp.put(entry.getKey(), entry.getValue());
				}

				// The pairs come from the JSON object's keys, so their order follows that object
				// and not the map.
				Iterator<?> it = temp.keys();

				params = new ArrayList<>();
				// 构造post请求参数集合
				while (it.hasNext()) {
					String key = it.next().toString();
					String value = temp.getString(key);
					params.add(new BasicNameValuePair(key, value));
				}
				Log.d("params.", params + ",");
				new Thread(new PollingThread()).start();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	// Submits the order to the server, retrying every second until the request goes through
	class PollingThread implements Runnable {
		@Override
		public void run() {
			// Keeps going until checkGoogleOrder returns 0, sleeping one second between tries;
			// there is no retry limit.
			while (checkGoogleOrder() < 0) {
				SystemClock.sleep(1000);
			}
		}

		public int checkGoogleOrder() {
			try {
				// Any reply, even one other than "ok", returns 0 and ends the loop; only an
				// exception counts as failure.
				String ret = NetUtils.GoogleHttpPost(payUrl, params);
				Log.e("FUCK", "server------" + ret);
				// 判断提交信息是否成功
				if (ret.equals("ok")) {
					Log.d("提交订单成功", "提交订单成功");
				}
				return 0;
			} catch (Exception e) {
				Log.e("提交订单失败", "提交订单失败");
				return -1;
			}
		}

	}
	@Override
	public void onStart() {
		super.onStart();
	}

}
