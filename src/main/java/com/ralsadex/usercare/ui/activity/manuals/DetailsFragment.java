/*
 * Shows one manual topic as an accordion list with at most one row expanded at a time. onCreate
 * reads the topic string id, the row to expand and a color index from the arguments. initViews
 * asks ManualPageBuilder for the topic's group ids, sizes a matching expanded-state array and
 * attaches ItemAdapter. Tapping a collapsed row expands it alone and notifies the callback;
 * tapping the expanded row collapses it. Each bind of an expanded row rebuilds its body through
 * ManualPageBuilder.createItemView.
 */
package com.ralsadex.usercare.ui.activity.manuals;

import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.library.common.utils.SystemUtility;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.ui.widget.ColorCycleView;
import com.ralsadex.usercare.util.CycleColorPicker;

public class DetailsFragment extends Fragment {
    private ListView listView;
    private ItemAdapter adapter;
    /**
     * Defaults to 0 when the argument is missing.
     */
    private int titleResId = 0;
    /**
     * -1 means no row was requested, so the first row opens instead.
     */
    private int expandChildPosition = -1;

    /**
     * Parallel arrays: initData gives expandedStates the same length as childItems.
     */
    private int[] childItems = null;
    private boolean[] expandedStates = null;
    /**
     * Index into CycleColorPicker.cycleColors; every row of the topic uses this one color.
     */
    private int colorIndex;
    private ManualPageBuilder contentHelper = null;
    /**
     * Must be set before the user taps a collapsed row, because onItemClick calls it without a
     * null check.
     */
    OnChildSelectListener callback;

    public interface OnChildSelectListener {
        void onChildSelected(int position, int groupResId);
    }

    public void setCallback(OnChildSelectListener callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read only while attached to an activity, and getArguments() is expected to
        // be non-null.
        if(getActivity() != null) {
            Bundle bundle = getArguments();
            this.titleResId = bundle.getInt("item_str_id", 0);
            this.expandChildPosition = bundle.getInt("expand_child_position", -1);
            colorIndex = bundle.getInt("intent_color_index", -1);
            // -1 is the missing-argument marker, replaced by a random palette index.
            if (colorIndex == -1) {
                colorIndex = CycleColorPicker.pickRandomIndex();
            }
            contentHelper = new ManualPageBuilder(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_details, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the adapter so the list stops binding rows once the fragment's view is gone.
        listView.setAdapter(null);
    }

    private void initViews(View view) {
        // Only the notification panel topic shows the styled header text above the list.
        if (titleResId == R.string.item_notification_pannel) {
            TextView head_tv = (TextView) view.findViewById(R.id.head);
            head_tv.setVisibility(View.VISIBLE);
            SpannableStringBuilder spannable = new SpannableStringBuilder(SystemUtility.getString(R.string.notification_head));
            ManualPageBuilder.applyDefaultStyle(getActivity(), spannable);
            head_tv.setText(spannable);
        }
        listView = (ListView) view.findViewById(R.id.contentListView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Taps are ignored when the topic has no groups.
                if (expandedStates == null || expandedStates.length == 0) {
                    return;
                }

                // Example: with states [T,F,F], tapping row 2 gives [F,F,T] and calls
                // onChildSelected(2, titleResId). Tapping row 2 again gives [F,F,F] and makes no
                // callback.
                if (expandedStates[position]) {
                    expandedStates[position] = false;
                } else {
                    for (int i = 0; i < expandedStates.length; i++) {
                        expandedStates[i] = false;
                    }
                    expandedStates[position] = true;

                    callback.onChildSelected(position, titleResId);
                }
                adapter.notifyDataSetChanged();
            }
        });
        initData();
        // The row count comes from countGroups, while expandedStates was sized from getGroupIds.
        // The indexing below relies on the two agreeing. Example: with three groups, a requested
        // position of 3 fails the bound check and row 0 opens.
        int childCount = ManualPageBuilder.countGroups(titleResId);
        // With no groups, no adapter is attached and the list stays empty.
        if (childCount != 0) {
            if (expandChildPosition != -1 && expandChildPosition < childCount) {
                expandedStates[expandChildPosition] = true;
            } else {
                expandedStates[0] = true;
            }
            adapter = new ItemAdapter();
            listView.setAdapter(adapter);
        }
    }


    private void initData() {
        childItems = contentHelper.getGroupIds(titleResId);
        expandedStates = new boolean[childItems.length];
    }


