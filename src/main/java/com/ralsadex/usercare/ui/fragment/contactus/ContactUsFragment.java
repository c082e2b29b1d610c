/*
 * Contact-us screen that lets the user pick a region and a country and then shows contact options
 * for that country: hotline, repair centre, email, live chat and remote assistance. Two
 * asynchronous paths run side by side. ContactRegionTask downloads the region and country lists
 * into several lookup maps, while the permission action, the location handler and the
 * LocationManager listener try to find the user's country by reverse geocoding. Each path sets its
 * own flag (regionsLoaded, locationFinished), and the path that finishes second builds both
 * spinners and dismisses the progress dialog. Spinner callbacks then update the selected codes,
 * which the hotline and repair-centre screens receive, and choose which option rows are visible.
 */
package com.ralsadex.usercare.ui.fragment.contactus;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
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
import com.ralsadex.usercare.business.services.bean.ContactCountryBean;
import com.ralsadex.usercare.business.services.bean.ContactRegionBean;
import com.ralsadex.usercare.business.services.bean.ContactRegionResult;
import com.ralsadex.usercare.business.services.bean.CountryIconBean;
import com.ralsadex.usercare.business.services.bean.CountryIconListBeans;
import com.ralsadex.usercare.ui.fragment.services.AddReportTabFragment;
import com.ralsadex.usercare.ui.fragment.services.adapter.CountrySelectAdapter;
import com.ralsadex.usercare.util.DeviceUtils;
import com.ralsadex.usercare.util.LocationSettingsUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Handles clicks on the option rows and selections in both spinners. Spinner positions are checked
 * against the data lists, because each adapter ends with one extra title or footer row.
 */
