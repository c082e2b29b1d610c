/*
 * Runs a contact screen where the user picks a region and then a country from two spinners, and
 * then opens the hotline, repair-center or email screen for that choice. requestData starts three
 * things: a task that loads regions and countries into the lookup maps, a task that loads flag
 * icon URLs, and a location check that may ask for permission and then drive location through
 * handler messages. Location ends in a fix that is geocoded to a country code, or in a 10-second
 * timeout. The flags regionCountryLoaded and located let whichever of the region load and location
 * finishes last preselect the located or default country and close the loading dialog.
 */
package com.ralsadex.usercare.ui.fragment.contactus;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.MapBuilder;
import com.ralsadex.common.imageloader.core.DisplayImageOptions;
import com.ralsadex.common.imageloader.core.ImageLoader;
import com.ralsadex.common.imageloader.core.assist.FailReason;
import com.ralsadex.common.imageloader.core.assist.ImageScaleType;
import com.ralsadex.common.imageloader.core.imageaware.ImageViewAware;
import com.ralsadex.common.imageloader.core.listener.SimpleImageLoadingListener;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.util.PrefsUtils;
import com.ralsadex.library.common.context.GlobalContext;
import com.ralsadex.library.common.utils.ProgressViewUtils;
import com.ralsadex.library.component.fragmentcontainer.FragmentContainerActivity;
import com.ralsadex.library.support.abiz.ABizLogic;
import com.ralsadex.library.support.task.TaskException;
import com.ralsadex.library.support.task.WorkTask;
import com.ralsadex.library.ui.activity.BaseActivity;
import com.ralsadex.library.ui.fragment.ABaseFragment;
import com.ralsadex.usercare.ui.widget.CircleImageView;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.action.ChainAction;
import com.ralsadex.usercare.business.action.PhonePermissionAction;
import com.ralsadex.usercare.business.services.ContactNameTranslator;
import com.ralsadex.usercare.business.services.ServicesLogic;
import com.ralsadex.usercare.business.services.bean.ContactCountryBeanBB;
import com.ralsadex.usercare.business.services.bean.ContactRegionBeanBB;
import com.ralsadex.usercare.business.services.bean.ContactRegionResultBB;
import com.ralsadex.usercare.business.services.bean.ContactRegionSBHotlineBB;
import com.ralsadex.usercare.business.services.bean.CountryIconBean;
import com.ralsadex.usercare.business.services.bean.CountryIconListBeans;
import com.ralsadex.usercare.ui.fragment.services.AddReportTabFragment;
import com.ralsadex.usercare.ui.fragment.services.adapter.CountrySelectAdapter;
import com.ralsadex.usercare.util.LocationSettingsUtil;
import com.ralsadex.usercare.util.DeviceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 联系我们
 */
public class ContactUsFragmentBB extends ABaseFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener

{

    private static final String TAG = "ContactUsFragmentBB";
    /**
     * Bundle keys for the spinner positions written in onSaveInstanceState and read back in
     * restoreState.
     */
    private static final String BUNDLE_KEY_CONTINENT_POSITION = "BUNDLE_KEY_CONTINENT_POSITION";
    private static final String BUNDLE_KEY_COUNTRY_POSITION = "BUNDLE_KEY_COUNTRY_POSITION";
    /**
     * Message id for location timeout
     */
    private static final int TIME_OUT = 4098;
    /**
     * Message id for restart location after location is changed
     */
    private static final int RESTART_LOCATION = 4099;
    /**
     * Message id for start location
     */
    private static final int START_LOCATION = 4097;
    /**
     * Best fix known so far. startLocationUpdates takes it from the newer last-known GPS or
     * network fix when it is not yet valid, and the listener measures distance from it.
     */
    private Location lastLocation = null;
    /**
     * Translated display name of the selected region, taken from regionNames.
     */
    private String currentRegion;
    private String currentCountry;
    /**
     * Index into regionNames of the selected region. It stays 0 until the user or
     * applyInitialSelection picks a continent, so the country lookups fall back to the first
     * region.
     */
    private int selectedRegionIndex;
    /**
     * Opens this fragment inside FragmentContainerActivity with no arguments.
     */
    public static synchronized void launch(Activity activity) {
        FragmentContainerActivity.launch(activity, ContactUsFragmentBB.class, null);
    }
    /**
     * Host activity, set in onCreate. It supplies the action bar, the permission snackbar action,
     * the location service and the preferences.
     */
    private BaseActivity activity;
    private View rootView;
    private LinearLayout noNetworkLayout;
    private RelativeLayout mainLayout;
    private TextView notSelectedHintView;
    private ScrollView contentScrollView;
    private RelativeLayout hotlineLayout;
    private RelativeLayout repairCenterLayout;
    private RelativeLayout emailLayout;
    private RelativeLayout liveChatLayout;
    private RelativeLayout remoteAssistantLayout;
    private DisplayImageOptions imageOptions;
    /**
     * Country name to flag URL, filled by CountryIconTask. It stays null until that task succeeds
     * and is passed as-is to DeviceUtils.getCountryIconUrl.
     */
    private Map<String, String> countryIconUrls;
    private Spinner continentSpinner;
    private Spinner countrySpinner;
    private CircleImageView flagImageView;


    /**
     * Region and country codes passed to the hotline and repair-center screens. They are updated
     * on each continent and country selection.
     */
    private String currentRegionCode;
    private String currentCountryCode;
    private ContactCountryBeanBB currentCountryBean;

    /**
     * Translated country list of the region that holds the located country. findRegionOfCountry
     * sets it only on a match, and callers test it for null to detect a miss.
     */
    private List<String> selectedRegionCountries;

