/*
 * Row holder for one diagnose item. It caches the row's views, and its click listener reports the
 * item last bound. bindItem hides progress and result, showProgress turns the spinner on, and
 * showResult replaces the spinner with the result icon, giving the cycle bind, progress, result.
 */
package com.ralsadex.usercare.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.diagnose.Bean.DiagnoseItem;
import com.ralsadex.usercare.business.diagnose.Bean.DiagnoseResult;

public class DiagnoseItemHolder extends RecyclerView.ViewHolder {
    public ImageView icon;
    public TextView nameView;
    public ProgressBar progressBar;
    public ImageView resultIcon;
    public  View divider;
    /**
     * Updated on each bind so a recycled row reports its current item.
     */
    private DiagnoseItem diagnoseItem;
    private DiagnoseItemListener listener;
    private RelativeLayout layout;

    public DiagnoseItemHolder(View itemView) {
        super(itemView);
        icon = (ImageView) itemView.findViewById(R.id.iv_diagnose);
        nameView = (TextView) itemView.findViewById(R.id.tv_diagnose_name);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
        resultIcon = (ImageView) itemView.findViewById(R.id.iv_diagnose_result);
        divider = itemView.findViewById(R.id.view_hardware_diagnose_divider);
        layout= (RelativeLayout) itemView.findViewById(R.id.lay_diagnose_item);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored until setListener is called.
                if (listener!=null){
                    listener.onItemClick(diagnoseItem);
                }
            }
        });
    }

    public void bindItem(Context context, DiagnoseItem item) {
        diagnoseItem = item;
        icon.setImageResource(item.mDrawableRes);
        nameView.setText(item.mNameRes);
        // Both indicators are reset, since a recycled row may still show its previous item's
        // state.
        progressBar.setVisibility(View.GONE);
        resultIcon.setVisibility(View.GONE);
    }

    /**
     * Turns click handling for the whole row layout on or off.
     */
    public void setClickable(boolean clickable) {
        layout.setClickable(clickable);
    }

    public void setListener(DiagnoseItemListener listener) {
        this.listener = listener;
    }
    public void setDividerVisible(boolean isVisible){
        divider.setVisibility(isVisible? View.VISIBLE:View.GONE);
    }

    public void showProgress(){
        progressBar.setVisibility(View.VISIBLE);
    }
    public void showResult(DiagnoseResult result){
        // The spinner is hidden as the result icon appears.
        progressBar.setVisibility(View.GONE);
        resultIcon.setImageResource(result.mDrawableRes);
        resultIcon.setVisibility(View.VISIBLE);
    }

}
