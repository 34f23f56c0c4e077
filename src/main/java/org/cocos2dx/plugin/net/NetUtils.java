package org.cocos2dx.plugin.net;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class NetUtils {
	/**
	 * Posts params as a UTF-8 form and returns the response body; throws when the request does not
	 * go through or the status is not 200.
	 */
	public static String GoogleHttpPost(String url, List<NameValuePair> params) throws Exception {
		HttpPost request = new HttpPost(url);
		// Params are form-encoded as UTF-8, so non-ASCII values arrive unchanged.
		request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		// A new client for every call; no connection state is shared between posts.
		HttpClient httpclient = new DefaultHttpClient();
		HttpResponse response = httpclient.execute(request);
		String body = EntityUtils.toString(response.getEntity(), "UTF-8");
		// Any status but 200, other 2xx codes included, throws with the code in the message.
		if (response.getStatusLine().getStatusCode() != 200) {
			throw new Exception("status " + response.getStatusLine().getStatusCode());
		}
		return body;
	}
}
