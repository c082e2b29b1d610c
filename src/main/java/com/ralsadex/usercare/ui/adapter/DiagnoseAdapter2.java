/*
 * Feeds a RecyclerView with a list of diagnose items, preceded by a configurable number of header
 * rows that are inflated but never bound to data. Callers mark the item being run with
 * setSelectedItem and store finished outcomes with putResult, and both calls rebind every row.
 * Each item row then shows its stored result, a progress state if it is the selected item without
 * a result, or only its bound item. Positions are list indexes shifted by the header count, so
 * setHeaderCount must be called before the list is shown.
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiagnoseAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These two values are returned by getItemViewType; other item rows get the base adapter's
     * type, which is 0 unless overridden.
     */
    final int headerViewType = 0x10;
    final int footerViewType = 0x11;

    private OnItemClickListener listener;
    private boolean clickable = true;

    private Context context;
    private List<DiagnoseItem> items;
    private DiagnoseItem selectedItem;

    /**
     * Lookup uses DiagnoseItem's equals and hashCode, and getResults hands out this same map
     * rather than a copy.
     */
    private Map<DiagnoseItem,DiagnoseResult> results = new HashMap<>();

    private int headerCount;

    public DiagnoseAdapter2(Context context, List<DiagnoseItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedItem(DiagnoseItem item) {
        this.selectedItem = item;
        notifyDataSetChanged();
    }

    public void putResult(DiagnoseItem item, DiagnoseResult result) {
        results.put(item, result);
        notifyDataSetChanged();
    }

    public Map<DiagnoseItem, DiagnoseResult> getResults() {
        return results;
    }

    /**
     * The item is found by equals and its list index is shifted into an adapter position, e.g.
     * with one header, list index 2 is notified as position 3; an item not in the list is ignored.
     */
    public void removeItem(DiagnoseItem item) {
        int position = items.indexOf(item);
        if (position != -1) {
            items.remove(position);
            position += getHeaderCount();
            notifyItemRemoved(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        RecyclerView.ViewHolder holder;
        if (type == headerViewType) {
            View header = LayoutInflater.from(context).inflate(R.layout.item_hardware_diagnose_header, parent, false);
            holder = new DiagnoseHeaderHolder(header);
        } else {
            View item = LayoutInflater.from(context).inflate(R.layout.item_hardware_diagnose, parent, false);
            DiagnoseItemHolder itemHolder = new DiagnoseItemHolder(item);
            holder=itemHolder;
            // The listener and clickable flag are read only when a holder is created, so changing
            // them later affects only holders created afterwards.
            itemHolder.setListener(listener);
            itemHolder.setClickable(clickable);


            // With one header and three items, the count is 4 and position 3 gets the footer type,
            // so only that row is created without a divider.
            if (type == footerViewType) {
                itemHolder.setDividerVisible(false);
            } else {
                itemHolder.setDividerVisible(true);
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if(type==headerViewType){

        }else {
            // With a header count of 2, position 2 maps to items.get(0).
            int idx=position-getHeaderCount();
            DiagnoseItem data=items.get(idx);
            ((DiagnoseItemHolder)holder).bindItem(context, data);
            DiagnoseResult result = results.get(data);
            if (result != null) {
                ((DiagnoseItemHolder) holder).showResult(result);
            } else {
                // Progress is shown only for the selected item while it has no stored result; once
                // putResult stores one, the result takes precedence.
                if (data.equals(selectedItem)) {

                    ((DiagnoseItemHolder) holder).showProgress();
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Header is tested before footer, so with one header and no items, position 0 stays a
        // header even though it is also the last position.
        return isHeader(position) ? headerViewType :
                isFooter(position) ? footerViewType :
                        super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // A null list yields 0 rows, so headers are not shown either.
        return items != null ? items.size()+getHeaderCount() : 0;
    }

    /**
     * This does not notify the RecyclerView, so the caller must refresh if rows are already
     * displayed.
     */
    public void setHeaderCount(int headerCount) {
        this.headerCount=headerCount;
    }

    public int getHeaderCount() {
        return headerCount;
    }

    boolean isHeader(int position) {
        return getHeaderCount() > 0 && position < getHeaderCount();
    }

    boolean isFooter(int position) {
        return getItemCount() - 1 == position;
    }
    /**
     * Adds an item-click callback on top of DiagnoseItemListener; the same listener instance is
     * passed to every item holder.
     */
    public interface OnItemClickListener extends DiagnoseItemListener {
        void onItemClick(DiagnoseItem itemInfo);
    }
}
