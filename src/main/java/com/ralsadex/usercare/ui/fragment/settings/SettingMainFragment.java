/*
 * Builds the settings screen, which has three rows: a language picker, an update check and an
 * about page. layoutInit wires the rows to onClick and loads the saved language label. It also
 * builds two parallel arrays, one of locale display names and one of locale strings. onClick
 * debounces taps and dispatches by view id. Picking a language saves and applies the locale, then
 * restarts MainActivity. The update row runs CheckVersionTask, which fetches the server version
 * and passes a newer one to showUpdateDialog. Analytics hits go through the inherited fEasyTracker
 * whenever it is non-null.
 */
package com.ralsadex.usercare.ui.fragment.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.ralsadex.base.utils.PreferenceUtils;
import com.ralsadex.library.common.utils.SystemUtility;
import com.ralsadex.library.common.utils.ViewUtils;
import com.ralsadex.library.component.fragmentcontainer.FragmentContainerActivity;
import com.ralsadex.library.support.Inject.ViewInject;
import com.ralsadex.library.support.task.TaskException;
import com.ralsadex.library.support.task.WorkTask;
import com.ralsadex.library.ui.activity.BaseActivity;
import com.ralsadex.library.ui.fragment.ABaseFragment;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.language.LanguageManager;
import com.ralsadex.usercare.business.language.bean.LocaleInfo;
import com.ralsadex.usercare.business.updates.VersionFetcher;
import com.ralsadex.usercare.business.updates.VersionUpdateClickListener;
import com.ralsadex.usercare.business.updates.bean.VersionReturnBean;
import com.ralsadex.usercare.ui.activity.main.MainActivity;
import com.ralsadex.usercare.ui.widget.CustomAlertDialog;
import com.ralsadex.usercare.ui.widget.DropDownPopWindow;
import com.ralsadex.usercare.util.DeviceUtils;
import com.ralsadex.usercare.util.LocaleUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingMainFragment extends ABaseFragment implements View.OnClickListener {

	@ViewInject(id = R.id.select_language_rl)
	RelativeLayout selectLanguageLayout;

	@ViewInject(id = R.id.setting_update_ll)
	LinearLayout updateLayout;

	@ViewInject(id = R.id.setting_about_ll)
	LinearLayout aboutLayout;

	@ViewInject(id = R.id.select_language_tv)
	TextView languageLabel;

	/**
	 * Filled in layoutInit from LanguageManager. displayNames and localeStrings are copied from it
	 * in the same order, so one popup position indexes both arrays.
	 */
	private List<LocaleInfo> localeInfos;
	private String[] displayNames;
	private String[] localeStrings;
	private float textSize;
	/**
	 * Localized follow-system text, read in layoutInit. When the selected display name equals it,
	 * null is saved instead of the text.
	 */
	private String systemDefaultLabel;

	/**
	 * 当前语种，默认为"跟随系统"
	 */
	private String currentLanguage = systemDefaultLabel;

	/**
	 * Overwritten only when the server reports a newer versionCode, and then passed with
	 * downloadUrl to showUpdateDialog.
	 */
	private String latestVersion = "0.0.0";
	private String downloadUrl = "";

	/**
	 * Android recreates fragments through a public no-argument constructor, so this one has to
	 * stay.
	 */
	public SettingMainFragment() {
	}

	/**
	 * Opens this screen inside a FragmentContainerActivity with no arguments.
	 */
	public static synchronized void openSettings(Activity from) {
		FragmentContainerActivity.launch(from, SettingMainFragment.class, null);
	}

	@Override
	protected void layoutInit(LayoutInflater inflater, Bundle savedInstanceSate) {
		super.layoutInit(inflater, savedInstanceSate);
		// The cast requires the host to be a BaseActivity, which supplies the action bar used
		// below.
		BaseActivity activity = (BaseActivity) getActivity();
		activity.getMDActionBar().setDisplayHomeAsUpEnabled(true);
		activity.getMDActionBar().setTitle(R.string.menu_setting);
		bindClickListeners();
		textSize = activity.getResources().getDimension(R.dimen.txt_middle);

		// "跟随系统"
		systemDefaultLabel = SystemUtility
				.getString(R.string.menu_follow_system);

		// With no saved value, the label falls back to the follow-system text read just above.
		currentLanguage = PreferenceUtils.getStringWithDefault(activity,
				"language_mark_key", systemDefaultLabel);

		// 更新PopupMenu选择项的值
		updateLanguageLabel(currentLanguage);

		LanguageManager languageCon = LanguageManager.getInstance();

		// When the list is null, both derived arrays stay null, and onClick then shows no popup.
		localeInfos = languageCon.getLocaleInfoList(activity);
		displayNames = toDisplayNames(localeInfos);
		localeStrings = toLocaleStrings(localeInfos);

		// On the first run this sets the flag and stores the device locale of that moment. Later
		// runs skip the block because the flag is already set.
		boolean isSet = languageCon.isSetSystemLocale(activity);
		// 第一次运行，将当前语种设置为"跟随系统"
		if (!isSet) {
			languageCon.saveIsSetSystemLocale(activity, true);
			languageCon.saveSystemLocale(activity, LocaleUtils.getCurrentLocale());
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Sends a screen-view hit for this screen, and is skipped when the tracker is null.
		if (fEasyTracker != null) {
			fEasyTracker.send(MapBuilder.createAppView().set("&cd", "设置界面")
					.build());
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Milliseconds since the last onResume. For example, a resume at 10000 and a pause at
		// 25000 give 15000, which is sent as a timing hit.
		long stayTime = System.currentTimeMillis() - resumeTime;
		if (fEasyTracker != null) {
			fEasyTracker.send(MapBuilder.createTiming("浏览时间", stayTime,
					"设置界面浏览时长", null).build());
		}
		Map<String, String> flurryParams = new HashMap<String, String>();
		flurryParams.put("visit_settings_duration",
				"visit_settings_duration");
	}

	/**
	 * Copies each entry's localeString in list order. A null list gives null and an empty list
	 * gives an empty array.
	 */
	private String[] toLocaleStrings(List<LocaleInfo> infos) {
		String[] strings = null;
		if (infos != null) {
			strings = new String[infos.size()];
			for (int i = 0; i < infos.size(); i++) {
				strings[i] = infos.get(i).localeString;
			}
		}
		return strings;
	}

	/**
	 * Same walk as toLocaleStrings, but copies displayName, so the two arrays line up index by
	 * index.
	 */
	private String[] toDisplayNames(List<LocaleInfo> infos) {
		String[] strings = null;
		if (infos != null) {
			strings = new String[infos.size()];
			for (int i = 0; i < infos.size(); i++) {
				strings[i] = infos.get(i).displayName;
			}
		}
		return strings;
	}

	/**
	 * Needs the three injected views to be non-null when layoutInit calls this.
	 */
	private void bindClickListeners() {
		selectLanguageLayout.setOnClickListener(this);
		updateLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
	}

	@Override
	protected int inflateContentView() {
		return R.layout.fragment_settings_main;
	}

	@Override
	public void onClick(View v) {
		// One shared timestamp debounces all three rows. A tap within 1000 ms of the last accepted
		// tap is ignored: with taps at 5000 and 5800 only the first is kept, while a tap at 6000
		// passes.
		long currentTime = System.currentTimeMillis();
		if (currentTime - lastClickTime < 1000) {
			return;
		}
		lastClickTime = currentTime;

		int currentId = v.getId();
		if (currentId == R.id.select_language_rl) {
			if (fEasyTracker != null) {
				fEasyTracker.send(MapBuilder.createEvent("界面点击",
						"切换语言功能点击", null, null).build());
			}
			if (displayNames != null) {
				final DropDownPopWindow dropDownPopWindow = new DropDownPopWindow(
						getActivity(), v);
				dropDownPopWindow.setTextSize(14);
				// The popup title shows the current label, or the follow-system text when the
				// label is empty.
				dropDownPopWindow
						.setTitle(TextUtils.isEmpty(languageLabel.getText()
								.toString()) ? SystemUtility
								.getString(R.string.menu_follow_system)
								: languageLabel.getText().toString());
				dropDownPopWindow.setItems(displayNames, true,
						new DropDownPopWindow.OnPositionSelectListener() {
							@Override
							public void onPositionSelected(int position) {
								// position indexes both parallel arrays, so they must have the
								// same length and order.
								String nameStr = displayNames[position];
								String localStr = localeStrings[position];
								if (getActivity() != null) {
									// Saves and applies the locale and restarts MainActivity
									// before the label is stored.
									switchLanguage(localStr);
									currentLanguage = nameStr;
									// The follow-system entry is saved as null and returns before
									// updateLanguageLabel. Any other entry saves its display name
									// and falls through to the label update. If the activity is
									// gone, nothing is saved, but the label still changes.
									if (currentLanguage
											.equals(systemDefaultLabel)) {
										PreferenceUtils
												.saveStringValue(
														getActivity()
																.getApplicationContext(),
														"language_mark_key",
														null);
										return;
									} else {
										PreferenceUtils
												.saveStringValue(
														getActivity()
																.getApplicationContext(),
														"language_mark_key",
														currentLanguage);
									}
								}
								updateLanguageLabel(nameStr);
							}
						});
				dropDownPopWindow.showAsDropDown(v);
			}
		} else if (currentId == R.id.setting_update_ll) { // 检查升级
			if (fEasyTracker != null) {
				fEasyTracker.send(MapBuilder.createEvent("界面点击", "检查升级功能点击",
						null, null).build());
			}
			checkForUpdate();
		} else if (currentId == R.id.setting_about_ll) { // 关于
			if (fEasyTracker != null) {
				fEasyTracker.send(MapBuilder.createEvent("界面点击", "关于功能点击", null,
						null).build());
			}
			if (getActivity() != null) {
				AboutFragment.launch(getActivity());
			}
		}
	}

	/**
	 * Does nothing when the fragment is detached, because the task needs an Activity for its
	 * dialogs.
	 */
	private void checkForUpdate() {
		if (getActivity() != null) {
			CheckVersionTask checkVersionTask = new CheckVersionTask(
					getActivity());
			checkVersionTask.execute(new String[0]);
		}
	}

	/**
	 * onPrepare shows a progress dialog and workInBackground fetches a VersionReturnBean.
	 * onSuccess passes the bean to handleVersionResult, onFailure shows the exception message, and
	 * onFinished dismisses the dialog.
	 */
	public class CheckVersionTask extends
			WorkTask {

		public CheckVersionTask(Activity context) {

			this.context = context;
		}

		public Activity context;

		@Override
		protected void onPrepare() {
			super.onPrepare();
			ViewUtils.createNormalProgressDialog(context,
					SystemUtility.getString(R.string.request_loading), true)
					.show();
		}

		@Override
		protected void onFailure(TaskException exception) {
			super.onFailure(exception);
			ViewUtils.showMessage(exception.getMessage());
		}

		@Override
		protected void onSuccess(Object data) {
			handleVersionResult(((VersionReturnBean) data));
		}

		/**
		 * Offers the update when the server versionCode is greater than the installed one. Server
		 * 12 with installed 12 reports that no update is needed. A non-numeric versionCode makes
		 * Integer.parseInt throw NumberFormatException.
		 */
		protected void handleVersionResult(VersionReturnBean versionReturnBean) {
			// The base onSuccess is called here, because the override above does not call it.
			super.onSuccess(versionReturnBean);
			if (versionReturnBean.data != null
					&& Integer.parseInt(versionReturnBean.data.versionCode) > DeviceUtils
							.getVersionCode(context)) {
				latestVersion = versionReturnBean.data.versionName;
				downloadUrl = versionReturnBean.data.downloadUrl;
				showUpdateDialog(context, latestVersion, downloadUrl);
			} else {
				ViewUtils.showMessage(R.string.update_no_need);
			}
		}

		public VersionReturnBean fetchLatestVersion(String... params)
				throws TaskException {
			// Passes the application context to the fetcher rather than the Activity.
			return VersionFetcher.getInstance().checkVersion(
					context.getApplicationContext());
		}

		@Override
		protected void onFinished() {
			super.onFinished();
			ViewUtils.dismissNormalProgressDialog();
		}

		@Override
		public Object workInBackground(Object[] datas) throws TaskException {
			// The array given to execute is cast to String[] for fetchLatestVersion;
			// checkForUpdate passes an empty one.
			return fetchLatestVersion((String[]) datas);
		}
	}

	/**
	 * Fills lay_alert_update with a fixed message, the latest version name and the installed
	 * version name, the last two through String.format. It then shows the view with update and
	 * not-now buttons, and the click handler receives the version name and download url.
	 */
	@SuppressLint("InflateParams")
	public void showUpdateDialog(Context currentCxt, String lastestName,
			String url) {
		// Inflated with no parent, which the lint suppression above permits.
		View view = LayoutInflater.from(currentCxt).inflate(
				R.layout.lay_alert_update, null);
		TextView textView = (TextView) view
				.findViewById(R.id.alert_update_content);
		textView.setText(SystemUtility
				.getString(R.string.version_update_content));
		TextView textView1 = (TextView) view
				.findViewById(R.id.alert_update_content_lastest);
		String textString1 = SystemUtility
				.getString(R.string.version_update_lastest);
		textView1.setText(String.format(textString1, lastestName));
		TextView textView2 = (TextView) view
				.findViewById(R.id.alert_update_content_current);
		String textString2 = SystemUtility
				.getString(R.string.version_update_current);
		textView2.setText(String.format(textString2,
				DeviceUtils.getVersionName(currentCxt)));
		CustomAlertDialog.createViewDialogSingleLine(currentCxt,
				R.string.version_new_available_tip, 0, view,
				R.string.dialog_update, R.string.not_now,
				new VersionUpdateClickListener(currentCxt, lastestName, url),
				false, false);
	}

	/**
	 * An empty or null string shows currentLanguage instead.
	 */
	private void updateLanguageLabel(String str) {
		languageLabel.setText(TextUtils.isEmpty(str) ? currentLanguage : str);
	}

	long resumeTime;
	long lastClickTime;

	@Override
	public void onResume() {
		super.onResume();
		// Start time for the duration computed in onPause.
		resumeTime = System.currentTimeMillis();
	}

	/**
	 * Saves the locale, applies it to the application context and broadcasts the exit-to-desktop
	 * action. It then starts MainActivity with CLEAR_TOP and NEW_TASK. Nothing happens when the
	 * fragment is detached.
	 */
	private void switchLanguage(String tarLanStr) {
		LanguageManager con = LanguageManager.getInstance();
		if (getActivity() != null) {
			con.saveLanguage(getActivity(), tarLanStr);
			con.applyLanguage(getActivity().getApplicationContext(), tarLanStr);
			getActivity().sendBroadcast(
					new Intent("com.ralsadex.usercare.action.exittodesktop"));
			Intent intent = new Intent(getActivity(), MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}
}
