/*
 * Handles a push alarm firing or a button press on a push notification, using the id, action,
 * type, title, message and url stored in the intent's "data" bundle. Every case first cancels the
 * alarm for the id. Action 3 reschedules the push, action 2 drops it, and any other action shows
 * it with its type advanced.
 */
package com.ralsadex.usercare.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.usercare.business.push.MyPushAlarmManager;
import com.ralsadex.usercare.business.push.notification.PushNotifier;

@SuppressLint("NewApi")
public class MyPushAlarmReciver extends BroadcastReceiver {
	final String tag = "MyPushAlarm";
	final String logPrefix ="MING.LI \n";


    @Override
    public void onReceive(Context context, Intent intent) {
        NLog.e(tag, logPrefix+"MyPushAlarmReciver recived");
        int notifyId = 0;
        int notifyAction = 0;
        String title = "";
        String message = "";
        String url = "";
        int type = 0;
        Bundle notifyBundle = intent.getBundleExtra("data");
        // With no bundle the url stays empty, so only the first branch runs and the later code
        // never touches a null bundle.
        if (notifyBundle != null){
                notifyId = notifyBundle.getInt("id", 0);
                notifyAction = notifyBundle.getInt("action",0);
                title = notifyBundle.getString("title");
                message = notifyBundle.getString("message");
                url = notifyBundle.getString("url");
                type = notifyBundle.getInt("type", 0);
        }
        NLog.e(tag,logPrefix+"MyPushAlarmReciver data with title = %s and message = %s and url = %s and notifyId = %s and type = %s and action = %s", title, message, url, notifyId, type, notifyAction);

        if (TextUtils.isEmpty(url)) {
	        MyPushAlarmManager.getInstance().cancelAlarm(notifyId, context);
        }else{
	        MyPushAlarmManager.getInstance().cancelAlarm(notifyId, context);
	        if(notifyAction==3){
	        	NLog.e(tag,logPrefix+"点击了通知栏上的later按钮 進入reciver");
		        PushNotifier.create().cancelNotification(notifyId);
		        // Resetting action to 0 sends the rescheduled alarm down the timer branch when it
		        // fires. Type 5 is neither 4 nor 6, so it stays 5 and is shown as it is.
		        notifyBundle.putInt("type",5);
		        notifyBundle.putInt("action",0);
		        MyPushAlarmManager.getInstance().scheduleAlarm(context, 21600000L, notifyBundle);
	        }else if(notifyAction==2){
		        NLog.e(tag,logPrefix+"点击了通知栏上的no thanks按钮 進入reciver");
		        PushNotifier.create().cancelNotification(notifyId);
				MyPushAlarmManager.getInstance().cancelAlarm(notifyId,context);
	        }else{
	        	NLog.e(tag,logPrefix+"定时器时间到了进入的reciver");
		        // Type 4 becomes 5 and type 6 becomes 4; any other type is shown unchanged.
		        if(type==4){
			        notifyBundle.putInt("type",5);
		        }else if(type==6){
			        notifyBundle.putInt("type",4);
		        }
		        PushNotifier.create().showPush(context,notifyBundle);
	        }
        }
    }

}
