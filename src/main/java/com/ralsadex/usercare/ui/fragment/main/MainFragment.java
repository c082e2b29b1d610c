/*
 * Shows a home menu list with a header logo, and opens the FAQ, contact, feedback, e-warranty,
 * hardware-test and device-info screens when rows are tapped. Row ids come from numeric settings
 * and are rebuilt on every resume, after each e-warranty download and on each status-change
 * broadcast. E-warranty activation is tracked as a status key read and written through EcardUtils;
 * checkEcardStatus, the click handler and EcardDownloadTask move that key between states. A
 * user-manual task and a FAQ-category fetch run on each data request and cache their results. The
 * activity field, set in addHeadView, is the context most of these steps use.
 */
package com.ralsadex.usercare.ui.fragment.main;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.MapBuilder;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.ralsadex.common.imageloader.core.DisplayImageOptions;
import com.ralsadex.common.imageloader.core.assist.ImageScaleType;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.framework.util.PrefsUtils;
import com.ralsadex.library.common.context.GlobalContext;
import com.ralsadex.library.common.settings.SettingUtility;
import com.ralsadex.library.common.utils.SystemUtility;
import com.ralsadex.library.common.utils.ViewUtils;
import com.ralsadex.library.support.Inject.ViewInject;
import com.ralsadex.library.support.abiz.ABizLogic;
import com.ralsadex.library.support.task.TaskException;
import com.ralsadex.library.support.task.WorkTask;
import com.ralsadex.library.ui.adapter.ABaseAdapter;
import com.ralsadex.library.ui.fragment.AListFragment;
import com.ralsadex.library.ui.fragment.ARefreshFragment;
import com.ralsadex.usercare.app.AppEnvironment;
import com.ralsadex.usercare.app.MyApplication;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.advert.bean.Adbean;
import com.ralsadex.usercare.business.bean.MainTMenuItem;
import com.ralsadex.usercare.business.cache.UserCareDB;
import com.ralsadex.usercare.business.ecard.bean.EcardInfoBean;
import com.ralsadex.usercare.business.faq.FaqCategoryFetcher;
import com.ralsadex.usercare.business.faq.FaqCategoryUpdater;
import com.ralsadex.usercare.business.faq.FaqManager;
import com.ralsadex.usercare.business.faq.bean.FaqCatogryBean;
import com.ralsadex.usercare.business.language.LanguageManager;
import com.ralsadex.usercare.business.language.bean.LocaleInfoWithEn;
import com.ralsadex.usercare.business.manual.UserManualLogic;
import com.ralsadex.usercare.business.manual.bean.UserManualBean;
import com.ralsadex.usercare.ui.activity.ad.AdActivity;
import com.ralsadex.usercare.ui.activity.diagnose.HardwareDiagnoseActivity;
import com.ralsadex.usercare.ui.activity.ecard.EcardActivationGuideActivity;
import com.ralsadex.usercare.ui.activity.ecard.EcardDetailActivity;
import com.ralsadex.usercare.ui.activity.faq.FaqActivity;
import com.ralsadex.usercare.ui.activity.main.MainActivity;
import com.ralsadex.usercare.ui.adapter.TabViewPagerAdapter;
import com.ralsadex.usercare.ui.fragment.contactus.ContactUsFragmentBB;
import com.ralsadex.usercare.ui.fragment.phoneinfo.PhoneInfoSpecFragment;
import com.ralsadex.usercare.ui.fragment.services.AddReportTabFragment;
import com.ralsadex.usercare.util.CardPrefs;
import com.ralsadex.usercare.util.DeviceModelChecker;
import com.ralsadex.usercare.util.DeviceUtils;
import com.ralsadex.usercare.util.EcardUtils;
import com.ralsadex.usercare.util.FeatureSwitches;
import com.ralsadex.usercare.util.PermissionStorageUtils;
import com.ralsadex.usercare.util.SystemPropertyReader;
import com.ralsadex.usercare.util.thread.ThreadPool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Rows are MainTMenuItem values; the header added in addHeadView sits above them and takes list
 * position 0.
 */
