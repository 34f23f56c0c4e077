/*
 * Runs an IAsynDealRun on AsyncTask's background thread and passes its result to an optional
 * IAsynDealDo on the UI thread. doInBackground keeps the runner's value in a field and returns
 * null, and onPostExecute reads that field; a null value skips the doer.
 */
package org.cocos2dx.plugin.net;

import android.content.Context;
import android.os.AsyncTask;

public class AsynDeal extends AsyncTask<String, String, String> {
	
	private Context mContext = null;
	private IAsynDealRun runner = null;
	private IAsynDealDo doer = null;
	/**
	 * Written in doInBackground and read in onPostExecute; AsyncTask orders the two calls.
	 */
	private Object result = null;
	
	public AsynDeal(Context context,IAsynDealRun runner) {
		this.mContext = context;
		this.runner = runner;
	}
	
	public AsynDeal(Context context,IAsynDealRun runner,IAsynDealDo doer){
		this.mContext = context;
		this.runner = runner;
		this.doer = doer;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected String doInBackground(String... arg0) {
		result = this.runner.run();
		return null;
	}

	@Override
	protected void onProgressUpdate(String... progress) {
	}

	@Override
	protected void onPostExecute(String result) {
		// Tasks built without a doer only run in the background
		if(this.result != null && doer != null){
			doer.dealDo(this.result);
		}
	}

}