    // Loads a drawable scaled to a height of 32dp, keeping its aspect ratio
    private static Drawable loadScaledIcon(Context context, int resId) {
        Drawable icon = context.getResources().getDrawable(resId);
        int heightPixel = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 32,
                context.getResources().getDisplayMetrics());
        // Width keeps the aspect ratio at a 32dp height. Example: a 64x32 intrinsic icon gives
        // 64dp, which is 128 px wide and 64 px high at density 2.
        int widthPixel = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                icon.getIntrinsicWidth() * 32.0F / icon.getIntrinsicHeight(),
                context.getResources().getDisplayMetrics());
        icon.setBounds(0, 0, widthPixel, heightPixel);
        return icon;
    }

    private class ItemAdapter extends BaseAdapter {

        public ItemAdapter() {
            NLog.d("DetailsFragment", "--->>" + "init");
        }

        @Override
        public int getCount() {
            // Both branches return the array length.
            return childItems.length == 0 ? 0 : childItems.length;
        }

        @Override
        public Object getItem(int position) {
            return childItems[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class ViewHolder {
            ColorCycleView colorCycle;
            TextView titleView;
            ImageView arrowIcon;
            View divider;
            LinearLayout contentLayout;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NLog.d("DetailsFragment", "position--->>" + position + "--->>" + "getView()");
            ViewHolder holder = null;
            // Holder lookups run only for new rows; recycled rows reuse the cached views.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.item_expand_list_group, null);
                holder.colorCycle = (ColorCycleView) convertView
                        .findViewById(R.id.color_cycle);
                holder.titleView = (TextView) convertView
                        .findViewById(android.support.v4.R.id.text);
                holder.arrowIcon = (ImageView) convertView
                        .findViewById(android.support.v4.R.id.icon);
                holder.contentLayout = (LinearLayout) convertView
                        .findViewById(R.id.layoutContent);
                holder.divider = convertView.findViewById(R.id.split);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Row badges are numbered from 1.
            holder.colorCycle.setText(position + 1 + "");
            holder.colorCycle.setColor(getActivity().getResources().getColor(
                    CycleColorPicker.cycleColors[colorIndex]));
            holder.titleView.setText(childItems[position]);
            // Clears any icon left on a recycled view before this row's title is matched.
            holder.titleView.setCompoundDrawables(null, null, null, null);
            // Icons are chosen by comparing the displayed title with resource strings. The g1
            // check stands alone and g2 to g5 form a chain, so each title gets at most one icon
            // unless those strings are equal.
            if (holder.titleView.getText().toString().equals(getString(R.string.item_vr_launching_g1))) {
                holder.titleView.setCompoundDrawables(null, null, loadScaledIcon(getActivity(), R.drawable.item_vr_lanuching_g1_icon), null);
            }
            if (holder.titleView.getText().toString().equals(getString(R.string.item_vr_launching_g2))) {
                holder.titleView.setCompoundDrawables(null, null, loadScaledIcon(getActivity(), R.drawable.item_vr_storage_g1_icon), null);
            } else if (holder.titleView.getText().toString().equals(getString(R.string.item_vr_launching_g3))) {
                holder.titleView.setCompoundDrawables(null, null, loadScaledIcon(getActivity(), R.drawable.item_vr_storage_g2_icon), null);
            } else if (holder.titleView.getText().toString().equals(getString(R.string.item_vr_launching_g4))) {
                holder.titleView.setCompoundDrawables(null, null, loadScaledIcon(getActivity(), R.drawable.item_vr_storage_g3_icon), null);
            } else if (holder.titleView.getText().toString().equals(getString(R.string.item_vr_launching_g5))) {
                holder.titleView.setCompoundDrawables(null, null, loadScaledIcon(getActivity(), R.drawable.item_vr_storage_g4_icon), null);
            }

            // Cleared on every bind so a recycled row never keeps another row's body. Collapsed
            // rows end up with no body views at all.
            holder.contentLayout.removeAllViews();
            if (expandedStates[position]) {
                holder.arrowIcon.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_arrow_up));
                holder.divider.setVisibility(View.VISIBLE);
                holder.contentLayout.setVisibility(View.VISIBLE);
                holder.contentLayout.addView(contentHelper.createItemView(titleResId, childItems[position]));
            } else {
                holder.arrowIcon.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_arrow_down));
                holder.divider.setVisibility(View.GONE);
                holder.contentLayout.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

}
