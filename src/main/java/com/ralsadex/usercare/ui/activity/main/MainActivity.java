/*
 * Runs the main screen: it hosts MainFragment, reads device identifiers behind the phone-state
 * permission, starts a diagnose upload and refreshes the signed-in user's info. In onCreate, a
 * PhonePermissionAction is wrapped in a ChainAction stored in mIAction, whose two paths write
 * IMEI, subscriber id and country into AppEnvironment. checkPhonePermission sets
 * hasPhonePermission, and runPendingAction runs the chain only when that flag is true. onResume
 * repeats this check whenever permissionRequest names READ_PHONE_STATE. UserInfoTask fetches user
 * info off the main thread and rebuilds the options menu when it is done.
 */
package com.ralsadex.usercare.ui.activity.main;

import android.Manifest;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.ralsadex.account.sdkapi.Token;
import com.ralsadex.account.sdkapi.UiAccountHelper;
import com.ralsadex.base.utils.PreferenceUtils;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.library.support.Inject.ViewInject;
import com.ralsadex.library.support.abiz.ABizLogic;
import com.ralsadex.library.support.task.TaskException;
import com.ralsadex.library.support.task.WorkTask;
import com.ralsadex.library.ui.activity.BaseActivity;
import com.ralsadex.usercare.app.AppEnvironment;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.action.ChainAction;
import com.ralsadex.usercare.business.action.PhonePermissionAction;
import com.ralsadex.usercare.business.diagnose.DiagnoseUploadTask;
import com.ralsadex.usercare.business.userinfo.UserInfoFetcher;
import com.ralsadex.usercare.business.userinfo.bean.UserInfoBean;
import com.ralsadex.usercare.business.userinfo.bean.UserInfoReturnBean;
import com.ralsadex.usercare.config.SkillResources;
import com.ralsadex.usercare.push.PushDialogHolder;
import com.ralsadex.usercare.ui.activity.Regulatory.TermsAndConditionActivity;
import com.ralsadex.usercare.ui.fragment.main.MainFragment;
import com.ralsadex.usercare.util.DeviceUtils;
import com.ralsadex.usercare.util.EcardUtils;
import com.ralsadex.usercare.util.LoginPrefs;
import com.ralsadex.usercare.util.PermissionStorageUtils;
import com.ralsadex.usercare.util.thread.ThreadPool;

public class MainActivity extends BaseActivity {

	/**
	 * Set once in onCreate and used only for the initial fragment transaction.
	 */
	private FragmentManager fragmentManager;

	@ViewInject(id = R.id.content_frame)
	FrameLayout contentFrame;

	/**
	 * Passed to the account SDK login from the menu. On success it stores the token-saved time on
	 * a pool thread and starts a user info refresh.
	 */
	private OnUserLoginListener loginListener = new OnUserLoginListener() {
		@Override
		public void onLoginSuccess() {
			NLog.d(MainActivity.class.getSimpleName(), "onLoginSuccess");
			recordLoginTime();
			new UserInfoTask(RefreshInfo).execute();
		}

		@Override
		public void onLoginFailed() {
			NLog.e(MainActivity.class.getSimpleName(), "onLoginFailed");
		}

	};

	/**
	 * Type code that every refresh in this class passes to UserInfoTask.
	 */
	static final int RefreshInfo = 0x01;
	/**
	 * Starts empty, so the first onResume does not re-check the permission. onResume clears it
	 * again after handling a READ_PHONE_STATE request.
	 */
	protected String permissionRequest = "";

	/**
	 * Accessor pair overriding the base class; onResume reads the field directly instead.
	 */
	@Override
	public String getmPermissionRequest() {
		return permissionRequest;
	}

	@Override
	public void setmPermissionRequest(String PermissionRequest) {
		this.permissionRequest = PermissionRequest;
	}

	/**
	 * Placeholder shown until a successful refresh replaces it with LoginPrefs.getUserName().
	 */
	private String userName = "用户名";
	// 权限申请相关信息
	private boolean hasPhonePermission = true;

