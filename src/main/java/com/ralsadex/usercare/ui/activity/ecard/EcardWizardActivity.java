/*
 * Runs a setup-wizard screen that decides which e-card page to show for this device. onCreate
 * reads the user's email and the system accounts, then makes sure an IMEI is known, asking for the
 * phone-state permission through a chained action when it is missing, and only then calls
 * fetchData. fetchData runs CheckAccountTask off the main thread, and its Boolean result reaches
 * the handler as message 1, which picks one of three fragments. A delayed message 0 races that
 * result and finishes the wizard after five seconds. The timeout, offline, permission-denied and
 * task-failure exits all store "next" as true, so finish reports RESULT_OK for them.
 */
package com.ralsadex.usercare.ui.activity.ecard;

import android.Manifest;
import android.accounts.Account;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.android.setupwizardlib.util.SystemBarHelper;
import com.ralsadex.account.sdkapi.UiAccountHelper;
import com.ralsadex.account.sdkapi.User;
import com.ralsadex.base.utils.PreferenceUtils;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.library.common.context.GlobalContext;
import com.ralsadex.library.common.utils.NetworkUtils;
import com.ralsadex.library.common.utils.SystemUtility;
import com.ralsadex.library.common.utils.ViewUtils;
import com.ralsadex.library.component.fragmentcontainer.FragmentArgs;
import com.ralsadex.library.support.Inject.ViewInject;
import com.ralsadex.library.support.task.TaskException;
import com.ralsadex.library.support.task.WorkTask;
import com.ralsadex.library.ui.activity.BaseActivity;
import com.ralsadex.usercare.app.AppEnvironment;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.action.ChainAction;
import com.ralsadex.usercare.business.action.PhonePermissionAction;
import com.ralsadex.usercare.ui.fragment.ecard.EcartActivatedFragment;
import com.ralsadex.usercare.ui.fragment.ecard.EcartAotFragment;
import com.ralsadex.usercare.ui.fragment.ecard.EcartSkipAotFragment;
import com.ralsadex.usercare.util.DisplayUtils;
import com.ralsadex.usercare.util.EcardUtils;

public class EcardWizardActivity extends BaseActivity {
    /**
     * Set when the timeout message is handled; handleResult checks it so that a result arriving
     * after the wizard began finishing posts no fragment.
     */
    private boolean finished;
    private String email;
    private Account[] accounts;
    /**
     * Message 0 means timeout and finishes the wizard; message 1 carries the registration Boolean
     * in obj and shows a fragment.
     */
    private Handler handler;
    @ViewInject(id = R.id.content_frame)
    FrameLayout contentFrame;
    private final String logTag = "ALEX.SAMPLE";
    private final String logPrefix = logTag + " \n EcardWizardActivity  ";


    public EcardWizardActivity() {
        super();
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                NLog.e("TAG", "msg.what" + msg.what);
                switch (msg.what) {
                    // Timeout path: marks the wizard finished and stores "next" before finish()
                    // reads it to choose the result code.
                    case 0:
                        finished = true;
                        PreferenceUtils.saveBoolean(EcardWizardActivity.this, "next", true);
                        finish();
                        break;
                    case 1:
                        Boolean hasActivateWarrty = (Boolean) msg.obj;
                        NLog.e("TAG", "hasActivateWarrty" + hasActivateWarrty);
                        showFragment(hasActivateWarrty);
                        break;
                    default:
                        break;
                }
                // Runs for every message, including unknown what values, so the loading dialog
                // closes on both the timeout and the result.
                ViewUtils.dismissNormalProgressDialog();
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NLog.e(logTag, logPrefix + "oncreate");
        this.setContentView(R.layout.activity_ecart_wizard);
        SystemBarHelper.hideSystemBars(this.getWindow());
        // Email and accounts are read synchronously here, before any fetch starts, so showFragment
        // can branch on them later.
        this.loadUserEmail();
        addEcardTask(this);
        // Placed last because every branch inside it can start fetchData, which needs the email
        // loaded above.
        initDeviceInfo();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Screens narrower than 400dp are locked to portrait; wider screens keep whatever
        // orientation they have.
        if (DisplayUtils.getScreenWidthDp(this) < 400) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onConfigurationChanged(newConfig);
    }


