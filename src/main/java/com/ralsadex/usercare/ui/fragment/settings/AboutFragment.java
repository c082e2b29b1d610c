/*
 * Shows the settings About screen and links its rows to the terms, privacy policy and app version
 * screens. layoutInit sets the action bar's up button and title from the host activity, then
 * setupViews sets the version label and attaches a click listener to each row.
 */
package com.ralsadex.usercare.ui.fragment.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.library.component.fragmentcontainer.FragmentContainerActivity;
import com.ralsadex.library.support.Inject.ViewInject;
import com.ralsadex.library.ui.activity.BaseActivity;
import com.ralsadex.library.ui.fragment.ABaseFragment;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.ui.activity.Regulatory.TermsAndConditionActivity;

public class AboutFragment extends ABaseFragment {

    /**
     * Opens this fragment inside FragmentContainerActivity with no arguments.
     */
    public static synchronized void launch(Activity from) {
        FragmentContainerActivity.launch(from, AboutFragment.class, null);
    }

    @ViewInject(id = R.id.tv_app_version_title)
    private TextView versionTitle;
    @ViewInject(id = R.id.rl_app_version)
    private RelativeLayout versionLayout;
    @ViewInject(id = R.id.rl_privacy_policy)
    private RelativeLayout privacyLayout;
    @ViewInject(id = R.id.rl_terms_of_service)
    private RelativeLayout termsLayout;

    /**
     * Held so the version row can launch AppVersionFragment from the same host activity.
     */
    private BaseActivity activity;
    private String tag = "===AboutFragment";

    @Override
    protected int inflateContentView() {
        return R.layout.fragment_about;
    }

    @Override
    protected void layoutInit(LayoutInflater inflater, Bundle savedInstanceSate) {
        super.layoutInit(inflater, savedInstanceSate);
        // The host must be a BaseActivity; the cast supplies the action bar used for the up button
        // and the title.
        activity = (BaseActivity) getActivity();
        activity.getMDActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getMDActionBar().setTitle(R.string.menu_about);

        setupViews();
    }

    private void setupViews() {
        String appVersionTitle = getString(R.string.about_app_version);
        // Removes every colon from the shared version label, e.g. "App version:" becomes "App
        // version", giving the same text AppVersionFragment uses as its action bar title.
        if (appVersionTitle.contains(":")) {
            appVersionTitle = appVersionTitle.replace(":", "");
        }

        versionTitle.setText(appVersionTitle);
        
        termsLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent loadIntent  = new Intent(getActivity(), TermsAndConditionActivity.class);
                startActivity(loadIntent);
            }

        });

        privacyLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the privacy policy through an implicit action string rather than an
                // activity class inside this app.
                Intent intent = new Intent("com.blackberry.settings.TCT_PRIVACY_POLICY");
                startActivity(intent);
            }

        });

        versionLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppVersionFragment.launch(activity);
                NLog.i(tag, "App version item clicked.");
            }

        });
    }

}
