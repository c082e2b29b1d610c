/*
 * Activates an electronic warranty card in three chained WorkTasks. PostEcardHzTask uploads
 * warranty data. On a 0 or 1 result, DownloadEcardTask fetches card info by IMEI and merges it
 * into newEcard. PostEcardUcTask then submits that bean. A run starts either from an activity,
 * with beans in the intent extras, or from a background job, with beans taken from the first rows
 * of UserCareDB. Failures start BackgroundJobService and schedule a retry through EcardRegister.
 * The handler stops the service, and it stores the job service passed back so finishJob can end
 * the pending job. Each step broadcasts a status change.
 */
package com.ralsadex.usercare.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.util.PrefsUtils;
import com.ralsadex.library.common.utils.ViewUtils;
import com.ralsadex.library.support.abiz.ABizLogic;
import com.ralsadex.library.support.task.TaskException;
import com.ralsadex.library.support.task.WorkTask;
import com.ralsadex.usercare.app.AppEnvironment;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.cache.UserCareDB;
import com.ralsadex.usercare.business.ecard.EcardSubmitLogic;
import com.ralsadex.usercare.business.ecard.bean.EcardInfoBean;
import com.ralsadex.usercare.business.ecard.bean.EcardReturnBean;
import com.ralsadex.usercare.business.ecard.bean.NewEcardBean;
import com.ralsadex.usercare.service.base.BaseService;
import com.ralsadex.usercare.service.job.BackgroundJobService;
import com.ralsadex.usercare.util.CardPrefs;
import com.ralsadex.usercare.util.DeviceUtils;
import com.ralsadex.usercare.util.EcardRegister;
import com.ralsadex.usercare.util.EcardUtils;
import com.ralsadex.usercare.util.LocaleUtils;
import com.ralsadex.usercare.util.ServiceStarter;
import com.ralsadex.usercare.util.thread.ThreadPool;

import java.text.SimpleDateFormat;
import java.util.List;

@SuppressLint("HandlerLeak") public class EcardActivationService extends BaseService {

  private static final String logTag = EcardActivationService.class.getSimpleName();
  /**
   * Shared across the task chain: set by onStartCommand or checkAndActivate, and newEcard is
   * filled in by DownloadEcardTask.
   */
  private EcardInfoBean ecardInfo;
  private NewEcardBean newEcard;
  /**
   * Overwritten on every start command and read later by PostEcardUcTask, so a newer start changes
   * which success branch runs.
   */
  private String action = "";
  /**
   * Non-null while a job-driven run is being served; finishJob and the duplicate-start check
   * depend on it.
   */
  private JobParameters jobParameters;
  private BackgroundJobService jobService;

  /**
   * Receives both messages posted inside this class and messages sent through the Messenger given
   * to BackgroundJobService.
   */
  Handler handler = new Handler() {

    @Override public void handleMessage(Message msg) {
      switch (msg.what) {
        // Every terminal path posts this code to stop the service.
        case 1048577:
          EcardActivationService.this.stopSelf();
          NLog.i("tk","service stopped.");
          break;
        // Keeps the job service reference so finishJob can call back into it and it can reach this
        // service.
        case 1048593:
          // the background job service hands itself over
          jobService = (BackgroundJobService) msg.obj;
          jobService.setEcardService(EcardActivationService.this);
          break;
        default:
          super.handleMessage(msg);
          break;
      }
    }
  };

  @Override public IBinder onBind(Intent intent) {
    return null;
  }

  @Override public int onStartCommand(Intent intent, int flags, int startId) {

    if (intent != null) {

      action = intent.getAction();

      if (action != null && "com.ralsadex.usercare.START_FROM_ACTIVITY".equals(action)) {

        // An activity start takes over, so a job still in progress is finished without reschedule.
        if (jobParameters != null) finishJob(jobParameters, false);

        Bundle extras = intent.getExtras();
        if (extras != null) {
          ecardInfo = (EcardInfoBean) extras.getSerializable("EcardInfoBean");
          newEcard = (NewEcardBean) extras.getParcelable("NewEcardBean");
          // Missing extras or a missing EcardInfoBean stops the service; newEcard is not checked
          // here and, if null, later fails in DownloadEcardTask.
          if (ecardInfo != null) {
            String imei = AppEnvironment.getImei();
            if (!TextUtils.isEmpty(imei) && EcardUtils.isValidImei(imei)) {
              new PostEcardHzTask(ecardInfo).execute();
            } else {
              Log.e(logTag, "IMEI is abnormal: " + imei);
              handler.sendEmptyMessage(1048577);
            }
          } else {
            handler.sendEmptyMessage(1048577);
          }
        } else {
          handler.sendEmptyMessage(1048577);
        }
      } else if ("com.ralsadex.usercare.START_FROM_JOB".equals(action)) {

        // A second job start while parameters are held finishes the held job and returns without
        // starting another activation.
        if (jobParameters != null) {
          finishJob(jobParameters, false);
          return super.onStartCommand(intent, flags, startId);
        } else {
          NLog.e("tk","=== job start ecard service");
          EcardUtils.setActivationStatus(this,"status_touch_to_activate");
          // Marks the status first so the UI shows it while the background check runs.
          jobParameters = intent.getParcelableExtra("jobParameters");
        }

        // Runs off the main thread because checkAndActivate reads the database.
        ThreadPool.execute(new Runnable() {
          @Override public void run() {
            checkAndActivate();
            NLog.i("Activation service","Background activation.");
          }
        });
      }
    }

    NLog.i("Service Intent mAction","mAction is: " + action);
    return super.onStartCommand(intent, flags, startId);
  }