    private LocationManager locationManager;
    private LocationListener locationListener;
    private ChainAction locationPermissionAction;
    /**
     * Holds two values, in the order longitude then latitude: index 0 is longitude and index 1 is
     * latitude.
     */
    private double[] coordinates;
    /**
     * Marker passed as the type argument of populateSpinner and refreshCountries to mean the
     * continent spinner. Any other value means the country spinner.
     */
    private String regionKey = "region";
    /**
     * Set only at the end of handleRegionsLoaded, after the maps are filled and any pending
     * preselection is applied.
     */
    private boolean regionCountryLoaded;
    /**
     * True once location is finished for the preselection: a geocoded fix, a timeout, denied
     * permission or location turned off. onLocationResolved does nothing further once it is set.
     */
    private boolean located;
    /**
     * True whenever a saved state bundle exists. It makes fetchRegions append the title items to
     * the data lists and makes populateSpinner skip adding them.
     */
    private boolean restoringState = false;
    /**
     * Country code of the last fix. It is preloaded from preferences in checkLocationEnabled, so
     * the timeout and region-load paths can use an earlier result.
     */
    private String lastLocatedCountryCode;
    private PhonePermissionAction permissionChecker;
    private ContactRegionSBHotlineBB hotlineData;

    /**
     * Translated region names in server order. During a restore the region title is also appended
     * here as the last entry.
     */
    private List<String> regionNames = new ArrayList<>();
    private List<ContactRegionBeanBB> regionBeans = new ArrayList<>();
    /**
     * Country beans keyed by raw region code. Each list has the same order as the matching list in
     * countryNamesByRegion, so a spinner position indexes both.
     */
    private Map<String, List<ContactCountryBeanBB>> countryBeansByRegion = new HashMap<>();
    /**
     * Translated country names keyed by translated region name.
     */
    private Map<String, List<String>> countryNamesByRegion = new HashMap<>();
    private Map<String, String> countryCodeByName = new HashMap<>();
    /**
     * Raw trimmed country name keyed by country code, as the server sends the code. Lookups try
     * the upper-case code first and then the lower-case code.
     */
    private Map<String, String> countryNameByCode = new HashMap<>();
    private Map<String, String> regionCodeByName = new HashMap<>();
    /**
     * location_time_out
     */
    private final long locationTimeoutMillis = 10 * 1000;
    /**
     * A value of -1 means nothing was restored. Both positions must differ from -1 for
     * applyInitialSelection to use them.
     */
    private int restoredContinentPosition = -1;
    private int restoredCountryPosition = -1;

    /**
     * Delay before updates start again after the position jumped more than 100 metres.
     */
    private final long locationRestartDelayMillis = 60 * 1000;
    /**
     * A minimum time and distance of zero ask the provider for every update it produces.
     */
    private final long minLocationTimeMillis = 0;
    private final float minLocationDistance = 0;
    /**
     * A value of -1 means no valid previous fix was available to measure against. The value
     * persists between updates, so a later update with no new measurement reuses the last
     * distance.
     */
    private float distanceMoved = -1;

