/*
 * Schedules and cancels one-shot RTC_WAKEUP alarms that fire a broadcast with the action
 * com.ralsadex.usercare.alrmreciver, carrying the push bundle under the extra key data. The
 * PendingIntent for each alarm uses the bundle's id as its request code. That lets scheduleAlarm
 * and cancelAlarm build PendingIntents with the same action and request code for the same id.
 * Callers reach one shared instance through getInstance.
 */
package com.ralsadex.usercare.business.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.usercare.app.MyApplication;

/**
 * alarm manager
 *
 */
public class MyPushAlarmManager {
    final String tag = "MyPushAlarmManager";
    final String logPrefix = "DEV.LOG \n";
    
    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static MyPushAlarmManager instance;
    public static MyPushAlarmManager getInstance() {
        if(instance == null ) {
            instance = new MyPushAlarmManager();
        }
        return instance;
    }
    /**
     * data must be non-null and hold int entries id and type, and a missing entry reads as 0. The
     * caller's bundle is changed, with action set to 0 before it is attached.
     */
    public void scheduleAlarm(Context context,long timeInterval,Bundle data) {        
        
        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new MyIntent("com.ralsadex.usercare.alrmreciver");
        data.putInt("action", 0);
        intent.putExtra("data", data);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(MyApplication.getInstance(), data.getInt("id"), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        // type 6 carries an absolute trigger time, other types a delay from now
        if(data.getInt("type") == 6) {
            alarmMgr.set(AlarmManager.RTC_WAKEUP, timeInterval, pendingIntent);
        }else{
            alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeInterval, pendingIntent);
        }
        
        NLog.e(tag, logPrefix + "type = %s  and id = %s", data.getInt("type"),data.getInt("id"));
        // Reports the interval in whole hours; for example, 43200000 / 3600000 gives 12.
        NLog.e(tag, logPrefix + "start a alarm with  %s hour later", timeInterval/3600000L);
    }

    public class MyIntent extends Intent{

        public MyIntent(String action) {
            super(action);
        }
        
        @Override
        public boolean filterEquals(Intent other) {
            
            if(other != null && other.getBundleExtra("data").getInt("id") == getBundleExtra("data").getInt("id")) {
            }
            boolean result = false;
            
            NLog.e(tag, logPrefix + "result = %s",result);
            
            return result;
        }
        
    }
    
    /**
     * Builds a PendingIntent with the same action and id request code as scheduleAlarm.
     * FLAG_UPDATE_CURRENT swaps its extras for a bundle holding only the id, and the result is
     * handed to AlarmManager.cancel.
     */
    public void cancelAlarm(int id,Context context){
        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new MyIntent("com.ralsadex.usercare.alrmreciver");
        Bundle extras=new Bundle();
        extras.putInt("id", id);
        intent.putExtra("data", extras);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(MyApplication.getInstance(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
             
        alarmMgr.cancel(pendingIntent);
        NLog.e(tag, logPrefix + "cancle a alarm with  %s id", id);
    }
}
