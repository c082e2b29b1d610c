/*
 * Searches a flat list of FAQ entries as the user types and shows the matches in an expandable
 * list. The entries either arrive in the launching intent or are loaded as categories through
 * FaqManager. If that load comes back empty or fails, a fetch is tried instead; with no network
 * the screen closes. The action-bar SearchView is built and wired to this activity only once
 * entries are in hand, so typing cannot start a search earlier. Each text change runs an
 * asynchronous search over cloned entries, and a destroyed flag keeps late load callbacks from
 * touching a finished screen.
 */
package com.ralsadex.usercare.ui.activity.search;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.library.common.utils.SystemUtility;
import com.ralsadex.library.common.utils.ViewUtils;
import com.ralsadex.library.ui.activity.BaseActivity;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.faq.FaqCategoryFetcher;
import com.ralsadex.usercare.business.faq.FaqCategoryUpdater;
import com.ralsadex.usercare.business.faq.FaqManager;
import com.ralsadex.usercare.business.faq.FaqSearcher;
import com.ralsadex.usercare.business.faq.bean.FaqBean;
import com.ralsadex.usercare.business.faq.bean.FaqCatogryBean;
import com.ralsadex.usercare.ui.adapter.FaqSearchAdapter;
import com.ralsadex.usercare.util.DeviceUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

@SuppressLint("ClickableViewAccessibility")
public class FaqSearchActivity extends BaseActivity implements SearchView.OnQueryTextListener, SearchView.OnSuggestionListener {
    /**
     * Null until setupSearchActionBar inflates the custom action-bar view, so nothing may use it
     * before the FAQ entries are ready.
     */
    private SearchView searchView = null;

    /**
     * Every searchable entry. It is replaced wholesale by the intent list, or cleared and refilled
     * from the categories after a load or fetch, and search reads it on every keystroke.
     */
    private ArrayList<FaqBean> allFaqs = new ArrayList<FaqBean>();

    /**
     * Latest results as JSON, built by showResults and handed out by FaqJavaScriptInterface; it is
     * left empty when serialization throws.
     */
    private String resultJson = "";

    private Timer searchTimer = new Timer();

    /**
     * Passed to the searcher as its flag and then incremented, so the first query carries "0", the
     * next "1", and so on.
     */
    private int searchSequence;

    /**
     * Shared with resultAdapter. showResults clears and refills this same list in place, so
     * reassigning the field would detach it from the adapter.
     */
    private ArrayList<FaqBean> searchResults = new ArrayList<FaqBean>();

    private ProgressBar progressBar;

    private String language;

    private ExpandableListView resultListView;

    private FaqSearchAdapter resultAdapter;

    private LinearLayout errorTipsLayout;

    private ImageView noResultsImage;

    private TextView noResultsText;


    /**
     * Passed to both the load and the fetch requests. The callbacks rebuild allFaqs from this
     * list, not from the list argument they receive.
     */
    private ArrayList<FaqCatogryBean> categories = new ArrayList<FaqCatogryBean>();

    /**
     * Set first thing in onDestroy. Every load and fetch callback checks it, so a result arriving
     * after the activity is gone neither shows dialogs nor calls finish.
     */
    private boolean destroyed = false;

    private int requestType = 0; // 1:加载FAQ数据 其它:使用传入的数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq_search);

        // Sends a screen view named through the "&cd" field, only when the tracker exists.
        if (mEasyTracker != null) {
            mEasyTracker.send(MapBuilder
                    .createAppView()
                    .set("&cd", "faq搜索页面")
                    .build()
            );
        }