	/**
	 * Does nothing until onCreate assigns mIAction.
	 */
	public void runPendingAction() {
		if (mIAction != null) {
			mIAction.run();

		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		NLog.e("InstanceState", "onRestoreInstanceState");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NLog.i("StartupTrace", "MainActivity onCreate begin: " +  System.currentTimeMillis());
		NLog.w("MainActivity", "onCreate");
		Log.i("MainActivity", "  BuildConfig = 0");
		setContentView(R.layout.activity_main);
		getMDActionBar().setDisplayHomeAsUpEnabled(false);// 隐藏图标
		getMDActionBar().setBackgroundDrawable(getDrawable(R.color.black));
		// The permission action is anchored on contentFrame. Its denial hook sends a local
		// broadcast so other components can react without holding a reference to this activity.
		mPermissionSnackBarAction = new PhonePermissionAction(MainActivity.this, contentFrame,
				Manifest.permission.READ_PHONE_STATE)

		{
			@Override
			public void logPermissionDenied() {
				// send broadcast

				Log.d("readphone", "override do permission denied,send broadcast");

				LocalBroadcastManager.getInstance(MainActivity.this)
						.sendBroadcast(new Intent("com.ralsadex.usercare.READ_PHONE_DENIED"));
			}

		};
		// Both overrides fill AppEnvironment. doMiddleManAction reports success through its return
		// value, while doAction returns nothing and ends by broadcasting.
		mIAction = new ChainAction(MainActivity.this, mPermissionSnackBarAction) {
			@Override
			public boolean doMiddleManAction() {
				NLog.i("MainActivity", "doMiddleManAction");

				Log.d("readphone", "doMiddleManAction");
				boolean ret = false;

				String fallbackImei = EcardUtils.getDeviceImei(AppEnvironment.getAppContext());
				String fallbackSubscriber = EcardUtils.getSubscriberIdViaMiddleman(AppEnvironment.getAppContext());
				// Subscriber id and country are stored only when an IMEI was found. An empty IMEI
				// leaves AppEnvironment untouched and returns false.
				if (!TextUtils.isEmpty(fallbackImei)) {
					AppEnvironment.setImei(fallbackImei);
					AppEnvironment.setSubscriberId(fallbackSubscriber);
					String deviceCountry = MainActivity.this.getResources().getConfiguration().locale.getCountry().toString();
					AppEnvironment.setCountry(deviceCountry);
					ret = true;
				}

				return ret;

			}

			@Override
			public void doAction() {

				NLog.i("MainActivity", "doAction");

				Log.d("readphone", "doAction");

				// Unlike the fallback, this path stores country, subscriber id and IMEI
				// unconditionally, even when they are empty.
				String country = MainActivity.this.getResources().getConfiguration().locale.getCountry().toString();
				AppEnvironment.setCountry(country);
				String imei = EcardUtils.readImei(AppEnvironment.getAppContext());
				String subscriberId = EcardUtils.getSimSubscriberId(AppEnvironment.getAppContext());

				AppEnvironment.setSubscriberId(subscriberId);
				AppEnvironment.setImei(imei);
				// The broadcast follows the writes, so receivers that read AppEnvironment see the
				// new values.
				NLog.i("StartupTrace","send broadcast action:com.ralsadex.usercare.READ_PHONE_STATE");

				Log.d("readphone", "send broadcast action:com.ralsadex.usercare.READ_PHONE_STATE");
				// send broadcast
				LocalBroadcastManager.getInstance(MainActivity.this)
						.sendBroadcast(new Intent("com.ralsadex.usercare.READ_PHONE_STATE"));
			}

		};

		if (DeviceUtils.isChinaVersion() || DeviceUtils.isOverseasVersion()) {
			getMDActionBar().setTitle(R.string.app_namela);
		} else {
			getMDActionBar().setTitle(null);
		}

		mPermissionSnackBarAction.setRequest(true);
		mPermissionSnackBarAction.setAlwaysDenied(true);

		// The flag must be refreshed before it is tested on the next line.
		checkPhonePermission();

		if (hasPhonePermission) {
			runPendingAction();
		}
		fragmentManager = getFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// replace() clears whatever is already in content_frame, so a recreated activity ends up
		// with one fresh MainFragment rather than a stacked copy.
		ft.replace(R.id.content_frame, MainFragment.newInstance(), "MainFragment");
		ft.commit();

		SkillResources.loadResources(this.getApplicationContext());

		new DiagnoseUploadTask().execute();

		// Logged-out users skip the refresh; the login listener starts it after a later login.
		if (LoginPrefs.isLoggedIn()) {

			// start task，refresh info
			new UserInfoTask(RefreshInfo).execute();

		}
		NLog.i("StartupTrace", "MainActivity onCreate end  : " +  System.currentTimeMillis());
	}

	/**
	 * A granted permission always writes true. The read then defaults to true, so the flag is
	 * false only when false was stored under this key by other code. For example, on a first
	 * launch with nothing stored, the flag is true and the pending action runs.
	 */
	private void checkPhonePermission() {

		if (PermissionStorageUtils.hasPermissions(this, new String[] { Manifest.permission.READ_PHONE_STATE })) {
			PreferenceUtils.saveBoolean(this, Manifest.permission.READ_PHONE_STATE, true);
		}
		hasPhonePermission = PreferenceUtils.getBooleanWithDefault(this, Manifest.permission.READ_PHONE_STATE, true);

	}

	@Override
	protected boolean onHomeClick() {
		return super.onHomeClick();
	}

	/**
	 * Debounce timestamps for menu clicks.
	 */
	long lastClickTime;
	long currentClickTime;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Example: with the last handled click at 1000 ms, a click at 1300 ms gives 300 < 500 and
		// is ignored without updating lastClickTime. A click at 1600 ms gives 600 and is handled.
		currentClickTime = System.currentTimeMillis();
		// Ignore repeated clicks within 500 ms
		if ((this.currentClickTime - this.lastClickTime) < 500) {
			return super.onOptionsItemSelected(item);
		}
		this.lastClickTime = this.currentClickTime;
		NLog.e("UserMenu", "item id " + item.getItemId());
		switch (item.getItemId()) {
		case R.id.menu_privacy_policy:
			startActivity(new Intent("com.blackberry.settings.TCT_PRIVACY_POLICY"));
			break;
		case R.id.menu_terms_of_service:
			openTermsActivity();
			break;
		case R.id.log_out:
			// invalidateOptionsMenu makes onPrepareOptionsMenu rebuild the menu for the logged-out
			// state.
			logout();
			invalidateOptionsMenu();
			NLog.e("UserMenu", "log_out " + item.getItemId());
			break;
		case R.id.menu_login:
			// The SDK login starts only when no session exists, so a second tap cannot start a
			// second login.
			if (!LoginPrefs.isLoggedIn()) {
				accontSDKLogin(loginListener);
			}
			NLog.e("UserMenu", "menu_login " + item.getItemId());
			break;
		case android.R.id.home:
			NLog.e("UserMenu", "home " + item.getItemId());
			finish();
			break;
		case R.id.username:

			break;

		default:
			NLog.e("UserMenu", "default " + item.getItemId());
			break;

		}
		// Every case, including ignored repeat clicks, ends by returning the base class result.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Clears every stored credential and profile field, marks the session logged out, then drops
	 * the account helper's cache.
	 */
	private void logout() {
		LoginPrefs.setToken((Token) null);
		LoginPrefs.setSsoToken((String) null);
		LoginPrefs.setUserName(null);
		LoginPrefs.setUserHead(null);
		LoginPrefs.setEmail(null);
		LoginPrefs.setLoggedIn(false);
		UiAccountHelper.cleanCache();
	}

	private void openTermsActivity() {

		Intent i = new Intent(this,TermsAndConditionActivity.class);

		startActivity(i);

	}

	/**
	 * Filled from the fetched user info during a refresh.
	 */
	private String headPicUrl;

	/**
	 * WorkTask whose background step calls fetchUserInfo and whose success step hands the result
	 * to processUserInfo.
	 */
	class UserInfoTask extends WorkTask {
		int taskType = 0;

		public UserInfoTask(int type) {
			taskType = type;

		}

		@Override
		protected void onPrepare() {
			super.onPrepare();

		}

		@Override
		protected void onSuccess(Object o) {
			processUserInfo((UserInfoReturnBean) o);
		}

		@Override
		public Object workInBackground(Object[] params) throws TaskException {
			return fetchUserInfo((Void[]) params);
		}

		@Override
		protected void onFailure(TaskException exception) {

			NLog.e("UserMenu", "RefreshUserInfoTask onFailure ");
			super.onFailure(exception);
		}

		/**
		 * The base onSuccess is called here rather than in onSuccess. The login check means a
		 * logout during the fetch discards the result. A null bean or null data leaves headPicUrl
		 * unchanged but still refreshes userName and the menu.
		 */
		protected void processUserInfo(UserInfoReturnBean retBean) {

			super.onSuccess(retBean);
			NLog.e("UserMenu", "RefreshUserInfoTask onSuccess ");
			if (LoginPrefs.isLoggedIn()) {
				if (retBean != null && retBean.data != null) {
					UserInfoBean uif = retBean.data;
					if (uif != null) {
						headPicUrl = uif.headpic;
					} else {
						NLog.e("UserMenu", "pic is null");
					}

				}
				userName = LoginPrefs.getUserName();
				invalidateOptionsMenu();
			}
		}

		@Override
		protected void onFinished() {
			super.onFinished();
		}

		public UserInfoReturnBean fetchUserInfo(Void... params) throws TaskException {
			UserInfoFetcher fetcher = UserInfoFetcher.getInstance(ABizLogic.CacheMode.servicePriority);
			return fetcher.getUserInfo();
		}

	}

	/**
	 * The menu is cleared and re-inflated on every prepare, so each invalidateOptionsMenu reflects
	 * current state. The login item is always hidden here.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		NLog.e("UserMenu", "onPrepareOptionsMenu Option");
		menu.clear();

		getMenuInflater().inflate(R.menu.main_menu, menu);

		MenuItem menu_login = menu.findItem(R.id.menu_login);
		menu_login.setVisible(false);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		NLog.e("UserMenu", "oncreate Option");
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Finishes and marks the activity destroyed before the base handler runs.
	 */
	@Override
	public boolean onBackClick() {
		finish();
		setMDestory(true);
		return super.onBackClick();
	}

	/**
	 * Undoes onResume's dialogShown flag and closes any push dialog still open.
	 */
	@Override
	public void onDestroy() {
		PushDialogHolder.dialogShown = false;
		PushDialogHolder.dismissDialog();
		super.onDestroy();
		NLog.w("MainActivity", "onDestroy");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("StartupTrace", "MainActivity onResume begin: " +  System.currentTimeMillis());
		// Set true on every resume; only onDestroy sets it back to false.
		PushDialogHolder.dialogShown = true;
		NLog.w("MainActivity", "onResume" + permissionRequest);

		if (permissionRequest.contains(Manifest.permission.READ_PHONE_STATE)) {
			NLog.w("MainActivity", "onResume请求权限，刷新界面");

			// The permission action may still be null if onCreate has not assigned it.
			if (mPermissionSnackBarAction != null) {
				mPermissionSnackBarAction.setRequest(true);
				checkPhonePermission();
				if (hasPhonePermission) {
					runPendingAction();
				}
			}
			// Cleared so later resumes do not re-run the permission check.
			permissionRequest = "";
		}
		Log.d("StartupTrace", "MainActivity onResume begin: " +  System.currentTimeMillis());
	}

	/**
	 * Only the timestamp write runs on the pool thread; the caller returns immediately.
	 */
	private void recordLoginTime() {
		ThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				final long time = DeviceUtils.getCurrentTime();

				LoginPrefs.setTokenSavedTime(time);
			}
		});

	}

}
