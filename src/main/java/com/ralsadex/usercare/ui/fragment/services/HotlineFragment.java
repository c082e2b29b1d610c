/*
 * Shows a country's customer-service hotlines and lets the user switch country through a dialog.
 * requestData starts CountryIconTask, which fills countryIconUrls, and HotlineTask, which sends a
 * signed request, stores the full list in hotlineList and derives the sorted distinct contact
 * titles in selectedCountries. When HotlineTask first finishes, it launches CountryCodeTask, which
 * maps the SIM's country code to a country name. That task's finish calls updateSelectedCountry,
 * which either opens the picker dialog or runs ContactFilterTask over the stored hotlineList. The
 * list, the titles and the chosen country are kept in instance state, and the chosen country and
 * last code are also kept in preferences.
 */
package com.ralsadex.usercare.ui.fragment.services;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.ralsadex.common.imageloader.core.DisplayImageOptions;
import com.ralsadex.common.imageloader.core.ImageLoader;
import com.ralsadex.common.imageloader.core.assist.FailReason;
import com.ralsadex.common.imageloader.core.assist.ImageScaleType;
import com.ralsadex.common.imageloader.core.imageaware.ImageViewAware;
import com.ralsadex.common.imageloader.core.listener.SimpleImageLoadingListener;
import com.ralsadex.framework.crypt.MD5;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.base.utils.DisplayUtils;
import com.ralsadex.framework.util.PrefsUtils;
import com.ralsadex.framework.util.StringUtils;
import com.ralsadex.library.common.utils.SystemUtility;
import com.ralsadex.library.common.utils.ViewUtils;
import com.ralsadex.library.support.Inject.ViewInject;
import com.ralsadex.library.support.abiz.ABizLogic;
import com.ralsadex.library.support.task.TaskException;
import com.ralsadex.library.support.task.WorkTask;
import com.ralsadex.library.ui.activity.BaseActivity;
import com.ralsadex.library.ui.adapter.ABaseAdapter;
import com.ralsadex.library.ui.fragment.AListFragment;
import com.ralsadex.library.ui.fragment.ARefreshFragment;
import com.ralsadex.usercare.ui.widget.CircleImageView;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.mcc.MccInfoLogic;
import com.ralsadex.usercare.business.mcc.bean.MccInfoReturnBean;
import com.ralsadex.usercare.business.services.ContactNameTranslator;
import com.ralsadex.usercare.business.services.ServicesLogic;
import com.ralsadex.usercare.business.services.bean.CountryIconBean;
import com.ralsadex.usercare.business.services.bean.CountryIconListBeans;
import com.ralsadex.usercare.business.services.bean.HotlineBean;
import com.ralsadex.usercare.business.services.bean.HotlineListBean;
import com.ralsadex.usercare.ui.fragment.services.adapter.SelectDialogAdapter;
import com.ralsadex.usercare.ui.widget.CustomAlertDialog;
import com.ralsadex.usercare.util.DeviceUtils;
import com.ralsadex.usercare.util.PhoneUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HotlineFragment extends
        AListFragment<HotlineBean, HotlineListBean> implements View.OnClickListener {
    @ViewInject(id = R.id.switch_country_hotline_civ)
    CircleImageView switchCountryView;
    @ViewInject(idStr = "layoutEmptyNo")
    View emptyLayout;
    /**
     * Passed as the first request parameter and used as the prefix of the string that loadHotlines
     * hashes, so the server can check the signature.
     */
    String salt = "2014-10-24 09:56:09";
    /**
     * Sorted, distinct contactTitle values from the last successful fetch or restore. While null,
     * no code path opens the country dialog.
     */
    private String[] selectedCountries;
    private Dialog switchDialog;
    private DisplayImageOptions imageOptions;
    /**
     * hotlineLoaded turns true on any non-null fetch result, and loadHotlines skips the request
     * while it is set. countryLookupDone flips once, so CountryCodeTask runs at most once per
     * fragment instance.
     */
    boolean hotlineLoaded = false, countryLookupDone = false;
    /**
     * Maps a country to its icon URL. It stays null until CountryIconTask succeeds, and
     * updateSelectedCountry may read it before then.
     */
    private Map<String, String> countryIconUrls;
    /**
     * Reassigned by each SwitchCountryListener, so it always points at the spinner of the most
     * recently built dialog.
     */
    Spinner regionSpinner;
    /**
     * Country key used to filter hotlines. It is set by the code lookup, by a restore, by the
     * saved preference or by the spinner. Empty or null makes updateSelectedCountry open the
     * picker.
     */
    private String selectedCountry;
    /**
     * Full unfiltered response, written by HotlineTask in the background and read by
     * ContactFilterTask instead of fetching again.
     */
    private HotlineListBean hotlineList;
    long resumeTime;

    @Override
    public void onStart() {
        super.onStart();
        
        if(fEasyTracker != null){
            // The tracker may be absent, so screen views are reported only when it exists.
            fEasyTracker.send(MapBuilder
                .createAppView()
                .set("&cd", "联系热线界面")
                .build());
        }
    }

    public void onResume() {
        super.onResume();
        resumeTime = System.currentTimeMillis();
    }

    public void onPause() {
        super.onPause();

        // Time spent on screen since the last onResume, in milliseconds; resuming at 10000 and
        // pausing at 13500 reports 3500.
        long stayTime = System.currentTimeMillis() - resumeTime;
        if(fEasyTracker != null){
            fEasyTracker.send(MapBuilder
                .createTiming("浏览时间",  // Timing category (required)
                        stayTime,       // Timing interval in milliseconds (required)
                        "热线浏览时长",  // Timing name
                        null)         // Timing label
                                  .build()
            );
        }
        Map<String, String> flurryParams = new HashMap<String, String>();
        flurryParams.put("visit_hotline_duration", "visit_hotline_duration");
    }

    class HotlineTask
            extends
            ARefreshFragment<HotlineBean, HotlineListBean, ListView>.PagingTask<String, Void, HotlineListBean> {

        public HotlineTask() {
            // Reset mode, so each run replaces the list content rather than appending a page.
            super("HotlineTask", RefreshMode.reset);
        }

        @Override
        protected void onSuccess(HotlineListBean result) {
            onHotlinesLoaded(result);
        }

        /**
         * Runs the paging task's own success handling first. The load is marked done only for a
         * non-null result, so a failed or empty fetch lets the next requestData try again.
         */
        protected void onHotlinesLoaded(HotlineListBean result) {
            super.onSuccess(result);
            if (result != null)
                hotlineLoaded = true;

        }

        /**
         * The full list never reaches the adapter from this task: it returns no items and switches
         * to the empty state. The visible rows come from ContactFilterTask once a country is
         * chosen.
         */
        protected List<HotlineBean> onNoHotlines(HotlineListBean result) {
            setContentEmptyNoword(true);
            return null;
        };

        @Override
        protected List<HotlineBean> parseResult(HotlineListBean result) {
            return onNoHotlines(result);
        }

        @Override
        protected HotlineListBean workInBackground(final RefreshMode mode,
                                                   final String previousPage, final String nextPage,
                                                   final String... params) throws TaskException {
            return requestHotlines(mode, previousPage, nextPage, params);
        }

        /**
         * params are salt, timestamp and signature, in the order loadHotlines passes them. Any
         * exception is logged and null is returned, so the load is not marked as done.
         */
        protected HotlineListBean requestHotlines(final RefreshMode mode,
                                                  final String previousPage, final String nextPage,
                                                  final String... params) throws TaskException {
            try {
                // Service-priority mode asks the service before any cached copy. The three
                // parameters come from loadHotlines as salt, timestamp and signature.
                hotlineList = ServicesLogic.create(ABizLogic.CacheMode.servicePriority).getHotlineList(
                        params[0], params[1], params[2]);
                if(hotlineList == null || hotlineList.data==null)
                    return null;
                // Collects titles, skipping nulls, then removes duplicates through a set and sorts
                // them; titles [B, A, B, null] become [A, B].
                List<String> clist = new ArrayList<String>();
                for (HotlineBean bean : hotlineList.data) {
                    if (bean.contactTitle != null)
                        clist.add(bean.contactTitle);
                }
                Set<String> sets = new HashSet<String>();
                sets.addAll(clist);
                selectedCountries = sets.toArray(new String[0]);
                Arrays.sort(selectedCountries);
            } catch (Exception e) {
                NLog.i("tel", "tel:::exception:::" + e.getMessage());
                return null;
            }
            return hotlineList;
        }

        @Override
        protected void onPrepare() {
            super.onPrepare();
            // The loading dialog is shown only when at most one task with this id is counted, so
            // overlapping runs don't stack dialogs. It stays up until CountryCodeTask finishes and
            // dismisses it.
            if (getTaskCount(getTaskId()) <= 1) {
                ViewUtils.createNormalProgressDialog(getActivity(),
                        SystemUtility.getString(R.string.request_loading), true).show();
            }
        }

        @Override
        protected void onFailure(TaskException exception) {
            super.onFailure(exception);
            showMessage(exception.getMessage());
        }

        @Override
        protected void onFinished() {
            // onFinished runs after success or failure, so the country lookup starts even when the
            // hotline fetch failed, but only while the fragment is still attached.
            super.onFinished();
            if (getActivity() != null) {
                if (!countryLookupDone) {
                    new CountryCodeTask().execute(new Void[0]);
                    countryLookupDone = !countryLookupDone;
                }
            }
        }
    }

    /**
     * Works out the user's country from the SIM, and on finish applies it through
     * updateSelectedCountry.
     */
    class CountryCodeTask extends WorkTask {
        String mccCode;
        Activity activity;

        @Override
        protected void onSuccess(Object result) {
            onMccInfoLoaded((MccInfoReturnBean) result);
        }

        @Override
        public Object workInBackground(Object[] params) throws TaskException {
            return queryMccInfo((Void[]) params);
        }

        @Override
        protected void onPrepare() {
            super.onPrepare();

            // Runs on the UI thread before the background work. The first three digits of the SIM
            // operator code are the mobile country code, and a missing or shorter value leaves
            // mccCode null.
            TelephonyManager tel = (TelephonyManager) getActivity().getSystemService(
                    Context.TELEPHONY_SERVICE);
            String imsi = tel.getSimOperator();
            if (imsi != null && imsi.length() >= 3) {
                mccCode = imsi.substring(0, 3);
            }
        }

        /**
         * When the code matches the one saved under "MCC", cached data may answer the request; a
         * new or null code forces a service-first lookup. It returns null if the fragment has been
         * detached.
         */
        public MccInfoReturnBean queryMccInfo(Void... params) throws TaskException {
            activity = getActivity();
            MccInfoReturnBean bean = null;
            if (activity != null) {
                String preMcc = PrefsUtils.loadPrefString(activity, "MCC", "");
                if (mccCode != null && mccCode.equals(preMcc)) {
                    bean = MccInfoLogic.getInstance(ABizLogic.CacheMode.auto).fetchMccInfo(mccCode);
                } else {
                    bean = MccInfoLogic.getInstance(ABizLogic.CacheMode.servicePriority).fetchMccInfo(mccCode);
                }
            }
            return bean;
        }

        @Override
        protected void onFailure(TaskException exception) {
            super.onFailure(exception);
            showMessage(exception.getMessage());
        }

        /**
         * The code is saved only when a country name was resolved, so a later run with the same
         * SIM may use the cache.
         */
        protected void onMccInfoLoaded(MccInfoReturnBean o) {
            super.onSuccess(o);
            if (o != null && o.data != null) {
                selectedCountry = o.data.countryName;
                PrefsUtils.savePrefString(activity, "MCC", mccCode);
            }
        }

        @Override
        protected void onFinished() {
            // Dismisses the loading dialog opened by HotlineTask and applies the country, whether
            // the lookup succeeded or not.
            super.onFinished();
            ViewUtils.dismissNormalProgressDialog();
            updateSelectedCountry();
        }
    }

    /**
     * Narrows the stored hotlineList to one contact title without a network call.
     */
    class ContactFilterTask
            extends
            ARefreshFragment<HotlineBean, HotlineListBean, ListView>.PagingTask<String, Void, HotlineListBean> {
        String contactTitle;
        ArrayList<HotlineBean> filteredHotlines = new ArrayList<HotlineBean>();

        public ContactFilterTask(String contactTitle) {
            super("FilterItemsTask", RefreshMode.reset);
            this.contactTitle = contactTitle;
        }

        @Override
        protected List<HotlineBean> parseResult(HotlineListBean t) {
            return filterByContactTitle(t);
        }

        /**
         * Titles are compared after trimming both sides, so " A" matches "A ". Beans with an empty
         * title are skipped, and a null list yields null.
         */
        protected List<HotlineBean> filterByContactTitle(HotlineListBean result) {
            if (result == null || result.data == null) {
                return null;
            }
            for (HotlineBean bean : result.data) {
                if (!TextUtils.isEmpty(bean.contactTitle)
                        && TextUtils.equals(contactTitle.trim(), bean.contactTitle.trim())) {
                    filteredHotlines.add(bean);
                }
            }
            return filteredHotlines;
        }

        @Override
        protected HotlineListBean workInBackground(final RefreshMode mode,
                                                   final String previousPage, final String nextPage,
                                                   final String... params) throws TaskException {
            return loadFilteredHotlines(mode, previousPage, nextPage, params);
        }

        protected HotlineListBean loadFilteredHotlines(final RefreshMode mode,
                                                       final String previousPage, final String nextPage,
                                                       final String... params) throws TaskException {
            // Hands back the list HotlineTask already fetched, so filtering depends on that fetch
            // having stored it first.
            return hotlineList;
        }

        @Override
        protected void onFinished() {
            super.onFinished();
            // When the chosen country has no hotlines, the picker reopens so the user can choose
            // another, provided titles are known.
            if (filteredHotlines == null || filteredHotlines.size() == 0) {
                if (selectedCountries != null) {
                    showCountryDialog(getActivity());
                }
            }

        }
    }

    private void loadCountryIcons() {
        // The serial executor runs this before HotlineTask, which loadHotlines queues on the same
        // executor.
        new CountryIconTask().executeOnSerialExecutor(new String[0]);
    }

    @Override
    protected ABaseAdapter.AbstractItemView<HotlineBean> newItemView() {
         return new HotlineItemView();
    }

    class CountryIconTask extends WorkTask {

        public CountryIconTask() {
        }

        @Override
        protected void onPrepare() {
        }

        public CountryIconListBeans fetchCountryIcons(String... params)
                throws TaskException {
            // Auto cache mode allows a cached icon list to be returned.
            CountryIconListBeans beans = ServicesLogic
                    .create(ABizLogic.CacheMode.auto).getCountryIcons();
            return beans;
        }

        public Object workInBackground(Object[] t) throws TaskException {
            return fetchCountryIcons((String[]) t);
        }

        @Override
        protected void onSuccess(Object result) {
            applyCountryIcons((CountryIconListBeans) result);
        }

        @Override
        protected void onFailure(TaskException exception) {
            super.onFailure(exception);
            showMessage(exception.getMessage());
        }

        protected void applyCountryIcons(CountryIconListBeans result) {
            super.onSuccess(result);
            Map<String, String> relatedCountryIconUrl;
            // Accepts data only with code 0 or from the cache; otherwise the previous map is kept.
            if (result != null && result.data != null
                    && (result.code == 0 || result.isCache())) {
                List<CountryIconBean> bList = result.data;
                relatedCountryIconUrl = buildIconUrlMap(bList);
                if (relatedCountryIconUrl != null)
                    countryIconUrls = relatedCountryIconUrl;
            }
        }

        @Override
        protected void onFinished() {
            super.onFinished();
        }
    }

    class HotlineItemView extends
            ABaseAdapter.AbstractItemView<HotlineBean> {
        @Override
        public int inflateViewId() {
            return R.layout.item_service_hotline_lv;
        }

        @Override
        public void bindingData(View convertView, HotlineBean data) {
            bindHotline(convertView, data);
        }

        @ViewInject(id = R.id.call_number_tv)
        TextView numberText;
        @ViewInject(id = R.id.hotline_click_ll)
        LinearLayout clickLayout;
        @ViewInject(id = R.id.call_dail_iv)
        ImageView dialIcon;

        /**
         * originalTel holds one or more numbers joined by "@$": "111@$222" is shown as two lines
         * and split into ["111", "222"]. The dial icon is hidden and clicks are disabled only when
         * every number, after stripPattern, contains a letter. Otherwise a click passes
         * contactText and all the numbers to callServicePhone.
         */
        public void bindHotline(View convertView, HotlineBean data) {
            String telHNum = data.originalTel;
            final String num = data.contactText;
            // "@$" becomes "|", and the pipe is escaped in the regex so it splits literally.
            final String[] nums = telHNum.replace("@$", "|").split("\\|");
            boolean allHasLetter = true;
            numberText.setText(telHNum.replace("@$", "\n"));
            for (int i = 0; i < nums.length; i++) {
                boolean hasletter = PhoneUtils.containsLetter(PhoneUtils.stripPattern(nums[i], "\\("));
                if (!hasletter)
                    allHasLetter = false;
            }
            if (allHasLetter) {
                dialIcon.setVisibility(View.GONE);
                clickLayout.setClickable(false);
            } else {
                dialIcon.setVisibility(View.VISIBLE);
                clickLayout.setClickable(true);
                clickLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checked at click time because the row can outlive the fragment's
                        // attachment, and callServicePhone needs an activity.
                        Activity activity = getActivity();
                        if (activity != null) {
                            try {
                                PhoneUtils.callServicePhone(getActivity(), num, nums);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });
            }

        }

    }

    @Override
    protected void requestData(final RefreshMode mode) {
        // Icons are requested on every call, while hotlines are requested only until one load
        // succeeds.
        loadCountryIcons();
        loadHotlines();
    }

    private void loadHotlines() {
        byte[] bytes = null;
        // The timestamp is in milliseconds, so each request hashes a different string and carries
        // a different signature.
        String ts = String.valueOf(System.currentTimeMillis());
        // Request signature: MD5 over key, timestamp and suffix
        String md5Info = salt + ts + "123456";
        try {
            // If the encoding is unsupported, bytes stays null and is still passed to
            // bytesToHexes.
            bytes = MD5.encode(md5Info, "utf-8");
        } catch (UnsupportedEncodingException e1) {
        }
        String md5Code = StringUtils.bytesToHexes(bytes);
        if (!hotlineLoaded) {
            new HotlineTask().executeOnSerialExecutor(salt, ts, md5Code);
        }
    }

    // Adds an empty spacer view at the bottom of the list
    @Override
    public void addFooterView(ListView l) {
        // Spacer is at least 100 by 250 pixels.
        View view = new View(getActivity());
        view.setMinimumWidth(100);
        view.setMinimumHeight(250);
        l.addFooterView(view);
    }

    @Override
    protected int inflateContentView() {
        return R.layout.fragment_hotline;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only non-empty values are saved, under keys that layoutInit reads back.
        super.onSaveInstanceState(outState);
        if (selectedCountries != null)
            outState.putStringArray("mSelCountries", selectedCountries);
        if (hotlineList != null && hotlineList.data != null && !hotlineList.data.isEmpty())
            outState.putSerializable("hotlineList", hotlineList);
        if (selectedCountry != null && !TextUtils.isEmpty(selectedCountry))
            outState.putString("mSelCountry", selectedCountry);
    }

    /**
     * hotlineLoaded is not saved, so a recreated fragment fetches the list again when requestData
     * runs, even after restoring it here.
     */
    protected void layoutInit(final LayoutInflater inflater, final Bundle savedInstanceSate) {
        super.layoutInit(inflater, savedInstanceSate);
        initImageOptions();
        bindClickListeners();
        BaseActivity activity = (BaseActivity) getActivity();
        activity.getMDActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getMDActionBar().setTitle(R.string.service_title_hotlines);
        if (savedInstanceSate != null) {
            hotlineList = (HotlineListBean) savedInstanceSate.getSerializable("hotlineList");
            selectedCountries = savedInstanceSate.getStringArray("mSelCountries");
            selectedCountry = savedInstanceSate.getString("mSelCountry");
        }
    }

    private void initImageOptions() {
        final DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        // RGB_565 uses two bytes per pixel, which halves memory against ARGB_8888. Images are
        // cached in memory and on disk and scaled to fit the view exactly.
        optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisc(true);
        optionsBuilder.imageScaleType(ImageScaleType.EXACTLY);
        imageOptions = optionsBuilder.build();
    }

    private void bindClickListeners() {
        switchCountryView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.switch_country_hotline_civ:
                if(fEasyTracker != null){
                fEasyTracker.send(MapBuilder
                    .createEvent("界面点击",  // Event category (required)
                            "热线所在国家点击",  // Event action (required)
                            "热线所在国家点击",   // Event label
                            null)            // Event value
                    .build()
                );
                }
                if (getActivity() != null) {
                    // Avoids opening a second dialog over one that is showing. It opens nothing
                    // until titles are known.
                    if (switchDialog == null || !switchDialog.isShowing()) {
                        if (selectedCountries != null)
                            showCountryDialog(getActivity());
                    }
                }
                break;
            default:
                break;
        }
    }

    @SuppressLint("InflateParams")
    public void showCountryDialog(final Context currentCxt) {
        View view = LayoutInflater.from(currentCxt).inflate(R.layout.lay_alert_switch_hotline, null);
        switchDialog = CustomAlertDialog.createViewDialog(currentCxt, 0, 0,
                view, R.string.dialog_switch, R.string.dialog_cancel,
                new SwitchCountryListener(currentCxt, view),
                false);
    }

    /**
     * With no country chosen, this opens the picker, unless one is already showing or titles are
     * unknown. Otherwise it hides the empty state, loads the flag icon and filters the list for
     * that country.
     */
    private void updateSelectedCountry() {
        if (TextUtils.isEmpty(selectedCountry)) {
            if (getActivity() != null && (switchDialog == null || !switchDialog.isShowing())) {
                if (selectedCountries != null)
                    showCountryDialog(getActivity());
            }
        } else {
            setContentEmptyNoword(false);
            emptyLayout.setVisibility(View.GONE);
            String imgUrl = DeviceUtils.getCountryIconUrl(selectedCountry, countryIconUrls);
            loadCountryImage(switchCountryView, imgUrl);
            new ContactFilterTask(selectedCountry).execute();
        }
    }

    /**
     * If the icon can't load, the view falls back to a default drawable, and any exception from
     * the loader is swallowed.
     */
    private void loadCountryImage(ImageView imageView, String imgUrl) {
        try {
            ImageLoader.getInstance().displayImage(imgUrl, new ImageViewAware(imageView),
                    imageOptions, new SimpleImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            super.onLoadingStarted(imageUri, view);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                            super.onLoadingFailed(imageUri, view, failReason);
                            if (view instanceof ImageView) {
                                ((ImageView) view).setImageResource(R.drawable.ic_guojia_bg);
                            }
                        }

                    });
        } catch (Exception err) {

        }
    }

    /**
     * A later bean with the same country overwrites an earlier one, and a null list gives an empty
     * map.
     */
    public Map<String, String> buildIconUrlMap(List<CountryIconBean> beans) {
        Map<String, String> iconUrlMap = new HashMap<String, String>();
        if (beans != null)
            for (int i = 0; i < beans.size(); i++) {
                iconUrlMap.put(beans.get(i).country, beans.get(i).iconUrl);
            }
        return iconUrlMap;
    }

    /**
     * Fills the dialog's spinner with translated country names, saves each selection and applies
     * it when the positive button is pressed.
     */
    public class SwitchCountryListener implements DialogInterface.OnClickListener {
        Context context;
        View dialogView;

        public SwitchCountryListener(Context context, View dialogView) {
            this.context = context;
            this.dialogView = dialogView;
            setupRegionSpinner();
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        private void setupRegionSpinner() {
            regionSpinner = (Spinner) dialogView.findViewById(R.id.lay_hotline_spinner);
            // On API 16 and up, the drop-down is sized to the spinner's measured width. Older
            // versions use a quarter of the screen width passed through dpToPx; a width of 1080
            // gives dpToPx(270).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                fixDropDownWidth(regionSpinner);
            } else {
                int widthOffset = DisplayUtils.dpToPx(context, DeviceUtils.getScreenWidth(context) / 4);
                regionSpinner.setDropDownWidth(widthOffset);
            }
            try {
                // Titles are shown as translated names, sorted. With no saved preference, the
                // first entry becomes the country. An empty list makes get(0) throw, and the catch
                // leaves the spinner without an adapter.
                ArrayList<String> mSwitchRegionList = new ArrayList<String>(ContactNameTranslator
                        .getInstance().translateNames(selectedCountries, getActivity()));
                Collections.sort(mSwitchRegionList);
                selectedCountry = PrefsUtils.loadPrefString(getActivity(), "mSelectSPCountry");
                selectedCountry = TextUtils.isEmpty(selectedCountry) ? mSwitchRegionList.get(0) : selectedCountry;
                SelectDialogAdapter mRegionAdapter = new SelectDialogAdapter(getActivity(),
                        mSwitchRegionList);
                regionSpinner.setAdapter(mRegionAdapter);
                // The stored country is turned into its display name to find its position; if it
                // is not in the list, indexOf returns -1 and the first entry is selected.
                regionSpinner
                        .setSelection(mSwitchRegionList.indexOf(ContactNameTranslator
                                .getInstance().toDisplayName(
                                        selectedCountry, getActivity())) < 0 ? 0 : mSwitchRegionList
                                .indexOf(ContactNameTranslator.getInstance().toDisplayName(
                                        selectedCountry, getActivity())));
                regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position,
                                               long id) {
                        // The displayed name is turned back into a country key and saved right
                        // away, so a later dialog preselects it and Cancel does not undo the
                        // change.
                        selectedCountry = (parent.getItemAtPosition(position) != null ? parent
                                .getItemAtPosition(position).toString() : null);
                        selectedCountry = ContactNameTranslator.getInstance().toCountryKey(
                                selectedCountry,
                                getActivity());
                        PrefsUtils.savePrefString(getActivity(), "mSelectSPCountry", selectedCountry);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }

                });
            } catch (Exception e) {
            }
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        private void fixDropDownWidth(final Spinner spinner) {
            if (spinner != null) {
                // Every layout pass posts a new runnable after 300 ms. Each runnable copies the
                // spinner's measured width to the drop-down once, guarded by its own firstRun
                // flag.
                spinner.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                spinner.postDelayed(new Runnable() {
                                    boolean firstRun = true;

                                    @Override
                                    public void run() {
                                        if (firstRun) {
                                            final int finalWidth = spinner
                                                    .getMeasuredWidth();
                                            spinner.setDropDownWidth(finalWidth);
                                            firstRun = false;
                                        }
                                    }
                                }, 300);
                            }
                        });
            }
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Any button dismisses the dialog, but only the positive one applies selectedCountry
            // through updateSelectedCountry.
            dialog.dismiss();
            if (which == DialogInterface.BUTTON_POSITIVE) {
                updateSelectedCountry();
            }
        }

    }

}