    private void initDeviceInfo() {
        // Device info is gathered only while no IMEI is cached; otherwise the fetch starts
        // straight away.
        if (TextUtils.isEmpty(AppEnvironment.getImei())) {
            if (GlobalContext.getInstance().checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                String country = getResources().getConfiguration().locale.getCountry().toString();
                AppEnvironment.setCountry(country);
                String emei = EcardUtils.readImei(AppEnvironment.getAppContext());
                String subscriberId = EcardUtils.getSimSubscriberId(AppEnvironment.getAppContext());
                AppEnvironment.setSubscriberId(subscriberId);
                AppEnvironment.setImei(emei);
                fetchData();
            } else {
                // Without the permission, a snackbar action asks for it; denial stores "next" and
                // ends the wizard.
                mPermissionSnackBarAction = new PhonePermissionAction(this, contentFrame, Manifest.permission.READ_PHONE_STATE) {
                    @Override
                    protected void onDenied() {
                        PreferenceUtils.saveBoolean(EcardWizardActivity.this, "next", true);
                        EcardWizardActivity.this.finish();
                    }
                };

                // Wraps the snackbar action; doMiddleManAction returns true only when it got a
                // non-empty IMEI and has already called fetchData, and false otherwise.
                mIAction = new ChainAction(this, mPermissionSnackBarAction) {


                    @Override
                    public boolean doMiddleManAction() {
                        boolean actionHandledByMiddleMan = false;
                        String imei = EcardUtils.getDeviceImei(AppEnvironment.getAppContext());
                        String imsi = EcardUtils.getSubscriberIdViaMiddleman(AppEnvironment.getAppContext());
                        if (!TextUtils.isEmpty(imei)) {
                            NLog.i("EcardPurchaseTimeActivity Permission", "doMiddleManAction");
                            AppEnvironment.setImei(imei);
                            AppEnvironment.setSubscriberId(imsi);
                            String country = getResources().getConfiguration().locale.getCountry().toString();
                            AppEnvironment.setCountry(country);
                            fetchData();
                            actionHandledByMiddleMan = true;
                        }
                        return actionHandledByMiddleMan;
                    }

                    @Override
                    public void doAction() {

                        String country = getResources().getConfiguration().locale.getCountry().toString();
                        AppEnvironment.setCountry(country);
                        String emei = EcardUtils.readImei(AppEnvironment.getAppContext());
                        String subscriberId = EcardUtils.getSimSubscriberId(AppEnvironment.getAppContext());
                        AppEnvironment.setSubscriberId(subscriberId);
                        AppEnvironment.setImei(emei);
                        fetchData();

                    }


                };
                // Marks the permission request as wanted, then starts the chain at once through
                // runPendingAction.
                mPermissionSnackBarAction.setRequest(true);
                runPendingAction();
            }
        } else {
            fetchData();
        }
    }


    /**
     * Does nothing when no chained action has been built, as happens whenever the permission was
     * already granted or an IMEI was cached.
     */
    public void runPendingAction() {
        if (mIAction != null) mIAction.run();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Skips saving instance state.
    }


    private void fetchData() {
        // Offline devices skip the account check entirely and leave the wizard with "next" set.
        if (NetworkUtils.isNetworkAvailable()) {
            new CheckAccountTask().execute(new Void[0]);
        } else {
            PreferenceUtils.saveBoolean(EcardWizardActivity.this, "next", true);
            finish();
        }
    }

    /**
     * Runs on the task's worker thread; card info is downloaded only when no registration config
     * is stored, and the registration flag decides whether the activated fragment is shown.
     */
    private boolean ensureAccount() {

        if (!EcardUtils.hasCardRegConfig(this)) {
            EcardUtils.downloadEcardInfo(this, AppEnvironment.getImei());
        }
        return EcardUtils.isCardRegistered(this);
    }

    /**
     * The accounts are always read; email stays null if getUserInfo throws, which later sends
     * showFragment to the skip fragment through isEmailEmpty.
     */
    private void loadUserEmail() {
        accounts = EcardUtils.getAccounts(this);
        try {
            User user = UiAccountHelper.getUserInfo(this);
            email = user.email;
        } catch (Exception e) {
            e.printStackTrace();
            NLog.e("as", "getacount: " + e.getMessage());
        }

    }


    /**
     * Background check whose outcome reaches the UI only through the activity's handler, so it can
     * race the five-second timeout.
     */
    class CheckAccountTask extends WorkTask {

