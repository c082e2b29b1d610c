/*
 * RecyclerView adapter that mixes DiagnoseResult headers and DiagnoseItem rows in one list.
 * getItemViewType maps a result to the header type and an item to the default type, and
 * onCreateViewHolder and onBindViewHolder choose the header or item holder from that. An item row
 * shows a result icon when resultMap has an entry for that item. The listener must be set before
 * holders are created, since each item holder receives it once at creation.
 */
package com.ralsadex.usercare.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.diagnose.Bean.DiagnoseItem;
import com.ralsadex.usercare.business.diagnose.Bean.DiagnoseResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiagnoseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type for header rows; item rows use the superclass default type, which is 0.
     */
    final int headerViewType=16;
    private Context context;
    private List<Object> items;
    /**
     * Looked up per item while binding; setResults replaces this reference with the caller's map.
     */
    private Map<DiagnoseItem, DiagnoseResult> resultMap=new HashMap<>();
    private DiagnoseItemListener listener;

    public DiagnoseAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    public void setListener(DiagnoseItemListener listener) {
        this.listener = listener;
    }

    public void setResults(Map<DiagnoseItem, DiagnoseResult> results) {
        this.resultMap= results;
    }

    /**
     * Does not notify the RecyclerView, so the caller must refresh after adding.
     */
    public void addItem(Object object) {
        checkItemType(object);

        items.add(object);
    }

    protected void checkItemType(Object object) {
        // Any other type throws IllegalArgumentException and is not added.
        if (object instanceof DiagnoseResult || object instanceof DiagnoseItem) {
            return;
        } else {
            throw new IllegalArgumentException("Not accepted");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == headerViewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_hardware_diagnose_result_header, parent, false);

            holder=new DiagnoseHeaderHolder(v);
        }else {
            View v = LayoutInflater.from(context).inflate(R.layout.item_hardware_diagnose, parent, false);

            holder = new DiagnoseItemHolder(v);
            ((DiagnoseItemHolder) holder).setListener(listener);
        }
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == headerViewType) {
            DiagnoseResult result = (DiagnoseResult) items.get(position);
            int color = context.getResources().getColor(result.mColorRes);

            ((DiagnoseHeaderHolder)holder).titleView.setTextColor(color);
            String text = context.getString (result.mTextRes);
            // The count leaves out one row for the header: a header plus 5 items makes
            // items.size() 6 and the title ends in (5).
            text += "(" + String.valueOf(items.size()-1)  + ")";
            ((DiagnoseHeaderHolder)holder).titleView.setText(text);
        }else {
            DiagnoseItem item = (DiagnoseItem) items.get(position);
            (( DiagnoseItemHolder)holder).bindItem(context, item);

            // bindItem has already hidden the result icon, so a recycled row without a result
            // shows none.
            DiagnoseResult result=resultMap.get(item);
            if (result!=null){
                (( DiagnoseItemHolder)holder).showResult(result);
            }

        }
    }

    @Override
    public int getItemViewType(int position) {
        Object object = items.get(position);
        if (object instanceof DiagnoseResult) {
            return headerViewType;
        } else {
            return super.getItemViewType(position);
        }

    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }
}
