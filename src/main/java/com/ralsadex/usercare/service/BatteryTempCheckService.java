/*
 * Collects battery temperatures for one day after the service is created, then uploads them and
 * stops itself. The battery receiver adds a timestamped reading to the static recorder on each
 * battery-changed broadcast. The one-day timer task sends the recorder's IMEI and JSON-encoded
 * data directly when the network is up. Otherwise it hands the same payload to a persisted
 * JobScheduler job that waits for any network. onDestroy cancels the timer and unregisters the
 * receiver, so a service destroyed before the day ends uploads nothing.
 */
package com.ralsadex.usercare.service;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.util.Log;

import com.google.gson.Gson;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.library.common.params.Params;
import com.ralsadex.library.support.task.TaskException;
import com.ralsadex.usercare.app.AppEnvironment;
import com.ralsadex.usercare.business.battery.BatteryTempBiz;
import com.ralsadex.usercare.business.battery.BatteryTempRequest;
import com.ralsadex.usercare.business.bean.BaseBean;
import com.ralsadex.usercare.service.base.BaseService;
import com.ralsadex.usercare.service.job.BackgroundJobService;

import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class used to check battery temperature and post it to server.
 */
public class BatteryTempCheckService extends BaseService {

  /**
   * Static, so readings live as long as the process rather than one service instance; a restarted
   * service adds to the same data map.
   */
  private static BatteryTempRequest recorder = new BatteryTempRequest();
  private final long TEN_MINUTES_MILLIS = 10 * 60 * 1000;
  /**
   * 24*60*60*1000 = 86,400,000, which fits in int arithmetic before widening to long.
   */
  private final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;
  /**
   * The end task runs on this Timer's own background thread, not the main thread, so the upload
   * below blocks only that thread.
   */
  private Timer timer = new Timer();

  /**
   * Fires once, ONE_DAY_MILLIS after onCreate: uploads the collected data, then stopSelf leads to
   * onDestroy and its cleanup.
   */
  private TimerTask endTimerTask = new TimerTask() {
    @Override public void run() {
      Log.i("Dana",BatteryTempCheckService.this.getClass().getSimpleName()+" endTime:"+formatTime(System.currentTimeMillis()));
      BatteryTempCheckService.this.uploadBatteryTemp();
      BatteryTempCheckService.this.stopSelf();
    }
  };

  private void uploadBatteryTemp() {

    String imei = recorder.getImei();
    String data = new Gson().toJson(recorder.getDataMap());
    // Set only when upload returns without throwing; a null result still counts as posted, so no
    // job is scheduled for it.
    boolean posted = false;
    if (NetworkHelper.sharedHelper().isNetworkAvailable()) {
      // post directly while network is available
      try {
        Params params = new Params();
        params.addParameter("imei", imei);
        params.addParameter("data", data);
        Log.i("Dana","postBatteryTempInfo params, imei:"+imei+"\ndata:"+data);
        BaseBean ret = BatteryTempBiz.getInstance().upload(params);
        posted = true;
        if (ret != null) Log.i("Dana","Network is available, uploadBatteryTempInfo result code:"+ret.getCode()+", result msg:"+ret.getMsg());
      } catch (TaskException e) {
        Log.i("Dana","uploadBatteryTempInfo Exception:"+e.getMessage());
        e.printStackTrace();
      }
    }
    // Reached when the network is down or upload threw TaskException; the same imei and data
    // strings go into the job extras.
    if (!posted) {
      // post with JobService while network is not available or the direct post failed
      Log.i("Dana","post batteryTemperatureInfo with jobService while no available network!");
      JobScheduler jobScheduler =
        (JobScheduler) this.getSystemService(JOB_SCHEDULER_SERVICE);
      ComponentName serviceName =
        new ComponentName(this, BackgroundJobService.class);

      PersistableBundle bundle = new PersistableBundle();
      bundle.putString("imei",imei);
      bundle.putString("data",data);

      // The first parameter is the id of the job; it uniquely identifies the job
      // within the application.
      int myJobId = 1477558839;
      // A fixed job id means a later schedule call replaces any pending job with this id instead
      // of adding a second one.
      JobInfo jobInfo = new JobInfo.Builder(myJobId, serviceName)
                          .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                          .setPersisted(true)
                          .setMinimumLatency(500)
                          .setExtras(bundle)
                          .build();
      jobScheduler.schedule(jobInfo);
    }
  }

  /**
   * Called for each battery broadcast; the current wall-clock millis, as a string, is the key for
   * the reading.
   */
  private void recordBatteryTemp(Intent intent) {
    String time = String.valueOf(System.currentTimeMillis());
    // current battery temperature, in tenths of a degree
    int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);

    // EXTRA_TEMPERATURE is in tenths of a degree, so 325 becomes 32.5; a missing extra falls back
    // to 0 and records 0.0.
    double batteryTemperature = temperature / 10.0;
    recorder.addData(time, batteryTemperature);
    Log.i("Dana","time:"+ formatTimestamp(time) +", temperature:"+batteryTemperature);
  }

  /**
   * ACTION_BATTERY_CHANGED is sticky, so registering delivers the current state at once, and later
   * intents arrive on each battery change.
   */
  private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      if (intent != null && intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
        BatteryTempCheckService.this.recordBatteryTemp(intent);
      }
    }
  };

  @Override public IBinder onBind(Intent intent) {
    return null;
  }

  @Override public void onCreate() {
    // Schedules the end task once; a cancelled Timer cannot be reused, but each new instance gets
    // a new Timer.
    timer.schedule(endTimerTask,ONE_DAY_MILLIS );// upload and stop after one day
    registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    // Stamps the shared recorder with the device IMEI before any upload reads it.
    recorder.setImei(AppEnvironment.getImei());
    Log.i("Dana",getClass().getSimpleName()+" beginTime:"+ formatTime(System.currentTimeMillis()));
    super.onCreate();
  }

  @Override public int onStartCommand(Intent intent, int flags, int startId) {
    return super.onStartCommand(intent, flags, startId);
  }

  @Override public void onDestroy() {
    // Discards the pending end task, so stopping early skips the upload; readings stay in the
    // static recorder.
    timer.cancel();
    unregisterReceiver(batteryReceiver);
    Log.i("Dana",getClass().getSimpleName()+" onDestroy, unregisterReceiver!");
    super.onDestroy();
  }

  private String formatTime( Long time ){
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    return formatter.format(time);
  }

  /**
   * Turns the millis string key back into a long so the log shows a readable date.
   */
  private String formatTimestamp( String time ){
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    Long timestamp = Long.valueOf(time);
    return formatter.format(timestamp);
  }
}