public class MainFragment extends
        AListFragment<MainTMenuItem, ArrayList<MainTMenuItem>> implements
        AdapterView.OnItemClickListener {

    /**
     * Log tag for the e-warranty and banner messages; other logs pass literal tags.
     */
    private static final String TAG = "MainTFragment";

    private MainActivity mainActivity;
    private ListView listView;
    private FragmentManager fragmentManager;

    /**
     * Banner images are reloaded in onResume only while this is false; onDestroy sets it to true.
     */
    private boolean imagesReleased = true;
    /**
     * Index i holds the source of banner page i: reloadBannerImages pairs them by position and
     * cancelBannerImages cancels each entry's download.
     */
    private List<Uri> bannerUris = new ArrayList<>();
    /**
     * Filled on the UI thread by handleManualResult; onFinished copies it before the background
     * database write.
     */
    private List<UserManualBean.UserManualEntity> userManualEntities = new ArrayList<>();
    private boolean dataLoaded = false;
    /**
     * Advanced by rotateBanner and wrapped to the banner count before each increment.
     */
    private int bannerIndex = 0;
    /**
     * Set when a pending activation still needs READ_PHONE_STATE; the next phone-state broadcast
     * clears it and shows the waiting message once.
     */
    private boolean awaitingPermission = false;
    /**
     * True only between onResume and onPause, so a download that finishes while the screen is
     * hidden does not open another screen.
     */
    private boolean resumed = false;
    /**
     * Never reset in onStop, so the logo check in phoneStateReceiver runs for the first broadcast
     * only, for as long as this instance lives.
     */
    private boolean firstBroadcastHandled = false;
    private String currentVersion = "0.0.0";
    private String cachedText = "";
    BroadcastReceiver phoneStateReceiver;
    BroadcastReceiver phoneDeniedReceiver;
    Activity activity;
    /**
     * Id of the row whose divider MenuItemView hides; buildMenuItems sets it on every rebuild.
     */
    private int hiddenSplitMenuId;
    /**
     * Time of the last accepted row click, used for the 500 ms debounce in onItemClick.
     */
    long lastClickTime;
    private DisplayImageOptions imageOptions;
    private TabViewPagerAdapter bannerAdapter;
    private TextView titleView;
    private Typeface titleTypeface;
    private LinearLayout pageIndicator;
    private DeviceModelChecker helper;
    private ImageView defaultLogoView;
    private Handler bannerHandler;
    /**
     * Calls rotateBanner, which reposts this runnable, so banner rotation keeps itself going every
     * 6 seconds.
     */
    private Runnable bannerRotateRunnable = new Runnable() {
        @Override
        public void run() {
            rotateBanner();
        }
    };
    private List<Adbean> banners = new ArrayList<>();
    private EcardStatusReceiver ecardStatusReceiver;
    LocalBroadcastManager localBroadcastManager;

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @Override
    protected int inflateContentView() {

        return R.layout.fragment_mian_new;
    }

    @Override
    public void addHeadView(ListView listView) {
        // Both references come from the host; the cast throws ClassCastException unless the host
        // is a MainActivity.
        activity = getActivity();
        mainActivity = (MainActivity) getActivity();
        // The header is inflated without a parent, and initHeaderView wires its views before the
        // list takes it.
        View view = View.inflate(activity, R.layout.lay_main_header, null);
        initHeaderView(view);
        listView.addHeaderView(view);
    }

    @Override
    protected void layoutInit(LayoutInflater inflater, Bundle savedInstanceSate) {
        // The base class sets up the list first, so getListView below returns a live view.
        super.layoutInit(inflater, savedInstanceSate);
        listView = getListView();
        // Position arguments include the header, so position 0 is the header row rather than the
        // first menu row.
        listView.setOnItemClickListener(this);
        fragmentManager = getFragmentManager();
        listView.setDivider(null);
        helper = new DeviceModelChecker();
        initImageOptions();
        // Runs once per view creation to correct the stored activation status before the menu is
        // first built.
        checkEcardStatus();
    }

    @Override
    protected void requestData(ARefreshFragment.RefreshMode type) {
        // The manual fetch runs asynchronously; its result is applied in
        // UserManualTask.handleManualResult.
        new UserManualTask().execute();
        // When ads are off or the phone permission is missing, the logo is shown at once instead
        // of waiting for the phone-state broadcast.
        if (!FeatureSwitches.isAdvertisementDisplayEnabled() || !PermissionStorageUtils.hasPhoneStatePermission()) {
            showDefaultLogo();
        }
        loadFaqCategories();
    }

    private void showDefaultLogo() {
        // Swaps the header image only for this build flag; otherwise the image set in
        // initHeaderView stays.
        if (FeatureSwitches.isTclForIndia()) {
            defaultLogoView.setImageResource(R.drawable.tcl_log);
        }
        defaultLogoView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        NLog.d("Kai", "MainFragment onStart  begin: "
                + System.currentTimeMillis());
        // The tracker is inherited and may be null, so every analytics send in this class is
        // guarded.
        if (null != fEasyTracker) {
            fEasyTracker.send(MapBuilder.createAppView()
                    .set("&cd", "首页").build());
        }
        // A new receiver is registered on each start; onStop unregisters this same instance, so
        // starts and stops must stay paired.
        ecardStatusReceiver = new EcardStatusReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ralsadex.usercare.ECARD_ACTIVATION_STATUS_CHANGED");
        activity.registerReceiver(ecardStatusReceiver, intentFilter);
        // Fresh receiver objects are created before each local registration, so onStop unregisters
        // exactly the ones registered here.
        createReceivers();
        // Local broadcasts reach only receivers in this process, so other apps cannot trigger
        // these handlers.
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        localBroadcastManager.registerReceiver(phoneStateReceiver,
                new IntentFilter("com.ralsadex.usercare.READ_PHONE_STATE"));
        localBroadcastManager.registerReceiver(phoneDeniedReceiver,
                new IntentFilter("com.ralsadex.usercare.READ_PHONE_DENIED"));
        NLog.d("Kai", "MainFragment onStart  end  : " + System.currentTimeMillis());
    }

    private void createReceivers() {
        phoneStateReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null
                        && "com.ralsadex.usercare.READ_PHONE_STATE".equals(intent.getAction())) {
                    NLog.i("Kai", "receive broadcast action:"
                            + intent.getAction() + ",    DownloadECardTask.execute!");

                    // Shows the waiting message only for the click that asked for the permission,
                    // and only once.
                    if (awaitingPermission) {
                        awaitingPermission = false;
                        showMessage(R.string.ecard_waiting_to_connect_to_server);
                    }
                    // When offline, only the status is stored, and no download starts until a
                    // later broadcast or check.
                    if (!NetworkHelper.sharedHelper().isNetworkAvailable()) {
                        EcardUtils.setActivationStatus(activity, "awaiting_server_response");
                    } else {
                        new EcardDownloadTask().execute();
                    }
                }
                if (!firstBroadcastHandled) {
                    if (!FeatureSwitches.isAdvertisementDisplayEnabled() || !PermissionStorageUtils.hasPhoneStatePermission()) {
                        showDefaultLogo();
                    }
                    firstBroadcastHandled = true;
                }
            }
        };
        // Handles refusal of the phone permission; it shows the logo only when ads are turned off.
        phoneDeniedReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null && "com.ralsadex.usercare.READ_PHONE_DENIED".equals(intent.getAction())) {
                    Log.d("readphone", "on Receive. permission denied");
                    if (!FeatureSwitches.isAdvertisementDisplayEnabled()) {
                        showDefaultLogo();
                    }
                }
            }
        };
    }


    @Override
    public void onStop() {
        // Banner requests are cancelled before the base stop, so downloads do not outlive the
        // visible screen.
        if (FeatureSwitches.isAdvertisementDisplayEnabled())
            cancelBannerImages();
        super.onStop();
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so this
        // depends on onStart having run first.
        activity.unregisterReceiver(ecardStatusReceiver);
        localBroadcastManager.unregisterReceiver(phoneStateReceiver);
        localBroadcastManager.unregisterReceiver(phoneDeniedReceiver);

    }

    @Override
    protected ABaseAdapter.AbstractItemView<MainTMenuItem> newItemView() {
        return new MenuItemView();
    }


    @Override
    public void onResume() {
        // Set before the base call so any result delivered during the resume already sees the
        // screen as active.
        resumed = true;
        if (FeatureSwitches.isAdvertisementDisplayEnabled() && !imagesReleased) {
            reloadBannerImages();
        }
        super.onResume();
        Log.d("Kai", "MainFragment onResume begin: "
                + System.currentTimeMillis());
        // Rebuilt on every resume so rows reflect the current manual flag and e-warranty status.
        ArrayList<MainTMenuItem> buildMenuItems = buildMenuItems();
        setItems(buildMenuItems);
        Log.d("Kai", "MainFragment onResume end  : "
                + System.currentTimeMillis());
    }

    @Override
    public void onPause() {
        resumed = false;
        Log.d("Kai", "MainFragment onPause ");
        super.onPause();
    }


    @Override
    public void onDestroy() {
        if (FeatureSwitches.isAdvertisementDisplayEnabled()) {
            imagesReleased = true;
            Log.d("Picasso", "MainFragment onDestroy");
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        NLog.i("daa", "arg2:::" + arg2);
        long currentTimeMillis = System.currentTimeMillis();
        // For example, with a click accepted at 1000 ms, a tap at 1400 ms is ignored (400 < 500)
        // and lastClickTime stays 1000, so a tap at 1500 ms is accepted.
        if (currentTimeMillis - lastClickTime >= 500l) {
            lastClickTime = currentTimeMillis;
            // The list's adapter wraps the header, and the header position yields null because it
            // was added without data, which the null check below skips.
            final MainTMenuItem menuItem = (MainTMenuItem) arg0.getAdapter()
                    .getItem(arg2);
            if (menuItem != null) {
                // The cases are fixed literals, while buildMenuItems takes row ids from settings,
                // so a tapped row acts only when its setting equals one of these values.
                switch (menuItem.menuId) {
                    case 10001:
                        if (null != fEasyTracker) {
                            fEasyTracker.send(MapBuilder
                                    .createEvent("界面点击", "FAQ点击", "FAQ点击", null)
                                    .build());
                        }
                        Intent faqintent = new Intent(activity, FaqActivity.class);
                        startActivity(faqintent);
                        break;
                    case 10002:
                        if (null != fEasyTracker) {
                            fEasyTracker.send(MapBuilder
                                    .createEvent("界面点击", "联系我们模块点击",
                                            "联系我们模块点击", null).build());
                        }
                        ContactUsFragmentBB.launch(activity);
                        break;
                    case 10003:
                        if (null != fEasyTracker) {
                            fEasyTracker.send(MapBuilder
                                    .createEvent("界面点击", "用户反馈模块点击次",
                                            "用户反馈模块点击次", null).build());
                        }
                        if (activity != null) {
                            AddReportTabFragment.launch(activity, 1048578);
                        }
                        break;
                    case 10004:
                        if (null != fEasyTracker) {
                            fEasyTracker.send(MapBuilder
                                    .createEvent("界面点击", "联系我们模块点击",
                                            "联系我们模块点击", null).build());
                        }
                        // The e-warranty row goes through the status checks in
                        // handleEcardMenuClick rather than opening a screen directly.
                        handleEcardMenuClick();
                        break;
                    case 10005:
                        if (null != fEasyTracker) {
                            fEasyTracker.send(MapBuilder
                                    .createEvent("界面点击", "硬件检测模块点击",
                                            "硬件检测模块点击", null).build());
                        }
                        HardwareDiagnoseActivity.start(getActivity());
                        break;

                    case 10006:
                        if (null != fEasyTracker) {
                            fEasyTracker.send(MapBuilder
                                    .createEvent("界面点击", "手机信息功能点击",
                                            "手机信息功能点击", null).build());
                        }
                        PhoneInfoSpecFragment.start(getActivity());
                        break;
                    default:
                        break;

                }
            }
        }
    }

    /**
     * Opens the warranty detail screen with a fixed source marker; it does nothing once the
     * fragment has no activity.
     */
    private void openEcardDetail() {
        if (activity != null) {
            Intent intent = new Intent(activity, EcardDetailActivity.class);
            intent.putExtra("start_detail_activity_type",
                    "start_detail_activity_from_slide_menu");
            startActivity(intent);
        }
    }

    private void openEcardActivation() {
        if (activity != null) {
            Intent activateIntent = new Intent(activity, EcardActivationGuideActivity.class);
            activateIntent.putExtra("ecardFromType", 2);
            startActivity(activateIntent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Activity activity = getActivity();
        if (resultCode == activity.RESULT_OK) {
            Toast.makeText(getActivity(), "fragment OK", Toast.LENGTH_SHORT)
                    .show();
        } else {
            Toast.makeText(getActivity(), "fragment cancle",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the menu rows and sets hiddenSplitMenuId as a side effect. The result holds the
     * feedback row, then the e-warranty row on supported devices, then the hardware and
     * device-info rows.
     */
    private ArrayList<MainTMenuItem> buildMenuItems() {
        ArrayList<MainTMenuItem> item = new ArrayList<>();
        Set<String> languageShortNames = DeviceUtils.getFaqLanguages();
        String currentLanguage = DeviceUtils.getCurrentLanguage();
        // FAQ content counts as available only when the current language code is in the FAQ
        // language set.
        boolean sHasUserFaq = languageShortNames.contains(currentLanguage);
        boolean sHasUserManual = PrefsUtils.loadPrefBoolean(activity, "hasUserManual", false);
        Log.d("Kai", "currentLanguage shortName:" + currentLanguage + " ,sHasUserFaq:" + sHasUserFaq + " ,sHasUserManual:" + sHasUserManual);
        item.clear();
        // Polls every 10 ms until settings are initialized so the parseInt calls below read loaded
        // values; an interrupt is logged and polling continues.
        while (!SettingUtility.SETTING_MAP_INIT){
            try {
                Thread.sleep(10);
                NLog.i("MainTFragment", "Settings not ready. Awaiting...");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Each setting must hold a decimal integer, or parseInt throws NumberFormatException.
        int faqId = Integer.parseInt(SettingUtility.getStringSetting("faq"));
        int contactId = Integer.parseInt(SettingUtility.getStringSetting("contact"));
        int feedbackId = Integer.parseInt(SettingUtility.getStringSetting("feedback"));
        int eWarrantyId = Integer.parseInt(SettingUtility.getStringSetting("e_warranty"));
        int hardwareId = Integer.parseInt(SettingUtility.getStringSetting("hardware"));
        int deviceInfoId = Integer.parseInt(SettingUtility.getStringSetting("device_info"));
        // By default the FAQ row's divider is hidden; the branches below move it to the contact
        // row when neither manual nor FAQ content exists.
        hiddenSplitMenuId = faqId;
        // The two branches differ only in the row color: the FAQ color or transparent.
        if (DeviceUtils.useFaqMenuColor()) {
            if (sHasUserManual && sHasUserFaq) {
                item.add(new MainTMenuItem(R.drawable.ic_manual_faq, SystemUtility
                        .getString(R.string.main_tutorial_sub),
                        SystemUtility.getString(R.string.manul_faq),
                        SystemUtility.getColor(R.color.menu_faq_color), faqId));
            } else if (!sHasUserManual && sHasUserFaq) {
                item.add(new MainTMenuItem(R.drawable.ic_manual_faq, SystemUtility
                        .getString(R.string.main_tutorial_sub),
                        SystemUtility.getString(R.string.main_faq),
                        SystemUtility.getColor(R.color.menu_faq_color), faqId));
            } else if (sHasUserManual && !sHasUserFaq) {
                item.add(new MainTMenuItem(R.drawable.ic_manual_faq, SystemUtility
                        .getString(R.string.main_tutorial_sub),
                        SystemUtility.getString(R.string.main_manual),
                        SystemUtility.getColor(R.color.menu_faq_color), faqId));
            } else if (!sHasUserManual && !sHasUserFaq) {
                hiddenSplitMenuId = contactId;
            }
        } else {
            if (sHasUserManual && sHasUserFaq) {
                item.add(new MainTMenuItem(R.drawable.ic_manual_faq, SystemUtility
                        .getString(R.string.main_tutorial_sub),
                        SystemUtility.getString(R.string.manul_faq),
                        SystemUtility.getColor(R.color.transparent), faqId));
            } else if (!sHasUserManual && sHasUserFaq) {
                item.add(new MainTMenuItem(R.drawable.ic_manual_faq, SystemUtility
                        .getString(R.string.main_tutorial_sub),
                        SystemUtility.getString(R.string.main_faq),
                        SystemUtility.getColor(R.color.transparent), faqId));
            } else if (sHasUserManual && !sHasUserFaq) {
                item.add(new MainTMenuItem(R.drawable.ic_manual_faq, SystemUtility
                        .getString(R.string.main_tutorial_sub),
                        SystemUtility.getString(R.string.main_manual),
                        SystemUtility.getColor(R.color.transparent), faqId));
            } else if (!sHasUserManual && !sHasUserFaq) {
                hiddenSplitMenuId = contactId;
            }
        }

        // The list is cleared here and again below, so the rows returned start at the feedback row
        // and hiddenSplitMenuId ends as feedbackId.
        item.clear();
        hiddenSplitMenuId = contactId;
        item.add(new MainTMenuItem(R.drawable.ic_contact_us_bb,
                SystemUtility.getString(R.string.main_contact_sub),
                SystemUtility.getString(R.string.main_contanct), SystemUtility
                .getColor(R.color.transparent), contactId));
        item.clear();
        hiddenSplitMenuId = feedbackId;
        item.add(new MainTMenuItem(R.drawable.ic_feedback_info,
                SystemUtility.getString(R.string.main_feeback_sub),
                SystemUtility.getString(R.string.main_feedback), SystemUtility
                .getColor(R.color.transparent), feedbackId));

        // A missing stored status reads as awaiting_server_response, so the subtitle then shows
        // the awaiting text.
        String activationstatus = EcardUtils.getActivationStatus(activity, "awaiting_server_response");
        String status_text = getActivationStatusText(activationstatus);
        // The e-warranty row appears only on supported devices, and its subtitle is the localized
        // status rather than a fixed string.
        if (DeviceUtils.isEcardSupported(AppEnvironment.getInstance().getContext())) {
            item.add(new MainTMenuItem(R.drawable.ic_e_warranty, status_text,
                    SystemUtility.getString(R.string.ecard_step_warranty),
                    SystemUtility.getColor(R.color.transparent), eWarrantyId));
        }

        item.add(new MainTMenuItem(R.drawable.ic_hardware_test_new,
                SystemUtility.getString(R.string.main_hardware_sub_2),
                SystemUtility.getString(R.string.main_hardtest_diagnose),
                SystemUtility.getColor(R.color.transparent), hardwareId));
        item.add(new MainTMenuItem(R.drawable.ic_device_info,
                SystemUtility.getString(R.string.device_info_default),
                SystemUtility.getString(R.string.device_info), SystemUtility
                .getColor(R.color.transparent), deviceInfoId));
        return item;
    }

    /**
     * Maps a stored status key to display text. For example, "activated" becomes the
     * warranty-activated string, and any unknown key, such as "downloading_ecard", gets the
     * touch-to-activate text. When the fragment is not added, the raw key is returned unchanged.
     */
    private String getActivationStatusText(String activationstatus) {
        if (isAdded()) {
            try {
                switch (activationstatus) {
                    case "awaiting_server_response":
                        activationstatus = getString(R.string.ecard_awaiting_server_response);
                        break;
                    case "pending_activation":
                        activationstatus = getString(R.string.ecard_pending_activation);
                        break;
                    case "activated":
                        activationstatus = getString(R.string.main_menu_warranty_activated);
                        break;
                    default:
                        activationstatus = getString(R.string.ecard_menu_touch_to_activate);
                        break;
                }
            } catch (IllegalStateException ise) {
                ise.printStackTrace();
                NLog.e(TAG, "Fragment detached. Do nothing.");
            }
        }
        return activationstatus;
    }

    /**
     * RGB_565 stores 2 bytes per pixel against 4 for ARGB_8888, so a 1080x400 image takes 864,000
     * bytes instead of 1,728,000. Images are cached in memory and on disc, and scaled exactly.
     */
    private void initImageOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.cacheInMemory(true);
        builder.cacheOnDisc(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        imageOptions = builder.build();
    }

    /**
     * One row of the menu; its fields are injected by id from the item layout before bindingData
     * runs.
     */
    class MenuItemView extends
            ABaseAdapter.AbstractItemView<MainTMenuItem> {

        @ViewInject(id = R.id.main_imgIcon)
        ImageView mImgViewIcon;

        @ViewInject(id = R.id.main_menuTitle)
        TextView mTxtViewTitle;

        @ViewInject(id = R.id.main_subTitle)
        TextView mSubTitle;

        @ViewInject(id = R.id.split)
        View mSplit;

        @Override
        public int inflateViewId() {
            return R.layout.item_main_menu_new;
        }

        @Override
        public void bindingData(View convertView, MainTMenuItem data) {
            // Rows are recycled, so icon visibility and the divider state are set on every bind
            // rather than left from the previous row.
            mImgViewIcon.setVisibility(View.VISIBLE);
            mImgViewIcon.setBackgroundDrawable(SystemUtility.getDrawable(data.drawable));
            mTxtViewTitle.setText(data.menuName);

            mSubTitle.setText(data.menuSubName);
            // Only the row whose id equals hiddenSplitMenuId loses its divider; with duplicate
            // ids, every matching row loses it.
            if (data.menuId == hiddenSplitMenuId) {
                mSplit.setVisibility(View.GONE);
            } else {
                mSplit.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * In the background, maps English language names to localized names and fetches the manual
     * list, preferring the service. On the UI thread it retitles the FAQ row and localizes each
     * entry's language. onFinished then persists the entries off the UI thread.
     */
    class UserManualTask extends WorkTask {
        List<LocaleInfoWithEn> languages;
        Map<String, String> languageNames = new HashMap<>();

        @Override
        protected void onPrepare() {
            super.onPrepare();
        }

        @Override
        public Object workInBackground(Object[] objects) throws TaskException {
            languages = LanguageManager.getInstance().getLocaleInfoListWithEn();
            for (LocaleInfoWithEn localeInfoWithEn : languages) {
                // Keyed by the English display name; when two locales share one, the later
                // locale's localized name wins.
                languageNames.put(localeInfoWithEn.displayNameEn, localeInfoWithEn.displayName);
            }
            // The bean returned here arrives in onSuccess and is handed to handleManualResult.
            return UserManualLogic.getInstance(ABizLogic.CacheMode.servicePriority).fetchUserManual();
        }

        @Override
        protected void onSuccess(Object data) {
            handleManualResult((UserManualBean) data);
        }

        @Override
        protected void onFailure(TaskException exception) {
            super.onFailure(exception);
        }

        protected void handleManualResult(UserManualBean userManualBean) {
            super.onSuccess(userManualBean);
            List<UserManualBean.UserManualEntity> userManuals = userManualBean.getData();
            // A result is used only when its code is 0 and it has at least one entry; anything
            // else is logged and ignored.
            if (userManualBean.getCode() == 0 && userManuals != null && userManuals.size() > 0) {
                // The retitle happens only while the pref is false; the pref turns true only after
                // a successful database write in onFinished.
                boolean hasUserManual = PrefsUtils.loadPrefBoolean(activity, "hasUserManual", false);
                if (!hasUserManual) {
                    ArrayList<MainTMenuItem> menuItems = getAdapterItems();
                    String faqString = SettingUtility.getStringSetting("faq");
                    // Guards parseInt against an empty setting. Returning here also skips the
                    // entity copy below, so onFinished persists only what the list already held.
                    if (TextUtils.isEmpty(faqString)) {
                        NLog.i("MainTFragment", "FAQ id is empty.");
                        return;
                    }
                    int faqId = Integer.parseInt(faqString);
                    // The first row is used unless its id differs from the FAQ id. In that case
                    // the last row with the FAQ id is used; without a FAQ row none is retitled.
                    MainTMenuItem menuItem = menuItems.get(0);
                    if (menuItem.menuId != faqId) {
                        for (MainTMenuItem sMenuItem : menuItems) {
                            if (sMenuItem.menuId == faqId) {
                                menuItem = sMenuItem;
                            }
                        }
                    }
                    // Needed because, with no FAQ row, menuItem is still the first row and must
                    // not be renamed.
                    if (menuItem.menuId == faqId) {
                        menuItem.menuName = SystemUtility.getString(R.string.manul_faq);
                    }
                    // Resubmits the same list so the adapter redraws the renamed row.
                    setItems(menuItems);
                    NLog.i("MainTFragment", "Add user manual item to menu successfully.");
                } else {
                    NLog.e("MainTFragment", "Add user manual item to menu failed. Already added.");
                }
                // Cleared before refilling so entities from an earlier run are not duplicated. An
                // entity whose language matches an English name gets the localized name; otherwise
                // its original value is kept.
                userManualEntities.clear();
                for (UserManualBean.UserManualEntity entity : userManuals) {
                    String displayLanguageName = languageNames.get(entity.getSupportLanguage());
                    if (!TextUtils.isEmpty(displayLanguageName)) {
                        entity.setSupportLanguage(displayLanguageName);
                    }
                    userManualEntities.add(entity);
                }
            } else {
                NLog.e("MainTFragment", "User manual no data.");
            }
        }

        @Override
        protected void onFinished() {
            super.onFinished();
            // A snapshot is handed to the pool so the background write does not share the live
            // list with the UI thread.
            final List<UserManualBean.UserManualEntity> finalUserManualEntities = new ArrayList<>(userManualEntities);
            ThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // An empty snapshot writes nothing and leaves the pref unchanged, so an
                    // earlier cached manual list stays in place.
                    if (finalUserManualEntities != null && !finalUserManualEntities.isEmpty()) {
                        // Delete-then-insert replaces the whole cached table rather than merging
                        // with older rows.
                        UserCareDB.getDB().deleteAll(null, UserManualBean.UserManualEntity.class);
                        UserCareDB.getDB().insertList(null, finalUserManualEntities);
                        // Set only after the write, so the menu reports manuals only once they are
                        // stored.
                        PrefsUtils.savePrefBoolean(activity, "hasUserManual", true);
                        NLog.i("UserManual", "Add user manuals to DB.");
                    } else {
                        NLog.i("UserManual", "No data add to DB.");
                    }
                }
            });
        }
    }

    /**
     * Loads a banner from local storage when a copy exists, or hands the download to
     * BannerSaveTask. The file name is the part after the last slash: a source ending in
     * "/img/top.png" maps to banner_images/top.png under the app's external files directory. A
     * source with no slash uses the whole string.
     */
    private void loadBanner(ImageView bannerView, Uri uri, Object tag) {
        String source = uri.toString();
        StringBuilder sdcardPath = new StringBuilder()
                .append(AppEnvironment.getAppContext().getExternalFilesDir(null).getAbsolutePath());
        sdcardPath.append(File.separator).append("banner_images").append(File.separator);
        String imageName = source.substring(source.lastIndexOf("/") + 1, source.length());
        String savePath = sdcardPath + imageName;
        File file = new File(savePath);
        // Only sources starting with "http" are handled; any other scheme leaves the view
        // untouched.
        if (source.startsWith("http")) {
            if (file.exists()) {
                Log.d(TAG, "get drawable from local file " + uri);
                // The banner background drawable shows while loading and on error.
                Picasso.with(getActivity()).load(file).placeholder(R.drawable.ic_banner_bg)
                        .error(R.drawable.ic_banner_bg).into(bannerView);
            } else {
                // not cached locally yet: download, save, then load again
                BannerSaveTask saveTask = new BannerSaveTask(bannerView, uri, tag);
                saveTask.execute();
            }
        }
    }

    /**
     * Pairs page i with bannerUris.get(i), so the URI list must be at least as long as the
     * adapter's page count, or get throws IndexOutOfBoundsException.
     */
    private void reloadBannerImages() {
        Log.d("MainFragment", "reloadImagePicasso in MainFragment");
        if (bannerUris != null && bannerUris.size() != 0 && bannerAdapter != null && bannerAdapter.getCount() > 0) {
            for (int i = 0; i < bannerAdapter.getCount(); i++) {
                loadBanner((ImageView) bannerAdapter.getPageView(i), bannerUris.get(i), "MainFragment");
            }
        }
    }

    private void cancelBannerImages() {
        Log.d("MainFragment", "cancelImagePicasso in MainFragment");
        // Cancels every Picasso request tagged "MainFragment", the same tag reloadBannerImages
        // passes down to BannerSaveTask.
        Picasso.with(getActivity()).cancelTag("MainFragment");
        if (bannerUris != null && bannerUris.size() > 0) {
            for (int i = 0; i < bannerUris.size(); i++) {
                // Picasso's tag covers only its own requests, so each URI's transfer is also
                // cancelled in the application's downloader.
                MyApplication.getInstance().mCustomDownloader.cancelCall(bannerUris.get(i));
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void loadFaqCategories() {
        // Starts the FAQ category fetch with an empty list; results arrive in FaqListCallback.
        FaqManager.getInstance().requestFetch(new FaqListCallback(), new ArrayList<>());
    }

    /**
     * Saves the fetched categories only when the fetch returned at least one.
     */
    private class FaqListCallback extends FaqCategoryFetcher {
        @Override
        protected void onSuccess2(List<FaqCatogryBean> catogryBeen, Void aVoid) {
            super.onSuccess2(catogryBeen, aVoid);
            if (null != catogryBeen
                    && catogryBeen.size() > 0) {
                // The fetcher must deliver an ArrayList, or this cast throws ClassCastException.
                handleFaqResult((ArrayList<FaqCatogryBean>) catogryBeen);
            }
        }
    }

    /**
     * Saves the categories under the current language code, using an updater with no overrides.
     */
    public void handleFaqResult(ArrayList<FaqCatogryBean> faqCatogryBeen) {
        FaqManager.getInstance().requestSave(new FaqCategoryUpdater(DeviceUtils.getCurrentLanguage()) {
        }, faqCatogryBeen);
    }

    private void initHeaderView(View view) {
        // createFromAsset throws a RuntimeException if the font asset cannot be found.
        titleTypeface = Typeface.createFromAsset(getActivity().getAssets(),
                "Roboto-Italic.ttf");
        titleView = (TextView) view.findViewById(R.id.image_title);
        titleView.setText(R.string.image_title);
        titleView.setTypeface(titleTypeface);
        pageIndicator = (LinearLayout) view.findViewById(R.id.page_indicator);
        defaultLogoView = (ImageView) view.findViewById(R.id.default_logo_iv);
        defaultLogoView.setImageResource(R.drawable.support_center_banner_new);
        // Tapping the default logo opens the web page chosen in BannerClickListener.
        defaultLogoView.setOnClickListener(new BannerClickListener());
        // Created on the UI thread, so rotation callbacks run there.
        bannerHandler = new Handler();
        bannerAdapter = new TabViewPagerAdapter(activity);
    }

    /**
     * Removing pending callbacks first keeps at most one rotation queued. For example, with 3
     * banners and an index of 3, the index becomes 3 % 3 = 0, then 1, and the next rotation is
     * posted for 6 seconds later. A null or empty list stops rotation.
     */
    private synchronized void rotateBanner() {
        if (null == banners) {
            // cancel current rotation
            bannerHandler.removeCallbacks(bannerRotateRunnable);
        } else {
            // cancel current rotation
            bannerHandler.removeCallbacks(bannerRotateRunnable);
            if (!banners.isEmpty()) {
                bannerIndex = bannerIndex % banners.size();

                bannerIndex++;

                bannerHandler.postDelayed(bannerRotateRunnable, 6000);
            }
        }
    }

    /**
     * Downloads a banner off the UI thread, writes it as PNG to the banner folder, then calls
     * loadBanner again, which now finds the file. If the download fails, saved stays false and the
     * view is left as it was.
     */
    private class BannerSaveTask extends AsyncTask<Void, Void, Void> {
        private ImageView targetView;
        private Uri sourceUri;
        private Object tag;
        private boolean saved;
        private Bitmap bitmap;
        private StringBuilder pathBuilder;

        /**
         * Builds the same folder path as loadBanner so the saved file is found on the second pass.
         */
        public BannerSaveTask(ImageView targetView, Uri sourceUri, Object tag) {
            this.targetView = targetView;
            this.sourceUri = sourceUri;
            this.tag = tag;
            pathBuilder = new StringBuilder();
            pathBuilder.append(AppEnvironment.getAppContext().getExternalFilesDir(null).getAbsolutePath());
            pathBuilder.append(File.separator).append("banner_images").append(File.separator);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Picasso's get is synchronous and may run off the main thread. The no-cache
                // policies skip the memory cache, and the tag lets cancelBannerImages stop this
                // request.
                bitmap = Picasso.with(getActivity()).load(sourceUri)
                        .priority(Picasso.Priority.HIGH)
                        .tag(tag)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .get();
                saveBitmap(bitmap, sourceUri.toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Reloads only after a write succeeded, so a failed download does not loop back into
            // another download.
            if (saved) {
                loadBanner(targetView, sourceUri, tag);
            }
        }

        /**
         * Creates missing parent folders, then writes the bitmap. PNG is lossless, so the quality
         * value of 100 is ignored.
         */
        public void saveBitmap(Bitmap bmp, String imgUrl) {
            String bitmapName = imgUrl.substring(imgUrl.lastIndexOf("/") + 1, imgUrl.length());
            String filePathName = pathBuilder + bitmapName;
            try {
                File file = new File(filePathName);
                String parentPath = file.getParent();
                File parent = new File(parentPath);
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                FileOutputStream fos = new FileOutputStream(file);
                boolean compress = bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                Log.d(TAG, "is the picture compressed: " + compress);
                saved = true;

                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Picks the stored status by checks in order, and the first match wins. A stored pending
     * status stays; a registration config with both bind email and purchase date gives activated;
     * offline gives awaiting; with no config, a download starts when the permission is granted;
     * otherwise the status is touch to activate.
     */
    private void checkEcardStatus() {
        String preStatus = EcardUtils.getActivationStatus(activity, "awaiting_server_response");
        if ("pending_activation".equals(preStatus)) {
            EcardUtils.setActivationStatus(activity, "pending_activation");
            NLog.i(TAG, "Information filled. Waiting network connection to upload.");
        } else if (EcardUtils.hasCardRegConfig(activity) && !TextUtils.isEmpty(CardPrefs.getBindEmail(activity)) && !TextUtils.isEmpty(CardPrefs.getPurchaseDate(activity))) {
            EcardUtils.setActivationStatus(activity, "activated");
            NLog.i(TAG, "E-warranty card registered completely.");
        } else if (!NetworkHelper.sharedHelper().isNetworkAvailable()) {
            EcardUtils.setActivationStatus(activity, "awaiting_server_response");
            NLog.i(TAG, "Network unavailable.");
        } else if (!EcardUtils.hasCardRegConfig(activity)) {
            if (GlobalContext.getInstance().checkCallingOrSelfPermission(
                    Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                new EcardDownloadTask().execute();
                NLog.i(TAG, "READ_PHONE_STATE PERMISSION_GRANTED, Try download ecard information to verify activation status.");
            } else {
                NLog.i(TAG, "READ_PHONE_STATE PERMISSION_DENIED!");
            }
        } else {
            EcardUtils.setActivationStatus(activity, "status_touch_to_activate");
            NLog.i(TAG, "Ecard not activated.");
        }
    }

    /**
     * Checks run in order: a pending upload wins over an activated card, and the offline check
     * comes before the downloading check, so an offline tap during a download shows the no-network
     * message.
     */
    private void handleEcardMenuClick() {
        String preStatus = EcardUtils.getActivationStatus(activity, "awaiting_server_response");
        if ("pending_activation".equals(preStatus)) {
            uploadPendingActivation();
        } else if ("activated".equals(preStatus) || EcardUtils.isCardRegistered(activity)) {
            showActivatedWarranty();
        } else if (!NetworkHelper.sharedHelper().isNetworkAvailable()) {
            showNoNetwork();
        } else if ("downloading_ecard".equals(preStatus)) {
            showProgress();
        } else {
            downloadEcardFromClick();
        }
    }

    /**
     * With the permission granted, only the waiting message is shown. Without it, the flag is set
     * and the activity runs its pending action; the phone-state broadcast later clears the flag
     * and shows the message.
     */
    private void uploadPendingActivation() {
        EcardUtils.setActivationStatus(activity, "pending_activation");
        NLog.i(TAG, "Information filled. Waiting network connection to upload.");
        if (PermissionStorageUtils
                .hasPermissions((Context) activity,
                        new String[]{Manifest.permission.READ_PHONE_STATE})) {
            showMessage(R.string.ecard_waiting_to_connect_to_server);
        } else {
            awaitingPermission = true;
            mainActivity.runPendingAction();
        }
    }

    /**
     * Records activated before opening the detail screen, so a menu rebuild shows the activated
     * subtitle.
     */
    private void showActivatedWarranty() {
        // has been registered
        EcardUtils.setActivationStatus(activity, "activated");
        NLog.i(TAG, "E-warranty card registered completely.");
        openEcardDetail();
    }

    /**
     * Resets the status to awaiting so a later broadcast or check retries, then tells the user
     * there is no network.
     */
    private void showNoNetwork() {
        EcardUtils.setActivationStatus(activity, "awaiting_server_response");
        NLog.i(TAG, "Network unavailable.");
        showMessage(R.string.nonenetwork);
    }

    /**
     * Bound to the looper of the thread that constructs the fragment; message 1 closes the
     * progress dialog.
     */
    Handler progressHandler = new Handler() {

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    dismissProgress();
                    break;
                default:
                    super.handleMessage(message);
                    break;
            }
        }
    };

    /**
     * The dialog closes after 3000 ms even if the download is still running. Each call queues
     * another close message.
     */
    private void showProgress() {
        ViewUtils.createNormalProgressDialog(mainActivity, SystemUtility.getString(R.string.request_loading)).show();
        progressHandler.sendEmptyMessageDelayed(1, 3000);
    }

    private void dismissProgress() {
        ViewUtils.dismissNormalProgressDialog();
    }

    /**
     * With the permission granted, the download runs with click handling, so the result can open a
     * screen. Without it, the activity's pending action is run instead.
     */
    private void downloadEcardFromClick() {
        if (PermissionStorageUtils
                .hasPermissions((Context) activity,
                        new String[]{Manifest.permission.READ_PHONE_STATE})) {
            new EcardDownloadTask(true).execute();
            NLog.i(TAG, "READ_PHONE_STATE PERMISSION_GRANTED, Try download ecard information to verify activation status.");
        } else {
            NLog.i(TAG, "REQUEST READ_PHONE_STATE PERMISSION!");
            mainActivity.runPendingAction();
        }
    }

    /**
     * Reached only from a click-started download that found no full activation while the screen
     * was resumed.
     */
    private void onEcardNotActivated() {
        openEcardActivation();
    }

    /**
     * fromClick decides whether a progress dialog is shown and whether the result opens a screen;
     * the no-argument form updates the status quietly.
     */
    class EcardDownloadTask extends WorkTask {
        EcardInfoBean ecardInfo;
        boolean fromClick = false;

        public EcardDownloadTask() {
        }

        public EcardDownloadTask(boolean isFromClick) {
            fromClick = isFromClick;
        }

        @Override
        protected void onPrepare() {
            super.onPrepare();
            if (fromClick) {
                showProgress();
            }
        }

        @Override
        public Object workInBackground(Object[] objects) throws TaskException {
            return downloadEcardInfo((Void[]) objects);
        }

        public Void downloadEcardInfo(Void... params) throws TaskException {
            // Marking the status as downloading lets a tap during the request show progress
            // instead of starting a second download.
            EcardUtils.setActivationStatus(activity, "downloading_ecard");
            String imei = AppEnvironment.getImei();
            // An empty IMEI skips the request, leaving ecardInfo null, which handleEcardResult
            // treats as not activated.
            if (!TextUtils.isEmpty(imei)) {
                ecardInfo = EcardUtils.downloadEcardInfo(activity, imei);
            }
            return null;
        }

        @Override
        protected void onSuccess(Object data) {
            handleEcardResult((Void) data);
        }

        protected void handleEcardResult(Void result) {
            super.onSuccess(result);
            // Full activation needs both a bind email and a purchase time; if either is empty, the
            // card is stored as touch to activate.
            if (ecardInfo == null || TextUtils.isEmpty(ecardInfo.mBindEmail) || TextUtils.isEmpty(ecardInfo.mPurchaseTime)) {
                EcardUtils.setActivationStatus(activity, "status_touch_to_activate");
                NLog.i(TAG, "Downloaded ecard. Not activated or just soft activated.");
                // Opens the activation guide only for a click-started download while the screen is
                // resumed.
                if (fromClick && resumed) {
                    onEcardNotActivated();
                }
            } else {
                EcardUtils.setActivationStatus(activity, "activated");
                // Saving the email and date lets checkEcardStatus report activated on later
                // starts, together with the registration config.
                CardPrefs.saveBindEmail(activity, ecardInfo.mBindEmail);
                CardPrefs.savePurchaseDate(activity, ecardInfo.mPurchaseTime);
                NLog.i(TAG, "Downloaded ecard. Full Activated.");
                if (fromClick && resumed) {
                    showActivatedWarranty();
                }
            }
        }

        @Override
        protected void onFailure(TaskException exception) {
            super.onFailure(exception);
            // A failed download falls back to awaiting, so the next check or broadcast retries.
            EcardUtils.setActivationStatus(activity, "awaiting_server_response");
            showMessage(exception.getMessage());
        }

        @Override
        protected void onFinished() {
            super.onFinished();
            if (fromClick) {
                dismissProgress();
            }
            // Rebuilds the menu after both success and failure so the e-warranty subtitle shows
            // the new status.
            ArrayList<MainTMenuItem> buildMenuItems = buildMenuItems();
            setItems(buildMenuItems);
            NLog.i("Kai", "DownloadECardTask onFinished!");
        }
    }

    /**
     * Opens AdActivity with one of two fixed web addresses chosen by the ro.oem.tag system
     * property. A missing property reads as "unknown" and takes the second address.
     */
    class BannerClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            String link;
            if("china".equals(SystemPropertyReader.getSystemPropertyOrDefault("ro.oem.tag", "unknown"))){
                link = "https://www.brand-site.example/cn/";
            }else{
                link = "https://www.brand-site.example/support/";
            }
            Intent faqintent = new Intent(activity, AdActivity.class);
            faqintent.putExtra("adurl", link);
            startActivity(faqintent);
        }
    }

    /**
     * Only the status-changed action rebuilds the menu; any other action is ignored.
     */
    class EcardStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ralsadex.usercare.ECARD_ACTIVATION_STATUS_CHANGED".equals(action)) {
                ArrayList<MainTMenuItem> buildMenuItems = buildMenuItems();
                setItems(buildMenuItems);
            }
        }
    }

}