public class ContactUsFragment extends ABaseFragment implements View
        .OnClickListener, AdapterView.OnItemSelectedListener {
    private static final String TAG = "ContactUsFragment";
    /**
     * Keys for the two spinner positions written in onSaveInstanceState and read back in
     * restoreState.
     */
    private static final String BUNDLE_KEY_CONTINENT_POSITION = "BUNDLE_KEY_CONTINENT_POSITION";
    private static final String BUNDLE_KEY_COUNTRY_POSITION = "BUNDLE_KEY_COUNTRY_POSITION";

    /**
     * Distinct message codes handled by locationHandler: start locating, give up after the
     * timeout, and restart after a large jump in position.
     */
    private static final int MSG_START_LOCATION = 4097;
    private static final int MSG_LOCATION_TIME_OUT = 4098;
    private static final int MSG_RESTART_LOCATION = 4099;

    /**
     * Ten seconds without any fix ends locating. A fix that moved more than 100 m restarts
     * locating after sixty seconds. Zero minimum time and distance ask providers for every update
     * they produce.
     */
    private static final long LOCATION_TIME_OUT = 10 * 1000;
    private static final long RESTART_DELAY_TIME = 60 * 1000;
    private static final long MIN_TIME = 0;
    private static final float MIN_DISTANCE = 0;


    private DisplayImageOptions displayImageOptions;
    private BaseActivity activity;
    private View rootView;
    private LinearLayout noNetworkLayout;
    private RelativeLayout mainLayout;
    private TextView notSelectedHint;
    private ScrollView contentScrollView;
    private RelativeLayout hotlineLayout, repairCenterLayout, emailLayout, liveChatLayout, remoteAssistantLayout;
    private Spinner continentSpinner, countrySpinner;
    private CircleImageView flagImage;

    /**
     * Asks for fine location. Its onDenied override follows the same fallback as location being
     * switched off in settings.
     */
    private PhonePermissionAction permissionSnackBarAction;
    private ChainAction locationPermissionAction;
    private LocationManager locationManager;
    private LocationListener locationListener;
    private Location lastLocation;
    /**
     * Longitude at index 0 and latitude at index 1. saveLocation, onLocationResolved and the log
     * line use this order.
     */
    private double[] coordinates;
    /**
     * Set once locating has ended in any way (fix, timeout, denial or location off).
     * ContactRegionTask.onSuccess checks it to decide whether it must build the spinners itself.
     */
    private boolean locationFinished;
    /**
     * Starts as the code saved in preferences on an earlier visit. It is replaced by the
     * reverse-geocoded code on the first fix.
     */
    private String lastLocatedCode;
    /**
     * Set only after the region task has filled the maps with data. Location code checks it before
     * building spinners.
     */
    private boolean regionsLoaded;
    /**
     * Assigned only as a side effect of a successful findRegionByCountryCode match. It stays null
     * until some call finds the located country in a region.
     */
    private List<String> regionCountries;

    /**
     * Runs on the thread that created the fragment, so the timeout and restart are posted messages
     * rather than separate threads.
     */
    Handler locationHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_START_LOCATION:
                    // The timeout is armed before locating starts, so it is already pending when
                    // the first fix arrives and onLocationChanged can cancel it.
                    Message message = new Message();
                    message.what = MSG_LOCATION_TIME_OUT;
                    locationHandler.sendMessageDelayed(message, LOCATION_TIME_OUT);
                    startLocationService();
                    break;
                // No fix came in time. The code falls back to the country code saved from a
                // previous visit, not a fresh geocode.
                case MSG_LOCATION_TIME_OUT:
                    NLog.d(TAG, "===location time out stop location");
                    stopLocationService();
                    locationFinished = true;
                    // If regions are still loading, nothing is built here;
                    // ContactRegionTask.onSuccess will see locationFinished and build the
                    // spinners.
                    if (regionsLoaded) {
                        if (regionNames != null && regionNames.size() > 0) {
                            if(TextUtils.isEmpty(lastLocatedCode)){
                                showNotSelectedHint();
                                loadDefaultCountries();
                            }else{
                                // The lookup also assigns regionCountries; null there means the
                                // saved code matched no loaded country.
                                String regionName = findRegionByCountryCode(lastLocatedCode);
                                if (regionCountries != null) {
                                    restoreSelection(regionCountries, regionName, lastLocatedCode);
                                } else {
                                    showNotSelectedHint();
                                    loadDefaultCountries();
                                }
                            }
                        } else {
                            showNoNetwork();
                        }

                        dismissProgressDialog();
                    }

                    break;
                case MSG_RESTART_LOCATION:
                    startLocationService();
                    NLog.d(TAG, "restart location service");
                    break;
            }
        }
    };
    /**
     * -1 means no earlier fix has been compared yet; onLocationChanged uses that as its third
     * case. Otherwise it holds metres from lastLocation.
     */
    private float lastDistance = -1;
    /**
     * Translated region names in server order. The spinners also use this list for
     * position-to-name lookups.
     */
    private List<String> regionNames = new ArrayList<>();
    /**
     * Keyed by the original trimmed region name. selectCountry converts the translated spinner
     * text back with toOriginalRegion before looking up here.
     */
    private List<ContactRegionBean> regionBeans = new ArrayList<>();
    private Map<String, List<ContactCountryBean>> countriesByRegion = new HashMap<>();
    /**
     * Lists in the same order as the bean lists in countriesByRegion, so a country spinner
     * position is also an index into that region's beans.
     */
    private Map<String, List<String>> translatedCountriesByRegion = new HashMap<>(); // Translated country names by region Name.
    /**
     * Both country maps use original trimmed names and trimmed codes. Lookups try the code in
     * upper case and then in lower case.
     */
    private Map<String, String> countryCodeByName = new HashMap<>();
    private Map<String, String> countryNameByCode = new HashMap<>();
    private Map<String, String> regionCodeByName = new HashMap<>();

    /**
     * Null until CountryIconTask succeeds. Flags loaded before then get whatever
     * DeviceUtils.getCountryIconUrl returns for a null map.
     */
    private Map<String, String> countryIconUrls;

    private String selectedRegion, selectedCountry, selectedRegionCode, selectedCountryCode;
    private ContactCountryBean selectedCountryBean;
    /**
     * Type tag passed to setupSpinner to mean the continent spinner; any other value means the
     * country spinner.
     */
    private String regionType = "region";
    /**
     * Index into regionNames of the region whose countries fill the country spinner. It starts at
     * 0.
     */
    private int selectedContinentIndex;

    private boolean pendingRegionReset = false; // A reset is pending, so the hard index set should not trigger a reset.

    /**
     * -1 means no saved state. It also matches Spinner's INVALID_POSITION, which is saved when
     * nothing was selected, and restoreSelection then treats that as no saved state.
     */
    private int savedContinentPosition = -1, savedCountryPosition = -1;
    private boolean restoredFromState = false;

    /**
     * Opens this fragment inside the shared container activity with no arguments.
     */
    public static synchronized void launch(Activity activity) {
        FragmentContainerActivity.launch(activity, ContactUsFragment.class, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved positions are read first so that later spinner building can tell a restored screen
        // from a fresh one.
        restoreState(savedInstanceState);
        activity = (BaseActivity) getActivity();
        permissionSnackBarAction = new PhonePermissionAction(activity, rootView, Manifest.permission.ACCESS_FINE_LOCATION) {
            @Override
            protected void onDenied() {
                super.onDenied();
                showNotSelectedHint();// 拒绝定位,直接显示下拉框
                locationFinished = true;
                if (regionsLoaded) {
                    loadDefaultCountries();
                    dismissProgressDialog();
                }
                NLog.d(TAG, "Location denied. Show spinner directly. mLoadregionCountryed is" + regionsLoaded);
            }
        };
        permissionSnackBarAction.setRequest(true);
        activity.setmPermissionSnackBarAction(permissionSnackBarAction);

        // doAction posts MSG_START_LOCATION; the handler then arms the timeout and starts
        // locating.
        locationPermissionAction = new ChainAction(activity, permissionSnackBarAction) {
            @Override
            public void doAction() {
                locationHandler.sendEmptyMessage(MSG_START_LOCATION);
                NLog.i(TAG, "Location permission granted");
            }
        };
    }

    /**
     * restoredFromState also changes where the region title row is added: ContactRegionTask adds
     * it for a restored screen, and setupSpinner adds it otherwise.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            restoredFromState = true;
            savedContinentPosition = savedInstanceState.getInt(BUNDLE_KEY_CONTINENT_POSITION);
            savedCountryPosition = savedInstanceState.getInt(BUNDLE_KEY_COUNTRY_POSITION);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sends a screen-view analytics event when a tracker is available.
        if (fEasyTracker != null) {
            fEasyTracker.send(MapBuilder.createAppView().set("&cd", "联系我们界面")
                    .build());
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected int inflateContentView() {
        return R.layout.fragment_contact_us_new;
    }

    @Override
    protected void layoutInit(LayoutInflater inflater, Bundle savedInstanceSate) {
        super.layoutInit(inflater, savedInstanceSate);
        initDisplayImageOptions();
        activity.getMDActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getMDActionBar().setTitle(R.string.main_contanct);
        initViews();
    }


    /**
     * RGB_565 stores two bytes per pixel, which is enough for opaque flags. Images are cached in
     * memory and on disk and scaled exactly to the view.
     */
    private void initDisplayImageOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.cacheInMemory(true);
        builder.cacheOnDisc(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        displayImageOptions = builder.build();
    }

    private void initViews() {
        rootView = getRootView();
        noNetworkLayout = (LinearLayout) rootView.findViewById(R.id.ll_contact_us_no_network);
        mainLayout = (RelativeLayout) rootView.findViewById(R.id.rl_contact_us_main_normal);
        flagImage = (CircleImageView) rootView.findViewById(R.id.iv_national_flag);

        noNetworkLayout.findViewById(R.id.tv_no_network_retry).setOnClickListener(this);

        continentSpinner = (Spinner) rootView.findViewById(R.id.sp_continent);
        countrySpinner = (Spinner) rootView.findViewById(R.id.sp_country_region);
        notSelectedHint = (TextView) rootView.findViewById(R.id.tv_contact_us_not_select_hint);
        contentScrollView = (ScrollView) rootView.findViewById(R.id.sv_contact_us_content);
        // Option rows stay hidden until a country with contact options is selected (see
        // updateOptionVisibility).
        contentScrollView.setVisibility(View.GONE);

        hotlineLayout = (RelativeLayout) rootView.findViewById(R.id.item_layout_hotline);
        hotlineLayout.setOnClickListener(this);

        // The four option rows reuse one item layout, so each one's icon, title and description
        // are set here. The hotline row keeps the layout's own content.
        repairCenterLayout = (RelativeLayout) rootView.findViewById(R.id.item_layout_repair_center);
        ((ImageView) repairCenterLayout.findViewById(R.id.iv_contact_us_item_icon)).setImageResource(R.drawable.ic_solving_problems);
        ((TextView) repairCenterLayout.findViewById(R.id.tv_contact_us_item_title)).setText(R.string.service_title_repair_center);
        ((TextView) repairCenterLayout.findViewById(R.id.tv_contact_us_item_desc)).setText(R.string.contact_us_item_desc_repair_center);
        repairCenterLayout.setOnClickListener(this);

        emailLayout = (RelativeLayout) rootView.findViewById(R.id.item_layout_email);
        ((ImageView) emailLayout.findViewById(R.id.iv_contact_us_item_icon)).setImageResource(R.drawable.ic_email_black_24px);
        ((TextView) emailLayout.findViewById(R.id.tv_contact_us_item_title)).setText(R.string.card_email_title);
        ((TextView) emailLayout.findViewById(R.id.tv_contact_us_item_desc)).setText(R.string.contact_us_item_desc_email);
        emailLayout.setOnClickListener(this);

        liveChatLayout = (RelativeLayout) rootView.findViewById(R.id.item_layout_live_chat);
        remoteAssistantLayout = (RelativeLayout) rootView.findViewById(R.id.item_layout_remote_assistant);

        ((ImageView) liveChatLayout.findViewById(R.id.iv_contact_us_item_icon)).setImageResource(R.drawable.ic_chat);
        ((TextView) liveChatLayout.findViewById(R.id.tv_contact_us_item_title)).setText(R.string.service_title_chat);
        ((TextView) liveChatLayout.findViewById(R.id.tv_contact_us_item_desc)).setText(R.string.contact_us_item_desc_live_chat);
        liveChatLayout.setOnClickListener(this);

        // The remote-assistant row gets content and a click handler only when the remote-support
        // app with this package name is installed.
        if (DeviceUtils.isAppInstalled(getActivity(), "com.rsupport.rs.activity.tcl")) {
            ((ImageView) remoteAssistantLayout.findViewById(R.id.iv_contact_us_item_icon)).setImageResource(R.drawable.ic_remote_assistance);
            ((TextView) remoteAssistantLayout.findViewById(R.id.tv_contact_us_item_title)).setText(R.string.service_title_remote);
            ((TextView) remoteAssistantLayout.findViewById(R.id.tv_contact_us_item_desc)).setText(R.string.contact_us_item_desc_remote_assistant);
            remoteAssistantLayout.setOnClickListener(this);
        }

        // Shows the main layout at once. Live chat and remote assistant depend on device support,
        // and remote assistant also needs the installed app.
        updateLayoutVisibility();
    }

    /**
     * Replaces the whole screen with the retry view. The retry click reloads regions and icons.
     */
    private void showNoNetwork() {
        dismissProgressDialog();
        noNetworkLayout.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
    }

    private void updateLayoutVisibility() {
        noNetworkLayout.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        if (DeviceUtils.isChatSupported()) {
            liveChatLayout.setVisibility(View.VISIBLE);
            if (DeviceUtils.isAppInstalled(getActivity(), "com.rsupport.rs.activity.tcl")) {
                remoteAssistantLayout.setVisibility(View.VISIBLE);
            } else {
                remoteAssistantLayout.setVisibility(View.GONE);
            }
        } else {
            liveChatLayout.setVisibility(View.GONE);
            remoteAssistantLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Starts both background loads and then decides how to find the country. With location off,
     * locating counts as finished at once and the default spinners are built as soon as regions
     * are loaded.
     */
    @Override
    public void requestData() {
        super.requestData();
        showProgressDialog();
        loadRegions();
        loadCountryIcons();

        // Written by onLocationResolved on an earlier visit. The timeout path and the region task
        // use it when no fresh fix arrives.
        lastLocatedCode = PrefsUtils.loadPrefString(activity, "SP_LAST_LOCATED_COUNTRY");
        Log.d("mnolan", " Contact us last located code: " + lastLocatedCode);
        NLog.i(TAG, "lastLocatedCode." + lastLocatedCode);

        if (LocationSettingsUtil.isLocationEnabled(activity)) {
            NLog.i(TAG, "Location is on. Request permission to locate.");
            Log.d("Ella", "Location is on. Request permission to locate.");
            requestLocationPermission();
        } else {
            NLog.i(TAG, "Location is not on. Show spinner directly.");
            Log.d("Ella", "Location is not on. Show spinner directly.");
            showNotSelectedHint();
            // Marking location finished here lets ContactRegionTask.onSuccess build the spinners
            // if regions arrive later.
            locationFinished = true;
            if (regionsLoaded) {
                loadDefaultCountries();
                dismissProgressDialog();
            }
        }
    }

    private void loadCountryIcons() {
        new CountryIconTask().executeOnSerialExecutor();
    }

    /**
     * The hint and the option list are shown alternately; showContent reverses this.
     */
    private void showNotSelectedHint() {
        contentScrollView.setVisibility(View.GONE);
        notSelectedHint.setVisibility(View.VISIBLE);
    }

    private void showContent() {
        contentScrollView.setVisibility(View.VISIBLE);
        notSelectedHint.setVisibility(View.GONE);
    }

    private void requestLocationPermission() {
        // The action is created in onCreate, so this is a no-op only if called before onCreate.
        if (locationPermissionAction != null) {
            locationPermissionAction.run();
        }
    }

    /**
     * Only positions are saved, not names. Restoring them depends on the region task rebuilding
     * the lists in the same order, with the title row appended at the end.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        int continentPosition = continentSpinner.getSelectedItemPosition();
        int countryPosition = countrySpinner.getSelectedItemPosition();

        outState.putInt(BUNDLE_KEY_CONTINENT_POSITION, continentPosition);
        outState.putInt(BUNDLE_KEY_COUNTRY_POSITION, countryPosition);
    }

    /**
     * Pending timeout and restart messages are removed so they cannot start or stop locating after
     * the fragment is gone. Then the listener is unregistered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationHandler.hasMessages(MSG_LOCATION_TIME_OUT)) {
            locationHandler.removeMessages(MSG_LOCATION_TIME_OUT);
        }
        if (locationHandler.hasMessages(MSG_RESTART_LOCATION)) {
            locationHandler.removeMessages(MSG_RESTART_LOCATION);
        }
        NLog.d(TAG, "===onDestory stopLocService");
        stopLocationService();
    }


    @Override
    public void onClick(View v) {
        // Rows are told apart by view id; all of them share this listener.
        int id = v.getId();
        if (id == R.id.item_layout_hotline) {
            openHotline();
            NLog.i(TAG, "------hotline on click");
        } else if (id == R.id.item_layout_email) {
            openEmail();
            NLog.i(TAG, "------email on click");
        } else if (id == R.id.item_layout_repair_center) {
            openRepairCenter();
            NLog.i(TAG, "------repair center on click");
        } else if (id == R.id.item_layout_live_chat) {
            if (fEasyTracker != null) {
                fEasyTracker.send(MapBuilder.createEvent("界面点击",
                        "聊天模块点击", "聊天模块点击", null).build());
            }
            openLiveChat();
            NLog.i(TAG, "------live chat on click");
        } else if (id == R.id.item_layout_remote_assistant) {
            if (fEasyTracker != null) {
                fEasyTracker.send(MapBuilder.createEvent("界面点击",
                        "支持模块点击", "支持模块点击", null).build());
            }
            openRemoteAssistant();
            NLog.i(TAG, "------remote assistant on click");
        } else if (id == R.id.tv_no_network_retry) {
            showProgressDialog();
            loadRegions();
            loadCountryIcons();
            NLog.i(TAG, "------retry on click");
        }
    }

    private void openHotline() {
        // Passes the region and country codes set by the spinner callbacks; they are null if
        // nothing has been selected yet.
        HotlineListFragment.launch(activity, selectedRegionCode, selectedCountryCode);
    }

    private void openEmail() {
        // Opens the report screen with this fixed tab argument.
        AddReportTabFragment.launch(activity, 1048577);
    }

    private void openRepairCenter() {
        GlobalSitListFragment.launch(activity, selectedRegionCode, selectedCountryCode);
    }

    /**
     * Opens the chat page in whatever app handles VIEW for the URL. Any failure, such as no
     * matching activity, is ignored.
     */
    private void openLiveChat() {
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(getChatUrl());
            intent.setData(content_url);
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    /**
     * Chooses by substring of the locale language: a language containing "es" gets the Spanish
     * page, one containing "pt" the Portuguese page, and every other language the English one. For
     * example, "pt" gives languageCode=pt.
     */
    private String getChatUrl() {
        String lang = getResources().getConfiguration().locale.getLanguage();
        String url;
        if (lang.contains("es")) {
            url = "http://chat.support.example/visitor/index?languageCode=es";
        } else if (lang.contains("pt") ) {
            url = "http://chat.support.example/visitor/index?languageCode=pt";
        } else {
            url = "http://chat.support.example/visitor/index?languageCode=en";
        }
        return url;
    }

    public void openRemoteAssistant() {
        // Checked again here because the row's click handler only exists when the app was
        // installed at view setup, and the app may have been removed since.
        if (DeviceUtils.isAppInstalled(GlobalContext.getInstance(), "com.rsupport.rs.activity.tcl")) {
            try {
                DeviceUtils.launchActivity("com.rsupport.rs.activity.tcl",
                        "com.rsupport.rs.activity.edit.IntroActivity",
                        getActivity()
                );

            } catch (Exception e) {

                e.printStackTrace();
            }

            // The transition is applied even when the launch threw, because the exception is only
            // printed.
            getActivity().overridePendingTransition(R.anim.activity_open_in_anim, R.anim.activity_close_out_anim);
        }

    }


    /**
     * Removes the previous listener before requestLocation creates and registers a new one.
     * Otherwise the old listener would keep receiving updates with no way to remove it.
     */
    private void startLocationService() {
        Log.d("rvk_location", "start location service");
        NLog.d(TAG, "===startLocService stopLocService");
        stopLocationService();
        Log.d("Ella", "===startLocService");
        requestLocation();
    }

    /**
     * Seeds lastLocation from the providers' cached fixes only when it holds no usable fix,
     * preferring the newer of the two. For example, a GPS time of 1000 and a network time of 2000
     * pick the network fix. A usable seed is also written to coordinates and preferences.
     */
    private void requestLocation() {
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location location_gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location location_network = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (!isValidLocation(lastLocation)) {
            if (isValidLocation(location_gps) && isValidLocation(location_network)) {
                lastLocation = (location_network.getTime() > location_gps.getTime() ? location_network : location_gps);
                Log.d("rvk_location", "gps time :" + location_gps.getTime() + "network time :" + location_network.getTime());
            } else if (isValidLocation(location_network)) {
                lastLocation = location_network;
                Log.d("rvk_location", "network time :" + location_network.getTime());
            } else if (isValidLocation(location_gps)) {
                lastLocation = location_gps;
                Log.d("rvk_location", "gps time :" + location_gps.getTime());
            } else {
                Log.d("rvk_location", "old location is null");
            }
            if (isValidLocation(lastLocation)) {
                coordinates = new double[]{
                        lastLocation.getLongitude(), lastLocation.getLatitude()
                };

                saveLocation();
                Log.d("rvk_location", "save old location to xml file");
            }
        }
        // A new listener is created on each call. The field always holds the one that
        // stopLocationService will remove.
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (isValidLocation(lastLocation)) {
                    // Distance in metres from the reference fix. It stays -1 while no reference
                    // exists.
                    lastDistance = lastLocation.distanceTo(location);
                }

                Log.d("rvk_location", "distance between two locations is " + lastDistance);

                // Any fix cancels the timeout, so the timeout fallback never runs once a fix has
                // arrived.
                if (locationHandler.hasMessages(MSG_LOCATION_TIME_OUT)) {
                    locationHandler.removeMessages(MSG_LOCATION_TIME_OUT);
                }

                if (isValidLocation(location)) {
                    Log.d("rvk_location", "GoogleLocation, onLocationChanged!\nnew location time :" + location.getTime());
                }

                // A jump of more than 100 m saves the new coordinates. restoreLocation first
                // reloads the previously saved point into lastLocation, so the comparison after
                // the sixty-second restart is still against that earlier point.
                if (lastDistance > 100) {
                    coordinates = new double[]{
                            location.getLongitude(), location.getLatitude()
                    };
                    restoreLocation();
                    saveLocation();
                    stopLocationService();
                    locationHandler.sendEmptyMessageDelayed(MSG_RESTART_LOCATION, RESTART_DELAY_TIME);
                    Log.d("rvk_location", "the location has changed too much ,so restart location service after " + RESTART_DELAY_TIME + "mills");
                } else if (lastDistance >= 0) {
                    stopLocationService();
                    Log.d("rvk_location", "the new location can be used ,so stop the location service");
                } else {
                    coordinates = new double[]{
                            location.getLongitude(), location.getLatitude()
                    };
                    lastLocation = location;
                    saveLocation();
                    Log.d("rvk_location", "old location is null,distance = -1,save current location");
                }

                // Every branch ends here, but only the first fix geocodes coordinates and builds
                // the spinners; later fixes of a restarted or ongoing listener leave them as they
                // are.
                onLocationResolved();
                NLog.i(TAG, "Location changed. Latitude: " + coordinates[1] + "; Longitude: " + coordinates[0] + "; Country code: " + lastLocatedCode);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                NLog.i(TAG, "Status changed.");
                Log.d("Ella", "GoogleLocation, onStatusChanged");
            }

            @Override
            public void onProviderEnabled(String provider) {
                NLog.i(TAG, "onProviderEnabled");
                Log.d("Ella", "GoogleLocation, onProviderEnabled");
            }

            @Override
            public void onProviderDisabled(String provider) {
                NLog.i(TAG, "onProviderDisabled");
                Log.d("Ella", "GoogleLocation, onProviderDisabled");
            }
        };

        // The fused provider is used when enabled. Otherwise network and GPS are both registered
        // with the same listener, and the first fix from either one counts.
        if(locationManager.isProviderEnabled("fused")) {
            locationManager
                    .requestLocationUpdates("fused", MIN_TIME, MIN_DISTANCE,
                            locationListener);

            NLog.v(TAG, "mLocationManager requestLocationUpdates FUSED_PROVIDER");
            Log.d("Ella", "mLocationManager requestLocationUpdates FUSED_PROVIDER");
        } else {
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME, MIN_DISTANCE,
                        locationListener);
                NLog.v(TAG, "mLocationManager requestLocationUpdates NETWORK_PROVIDER");
                Log.d("Ella", "mLocationManager requestLocationUpdates NETWORK_PROVIDER");
            }

            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, MIN_DISTANCE,
                        locationListener);
                NLog.v(TAG, "mLocationManager requestLocationUpdates GPS_PROVIDER");
                Log.d("Ella", "mLocationManager requestLocationUpdates GPS_PROVIDER");
            }
        }
    }

    private void stopLocationService() {
        // Nothing to remove if requestLocation has never run.
        if(locationListener!=null && locationManager!=null){
            // removeUpdates needs a location permission. With neither fine nor coarse granted, the
            // method returns before removing the listener.
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            locationManager.removeUpdates(locationListener);
        }
        NLog.d(TAG, "Stop locating.");
        Log.d("Ella", "GoogleLocation, stop locating!");
        Log.d("rvk_location", "stop location service");
    }

    /**
     * Treats a missing fix, or one at exactly latitude 0 and longitude 0, as no fix. For example,
     * (0.0, 0.0) is invalid and (0.0, 2.35) is valid, because either coordinate above 1e-15 in
     * magnitude is enough.
     */
    private boolean isValidLocation(Location location) {
        if (location != null && (Math.abs(location.getLatitude()) > 0.000000000000001d
                || Math.abs(location.getLongitude()) > 0.000000000000001d)) {
            return true;
        } else {
            return false;
        }
    }


    // 1: hotline, 2: repair center, 3: both, 4: none
    private void updateOptionVisibility(int status) {
        // Takes the codes from getContactStatus. Any other value leaves the views unchanged.
        switch (status) {
            case 1:
                showContent();
                hotlineLayout.setVisibility(View.VISIBLE);
                repairCenterLayout.setVisibility(View.GONE);
                break;
            case 2:
                showContent();
                hotlineLayout.setVisibility(View.GONE);
                repairCenterLayout.setVisibility(View.VISIBLE);
                break;
            case 3:
                showContent();
                hotlineLayout.setVisibility(View.VISIBLE);
                repairCenterLayout.setVisibility(View.VISIBLE);
                break;
            case 4:
                showNotSelectedHint();
                hotlineLayout.setVisibility(View.GONE);
                repairCenterLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Failures are swallowed, for example when getActivity() is null after detaching, so a
     * detached fragment does not crash here.
     */
    private void showProgressDialog() {
        try {
            ProgressViewUtils.showUserButtonProgressDialog(activity, getActivity().getString(R.string.contact_us_locatin),
                    getActivity().getString
                            (R.string.dialog_cancel), true);
        } catch (Exception e) {

        }

    }

    public void dismissProgressDialog() {
        try {
            ProgressViewUtils.dismissNormalProgressDialog();
        } catch (Exception e) {

        }
    }

    /**
     * Uses the application context, so the toast works even if the fragment has been detached.
     */
    private void showLocationFailedHint(Context c) {
        Toast.makeText(c, R.string.location_failed_hint, Toast.LENGTH_LONG).show();
    }

    /**
     * Each run appends to the region and country collections; onSuccess reads them after the
     * background pass.
     */
    private void loadRegions() {
        new ContactRegionTask().execute();
    }

    /**
     * Picks the spinner positions in priority order: saved positions, then the located region and
     * country, and otherwise positions equal to the list sizes. With 5 regions and 8 countries,
     * indices 5 and 8 select the title row and footer row that setupSpinner appends, so nothing is
     * chosen yet.
     */
    private void restoreSelection(List<String> countrys, String selectedObjectRegion, String selectedObjectCountry) {
        try {
            int regionSelectIndex;
            int countrySelectIndex;
            if (savedContinentPosition != -1 && savedCountryPosition != -1) {
                regionSelectIndex = savedContinentPosition;
                countrySelectIndex = savedCountryPosition;

                // Use the saved positions with the country list of the saved region;
                // if the saved region is the region title, select the first country.
                String regionName = regionNames.get(regionSelectIndex);
                // The saved region position decides which country list is shown, replacing the
                // list passed in. The title row's list holds only the single country title.
                countrys = translatedCountriesByRegion.get(regionName);
                String regionTitle = getString(R.string.country_region_title);
                if (regionTitle.equals(regionName)) {
                    countrySelectIndex = 0;
                }
            } else if (!TextUtils.isEmpty(selectedObjectRegion) && !TextUtils.isEmpty(selectedObjectCountry)) {
                // regionNames holds translated names, so the located original region is translated
                // before searching. The country position is found the same way in the translated
                // country list.
                regionSelectIndex = regionNames.indexOf(ContactNameTranslator.getInstance().toTranslatedRegion(selectedObjectRegion, getActivity()));

                // Try two types of format
                String country = countryNameByCode.get(selectedObjectCountry.toUpperCase());
                if (TextUtils.isEmpty(country)) {
                    country = countryNameByCode.get(selectedObjectCountry.toLowerCase());
                }

                countrySelectIndex = countrys.indexOf(ContactNameTranslator.getInstance().toTranslatedCountry(country, getActivity()));
            } else {
                regionSelectIndex = regionNames.size();
                countrySelectIndex = countrys.size();
            }

            // The region spinner is set up first because the country callback reads regionNames at
            // selectedContinentIndex.
            setupSpinner(regionNames, regionType, regionSelectIndex);
            setupSpinner(countrys, "", countrySelectIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh adapter each time. The region spinner gets its title row appended only on a
     * fresh screen, because on a restored screen the region task has already added it. The country
     * spinner always gets the footer row. Both get selected text, which the adapter shows over the
     * current item.
     */
    private void setupSpinner(List<String> resours, String type, int selectPosition) {
        CountrySelectAdapter sp = new CountrySelectAdapter(getActivity(), R.layout.item_spinner_select_dialog, R.id.left_item_tv);
        sp.addAll(resours);
        sp.setDropDownViewResource(R.layout.drop_item_select_dialog);

        if (TextUtils.equals(type, regionType)) {
            // A selection inside the region list fires onItemSelected; mark it so that it does not reset the country spinner.
            if (regionNames != null && selectPosition < regionNames.size()) {
                // Only a real region position sets the flag. The next continent callback for a
                // real region uses it up instead of resetting the country spinner that
                // restoreSelection is about to build.
                pendingRegionReset = true;
            }

            // To make the state retore consistent, we add this tag only if there is no saved state.
            if (!restoredFromState) {
                sp.add(getString(R.string.country_region_title));
            }
            continentSpinner.setAdapter(sp);
            continentSpinner.setSelection(selectPosition);
            sp.setSelectedText(getString(R.string.country_region_title));
            continentSpinner.setOnItemSelectedListener(this);
        } else {
            sp.add(getString(R.string.country_or_region));
            // The footer is highlighted here and later enabled by resetCountrySpinner; its
            // behaviour is in CountrySelectAdapter.
            sp.highlightFooter();
            countrySpinner.setAdapter(sp);
            countrySpinner.setSelection(selectPosition);
            sp.setSelectedText(getString(R.string.country_or_region));
            countrySpinner.setOnItemSelectedListener(this);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Continent positions at or past regionNames.size() are the title row and are ignored. For
        // a real region, the selection updates the region fields and usually refills the country
        // spinner.
        if (R.id.sp_continent == parent.getId()) {
            if (position < regionNames.size()) {
                selectedContinentIndex = position;
                selectedRegion = regionNames.get(selectedContinentIndex);
                selectedRegionCode = regionCodeByName.get(ContactNameTranslator.getInstance().toOriginalRegion(selectedRegion, getActivity()));

                // isSelectByCountry is set when a country pick forced the continent to position 0.
                // That callback only clears the flag, so the user's country is not replaced by the
                // first one.
                if (!((CountrySelectAdapter) continentSpinner.getAdapter()).isSelectByCountry()) {
                    ((CountrySelectAdapter) continentSpinner.getAdapter()).setSelectedText("");
                    if (pendingRegionReset) {
                        pendingRegionReset = false;
                    } else {
                        resetCountrySpinner("");
                    }
                } else {
                    ((CountrySelectAdapter) continentSpinner.getAdapter()).setSelectByCountry(false);
                }
            }
        } else if (R.id.sp_country_region == parent.getId()) {
            // Country positions index the translated list of the current region. A position at or
            // past its size is the footer row and changes nothing.
            String regionName = regionNames.get(selectedContinentIndex);
            List<String> s = translatedCountriesByRegion.get(regionName);
            try {
                if (position < s.size()) {
                    // While the region spinner still shows its title, picking a country moves the
                    // region spinner to the first region and marks the change as country-driven.
                    if (TextUtils.equals(((CountrySelectAdapter) continentSpinner.getAdapter()).getSelectedText(), getString(R.string.country_region_title))) {
                        continentSpinner.setSelection(0);
                        ((CountrySelectAdapter) continentSpinner.getAdapter()).setSelectByCountry(true);
                        ((CountrySelectAdapter) continentSpinner.getAdapter()).setSelectedText("");
                    }
                    selectCountry(position);
                    updateOptionVisibility(getContactStatus());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Any type other than regionType refills the country adapter with the current region's
     * countries. It then selects the first one and updates the option rows. For example, choosing
     * the third region shows that region's list with its first country selected.
     */
    private void resetCountrySpinner(String type) {
        if (!TextUtils.equals(type, regionType)) {
            CountrySelectAdapter sp = (CountrySelectAdapter) countrySpinner.getAdapter();
            sp.clear();
            String regionName = regionNames.get(selectedContinentIndex);
            sp.addAll(translatedCountriesByRegion.get(regionName));
            sp.enableFooter();
            sp.notifyDataSetChanged();

            countrySpinner.setSelection(0);
            selectCountry(0);
            updateOptionVisibility(getContactStatus());
        }
    }

    /**
     * Uses the spinner index directly on the bean list. This works because both lists were built
     * in the same order in ContactRegionTask. A region with no bean list, such as the title row,
     * clears the selected bean, so the status becomes 4.
     */
    private void selectCountry(int index) {
        if (!TextUtils.isEmpty(selectedRegion)) {
            List<ContactCountryBean> regionCountryBeans = countriesByRegion.get(ContactNameTranslator.getInstance().toOriginalRegion(selectedRegion, getActivity()));
            if (regionCountryBeans == null) {
                selectedCountryBean = null;
                return;
            }
            selectedCountryBean = regionCountryBeans.get(index);
            selectedCountry = selectedCountryBean.getCountryName();
            selectedCountryCode = selectedCountryBean.getCountryCode();
            loadCountryFlag();
            NLog.d(TAG, "currentRegion:" + selectedRegion);
            NLog.d(TAG, "currentRegionCode:" + selectedRegionCode);
            NLog.d(TAG, "currentCountry:" + selectedCountry);
            NLog.d(TAG, "currentCountryCode:" + selectedCountryCode);
        }
    }


    /**
     * Maps the bean status to the codes used by updateOptionVisibility. No bean or an unknown
     * status gives 4, which hides both rows.
     */
    private int getContactStatus() {
        if (selectedCountryBean != null) {
            if (TextUtils.equals(selectedCountryBean.getStatus(), ContactCountryBean.STATUS_HOTLINE)) {
                return 1;
            } else if (TextUtils.equals(selectedCountryBean.getStatus(), ContactCountryBean.STATUS_REPAIRECENTER)) {
                return 2;
            } else if (TextUtils.equals(selectedCountryBean.getStatus(), ContactCountryBean.STATUS_BOTH)) {
                return 3;
            }
        }

        return 4;
    }


    /**
     * Fetches regions with service-first caching and builds every name and code map on the worker
     * thread. Names and codes are trimmed. Exceptions are only printed, so onSuccess still runs,
     * and empty results lead to the no-network view.
     */
    class ContactRegionTask extends WorkTask<Void, Void, Void> {

        @Override
        public Void workInBackground(Void... params) throws TaskException {
            Long time = System.currentTimeMillis();
            try {
                ContactRegionResult contactRegionResult = ServicesLogic.create(ABizLogic.CacheMode.servicePriority).getContactRegion();
                // Each country is stored in both directions (name to code and code to name),
                // together with its translated name for the spinner.
                regionBeans = contactRegionResult.getData();
                for (ContactRegionBean element : regionBeans) {
                    String regionName = element.getRegionName().trim();
                    String translatedRegionName = ContactNameTranslator.getInstance().translateRegionName(regionName);
                    countriesByRegion.put(regionName, element.getCountryList());
                    regionCodeByName.put(regionName, element.getRegionCode().trim());
                    regionNames.add(translatedRegionName);


                    List<String> translatedCountryNames = new ArrayList<>();
                    for (ContactCountryBean contactCountryBean : element.getCountryList()) {
                        String countryName = contactCountryBean.getCountryName().trim();
                        String translatedCountryName = ContactNameTranslator.getInstance().toTranslatedCountry(countryName,getActivity());
                        translatedCountryNames.add(translatedCountryName);

                        String countryCode = contactCountryBean.getCountryCode().trim();
                        countryCodeByName.put(countryName, countryCode);
                        countryNameByCode.put(countryCode, countryName);
                    }

                    translatedCountriesByRegion.put(translatedRegionName, translatedCountryNames);
                }
                // A restored screen gets the region title row and a one-item country title list at
                // the end here. This keeps the saved positions aligned with the lists that
                // setupSpinner built before the state was saved.
                if (restoredFromState) {
                    String regionTitle = getString(R.string.country_region_title);
                    String countryTitle = getString(R.string.country_or_region);
                    List<String> countryTitleList = new ArrayList<>(1);
                    countryTitleList.add(countryTitle);
                    regionNames.add(regionTitle);
                    translatedCountriesByRegion.put(regionTitle, countryTitleList);
                }
                NLog.d(TAG, "cast time :" + (System.currentTimeMillis() - time));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onSuccess(Void aVoid) {
            NLog.d(TAG, "==onSuccess ");
            super.onSuccess(aVoid);
            // An empty region list counts as a network failure.
            if (regionNames != null && regionNames.size() != 0) {
                updateLayoutVisibility();

                // selectedContinentIndex is 0 on a fresh screen, so the first region is
                // preselected in the fields even before the spinners exist.
                selectedRegion = regionNames.get(selectedContinentIndex);
                selectedRegionCode = regionCodeByName.get(ContactNameTranslator.getInstance().toOriginalRegion(selectedRegion, getActivity()));
                NLog.v(TAG, "===getcountryregion success mLocated is " + locationFinished);
                // When locating has already finished, this is the second path to complete, so it
                // builds the spinners. Otherwise the location path does it once regionsLoaded is
                // true below.
                if (locationFinished) {
                    if(!TextUtils.isEmpty(lastLocatedCode)){
                        String regionName = findRegionByCountryCode(lastLocatedCode);
                        if (regionCountries != null) {
                            restoreSelection(regionCountries, regionName, lastLocatedCode);
                        } else {
                            showNotSelectedHint();
                            loadDefaultCountries();
                        }
                    }else{
                        showNotSelectedHint();
                        loadDefaultCountries();
                    }
                    dismissProgressDialog();
                }
                // Set only after the branch above, so a location result arriving meanwhile cannot
                // also build the spinners from this pass.
                regionsLoaded = true;
            } else {
                showNoNetwork();
            }
        }

        @Override
        protected void onFailure(TaskException exception) {
            super.onFailure(exception);
            NLog.d(TAG, "==failed " + exception.getErrorMsg());
            showNoNetwork();
        }

        @Override
        protected void onPrepare() {
            super.onPrepare();
        }

        @Override
        protected void onFinished() {
            super.onFinished();
        }
    }

    /**
     * Searches each region's translated country list for the name matching the code, trying upper
     * and then lower case. On a match it stores that list in regionCountries and returns the
     * translated region name. If there is no match it returns the last key visited, or "" for an
     * empty map, and leaves regionCountries as it was.
     */
    private String findRegionByCountryCode(String countryCode) {
        String regionName = "";
        if (!TextUtils.isEmpty(countryCode)) {
            Set<Map.Entry<String, List<String>>> entryseSet = translatedCountriesByRegion.entrySet();

            for (Map.Entry<String, List<String>> entry : entryseSet) {
                regionName = entry.getKey();
                for (String element : entry.getValue()) {
                    String country = countryNameByCode.get(countryCode.toUpperCase());
                    if (TextUtils.isEmpty(country)) {
                        country = countryNameByCode.get(countryCode.toLowerCase());
                    }
                    NLog.d(TAG, "==country " + country);
                    NLog.d(TAG, "==element " + element);
                    // List entries are translated, so each one is converted back to its original
                    // name before comparing it with the name from countryNameByCode.
                    if (!TextUtils.isEmpty(country) && TextUtils.equals(country.trim(), ContactNameTranslator.getInstance().toOriginalCountry(element, getActivity()))) {
                        regionCountries = entry.getValue();
                        return regionName;
                    }
                }
            }
        }

        return regionName;
    }

    /**
     * Fallback when no usable country was located. It shows the first region's countries with both
     * title rows selected, or the saved positions, and shows a location-failed toast. A missing
     * list is treated as no network.
     */
    private void loadDefaultCountries() {
        List<String> countrys = translatedCountriesByRegion.get(regionNames.get(0));
        if (countrys == null) {
            showNoNetwork();
        } else {
            restoreSelection(countrys, null, null);
            showLocationFailedHint(GlobalContext.getInstance());
        }
    }


    /**
     * Fetches flag icon URLs with automatic cache mode, separately from the region list. Flags
     * shown before it finishes use a null map.
     */
    class CountryIconTask extends WorkTask<String, Void, CountryIconListBeans> {

        @Override
        public CountryIconListBeans workInBackground(String... params) throws TaskException {
            return ServicesLogic.create(ABizLogic.CacheMode.auto).getCountryIcons();
        }

        @Override
        protected void onSuccess(CountryIconListBeans iconListBeans) {
            handleCountryIcons(iconListBeans);
        }


        @Override
        protected void onFailure(TaskException exception) {
            super.onFailure(exception);
            showMessage(exception.getMessage());
        }

        protected void handleCountryIcons(CountryIconListBeans iconListBeans) {

            super.onSuccess(iconListBeans);
            // Accepts data that comes with code 0 or from the cache. Otherwise the previous map,
            // possibly null, is kept.
            if (null != iconListBeans && iconListBeans.data != null && (iconListBeans.code == 0 || iconListBeans.isCache())) {
                List<CountryIconBean> bList = iconListBeans.data;

                Map<String, String> relatedCountryIconUrl = buildIconUrlMap(bList);
                // buildIconUrlMap always returns a map, so accepted data always replaces
                // countryIconUrls.
                if (relatedCountryIconUrl != null) {
                    countryIconUrls = relatedCountryIconUrl;
                }
            }

        }
    }

    private void loadCountryFlag() {
        String contry = selectedCountry;
        if (!TextUtils.isEmpty(selectedCountry)) {
            // The two Belgium entries, as spelled here, share the flag stored under the plain
            // name.
            if ("Belgium (Fr)".equals(selectedCountry) || "Belgium  (Nl)".equals(selectedCountry)) {
                contry = "Belgium";
            }
        }

        String imgUrl = DeviceUtils.getCountryIconUrl(contry, countryIconUrls);
        loadFlag(flagImage, imgUrl);
    }

    /**
     * Shows the flag through the image loader with the options from initDisplayImageOptions. Any
     * load failure falls back to the default globe drawable.
     */
    private void loadFlag(ImageView view, String url) {
        try {
            ImageLoader.getInstance().displayImage(url, new ImageViewAware(view), displayImageOptions, new SimpleImageLoadingListener() {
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

    /**
     * Keyed by the bean's country name. A later bean with the same country overwrites an earlier
     * one.
     */
    public Map<String, String> buildIconUrlMap(List<CountryIconBean> beans) {

        Map<String, String> iconUrlMap = new HashMap<>();

        if (beans != null) {
            for (int i = 0; i < beans.size(); i++) {
                iconUrlMap.put(beans.get(i).country, beans.get(i).iconUrl);
            }
        }

        return iconUrlMap;
    }

    /**
     * Coordinates are stored as decimal strings, longitude first. restoreLocation parses them
     * back.
     */
    private void saveLocation() {
        PrefsUtils.savePrefString(activity, "SP_LONGITUDE", "" + coordinates[0]);
        PrefsUtils.savePrefString(activity, "SP_LATITUDE", "" + coordinates[1]);
        Log.d("Ella", "google location success, save latitude:" + coordinates[1] + "  ,longtitude:" + coordinates[0]);
    }

    /**
     * Reads the point saved by the previous saveLocation into lastLocation. "0" defaults give (0,
     * 0) if nothing was saved yet.
     */
    private void restoreLocation() {
        double longitude = Double.valueOf(PrefsUtils.loadPrefString(activity, "SP_LONGITUDE", "0"));
        double latitude = Double.valueOf(PrefsUtils.loadPrefString(activity, "SP_LATITUDE", "0"));
        lastLocation.setLongitude(longitude);
        lastLocation.setLatitude(latitude);
        Log.d("rvk_location", "get the old location from the xml file. latitude:" + lastLocation.getLatitude() + " longitude: " + lastLocation.getLongitude());
    }


    /**
     * Asks for one address and returns its country code. An IOException or no address gives "".
     */
    private String reverseGeocode(double lat, double lon) {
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

    /**
     * Marks location as finished even when no country is found, so later region loading builds the
     * spinners instead of waiting. Only the first fix does this; a later one, after a restart,
     * keeps the selection the user may have changed since.
     */
    private void onLocationResolved() {
        // Later fixes from a restarted listener return here, so a selection the user has changed
        // is not overwritten.
        if (locationFinished) {
            return;
        }
        locationFinished = true;
        // Geocoding runs synchronously inside the location callback. Latitude is passed first,
        // from index 1.
        lastLocatedCode = reverseGeocode(coordinates[1], coordinates[0]);
        Log.d("rvk_location", " init Spinner after location\n lastLocatedCode: " + lastLocatedCode + "\n mLoadRegionCountryed: " + regionsLoaded);
        Log.d("mnolan", " Contact us located code: " + lastLocatedCode);
        // An empty code, or "cn" in either case, is handled as no usable country, and the generic
        // flag is shown.
        if (TextUtils.isEmpty(lastLocatedCode) || "cn".equals(lastLocatedCode) || "CN".equals(lastLocatedCode)) {
            Log.d("rvk_location", "can't get the country information,need to change it manually");
            showNotSelectedHint();
            flagImage.setImageResource(R.drawable.ic_guojia_bg);
            if (regionsLoaded) {
                loadDefaultCountries();
                dismissProgressDialog();
            }
        } else {
            // Saved so the next visit can use it via requestData if no fix arrives before the
            // timeout.
            PrefsUtils.savePrefString(activity, "SP_LAST_LOCATED_COUNTRY", lastLocatedCode);
            if (regionsLoaded) {
                String regionName = findRegionByCountryCode(lastLocatedCode);
                // regionCountries null means the located code matched no loaded country, so the
                // default lists are shown.
                if (regionCountries == null) {
                    loadDefaultCountries();
                } else {
                    restoreSelection(regionCountries, regionName, lastLocatedCode);
                }
                dismissProgressDialog();
            }
        }
    }

}
