/*
 * Lists FAQ categories in a RecyclerView, keeping only those that hold at least one FAQ. Each row
 * shows the category name, an icon chosen from PermissionStorageUtils.faqImages by category id,
 * and a divider on every row but the last. Tapping a row opens FaqDetailActivity with the
 * category's name and id. The new-task flag lets the stored Context start it even when that
 * context is not an Activity.
 */
package com.ralsadex.usercare.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.faq.bean.FaqCatogryBean;
import com.ralsadex.usercare.ui.activity.faq.FaqDetailActivity;
import com.ralsadex.usercare.util.PermissionStorageUtils;

import java.util.ArrayList;
import java.util.List;

public class FaqAdapter extends RecyclerView.Adapter {
    /**
     * The adapter's own filtered list; setCategories clears and refills it and never keeps the
     * caller's list.
     */
    private List<FaqCatogryBean> categories = new ArrayList<>();
    private Context context;


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        final FaqViewHolder holder = (FaqViewHolder) viewHolder;
        bindHolder(holder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        FaqViewHolder holder = createHolder(viewGroup, i);
        return holder;
    }

    public FaqAdapter(Context context) {
        this.context = context;

    }

    public FaqViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_faq, parent, false);
        return new FaqViewHolder(itemView);
    }

    public void bindHolder(FaqViewHolder holder, int position) {
        FaqCatogryBean item = categories.get(position);

        holder.nameView.setText(item.categoryName);
        // Category ids are 1-based: id 1 uses faqImages[0]; an id out of range leaves the icon
        // unchanged.
        int index = item.categoryId - 1;
        if (index >= 0 && index < PermissionStorageUtils.faqImages.length) {
            holder.icon.setImageResource(PermissionStorageUtils.faqImages[index]);
        }

        // The divider is set both ways because views are recycled; with 4 categories only position
        // 3 hides it.
        if (position == categories.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public void setCategories(List<FaqCatogryBean> catogryEntries) {
        this.categories.clear();
        if (catogryEntries != null) {
            for (FaqCatogryBean item : catogryEntries) {
                // Categories with a null or empty faqList are dropped.
                if (item.faqList != null && item.faqList.size() > 0) {
                    this.categories.add(item);
                }
            }
        }
        // Notifies once, after the whole list is rebuilt.
        notifyDataSetChanged();
    }

    class FaqViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView icon;
        TextView nameView;
        View divider;
        RelativeLayout layout;

        public FaqViewHolder(View itemView) {
            super(itemView);
            layout = (RelativeLayout) itemView.findViewById(R.id.lay_faq_item);
            icon = (ImageView) itemView.findViewById(R.id.iv_faq);
            nameView = (TextView) itemView.findViewById(R.id.tv_faq_name);
            divider = itemView.findViewById(R.id.line_tv);

            layout.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // getAdapterPosition returns NO_POSITION (-1) while layout is pending, and this range
            // check rejects it.
            if (position >= 0 && position < categories.size()) {
                FaqCatogryBean beanInfo = categories.get(position);

                Intent lit = new Intent(context, FaqDetailActivity.class);
                lit.putExtra("faq_item_name",beanInfo.categoryName);
                lit.putExtra("faq_item_id",beanInfo.categoryId);
                lit.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(lit);
            }
        }
    }
}
