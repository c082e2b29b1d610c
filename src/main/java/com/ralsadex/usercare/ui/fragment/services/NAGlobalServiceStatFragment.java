/*
 * Shows a screen of four tappable rows, a web page entry and a map entry for the USA and for
 * Canada, backed by a four-string resource array that layoutInit loads. Taps go to onClick, which
 * drops any tap within one second of the last accepted one. It then opens the matching array entry
 * as a web page through DeviceUtils or as a map destination through MapHelper. onStart reports a
 * screen view and onPause reports the time since the last onResume, both only when fEasyTracker is
 * set.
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
import com.ralsadex.usercare.ui.fragment.services.map.MapHelper;
import com.ralsadex.usercare.util.DeviceUtils;

import java.util.HashMap;

public class NAGlobalServiceStatFragment extends ABaseFragment implements View.OnClickListener {
    final private String logTag = "NAGlobalServiceStatragment";
    final private String marker = "ALEX.MORGAN \n";

    @ViewInject(id = R.id.selected_site_usa_ll)
    RelativeLayout usaSiteLayout;

    @ViewInject(id = R.id.selected_map_usa_ll)
    RelativeLayout usaMapLayout;

    @ViewInject(id = R.id.selected_site_canada_ll)
    RelativeLayout canadaSiteLayout;

    @ViewInject(id = R.id.selected_map_canada_ll)
    RelativeLayout canadaMapLayout;


    /**
     * Entries by index: 0 is the USA web page, 1 the USA map address, 2 the Canada web page and 3
     * the Canada map address. The field stays null until layoutInit runs, and onClick ignores
     * every tap unless it holds exactly four entries.
     */
    String[] repairCenterItems;

    long resumeTimeMillis;


    @Override
    protected int inflateContentView() {
        return R.layout.fragment_nasp_repair_center;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (fEasyTracker != null) {
            fEasyTracker.send(MapBuilder.createAppView()
                    .set("&cd", "北美服务网点界面")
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
        // Time between the last onResume and this pause; resuming at 10000 and pausing at 25000
        // gives a 15000 ms timing.
        long stayTime = System.currentTimeMillis() - resumeTimeMillis;
        if (fEasyTracker != null) {
            fEasyTracker.send(MapBuilder.createTiming("浏览时间", // Timing category (required)
                    stayTime,       // Timing interval in milliseconds (required)
                    "北美维修网点浏览 时长",  // Timing name
                    null) // Timing label (optional)
                            .build()
            );
        }

        HashMap<String, String> publicEventHashsMap = new HashMap<>();
        publicEventHashsMap.put("visit_na_repaircenter_duration", "visit_na_repaircenter_duration");


    }

    @Override
    protected void layoutInit(LayoutInflater inflater, Bundle savedInstanceSate) {
        super.layoutInit(inflater, savedInstanceSate);

        // The host activity must be a BaseActivity, or this cast throws ClassCastException.
        BaseActivity mBaseActivity = (BaseActivity) getActivity();
        mBaseActivity.getMDActionBar().setDisplayHomeAsUpEnabled(true);
        mBaseActivity.getMDActionBar().setTitle(R.string.service_title_repaircenter);
        // onClick reads repairCenterItems, which is only set by the next step; a tap handled
        // before then is ignored by the null check in onClick.
        bindClickListeners();

        loadRepairCenterItems();
    }

    String[] loadRepairCenterItems() {
        repairCenterItems = getResources().getStringArray(R.array.repair_nasp_arrays);
        return repairCenterItems;
    }

    private void bindClickListeners() {
        usaSiteLayout.setOnClickListener(this);
        usaMapLayout.setOnClickListener(this);
        canadaSiteLayout.setOnClickListener(this);
        canadaMapLayout.setOnClickListener(this);
    }


    /**
     * Time of the last accepted tap; because it starts at 0, the first tap always passes the
     * one-second check.
     */
    long lastClickTime;

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        // Ignored taps do not move lastClickTime: with an accepted tap at 5000, a tap at 5600 is
        // dropped and a tap at 6100 is accepted.
        if (now - lastClickTime < 1000) {
            return;
        }
        lastClickTime = now;

        if (repairCenterItems != null && repairCenterItems.length == 4) {
            switch (v.getId()) {
                case R.id.selected_site_usa_ll:
                    // An empty entry turns the tap into a no-op.
                    if (!TextUtils.isEmpty(repairCenterItems[0])) {

                        DeviceUtils.openWebPage(repairCenterItems[0], getActivity());

                        // overridePendingTransition applies to the activity just started, so it
                        // has to follow the open call directly; getActivity() must be non-null at
                        // this point.
                        getActivity().overridePendingTransition(R.anim.activity_open_in_anim,
                                R.anim.activity_close_out_anim);

                    }
                    break;
                case R.id.selected_map_usa_ll:
                    if (!TextUtils.isEmpty(repairCenterItems[1])) {

                        // The map entries go to MapHelper as an address string, not as a web link.
                        MapHelper.navigateToAddress(repairCenterItems[1], getActivity());

                        getActivity().overridePendingTransition(R.anim.activity_open_in_anim,
                                R.anim.activity_close_out_anim);

                    }
                    break;
                case R.id.selected_site_canada_ll:
                    if (!TextUtils.isEmpty(repairCenterItems[2])) {

                        DeviceUtils.openWebPage(repairCenterItems[2], getActivity());

                        getActivity().overridePendingTransition(R.anim.activity_open_in_anim,
                                R.anim.activity_close_out_anim);

                    }
                    break;
                case R.id.selected_map_canada_ll:
                    if (!TextUtils.isEmpty(repairCenterItems[3])) {

                        MapHelper.navigateToAddress(repairCenterItems[3], getActivity());

                        getActivity().overridePendingTransition(R.anim.activity_open_in_anim,
                                R.anim.activity_close_out_anim);

                    }
                    break;
            }
        }
    }
}
