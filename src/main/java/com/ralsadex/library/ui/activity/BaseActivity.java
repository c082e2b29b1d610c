/*
 * Base for the app's activities. During onCreate it applies a theme, locks small screens to
 * portrait, creates a task manager, registers an exit receiver and builds the account helper,
 * whose lifecycle calls are then forwarded from each callback. Back and home presses go first to
 * fragments registered through addFragment, and the activity finishes when none of them handles
 * the press. accontSDKLogin either reuses a valid cached token or opens the SSO page, and
 * mCallback stores or clears the login preferences. onDestroy releases the dialog, tasks, image
 * loads, helper and receiver.
 */
package com.ralsadex.library.ui.activity;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.ralsadex.account.sdkapi.AuthConfig;
import com.ralsadex.account.sdkapi.SessionAuthorizationType;
import com.ralsadex.account.sdkapi.SessionStatusCallback;
import com.ralsadex.account.sdkapi.Token;
import com.ralsadex.account.sdkapi.UiAccountHelper;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.library.common.utils.CommSettings;
import com.ralsadex.library.common.utils.ViewUtils;
import com.ralsadex.library.component.bitmaploader.BitmapLoader;
import com.ralsadex.library.component.bitmaploader.core.BitmapOwner;
import com.ralsadex.library.support.Inject.InjectUtility;
import com.ralsadex.library.support.task.ITaskManager;
import com.ralsadex.library.support.task.TaskManager;
import com.ralsadex.library.support.task.WorkTask;
import com.ralsadex.library.ui.fragment.ABaseFragment;
import com.ralsadex.usercare.app.AppEnvironment;
import com.ralsadex.usercare.app.MyApplication;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.action.ChainAction;
import com.ralsadex.usercare.business.action.PhonePermissionAction;
import com.ralsadex.usercare.util.DeviceUtils;
import com.ralsadex.usercare.util.LoginPrefs;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * <pre>
 * <b>Base Class of All Activities.</b>
 * </pre>
 *
 */
public class BaseActivity extends AppCompatActivity implements BitmapOwner, ITaskManager {
    static final String TAG = "BaseActivity";
    /**
     * Stays null unless the application initialized and the device is supported; onStart and
     * onStop skip tracking in that case.
     */
    public EasyTracker mEasyTracker;
    /**
     * Created in onCreate, so the forwards in onResume, onPause, onSaveInstanceState,
     * onActivityResult and onDestroy rely on onCreate having run.
     */
    public UiAccountHelper mUiAccountHelper;
    /**
     * Receives permission results only while its shouldRequest flag is set.
     */
    protected PhonePermissionAction mPermissionSnackBarAction;
    /**
     * Listener from the latest accontSDKLogin call that passed the network check; both the
     * cached-token path and mCallback notify it.
     */
    private OnUserLoginListener onUserLoginListener;
    /**
     * Theme resource id, where 0 means no theme is applied. It is saved under key "theme", so
     * recreation keeps the theme chosen at first creation instead of calling configTheme again.
     */
    private int theme = 0;
    /**
     * Fragments keyed by tag and held weakly, so registering a fragment does not keep it alive;
     * entries whose fragment is gone stay in the map and are skipped.
     */
    private Map<String, WeakReference<ABaseFragment>> fragmentRefs;
    private TaskManager taskManager;
    /**
     * Holds only the dialog from the latest showProgressDialog call.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Set by finish and onDestroy, and read through mIsDestoryed.
     */
    private boolean isDestory;
    private Toolbar mToolbar;
    protected ChainAction mIAction;
    /**
     * Cleared whenever a permission result arrives, and written into the saved state.
     */
    protected String mPermissionRequest = "";

    public void setmPermissionSnackBarAction(PhonePermissionAction mPermissionSnackBarAction) {
        this.mPermissionSnackBarAction = mPermissionSnackBarAction;
    }

