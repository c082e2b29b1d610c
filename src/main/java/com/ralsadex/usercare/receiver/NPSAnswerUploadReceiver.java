package com.ralsadex.usercare.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralsadex.base.utils.PreferenceUtils;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.usercare.business.nps.NpsUploadTask;

/**
 * Sends the NPS answer that was saved while offline ("NPS_answer") once the network is back; the
 * upload task clears it when sent.
 */
public class NPSAnswerUploadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String answer = PreferenceUtils.getString(context, "NPS_answer");
        if (NetworkHelper.sharedHelper().isNetworkAvailable() && !TextUtils.isEmpty(answer)) {
            NLog.d("======NPS", "Network connected. Saved NPS answer will be uploaded.");
            new NpsUploadTask(context.getApplicationContext(), answer).execute();
        }
    }
}
