/*
 * Shows a list of troubleshooting entries taken from the first group in
 * SkillResources.generalSkillGroups, one item per string resource id, with body text built by
 * ManualPageBuilder. The "child_postition" extra chooses the entry expanded on open, and taps then
 * behave as an accordion where at most one entry is expanded. Analytics events give the opened
 * position as 1-based: on open, and on each expansion by tap.
 */
package com.ralsadex.usercare.ui.activity.troubleshoot;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.library.common.utils.SystemUtility;
import com.ralsadex.library.ui.activity.BaseActivity;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.bean.TroubleShootingItemInfo;
import com.ralsadex.usercare.config.SkillResources;
import com.ralsadex.usercare.ui.activity.manuals.ManualPageBuilder;
import com.ralsadex.usercare.ui.adapter.TroubleShootingListAdapter;
import com.ralsadex.usercare.util.CycleColorPicker;

import java.util.ArrayList;
import java.util.List;

public class TroubleShootingActivity extends BaseActivity {

    private ListView listView;
    private TroubleShootingListAdapter adapter;
    /**
     * A value outside the list range simply leaves every entry collapsed on open.
     */
    private int selectedPosition = 0;
    /**
     * Shared with the adapter, which reads the isExpanded flags; changes to them only show after
     * notifyDataSetChanged.
     */
    private List<TroubleShootingItemInfo> items = new ArrayList<TroubleShootingItemInfo>();
    private ManualPageBuilder contentLoader;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trouble_shooting);
        // Must exist before loadItems, which uses it to build each entry's text.
        contentLoader = new ManualPageBuilder(this);
        //Statistics
        if (mEasyTracker != null) {
            mEasyTracker.send(MapBuilder
                    .createAppView()
                    .set(Fields.SCREEN_NAME, "疑难解答界面")
                    .build());
        }

        getMDActionBar().setDisplayHomeAsUpEnabled(true);
        getMDActionBar().setHomeButtonEnabled(true);

        // Also reported as a 1-based position, so index 0 is sent as 1.
        selectedPosition = getIntent().getIntExtra("child_postition", 0);
        if (mEasyTracker != null) {
            mEasyTracker.send(MapBuilder
                    .createEvent(
                            "界面点击",
                            "疑难解答点击一级目录" + (selectedPosition + 1),
                            null,
                            null)
                    .build());
        }
        NLog.i("TroubleShootingActivity", "--故障排除Item点击统计  groupPosition = %d", selectedPosition);
        setTitle(SystemUtility.getString(R.string.category_trouble_shooting));
        loadItems();
        setupListView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void loadItems() {
        // If the groups array is null, empty or its first group is null, the list stays empty and
        // the activity shows no entries.
        if (SkillResources.generalSkillGroups != null && SkillResources.generalSkillGroups.length >= 1
                && SkillResources.generalSkillGroups[0] != null) {
            for (int i = 0; i < SkillResources.generalSkillGroups[0].length; i++) {
                TroubleShootingItemInfo itemInfo = new TroubleShootingItemInfo();
                // The same resource id gives both the title string and the key for the body text.
                itemInfo.title = SystemUtility.getString(SkillResources.generalSkillGroups[0][i]);
                itemInfo.content = contentLoader.buildTroubleShootingText(SkillResources.generalSkillGroups[0][i]);
                itemInfo.isExpanded = selectedPosition == i;
                // Each entry gets an independent random colour index, so colours may repeat and
                // change between launches.
                itemInfo.colorIndex = CycleColorPicker.pickRandomIndex();
                items.add(itemInfo);
            }
        }
    }

    private void setupListView() {
        listView = (ListView) findViewById(R.id.contentListView);
        adapter = new TroubleShootingListAdapter<>(items, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the expanded entry collapses it and leaves all entries closed; tapping a
                // collapsed one expands it, closes every other entry and sends an event, so
                // collapsing is not counted.
                if (items.get(position).isExpanded) {
                    items.get(position).isExpanded = false;
                } else {
                    for (int j = 0; j < items.size(); j++) {
                        items.get(j).isExpanded = j == position;
                    }
                    if (mEasyTracker != null) {
                        mEasyTracker.send(MapBuilder
                                .createEvent(
                                        "界面点击",
                                        "疑难解答点击一级目录" + (position + 1),
                                        null,
                                        null)
                                .build());
                    }
                    NLog.i("TroubleShootingActivity", "--故障排除Item点击统计  groupPosition = %d", position);
                }
                // Redraws the whole list after either branch so the adapter reflects the new
                // flags.
                adapter.notifyDataSetChanged();
            }
        });
    }
}