    /**
     * Runs location steps on the looper of the thread that created the fragment. START_LOCATION
     * arms the timeout and starts updates, TIME_OUT gives up and falls back, and RESTART_LOCATION
     * starts updates again after a large move.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                case START_LOCATION:// start location
                    // The timeout is queued before updates start so that the first
                    // onLocationChanged can cancel it.
                    Message delay = new Message();
                    delay.what = TIME_OUT;
                    handler.sendMessageDelayed(delay, locationTimeoutMillis);
                    startLocation();
                    break;
                case TIME_OUT:// location time out
                    // stop location
                    Log.d(TAG, "===location time out stop location");
                    stopLocation();
                    // Marks location as finished so that a later fix is ignored by
                    // onLocationResolved and the region task applies the fallback itself.
                    located = true;
                    // If regions are not loaded yet nothing is shown here, because
                    // handleRegionsLoaded sees located and performs the same selection.
                    if (regionCountryLoaded) {
                        if (regionNames != null && regionNames.size() > 0) {
                            if (TextUtils.isEmpty(lastLocatedCountryCode)) {
                                showNotSelectedHint();
                                showDefaultCountries();
                            } else {
                                // Besides returning the region name, this call sets
                                // selectedRegionCountries when it finds the country, so the null
                                // check below tells whether a match was found.
                                String regionName = findRegionOfCountry(lastLocatedCountryCode);
                                if (selectedRegionCountries != null) {
                                    applyInitialSelection(selectedRegionCountries, regionName, lastLocatedCountryCode);
                                } else {
                                    showNotSelectedHint();
                                    showDefaultCountries();
                                }
                            }
                        } else {
                            showNoNetwork();
                        }
                        dismissLoadingDialog();
                    }
                    break;
                case RESTART_LOCATION:// restart location
                    startLocation();
                    Log.d(TAG, "restart location service");
                    break;

            }

        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring first lets fetchRegions and populateSpinner see restoringState before any data
        // arrives.
        restoreState(savedInstanceState);
        activity = (BaseActivity) getActivity();
        // Handles a denied location permission by treating location as finished and showing the
        // hint. The default country list is shown at once only if the regions are already loaded;
        // otherwise handleRegionsLoaded shows it.
        permissionChecker = new PhonePermissionAction(activity, rootView, Manifest.permission.ACCESS_FINE_LOCATION) {
            @Override
            protected void onDenied() {
                super.onDenied();
                showNotSelectedHint();
                located = true;
                if (regionCountryLoaded) {
                    showDefaultCountries();
                    dismissLoadingDialog();
                }
                Log.d(TAG, "Location denied. Show spinner directly. " +
                        "mLoadregionCountryed is" + regionCountryLoaded);
            }
        };
        permissionChecker.setRequest(true);
        activity.setmPermissionSnackBarAction(permissionChecker);
        // Once doAction runs after the permission check, it posts START_LOCATION, so every
        // location start goes through the handler that arms the timeout.
        locationPermissionAction = new ChainAction(activity, permissionChecker) {
            @Override
            public void doAction() {
                handler.sendEmptyMessage(START_LOCATION);
                Log.d(TAG, "Location permission granted");
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports a screen view to the analytics tracker, and only when the tracker exists.
        if (fEasyTracker != null) {

            fEasyTracker.send(MapBuilder
                    .createAppView()
                    .set("&cd", "联系我们界面")
                    .build());
        }
    }

    @Override
    protected int inflateContentView() {
        return R.layout.fragment_contact_us_new;
    }

    @Override
    protected void layoutInit(LayoutInflater inflater, Bundle savedInstanceSate) {
        // Image options are built before the views exist because loadFlagImage uses them on every
        // country change.
        super.layoutInit(inflater, savedInstanceSate);
        initImageOptions();
        activity.getMDActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getMDActionBar().setTitle(R.string.main_contanct);
        initViews();
    }

    private void initImageOptions() {


        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        //设置图片解码格式，ARGB_8888比RGB_565解码出来的图片更加清晰，但在GridView中加载图片时低版本可能会出现写内存不足的错误
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        //设置是否缓存到内存和磁盘中
        builder.cacheInMemory(true);
        builder.cacheOnDisc(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);

        imageOptions = builder.build();
    }

    private void initViews() {
        // Each contact item layout reuses the same child ids, so each icon, title and description
        // lookup is scoped to its own item layout. All items stay hidden until showSelectionViews.
        rootView = getRootView();
        noNetworkLayout = (LinearLayout) rootView.findViewById(R.id.ll_contact_us_no_network);
        mainLayout = (RelativeLayout) rootView.findViewById(R.id.rl_contact_us_main_normal);
        flagImageView = (CircleImageView) rootView.findViewById(R.id.iv_national_flag);
        View retryBtn = noNetworkLayout.findViewById(R.id.tv_no_network_retry);
        retryBtn.setOnClickListener(this);
        continentSpinner = (Spinner) rootView.findViewById(R.id.sp_continent);
        countrySpinner = (Spinner) rootView.findViewById(R.id.sp_country_region);
        notSelectedHintView =
                (TextView) rootView.findViewById(R.id.tv_contact_us_not_select_hint);
        contentScrollView = (ScrollView) rootView.findViewById(R.id.sv_contact_us_content);
        // Content stays hidden until a country is chosen. The hint view or showSelectionViews
        // decides what is visible next.
        contentScrollView.setVisibility(View.GONE);
        // init hotline item
        hotlineLayout = (RelativeLayout) rootView.findViewById(R.id.item_layout_hotline);
        ImageView hotlineItemIcon =
                (ImageView) hotlineLayout.findViewById(R.id.iv_contact_us_item_icon);

        hotlineItemIcon.setImageResource(R.drawable.ic_hotline);
        TextView hotlineItemTitle =
                (TextView) hotlineLayout.findViewById(R.id.tv_contact_us_item_title);
        hotlineItemTitle.setText(R.string.service_title_hotline);
        TextView hotlineItemDesc = (TextView) hotlineLayout.findViewById(R.id.tv_contact_us_item_desc);
        hotlineItemDesc.setText(R.string.contact_us_item_desc_hotline);
        hotlineLayout.setVisibility(View.GONE);
        hotlineLayout.setOnClickListener(this);

        // init repair center item
        repairCenterLayout = (RelativeLayout) rootView.findViewById(R.id.item_layout_repair_center);
        ImageView repairCenterItemIcon =
                (ImageView) repairCenterLayout.findViewById(R.id.iv_contact_us_item_icon);

        repairCenterItemIcon.setImageResource(R.drawable.ic_solving_problems);
        TextView repairCenterItemTitle =
                (TextView) repairCenterLayout.findViewById(R.id.tv_contact_us_item_title);
        repairCenterItemTitle.setText(R.string.service_title_repair_center);
        TextView repairCenterItemDesc =
                (TextView) repairCenterLayout.findViewById(R.id.tv_contact_us_item_desc);
        repairCenterItemDesc.setText(R.string.contact_us_item_desc_repair_center);
        repairCenterLayout.setVisibility(View.GONE);
        repairCenterLayout.setOnClickListener(this);

        // init Email item
        emailLayout = (RelativeLayout) rootView.findViewById(R.id.item_layout_email);
        ImageView emailItemIcon = (ImageView) emailLayout.findViewById(R.id.iv_contact_us_item_icon);
        emailItemIcon.setImageResource(R.drawable.ic_email_black_24px);
        TextView emailItemTitle = (TextView) emailLayout.findViewById(R.id.tv_contact_us_item_title);
        emailItemTitle.setText(R.string.card_email_title);
        TextView emailItemDesc = (TextView) emailLayout.findViewById(R.id.tv_contact_us_item_desc);
        emailItemDesc.setText(R.string.contact_us_item_desc_email);
        emailLayout.setVisibility(View.GONE);
        emailLayout.setOnClickListener(this);

        // init live chat item
        liveChatLayout = (RelativeLayout) rootView.findViewById(R.id.item_layout_live_chat);
        // Live chat and remote assistant are only hidden here; showSelectionViews does not make
        // them visible.
        liveChatLayout.setVisibility(View.GONE);
        // init remote assistant item
        remoteAssistantLayout = (RelativeLayout) rootView.findViewById(R.id.item_layout_remote_assistant);
        remoteAssistantLayout.setVisibility(View.GONE);
        showContent();

    }

    private void showContent() {
        noNetworkLayout.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
    }

    private void showNoNetwork() {
        // Closes the loading dialog so the retry button can be reached.
        dismissLoadingDialog();
        noNetworkLayout.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);

    }

    @Override
    public void requestData() {
        super.requestData();
        showLoadingDialog();
        loadRegions();
        loadCountryIcons();
        checkLocationEnabled();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // save state
        int continentPosition = continentSpinner.getSelectedItemPosition();
        int countryPosition = countrySpinner.getSelectedItemPosition();
        outState.putInt(BUNDLE_KEY_CONTINENT_POSITION, continentPosition);
        outState.putInt(BUNDLE_KEY_COUNTRY_POSITION, countryPosition);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending timeout or restart so that neither fires after the fragment is
        // destroyed. stopLocation then unregisters the listener.
        if (handler.hasMessages(TIME_OUT)) {
            handler.removeMessages(TIME_OUT);
        }
        if (handler.hasMessages(RESTART_LOCATION)) {
            handler.removeMessages(RESTART_LOCATION);
        }
        NLog.d(TAG, "===onDestory stopLocService");
        stopLocation();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.item_layout_hotline) {
            openHotline();
            Log.d(TAG, "====hotline on click");
        } else if (id == R.id.item_layout_email) {
            openEmail();
            Log.d(TAG, "====email on click");
        } else if (id == R.id.item_layout_repair_center) {
            openRepairCenter();
            Log.d(TAG, "====repair center on click");
        } else if (id == R.id.tv_no_network_retry) {
            // Retry reloads regions and icons but does not start location again, so the
            // preselection depends on located and lastLocatedCountryCode as they are now.
            showLoadingDialog();
            loadRegions();
            loadCountryIcons();
            Log.d(TAG, "====retry on click");
        }

    }

    /**
     * open hotline fragment
     */
    private void openHotline() {
        // Uses the codes kept by the last continent and country selection.
        HotlineListFragmentBB.launch(activity,
                currentRegionCode, currentCountryCode);
    }