  @Override public void onCreate() {
    super.onCreate();
  }

  /**
   * Stops at once if the upload flag is already set; otherwise both tables must hold rows, and
   * only the first row of each is used.
   */
  private void checkAndActivate() {
    if (!EcardUtils.isUploadedToServer(this)) {
      List<EcardInfoBean> hzBean = UserCareDB.getDB().selectAll(EcardInfoBean.class);
      List<NewEcardBean> ucBean = UserCareDB.getDB().selectAll(NewEcardBean.class);
      if (!hzBean.isEmpty() && !ucBean.isEmpty()) {
        ecardInfo = hzBean.get(0);
        newEcard = ucBean.get(0);
        String imei = AppEnvironment.getImei();
        if (!TextUtils.isEmpty(imei) && EcardUtils.isValidImei(imei)) {
          new PostEcardHzTask(ecardInfo).execute();
          Log.i("tk","Start");
        } else {
          Log.e(logTag, "IMEI is abnormal: " + imei);
          // Only this abnormal-IMEI branch finishes the job here; the other stop branches only
          // stop the service.
          finishJob(jobParameters, false);
          handler.sendEmptyMessage(1048577);
        }
      } else {
        handler.sendEmptyMessage(1048577);
        Log.i("tk","Not valid. Close dialog.");
      }
      NLog.i("tk","hz bean: " + hzBean + "; uc bean: " + ucBean);
    } else {
      handler.sendEmptyMessage(1048577);
      Log.i("tk","Already registered.");
    }
  }

  /**
   * First step; its result code decides whether the chain continues to the download.
   */
  class PostEcardHzTask extends WorkTask<Void, Void, Integer> {
    EcardInfoBean ecardInfo;

    public PostEcardHzTask(EcardInfoBean ecInfo) {
      ecardInfo = ecInfo;
    }

    @Override public Integer workInBackground(Void... nothings) throws TaskException {

      int result = EcardUtils.uploadWarrantyWithEmailAndPhone(ecardInfo.mIMEI, "12345678900",
          ecardInfo.mCreateDate, ecardInfo.mModel, ecardInfo.mBindEmail, ecardInfo.mPurchaseTime,
          ecardInfo.mAccountName, ecardInfo.mPhoneNum);

      Log.i("tk","Result: " + result + "; Params: " + ecardInfo);
      return result;
    }

    @Override protected void onSuccess(Integer result) {
      super.onSuccess(result);

      // Other codes send a failure broadcast and stop the service. Unlike onFailure, this path
      // schedules no background retry.
      if (result == 0 || result == 1) {
        new DownloadEcardTask(ecardInfo.mIMEI).execute();
        Log.i("tk","Success PostEcardForHZTask");
      } else {
        sendOrderedAction("com.ralsadex.usercare.ECARD_ACTIVATE_FAILED");
        handler.sendEmptyMessage(1048577);
        Log.e("Upload to HZ","Failed. Result: " + result);
      }
    }

    /**
     * A thrown exception schedules a background retry and broadcasts failure but posts no stop
     * message.
     */
    @Override protected void onFailure(TaskException exception) {
      super.onFailure(exception);
      startBackgroundJob();
      EcardRegister.scheduleBackgroundJob(EcardActivationService.this);
      sendOrderedAction("com.ralsadex.usercare.ECARD_ACTIVATE_FAILED");
      Log.e("tk","Failed PostEcardForHZTask");
    }

    /**
     * Runs after both success and failure, so listeners see a status change for every attempt.
     */
    @Override protected void onFinished() {
      super.onFinished();
      sendAction("com.ralsadex.usercare.ECARD_ACTIVATION_STATUS_CHANGED");
    }
  }

  class DownloadEcardTask extends WorkTask<Void, Void, Void> {
    private String imei;
    private EcardInfoBean cardInfo;

    public DownloadEcardTask(String ecardId) {
      imei = ecardId;
    }

