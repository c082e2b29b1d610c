/*
 * Shows the FAQ entries of one category, picked by the "faq_item_id" extra, in an expandable list.
 * Each onResume clears the category list and asks FaqManager to load categories for the device
 * language through a FaqCategoryUpdater. If that leaves the list empty and the network is up, a
 * FaqLoadTask fetch is requested, and a fetch that yields categories saves them back with
 * requestSave. Both paths scan the shared categories list for the matching id and give its faqList
 * to the adapter, or show the error tips when nothing matches. The destroyed flag keeps late
 * callbacks from touching views, and onStop cancels image downloads.
 */
package com.ralsadex.usercare.ui.activity.faq;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.analytics.tracking.android.MapBuilder;
import com.squareup.picasso.Picasso;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.library.common.utils.SystemUtility;
import com.ralsadex.library.common.utils.ViewUtils;
import com.ralsadex.library.ui.activity.BaseActivity;
import com.ralsadex.usercare.app.MyApplication;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.faq.FaqCategoryFetcher;
import com.ralsadex.usercare.business.faq.FaqCategoryUpdater;
import com.ralsadex.usercare.business.faq.FaqManager;
import com.ralsadex.usercare.business.faq.bean.FaqBean;
import com.ralsadex.usercare.business.faq.bean.FaqCatogryBean;
import com.ralsadex.usercare.ui.activity.search.FaqSearchActivity;
import com.ralsadex.usercare.ui.adapter.FaqAdapter2;
import com.ralsadex.usercare.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class FaqDetailActivity extends BaseActivity {

    private String itemName;

    /**
     * Compared against each category's categoryId; it is -1 when the intent has no "faq_item_id"
     * extra.
     */
    private int itemId;

    private String lang;

    private ActionBar actionBar;

    private ExpandableListView faqList;
    private FaqAdapter2 faqAdapter;

    private LinearLayout errorTips;
    private View retryView;

    /**
     * Starts empty and is replaced by the matched category's faqList; the search action passes
     * whatever it holds at that moment.
     */
    private ArrayList<FaqBean> faqs = new ArrayList<FaqBean>();

    /**
     * Passed to every FaqManager request; the callbacks read this list rather than the list given
     * as their argument.
     */
    private ArrayList<FaqCatogryBean> categories = new ArrayList<FaqCatogryBean>();

    private FaqCatogryBean category;

    /**
     * Set in onDestroy and checked by each load callback before it touches views or dialogs.
     */
    private boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq_detail);
        // Analytics are sent only when a tracker is present.
        if (mEasyTracker != null) {
            mEasyTracker.send(MapBuilder.createAppView().set("&cd", "FAQ界面").build());
        }
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The data is reloaded each time the screen comes back to the foreground, not only on
        // first creation.
        loadData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actions, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                Intent it = new Intent(FaqDetailActivity.this, FaqSearchActivity.class);
                it.putParcelableArrayListExtra("params", faqs);
                startActivity(it);
                break;
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onStop() {
        cancelDownloads();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    private void initViews() {
        final ActionBar actionBar = getMDActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        this.actionBar = actionBar;

        errorTips = (LinearLayout) findViewById(R.id.ll_error_tips);
        retryView = findViewById(R.id.tv_retry);
        faqList = (ExpandableListView) findViewById(R.id.faq_elv);

        faqAdapter = new FaqAdapter2(this.getApplicationContext(), faqs);
        faqList.setAdapter(faqAdapter);

        // Retry first shows the list optimistically; the load callbacks switch back to the error
        // tips if the load fails again.
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkHelper.sharedHelper().isNetworkAvailable()) {
                    ViewUtils.createNormalProgressDialog(FaqDetailActivity.this,
                            SystemUtility.getString(R.string.request_loading), true).show();
                    fetchFaq(lang);
                    showList(true);
                } else {
                    Toast.makeText(FaqDetailActivity.this,
                            getString(R.string.nonenetwork), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void loadData() {
        itemName = getIntent().getStringExtra("faq_item_name");
        itemId = getIntent().getIntExtra("faq_item_id", -1);
        lang = DeviceUtils.getLanguage();

        actionBar.setTitle(itemName);
        showList(true);

        // Cleared before loading so the emptiness check in onSuccess2 reflects only this load.
        categories.clear();
        fetchFaq(lang);
    }

    private void fetchFaq(String lang) {

        FaqManager.getInstance().requestLoad(new FaqCategoryUpdater(lang) {

            @Override
            protected void onSuccess2(List<FaqCatogryBean> faqCatogryBeen, String scopTag) {
                super.onSuccess2(faqCatogryBeen, scopTag);
                if (!destroyed) {
                    // An empty result after loading falls back to a network fetch when online, and
                    // shows the error tips otherwise.
                    if (categories == null || categories.size() == 0) {
                        if (NetworkHelper.sharedHelper().isNetworkAvailable())
                            FaqManager.getInstance().requestFetch(new FaqLoadTask(), categories);
                        else {
                            ViewUtils.dismissNormalProgressDialog();
                            showList(false);
                        }
                    } else {
                        ViewUtils.dismissNormalProgressDialog();
                        category = null;
                        // Linear scan; the first category whose id matches wins.
                        for (FaqCatogryBean cat : categories) {
                            if (cat.categoryId == itemId) {
                                category = cat;
                                break;
                            }
                        }
                        if (category != null) {
                            actionBar.setTitle(category.categoryName);
                            faqs = category.faqList;
                            faqAdapter.setGroups(faqs);
                        } else {
                            showList(false);
                        }
                    }
                }

            }

            @Override
            protected void onFailure2(String scopTag) {
                handleFailure(scopTag);
            }

            // onFailure2 delegates here, so the superclass call is made from this method; when
            // online a fresh fetch is requested instead of showing an error.
            protected void handleFailure(String scopTag) {
                super.onFailure2(scopTag);
                if (!destroyed) {
                    Log.e("FaqDetailActivity", "getFaq: result = onfail");
                    if (NetworkHelper.sharedHelper().isNetworkAvailable()) {
                        Log.e("FaqDetailActivity", "getFaq: result = onfail, network = available, re-init FAQ!");
                        FaqManager.getInstance().requestFetch(new FaqLoadTask(), categories);

                    } else {
                        ViewUtils.dismissNormalProgressDialog();
                        showList(false);
                    }
                }
            }

            @Override
            protected void onPrepare2(String s) {
                super.onPrepare2(s);
                // A loading dialog is opened for each load; every later branch in these callbacks
                // dismisses it.
                if (!destroyed) {
                    ViewUtils.createNormalProgressDialog(FaqDetailActivity.this,
                            SystemUtility.getString(R.string.request_loading), true).show();
                }
            }
        }, categories);

    }

    /**
     * true shows the list and hides the error tips; false does the reverse and resets the title to
     * the generic FAQ title.
     */
    private void showList(boolean showStatus) {
        errorTips.setVisibility(showStatus ? View.GONE : View.VISIBLE);
        faqList.setVisibility(showStatus ? View.VISIBLE : View.GONE);
        if (!showStatus) {
            actionBar.setTitle(getString(R.string.main_faq));
        }
    }

    /**
     * The anonymous updater only carries the current language to requestSave.
     */
    public void saveCategories(ArrayList<FaqCatogryBean> categories2) {
        FaqCategoryUpdater t = new FaqCategoryUpdater(lang) {
        };
        FaqManager.getInstance().requestSave(t, categories2);
    }

    private class FaqLoadTask extends FaqCategoryFetcher {

        @Override
        protected void onFinished2(Void o) {
            handleSuccess(o);
        }

        @Override
        protected void onFailure2(Void o) {
            handleFailure(o);
        }

        /**
         * Clearing here means requestFetch(new FaqLoadTask(), categories) always starts from an
         * empty list.
         */
        public FaqLoadTask() {
            super();
            categories.clear();
        }

        @Override
        protected void onSuccess2(List<FaqCatogryBean> faqCatogryBeen, Void aVoid) {
            super.onSuccess2(faqCatogryBeen, aVoid);
            if (!destroyed) {
                // No categories after the fetch means the error tips, and nothing is saved.
                if (categories == null || categories.size() <= 0) {
                    ViewUtils.dismissNormalProgressDialog();
                    showList(false);
                } else {
                    ViewUtils.dismissNormalProgressDialog();
                    // Saved before the lookup, so the categories are stored even when no category
                    // matches itemId.
                    saveCategories(categories);

                    category = null;
                    for (FaqCatogryBean cat : categories) {
                        if (cat.categoryId == itemId) {
                            category = cat;
                            break;
                        }
                    }
                    if (category != null) {
                        actionBar.setTitle(category.categoryName);
                        faqs = category.faqList;
                        faqAdapter.setGroups(faqs);
                    } else {
                        showList(false);
                    }
                }
            }
        }

        protected void handleSuccess(Void aVoid) {
            super.onFinished2(aVoid);
        }

        protected void handleFailure(Void aVoid) {
            super.onFailure2(aVoid);
            if (!destroyed) {
                ViewUtils.dismissNormalProgressDialog();
                showList(false);
            }
        }
    }

    /**
     * Cancels Picasso requests tagged "FaqDetailActivity", then cancels each URI still pending in
     * the adapter on the application's downloader, then empties that pending list.
     */
    private void cancelDownloads() {
        Picasso.with(this).cancelTag((Object) "FaqDetailActivity");
        List<Uri> t = faqAdapter.pendingUris;
        for (int i = 0; t != null && i < t.size(); i++) {
            MyApplication.getInstance().mCustomDownloader.cancelCall(t.get(i));
        }
        t.clear();

    }
}