        @Override
        public Object workInBackground(Object[] objs) throws TaskException {
            return checkAccount((Void[]) objs);
        }

        @Override
        protected void onSuccess(Object obj) {
            handleResult((Boolean) obj);
        }

        @Override
        protected void onPrepare() {
            super.onPrepare();

            // The dialog shown here is dismissed by the handler after either message, or by
            // onFailure.
            ProgressDialog progressDialog = ViewUtils.createNormalProgressDialog(EcardWizardActivity.this, SystemUtility.getString(R.string.request_loading), false);
            SystemBarHelper.hideSystemBars(progressDialog);
            progressDialog.show();
            // Finishes the wizard if no result arrives within 5 seconds
            handler.sendEmptyMessageDelayed(0, 5000);
            NLog.e("TAG", "onprepare");
        }

        public Boolean checkAccount(Void... params) throws TaskException {
            return ensureAccount();
        }

        /**
         * onSuccess delegates here, so the superclass call is made from this method. Example: a
         * result at 3 s posts message 1 and removes the pending timeout; a result at 6 s finds
         * finished already true and is dropped.
         */
        protected void handleResult(Boolean aBoolean) {
            super.onSuccess(aBoolean);
            if (!finished) {
                Message msg = new Message();
                msg.obj = aBoolean;
                msg.what = 1;
                handler.sendMessage(msg);
                handler.removeMessages(0);
            }

        }

        @Override
        protected void onFailure(TaskException e) {
            // Cancels the timeout and closes the dialog itself, because no handler message follows
            // a failure.
            super.onFailure(e);
            handler.removeMessages(0);
            ViewUtils.dismissNormalProgressDialog();
            PreferenceUtils.saveBoolean(EcardWizardActivity.this, "next", true);
            finish();
        }
    }

    @Override
    public void onResume() {
        NLog.e(logTag, logPrefix + "onResume");
        super.onResume();
        SystemBarHelper.hideSystemBars(this.getWindow());
    }

    @Override
    public void onPause() {
        NLog.e(logTag, logPrefix + "onPause");
        super.onPause();

    }

    @Override
    public void onStart() {
        NLog.e(logTag, logPrefix + "onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        NLog.e(logTag, logPrefix + "onStop");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        NLog.e(logTag, logPrefix + "onDestroy");
        // Pairs with addEcardTask in onCreate.
        removeEcardTask(this);
        super.onDestroy();
    }

    @Override
    public void finish() {
        PreferenceUtils.saveString(this, "email", "");
        PreferenceUtils.saveInt(this, "gender", -1);
        PreferenceUtils.saveLong(this, "dateBirth", 0L);
        PreferenceUtils.saveLong(this, "datePurchase", 0L);
        if (PreferenceUtils.getBoolean(this, "next")) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        super.finish();
    }


    /**
     * Registered devices get the activated fragment; otherwise an empty email gets the skip
     * fragment with the account array, and a known email gets the AOT fragment with that email.
     * The last two use commitAllowingStateLoss, which does not throw when state has already been
     * saved.
     */
    private void showFragment(Boolean hasActivateWarrty) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        FragmentArgs fragmentArgs = new FragmentArgs();

        if (hasActivateWarrty) { // 激活过warranty

            Fragment fragment = EcartActivatedFragment.newInstance();
            fm.beginTransaction().add(R.id.content_frame, fragment, "ActivatedFragment").commit();
        } else if (isEmailEmpty()) { // 未激活warranty，并且email为空
            fragmentArgs.add("SYSTEMACCOUTS", accounts);
            Fragment fragment = EcartSkipAotFragment.newInstance();
            fragment.setArguments(FragmentArgs.transToBundle(fragmentArgs));
            fm.beginTransaction().add(R.id.content_frame, fragment, "SkipAotFragment").commitAllowingStateLoss();

        } else { // 未激活warranty，但是email不为空

            Fragment fragment = EcartAotFragment.newInstance();
            fragmentArgs.add("AOTACCOUNT ", email);
            fragment.setArguments(FragmentArgs.transToBundle(fragmentArgs));
            fm.beginTransaction().add(R.id.content_frame, fragment, "AotFragment").commitAllowingStateLoss();
        }
        ft.commit();
    }


    private boolean isEmailEmpty() {
        return TextUtils.isEmpty(email);
    }
}
