/*
 * Shows the device's electronic warranty card and lets the user bind it to an account. onCreate
 * fills the labels and bind controls, then reads the locally stored card file. If that file lacks
 * the first three fields, LoadEcardInfoTask downloads the card and posts message 1 so the handler
 * can fill the views on the main thread. Tapping the link button, or a successful login, runs
 * RegisterEcardTask. A server code of 0 or 1 starts ActivateCardTask, whose result becomes handler
 * message 16 or 17. Those messages save the account name, create the registration config and post
 * 4097 to hide the bind controls.
 */
package com.ralsadex.usercare.ui.activity.ecard;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.ralsadex.base.utils.DateFormatUtil;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.library.common.utils.SystemUtility;
import com.ralsadex.library.common.utils.ViewUtils;
import com.ralsadex.library.support.Inject.ViewInject;
import com.ralsadex.library.support.abiz.ABizLogic;
import com.ralsadex.library.support.task.TaskException;
import com.ralsadex.library.support.task.WorkTask;
import com.ralsadex.library.ui.activity.BaseActivity;
import com.ralsadex.usercare.app.AppEnvironment;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.ecard.EcardSubmitLogic;
import com.ralsadex.usercare.business.ecard.bean.EcardInfoBean;
import com.ralsadex.usercare.business.ecard.bean.EcardReturnBean;
import com.ralsadex.usercare.business.ecard.bean.NewEcardBean;
import com.ralsadex.usercare.ui.widget.TButton;
import com.ralsadex.usercare.util.CardPrefs;
import com.ralsadex.usercare.util.DeviceInfoHelper;
import com.ralsadex.usercare.util.EcardStorage;
import com.ralsadex.usercare.util.EcardUtils;
import com.ralsadex.usercare.util.LoginPrefs;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EcardTempNewActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = EcardTempNewActivity.class.getSimpleName();

    /**
     * Device IMEI set in initViews, sent in the registration request and used as the key for the
     * card download.
     */
    String imei;
    String model;
    /**
     * Set by handleAccountName before registration starts, and read later by handler messages 16
     * and 17 to persist the bound user name.
     */
    String accountName;
    String ecardDirPath;

    @ViewInject(id = R.id.ecard_display_imei_tv)
    private TextView imeiTv;
    @ViewInject(id = R.id.ecard_display_serial_tv)
    private TextView serialTv;
    @ViewInject(id = R.id.ecard_display_date_tv)
    private TextView dateTv;
    @ViewInject(id = R.id.ecard_display_purchase_tv)
    private TextView purchaseTv;
    @ViewInject(id = R.id.ecard_display_email_tv)
    private TextView emailTv;
    @ViewInject(id = R.id.ecard_display_number_tv)
    private TextView numberTv;
    @ViewInject(id = R.id.bottom_tip)
    private TextView bottomTip;
    @ViewInject(id = R.id.bind_account_tip_ll)
    private LinearLayout bindAccountTipLayout;

    @ViewInject(id = R.id.link_username_bt)
    private TButton linkUsernameButton;

    /**
     * Written on the worker thread by LoadEcardInfoTask and read on the main thread only after
     * message 1 arrives, so the write happens before any read.
     */
    private EcardInfoBean ecardInfo;
    private Boolean loggedIn = false;

    /**
     * Lets loadEcardInfo start the network download at most once per activity instance, even if
     * the local file stays incomplete.
     */
    private Boolean pendingLoad = true;

    /**
     * Passed to the account SDK login when the user is not yet logged in; on success linkAccount
     * runs again so the registration can continue.
     */
    private BaseActivity.OnUserLoginListener loginListener = new BaseActivity.OnUserLoginListener() {
        @Override
        public void onLoginSuccess() {
            NLog.d(TAG, "onLoginSuccess");
            linkAccount();
            loggedIn = true;
        }

        @Override
        public void onLoginFailed() {
            NLog.e(TAG, "onLoginFailed");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecard_activate_ok_new);

        getMDActionBar().setDisplayHomeAsUpEnabled(true);
        getMDActionBar().setTitle(R.string.electronic_card);
        // initViews must run first because it sets imei, which LoadEcardInfoTask sends when the
        // local file is incomplete.
        initViews();
        loadEcardInfo();
    }

    private void loadEcardInfo() {
        // The card file lives in a per-package directory built from the package name; it is
        // created on demand so later writes have somewhere to go.
        ecardDirPath = "/data/data/" + this.getPackageName() + "/ecard/";
        File f = new File(ecardDirPath);
        if (! f.exists()) {
            f.mkdirs();
        }

        String saveTo = ecardDirPath + "ecardinfo.dat";
        // The parser's array is read by index as IMEI, serial, create date, card number, contact
        // email and purchase time at indexes 0 to 5.
        String[] vs = EcardStorage.parseEcardXml(saveTo);
        // Falls back to the network when the parse yields null, the array does not hold exactly 8
        // entries, or any of IMEI, serial or create date is empty.
        if(vs == null || (vs.length != 8) || TextUtils.isEmpty(vs[0])
                || TextUtils.isEmpty(vs[1]) || TextUtils.isEmpty(vs[2])) {
            if(pendingLoad) {
                pendingLoad = false;
                new LoadEcardInfoTask().execute();
            }
        } else {
            imeiTv.setText((vs[0]));
            serialTv.setText(vs[1]);
            // Date fields pass through formatDate, which keeps only the part before the first
            // space.
            dateTv.setText(formatDate(vs[2]));
            numberTv.setText(vs[3]);
            emailTv.setText(vs[4]);
            purchaseTv.setText(formatDate(vs[5]));
            NLog.i(TAG, "local: IMEI = %s,Serial = %s,Date = %s,CardNumber = %s,ContactEmail = %s,PurchaseTime = %s,accountName = %s",
                    vs[0], vs[1], vs[2], vs[3], vs[4], vs[5], vs[6]);
        }
    }

    private void initViews() {
        // Prefers the IMEI cached in AppEnvironment and reads it from the device only when that
        // value is empty.
        imei = AppEnvironment.getImei();
        if (TextUtils.isEmpty(imei)) {
            imei = EcardUtils.readImei(this);
        }
        model = android.os.Build.MODEL;

        PackageManager pm = this.getPackageManager();
        // If the package lookup fails, appName stays empty and the tip is still formatted, just
        // with a blank name.
        String appName = "";
        // get app name
        try {
            PackageInfo packageInfo = pm.getPackageInfo(this.getPackageName(),
                    0);
            appName = (packageInfo.applicationInfo.loadLabel(pm).toString());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        bottomTip.setText(String.format(getResources().getString(R.string.card_link_account_tip), appName));

        TextView emailPrefixTV = (TextView) findViewById(R.id.email_prefix_tv);
        TextView purchasePrefixTV = (TextView) findViewById(R.id.purchase_prefix_tv);
        TextView cardnumberfixTV = (TextView) findViewById(R.id.cardnumber_prefix_tv);
        String emailPrefix = getString(R.string.card_email_title);
        String purchasePrefix = getString(R.string.card_purchase_date_title);
        String cardnumberPrefix = getString(R.string.card_number_title);

        // Each prefix label gets a trailing colon added in code, so the string resources hold only
        // the bare titles.
        emailPrefixTV.setText(emailPrefix + ":");
        purchasePrefixTV.setText(purchasePrefix + ":");
        cardnumberfixTV.setText(cardnumberPrefix + ":");

        refreshBindState();
    }

    /**
     * The card counts as bound only when the registration config exists and a non-empty user name
     * is stored; otherwise the link controls are shown.
     */
    private void refreshBindState() {
        if(! EcardUtils.hasCardRegConfig(this) ||
            TextUtils.isEmpty(CardPrefs.getUserName(this))) {
            setBoundState(false);
        } else {
            setBoundState(true);
        }
    }

    /**
     * true hides the link button and tip and removes the click listener so no further taps reach
     * onClick; false shows them and makes this activity the listener.
     */
    private void setBoundState(boolean isHide) {
        linkUsernameButton.setVisibility(isHide ? View.GONE : View.VISIBLE);
        bindAccountTipLayout.setVisibility(isHide ? View.GONE : View.VISIBLE);
        linkUsernameButton.setOnClickListener(isHide ? null : this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.link_username_bt) {
            // The analytics event is sent only when the tracker is available, and linking proceeds
            // either way.
            if(mEasyTracker != null) {
                mEasyTracker.send(MapBuilder
                        .createEvent("界面点击",     // Event category (required)
                                "电子保卡绑定账户点击",  // Event action (required)
                                "电子保卡绑定账户点击",   // Event label
                                null)            // Event value
                        .build()
                );
            }
            linkAccount();
        }
    }

    private void linkAccount() {
        // Uses the stored login when present; otherwise it opens the SDK login, and loginListener
        // calls back here on success.
        if (LoginPrefs.isLoggedIn()) {
            String userName = LoginPrefs.getUserName();
            handleAccountName(userName);
        } else {
            accontSDKLogin(loginListener);
        }
    }

    private void handleAccountName(String userName) {
        accountName = userName;
        // An empty name only logs and stops, with no progress dialog shown and no message to the
        // user.
        if (TextUtils.isEmpty(accountName)) {
            NLog.v(TAG, "can't get the valid account name.");
        } else {
            submitEcardRegistration(accountName);
        }
    }

    private void submitEcardRegistration(String accountName) {
        // The progress dialog opened here is dismissed by RegisterEcardTask.onFailure, by
        // ActivateCardTask.onFailure or by handler messages 15, 16 and 17.
        ViewUtils.createNormalProgressDialog(this, SystemUtility.getString(R.string.feedback_sending), true).show();
        
        NewEcardBean bean = new NewEcardBean();
        TelephonyManager tm = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);

        DeviceInfoHelper devInfo = new DeviceInfoHelper(this);
        bean.model = Build.MODEL;
        bean.imei = imei;
        bean.userId = accountName;
        bean.email = CardPrefs.getBindEmail(this);
        bean.cu = devInfo.getTctCureFlag();
        // Country and distributor come from the SIM, so they reflect the inserted SIM rather than
        // the device.
        bean.country = tm.getSimCountryIso();
        bean.distributor = tm.getSimOperatorName();
        new RegisterEcardTask(bean).execute();
    }


    /**
     * Submits the registration in the background, then either chains into activation or posts
     * message 15.
     */
    class RegisterEcardTask extends WorkTask<Void, Void, EcardReturnBean> {
        NewEcardBean requestBean;

        public RegisterEcardTask(NewEcardBean bean) {
            requestBean = bean;
        }

        @Override
        protected void onPrepare() {
            super.onPrepare();
        }

        @Override
        public EcardReturnBean workInBackground(Void... params) throws TaskException {
            return register(params);
        }

        public EcardReturnBean register(Void... params) throws TaskException {
            // Built with caching disabled, so each submission goes to the server.
            return EcardSubmitLogic.create(ABizLogic.CacheMode.disable).submitEcard(requestBean);
        }

        @Override
        protected void onFailure(TaskException exception) {
            super.onFailure(exception);
            // Shows the exception text and closes the dialog opened in submitEcardRegistration.
            showMessage(exception.getMessage());
            ViewUtils.dismissNormalProgressDialog();
        }

        @Override
        protected void onSuccess(final EcardReturnBean hzReturnBean) {
            handleRegisterResult(hzReturnBean);
        }

        protected void handleRegisterResult(EcardReturnBean hzReturnBean) {
            // Calls the base onSuccess itself, because the overridden onSuccess only forwards
            // here.
            super.onSuccess(hzReturnBean);

            // Codes 0 and 1 both lead to activation; any other code posts 15, which closes the
            // dialog and shows the update-failed message.
            if(hzReturnBean.code == 0 || hzReturnBean.code == 1) {
                String purchaseDate = CardPrefs.getPurchaseDate(EcardTempNewActivity.this);
                // The create date is today's date in yyyy-MM-dd form, with ASCII digits.
                String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis()));
                EcardInfoBean hzBean = new EcardInfoBean();
                hzBean.mIMEI = requestBean.imei;
                hzBean.mCreateDate = date;
                hzBean.mModel = requestBean.model;
                hzBean.mBindEmail = requestBean.email;
                // The purchase time comes from CardPrefs, not from the registration request or
                // response.
                hzBean.mPurchaseTime = purchaseDate;
                hzBean.mAccountName = requestBean.userId;
                new ActivateCardTask(hzBean).execute();
            } else {
                Message msg = Message.obtain();
                msg.what = 15;
                handler.sendMessage(msg);
            }
        }

        @Override
        protected void onFinished() {
            super.onFinished();
        }
    }

    /**
     * Keeps only the first space-separated token and formats it through DateFormatUtil; for
     * example "A B" passes "A" with pattern yyyy-MM-dd. A null input returns null.
     */
    public String formatDate(String str){
        if(str!=null){
            String[] arr=str.split(" ");
            if(arr!=null&&arr.length>=1){
                return DateFormatUtil.formatDate(this, arr[0], "yyyy-MM-dd");
            }
        }
        return null;
    }


    /**
     * Downloads card info for imei and reports completion through handler message 1, not by
     * touching views directly.
     */
    class LoadEcardInfoTask extends WorkTask<Void, Void, Void> {
        @Override
        protected void onPrepare() {
            super.onPrepare();
            // Opened in onPrepare and closed in onFinished, so the dialog is dismissed after both
            // success and failure.
            ViewUtils.createNormalProgressDialog(EcardTempNewActivity.this, SystemUtility.getString(R.string.request_loading)).show();
        }

        @Override
        public Void workInBackground(Void... params) throws TaskException {
            return loadInfo(params);
        }

        public Void loadInfo(Void... params) throws TaskException {
            // The result is stored in the shared field instead of being returned, and the handler
            // reads it in message 1.
            ecardInfo = EcardUtils.downloadEcardInfo(EcardTempNewActivity.this, imei);
            return null;
        }

        @Override
        protected void onFailure(TaskException exception) {
            super.onFailure(exception);

            // On failure no message 1 is posted, so the views keep whatever values they had
            // before.
            showMessage(exception.getMessage());
        }

        @Override
        protected void onSuccess(final Void hzReturnBean) {
            onInfoLoaded(hzReturnBean);
        }

        protected void onInfoLoaded(Void hzReturnBean) {
            super.onSuccess(hzReturnBean);

            // Message 1 fills the views on the handler's thread and checks that the downloaded
            // fields are present.
            handler.sendEmptyMessage(1);
        }

        @Override
        protected void onFinished() {
            super.onFinished();
            ViewUtils.dismissNormalProgressDialog();
        }
    }

    // activate card
    class ActivateCardTask extends WorkTask<Void, Void, Integer> {

        /**
         * Card data gathered after a successful registration, holding the request's IMEI, model,
         * email and user id plus today's create date.
         */
        EcardInfoBean infoBean;

        @Override
        protected void onSuccess(final Integer result) {
            onActivateResult(result);
        }

        @Override
        public Integer workInBackground(Void... params) throws TaskException {
            return activate(params);
        }

        public ActivateCardTask(EcardInfoBean infoBean) {
            this.infoBean = infoBean;
        }

        public Integer activate(Void... params) throws TaskException {
            // Returns an int code that onActivateResult adds to 16 to choose the handler message.
            int ret = EcardUtils.uploadWarrantyWithEmail(infoBean.mIMEI,
                    "12345678900", infoBean.mCreateDate, infoBean.mModel,
                    infoBean.mBindEmail, infoBean.mPurchaseTime,
                    infoBean.mAccountName);
            return Integer.valueOf(ret);
        }

        protected void onActivateResult(Integer result) {
            super.onSuccess(result);

            // result 0 maps to message 16 (success), 1 to 17 (repeat)
            Message msg = Message.obtain();
            msg.what = 16 + result.intValue();
            handler.sendMessage(msg);
        }

        @Override
        protected void onFailure(TaskException exception) {
            super.onFailure(exception);
            // Closes the dialog still open from submitEcardRegistration before showing the error.
            ViewUtils.dismissNormalProgressDialog();
            showMessage(exception.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Created during activity construction without an explicit Looper, so it runs on the main
     * thread and can update views that task callbacks reach through messages.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 15:
                    // Registration was rejected: close the progress dialog and report the failure.
                    ViewUtils.dismissNormalProgressDialog();
                    ViewUtils.showMessage(R.string.card_data_update_fail);
                    break;
                case 16:{
                    ViewUtils.dismissNormalProgressDialog();
                    // Saving the name and creating the registration config meets both conditions
                    // refreshBindState checks, so a later screen shows the card as bound.
                    CardPrefs.saveUserName(EcardTempNewActivity.this, accountName);
                    ViewUtils.showMessage(R.string.card_link_account_success);
                    EcardUtils.createCardRegConfig(EcardTempNewActivity.this);
                    // Hiding the controls goes through message 4097 so it runs after the current
                    // message has finished.
                    handler.sendEmptyMessage(4097);
                    break;
                }
                case 17:{
                    ViewUtils.dismissNormalProgressDialog();
                    // Handled like 16, but with the repeat-registration message.
                    CardPrefs.saveUserName(EcardTempNewActivity.this, accountName);
                    ViewUtils.showMessage(R.string.card_data_update_repeat);
                    EcardUtils.createCardRegConfig(EcardTempNewActivity.this);
                    handler.sendEmptyMessage(4097);
                    break;
                }
                case 4097: {
                    // Hides the link button and tip and detaches the click listener.
                    setBoundState(true);
                    break;
                }
                case 1: {
                    // Removes any other queued message 1 so the views are filled only once per
                    // download.
                    handler.removeMessages(1);
                    // The views are filled only when create date, IMEI and model are all present;
                    // otherwise nothing changes and no error is shown.
                    if(ecardInfo != null
                            && !TextUtils.isEmpty(ecardInfo.mCreateDate)
                            && !TextUtils.isEmpty(ecardInfo.mIMEI)
                            && !TextUtils.isEmpty(ecardInfo.mModel)) {
                        imeiTv.setText(ecardInfo.mIMEI);
                        serialTv.setText(ecardInfo.mModel);
                        dateTv.setText(formatDate(ecardInfo.mCreateDate));
                        numberTv.setText(ecardInfo.mEcardNumber);
                        emailTv.setText(ecardInfo.mBindEmail);
                        purchaseTv.setText(formatDate(ecardInfo.mPurchaseTime));
                        
                        if(! TextUtils.isEmpty(ecardInfo.mAccountName)) {
                            // Stores the account name the server returned, so refreshBindState
                            // below may hide the link controls if the registration config also
                            // exists.
                            CardPrefs.saveUserName(EcardTempNewActivity.this, ecardInfo.mAccountName);
                        }
                        refreshBindState();
                        NLog.i(TAG, "network: IMEI = %s,Serial = %s,Date = %s,CardNumber = %s,ContactEmail = %s,PurchaseTime = %s,AccountName = %s",
                                ecardInfo.mIMEI, ecardInfo.mModel, ecardInfo.mCreateDate, ecardInfo.mEcardNumber,
                                ecardInfo.mBindEmail, ecardInfo.mPurchaseTime, ecardInfo.mAccountName);
                    }
                    break;
                }
            }
        }
    };
}
