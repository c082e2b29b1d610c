/*
 * Shows six tappable rows, a phone, an email and a homepage entry for the USA and for Canada,
 * backed by a six-string resource array that layoutInit loads. onClick drops any tap within one
 * second of the last accepted one. It then dials, starts an email or opens a web page for the
 * matching entry through PhoneUtils and DeviceUtils. onStart reports a screen view and onPause
 * reports the time spent since the last onResume, both only when fEasyTracker is set.
 */
package com.ralsadex.usercare.ui.fragment.services;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.MapBuilder;
import com.ralsadex.library.support.Inject.ViewInject;
import com.ralsadex.library.ui.activity.BaseActivity;
import com.ralsadex.library.ui.fragment.ABaseFragment;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.util.DeviceUtils;
import com.ralsadex.usercare.util.PhoneUtils;

import java.util.HashMap;

public class NAHotlineFragment extends ABaseFragment implements View.OnClickListener {

    @ViewInject(id = R.id.selected_call_usa_ll)
    RelativeLayout usaCallLayout;

    @ViewInject(id = R.id.selected_email_usa_ll)
    RelativeLayout usaEmailLayout;

    @ViewInject(id = R.id.selected_homepage_usa_ll)
    RelativeLayout usaHomepageLayout;

    @ViewInject(id = R.id.selected_call_canada_ll)
    RelativeLayout canadaCallLayout;

    @ViewInject(id = R.id.selected_email_canada_ll)
    RelativeLayout canadaEmailLayout;

    @ViewInject(id = R.id.selected_homepage_canada_ll)
    RelativeLayout canadaHomepageLayout;

    /**
     * Entries by index: 0 USA phone, 1 USA email, 2 USA homepage, 3 Canada phone, 4 Canada email,
     * 5 Canada homepage. onClick handles taps only when the array holds exactly six entries.
     */
    String[] hotlineItems;

    /**
     * Set in onResume and read in onPause, so each reported timing covers a single resumed period;
     * resuming at 3000 and pausing at 9500 gives 6500 ms.
     */
    long resumeTimeMillis;

    @Override
    protected int inflateContentView() {
        return R.layout.fragment_nasp_hotline;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (fEasyTracker != null) {
            fEasyTracker.send(MapBuilder.createAppView()
                            .set("&cd", "北美服务热线界面")
                            .build()
            );
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeTimeMillis = System.currentTimeMillis();
    }

    @Override
    public void onPause() {
        super.onPause();
        long stayTime = System.currentTimeMillis() - resumeTimeMillis;
        if (fEasyTracker != null) {
            fEasyTracker.send(MapBuilder.createTiming("浏览时间", // Timing category (required)
                    stayTime,       // Timing interval in milliseconds (required)
                    "北美热线浏览时长",  // Timing name
                    null) // Timing label (optional)
                            .build()
            );
        }

        HashMap<String, String> publicEventHashsMap = new HashMap<>();
        publicEventHashsMap.put("visit_na_hotline_duration", "visit_na_hotline_duration");
    }

    @Override
    protected void layoutInit(LayoutInflater inflater, Bundle savedInstanceSate) {
        super.layoutInit(inflater, savedInstanceSate);

        // The host activity must be a BaseActivity, or this cast throws ClassCastException.
        BaseActivity mBaseActivity = (BaseActivity) getActivity();
        mBaseActivity.getMDActionBar().setDisplayHomeAsUpEnabled(true);
        mBaseActivity.getMDActionBar().setTitle(R.string.service_title_hotlines);
        bindClickListeners();

        // onClick reads hotlineItems and ignores taps while it is still null, so loading it after
        // the listeners are bound is harmless.
        loadHotlineItems();
    }

    String[] loadHotlineItems() {
        hotlineItems = getResources().getStringArray(R.array.hotline_nasp_arrays);
        return hotlineItems;
    }

    private void bindClickListeners() {
        usaCallLayout.setOnClickListener(this);
        usaEmailLayout.setOnClickListener(this);
        usaHomepageLayout.setOnClickListener(this);
        canadaCallLayout.setOnClickListener(this);
        canadaEmailLayout.setOnClickListener(this);
        canadaHomepageLayout.setOnClickListener(this);
    }


    /**
     * One timestamp is shared by all six rows, so a tap on one row also blocks taps on every other
     * row for one second.
     */
    long lastClickTime;

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        // An accepted tap at 2000 makes any tap before 3000 return here without updating
        // lastClickTime.
        if (now - lastClickTime < 1000) {
            return;
        }
        lastClickTime = now;

        // Any other length, for example an array of five, makes every tap a no-op instead of
        // indexing past the end.
        if (hotlineItems != null && hotlineItems.length == 6) {
            switch (v.getId()) {
                case R.id.selected_call_usa_ll:
                    if (!TextUtils.isEmpty(hotlineItems[0])) {
                        callNumber(hotlineItems[0]);
                    }
                    break;
                case R.id.selected_email_usa_ll:
                    if (!TextUtils.isEmpty(hotlineItems[1])) {

                        // Email rows apply no activity transition, unlike the homepage rows.
                        DeviceUtils.sendEmail(hotlineItems[1], getActivity());

                    }
                    break;
                case R.id.selected_homepage_usa_ll:
                    if (!TextUtils.isEmpty(hotlineItems[2])) {

                        DeviceUtils.openWebPage(hotlineItems[2], getActivity());

                        // overridePendingTransition applies to the activity just started, so it
                        // has to follow the open call directly.
                        getActivity().overridePendingTransition(R.anim.activity_open_in_anim,
                                R.anim.activity_close_out_anim);

                    }
                    break;
                case R.id.selected_call_canada_ll:
                    if (!TextUtils.isEmpty(hotlineItems[3])) {
                        callNumber(hotlineItems[3]);
                    }
                    break;
                case R.id.selected_email_canada_ll:
                    if (!TextUtils.isEmpty(hotlineItems[4])) {

                        DeviceUtils.sendEmail(hotlineItems[4], getActivity());

                    }
                    break;
                case R.id.selected_homepage_canada_ll:
                    if (!TextUtils.isEmpty(hotlineItems[5])) {

                        DeviceUtils.openWebPage(hotlineItems[5], getActivity());

                        getActivity().overridePendingTransition(R.anim.activity_open_in_anim,
                                R.anim.activity_close_out_anim);

                    }
                    break;
            }
        }
    }


    /**
     * Removes every space before dialing, so "1 234 567" becomes "1234567"; other separators such
     * as dashes are kept, and the null third argument goes to PhoneUtils as is.
     */
    private void callNumber(final String dailNum) {
        final String canadaTelStr = dailNum.replace(" ", "");

        PhoneUtils.callServicePhone(getActivity(), canadaTelStr, null);
    }
}
