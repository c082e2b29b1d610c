/*
 * Receives push messages and registration events from the GCM client base class. A message is
 * dropped when its id matches the last id kept in preferences. Otherwise it is shown as a
 * notification, unless it arrives more than twenty minutes after its scheduled show time. A new
 * registration id is handed to a registration service.
 */
package com.ralsadex.usercare.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcmn.RegistrationIntentService;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.util.PrefsUtils;
import com.ralsadex.usercare.business.push.notification.PushNotifier;
import com.ralsadex.usercare.util.LocaleUtils;
import com.ralsadex.usercare.util.ServiceStarter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;

public class GCMIntentService extends GCMBaseIntentService {
    /**
     * Compared with the intent's "from" extra at the end of onMessage; it only changes which line
     * gets logged.
     */
    private String senderId = "YOUR_GCM_SENDER_ID";

    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
        NLog.i("GCMIntentService", "JOHN.DOE \nsenderId = %s", "YOUR_GCM_SENDER_ID");
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        NLog.i("GCMIntentService", "JOHN.DOE \nonMessage ");
        Bundle extra = intent.getExtras();
        if (extra != null && !extra.isEmpty()) {
            long receiverTime = System.currentTimeMillis();
            long showDateTime = System.currentTimeMillis();
            String showDateStr = "";
            try {
                // saveId is read before the new id is written, so the duplicate check below
                // compares against the previous message's id. Example: with "42" stored, an
                // incoming "42" returns early, while an incoming "43" is saved and shown.
                String saveId = PrefsUtils.loadPrefString(getApplicationContext(), "push_message_id", "");
                String pushId = extra.getString("id");
                if (!TextUtils.isEmpty(pushId) && !pushId.equals(saveId)) {
                    //只保存最新的id
                    PrefsUtils.savePrefString(getApplicationContext(), "push_message_id", pushId);
                }

                if (!TextUtils.isEmpty(pushId) && (!TextUtils.isEmpty(saveId) && pushId.equals(saveId))) {
                    // This return leaves onMessage entirely, so a duplicate also skips the extras
                    // logging and the sender check.
                    return;
                }

                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                        LocaleUtils.getLocale());
                if (extra.containsKey("showTime")) {
                    showDateStr = extra.getString("showTime");
                    if (!TextUtils.isEmpty(showDateStr)) {
                        // Parsed in the device's default time zone; a parse failure is caught
                        // below and showDateTime stays at the receipt time.
                        Date showStartDate = formatter.parse(showDateStr);
                        showDateTime = showStartDate.getTime();
                    }
                }
                Date curDate = new Date(System.currentTimeMillis());
                String str = formatter.format(curDate);

                NLog.e("GCMIntentService", "current date: " + str + " show date:" + showDateStr + " receiverTime: " + receiverTime + " showDateTime: " + showDateTime);

            } catch (Exception e) {
                e.printStackTrace();
            }

            //receiverTime距离 showDateTime本地时间20分钟以后不显示
            if (receiverTime <= showDateTime + 1200000L) {
                showNotification(extra, showDateTime);
            }

            Set<String> keys = extra.keySet();
            for (String key : keys) {
                Object o = extra.get(key);
                NLog.i("GCMIntentService", "onMessage extra: %s = %s", key, o);
            }
        }


        String from = intent.getStringExtra("from");
        if (!TextUtils.isEmpty(from) && from.equals(senderId)) {
            NLog.w("GCMIntentService", "---- PushHelper.parseMessage ----");
        } else {
            NLog.w("GCMIntentService", "from is empty");
        }
    }

    @Override
    public void onError(Context context, String errorId) {
        NLog.i("GCMIntentService", "JOHN.DOE \nGCM Received error: %s", errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        NLog.i("GCMIntentService", "JOHN.DOE \nGCM Received recoverable error: %s", errorId);
        // Passes on the base class's decision about whether to retry.
        return super.onRecoverableError(context, errorId);
    }

    @Override
    protected void onRegistered(Context context, String regId) {
        NLog.i("GCMIntentService", "JOHN.DOE \nGCM Device registered: regId = %s", regId);

        // The action string and the "token" extra match those RegistrationIntentService2 reads on
        // its register path.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        intent.setAction("com.ralsadex.usercare.intent.push.register");
        intent.putExtra("token", regId);
        ServiceStarter.startService(this, intent);
    }

    @Override
    protected void onUnregistered(Context context, String regId) {
        NLog.i("GCMIntentService", "JOHN.DOE \nGCM Device unregistered: regId = %s", regId);
    }

    /**
     * @param showTime 开始显示的时间
     */
    private void showNotification(Bundle extra, long showTime) {
        Bundle bundle = new Bundle();
        bundle.putString("title", extra.getString("title"));
        bundle.putString("message", extra.getString("description"));
        bundle.putString("url", extra.getString("url"));
        try {
            // A missing or non-numeric id makes parseInt throw, so the bundle is sent without an
            // "id" entry.
            bundle.putInt("id", Integer.parseInt(extra.getString("id")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        bundle.putLong("needPushTime", showTime);
        bundle.putInt("type", 6);
        PushNotifier.create().showPush(this, bundle);
    }

}