    /**
     * open email fragment
     */
    private void openEmail() {
        // Opens the report screen with a fixed argument value.
        AddReportTabFragment.launch(activity, 1048577);
    }

    /**
     * open repair center fragment
     */
    private void openRepairCenter() {
        GlobalSitListFragment.launch(activity, currentRegionCode, currentCountryCode);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Continent spinner. Positions at or beyond regionNames.size() are the appended title item
        // and change nothing.
        if (R.id.sp_continent == parent.getId()) {
            if (position < regionNames.size()) {
                selectedRegionIndex = position;
                currentRegion = regionNames.get(selectedRegionIndex);
                // The translated display name is turned back into the raw name because
                // regionCodeByName is keyed by the raw name.
                currentRegionCode = regionCodeByName.get(ContactNameTranslator.getInstance()
                        .reverseRegionName(currentRegion, getActivity()));
                // A continent selection that did not come from the country spinner clears the
                // title marker and reloads the country list. The first callback after
                // populateSpinner only consumes suppressNextSelection, so the country list just
                // built is kept.
                if (!((CountrySelectAdapter) continentSpinner.getAdapter()).isSelectByCountry()) {
                    ((CountrySelectAdapter) continentSpinner.getAdapter()).setSelectedText("");
                    if (suppressNextSelection) {
                        suppressNextSelection = false;
                    } else {
                        refreshCountries("");
                    }

                } else {
                    // if this selection is caused by the selection of Country, reset the
                    // select-by-country flag.
                    ((CountrySelectAdapter) continentSpinner.getAdapter()).setSelectByCountry(
                            false);
                }
            }
        } else if (R.id.sp_country_region == parent.getId()) {
            // Country spinner. Positions at or beyond the list size are the footer item and are
            // ignored.
            String name = regionNames.get(selectedRegionIndex);
            List<String> s = countryNamesByRegion.get(name);
            try {
                if (position < s.size()) {
                    // The continent spinner still showing the title text means no continent was
                    // chosen yet. For example, in the default state regionNames[0]'s countries are
                    // listed, so picking one moves the continent to index 0 and flags the change
                    // as caused by a country so that the list is not rebuilt.
                    if (TextUtils.equals(((CountrySelectAdapter) continentSpinner.getAdapter()).getSelectedText(), getString(R.string.country_region_title))) {
                        continentSpinner.setSelection(0);
                        ((CountrySelectAdapter) continentSpinner.getAdapter()).setSelectByCountry(true);
                        ((CountrySelectAdapter) continentSpinner.getAdapter()).setSelectedText("");

                    }
                    selectCountry(position);
                    showSelectionViews();
                }
            }catch (Exception e){
                e.printStackTrace();
            }


        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Set by populateSpinner when it programmatically selects a real region. The next continent
     * callback clears it instead of calling refreshCountries, so the preselected country is not
     * reset to index 0.
     */
    private boolean suppressNextSelection;

    private void refreshCountries(String type) {
        // Called with the continent marker, this does nothing; otherwise it rebuilds the country
        // adapter for the selected region and selects its first country.
        if (!TextUtils.equals(type, regionKey)) {
            CountrySelectAdapter sp = (CountrySelectAdapter) countrySpinner.getAdapter();
            sp.clear();
            String regionName = regionNames.get(selectedRegionIndex);
            sp.addAll(countryNamesByRegion.get(regionName));
            sp.enableFooter();
            sp.notifyDataSetChanged();
            countrySpinner.setSelection(0);
            selectCountry(0);
        }
    }

    private void selectCountry(int index) {
        if (!TextUtils.isEmpty(currentRegion)) {
            // The bean list is looked up by the raw region name and indexed by the same position
            // as the translated name list, which holds because fetchRegions builds both lists in
            // one loop. Nothing changes while currentRegion is empty.
            currentCountryBean = countryBeansByRegion.get(ContactNameTranslator.getInstance().reverseRegionName(currentRegion, getActivity())).get(index);
            currentCountry = currentCountryBean.getCountryName();
            currentCountryCode = currentCountryBean.getCountryCode();
            loadCountryFlag();


            Log.d(TAG, "currentRegion:" + currentRegion);

            Log.d(TAG, "currentRegionCode:" + currentRegionCode);

            Log.d(TAG, "currentCountry:" + currentCountry);

            Log.d(TAG, "currentCountryCode:" + currentCountryCode);
        }
    }

    private void loadCountryFlag() {
        String contry = currentCountry;
        // The two Belgian entries, matched exactly as spelled here, share the single icon stored
        // under "Belgium".
        if (!TextUtils.isEmpty(currentCountry) && ("Belgium (Fr)".equals(currentCountry) || "Belgium  (Nl)".equals(currentCountry))) {
            contry = "Belgium";
        }
        String imgUrl = DeviceUtils.getCountryIconUrl(contry, countryIconUrls);

        loadFlagImage(flagImageView, imgUrl);

    }

    private void loadFlagImage(ImageView view, String url) {
        try {
            // If loading fails, the placeholder flag is shown. Exceptions thrown by the loader
            // call are printed and otherwise ignored.
            ImageLoader.getInstance().displayImage(url,
                    new ImageViewAware(view), imageOptions, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            super.onLoadingStarted(imageUri, view);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            super.onLoadingFailed(imageUri, view, failReason);
                            if (view instanceof ImageView) {
                                ((ImageView) view).setImageResource(R.drawable.ic_guojia_bg);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void restoreState(Bundle savedInstanceState) {
        // Bundle.getInt returns 0 for a missing key, so any saved bundle yields positions of at
        // least 0 unless -1 itself was saved.
        if (savedInstanceState != null) {
            restoringState = true;
            // if has saved selected indexes, restore them.
            restoredContinentPosition = savedInstanceState.getInt(BUNDLE_KEY_CONTINENT_POSITION);
            restoredCountryPosition = savedInstanceState.getInt(BUNDLE_KEY_COUNTRY_POSITION);
        }
    }

    private void showNotSelectedHint() {
        contentScrollView.setVisibility(View.GONE);
        notSelectedHintView.setVisibility(View.VISIBLE);
    }

    private void showSelectionViews() {
        contentScrollView.setVisibility(View.VISIBLE);
        notSelectedHintView.setVisibility(View.GONE);
        emailLayout.setVisibility(View.VISIBLE);
        hotlineLayout.setVisibility(View.VISIBLE);
        repairCenterLayout.setVisibility(View.VISIBLE);
    }

    private void showDefaultCountries() {
        // Falls back to the first region's countries with both spinners on their title items. If
        // that region has no list, the no-network view is shown instead.
        List<String> countrys = countryNamesByRegion.get(regionNames.get(0));
        if (countrys == null) {
            showNoNetwork();
        } else {
            applyInitialSelection(countrys, null, null);
            showLocationFailedToast(GlobalContext.getInstance());
        }

    }

    private void showLoadingDialog() {
        // Failures, such as getActivity() returning null after detaching, are ignored so the
        // dialog cannot break the flow.
        try {
            ProgressViewUtils.showUserButtonProgressDialog(this.activity, getActivity().getString(R.string.contact_us_locatin)
                    , getActivity().getString(R.string.dialog_cancel), true);
        } catch (Exception e) {

        }
    }


    private void dismissLoadingDialog() {
        try {
            ProgressViewUtils.dismissNormalProgressDialog();
        } catch (Exception e) {

        }

    }

    /**
     * set the region and country selection to the spinners.
     *
     * @param countrys the country names shown in the country spinner
     * @param selectedObjectRegion the preset region name
     * @param selectedObjectCountry the preset country code
     */
    private void applyInitialSelection(List<String> countrys, String selectedObjectRegion, String selectedObjectCountry) {
        // Chooses spinner positions in this order: saved positions, then a located region and
        // country, then the title items. Any exception is printed and the spinners keep their
        // previous adapters.
        try {
            int regionSelectIndex;
            int countrySelectIndex;
            if (restoredContinentPosition != -1 && restoredCountryPosition != -1) {
                // restore state, use the saved selection.
                regionSelectIndex = restoredContinentPosition;
                countrySelectIndex = restoredCountryPosition;
                String regionName = regionNames.get(regionSelectIndex);
                // The passed list is replaced by the list of the saved region, since the saved
                // country position belongs to that region.
                countrys = countryNamesByRegion.get(regionName);
                String regionTitle = getString(R.string.country_region_title);
                // The restored title region maps to a one-item list, so its only valid position is
                // 0.
                if (regionTitle.equals(regionName)) {
                    countrySelectIndex = 0;
                }
            } else if (!TextUtils.isEmpty(selectedObjectRegion) && !TextUtils.isEmpty(selectedObjectCountry)) {
                // an object is selected, use the selected object

                regionSelectIndex = regionNames.indexOf(ContactNameTranslator.getInstance().translateRegionName(selectedObjectRegion, getActivity()));
                String country =
                        countryNameByCode.get(selectedObjectCountry.toUpperCase());
                if (TextUtils.isEmpty(country)) {
                    country = countryNameByCode.get(selectedObjectCountry.toLowerCase());
                }

                countrySelectIndex = countrys.indexOf(ContactNameTranslator.getInstance().translateCountryName(country, getActivity()));
            } else {
                // nothing is selected, use the "choose country" title
                regionSelectIndex = regionNames.size();
                countrySelectIndex = countrys.size();
            }
            populateSpinner(regionNames, regionKey, regionSelectIndex);
            populateSpinner(countrys, "", countrySelectIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * populate spinners and set selections.
     *
     * @param resours the items to show
     * @param type regionKey for the region spinner, anything else for the country spinner
     * @param selectPosition the position to select
     */
    private void populateSpinner(List<String> resours, String type, int selectPosition) {
        // A new adapter is built on each call, so items and the selected text start fresh for both
        // spinners.
        CountrySelectAdapter sp = new CountrySelectAdapter(getActivity()
                , R.layout.item_spinner_select_dialog
                , R.id.left_item_tv);
        sp.addAll(resours);
        sp.setDropDownViewResource(R.layout.drop_item_select_dialog);
        if (TextUtils.equals(type, regionKey)) {
            // Only a real region selection triggers a callback that could rebuild the country
            // list, so only that case sets the suppress flag.
            if (regionNames != null && selectPosition < regionNames.size()) {
                suppressNextSelection = true;
            }

            if (!restoringState) {
                // mustn't add the title if the state is restored.
                // it's hard to restore the selection if the select is added.
                sp.add(getString(R.string.country_region_title));
            }
            continentSpinner.setAdapter(sp);
            continentSpinner.setSelection(selectPosition);
            // The selected text starts as the region title. The first continent callback for a
            // real region clears it, so it keeps the title only while the title item is selected,
            // which onItemSelected checks.
            sp.setSelectedText(getString(R.string.country_region_title));
            continentSpinner.setOnItemSelectedListener(this);
        } else {
            // The country spinner always ends with a highlighted footer item, and the title
            // position from applyInitialSelection points at it.
            sp.add(getString(R.string.country_or_region));
            sp.highlightFooter();
            countrySpinner.setAdapter(sp);
            countrySpinner.setSelection(selectPosition);
            sp.setSelectedText(getString(R.string.country_or_region));
            countrySpinner.setOnItemSelectedListener(this);
        }
    }

    private void showLocationFailedToast(Context c) {
        // if get location failed, the user may need to select manually
        Toast.makeText(c, R.string.location_failed_hint, Toast.LENGTH_LONG).show();
    }

    private void loadRegions() {
        // Regions are fetched with the service-priority cache mode.
        new RegionLoadTask().execute(new Void[0]);
    }

    private void loadCountryIcons() {
        // Flag icons are fetched with the auto cache mode on the serial executor.
        new CountryIconTask().executeOnSerialExecutor(new String[0]);
    }

    // start location service
    private void startLocation() {
        Log.d("ajk_location", "start location service");
        // Removing the old listener first means updates never go to two listeners at once.
        stopLocation();// stop the old location updates first
        startLocationUpdates();

    }

    // stop location service
    private void stopLocation() {
        // Removal happens only when a listener and a manager exist and at least one location
        // permission is granted; otherwise the method only logs.
        if (locationListener != null && locationManager != null) {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // no location permission, nothing to remove
                return;
            }
            locationManager.removeUpdates(locationListener);
        }
        Log.d("ajk_location", "stop location service");
    }

    /**
     * Invoked on START_LOCATION and RESTART_LOCATION messages.
     */
    private void startLocationUpdates() {
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Last-known fixes are read only while lastLocation is not valid. The newer of the two
        // valid fixes wins; for example, a network fix at time 2000 beats a GPS fix at time 1500.
        Location location_gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

        Location location_network = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        // first ,chose the old location
        if (!isValidLocation(lastLocation)) {
            if (isValidLocation(location_gps) && isValidLocation(location_network)) {
                if (location_network.getTime() > location_gps.getTime()) {
                    lastLocation = location_network;
                } else {
                    lastLocation = location_gps;
                }
                Log.d("ajk_location", "gps time :" + location_gps.getTime() + "network time :" + location_network.getTime());

            } else if (isValidLocation(location_network)) {
                lastLocation = location_network;
                Log.d("ajk_location", "network time :" + location_network.getTime());

            } else if (isValidLocation(location_gps)) {
                lastLocation = location_gps;
                Log.d("ajk_location", "gps time :" + location_gps.getTime());
            } else {
                Log.d("ajk_location", "old location is null");

            }

            if (isValidLocation(lastLocation)) {
                // Seeds coordinates from the chosen fix so that onLocationResolved has values even
                // if the next update is close by.
                coordinates = new double[]{lastLocation.getLongitude(), lastLocation.getLatitude()};
                saveLocation();// save the old location to the xml
                Log.d("ajk_location", "save old location to xml file");
            }
        }

        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // distance from the old location
                if (isValidLocation(lastLocation)) {
                    // Distance is measured only against a valid previous fix; otherwise
                    // distanceMoved keeps its previous value, -1 at first.
                    distanceMoved = lastLocation.distanceTo(location);
                }
                Log.d("ajk_location", "distance between two locations is " + distanceMoved);
                // a location arrived, cancel the timeout
                if (handler.hasMessages(TIME_OUT)) {
                    handler.removeMessages(TIME_OUT);
                }
                if (isValidLocation(location)) {
                    Log.d("ajk_location", "GoogleLocation, onLocationChanged!\n" +
                            "new location time :" + location.getTime());

                }
                // if distance > 100 meters, restart the location service 60 seconds later
                // else if distance >= 0, use this location and stop the location service
                // but if distance == -1, use this location and save it
                if (distanceMoved > 100) {
                    coordinates = new double[]{location.getLongitude(), location.getLatitude()};
                    // Resets lastLocation to the coordinates saved before this update, so the
                    // restart measures against the old position before the new one is saved.
                    restoreSavedLocation();
                    saveLocation();
                    stopLocation();
                    handler.sendEmptyMessageDelayed(RESTART_LOCATION, locationRestartDelayMillis);// restart 60 seconds later
                    Log.d("ajk_location", "the location has changed too much ," +
                            "so restart location service after 60000mills");

                } else if (distanceMoved >= 0) {
                    stopLocation();
                    Log.d("ajk_location", "the new location can be used ," +
                            "so stop the location service");
                } else {
                    coordinates = new double[]{location.getLongitude(), location.getLatitude()};
                    lastLocation = location;
                    saveLocation();
                    Log.d("ajk_location", "old location is null,distance = -1," +
                            "save current location");
                }


                // decode the location into regions info.
                onLocationResolved();
                NLog.i(TAG, "Location changed. " +
                        "Latitude: " +
                        coordinates[1] + "; " +
                        "Longitude: " + coordinates[0] + "; " + "Country code: "
                        + lastLocatedCountryCode);
            }

            // Provider 的转态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                NLog.i(TAG, "Status changed.");
                Log.d("Alex", "GoogleLocation, onStatusChanged");
            }

            // Provider 被 enable 时触发此函数，比如 GPS 被打开
            @Override
            public void onProviderEnabled(String provider) {
                NLog.i(TAG, "onProviderEnabled");
                Log.d("Alex", "GoogleLocation, onProviderEnabled");
            }

            // Provider 被 disable 时触发此函数，比如 GPS 被关闭
            @Override
            public void onProviderDisabled(String provider) {
                NLog.i(TAG, "onProviderDisabled");
                Log.d("Alex", "GoogleLocation, onProviderDisabled");
            }
        };

        // The fused provider is preferred. Without it, the network and GPS providers are both
        // registered with the same listener.
        if (locationManager.isProviderEnabled("fused")) {
            locationManager.requestLocationUpdates("fused"
                    , minLocationTimeMillis, minLocationDistance, locationListener);
            NLog.v(TAG, "mLocationManager requestLocationUpdates FUSED_PROVIDER");
            Log.d("Alex", "mLocationManager requestLocationUpdates FUSED_PROVIDER");

        } else {
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER
                        , minLocationTimeMillis, minLocationDistance, locationListener);
                NLog.v(TAG, "mLocationManager requestLocationUpdates NETWORK_PROVIDER");
                Log.d("Alex", "mLocationManager requestLocationUpdates NETWORK_PROVIDER");
            }
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER
                        , minLocationTimeMillis, minLocationDistance, locationListener);
                NLog.v(TAG, "mLocationManager requestLocationUpdates GPS_PROVIDER");
                Log.d("Alex", "mLocationManager requestLocationUpdates GPS_PROVIDER");
            }
        }

    }

    private boolean isValidLocation(Location location) {
        // A null fix or one with both latitude and longitude within 1E-15 of zero counts as no
        // fix. For example, (0, 0) is rejected, while (0, 13.4) is accepted.
        if (location == null ||
                (Math.abs(location.getLatitude()) <= 1E-15 &&
                        Math.abs(location.getLongitude()) <= 1E-15)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * called after location resolved. decode the coordinates into location info, and set the items
     * for the region spinner according to the located region. Only the first fix does this; a
     * later one, after a restart, keeps the selection the user may have changed since.
     */
    private void onLocationResolved() {
        // Acts only once. Later fixes after a restart keep the selection the user may have changed
        // since.
        if (located) {
            return;
        }
        located = true;
        lastLocatedCountryCode = getCountryCodeAt(coordinates[1], coordinates[0]);
        Log.d("ajk_location", " init Spinner after location\n" +
                " lastLocatedCode: " + lastLocatedCountryCode + "\n" +
                " mLoadRegionCountryed: " + regionCountryLoaded);
        // An empty code, or CN in either case, is treated as unknown. The user then picks
        // manually, and the code is not stored in preferences.
        if (TextUtils.isEmpty(lastLocatedCountryCode) || "cn".equals(lastLocatedCountryCode) || "CN".equals(lastLocatedCountryCode)) {
            // can't get the country information, need to change it manually
            Log.d("ajk_location", "can't get the country information,need to change it manually");
            showNotSelectedHint();
            flagImageView.setImageResource(R.drawable.ic_guojia_bg);
            if (regionCountryLoaded) {
                showDefaultCountries();
                dismissLoadingDialog();
            }

            return;
        } else {
            // Stored so that checkLocationEnabled can preload it on the next visit.
            PrefsUtils.savePrefString(activity, "SP_LAST_LOCATED_COUNTRY"
                    , lastLocatedCountryCode);
        }

        // If regions are still loading, handleRegionsLoaded performs this selection later because
        // located is now true.
        if (regionCountryLoaded) {
            String regionName = findRegionOfCountry(lastLocatedCountryCode);
            if (selectedRegionCountries == null) {
                showDefaultCountries();
            } else {
                applyInitialSelection(selectedRegionCountries, regionName, lastLocatedCountryCode);
            }
            dismissLoadingDialog();
        }
    }

    /**
     * Get country code according to a location.
     *
     * @param lat latitude
     * @param lon longitude
     * @return the country code, or an empty string if it can't be resolved
     */
    private String getCountryCodeAt(double lat, double lon) {
        // Geocoder.getFromLocation runs synchronously on the calling thread. An IOException or an
        // empty result leaves the empty string, and the first address's code may be null, which
        // callers test with TextUtils.isEmpty.
        Geocoder geocoder = new Geocoder(activity);
        List<Address> addresses = null;
        try {
            addresses = geocoder.getFromLocation(lat, lon, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        String countryCode = "";
        if (addresses != null && !addresses.isEmpty()) {
            countryCode = addresses.get(0).getCountryCode();
            NLog.d(TAG, "located countryName is " + countryCode);
        }
        return countryCode;
    }

    private void checkLocationEnabled() {
        // Preloads the previously located country so the timeout and region-load paths have a code
        // even without a new fix.
        lastLocatedCountryCode = PrefsUtils.loadPrefString(activity, "SP_LAST_LOCATED_COUNTRY");
        Log.d(TAG, " Contact us last located code: " + lastLocatedCountryCode);
        if (LocationSettingsUtil.isLocationEnabled(activity)) {
            // enabled
            Log.d("Alex", "Location is on. Request permission to locate.");
            requestLocationPermission();

        } else {
            // not enabled
            Log.d("Alex", "Location is not on. Show spinner directly.");
            showNotSelectedHint();
            // With location off, no location will arrive, so the region task must not wait for
            // one.
            located = true;// when enter here means location is not on,so set this value to true
            if (regionCountryLoaded) {
                showDefaultCountries();
                dismissLoadingDialog();
            }
        }
    }

    private void requestLocationPermission() {
        if (locationPermissionAction != null) {
            // Runs the permission chain. When it reaches doAction, START_LOCATION is posted.
            locationPermissionAction.run();
        }
    }

    /**
     * Searches each region's translated country list for the raw name of the code, comparing it
     * with each element's reverse translation. HashMap iteration order is unspecified. On a miss
     * it returns the last key visited or an empty string and leaves selectedRegionCountries
     * unchanged.
     */
    private String findRegionOfCountry(String countryCode) {
        String regionName = "";
        if (!TextUtils.isEmpty(countryCode)) {
            Set<Map.Entry<String, List<String>>> entryseSet = countryNamesByRegion.entrySet();
            for (Map.Entry<String, List<String>> entry : entryseSet) {
                regionName = entry.getKey();
                for (String element : entry.getValue()) {
                    String country =
                            countryNameByCode.get(countryCode.toUpperCase());
                    if (TextUtils.isEmpty(country)) {
                        country = countryNameByCode.get(countryCode.toLowerCase());
                    }
                    Log.d(TAG, "==country " + country);
                    Log.d(TAG, "==element " + element);
                    if (!TextUtils.isEmpty(country) && TextUtils.equals(
                            country.trim(), ContactNameTranslator.getInstance().reverseCountryName(element, getActivity()))) {
                        selectedRegionCountries = entry.getValue();
                        return regionName;
                    }
                }
            }
        }
        return regionName;
    }

    /**
     * Build map of country - country icon url.
     *
     * @param beans the country icon beans
     * @return key/value mapped country icon url(value), related by country name(key).
     */
    public Map<String, String> buildCountryIconMap(List<CountryIconBean> beans) {
        // A null list gives an empty map, and a repeated country name keeps the last URL.
        Map<String, String> iconUrlMap = new HashMap<>();
        if (beans != null) {
            for (int i = 0; i < beans.size(); i++) {
                iconUrlMap.put(beans.get(i).country, beans.get(i).iconUrl);
            }
        }
        return iconUrlMap;
    }

    // 保存位置
    private void saveLocation() {
        // Coordinates are stored as decimal strings and are read back by restoreSavedLocation.
        PrefsUtils.savePrefString(activity, "SP_LONGITUDE", coordinates[0] + ""); // 经度
        PrefsUtils.savePrefString(activity, "SP_LATITUDE", coordinates[1] + ""); // 纬度
        Log.d("Alex", "google location success, save latitude:" + coordinates[1] + "  ,longtitude:" + coordinates[0]);
    }

    // 恢复保存的位置
    private void restoreSavedLocation() {
        double longitude =
                Double.valueOf(PrefsUtils.loadPrefString(activity, "SP_LONGITUDE", "0"));
        double latitude =
                Double.valueOf(PrefsUtils.loadPrefString(activity, "SP_LATITUDE", "0"));
        lastLocation.setLongitude(longitude);
        lastLocation.setLatitude(latitude);
        Log.d("ajk_location", "get the old location from the xml file. "
                + "latitude:" + lastLocation.getLatitude()
                + " longitude: " + lastLocation.getLongitude());
    }

    /**
     * Fetches the flag URL list in the background. Success replaces countryIconUrls, and failure
     * shows the task's message.
     */
    class CountryIconTask extends WorkTask {

        @Override
        protected void onSuccess(Object o) {

            handleCountryIcons((CountryIconListBeans) o);
        }

        @Override
        public Object workInBackground(Object[] objects) throws TaskException {
            return fetchCountryIcons((String[]) objects);
        }

        public CountryIconListBeans fetchCountryIcons(String... params)
                throws TaskException {
            return ServicesLogic.create(ABizLogic.CacheMode.auto).getCountryIcons();
        }

        @Override
        protected void onFailure(TaskException exception) {
            super.onFailure(exception);

            showMessage(exception.getMessage());
        }

        protected void handleCountryIcons(CountryIconListBeans o) {
            // Calls WorkTask's own onSuccess, because this class's onSuccess only forwards here.
            super.onSuccess(o);

            // Data is accepted when the response code is 0 or when it came from the cache.
            if (o != null && o.data != null && (o.code == 0 || o.isCache())) {

                List<CountryIconBean> bList = o.data;
                Map<String, String> relatedCountryIconUrl = buildCountryIconMap(bList);
                if (relatedCountryIconUrl != null) {
                    countryIconUrls = relatedCountryIconUrl;
                }

            }
        }

    }

    /**
     * Loads regions and countries in the background and fills the lookup maps. handleRegionsLoaded
     * then shows content or the no-network view and may apply the preselection.
     */
    class RegionLoadTask extends WorkTask {
        @Override
        protected void onSuccess(Object o) {
            handleRegionsLoaded((Void) o);
        }

        @Override
        public Object workInBackground(Object[] objects) throws TaskException {
            return fetchRegions((Void[]) objects);
        }

        @Override
        protected void onPrepare() {
            super.onPrepare();
        }

        public Void fetchRegions(Void... params)
                throws TaskException {
            // Any exception while building the maps is printed and the task still returns
            // normally. An empty regionNames then leads handleRegionsLoaded to show the no-network
            // view.
            try {
                ContactRegionResultBB contactRegionResultBB = ServicesLogic.create(ABizLogic.CacheMode.servicePriority).getContactRegionBB();


                hotlineData = contactRegionResultBB.getData();
                regionBeans = hotlineData.getHotline();

                for (ContactRegionBeanBB element : regionBeans) {
                    // The region code serves as the raw region name. It keys countryBeansByRegion
                    // and regionCodeByName, while the translated name is what the spinner shows.
                    String regionName = element.getRegionCode();
                    String translatedRegionName =
                            ContactNameTranslator.getInstance().translateRegionCode(regionName);
                    countryBeansByRegion.put(regionName, element.getCountryList());
                    regionCodeByName.put(regionName, element.getRegionCode().trim());
                    regionNames.add(translatedRegionName);
                    List<String> translatedCountryNames = new ArrayList<>();
                    // Beans and translated names are added in the same order, which selectCountry
                    // relies on when it indexes beans by spinner position.
                    for (ContactCountryBeanBB c : element.getCountryList()) {
                        String countryName = c.getCountryName().trim();
                        String translatedCountryName = ContactNameTranslator.getInstance().translateCountryName(countryName, getActivity());
                        translatedCountryNames.add(translatedCountryName);
                        String countryCode =
                                c.getCountryCode().trim();
                        countryCodeByName.put(countryName, countryCode);
                        countryNameByCode.put(countryCode, countryName);

                    }
                    countryNamesByRegion.put(translatedRegionName, translatedCountryNames);
                }


                // During a restore, the titles become real entries in the data lists, so the saved
                // positions, which counted the title item, point at the same slots while
                // populateSpinner skips appending them.
                if (restoringState) {
                    String regionTitle = getString(R.string.country_region_title);
                    String countryTitle = getString(R.string.country_or_region);
                    List<String> countryTitleList = new ArrayList<>(1);
                    countryTitleList.add(countryTitle);
                    regionNames.add(regionTitle);
                    countryNamesByRegion.put(regionTitle, countryTitleList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onFailure(TaskException exception) {
            super.onFailure(exception);
            Log.d(TAG, "get region and country failed: " + exception.getErrorMsg());
            showNoNetwork();
        }

        protected void handleRegionsLoaded(Void aVoid) {
            Log.d(TAG, "onSuccess");
            super.onSuccess(aVoid);
            // An empty list, for example after a swallowed fetch error, shows the retry view and
            // leaves regionCountryLoaded false.
            if (regionNames == null || regionNames.size() == 0) {
                showNoNetwork();
            } else {
                showContent();

                // selectedRegionIndex is 0 unless already set, so the first region becomes
                // current.
                currentRegion = regionNames.get(selectedRegionIndex);
                currentRegionCode = regionCodeByName.get(ContactNameTranslator.getInstance().reverseRegionName(currentRegion, getActivity()));
                Log.d(TAG, "get region and country success mLocated is: " + located);
                // If location has already finished, the preselection happens here; otherwise
                // onLocationResolved or the timeout does it once they see regionCountryLoaded.
                if (located) {
                    // decode the location into region and country
                    if (!TextUtils.isEmpty(lastLocatedCountryCode)) {
                        String regionName =
                                findRegionOfCountry(lastLocatedCountryCode);
                        if (selectedRegionCountries != null) {
                            applyInitialSelection(selectedRegionCountries, regionName, lastLocatedCountryCode);
                        } else {
                            showNotSelectedHint();
                            showDefaultCountries();
                        }
                    } else {
                        showNotSelectedHint();
                        showDefaultCountries();
                    }
                    dismissLoadingDialog();
                }
                regionCountryLoaded = true;
            }
        }
    }
}
