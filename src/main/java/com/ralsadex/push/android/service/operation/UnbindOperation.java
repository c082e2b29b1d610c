/*
 * Asks the push API to unbind a channel. execute takes appKey, expires, userId, channelId and
 * appId from its parameters. The JSON body's method field is "unBindChannel", while the
 * HttpRequest itself carries "unBindToken". The body is encrypted with the Base64-decoded appKey
 * and posted as the "data" form field with an UnbindListener attached. Results reach the caller
 * only through the constructor's callback, since execute returns null on every path.
 */
package com.ralsadex.push.android.service.operation;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import com.ralsadex.push.android.crypto.AesEncryptor;
import com.ralsadex.push.android.service.HttpRequest;
import com.ralsadex.push.android.service.net.Network;

final public class UnbindOperation extends BaseOperation {
	
	public UnbindOperation(
			final Context context,
			final PushRegistration callback) {
		super(context, callback);
		
	}

	@Override
	public final PushRegistration execute(
			final Network<HttpRequest> network, 
			final PushRegistration parameters) {
		
		PushRegistration complete = null;
		// Null parameters skip the request entirely and the callback is never called.
		if (parameters != null) {
			final String appKey = parameters.appKey;
			final String expires = parameters.expires;
			final String userId = parameters.userId;
			final String channelId = parameters.channelId;
			final String appId = parameters.appId;
			final String url = "http://push-api.example/pushApi";
			String method = "unBindToken";
			final HttpRequest request = new HttpRequest(0, url, method, appId);
			
			JSONObject responseJson = new JSONObject();
			String params = "";
			String paramBase64 = "";
			try {
				responseJson.put("method", "unBindChannel");
				responseJson.put("userId", userId);
				responseJson.put("expires", expires);
				responseJson.put("channelId", channelId);
				params = responseJson.toString();
				// Unlike the response report, the key is taken straight from the parameters.
				byte[] appKeyData = Base64.decode(appKey, Base64.DEFAULT);
				try {
					paramBase64 = AesEncryptor.encrypt(params, appKeyData);
					//如果是加号需要如此替换，否则会被后台自动替换成空格
					paramBase64 = paramBase64.replace("+", "%2B");

				} catch (Exception e) {
					e.printStackTrace();
					complete = new PushRegistration();
					complete.success = false;
					complete.error = "Encrypt Exception";
					// Encryption failure reports code 1 with "Encrypt Exception" to the callback
					// and stops before any network call.
					getCallback().onComplete(1, complete);
					return null;
				}


				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.d("UnbindOperation", "paramBase64="+paramBase64);
			complete = new PushRegistration();
			final BasicNameValuePair data = new BasicNameValuePair(
					"data", paramBase64);
			final List<NameValuePair> paramList = new ArrayList<>();
			paramList.add(data);
			request.setParams(paramList);

			request.setListener(new UnbindListener(this, parameters));
			// Here the callback hears only a false result, with code 1 and "Server IO Exception";
			// on a true result this method reports nothing itself.
			if (!request.handleResponse(network.execute(request))) {
				complete.success = false;
				complete.error = "Server IO Exception";
				getCallback().onComplete(1, complete);
			}
		}
		
		return null;
	}

}
