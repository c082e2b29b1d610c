/*
 * Shows the app name, icon and version on its own settings screen and reports view and dwell-time
 * events to the analytics tracker. layoutInit sets the action bar title and fills the views
 * through refreshVersionInfo. onStart sends a screen view, and onResume and onPause mark the start
 * and end of the time sent as the timing event.
 */
package com.ralsadex.usercare.ui.fragment.settings;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.ralsadex.library.common.utils.SystemUtility;
import com.ralsadex.library.component.fragmentcontainer.FragmentContainerActivity;
import com.ralsadex.library.support.Inject.ViewInject;
import com.ralsadex.library.ui.activity.BaseActivity;
import com.ralsadex.library.ui.fragment.ABaseFragment;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.util.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

public class AppVersionFragment extends ABaseFragment implements View.OnClickListener {

	@ViewInject(id = R.id.app_version_tv)
	TextView versionText;
	@ViewInject(id = R.id.app_name_tv)
	TextView appNameText;
	@ViewInject(id = R.id.usercare_app_iv)
	ImageView appIcon;

	public static synchronized void launch(Activity from) {
		FragmentContainerActivity.launch(from, AppVersionFragment.class, null);
	}

	@Override
	protected int inflateContentView() {
		return R.layout.fragment_app_version;
	}

	@Override
	protected void layoutInit(LayoutInflater inflater, Bundle savedInstanceSate) {
		super.layoutInit(inflater, savedInstanceSate);
		BaseActivity activity = (BaseActivity) getActivity();
		activity.getMDActionBar().setDisplayHomeAsUpEnabled(true);
		// The action bar title drops all colons, while refreshVersionInfo below uses the same
		// string unchanged as the prefix of the version text.
		String appVersionTitle = getString(R.string.about_app_version);
        if(appVersionTitle.contains(":")){
            appVersionTitle = appVersionTitle.replace(":", "");
        }
		activity.getMDActionBar().setTitle(appVersionTitle);
		refreshVersionInfo();
	}

	private void refreshVersionInfo() {
		final Activity activity = getActivity();
		// Nothing is filled in when the fragment is no longer attached to an activity.
		if (activity != null) {
			String versionNameTip = SystemUtility.getString(R.string.about_app_version);
			// E.g. a label "Version:" and version name "2.3.1" produce "Version: 2.3.1".
			String versionNameStr = versionNameTip + " "
					+ DeviceUtils.getVersionName(activity);
			versionText.setText(versionNameStr);
			// Devices that are neither regular nor La get the default name and launcher icon; a
			// device matching either check gets the La name and icon.
			if(!DeviceUtils.isRegularDevice() && !DeviceUtils.isLaDevice()) {
				appNameText.setText(SystemUtility.getString(R.string.app_name));
				if(TextUtils.equals("0", "1")){
					appNameText.setText(SystemUtility.getString(R.string.app_name_hd));
				}
				appIcon.setImageResource(R.drawable.ic_launcher);
			} else {
				appNameText.setText(SystemUtility.getString(R.string.app_namela));
				appIcon.setImageResource(R.drawable.ic_icon_la);
				if(TextUtils.equals("0", "1")){
					appNameText.setText(SystemUtility.getString(R.string.app_namela_hd));
				}
			}
		}
	}

	/**
	 * Timestamp from onResume, used by onPause to compute the time spent on screen.
	 */
	long resumeTime;
	public AppVersionFragment() {
		trackingFlag = "1";
	}
	private final String trackingFlag;
	@Override
	public void onStart() {
	    super.onStart();
	    // fEasyTracker is inherited and may be null, in which case no event is sent.
	    if (fEasyTracker!=null) {
	        fEasyTracker.send(MapBuilder.createAppView().set("&cd", "关于界面").build() );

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
        // Elapsed milliseconds since the last onResume, e.g. resumed at 10,000 and paused at
        // 25,500 gives 15,500.
        long stayTime = System.currentTimeMillis() - resumeTime;
        
        if (fEasyTracker!=null) {
            fEasyTracker.send(MapBuilder
            .createTiming("浏览时间",     
                stayTime,
                "关于界面浏览时长",
                null)
           .build()
            );
        }
        Map<String,String> map = new HashMap<String,String>();
        map.put("visit_about_duration", "visit_about_duration");
    }

	@Override
	public void onClick(View v) {
	}
}
