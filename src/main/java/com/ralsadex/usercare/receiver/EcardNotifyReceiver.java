/*
 * Routes e-warranty card notification broadcasts when the e-warranty display switch is on. An
 * alarm broadcast is forwarded to EcardNotifyIntentService with its alarm time. A notification
 * event broadcast is dispatched by its event name to open the activation guide, cancel the
 * notification, or also cancel all e-card alarms. Senders must use the public action and key
 * strings for their intents to be recognised.
 */
package com.ralsadex.usercare.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.usercare.app.NotifyConstants;
import com.ralsadex.usercare.service.ecard.EcardNotifyHelper;
import com.ralsadex.usercare.service.ecard.EcardNotifyIntentService;
import com.ralsadex.usercare.ui.activity.ecard.EcardActivationGuideActivity;
import com.ralsadex.usercare.util.FeatureSwitches;
import com.ralsadex.usercare.util.ServiceStarter;

/**
 * 电子保单用户
 */
public class EcardNotifyReceiver extends BroadcastReceiver {

    private String logTag = "EcardNotifyReceiver";

    public static String actionNotification = "com.ralsadex.usercare.ECARD_ACTION_NOTIFICATION";
    public static String actionNotificationEvent = "com.ralsadex.usercare.ECARD_ACTION_NOTIFICATION_EVENT";

    public static String alarmTimeKey = "com.ralsadex.usercare.ecard.alarm_time";

    //必须有Intent才能接收广播，否则认为是没有intent
    @Override
    public void onReceive(Context context, Intent intent) {
        NLog.i(logTag,"EcardNotifyReceiver : receive start");
        if(FeatureSwitches.isEwarrantyDisplayEnabled()) {
            if(intent!=null){
                String action = intent.getAction();
                // An action other than these two is ignored.
                if (actionNotification.equals(action)) {
                    forwardToService(context, intent);
                    NLog.i(logTag,"EcardNotifyReceiver : receive ECARD_NOTIFY_RECEIVER_ACTION");
                } else if (actionNotificationEvent.equals(action)) {
                    String event=intent.getStringExtra("notify_event");
                    // A missing id defaults to 0, which is passed to NotificationManager.cancel as
                    // it is.
                    int notificationId=intent.getIntExtra("notify_id",0);
                    dispatchEvent(context, event,notificationId);
                }
            }
        }
    }

    /**
     * 构造意图调用Service进行业务处理
     * @param intent
     * @param context
     */
    private void forwardToService(Context context, Intent intent) {
        Intent realIntent = new Intent(EcardNotifyIntentService.ALARM_ACTION);
        // Setting the package keeps this implicit intent from resolving to a service in another
        // app.
        realIntent.setPackage(context.getPackageName());
        // A missing alarm time is forwarded as 0.
        long alarmTime = intent.getLongExtra(alarmTimeKey, 0);
        realIntent.putExtra(EcardNotifyIntentService.ALARM_TIME_EXTRA, alarmTime);
        ServiceStarter.startService(context, realIntent);
    }

    /**
     * 点击事件分发
     * @param context
     * @param notifyEvent
     */
    private void dispatchEvent(Context context, String notifyEvent,int notificationId) {
        NLog.i(logTag,"EcardNotifyReceiver : dispatchEvent ECARD_NOTIFY_RECEIVER_ACTION");
        // The delete and later events do the same thing: each cancels only the notification. A
        // null or unknown event matches no branch and does nothing, because equals is called on
        // the constants.
        if (NotifyConstants.ActionNames.contentClickAction.equals(notifyEvent)) {
            NLog.i(logTag,"EcardNotifyReceiver : dispatchEvent NOTIFY_ACTION_CONTENT_CLICK");
            openActivationGuide(context);
        } else if (NotifyConstants.ActionNames.deleteAction.equals(notifyEvent)) {
            NLog.i(logTag,"EcardNotifyReceiver : dispatchEvent NOTIFY_ACTION_DELETE");
            cancelNotification(context, notificationId);
        } else if (NotifyConstants.ActionNames.laterClickAction.equals(notifyEvent)) {
            NLog.i(logTag,"EcardNotifyReceiver : dispatchEvent NOTIFY_ACTION_LATER_CLICK");
            cancelNotification(context, notificationId);
        } else if (NotifyConstants.ActionNames.noneClickAction.equals(notifyEvent)) {
            NLog.i(logTag,"EcardNotifyReceiver : dispatchEvent NOTIFY_ACTION_NONE_CLICK");
            //取消所有闹钟
            EcardNotifyHelper.cancelAllAlarms(context);
            cancelNotification(context, notificationId);
        }
    }

    private void openActivationGuide(Context context) {
        Intent intent = new Intent(context, EcardActivationGuideActivity.class);
        // An activity started from a receiver's context, which has no activity task, needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("ecardFromType", 1);
        context.startActivity(intent);
    }


    private void cancelNotification(Context context,int notifyId) {
        NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancel removes only a notification this app posted under the same id with no tag.
        nManager.cancel(notifyId);
    }

}
