package com.ralsadex.usercare.ui.adapter;

import com.ralsadex.usercare.business.diagnose.Bean.DiagnoseItem;

/**
 * Told when a diagnose row is tapped.
 */
public interface DiagnoseItemListener {

    void onItemClick(DiagnoseItem itemInfo);
}