    /**
     * An empty IMEI skips the download, leaving cardInfo null, so onSuccess takes the failure
     * branch.
     */
    @Override public Void workInBackground(Void... voids) throws TaskException {
      if (!TextUtils.isEmpty(imei)) {
        // download ecard info
        cardInfo = EcardUtils.downloadEcardInfo(EcardActivationService.this, imei);
      }
      Log.i("tk","Ecard IMEI: " + imei + "; Card Info Bean: " + cardInfo);
      return null;
    }

    @Override protected void onSuccess(Void result) {
      super.onSuccess(result);

      // Copies IMEI, model, email and card number from the server copy over the values from the
      // activity or database before the final submit.
      if (newEcard != null && cardInfo != null) {
        newEcard.imei = cardInfo.mIMEI;
        newEcard.model = cardInfo.mModel;
        newEcard.email = cardInfo.mBindEmail;
        newEcard.cardNumber = cardInfo.mEcardNumber;

        new PostEcardUcTask(newEcard).execute();
        Log.i("tk","Success DownloadECardTask");
      } else {
        sendOrderedAction("com.ralsadex.usercare.ECARD_ACTIVATE_FAILED");
        startBackgroundJob();
        EcardRegister.scheduleBackgroundJob(EcardActivationService.this);
        Log.i("tk",
            "Success Data null. UC: " + String.valueOf(newEcard) + "; HZ: " + cardInfo);
      }
    }

    /**
     * Same handling as the null-data branch of onSuccess: failure broadcast plus background retry.
     */
    @Override protected void onFailure(TaskException exception) {
      super.onFailure(exception);
      //如果下载失败将失败信息发送给activity
      sendOrderedAction("com.ralsadex.usercare.ECARD_ACTIVATE_FAILED");
      startBackgroundJob();
      EcardRegister.scheduleBackgroundJob(EcardActivationService.this);
      Log.i("tk","Failed DownloadECardTask");
    }

    @Override protected void onFinished() {
      super.onFinished();
      sendAction("com.ralsadex.usercare.ECARD_ACTIVATION_STATUS_CHANGED");
    }
  }

  class PostEcardUcTask extends WorkTask<Void, Void, EcardReturnBean> {
    NewEcardBean ecardBean;
    boolean isInfoShowing;

    public PostEcardUcTask(NewEcardBean ecardBean) {
      this.ecardBean = ecardBean;
    }

    @Override protected void onPrepare() {
      super.onPrepare();
    }

    @Override public EcardReturnBean workInBackground(Void... nothings) throws TaskException {

      EcardSubmitLogic uploadQCAndElecCard =
          EcardSubmitLogic.create(ABizLogic.CacheMode.disable);
      EcardReturnBean result = uploadQCAndElecCard.submitEcard(ecardBean);

      return result;
    }

    /**
     * Codes 0 and 1 count as success, matching the first step.
     */
    @Override protected void onSuccess(EcardReturnBean result) {
      super.onSuccess(result);
      // Defaults to true when the preference was never stored.
      isInfoShowing = PrefsUtils.loadPrefBoolean(EcardActivationService.this,
          "IsInfoActivityShowing", true);
      if (result.code == 0 || result.code == 1) {
        // Activity start with the info screen showing gets a broadcast; receiver start or a hidden
        // screen gets a notification; a job start with the screen showing gets neither.
        if ("com.ralsadex.usercare.START_FROM_ACTIVITY".equals(action) && isInfoShowing) {
          sendOrderedAction("com.ralsadex.usercare.ECARD_ACTIVATE_SUCCESS");
          NLog.i("tk","Send success broadcast.");
        } else if ("com.ralsadex.usercare.START_FROM_RECEIVER".equals(action)
            || !isInfoShowing) {
          showActivationNotification(EcardActivationService.this,
              getString(R.string.ecard_activated_notification_title),
              getString(R.string.ecard_activated_notification_des));
        }
        // Formats purchaseTime as yyyy-MM-dd with the app locale before saving it.
        CardPrefs.savePurchaseDate(EcardActivationService.this,
            new SimpleDateFormat("yyyy-MM-dd", LocaleUtils.getLocale()).format(ecardBean.purchaseTime));
        CardPrefs.saveBindEmail(EcardActivationService.this, ecardBean.email);

        EcardUtils.createCardRegConfig(EcardActivationService.this);
        // Setting this flag makes later checkAndActivate runs stop with "Already registered".
        EcardUtils.setUploadedToServer(EcardActivationService.this, true);
        EcardUtils.setActivationStatus(EcardActivationService.this,
            "activated");
        Log.i("tk","Success PostEcardUCTask.");
        // Done, so the job is finished without reschedule; a no-op when no job is held.
        finishJob(jobParameters, false);
      } else {
        startBackgroundJob();
        EcardRegister.scheduleBackgroundJob(EcardActivationService.this);
        // Only the activity-with-screen case resets the upload flag and broadcasts failure; every
        // failing code schedules a retry.
        if ("com.ralsadex.usercare.START_FROM_ACTIVITY".equals(action)
            && isInfoShowing) {
          sendOrderedAction("com.ralsadex.usercare.ECARD_ACTIVATE_FAILED");
          EcardUtils.setUploadedToServer(EcardActivationService.this, false);
          Log.i("tk","Send failed broadcast.");
        }
        Log.e("tk","Failed.");
      }
    }

