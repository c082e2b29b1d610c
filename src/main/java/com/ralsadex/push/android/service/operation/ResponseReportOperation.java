/*
 * Sends a per-app push count report to the push API. execute looks up the app key stored for the
 * request's appId and builds a JSON body with method "responseReport" and one appId/pushCount
 * entry per AppPushCount. It AES-encrypts the body with the Base64-decoded key and posts it as the
 * single "data" form field. A ResponseReportListener is set on the request, and when
 * handleResponse returns false the returned registration is marked failed with "Server IO
 * Exception".
 */
package com.ralsadex.push.android.service.operation;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ralsadex.push.android.crypto.AesEncryptor;
import com.ralsadex.push.android.service.HttpRequest;
import com.ralsadex.push.android.service.PushPreferences;
import com.ralsadex.push.android.service.data.AppPushCount;
import com.ralsadex.push.android.service.net.Network;

final public class ResponseReportOperation extends BaseOperation {

	public ResponseReportOperation(final Context context,
								   final PushRegistration callback) {
		super(context, callback);
	}

	@Override
	public final PushRegistration execute(Network<HttpRequest> network,
										  PushRegistration parameters) {

		PushRegistration complete = null;
		// A null input returns null and sends nothing.
		if (parameters == null) {
			return complete;
		}

		// appPushCounts must be non-null for the loop below; an empty list still sends an empty
		// "data" array.
		final List<AppPushCount> appPushCountList = parameters.appPushCounts;
		final String appId = parameters.appId;
		// The key comes from PushPreferences for this appId, not from the parameters.
		final String appKey = PushPreferences.getAppKey(getContext(), appId);

		final String url = "http://push-api.example/pushApi";
		String method = "responseReport";
		final HttpRequest request = new HttpRequest(0, url, method, appId);

		JSONObject responseJson = new JSONObject();
		String params = "";
		String paramBase64 = "";
		try {
			responseJson.put("method", method);

			JSONArray jsonResponseAuthorizations = new JSONArray();
			for (final AppPushCount appPushCount : appPushCountList) {
				JSONObject jsonResponseAuthorization = new JSONObject();
				jsonResponseAuthorization.put("appId", appPushCount.getAppId());
				jsonResponseAuthorization.put("pushCount", appPushCount.getPushCount());
				jsonResponseAuthorizations.put(jsonResponseAuthorization);
			}
			responseJson.put("data", jsonResponseAuthorizations);

			params = responseJson.toString();

			Log.d("ResponseReportOperation", "paramStr=" + params);

			byte[] appKeyData = Base64.decode(appKey, Base64.DEFAULT);
			try {
				paramBase64 = AesEncryptor.encrypt(params, appKeyData);
				//如果是加号需要如此替换，否则会被后台自动替换成空格
				paramBase64 = paramBase64.replace("+", "%2B");

			} catch (Exception e) {
				e.printStackTrace();
				// On an encryption failure, execute returns at once with success false and
				// "Encryption Exception", before any network call and without calling the
				// callback.
				complete = new PushRegistration();
				complete.success = false;
				complete.error = "Encryption Exception";
				return complete;
			}


		} catch (JSONException e) {
			// A JSONException is only logged, and the request is still sent with paramBase64 as it
			// stood when the exception was thrown.
			e.printStackTrace();
		}
		Log.d("ResponseReportOperation", "paramBase64="+paramBase64);
		complete = new PushRegistration();
		final BasicNameValuePair data = new BasicNameValuePair(
				"data", paramBase64);
		final List<NameValuePair> paramList = new ArrayList<>();
		paramList.add(data);
		request.setParams(paramList);

		request.setListener(new ResponseReportListener(this));
		// complete is returned in both branches; on a true result its success and error fields
		// keep their PushRegistration defaults.
		if (!request.handleResponse(network.execute(request))) {
			complete.success = false;
			complete.error = "Server IO Exception";
		}

		return complete;
	}

}
