/*
 * Shows the hotline for a region and country as a one-row list whose call area dials the number.
 * launch stores the codes under region and country, and layoutInit sets up the action bar and
 * background and reads the codes back. requestData starts a FetchHotlineTask with both codes when
 * online; the task fetches a single hotline record, wraps it in a list, and HotlineItemView binds
 * the row. Offline, the task state is set to failed, and a no-network toast appears on each such
 * call after the first.
 */
package com.ralsadex.usercare.ui.fragment.contactus;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.library.component.fragmentcontainer.FragmentArgs;
import com.ralsadex.library.component.fragmentcontainer.FragmentContainerActivity;
import com.ralsadex.library.support.Inject.ViewInject;
import com.ralsadex.library.support.abiz.ABizLogic;
import com.ralsadex.library.support.task.TaskException;
import com.ralsadex.library.ui.activity.BaseActivity;
import com.ralsadex.library.ui.adapter.ABaseAdapter;
import com.ralsadex.library.ui.fragment.AListFragment;
import com.ralsadex.library.ui.fragment.ARefreshFragment;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.services.ServicesLogic;
import com.ralsadex.usercare.business.services.bean.HotlineBean;
import com.ralsadex.usercare.business.services.bean.HotlineListBean;
import com.ralsadex.usercare.business.services.bean.SingleHotlineBean;
import com.ralsadex.usercare.util.PhoneUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HotlineListFragment extends AListFragment<HotlineBean, HotlineListBean> {

    private String regionCode;
    private String countryCode;
    /**
     * False until the first offline request, so that request fails silently and later offline
     * requests show a toast.
     */
    private boolean toastShown = false;

    public static synchronized void launch(Activity from, String regionCode, String countryCode) {
        FragmentArgs mArg = new FragmentArgs();
        // Keys must match the ones layoutInit reads back with getSerializable and casts to String.
        mArg.add("region", regionCode);
        mArg.add("country", countryCode);
        FragmentContainerActivity.launch(from, HotlineListFragment.class, mArg);
    }

    @Override
    protected int inflateContentView() {
        return super.inflateContentView();
    }

    @Override
    protected void layoutInit(LayoutInflater inflater, Bundle savedInstanceSate) {

        super.layoutInit(inflater, savedInstanceSate);

        BaseActivity activity = (BaseActivity) getActivity();
        activity.getMDActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getMDActionBar().setDisplayShowHomeEnabled(true);
        activity.getMDActionBar().setTitle(R.string.service_title_hotline);

        int backgoundColor = getResources().getColor(R.color.contact_us_bg);
        // The list and its parent get the same color, so the space around the list matches the
        // rows.
        this.getListView().setBackgroundColor(backgoundColor);
        ((ViewGroup) this.getListView().getParent()).setBackgroundColor(backgoundColor);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // Without arguments both codes stay null and are sent as is to the hotline request.
            regionCode = (String) arguments.getSerializable("region");
            countryCode = (String) arguments.getSerializable("country");
        }
    }

    @Override
    protected ABaseAdapter.AbstractItemView<HotlineBean> newItemView() {
        return new HotlineItemView();
    }

    @Override
    public void addHeadView(ListView listview) {
        // Inflated without a parent and added as a header, so it becomes position 0 of the list.
        View headerLayout = View.inflate(this.getActivity(), R.layout.hotline_list_header, null);
        listview.addHeaderView(headerLayout);
    }

    @Override
    protected void requestData(RefreshMode mode) {
        if (NetworkHelper.sharedHelper().isNetworkAvailable()) {
            // The two codes become param[0] and param[1] in fetchHotline, in this order.
            new FetchHotlineTask().execute(regionCode, countryCode);
        } else {
            // The failed state is reported before the toast logic runs.
            taskStateChanged(ABaseTaskState.falid, null);
            if (toastShown) {
                Toast.makeText(this.getActivity(), this.getActivity().getString(R.string.nonenetwork), Toast.LENGTH_SHORT).show();
            } else {
                toastShown = true;
            }
        }
    }

    class HotlineItemView extends ABaseAdapter.AbstractItemView<HotlineBean> {

        @ViewInject(id = R.id.call_number_tv)
        TextView phoneText;

        @ViewInject(id = R.id.hotline_click_ll)
        LinearLayout callLayout;

        @ViewInject(id = R.id.call_dail_iv)
        ImageView callIcon;

        @Override
        public int inflateViewId() {
            return R.layout.item_service_hotline_lv;
        }

        @Override
        public void bindingData(View convertView, HotlineBean data) {
            final String telHNum = data.originalTel;
            final String num = data.contactText;
            // originalTel separates numbers with @$, and each becomes its own line, so A@$B shows
            // as two lines; originalTel must be non-null.
            phoneText.setText(telHNum.replace("@$", "\n"));
            // The shown text comes from originalTel but dialing uses contactText; an empty
            // contactText greys the icon and makes the call area not clickable.
            if (TextUtils.isEmpty(num)) {
                callIcon.getDrawable().setTintList(ResourcesCompat
                        .getColorStateList(getResources(), R.color.text_color_back20,
                                getActivity().getTheme()));
                callLayout.setClickable(false);
            } else {
                callIcon.getDrawable().setTintList(ResourcesCompat
                        .getColorStateList(getResources(), R.color.white,
                                getActivity().getTheme()));

                callLayout.setClickable(true);
                callLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Activity activity = getActivity();
                        // getActivity returns null once the fragment is detached, so a tap then
                        // does nothing; errors from the call are printed and swallowed.
                        if (activity != null) {
                            try {
                                PhoneUtils.callServicePhone(getActivity(), num, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });
            }
        }
    }

    /**
     * Task started in reset mode, with the region and country codes as its String parameters.
     */
    class FetchHotlineTask extends ARefreshFragment<HotlineBean, HotlineListBean, ListView>.PagingTask<String, Void, SingleHotlineBean> {
        /**
         * Filled by extractItems; requestData makes a new task for each request, so it holds just
         * the one fetched hotline.
         */
        private List<HotlineBean> results = new ArrayList<HotlineBean>();

        public FetchHotlineTask() {
            super("HotlineTask", RefreshMode.reset);
        }

        @Override
        protected List parseResult(SingleHotlineBean resultObject) {
            // The returned list holds the data of the single SingleHotlineBean as its one entry.
            return extractItems(resultObject);
        }

        @Override
        protected SingleHotlineBean workInBackground(RefreshMode mode, String previousPage, String nextPage, String... params) throws TaskException {
            return fetchHotline(mode, previousPage, nextPage, params);
        }

        protected SingleHotlineBean fetchHotline(RefreshMode mode, String previousPage, String nextPage, String... param) throws TaskException {
            return ServicesLogic.create(ABizLogic.CacheMode.servicePriority).getSingleHotline(param[0], param[1]);
        }

        protected List<HotlineBean> extractItems(SingleHotlineBean result) {
            results.add(result.data);
            return results;
        }


        @Override
        protected void onFailure(TaskException error) {
            super.onFailure(error);
            // Shows the error's message after the base class's failure handling.
            showMessage(error.getMessage());
        }
    }
}
