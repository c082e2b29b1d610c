/*
 * Shows repair centers for a region and country as a list ordered by distance from the user's last
 * saved location. launch passes the two codes as fragment arguments; layoutInit wires the views,
 * header, footer and refresh button, loads the saved coordinates and reads the codes back.
 * requestData, onViewClicked and the refresh button each check the network, show the loading state
 * and start a FetchSitesTask, which fetches the centers and, when a location was saved, drops
 * entries with neither address nor phone and computes each distance, then sorts and fills the list
 * or shows the failure view. The hasData flag decides whether hideLoading also hides the failure
 * container.
 */
package com.ralsadex.usercare.ui.fragment.contactus;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.framework.util.PrefsUtils;
import com.ralsadex.library.component.fragmentcontainer.FragmentArgs;
import com.ralsadex.library.component.fragmentcontainer.FragmentContainerActivity;
import com.ralsadex.library.support.abiz.ABizLogic;
import com.ralsadex.library.support.task.TaskException;
import com.ralsadex.library.support.task.WorkTask;
import com.ralsadex.library.ui.activity.BaseActivity;
import com.ralsadex.library.ui.fragment.ABaseFragment;
import com.ralsadex.usercare.ui.widget.CircleImageView;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.services.ServicesLogic;
import com.ralsadex.usercare.business.services.bean.ChinaStatBean;
import com.ralsadex.usercare.business.services.bean.GlobalStatBean;
import com.ralsadex.usercare.business.services.bean.SingleGlobalStatListBeans;
import com.ralsadex.usercare.ui.fragment.services.adapter.StationListAdapter;
import com.ralsadex.usercare.util.PhoneUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GlobalSitListFragment extends ABaseFragment {
    private StationListAdapter siteAdapter;
    ListView listView;
    private View loadingView;
    private View loadFailedView;
    private View refreshView;
    private LinearLayout failLayout;
    private View contentView;
    private BaseActivity activity;
    private String TAG = "GlobalSitListFragment";
    /**
     * Saved position as {longitude, latitude}, parsed in loadLocation; it stays null if parsing
     * either preference fails, which turns off both the filtering and the distance computing.
     */
    private double[] location;
    private ImageView cryingImage;
    private String mRegionCode;
    private String mCountryCode;
    /**
     * Set only when showSites receives a non-empty list, and cleared before reloads, so
     * hideLoading keeps the failure container up until rows actually arrive.
     */
    private boolean hasData = false;
    CircleImageView countrySwitch;

    /**
     * The keys stored here must match the ones layoutInit reads back.
     */
    public static synchronized void launch(Activity activity, String regionCode, String countryCode) {
        FragmentArgs mArg = new FragmentArgs();
        mArg.add("regionCode", regionCode);
        mArg.add("countryCode", countryCode);

        FragmentContainerActivity.launch(activity, GlobalSitListFragment.class, mArg);
    }

    @Override
    protected int inflateContentView() {
        // Caches the host activity, which the other methods read through this field; the host must
        // be a BaseActivity or the cast throws.
        activity = (BaseActivity) getActivity();
        return R.layout.fragment_service_site_main;
    }

    @Override
    protected void layoutInit(LayoutInflater inflater, Bundle savedInstanceState) {
        super.layoutInit(inflater, savedInstanceState);
        activity.getMDActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getMDActionBar().setTitle(R.string.service_title_repair_center);
        // initViews must run before setupRefresh, addFooter and addHeader, which use the views it
        // looks up; loadLocation reads preferences through the cached activity.
        initViews();
        setupRefresh();
        loadLocation();
        // Header and footer go in before showSites sets any adapter, which ListView requires on
        // older Android versions; the header also becomes position 0 of the list.
        addFooter();
        addHeader();
        // Without arguments both codes stay null and are still passed to the repair-center
        // request.
        Bundle args = getArguments();
        if (args != null) {
            mRegionCode = args.getString("regionCode");
            mCountryCode = args.getString("countryCode");
            NLog.d(TAG, "===mRegionCode: " + mRegionCode);
            NLog.d(TAG, "===mCountryCode: " + mCountryCode);
        }
    }

    @Override
    public void requestData() {
        super.requestData();
        // Cleared so that hideLoading, at the end of this load, keeps the failure container unless
        // the new result has rows.
        hasData = false;
        if (NetworkHelper.sharedHelper().isNetworkAvailable()) {
            showLoading();
            loadData();
        } else {
            // Offline here nothing is requested and no toast is shown, unlike the click paths: the
            // list is hidden and the failure view shown.
            showContent(false);
        }
    }

    @Override
    public void onViewClicked(View view) {
        // Same flow as the refresh button, plus the hasData reset.
        hasData = false;
        if (!NetworkHelper.sharedHelper().isNetworkAvailable()) {
            Toast.makeText(activity, activity.getString(R.string.nonenetwork),
                    Toast.LENGTH_SHORT).show();

        } else {
            showLoading();
            loadData();
        }
    }

    private void initViews() {
        countrySwitch = (CircleImageView) findViewById(R.id.switch_country_civ);
        contentView = findViewById(R.layout.fragment_service_site_main);
        listView = (ListView) findViewById(R.id.service_sites_lv);
        loadingView = findViewById(R.id.layoutLoading);
        failLayout = (LinearLayout) findViewById(R.id.fail_ll);
        loadFailedView = findViewById(R.id.layoutLoadFailed);
        refreshView = findViewById(R.id.ll_re_fresh);
        cryingImage = (ImageView) findViewById(R.id.iv_crying);

        countrySwitch.setVisibility(View.GONE);
    }

    private void setupRefresh() {
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkHelper.sharedHelper().isNetworkAvailable()) {
                    Toast.makeText(activity, activity.getString(R.string.nonenetwork),
                            Toast.LENGTH_SHORT).show();

                } else {
                    showLoading();
                    loadData();
                }
            }
        });
    }

    /**
     * true shows the list and hides both failure views; false does the reverse.
     */
    private void showContent(boolean showContent) {
        listView.setVisibility(showContent ? View.VISIBLE : View.GONE);
        loadFailedView.setVisibility(showContent ? View.GONE : View.VISIBLE);
        failLayout.setVisibility(showContent ? View.GONE : View.VISIBLE);
    }

    private void addFooter() {
        // A blank view of at least 250 px, adding empty space below the last row.
        View v = new View(activity);
        v.setMinimumWidth(100);
        v.setMinimumHeight(250);
        listView.addFooterView(v);
    }

    private void addHeader() {

        final View view = View.inflate(activity, R.layout.lay_repair_center_header, null);
        TextView headerTv = (TextView) view.findViewById(R.id.header_tv);
        headerTv.setText(getString(R.string.repairecenter_head_hint));

        listView.addHeaderView(view);

        listView.setHeaderDividersEnabled(true);
        listView.setFooterDividersEnabled(true);
    }

    /**
     * Shows the loading view and the failure container but hides the failed message; any exception
     * is swallowed.
     */
    private void showLoading() {
        try {
            loadingView.setVisibility(View.VISIBLE);
            failLayout.setVisibility(View.VISIBLE);
            loadFailedView.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    /**
     * The loading view always goes; the failure container goes only when hasData is set, so after
     * an empty or failed load it stays visible.
     */
    private void hideLoading() {
        try {
            loadingView.setVisibility(View.GONE);
            if (hasData) {
                failLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    private void loadData() {
        // The task takes no inputs; it reads mRegionCode, mCountryCode and location from the
        // fragment.
        new FetchSitesTask().execute(new Void[0]);
    }

    class FetchSitesTask extends WorkTask {

        @Override
        protected void onSuccess(Object o) {
            // Routed through onResult, which calls the base onSuccess and then showSites.
            onResult((List) o);
        }
    
        @Override
        public Object workInBackground(Object[] extra) throws TaskException {
            return fetchSites((Void[]) extra);
        }

        public List<GlobalStatBean> fetchSites(Void... params) throws TaskException {
            // A null response or null data yields a null list, which showSites treats like an
            // empty one.
            SingleGlobalStatListBeans mData = ServicesLogic.create(ABizLogic.CacheMode.servicePriority).getRepairCenter(mRegionCode, mCountryCode);
            Log.d("ContactUsFragmentBB", "SingleGlobalStatListBeans: " + mData);
            List<GlobalStatBean> mList = null;
            if (mData != null && mData.data != null) {
                for (GlobalStatBean bean : mData.data)
                {
                    Log.d("SiteDistance", "repair center bean:"+bean.toString());
                }
                // Distances must be computed before sorting because the comparator reads
                // gDistance; computeDistances may also shrink the list.
                computeDistances(mData.data);
                sortByDistance(mData.data);
                mList = mData.data;
            }
            return mList;
        }

        protected void onResult(List<GlobalStatBean> globalStatBeens) {
            super.onSuccess(globalStatBeens);

            showSites(globalStatBeens);
        }

        @Override
        protected void onFailure(TaskException error) {
            super.onFailure(error);
            // A failed fetch hides the list and shows the failure view.
            showContent(false);
        }

        @Override
        protected void onFinished() {
            super.onFinished();
            hideLoading();
        }
    }

    /**
     * Orders beans by ascending distance, gDistance for GlobalStatBean and hDistance for
     * ChinaStatBean, so one comparator can sort lists of either type.
     */
    public class DistanceComparator<T> implements Comparator<T> {

        @Override
        public int compare(T d1, T d2) {
            if (d1 instanceof GlobalStatBean && d2 instanceof GlobalStatBean) {
                // Distances are compared exactly, and Collections.sort keeps equal entries in their
                // server order. Pairs of mixed types count as equal.
                return Double.compare(((GlobalStatBean) d1).gDistance, ((GlobalStatBean) d2).gDistance);
            } else if (d1 instanceof ChinaStatBean && d2 instanceof ChinaStatBean) {
                return Double.compare(((ChinaStatBean) d1).hDistance, ((ChinaStatBean) d2).hDistance);
            }
            return 0;
        }
    }

    private void sortByDistance(List<GlobalStatBean> data) {
        if (null != data || data.size() >= 0) {
            DistanceComparator aDistanceComparator = new DistanceComparator();
            // Sorts in place, so the same list object later handed to the adapter is already
            // nearest first.
            Collections.sort(data, aDistanceComparator);
        }
    }

    /**
     * load saved current location
     */
    private void loadLocation() {
        // Both coordinates are stored as strings; the array is ordered longitude first, then
        // latitude, which is how computeDistances indexes it.
        try {
            location = new double[]{Double.parseDouble(PrefsUtils
                    .loadPrefString(activity,"SP_LONGITUDE")),
                    Double.parseDouble(PrefsUtils.loadPrefString(activity,"SP_LATITUDE"))};
        } catch (Exception e) {
            // On failure location keeps its previous value, null on a first load, so
            // computeDistances skips its work.
            e.printStackTrace();
        }
    }

    private void showSites(List<GlobalStatBean> data) {
        // Null and empty lists both count as no data.
        if (data != null && data.size() > 0) {
            showContent(true);
            hasData = true;
            // The first result creates the adapter; later results reuse it, give it the new items
            // and attach it to the list again.
            if (null == siteAdapter) {
                siteAdapter = new StationListAdapter(data, activity,mCountryCode);
                listView.setAdapter(siteAdapter);
            } else {
                siteAdapter.setItems(data);
                listView.setAdapter(siteAdapter);
                siteAdapter.updateItems(data);
            }

        } else {
            // The toast is shown only when the network is unavailable at this point; otherwise the
            // failure view alone signals the empty result.
            if (!NetworkHelper.sharedHelper().isNetworkAvailable()) {
                Toast.makeText(activity, activity.getString(R.string.nonenetwork),
                        Toast.LENGTH_SHORT).show();
            }
            showContent(false);
        }
    }


    private void computeDistances(List<GlobalStatBean> sLists) {
        // Entries are collected here and removed after the loop, because removing during a
        // for-each loop would throw ConcurrentModificationException.
        List<GlobalStatBean> delList = new ArrayList<>();
        if (null != location) {
            for (GlobalStatBean lists : sLists) {
                //计算距离前过滤空地址和电话地址
                if (TextUtils.isEmpty(lists.getAddr()) && TextUtils.isEmpty(lists.getTel())) {
                    delList.add(lists);
                } else {
                    // The server location is read as {longitude, latitude}; fewer than two values
                    // means the position is unknown.
                    if (null != lists.getLocation() && lists.getLocation().length >= 2) {
                        // Both coordinates within 1e-15 of zero count as unset and get distance
                        // 0.0, which sorts them at the top; for example {0, 0} gets 0.0 while {0,
                        // 1} gets a computed distance.
                        if (!(Math.abs(lists.getLocation()[0]) <= 1e-15 && Math.abs(lists.getLocation()[1]) <= 1e-15)) {
                            // Arguments go latitude then longitude, for the source and then the
                            // destination, as the log below labels them.
                            lists.gDistance = PhoneUtils.calculateDistance(location[1], location[0], lists.getLocation()[1], lists.getLocation()[0]);
                            Log.d("SiteDistance", "srcLatitude:" + location[1] + "  srcLongtitude:" + location[0] + "  ,dstLatitude:" + lists.getLocation()[1] + "  dstLongtitude:" + lists.getLocation()[0] + "  ,distance:" + lists.gDistance);
                        } else {
                            lists.gDistance = 0.0;
                            Log.d("SiteDistance", "srcLocation latitude & longtitude from server is 0, default distance 0!");
                        }
                    } else {
                        // Long.MAX_VALUE, widened to about 9.22e18, sends entries without
                        // coordinates to the end of the sorted list.
                        lists.gDistance = Long.MAX_VALUE;
                        Log.d("SiteDistance", "failed to get srcLocation latitude & longtitude from server, set distance max:" + lists.gDistance);
                    }
                    NLog.d(TAG, "gdinstance :" + lists.gDistance);
                }
            }
            // Entries with neither address nor phone are dropped only here, so they stay in the
            // list when no location was saved.
            sLists.removeAll(delList);
        } else {
            // With no saved location every entry is kept with whatever gDistance it already
            // carries, and the sort that follows uses those values.
            Log.d("SiteDistance", "failed to get srcLocation latitude & longtitude from saved file, may be google lacation failed!");
        }
    }

}
