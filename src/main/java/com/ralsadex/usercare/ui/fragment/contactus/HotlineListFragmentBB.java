/*
 * Shows the support hotline numbers for a region and country as a list, loaded by a background
 * task. launch stores region and country in the fragment arguments, and layoutInit reads them back
 * while styling the action bar and list. requestData starts a HotlineTask when the network is up;
 * otherwise it reports a failed load state. The task queries ServicesLogic and turns the first
 * entry of the response into list rows. Each row shows the number and enables the dial area only
 * when the number is non-empty.
 */
package com.ralsadex.usercare.ui.fragment.contactus;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.util.Log;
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
import com.ralsadex.usercare.business.services.bean.HotlineBeanBB;
import com.ralsadex.usercare.business.services.bean.SingleHotlineBeanBB;
import com.ralsadex.usercare.business.services.bean.SingleHotlineResultBB;
import com.ralsadex.usercare.util.PhoneUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HotlineListFragmentBB extends AListFragment<HotlineBeanBB,SingleHotlineBeanBB>{

    /**
     * Set on the first offline request and never reset, so every later offline request in this
     * fragment instance shows the toast.
     */
    private boolean networkToastShown = false;
    /**
     * Filled in layoutInit from the arguments and sent to the task as its first parameter; stays
     * null if the fragment has no arguments.
     */
    private String region;
    private String country;

    /**
     * The keys "region" and "country" must match the ones read back in layoutInit.
     */
    public static synchronized void launch(Activity activity, String region, String country){
        FragmentArgs args = new FragmentArgs();
        args.add("region", region);
        args.add("country", country);
        FragmentContainerActivity.launch(activity, HotlineListFragmentBB.class, args);
    }

    @Override
    protected int inflateContentView() {
        return super.inflateContentView();
    }

    @Override
    protected void layoutInit(LayoutInflater inflater, Bundle savedInstanceSate) {
        super.layoutInit(inflater, savedInstanceSate);

        // The cast expects a BaseActivity host, which provides the action bar used for Up
        // navigation and the title.
        BaseActivity activity = (BaseActivity) getActivity();
        activity.getMDActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getMDActionBar().setDisplayShowHomeEnabled(true);
        activity.getMDActionBar().setTitle(R.string.service_title_hotline);

        // The same color goes on the list and its parent so the area around the rows matches the
        // list background.
        int bgColor = getResources().getColor(R.color.contact_us_bg);
        getListView().setBackgroundColor(bgColor);
        ((ViewGroup)getListView().getParent()).setBackgroundColor(bgColor);

        Bundle args = getArguments();
        if (args != null){
            // Read with getSerializable and cast to String, under the same keys that launch
            // writes.
            region = (String) args.getSerializable("region");
            country = (String) args.getSerializable("country");
        }
    }

    @Override
    protected ABaseAdapter.AbstractItemView<HotlineBeanBB> newItemView() {
        return new HotlineItemView();
    }

    /**
     * Request data from server.
     */
    @Override
    protected void requestData(ARefreshFragment.RefreshMode refreshMode) {
        // When offline, no task is started and the list framework only gets the failed state.
        if (NetworkHelper.sharedHelper().isNetworkAvailable()) {
            // region and country arrive in queryHotlines as param[0] and param[1], in that order.
            new HotlineTask().execute(region, country);
        } else {
            taskStateChanged(ABaseTaskState.falid, null);
            // the first failure stays silent, later ones show a toast
            if (networkToastShown){
                Toast.makeText(getActivity(), getActivity().getString(R.string.nonenetwork), Toast.LENGTH_SHORT).show();
            }else {
                networkToastShown = true;
            }
        }
    }
    @Override
    public void addHeadView(ListView listView) {
        // A static header layout, inflated without a parent, sits above the hotline rows.
        View head = View.inflate(getActivity(), R.layout.hotline_list_header, null);
        listView.addHeaderView(head);
    }

    /**
     * Row holder whose annotated fields are bound by ViewInject from the layout that inflateViewId
     * returns.
     */
    class HotlineItemView extends ABaseAdapter.AbstractItemView {

        @ViewInject(id = R.id.call_number_tv)
        TextView numberText;

        @ViewInject(id = R.id.hotline_click_ll)
        LinearLayout clickArea;

        @ViewInject(id = R.id.call_dail_iv)
        ImageView dialIcon;

        @Override
        public void bindingData(View convertView, Serializable data) {
            bindData(convertView, (HotlineBeanBB) data);
        }

        @Override
        public int inflateViewId() {
            return R.layout.item_service_hotline_lv;
        }

        public void bindData(View convertView, HotlineBeanBB data) {

            final String telHNum = data.getHotline();
            Log.d("ContactUsFragmentBB","binding data: phone "+telHNum);

            // A null or empty number shows placeholder text, tints the dial icon grey and makes
            // the click area non-clickable.
            if(TextUtils.isEmpty(telHNum)){
                numberText.setText(R.string.resultillegal);
                dialIcon.getDrawable().setTintList(
                        ResourcesCompat.getColorStateList(getResources(),
                                R.color.text_color_back20,
                                getActivity().getTheme()
                        )
                );
                clickArea.setClickable(false);
            }
            else{
                numberText.setText(telHNum);
                // Rows are reused, so each branch sets its own tint and clickable state rather
                // than relying on what the previous binding left.
                dialIcon.getDrawable().setTintList(
                        ResourcesCompat.getColorStateList(getResources(),
                                R.color.white,
                                getActivity().getTheme()
                        )
                );
                clickArea.setClickable(true);
                clickArea.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Activity activity = getActivity();
                                // The activity check skips dialing once the fragment is detached;
                                // the captured telHNum is the number shown in this row.
                                if(activity != null){
                                    try {
                                        // Any exception from dialing is caught and printed, so a
                                        // failed call does not end the app.
                                        PhoneUtils.callServicePhone(getActivity(), telHNum, null);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }}
                            }
                        });
            }
        }
    }

    class HotlineTask extends ARefreshFragment<HotlineBeanBB,SingleHotlineBeanBB,ListView>.PagingTask<String,Void,SingleHotlineResultBB>{
        private List<HotlineBeanBB> hotlines = new ArrayList<>();

        /**
         * Each task is created with the tag "HotlineTaskBB" and RefreshMode.reset, and it owns a
         * fresh hotlines list.
         */
        public HotlineTask() {
            super("HotlineTaskBB", RefreshMode.reset);
        }

        protected List<HotlineBeanBB> parseHotlines(SingleHotlineResultBB response){
            Log.d("ContactUsFragmentBB","parse result begin");
            // Only element 0 of the response data is used, and it yields a single HotlineBeanBB,
            // so one parse adds one row; empty data makes get(0) throw.
            SingleHotlineBeanBB singleHotlineBean = response.getData().get(0);
            HotlineBeanBB hotline = singleHotlineBean.getHotlineNumberList();
                hotlines.add(hotline);
            Log.d("ContactUsFragmentBB","parse result end: "+hotlines.toString());
            return hotlines;
        }
        @Override
        protected List parseResult(SingleHotlineResultBB response) {
            return parseHotlines(response);
        }
        protected SingleHotlineResultBB queryHotlines(RefreshMode refreshMode, String lastFlag, String nextFlag, String... param)
                throws TaskException{

            // Uses the servicePriority cache mode; region and country go to getSingleHotlineBB
            // positionally.
            SingleHotlineResultBB response  = ServicesLogic.create(ABizLogic.CacheMode.servicePriority).
                    getSingleHotlineBB(
                            param[0],param[1]
                    );
            return response;
        }

        @Override
        protected SingleHotlineResultBB workInBackground(RefreshMode refreshMode, String lastFlag,
                                                String nextFlag, String... param) throws TaskException{
            // Returns the raw response unchanged; lastFlag, nextFlag and refreshMode are not used
            // by the query.
            return queryHotlines(refreshMode, lastFlag, nextFlag, param);
        }

        @Override
        protected void onFailure(TaskException e){
            // Lets the base class handle the failure first, then shows the exception's message to
            // the user.
            super.onFailure(e);
            showMessage(e.getMessage());
        }
    }

}