    public String getmPermissionRequest() {
        return mPermissionRequest;
    }

    public void setmPermissionRequest(String mPermissionRequest) {
        this.mPermissionRequest = mPermissionRequest;
    }

    /**
     * 获取主题ID 子类可重写此方法返回主题
     *
     * @return 主题ID
     */
    protected int configTheme() {
        return CommSettings.getAppTheme();
    }

    public PhonePermissionAction getmPermissionSnackBarAction() {
        return mPermissionSnackBarAction;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        NLog.e(TAG, "BaseActivity权限反馈结果" + requestCode + permissions);
        // Any permission result clears the pending request marker, whatever the request code.
        mPermissionRequest = "";
        if (mPermissionSnackBarAction != null && mPermissionSnackBarAction.shouldRequest) {
            mPermissionSnackBarAction.handlePermissionResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("Dev", "BaseActivity onCreate begin: " + System.currentTimeMillis());
        NLog.e(TAG, "onCreate " + getClass().getName());
        this.fragmentRefs = new HashMap<String, WeakReference<ABaseFragment>>();
        // A fresh start asks configTheme; a recreation reuses the id saved in onSaveInstanceState,
        // where a missing key yields 0 and no theme is set.
        if (savedInstanceState == null) {
            theme = configTheme();
        } else {
            theme = savedInstanceState.getInt("theme");
        }

        // Applied before super.onCreate and before any content view, so the views are built with
        // this theme.
        if (theme > 0) {
            this.setTheme(theme);
        }

        // Must exist before any addTask call; onDestroy empties it.
        this.taskManager = new TaskManager();

        // Clearing the private flag through reflection makes this config report no hardware menu
        // key, so the action bar offers its overflow menu. If the field is missing or
        // inaccessible, the exception is ignored and the device default stays.
        final ViewConfiguration config = ViewConfiguration.get(this);
        if (config.hasPermanentMenuKey()) {
            try {
                Field menuKeyField = ViewConfiguration.class
                        .getDeclaredField("sHasPermanentMenuKey");
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            } catch (Exception ex) {
                // Ignore
            }
        }

        // Registered on every creation and unregistered in onDestroy.
        registerDataReceiver();

        // smallestScreenWidthDp is the smaller screen side in dp. A phone at 360 is therefore
        // locked to portrait, while a tablet at 600 or wider keeps free rotation.
        int indicator = getResources().getConfiguration().smallestScreenWidthDp;
        if (indicator < 600)
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        super.onCreate(savedInstanceState);

        if (MyApplication.isInitSuccess && DeviceUtils.isSupported(AppEnvironment.getInstance().getContext())) {
            mEasyTracker = EasyTracker.getInstance(this);
        }

        // Runs after super.onCreate and passes the saved state, so the helper gets back what it
        // wrote in onSaveInstanceState.
        initUiHelper(savedInstanceState);

        Log.d("Dev", "BaseActivity onCreate end  : " + System.currentTimeMillis());
    }

    /**
     * 获取SupportActionbar
     *
     * @return actionbar
     */
    public ActionBar getMDActionBar() {
        // Looking up the toolbar installs it as the support action bar, so getSupportActionBar
        // returns it. If the layout has no toolbar, the lookup repeats on each call.
        if (mToolbar == null) {
            getMDToolbar();
        }
        return getSupportActionBar();
    }

    /**
     * Static, so one list is shared by every BaseActivity; it keeps strong references until
     * removeEcardTask or cleanEcartTask drops them.
     */
    protected static List<Activity> activityTask = new ArrayList<Activity>();

    // 添加Activity到容器中
    protected void addEcardTask(Activity act) {
        // There is no duplicate check: adding an activity twice stores two entries, and each
        // removeEcardTask call drops one of them.
        activityTask.add(act);
        NLog.e("TAG", "add ecard task:" + act.getClass().getName());
        // Logs the list from newest to oldest.
        for (int i = activityTask.size() - 1; i >= 0; i--) {
            NLog.e("TAG", "task activity name after added:" + activityTask.get(i).getClass().getName());
        }

    }

    // 结束特定的Activity
    protected void removeEcardTask(Activity act) {
        NLog.e("TAG", "remove ecard task:" + act.getClass().getName());
        // Removes the first matching entry; an activity that was never added leaves the list
        // unchanged. onDestroy calls this for every activity.
        activityTask.remove(act);
        if (activityTask.size() > 0) {
            for (int i = activityTask.size() - 1; i >= 0; i--) {
                NLog.e("TAG", "task activity name after remove:" + activityTask.get(i).getClass().getName());
            }
        }
    }

    /**
     * 结束所有Activity
     */
    public void cleanEcartTask() {
        // Walks from the end so that removing index i never shifts the entries still to visit.
        // With three entries it finishes indices 2, 1 and 0, and the list ends empty.
        for (int i = activityTask.size() - 1; i >= 0; i--) {
            activityTask.get(i).finish();
            activityTask.remove(i);
            NLog.e("TAG", "还剩余activity个数：" + activityTask.size());
        }
    }

    /**
     * 获取fragment管理器
     *
     * @return fragmentManager
     */
    public FragmentManager getMDFragmentManager() {
        // Returns the framework android.app manager, the same one showDialog uses.
        return getFragmentManager();
    }

    @Override
    protected void onStart() {
        super.onStart();
        NLog.e(TAG, "onStart " + getClass().getName());
        // start google analysis
        if (mEasyTracker != null) {
            mEasyTracker.activityStart(this);
        }
    }
    /**
     * 返回MD Toolbar
     *
     * @return toolbar
     */
    public Toolbar getMDToolbar() {
        if (mToolbar == null) {
            // Looks up R.id.toolbar in the current content, so a call before setContentView
            // returns null and caches nothing.
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            if (mToolbar != null) {
                setSupportActionBar(mToolbar);
            }
        }
        return mToolbar;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setContentView(int layoutResID) {

        // Inflating with no parent drops the layout root's own layout params; the single-view
        // overload then gives it match_parent in both directions.
        setContentView(View.inflate(this, layoutResID, null));
    }

    private View rootView;

    protected View getRootView() {
        return rootView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        // rootView keeps the last view passed in, for getRootView.
        rootView = view;
        // The direction is taken from DeviceUtils.isRtl on every call and set explicitly on the
        // root, whatever the layout declares.
        if (DeviceUtils.isRtl()) {
            rootView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            rootView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        // Injection runs only after the new content is in place.
        InjectUtility.initInjectedView(this);
    }

    @Override
    public void setContentView(View view) {
        // Same steps as the overload above, with match_parent params supplied here.
        super.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        rootView = view;
        if (DeviceUtils.isRtl()) {
            rootView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            rootView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        InjectUtility.initInjectedView(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        NLog.e(TAG, "onRestoreInstanceState " + getClass().getName());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        NLog.e(TAG, "onSaveInstanceState " + getClass().getName());

        // Lets the account helper write its own state first; onCreate hands that state back
        // through initUiHelper.
        mUiAccountHelper.onSaveInstanceState(outState);

        outState.putInt("theme", theme);
        outState.putString("mPermissionRequest", mPermissionRequest);
        super.onSaveInstanceState(outState);
    }

    /**
     * 增加Fragment
     *
     * @param tag      fragment的tag
     * @param fragment
     */
    public void addFragment(String tag, ABaseFragment fragment) {
        // A second fragment under the same tag replaces the first.
        this.fragmentRefs.put(tag, new WeakReference<ABaseFragment>(fragment));
    }

    private void initUiHelper(Bundle savedInstanceState) {
        // mCallback is a field initializer, so it already exists when onCreate reaches this line.
        mUiAccountHelper = new UiAccountHelper(this, mCallback);
        mUiAccountHelper.onCreate(savedInstanceState);
    }

    /**
     * {@inheritDoc}
     */
    // ! ----------------------------------------------------------------
    @Override
    protected void onRestart() {
        super.onRestart();
        NLog.e(TAG, "onRestart " + getClass().getName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUiAccountHelper.onResume();
        NLog.e(TAG, "onResume " + getClass().getName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        mUiAccountHelper.onPause();
        NLog.e(TAG, "onPause " + getClass().getName());
    }

    @Override
    protected void onStop() {
        super.onStop();
        NLog.e(TAG, "onStop " + getClass().getName());
        // stop google analysis
        if (mEasyTracker != null) {
            mEasyTracker.activityStop(this);
        }

    }

    public void setLanguage(Locale locale) {
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        // Changes the resources' shared configuration in place. Views inflated earlier keep their
        // text until the activity is recreated, for example through reload.
        config.locale = locale;
        DisplayMetrics dm = resources.getDisplayMetrics();
        resources.updateConfiguration(config, dm);
    }

    public void reload() {
        Intent intent = getIntent();
        // Transitions are suppressed for both the finish and the start, and the reused intent
        // carries the no-animation flag. The restart, with the same extras, therefore shows no
        // animation.
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    public void showProgressDialog(CharSequence title, CharSequence message,
                                   boolean indeterminate, boolean cancelable,
                                   DialogInterface.OnCancelListener cancelListener) {
        // ProgressDialog.show creates and shows the dialog at once.
        mProgressDialog = ProgressDialog.show(this, title, message, indeterminate,
                cancelable, cancelListener);
    }

    public void dismissProgressDialog() {
        // Does nothing if no dialog was shown or the dialog is already dismissed.
        if (isProgressDialogShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public boolean isProgressDialogShowing() {
        return mProgressDialog != null && mProgressDialog.isShowing();
    }

    @Override
    public void onDestroy() {
        NLog.e(TAG, "onDestroy " + getClass().getName());
        // Releases in this order: dialog, static list entry, destroyed flag, tasks, pending image
        // loads for this owner, account helper and receiver, with super.onDestroy last.
        dismissProgressDialog();
        this.removeEcardTask(this);
        this.isDestory = true;
        // true cancels running tasks as well as removing queued ones.
        this.removeAllTask(true);
        BitmapLoader.getInstance().cancelPotentialTask(this);
        mUiAccountHelper.onDestroy();
        unregisterDataReceiver();
        super.onDestroy();
    }

    // ! ----------------------------------------------------------------

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the account helper after the default handling.
        mUiAccountHelper.onActivityResult(requestCode, resultCode, data);
    }

    public void accontSDKLogin(OnUserLoginListener onUserLoginListener) {
        // With no network, the listener is neither stored nor called, so the caller gets nothing
        // back besides the toast.
        if (!NetworkHelper.sharedHelper().isNetworkAvailable()) {
            Toast.makeText(this, R.string.tip_net_unavailable, Toast.LENGTH_SHORT).show();
            NLog.d(TAG, "Failed to connect to server.");
        } else {
            this.onUserLoginListener = onUserLoginListener;
            UiAccountHelper.cleanCache();
            AuthConfig authConfig = new AuthConfig(SessionAuthorizationType.AUTH);
            Token token = UiAccountHelper.getCurrentToken(getApplicationContext());
            // A valid cached token skips the login page: its user data is written to LoginPrefs
            // and success is reported at once, inside this call.
            if (token != null && !token.isInvalid()) {
                String username = token.getUser().accountName;
                String headurl = token.getUser().headIconUrl;
                NLog.e("Login", " username:%s--headUrl:%s \n",
                        username, headurl);
                LoginPrefs.setToken(token);
                LoginPrefs.setSsoToken(token.getToken());
                LoginPrefs.setUserName(username);
                LoginPrefs.setUserHead(headurl);
                LoginPrefs.setEmail(token.getUser().email);
                LoginPrefs.setLoggedIn(true);
                UiAccountHelper.cleanCache();
                if (onUserLoginListener != null) {
                    onUserLoginListener.onLoginSuccess();
                }
            } else {
                // Otherwise the login page is requested from the helper that was built with
                // mCallback.
                try {
                    // Failures to launch the login page are printed and reported to the listener
                    // as a failed login.
                    mUiAccountHelper.requestSSOAuth(authConfig, null);// start account login page
                } catch (Exception e) {
                    e.printStackTrace();
                    if (onUserLoginListener != null) {
                        onUserLoginListener.onLoginFailed();
                    }
                }
            }
        }
    }

    /**
     * Shared outcome handler for the account helper. Success stores the token and user fields and
     * marks the user logged in; an error clears the same fields.
     */
    private SessionStatusCallback mCallback = new SessionStatusCallback() {

        @Override
        public void onSuccess(Token token) {
            NLog.e("Login", "---- onSuccess demouser");
            // A null token changes nothing and notifies no listener.
            if (token != null) {
                String username = token.getUser().accountName;
                String headurl = token.getUser().headIconUrl;
                NLog.e("Login", " username:%s--headUrl:%s \n",
                        username, headurl);
                LoginPrefs.setToken(token);
                LoginPrefs.setSsoToken(token.getToken());
                LoginPrefs.setUserName(username);
                LoginPrefs.setUserHead(headurl);
                LoginPrefs.setEmail(token.getUser().email);
                LoginPrefs.setLoggedIn(true);
                UiAccountHelper.cleanCache();
                if (onUserLoginListener != null) {
                    onUserLoginListener.onLoginSuccess();
                }
            }
        }

        @Override
        public void onError(int errorCode) {
            NLog.e("Login", "---- onError");
            // Every stored login field is reset and the logged-in flag is set to false, whatever
            // the error code.
            LoginPrefs.setToken(null);
            LoginPrefs.setSsoToken(null);
            LoginPrefs.setUserName(null);
            LoginPrefs.setUserHead(null);
            LoginPrefs.setEmail(null);
            LoginPrefs.setLoggedIn(false);
            UiAccountHelper.cleanCache();
            if (onUserLoginListener != null) {
                onUserLoginListener.onLoginFailed();
            }
        }

        @Override
        public void onOAuth(String token) {
        }
    };

    /**
     * Implemented by callers of accontSDKLogin.
     */
    public static interface OnUserLoginListener {
        void onLoginSuccess();

        void onLoginFailed();
    }

    public static interface EnableSwipeback {
        boolean canSwipe();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isProcessed = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                // If onHomeClick declines, control falls into the default branch and the framework
                // handles the item.
                if (onHomeClick()) {
                    isProcessed = true;
                    break;
                }
                // not handled: fall through to the default handling

            default:
                isProcessed = super.onOptionsItemSelected(item);
                break;
        }
        return isProcessed;
    }

    /**
     * This method define what Home does, by default the same as Back.
     *
     * @return did this method process the home
     */
    protected boolean onHomeClick() {
        return onBackClick();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a back press is handled here; auto-repeat events from holding
        // the key go to the framework.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (this.onBackClick()) {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * This method define what Back does
     *
     * @return did this method process the back
     */
    public boolean onBackClick() {
        boolean isProcessed = false;

        // HashMap iteration order is unspecified. When several registered fragments would handle
        // back, which one wins does not follow registration order.
        Set<String> keys = this.fragmentRefs.keySet();
        for (String key : keys) {
            WeakReference<ABaseFragment> fragmentRef = this.fragmentRefs
                    .get(key);
            ABaseFragment fragment = fragmentRef.get();
            if (fragment != null) {
                if (fragment.onBackClick()) {
                    isProcessed = true;
                    break;
                }
            }
        }

        // When no fragment handles the press, the activity finishes, so as written this method
        // always returns true.
        if (!isProcessed) {
            this.finish();
            isProcessed = true;
        }

        return isProcessed;
    }

    /**
     * 添加异步任务
     *
     * @param task
     */
    @Override
    public final void addTask(final WorkTask task) {
        // Task calls go to the TaskManager made in onCreate; final keeps subclasses from rerouting
        // them.
        this.taskManager.addTask(task);
    }

    /**
     * 移除异步任务
     *
     * @param taskId
     * @param cancelIfRunning
     */
    @Override
    public final void removeTask(String taskId, boolean cancelIfRunning) {
        this.taskManager.removeTask(taskId, cancelIfRunning);
    }

    /**
     * 移除所有异步任务
     *
     * @param cancelIfRunning
     */
    @Override
    public final void removeAllTask(boolean cancelIfRunning) {
        this.taskManager.removeAllTask(cancelIfRunning);
    }

    /**
     * 返回指定任务标识的任务数量
     *
     * @param taskId
     */
    @Override
    public final int getTaskCount(String taskId) {
        return this.taskManager.getTaskCount(taskId);
    }

    /**
     * 显示字符串
     *
     * @param msg 显示的字符串
     */
    public void showMessage(CharSequence msg) {
        // msg must be non-null, since toString is called on it.
        ViewUtils.showMessage(msg.toString());
    }

    /**
     * 显示资源字符串
     *
     * @param msgId 字符串资源id
     */
    public void showMessage(int msgId) {
        this.showMessage(this.getText(msgId));
    }

    /**
     * Set isDestory to true
     */
    @Override
    public void finish() {
        // The destroyed flag is set before super.finish, so mIsDestoryed reports true from this
        // call on, before onDestroy runs.
        this.setMDestory(true);
        NLog.e(TAG, "finish " + getClass().getName());
        super.finish();
    }

    /**
     * whether it is destoryed
     *
     * @return whether it is destoryed
     */
    public boolean mIsDestoryed() {
        return this.isDestory;
    }

    /**
     * Set isDestory
     *
     * @param isDestory
     *            true or false
     */
    public void setMDestory(boolean isDestory) {
        this.isDestory = isDestory;
    }

    /**
     * can display
     */
    @Override
    public boolean canDisplay() {
        // Always allows display, for BitmapOwner.
        return true;
    }

    /**
     * when the activity need response to the swipe, subclass should override
     * this method to return true
     */
    public boolean canSwipe() {
        return false;
    }

    private DataReceiver dataReceiver;

    private void registerDataReceiver() {
        dataReceiver = new DataReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Each live BaseActivity registers its own receiver for this action.
        intentFilter.addAction("com.ralsadex.usercare.action.exittodesktop");
        registerReceiver(dataReceiver, intentFilter);
    }

    private void unregisterDataReceiver() {
        this.safeUnRegisterReceiver(dataReceiver);
    }

    public void safeUnRegisterReceiver(BroadcastReceiver receiver) {
        try {
            NLog.i(TAG, "safeUnRegisterReceiver ");
            // Unregistering a receiver that is not registered throws. The exception is swallowed
            // here, so repeat calls have no effect.
            unregisterReceiver(receiver);
        } catch (Exception e) {
            // receiver was not registered
        }
    }

    class DataReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // An exit broadcast finishes the activity the receiver was registered from.
            if (intent.getAction().equals("com.ralsadex.usercare.action.exittodesktop")) {
                ((Activity) context).finish();
            }
        }
    }

    /**
     * show the dialog
     *
     * @param dialog show the dialog
     */
    public void showDialog(DialogFragment dialog) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The dialog's toString serves as its tag.
        fragmentTransaction.add(dialog, dialog.toString());
        // Allowing state loss means the commit does not throw after onSaveInstanceState, though
        // the dialog may be absent after recreation.
        fragmentTransaction.commitAllowingStateLoss();
    }


}