        // initViews must run before initFromIntent, because the intent path can build the search
        // view at once, and its listener relies on the adapter created there.
        initViews();
        initFromIntent();
    }

    /**
     * Looks up the result list, progress bar and no-results views, sets the no-results text and
     * image, and binds the adapter to searchResults. The action bar shows only an up arrow, with
     * no title or home icon, until the custom search view is added.
     */
    private void initViews() {
        getMDActionBar().setDisplayHomeAsUpEnabled(true);
        getMDActionBar().setDisplayShowHomeEnabled(false);
        getMDActionBar().setTitle("");
        getMDActionBar().setDisplayShowCustomEnabled(true);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        resultListView = (ExpandableListView) findViewById(R.id.faq_search_elv);
        errorTipsLayout = (LinearLayout) findViewById(R.id.ll_error_tips);
        noResultsImage = (ImageView) findViewById(R.id.iv_crying);
        noResultsText = (TextView) findViewById(R.id.tv_error);
        noResultsText.setText(getString(R.string.search_no_results));
        noResultsImage.setImageResource(R.drawable.ic_no_results);
        resultAdapter = new FaqSearchAdapter(getApplicationContext(), searchResults);
        resultListView.setAdapter(resultAdapter);
    }

    /**
     * Type 1 starts the asynchronous load and leaves the search bar to its callbacks. Any other
     * value, including a missing extra, which reads as 0, takes the "params" list from the intent
     * and builds the search bar right away.
     */
    private void initFromIntent() {
        language = DeviceUtils.getLanguage();
        requestType = getIntent().getIntExtra("type", 0);
        if(requestType==1){//加载FAQ数据
            loadFaqData(language);
        }else{//使用传入的数据
            allFaqs = getIntent().getParcelableArrayListExtra("params");
            setupSearchActionBar();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Inflates the search bar layout, stretches it across the action bar's width and then
     * customizes the SearchView inside it. It is called from initFromIntent or from a load
     * callback, once entries are available.
     */
    public void setupSearchActionBar() {
        getMDActionBar().setDisplayShowCustomEnabled(true);
        LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mTitleView = inflator.inflate(R.layout.search_action_bar_layout, null);
        getMDActionBar().setCustomView(mTitleView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .WRAP_CONTENT));
        searchView = (SearchView) mTitleView.findViewById(R.id.search_view); // 获取搜索框
        customizeSearchView(); // 设置搜索框
    }

    /**
     * onPrepare2 shows a blocking progress dialog. Each later branch either dismisses it or hands
     * over to a fetch whose callback dismisses it.
     */
    private void loadFaqData(final String language) {
        FaqManager.getInstance().requestLoad(new FaqCategoryUpdater(language) {
            @Override
            protected void onSuccess2(final List<FaqCatogryBean> list, String condition) {
                super.onSuccess2(list, condition);
                if (!destroyed) {
                    // The check uses the shared categories list given to requestLoad. Non-empty:
                    // each category's faqList is flattened into allFaqs and the search bar is
                    // built. Empty with network: a fetch runs and the dialog stays up. Empty and
                    // offline: the screen closes.
                    if (categories != null && categories.size() != 0) {
                        ViewUtils.dismissNormalProgressDialog();
                        allFaqs.clear();
                        for (FaqCatogryBean category : categories) {
                            allFaqs.addAll(category.faqList);
                        }
                        setupSearchActionBar();
                    } else {
                        if (NetworkHelper.sharedHelper().isNetworkAvailable()) {
                            FaqManager.getInstance().requestFetch(new FaqInitialLoadCallback(), categories);
                        } else {
                            ViewUtils.dismissNormalProgressDialog();
                            finish();
                        }
                    }
                }
            }

            @Override
            protected void onFailure2(final String s) {
                super.onFailure2(s);
                if (!destroyed) {
                    Log.e("SearchActivity", "getFaq: result = onfail");
                    // A failed load is retried as a fetch only when the network is available.
                    // Otherwise the dialog is dismissed and the activity finishes, since there is
                    // nothing to search.
                    if (NetworkHelper.sharedHelper().isNetworkAvailable()) {
                        Log.e("SearchActivity", "getFaq: result = onfail, network = available, re-init FAQ!");
                        FaqManager.getInstance().requestFetch(new FaqInitialLoadCallback(), categories);
                    } else {
                        Log.e("SearchActivity", "getFaq: result = onfail, network != available, oops!");
                        ViewUtils.dismissNormalProgressDialog();
                        finish();
                    }
                }
            }

            @Override
            protected void onPrepare2(String s) {
                super.onPrepare2(s);
                if (!destroyed) {
                    String hint = SystemUtility.getString(R.string.request_loading);
                    ViewUtils.createNormalProgressDialog(FaqSearchActivity.this, hint, true).show();
                }
            }
        }, categories);
    }

    private void customizeSearchView() {
        // Styling and every listener sit inside this version check, so below Honeycomb the view
        // keeps its defaults and typing runs no search.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            searchView.setQueryHint(Html.fromHtml("<font color = " + "#FFFFFF>" + SystemUtility.getString(R.string.keywords_search) + "</font>"));
            // Iconified by default but then expanded at once, so the text field is already open
            // when the bar appears.
            searchView.setIconifiedByDefault(true);
            searchView.setIconified(false);

            // Reads the private mSearchButton field by reflection. If the field is missing, the
            // error is printed and the field stays null, so both the simulated tap and the icon
            // change are skipped.
            Class<?> argClass = searchView.getClass();
            Field mSearchButton = null;
            try {
                mSearchButton = argClass.getDeclaredField("mSearchButton");
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
            ImageView searchImageView = null;
            if (mSearchButton != null) {
                try {
                    mSearchButton.setAccessible(true);
                    searchImageView = (ImageView) mSearchButton.get(searchView);
                    final ImageView searchTemp = searchImageView;
                    // The tap is posted with a 10 ms delay instead of run at once. Its point is 5
                    // px right of the button's left edge and 5 px below the search view's top:
                    // left 0 and top 0 give (5, 5).
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (searchTemp != null) {
                                SystemUtility.setSimulateClick(searchTemp, searchTemp.getLeft() + 5,
                                        searchView.getTop() + 5);
                            }
                        }
                    }, 10);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }

            if (searchImageView != null) {
                searchImageView.setImageResource(R.drawable.btn_search_normal);
            }


            // Platform child views are found by name through getIdentifier. The query field gets
            // white 20sp text, a translucent white hint, and a text direction that follows the
            // device's RTL setting.
            int searchSrcTextId = getResources().getIdentifier("android:id/search_src_text", null, null);//设置EditText的文字颜色
            EditText searchEditText = (EditText) searchView.findViewById(searchSrcTextId);
            searchEditText.setTextColor(Color.WHITE);
            searchEditText.setTextSize(20);
            searchEditText.setHintTextColor(SystemUtility.getColor(R.color.text_color_white54));
            if (DeviceUtils.isRtl()) {
                searchEditText.setTextDirection(View.TEXT_DIRECTION_RTL);
            } else {
                searchEditText.setTextDirection(View.TEXT_DIRECTION_LTR);
            }


            int closeButtonId = getResources().getIdentifier("android:id/search_close_btn", null, null);
            ImageView closeButtonImage = (ImageView) searchView.findViewById(closeButtonId);
            // The close button shows the search icon and is disabled, so it no longer reacts to
            // taps.
            closeButtonImage.setImageResource(R.drawable.btn_search_normal);
            closeButtonImage.setEnabled(false);

            int editFrameId = this.getResources().getIdentifier("android:id/search_edit_frame", null, null);
            View searchFrame = searchView.findViewById(editFrameId);

            int searchPlateId = this.getResources().getIdentifier("android:id/search_plate", null, null);// 更换底板背景

            View searchPlateView = searchView.findViewById(searchPlateId);
            // Replaces the default plate behind the query field with the app's line background.
            searchPlateView.setBackgroundResource(R.drawable.bg_search_edit_line);

            int queryTextViewId = this.getResources().getIdentifier("android:id/search_src_text", null, null);
            View autoComplete = searchView.findViewById(queryTextViewId);

            Class<?> clazz = null;
            try {
                // Loads the nested SearchAutoComplete class by name, so its getTextSize and
                // setHint can be called reflectively on the query field. A missing class leaves
                // clazz null and skips those calls.
                clazz = Class.forName("android.widget.SearchView$SearchAutoComplete");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }


            SpannableStringBuilder stopHint = new SpannableStringBuilder("");
            stopHint.append(SystemUtility.getString(R.string.keywords_search));

            Drawable searchIcon = getResources().getDrawable(R.drawable.btn_search_normal);

            Method textSizeMethod = null;
            if (clazz != null) {
                try {
                    textSizeMethod = (clazz).getMethod("getTextSize");
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
            }
            Float rawTextSize = null;
            if (textSizeMethod != null) {
                try {
                    rawTextSize = (Float) textSizeMethod.invoke(autoComplete);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
            if (searchIcon != null) {
                // The icon is 1.25 times the query text size, truncated to an int: 40 px text
                // gives 50. The left bound is fixed at 100.
                int textSize = (int) (rawTextSize * 1.25);
                searchIcon.setBounds(100, 0, textSize, textSize);
            }


            Method setHintMethod = null;
            if (clazz != null) {
                try {
                    setHintMethod = clazz.getMethod("setHint", CharSequence.class);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
            }

            if (setHintMethod != null) {
                try {
                    // Sets the plain keywords_search text directly as the query field's hint,
                    // through the reflected setHint.
                    setHintMethod.invoke(autoComplete, stopHint);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }

            Field mQueryTextView = null;
            try {
                mQueryTextView = argClass.getDeclaredField("mQueryTextView");
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
            Field mCursorDrawableRes = null;
            Class<?> mTextViewClass = null;
            if (mQueryTextView != null) {
                try {
                    mQueryTextView.setAccessible(true);
                    // Takes the third superclass of the query field's runtime class and looks for
                    // mCursorDrawableRes there. Any failure along the way leaves the later
                    // references null.
                    mTextViewClass = mQueryTextView.get(searchView).getClass().getSuperclass().getSuperclass().getSuperclass();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            if (mTextViewClass != null) {
                try {
                    mCursorDrawableRes = mTextViewClass.getDeclaredField("mCursorDrawableRes");
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
            }
            if (mCursorDrawableRes != null) {
                mCursorDrawableRes.setAccessible(true);
            }

            // onQueryTextChange on this activity drives every search.
            searchView.setOnQueryTextListener(this);
            searchView.setOnSuggestionListener(this);
            searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId,
                                              KeyEvent event) {
                    // Only the IME search action is consumed: it hides the soft keyboard, since
                    // results already follow the typing. Other actions return false and keep their
                    // default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        InputMethodManager mInputMethodManager = (InputMethodManager) v.getContext().getSystemService(
                                INPUT_METHOD_SERVICE);
                        if (mInputMethodManager.isActive()) {
                            mInputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(),
                                    0);
                        }
                        return true;
                    }
                    return false;
                }
            });//设置搜索按钮监听

            //设置搜索具有哪些功能
            SearchManager mSearchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            // Applies the searchable configuration that SearchManager holds for this activity's
            // component.
            SearchableInfo mSearchableInfo = mSearchManager.getSearchableInfo(getComponentName());
            searchView.setSearchableInfo(mSearchableInfo);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves a submit to the SearchView's default handling; searching happens
        // on each text change instead.
        return false;
    }


    @Override
    public boolean onQueryTextChange(String s) {
        // Empty text clears the results at once without searching; any other text starts a new
        // asynchronous search, and true marks the change as handled. The no-results tips keep
        // whatever visibility the last showResults gave them.
        if (TextUtils.isEmpty(s)) {
            searchResults.clear();
            resultAdapter.notifyDataSetChanged();
        } else {
            search(s);
        }
        return true;
    }

    private void search(String key) {
        if (!TextUtils.isEmpty(key)) {
            // The searcher gets a fresh list of clones, so it never iterates allFaqs itself. The
            // time the copy takes is logged.
            List<FaqBean> currentList = new ArrayList<FaqBean>();
            long start = System.currentTimeMillis();
            for (FaqBean bean : allFaqs) {
                currentList.add((FaqBean) bean.clone());
            }
            NLog.e("zc", "clone with size " + allFaqs.size() + " cast time :" + (System.currentTimeMillis() - start));
            // Each call dispatches a new searcher tagged with the current sequence number, and its
            // success callback shows whatever list it receives.
            FaqManager.getInstance().dispatchResult(new FaqSearcher() {

                @Override
                protected void onSuccess2(List<FaqBean> FaqBeans, String flag) {
                    showResults(FaqBeans);
                    super.onSuccess2(FaqBeans, flag);
                }
            }, key.toString(), currentList, searchSequence++ + "");// 使用异步搜索
        }
    }


    @Override
    public void onDestroy() {
        // The flag is set before anything else so that pending load callbacks see it; the
        // searcher's current flag is cleared as well.
        destroyed = true;
        searchTimer.cancel();
        FaqSearcher.clearCurrentFlag();
        super.onDestroy();
    }

    @Override
    public boolean onSuggestionSelect(int position) {
        return false;
    }

    @Override
    public boolean onSuggestionClick(int position) {
        return false;
    }

    private void showResults(List<FaqBean> faqs) {
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        resultJson = "";
        try {
            resultJson = gson.toJson(faqs);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An empty result shows the tips layout and the crying image; any match hides them.
        if (faqs == null || faqs.isEmpty()) {
            errorTipsLayout.setVisibility(View.VISIBLE);
            noResultsImage.setVisibility(View.VISIBLE);
        } else {
            errorTipsLayout.setVisibility(View.GONE);
            noResultsImage.setVisibility(View.GONE);
        }

        // Clearing and refilling in place keeps the adapter's list reference valid, and
        // notifyDataSetChanged then redraws the list.
        searchResults.clear();
        searchResults.addAll(faqs);
        resultAdapter.notifyDataSetChanged();
    }

    /**
     * Exposes the results to JavaScript. getSearchDatas returns whatever resultJson holds at call
     * time, which is an empty string before any results.
     */
    final class FaqJavaScriptInterface {

        @JavascriptInterface
        public String getSearchDatas() {
            NLog.e("zc", "return search result :" + resultJson);
            return resultJson;
        }

    }

    /**
     * Fetch callback used when the load comes back empty or fails. Constructing it empties the
     * shared categories list, which the same call then passes to requestFetch.
     */
    private class FaqInitialLoadCallback extends FaqCategoryFetcher {
        public FaqInitialLoadCallback() {
            categories.clear();
        }

        @Override
        protected void onSuccess2(final List<FaqCatogryBean> list, Void aVoid) {
            super.onSuccess2(list, aVoid);
            if (!destroyed) {
                // Non-empty categories are flattened into allFaqs and the search bar is built;
                // empty ones close the screen. The dialog is dismissed either way.
                if (categories != null && categories.size() > 0) {
                    ViewUtils.dismissNormalProgressDialog();
                    allFaqs.clear();
                    for (FaqCatogryBean category : categories) {
                        allFaqs.addAll(category.faqList);
                    }
                    setupSearchActionBar();

                } else {
                    ViewUtils.dismissNormalProgressDialog();
                    finish();
                }
            }
        }

        @Override
        protected void onFinished2(Void v) {
            super.onFinished2(v);
        }

        @Override
        protected void onFailure2(Void v) {
            super.onFailure2(v);
            // A failed fetch dismisses the dialog and finishes the activity, unless the activity
            // is already destroyed.
            if (!destroyed) {
                ViewUtils.dismissNormalProgressDialog();
                finish();
            }
        }
    }

}
