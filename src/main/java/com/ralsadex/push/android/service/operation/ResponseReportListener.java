/*
 * Judges the HTTP reply to a response report: a 200 reply with a body counts as success only when
 * its JSON "status" field equals "0".
 */
package com.ralsadex.push.android.service.operation;

import android.util.Log;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

import com.ralsadex.push.android.service.NetworkResponse;
import com.ralsadex.push.android.service.ResponseListener;
import com.ralsadex.push.android.service.net.HttpResponse2;

final class ResponseReportListener implements ResponseListener {

	final ResponseReportOperation onResponse;

	ResponseReportListener(final ResponseReportOperation op) {
		onResponse = op;
	}

	@Override
	public final boolean onResponse2(NetworkResponse response) {

		boolean success = false;
		if (response != null) {
			// Precondition: the response must be an HttpResponse2, or the cast throws
			// ClassCastException.
			HttpResponse2 httpResponse = (HttpResponse2) response;
			
			if (httpResponse.body != null
					&& httpResponse.statusCode == HttpStatus.SC_OK) {
				final String data = new String(httpResponse.body);
				Log.d("ResponseReportOperation", "onResponse() data=" + data);

				try {
					final JSONObject responseJSON = new JSONObject(data);
					final String status = responseJSON.optString("status");
					if ("0".equals(status)) {
						// success
						success = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// The operation's callback gets code 1 only for a missing body or non-200 status;
				// another status value or malformed JSON just returns false.
				onResponse.getCallback().onComplete(1, null);
			}
		}

		return success;
	}

}