    /**
     * Shows the exception message, then schedules the same retry as a failing result code.
     */
    @Override protected void onFailure(TaskException exception) {
      super.onFailure(exception);
      ViewUtils.showMessage(exception.getMessage());
      startBackgroundJob();
      EcardRegister.scheduleBackgroundJob(EcardActivationService.this);
    }

    /**
     * This last step always stops the service, whatever the outcome.
     */
    @Override protected void onFinished() {
      super.onFinished();
      handler.sendEmptyMessage(1048577);
      sendAction("com.ralsadex.usercare.ECARD_ACTIVATION_STATUS_CHANGED");
    }
  }

  /**
   * Ordered broadcast with no receiver permission; receivers get it one at a time by priority and
   * can abort it.
   */
  private void sendOrderedAction(String action) {
    Intent intent = new Intent(action);
    sendOrderedBroadcast(intent, null);
  }

  private void sendAction(String action) {
    Intent intent = new Intent(action);
    sendBroadcast(intent);
  }

  /**
   * Shows the "activated" notification that opens the ecard detail screen and clears the existing
   * task.
   */
  @SuppressLint("ResourceAsColor")
  public void showActivationNotification(Context context, String title, String des) {
    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
    mBuilder.setAutoCancel(true);//true,点击后通知会自动被删除
    mBuilder.setWhen(System.currentTimeMillis());
    mBuilder.setTicker(des);
    mBuilder.setContentTitle(title);
    mBuilder.setContentText(des);
    mBuilder.setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(des));
    mBuilder.setColor(0xff5a7afc);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      mBuilder.setChannelId("CHANNEL_ID_ECARD_ACTIVATION");
    }
    if (DeviceUtils.isLaDevice() || DeviceUtils.isLaRegion()) {
      mBuilder.setSmallIcon(R.drawable.small_notification_la);
    } else {
      mBuilder.setSmallIcon(R.drawable.small_notification);
    }
    mBuilder.setDefaults(Notification.DEFAULT_SOUND);
    Intent intent = new Intent("com.ralsadex.usercare.ShowEcardDetail");
    intent.putExtra("start_detail_activity_type",
        "start_detail_activity_from_activation_page");
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
    // The request code and the notify id use the same number, so a repeat activation replaces the
    // earlier notification; FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent.
    PendingIntent plintent = PendingIntent.getActivity(context,
        20160418, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    mBuilder.setContentIntent(plintent);
    Notification notification = mBuilder.build();
    // Set on the built notification, after the builder, so it only applies on API levels that have
    // priority.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      notification.priority = Notification.PRIORITY_LOW;
    }
    // Assignment replaces any flags the builder set, leaving auto-cancel and alert-once.
    notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;
    NotificationManager notificationManager =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    // On O and later the channel must exist before notify, or the notification is not shown;
    // creating an existing channel again does not duplicate it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel activationChannel =
          new NotificationChannel("CHANNEL_ID_ECARD_ACTIVATION",
              "CHANNEL_NAME_ECARD_ACTIVATION", NotificationManager.IMPORTANCE_DEFAULT);
      notificationManager.createNotificationChannel(activationChannel);
    }
    notificationManager.notify(20160418, notification);
    NLog.i("Activation service","Show notification.");
  }

  /**
   * Afterwards a job start is no longer treated as a duplicate, and finishJob does nothing.
   */
  public void clearJobParameters() {
    jobParameters = null;
    NLog.i("tk","setmJobParametersEmpty null");
  }

  private void startBackgroundJob() {
    Intent backgroundIntent = new Intent(this, BackgroundJobService.class);
    // Messages sent through this Messenger arrive in handler above, which is how the job service
    // can hand itself over.
    backgroundIntent.putExtra("messenger", new Messenger(handler));
    ServiceStarter.startService(this, backgroundIntent);
  }

  /**
   * Does nothing unless both the parameters and the handed-over job service are present.
   */
  private void finishJob(JobParameters jobParameters, boolean needsReschedule) {
    if (jobParameters != null && jobService != null) {
      jobService.finishJob(jobParameters, needsReschedule);
    }
  }
}
