/*
 * Shows a customer survey page in the inherited WebView, with an address built from a server base,
 * a stored setting and device, locale and account parameters. parseIntent must run before
 * getPageUrl because the static fromType it sets becomes the survey_from parameter, the submitted
 * survey type and the exit rule. The page drives the activity through the "surveyjs" bridge:
 * progress dialogs, toasts, answer submission and exit. A submitted answer is uploaded at once
 * when a network is available; otherwise it is saved in preferences and a persisted background job
 * is scheduled.
 */
package com.ralsadex.usercare.ui.activity.survey;

import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.ralsadex.base.utils.PreferenceUtils;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.library.common.settings.SettingUtility;
import com.ralsadex.library.common.utils.SystemUtility;
import com.ralsadex.library.common.utils.ViewUtils;
import com.ralsadex.usercare.app.AppEnvironment;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.nps.NpsAlarmScheduler;
import com.ralsadex.usercare.business.nps.NpsUploadTask;
import com.ralsadex.usercare.business.nps.bean.NPSAnswerBean;
import com.ralsadex.usercare.business.push.MyPushAlarmManager;
import com.ralsadex.usercare.push.PushDialogHolder;
import com.ralsadex.usercare.service.job.BackgroundJobService;
import com.ralsadex.usercare.ui.activity.main.MainActivity;
import com.ralsadex.usercare.ui.activity.webview.WebViewActivity;
import com.ralsadex.usercare.ui.widget.CustomAlertDialog;
import com.ralsadex.usercare.util.DeviceInfoHelper;
import com.ralsadex.usercare.util.DeviceUtils;
import com.ralsadex.usercare.util.JavascriptBridge;
import com.ralsadex.usercare.util.LocaleUtils;
import com.ralsadex.usercare.util.LoginPrefs;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CustomerSurveyActivity extends WebViewActivity {

    /**
     * Static, so the value is shared by all instances and kept between launches in the same
     * process; if parseIntent throws before assigning it, the previous launch's value stays in
     * effect.
     */
    private static String fromType = "SupportCenter";
    private JobScheduler jobScheduler;
    private ComponentName jobServiceComponent;

    /**
     * Replaced in parseIntent for non-EnjoyNow intents and again in getPageUrl, so this default
     * holds only until onCreate runs those methods.
     */
    private String surveyUrl = "file:///android_asset/staticnps/survey.html";

    /**
     * Read from the "AppVisible" extra and only logged; handleExit decides on
     * PushDialogHolder.dialogShown instead.
     */
    private boolean appVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobServiceComponent = new ComponentName(this, BackgroundJobService.class);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears the survey notification and its availability flag as soon as the survey opens, so
        // opening it by any route consumes the pending prompt.
        notificationManager.cancel(20160123);

        PreferenceUtils.saveBoolean(this, "nps_notification_available", false);

        parseIntent();

        // Computed after parseIntent so survey_from carries the launch source.
        url = getPageUrl();

        trackScreen("\u95ee\u5377\u8c03\u67e5\u754c\u9762");

        setActionBarTitle(SystemUtility.getString(R.string.main_survey));

        // The survey is requested from NpsAlarmScheduler only when the page actually loads; with
        // no network or an empty address, the error view is shown and nothing is scheduled.
        if (NetworkHelper.sharedHelper().isNetworkAvailable() && !TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
            requestNpsSurvey(this);
            NLog.i("======NPS","url:%s",url);
        } else {
            errorTips.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }

        if (mEasyTracker != null) {
            // The NPS screen name is used only for a SupportCenter launch whose address carries
            // surveyType=NPS; since getPageUrl adds that parameter when it is absent, this holds
            // unless the stored setting names another survey type.
            if (fromType.equals("SupportCenter") && url.contains("surveyType=NPS")) {
                mEasyTracker.send(MapBuilder
                        .createAppView()
                        .set(Fields.SCREEN_NAME, "NPS调查页面")
                        .build());
            } else {
                mEasyTracker.send(MapBuilder
                        .createAppView()
                        .set(Fields.SCREEN_NAME, "用户调查页面")
                        .build());
            }
        }
    }

    private void requestNpsSurvey(Context context) {
        NpsAlarmScheduler alarmScheduler = new NpsAlarmScheduler(context);
        alarmScheduler.resumeSurvey();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button follows the same order as the back key: web history first, then the exit
        // confirmation.
        if (item.getItemId() == android.R.id.home) {
            if (!goBackWebView()) {
                showExitDialog();
            }
        }
        // Consumes every menu item, not just home.
        return true;
    }

    private void parseIntent() {
        final Intent intent = getIntent();

        try {
            if (intent != null) {

                final String action = intent.getAction();

                // The EnjoyNow action takes no extras, so appVisible and surveyUrl keep their
                // current values on that path.
                if (!TextUtils.isEmpty(action) && "com.ralsadex.usercare.nps.4enjoynow".equals(action)) {

                    fromType = "EnjoyNow";

                } else {

                    // A non-EnjoyNow intent with no extras makes the next line throw; the catch
                    // below logs it, and fromType keeps its earlier static value.
                    Bundle bundle = getIntent().getExtras();

                    fromType = bundle.getString("JumpType", "SupportCenter");

                    appVisible = bundle.getBoolean("AppVisible");

                    surveyUrl = bundle.getString("url", "");

                    Bundle bundleData = getIntent().getBundleExtra("data");

                    // An optional "data" bundle carries the push alarm id, which is cancelled so
                    // the same survey alarm does not fire again after the user has opened it.
                    if (bundleData != null) {
                        final int id = bundleData.getInt("id", 0);
                        MyPushAlarmManager.getInstance().cancelAlarm(id, getApplicationContext());
                    }

                }

                NLog.i("CustomerSurveyActivity", " mFromType = %s , mIsAppVisible = %s", fromType, appVisible);

                Log.e("Bob", "mFromType:" + fromType);

            }
        } catch (Exception e) {
            e.printStackTrace();
            NLog.e("CustomerSurveyActivity", " FromType exception: %s ", e);
        }
    }

    private boolean goBackWebView() {
        // Returns false without navigating when the WebView is null or has no history, which
        // callers treat as the signal to ask about leaving.
        final boolean canGoBack = webView != null && webView.canGoBack();

        if (canGoBack) {
            webView.goBack();
        }

        return canGoBack;
    }

    private void handleExit() {

        // Only EnjoyNow and SupportCenter are handled; any other fromType from the "JumpType"
        // extra makes this method do nothing, so the activity stays open.
        if ("EnjoyNow".equals(fromType)) {

            finish();

        } else if ("SupportCenter".equals(fromType)) {

            NLog.w("CustomerSurveyActivity", " mIsAppVisible = %s", appVisible);
            // Measured only for logging; the branch below depends on PushDialogHolder.dialogShown,
            // not on this value.
            final boolean isAppVisible = DeviceUtils.isAppInForeground(getApplicationContext(), getApplicationContext().getPackageName());
            NLog.w("CustomerSurveyActivity", " real time isAppVisible = %s", isAppVisible);
            NLog.w("CustomerSurveyActivity", " PushHelper.mIsForegroundMain = %s", PushDialogHolder.dialogShown);
            if (PushDialogHolder.dialogShown) {
                NLog.w("CustomerSurveyActivity", " is Forground = %s", appVisible);
                finish();
            } else {
                NLog.w("CustomerSurveyActivity", " is not Forground = %s", appVisible);
                // CLEAR_TOP brings an existing MainActivity to the front, so leaving the survey
                // returns to the main screen rather than to whatever was behind it.
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }

        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_error_tips) {
            // A tap on the error tip retries only when the network is back; otherwise the error
            // view stays and the WebView stays hidden.
            if (!NetworkHelper.sharedHelper().isNetworkAvailable()) {
                errorTips.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            } else {
                loadUrl(url);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        switch (keyCode) {
        // The back key is always consumed: it walks the web history and, once that runs out, asks
        // before exiting instead of closing at once.
        case KeyEvent.KEYCODE_BACK:
            if (!goBackWebView()) {
                showExitDialog();
            }
            handled = true;
            break;
        default:
            handled = super.onKeyDown(keyCode, event);
            break;
        }
        return handled;
    }

    @Override
    protected String getPageUrl() {
        final DeviceInfoHelper deviceInfoUtils = new DeviceInfoHelper(this);
        final String country = AppEnvironment.getCountry();
        //Get server url
        surveyUrl = DeviceUtils.getServerUrl() + SettingUtility.getSetting("survey").getValue();
        NLog.i("CustomerSurveyActivity", "UserCareCommonUtils.getServerUrl()=%s", DeviceUtils.getServerUrl());
        // Guarantees a query string before parameters are added, e.g. "survey" becomes
        // "survey?surveyType=NPS", while "survey?a=1" becomes "survey?a=1&surveyType=NPS"; a value
        // that already names surveyType keeps its own type.
        if (!surveyUrl.contains("?")) {
            surveyUrl += "?";
        }
        if (!surveyUrl.contains("surveyType")) {
            if (surveyUrl.endsWith("?")) {
                surveyUrl += "surveyType=NPS";
            } else {
                surveyUrl += "&surveyType=NPS";
            }
        }
        String userLanguage = DeviceUtils.getLanguage();
        if (!TextUtils.isEmpty(userLanguage) && userLanguage.startsWith("en")) {//Distinguish differences:"en-US" "en-IN"
            userLanguage = "en";
        }
        // Model and user name are URI-encoded, but language, country, IMEI and version name are
        // appended as they are. survey_times is the raw stored counter, defaulting to 1, and is
        // not remapped the way saveAndSend remaps it.
        url = surveyUrl + "&language=" + userLanguage + "&locale=" + country + "&model=" + Uri.encode(DeviceUtils.getModel()) + "&cu=" + deviceInfoUtils.getTctCureFlag()
                + "&user_account=" + Uri.encode(LoginPrefs.getUserName()) + "&imei=" + AppEnvironment.getImei() + "&version_name=" + DeviceUtils.getVersionName(this)
                + "&survey_times=" + PreferenceUtils.getIntWithDefault(this, "NPS_survey_tag", 1) + "&survey_from=" + fromType;
        NLog.i("CustomerSurveyActivity", "UserCareCommonUtils.url=%s", url);
        return url;
    }

    @Override
    protected void configureWebView(WebView webView) {
        // Exposes the bridge to page scripts under the name "surveyjs"; every public
        // @JavascriptInterface method below can be called from the loaded page.
        JavascriptBridge.addJavascriptInterface(webView, new SurveyJavaScriptInterface(), "surveyjs");
    }

    final class SurveyJavaScriptInterface {

        @JavascriptInterface
        public void success() {
            // Closes the sending dialog opened by loading(), confirms the post and closes the
            // survey.
            ViewUtils.dismissNormalProgressDialog();
            ViewUtils.showMessage(R.string.post_success);
            finish();
        }

        @JavascriptInterface
        public void failed() {
            ViewUtils.dismissNormalProgressDialog();
            ViewUtils.showMessage(R.string.feedback_sending_failure);
        }

        @JavascriptInterface
        public void loading() {
            // Creates and shows a new progress dialog on each call; the page must call success,
            // failed or dimiss to remove it.
            ViewUtils.createNormalProgressDialog(CustomerSurveyActivity.this, SystemUtility.getString(R.string.feedback_sending), true).show();
        }

        @JavascriptInterface
        public void dimiss() {
            ViewUtils.dismissNormalProgressDialog();
        }

        @JavascriptInterface
        public void toast(String text) {
            showMessage(text);
        }

        @JavascriptInterface
        public void saveAndSend(final String npsSurveyAnswer) {
            // The web answer is parsed into NPSAnswerBean, then stamped here with fill time,
            // survey count and survey type before being re-serialised.
            final NPSAnswerBean npsAnswerObject = JSON.parseObject(npsSurveyAnswer, NPSAnswerBean.class);
            NLog.d("======NPS", "NPS answer from web: \n%s", npsSurveyAnswer);
            Date now = new Date(System.currentTimeMillis());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", LocaleUtils.getLocale());
            Integer npsFillInTag = PreferenceUtils.getIntWithDefault(CustomerSurveyActivity.this, "NPS_survey_tag", 1);
            // Remaps the stored counter before submission: 0→4, 2→1, 3→2, 4→3, and any other
            // value, including the default 1, is sent unchanged; a stored 3 is therefore reported
            // as npsTimes 2.
            switch (npsFillInTag) {
            case 0:
                npsFillInTag = 4;
                break;
            case 2:
                npsFillInTag = 1;
                break;
            case 3:
                npsFillInTag = 2;
                break;
            case 4:
                npsFillInTag = 3;
                break;
            default:
                break;
            }

            npsAnswerObject.setFillTime(sdf.format(now));
            npsAnswerObject.setNpsTimes(npsFillInTag);
            // The survey type is the launch source held in fromType, not the page's surveyType
            // parameter.
            npsAnswerObject.setSurveyType(fromType);

            String npsAnswerToSave = JSON.toJSONString(npsAnswerObject);
            NLog.d("======NPS", "NPS survey answer final:\n%s", npsAnswerToSave);

            if (NetworkHelper.sharedHelper().isNetworkAvailable()) {
                new NpsUploadTask(CustomerSurveyActivity.this, npsAnswerToSave).execute();
            } else {
                // Offline, only the latest answer is kept because each save overwrites the
                // "NPS_answer" key. The fixed job id makes a new schedule replace a pending one,
                // and setPersisted keeps the job across reboots until a network of any type
                // appears.
                PreferenceUtils.saveStringValue(CustomerSurveyActivity.this, "NPS_answer", npsAnswerToSave);
                final JobInfo jobInfo = new JobInfo.Builder(1474530375, jobServiceComponent)
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                        .setPersisted(true)
                        .setMinimumLatency(500l).build();
                jobScheduler.schedule(jobInfo);
            }

            // notify the page from the UI thread
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:successProcess()");
                    NLog.i("======NPS", "Save and send: callback!!!");
                }
            });

        }

        @JavascriptInterface
        public void exitSurvey() {
            // Skips the confirmation dialog because the page asked to leave itself.
            handleExit();
        }
    }

    private void showExitDialog() {
        // The 0 argument and the final true are passed as they are to CustomAlertDialog, whose
        // handling of them is defined there.
        CustomAlertDialog.createMessageDialog(this, R.string.main_survey, 0,
                getString(R.string.nps_exit_dialog_content),
                R.string.nps_exit_btn_positive, R.string.cancel, new ExitDialogListener(), true);
    }

    class ExitDialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // Only the positive button leaves; every button dismisses the dialog first, so cancel
            // just returns to the survey.
            switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                handleExit();
                break;
            }

        }
    }
}
