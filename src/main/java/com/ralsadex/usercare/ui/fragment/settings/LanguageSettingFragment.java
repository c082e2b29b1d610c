/*
 * Lists the languages the app can switch to, marks the current choice, and restarts the main
 * screen in the chosen language when a radio button is tapped. requestData starts
 * LanguageLoadTask, which builds the list from LanguageManager and the saved preference. Each
 * row's click handler makes its item the only checked one, calls switchLanguage and stores the
 * choice. The task and the row handlers share selectedLanguage and defaultLanguage: the task
 * writes them and the handlers read them.
 */
package com.ralsadex.usercare.ui.fragment.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.ralsadex.base.utils.PreferenceUtils;
import com.ralsadex.library.common.utils.SystemUtility;
import com.ralsadex.library.common.utils.ViewUtils;
import com.ralsadex.library.support.Inject.ViewInject;
import com.ralsadex.library.support.task.TaskException;
import com.ralsadex.library.ui.activity.BaseActivity;
import com.ralsadex.library.ui.adapter.ABaseAdapter;
import com.ralsadex.library.ui.fragment.AListFragment;
import com.ralsadex.library.ui.fragment.ARefreshFragment;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.language.LanguageManager;
import com.ralsadex.usercare.business.language.bean.LanguageInfo;
import com.ralsadex.usercare.business.language.bean.LocaleInfo;
import com.ralsadex.usercare.ui.activity.main.MainActivity;
import com.ralsadex.usercare.util.LocaleUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LanguageSettingFragment extends
                AListFragment<LanguageInfo, ArrayList<LanguageInfo>> {
	/**
	 * Set in layoutInit; requestData does nothing until it is set.
	 */
	private BaseActivity activity;
	/**
	 * Display name of the chosen language, not its locale string.
	 */
	private String selectedLanguage;
	/**
	 * The follow-system menu label; choosing the item with this display name clears the saved
	 * choice.
	 */
	private String defaultLanguage;
	private long resumeTime;

	class LanguageItemView extends ABaseAdapter.AbstractItemView<LanguageInfo> {

		@ViewInject(id = R.id.language_str)
		TextView languageText;
		@ViewInject(id = R.id.language_check)
		RadioButton checkBox;

		@Override
		public int inflateViewId() {
			return R.layout.item_language_info_list;
		}

		@Override
		public void bindingView(View convertView) {
			super.bindingView(convertView);
		}

		@Override
		public void bindingData(View convertView, LanguageInfo data) {
			bindLanguage(convertView, data);
		}

		public void bindLanguage(View convertView, final LanguageInfo data) {
			languageText.setText(data.getLanguage());
			checkBox.setChecked(data.isChecked());
			checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View convertView) {
					// Unchecks every other item by comparing with equals, so only the tapped item
					// stays checked before the list redraws.
					List<LanguageInfo> datas = getAdapterItems();
					for (LanguageInfo langauge : datas) {
						langauge.setChecked(langauge.equals(data));
					}
					notifyDataSetChanged();
					// switchLanguage persists and applies the locale string; the display name is
					// saved separately below under language_mark_key.
					switchLanguage(data.getLocale());

					selectedLanguage = data.getLanguage();
					// Stores null for the follow-system item and the display name for any other,
					// e.g. choosing an entry named "Deutsch" stores "Deutsch", which loadLanguages
					// later compares with each displayName.
					if (selectedLanguage.equals(defaultLanguage)) {
						//does not handle system language
						PreferenceUtils.saveStringValue(
							getActivity().getApplicationContext(),
							"language_mark_key", null);
					} else {
						PreferenceUtils.saveStringValue(
							getActivity().getApplicationContext(),
							"language_mark_key", selectedLanguage);
					}
				}
			});
		}

	}

	@Override
	protected void layoutInit(LayoutInflater inflater, Bundle savedInstanceSate) {
		super.layoutInit(inflater, savedInstanceSate);
		activity = (BaseActivity) getActivity();
		activity.getMDActionBar().setDisplayHomeAsUpEnabled(true);
		activity.getMDActionBar().setTitle(R.string.menu_language);

	}

	@Override
	protected int inflateContentView() {
		return R.layout.fragment_language_setting;
	}

	@Override
	protected ABaseAdapter.AbstractItemView<LanguageInfo> newItemView() {
		return new LanguageItemView();
	}

	/**
	 * The refresh mode is ignored; every request reloads the whole list through a new task.
	 */
	@Override
	protected void requestData(RefreshMode mode) {
		if (activity != null) {
			new LanguageLoadTask(activity).execute();
		}
	}

	class LanguageLoadTask extends PagingTask<Void, Void, ArrayList<LanguageInfo>> {
		Context context;
		LanguageLoadTask(Context context) {
			// Always passes RefreshMode.reset, whatever mode requestData received.
			super("LanguageInfoTask", RefreshMode.reset);
			this.context = context;
		}
		
		@Override
		protected void onPrepare() {
			super.onPrepare();
			// The progress dialog shown here is dismissed in onFinished.
			ViewUtils.createNormalProgressDialog(getActivity(), SystemUtility.getString(R.string.data_loading), true).show();
		}

        @Override
        protected List<LanguageInfo> parseResult(ArrayList<LanguageInfo> result) {
            return toLanguageList(result);
        }

        @Override
        protected ArrayList<LanguageInfo> workInBackground(RefreshMode mode,
                String previousPage, String nextPage, Void... params)
                throws TaskException {
            return loadLanguages(mode, previousPage, nextPage, params);
        }

	    /**
	     * Returns the loaded list unchanged, with no filtering or sorting.
	     */
	    protected List<LanguageInfo> toLanguageList(ArrayList<LanguageInfo> result) {
            return result;
        }
        
		protected ArrayList<LanguageInfo> loadLanguages(RefreshMode mode,
				String previousPage, String nextPage, Void... params)
				throws TaskException {

			ArrayList<LanguageInfo> languageInfos = new ArrayList<LanguageInfo>();
			// Both shared fields are refreshed on each load, so the stored choice is read anew
			// every time.
			defaultLanguage = SystemUtility.getString(R.string.menu_follow_system);
			selectedLanguage = PreferenceUtils
					.getStringWithDefault(activity,
							"language_mark_key", defaultLanguage);

			LanguageManager languageCon = LanguageManager.getInstance();
			List<LocaleInfo> mLanguages = languageCon
					.getLocaleInfoList(activity);
			if (mLanguages != null) {
				for (LocaleInfo localInfo : mLanguages) {
					LanguageInfo language = new LanguageInfo();
					language.setLanguage(localInfo.displayName);
					language.setLocale(localInfo.localeString);
					// An item is checked when its display name equals selectedLanguage, which is
					// read with defaultLanguage as the supplied default; e.g. with no saved value,
					// only the entry named like the follow-system label is checked.
					language.setChecked(selectedLanguage
							.equals(localInfo.displayName));
					languageInfos.add(language);
				}
			}
			
			// apply the default locale once, on first load
			boolean isSet = languageCon.isSetSystemLocale(activity);
			if(!isSet){
				// The flag is saved before the default locale is applied, so later loads skip this
				// step.
				languageCon.saveIsSetSystemLocale(activity, true);
				languageCon.applyLanguage(activity, LocaleUtils.getDefaultLocaleCode());
			}
			
			return languageInfos;
		}
		
		@Override
		protected void onFinished() {
			super.onFinished();
			ViewUtils.dismissNormalProgressDialog();
		}
    }

    /**
     * Persists the locale string, applies it to the application context, broadcasts the exit
     * action, then starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP; does nothing when detached.
     */
    private void switchLanguage(String tarLanStr){
        LanguageManager languageManager = LanguageManager.getInstance();
        if (getActivity()!=null) {
            languageManager.saveLanguage(getActivity(), tarLanStr);
            languageManager.applyLanguage(getActivity()
                    .getApplicationContext(), tarLanStr);
            getActivity().sendBroadcast(new Intent ("com.ralsadex.usercare.action.exittodesktop"));
            Intent intent =  new Intent(getActivity(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }
    
    @Override
	public void onStart() {
	    super.onStart();
	    if (fEasyTracker!=null) {
	        fEasyTracker.send(MapBuilder.createAppView().set("&cd", "设置语言").build() );
	    }
	}
	@Override
    public void onResume(){
        super.onResume();
        resumeTime = System.currentTimeMillis();
    }
    @Override
    public void onPause(){
        super.onPause();
        // Dwell time in milliseconds since onResume, sent as a timing event when a tracker is
        // available.
        long stayTime = System.currentTimeMillis() - resumeTime;
        if (fEasyTracker!=null) {
            fEasyTracker.send(MapBuilder
            .createTiming("浏览时间",     
                stayTime,
                "设置语言界面浏览时长",
                null)
           .build()
            );
        }
    }

}
