/*
 * Shows a list of manual test items built from parallel resource arrays in SkillResources.
 * layoutInit first loads the items, then setupListView attaches a GenericAdapter over them. The
 * list is only wired up when loading produced names.
 */
package com.ralsadex.usercare.ui.fragment.diagnosis;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralsadex.library.common.utils.SystemUtility;
import com.ralsadex.library.ui.fragment.ABaseFragment;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.bean.ItemInfo;
import com.ralsadex.usercare.config.SkillResources;
import com.ralsadex.usercare.ui.fragment.diagnosis.adapter.GenericAdapter;

import java.util.ArrayList;
import java.util.List;

public class DiagnoseManualFragment extends ABaseFragment {

    private ListView listView = null;

    private String[] itemNames = null;
    private String[] itemDescriptions = null;

    private List<ItemInfo> items = new ArrayList<>();

    public static DiagnoseManualFragment newInstance() {
        return new DiagnoseManualFragment();
    }

    @Override
    protected int inflateContentView() {
        return R.layout.fragment_diagnose_manual;
    }

    @Override
    protected void layoutInit(LayoutInflater inflater, Bundle savedInstanceSate) {
        super.layoutInit(inflater, savedInstanceSate);
        loadItems(SkillResources.diagnoseManualIds,
                SkillResources.diagnoseManualDescs,
                SkillResources.diagnoseManualIcons);
        setupListView();
    }

    /**
     * The three arrays are read at the same index, so itemDesc and iconIds must be at least as
     * long as itemIds; a null itemIds or iconIds leaves the list empty and itemNames null. Each
     * item gets a 1-based id string, so the third entry gets "3".
     */
    private void loadItems(int[] itemIds, int[] itemDesc, int[] iconIds) {
        if (itemIds != null && iconIds != null) {
            final int length = itemIds.length;
            itemNames = new String[length];
            itemDescriptions = new String[length];
            for (int i = 0; i < length; i++) {
                itemNames[i] = SystemUtility.getString(itemIds[i]);
                ItemInfo item = new ItemInfo();
                item.id = "" + (i + 1);
                item.imgid = iconIds[i];
                item.content = itemNames[i];
                itemDescriptions[i] = SystemUtility.getString(itemDesc[i]);
                item.desc = itemDescriptions[i];
                items.add(item);
            }
        }
    }

    private void setupListView() {
        // itemNames is null when loadItems skipped its work, and then no adapter is set.
        if (itemNames != null) {
            listView = (ListView) findViewById(R.id.contentListView);
            GenericAdapter<ItemInfo> mGenericAdapter = new GenericAdapter<ItemInfo>(items, getActivity());
            listView.setAdapter(mGenericAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {

                }
            });
        }
    }

}
