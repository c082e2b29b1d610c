/*
 * Holds the title of a diagnose header row, set to a default string at creation; DiagnoseAdapter
 * overrides its text and colour when binding.
 */
package com.ralsadex.usercare.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralsadex.usercare.bb.R;

public class DiagnoseHeaderHolder extends RecyclerView.ViewHolder {
    public TextView titleView;

    public DiagnoseHeaderHolder(View itemView) {
        super(itemView);

        titleView = (TextView) itemView.findViewById(R.id.tv_diagnose_name);
        titleView.setText(R.string.diagnose_individual_test);
    }
}
