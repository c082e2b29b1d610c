/*
 * Shows the FAQ category list and a user-manual panel whose manual can be downloaded with
 * DownloadManager and then opened. onResume reads the manual entries from the local database,
 * starts a FAQ load through FaqManager, and then sets the action bar and manual panel from those
 * entries. A failed or empty load switches to a network fetch (FaqReInitCallback) when a
 * connection exists. The download button opens a language dialog whose choice goes to
 * startDownload and enqueueDownload, which record download ids in preferences. A broadcast
 * receiver and a downloads content observer then refresh the read and download buttons. The shared
 * faqCategories list, selectedLanguagePosition, downloadId and the destroyed flag link these
 * steps.
 */
package com.ralsadex.usercare.ui.activity.faq;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.MapBuilder;
import com.ralsadex.base.utils.ApkInstallHelper;
import com.ralsadex.base.utils.DownloadStatusUtils;
import com.ralsadex.base.utils.PreferenceUtils;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.base.utils.DisplayUtils;
import com.ralsadex.framework.util.FileUtils;
import com.ralsadex.framework.util.PrefsUtils;
import com.ralsadex.library.common.utils.SystemUtility;
import com.ralsadex.library.common.utils.ViewUtils;
import com.ralsadex.library.ui.activity.BaseActivity;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.library.component.db.SqliteUtility;
import com.ralsadex.usercare.business.cache.UserCareDB;
import com.ralsadex.usercare.business.faq.FaqCategoryFetcher;
import com.ralsadex.usercare.business.faq.FaqCategoryUpdater;
import com.ralsadex.usercare.business.faq.FaqManager;
import com.ralsadex.usercare.business.faq.bean.FaqBean;
import com.ralsadex.usercare.business.faq.bean.FaqCatogryBean;
import com.ralsadex.usercare.business.manual.bean.UserManualBean;
import com.ralsadex.usercare.ui.activity.search.FaqSearchActivity;
import com.ralsadex.usercare.ui.adapter.FaqAdapter;
import com.ralsadex.usercare.ui.fragment.services.adapter.SelectDialogAdapter;
import com.ralsadex.usercare.ui.widget.CustomAlertDialog;
import com.ralsadex.usercare.util.DeviceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 常见问题的所有列表
 *
 */
public class FaqActivity extends BaseActivity {

    private static final String TAG = "FaqActivity";
    /**
     * Shared result list: the same instance is passed to every FaqManager load, fetch and save
     * request, and the callbacks read it rather than their list argument. refreshData and the
     * FaqReInitCallback constructor empty it before a new request.
     */
    private ArrayList<FaqCatogryBean> faqCategories = new ArrayList<>();
    /**
     * Flattened view of every category's questions, rebuilt from faqCategories after each
     * non-empty load or fetch.
     */
    private List<FaqBean> faqList = new ArrayList<>();

    private LinearLayout errorTipsLayout;
    private View retryView;
    private ImageView downloadButton, readButton;
    private LinearLayout manualLayout;
    private TextView manualNameView;
    private RecyclerView recyclerView;

    private ActionBar actionBar;
    private String title;
    private boolean hasManual;

    private FaqAdapter faqAdapter;

    /**
     * Id of the latest manual download, read from the "UserManualDownloadId" preference; -1 when
     * none has been saved.
     */
    private long downloadId;
    private DownloadManager downloadManager;
    /**
     * Index into the parallel language and URL lists built by showLanguageDialog. It is first set
     * to the preselected entry and then updated by the dialog's spinner, and it picks the URL that
     * gets downloaded.
     */
    private int selectedLanguagePosition;
    private BroadcastReceiver downloadReceiver;
    private ContentObserver downloadObserver;
    private List<UserManualBean.UserManualEntity> manualEntities = new ArrayList<>();
    private String language;
    private boolean useExternalStorage = false;
    /**
     * Set at the start of onDestroy so that FAQ callbacks arriving later skip all dialog and view
     * work.
     */
    private boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_faq);

        if (mEasyTracker != null) {
            mEasyTracker.send(MapBuilder.createAppView().set("&cd", "FAQ界面").build());
        }

        // initListeners attaches to the views that initViews looks up, so this order is required.
        initViews();
        initListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The language is read again on every resume, so a language change made while the activity
        // was in the background takes effect on the next FAQ load.
        language = DeviceUtils.getLanguage();
        refreshData();
        // hasManual is set here, after refreshData has already started the FAQ load, so a load
        // callback delivered before this call reads the value from the previous resume (false on
        // the first one).
        setupActionBar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actions, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (R.id.action_search == item.getItemId()) {
            Intent searchIntent = new Intent(this, FaqSearchActivity.class);
            // The extra "type" = 1 is passed to FaqSearchActivity, and the item still falls
            // through to the superclass handler.
            searchIntent.putExtra("type", 1);
            startActivity(searchIntent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        unregisterDownloadReceiver();
        super.onDestroy();
    }

    private void unregisterDownloadReceiver() {
        if (downloadReceiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered. This can happen because the field is not cleared after unregistering
                // and this method runs again from registerDownloadReceiver and onDestroy.
                unregisterReceiver(downloadReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        if (downloadObserver != null) {
            getContentResolver().unregisterContentObserver(downloadObserver);
        }
    }

    private void initViews() {
        errorTipsLayout = (LinearLayout) findViewById(R.id.ll_error_tips);
        retryView = findViewById(R.id.tv_retry);
        manualLayout = (LinearLayout) findViewById(R.id.manual_linear);
        manualNameView = (TextView) findViewById(R.id.tv_manual_name);
        downloadButton = (ImageView) findViewById(R.id.iv_download);
        readButton = (ImageView) findViewById(R.id.iv_read);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The adapter gets the application context rather than the activity.
        faqAdapter = new FaqAdapter(getApplicationContext());
        recyclerView.setAdapter(faqAdapter);
    }

    private void initListeners() {
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkHelper.sharedHelper().isNetworkAvailable()) {
                    // Retry shows a progress dialog, reloads with the current language, and shows
                    // the list right away. The load callbacks dismiss the dialog and may switch
                    // back to the error view.
                    ViewUtils.createNormalProgressDialog(FaqActivity.this, SystemUtility.getString(R.string.request_loading), true).show();
                    loadFaq(language);
                    showList(true);
                }else {
                    Toast.makeText(FaqActivity.this, getString(R.string.nonenetwork), Toast.LENGTH_SHORT).show();
                }
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDownloadClick();
            }
        });

        readButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openManual();
            }
        });
    }

    /**
     * @param isShowList 是否显示列表，否则显示错误提示
     */
    private void showList(boolean isShowList) {
        // The error tips and the list are mutually exclusive; exactly one of them is visible after
        // each call.
        errorTipsLayout.setVisibility(isShowList ? View.GONE : View.VISIBLE);
        recyclerView.setVisibility(isShowList ? View.VISIBLE : View.GONE);
    }

    private void setupActionBar() {
        actionBar = getMDActionBar();
        getMDActionBar().setDisplayHomeAsUpEnabled(true);
        getMDActionBar().setHomeButtonEnabled(true);

        title = getString(R.string.main_faq);
        // The manual panel and the alternate title depend on the pref flag and the entries that
        // refreshData just read from the database.
        hasManual = hasUserManual();
        if (hasManual) {
            title = getString(R.string.manul_faq);
            manualLayout.setVisibility(View.VISIBLE);
        } else {
            manualLayout.setVisibility(View.GONE);
        }
        actionBar.setTitle(title);
    }

    private void refreshData() {
        SqliteUtility userCareDB = UserCareDB.getDB();
        // Manual entries must be loaded before setupActionBar and showLanguageDialog, because both
        // read manualEntities.
        manualEntities = userCareDB.selectAll(UserManualBean.UserManualEntity.class);

        long begintime = System.currentTimeMillis();
        // The list is emptied before the load so that the success callback's emptiness check
        // reflects only this request.
        faqCategories.clear();
        loadFaq(language);
        // The time measures only the requestLoad call, not the arrival of its result.
        Log.e(TAG, "getfaq time used(ms): " + (System.currentTimeMillis() - begintime));

        downloadId = PrefsUtils.loadPrefLong(this, "UserManualDownloadId", -1);
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // When the saved download is still running on return to the screen, the receiver and
        // observer are attached again so that the buttons update when it ends.
        if (downloadId != -1 && DownloadStatusUtils.isDownloading(downloadManager, downloadId)) {
            registerDownloadReceiver();
        }
        // Buttons are refreshed from what is on disk, whether or not a download is running.
        refreshManualButtons();
    }

    private void loadFaq(String lang) {
        // on failure or empty data, re-init FAQ when the network is available
        FaqManager.getInstance().requestLoad(new FaqCategoryUpdater(lang) {
            @Override
            protected void onPrepare2(String s) {
                // Each load shows the loading dialog, and the failure and success paths below are
                // responsible for dismissing it.
                super.onPrepare2(s);
                if (!destroyed) {
                    ViewUtils.createNormalProgressDialog(FaqActivity.this, SystemUtility.getString(R.string.request_loading), true).show();
                }
            }

            @Override
            protected void onFailure2(String s) {
                super.onFailure2(s);
                if (!destroyed) {
                    Log.e(TAG, "getFaq: result = onfail");
                    if (NetworkHelper.sharedHelper().isNetworkAvailable()) {
                        Log.e(TAG, "getFaq: result = onfail, network = available, re-init FAQ!");
                        // On failure with network, the data is fetched again, and
                        // FaqReInitCallback's constructor empties faqCategories before the request
                        // is made.
                        FaqManager.getInstance().requestFetch(new FaqReInitCallback(), faqCategories);
                    } else {
                        Log.e(TAG, "getFaq: result = onfail, network != available, oops!");
                        ViewUtils.dismissNormalProgressDialog();
                        // Without a manual the error view replaces the list. With a manual the
                        // panel stays and no error view is shown.
                        if (!hasManual) {
                            showList(false);
                        }
                    }
                }
            }

            @Override
            protected void onSuccess2(List<FaqCatogryBean> faqCatogryBeen, String lang) {
                super.onSuccess2(faqCatogryBeen, lang);
                if (!destroyed) {
                    // Emptiness is judged from the shared faqCategories list given to requestLoad,
                    // not from the faqCatogryBeen argument.
                    if (faqCategories == null || faqCategories.size() == 0) {
                        Log.e(TAG, "getFaq: result = onSuccessed, data = empty");
                        if (NetworkHelper.sharedHelper().isNetworkAvailable()) {
                            Log.e(TAG, "getFaq: result = onSuccessed, data = empty, network = available, re-init FAQ!");
                            FaqManager.getInstance().requestFetch(new FaqReInitCallback(), faqCategories);
                        } else {
                            ViewUtils.dismissNormalProgressDialog();
                            if (hasManual) {
                                // With a manual present, only the dialog is dismissed and the
                                // current views stay as they are.
                                Log.e(TAG, "getFaq: result = onSuccessed, data = empty, network != available, mHasManual = true, load url!");
                            } else {
                                Log.e(TAG, "getFaq: result = onSuccessed, data = empty, network != available, mHasManual = true, oops!");
                                showList(false);
                            }
                        }
                    } else {
                        ViewUtils.dismissNormalProgressDialog();
                        Log.e(TAG, "getFaq: result = onSuccessed, data != empty, load url!");
                        showList(true);
                        // The adapter receives the shared list itself, and faqList is rebuilt by
                        // concatenating each category's questions in category order.
                        faqAdapter.setCategories(faqCategories);
                        faqList.clear();
                        for (FaqCatogryBean bean : faqCategories) {
                            Log.e(TAG, "data : " + bean.toString());
                            faqList.addAll(bean.faqList);
                        }
                    }
                }
            }
        }, faqCategories);

    }

    public void cacheFaq(ArrayList<FaqCatogryBean> faqCategories) {
        // Saves the given categories through FaqManager, using an updater for the current language
        // that overrides no callbacks.
        FaqManager.getInstance().requestSave(new FaqCategoryUpdater(language) {
        }, faqCategories);
    }

    private boolean hasUserManual() {
        // Both conditions must hold: the "hasUserManual" pref must be true and at least one manual
        // entry must have been loaded from the database.
        return PrefsUtils.loadPrefBoolean(this,
                "hasUserManual", false) && manualEntities != null && !manualEntities.isEmpty();
    }

    /**
     * Fetch callback used when the cached load fails or comes back empty. A non-empty result is
     * shown and also cached through cacheFaq, so a later requestLoad can find it.
     */
    private class FaqReInitCallback extends FaqCategoryFetcher {
        public FaqReInitCallback() {
            // Runs when the callback is created, which is just before requestFetch receives the
            // same list. The fetch therefore starts from an empty faqCategories.
            faqCategories.clear();
        }

        @Override
        protected void onSuccess2(List<FaqCatogryBean> faqCatogryBeen, Void aVoid) {
            super.onSuccess2(faqCatogryBeen, aVoid);
            if(!destroyed) {
                if (faqCategories != null && faqCategories.size() > 0) {
                    ViewUtils.dismissNormalProgressDialog();
                    Log.e(TAG, "re-init FAQ: result = onSuccessed, data != empty, load url!");
                    showList(true);
                    faqAdapter.setCategories(faqCategories);
                    // The fetched categories are saved so that a later load can serve them without
                    // another fetch.
                    cacheFaq(faqCategories);
                    faqList.clear();
                    for (FaqCatogryBean bean : faqCategories) {
                        Log.e(TAG, "data : " + bean.toString());
                        faqList.addAll(bean.faqList);
                    }
                } else {
                    ViewUtils.dismissNormalProgressDialog();
                    if (hasManual) {
                        Log.e(TAG, "re-init FAQ: result = onSuccessed, data = empty, mHasManual = true, load url!");
                    } else {
                        Log.e(TAG, "re-init FAQ: result = onSuccessed, data = empty, mHasManual = false, oops!");
                        showList(false);
                    }
                }
            }
        }

        @Override
        protected void onFinished2(Void aVoid) {
            super.onFinished2(aVoid);
        }

        @Override
        protected void onFailure2(Void aVoid) {
            super.onFailure2(aVoid);

            if(!destroyed) {
                Log.e(TAG, "re-init FAQ: result = onfail, oops!");
                ViewUtils.dismissNormalProgressDialog();
                // As in the load failure path, the error view appears only when there is no manual
                // panel to show instead.
                if (!hasManual) {
                    showList(false);
                }
            }
        }


    }

    private void registerDownloadReceiver() {
        // Unregistering first means that repeated calls, such as one from refreshData and one from
        // startDownload, leave only one receiver and one observer active.
        unregisterDownloadReceiver();
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action)) {
                    // The success and cancel actions both just re-check the disk through
                    // refreshManualButtons; any other action is only logged.
                    if ("com.ralsadex.usercare.ACTION_USER_MANUAL_DOWNLOAD_SUCCESS".equals(action)) {
                        refreshManualButtons();
                        NLog.i(TAG, "Broadcast received: User manual download success.");
                    } else if ("com.ralsadex.usercare.ACTION_USER_MANUAL_DOWNLOAD_CANCEL".equals(action)) {
                        refreshManualButtons();
                        NLog.i(TAG, "Broadcast received: User manual download cancel.");
                    }
                }
                NLog.i(TAG, "Broadcast received. Action--->" + action);
            }
        };

        // Any change under the downloads provider is routed to the handler as message 1, so the
        // status check runs on the handler's thread.
        downloadObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                handler.sendEmptyMessage(1);
                NLog.i(TAG, "Content change.");
            }
        };

        // Observes the app's own downloads URI with descendants included, so changes to any single
        // download row also trigger onChange.
        getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"), true, downloadObserver);

        IntentFilter intentFilter = new IntentFilter("com.ralsadex.usercare.ACTION_USER_MANUAL_DOWNLOAD_SUCCESS");
        intentFilter.addAction("com.ralsadex.usercare.ACTION_USER_MANUAL_DOWNLOAD_CANCEL");
        registerReceiver(downloadReceiver, intentFilter);
    }

    /**
     * Created during activity construction, so it uses that thread's looper. Message 1 triggers
     * queryDownloadStatus, and any other message goes to the default handling.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    queryDownloadStatus();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    private void queryDownloadStatus() {
        // The id is reloaded from preferences because startDownload saves a new id only to
        // preferences and does not update the field.
        downloadId = PrefsUtils.loadPrefLong(this, "UserManualDownloadId", -1);
        NLog.i(TAG, "Query status. Download id: " + downloadId);

        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor c = downloadManager.query(query);
        if (c != null && c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            NLog.i(TAG, "Download status is: " + status);
            // Paused, pending, running and successful downloads change nothing here. Only a failed
            // download, or a row that no longer exists, leads to a button refresh.
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                case DownloadManager.STATUS_PENDING:
                case DownloadManager.STATUS_RUNNING:
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    break;
                case DownloadManager.STATUS_FAILED:
                    // A failed download is removed from DownloadManager before the buttons are
                    // re-evaluated from disk.
                    downloadManager.remove(downloadId);
                    refreshManualButtons();
                    NLog.i(TAG, "STATUS_FAILED");
                    break;
            }
        } else {
            // No row for the id, for example after a cancel or removal, also triggers a refresh
            // from disk.
            refreshManualButtons();
        }
        if (c != null) {
            c.close();
        }
    }


    public void onDownloadClick() {
        if (!NetworkHelper.sharedHelper().isNetworkAvailable()) {
            Toast.makeText(FaqActivity.this, getString(R.string.nonenetwork), Toast.LENGTH_SHORT).show();
        }else {
            // Each click resets the storage choice, so getManualFilePath and enqueueDownload both
            // use the app-specific external files directory.
            useExternalStorage = false;
            showLanguageDialog();
            NLog.i(TAG, "User manual item on clicked!");
        }
    }

    private void showLanguageDialog() {
        int currentLanguagePosition = 0;
        boolean hasLocaleLanguage = false;

        Locale locale = getResources().getConfiguration().locale;
        // A stored in-app language is used unless it is empty or equals the "follow system" label.
        // In those cases the device locale's display language name is used for matching.
        String innerSelectedLanguage = PreferenceUtils.getString(this, "language_mark_key");
        String language;

        if (TextUtils.isEmpty(innerSelectedLanguage)
                || innerSelectedLanguage.equals(SystemUtility.getString(R.string.menu_follow_system))) {
            language = locale.getDisplayLanguage();
        } else {
            language = innerSelectedLanguage;
        }

        ArrayList<String> supportLanguages = new ArrayList<>();
        List<String> fileUrls = new ArrayList<>();
        String tmpEntitySupportLanguage;
        String tmpEntityFileUrl;
        UserManualBean.UserManualEntity tmpEntity;

        // Only entries with both a language and a file URL are kept, and they are appended to the
        // two lists in step so that one index addresses both.
        for (int i = 0; i < manualEntities.size(); i++) {
            tmpEntity = manualEntities.get(i);
            tmpEntitySupportLanguage = null;
            tmpEntityFileUrl = null;
            if (tmpEntity != null) {
                tmpEntitySupportLanguage = tmpEntity.getSupportLanguage();
                tmpEntityFileUrl = tmpEntity.getFileUrl();
            }

            if (!TextUtils.isEmpty(tmpEntitySupportLanguage) && !TextUtils.isEmpty(tmpEntityFileUrl)) {
                supportLanguages.add(tmpEntitySupportLanguage);
                fileUrls.add(tmpEntityFileUrl);

                // position within the filtered lists, not within manualEntities
                if (language.equalsIgnoreCase(tmpEntitySupportLanguage)) {
                    currentLanguagePosition = supportLanguages.size() - 1;
                    hasLocaleLanguage = true;
                } else if (tmpEntitySupportLanguage.equalsIgnoreCase("English") && !hasLocaleLanguage) {
                    currentLanguagePosition = supportLanguages.size() - 1;
                }
            }
        }

        // With three or more languages, the preselected entry is moved off the first and last
        // slots by swapping it with its neighbour in both lists. Example: [English, Deutsch,
        // Français] with English at 0 becomes [Deutsch, English, Français] at 1. [Deutsch,
        // Français, English] with English at 2 becomes [Deutsch, English, Français] at 1. Lists of
        // one or two entries are left unchanged.
        if (supportLanguages.size() > 2) {
            if (currentLanguagePosition == 0) {
                //If language is first, swap second place
                String tmp = supportLanguages.get(0);
                supportLanguages.set(0, supportLanguages.get(1));
                supportLanguages.set(1, tmp);
                currentLanguagePosition = 1;
                //Swap file url
                String urlTmp = fileUrls.get(0);
                fileUrls.set(0, fileUrls.get(1));
                fileUrls.set(1, urlTmp);
            }

            int lastPosition = supportLanguages.size() - 1;
            if (currentLanguagePosition == lastPosition) {
                //If language is last, swap penultimate place
                String tmp = supportLanguages.get(lastPosition);
                supportLanguages.set(lastPosition, supportLanguages.get(lastPosition - 1));
                supportLanguages.set(lastPosition - 1, tmp);
                currentLanguagePosition = lastPosition - 1;
                //Swap file url
                String urlTmp = fileUrls.get(lastPosition);
                fileUrls.set(lastPosition, fileUrls.get(lastPosition - 1));
                fileUrls.set(lastPosition - 1, urlTmp);
            }
        }

        // The activity field starts at the preselected index, and the spinner listener later
        // overwrites it.
        selectedLanguagePosition = currentLanguagePosition;

        View content = LayoutInflater.from(this).inflate(R.layout.lay_alert_user_manual_download, null);
        // The ManualDownloadDialog instance receives the inflated content view along with the
        // reordered lists, and it handles both buttons.
        CustomAlertDialog.showViewDialog(this, getString(R.string.faq_choose_language), 0, content, getString(R.string.user_download),
                getString(R.string.dialog_cancel),
                new ManualDownloadDialog(this, content, supportLanguages, selectedLanguagePosition, fileUrls),
                false, true, false);
    }

    private String getManualFilePath(String url) {
        StringBuilder path = new StringBuilder();
        if (useExternalStorage) {
            path.append(Environment.getExternalStorageDirectory().getAbsolutePath());
        } else {
            path.append(getExternalFilesDir(null).getAbsolutePath());
        }
        path.append(File.separator).append("UserCare").append(File.separator).append("usermanual");
        path.append(File.separator).append(getFileName(url));
        return path.toString();
    }

    private String getFileName(String url) {
        // Takes the text after the last slash; for example, "a/b/guide.pdf" gives "guide.pdf". A
        // URL with no slash gives lastIndexOf -1, so the whole string is returned.
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * Open dialog,user choose whether to download files
     */
    class ManualDownloadDialog implements DialogInterface.OnClickListener {
        private Spinner languageSpinner;
        private TextView noWifiPrompt;
        private LinearLayout contentLayout;
        private boolean mobileDownloadAllowed = false;
        private Context context;
        private View dialogView;
        /**
         * languages and fileUrls are parallel lists, so index i of one belongs to index i of the
         * other.
         */
        private ArrayList<String> languages;
        private int selectedIndex;
        private List<String> fileUrls;

        public ManualDownloadDialog(Context context, View view, ArrayList<String> data, int selecttion, List<String> urlList) {
            super();
            this.context = context;
            this.dialogView = view;
            this.languages = data;
            this.selectedIndex = selecttion;
            this.fileUrls = urlList;
            initDialogViews();
        }

        private void initDialogViews() {
            languageSpinner = (Spinner) dialogView.findViewById(R.id.sp_language_select);
            noWifiPrompt = (TextView) dialogView.findViewById(R.id.tv_no_wifi_prompt);
            contentLayout = (LinearLayout) dialogView.findViewById(R.id.ll_select_content);
            // From Jelly Bean on, the drop-down is sized from the spinner's measured width after
            // layout. Older versions use a fixed width derived from a quarter of the screen width
            // passed through dpToPx.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                matchDropDownWidth(languageSpinner);
            } else {
                int widthOffset = DisplayUtils.dpToPx(context, DeviceUtils.getScreenWidth(context) / 4);
                languageSpinner.setDropDownWidth(widthOffset);
            }
            SelectDialogAdapter mRegionAdapter = new SelectDialogAdapter(FaqActivity.this, languages);
            languageSpinner.setAdapter(mRegionAdapter);
            languageSpinner.setSelection(selectedIndex);
            languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Writes the activity's selectedLanguagePosition, not selectedIndex, and this
                    // is the index onClick uses to choose the URL.
                    selectedLanguagePosition = position;
                    NLog.i(TAG, "Path ------> %s", getManualFilePath(fileUrls.get(selectedLanguagePosition)));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // Do nothing.
                }
            });
        }

        private void matchDropDownWidth(final Spinner spinner) {
            if (spinner != null) {
                // The listener is never removed, so every layout pass posts a new runnable. Each
                // one, 300 ms later, copies the spinner's measured width to its drop-down width.
                // firstRun is per runnable, so each runnable applies the width once.
                spinner.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        spinner.postDelayed(new Runnable() {
                            boolean firstRun = true;

                            @Override
                            public void run() {
                                if (firstRun) {
                                    int finalWidth = spinner.getMeasuredWidth();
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
            if (which == DialogInterface.BUTTON_POSITIVE) {
                if (mEasyTracker != null) {
                    mEasyTracker.send(MapBuilder.createEvent("界面点击","用户手册下载点击","用户手册下载点击",null).build());
                }

                // With no URLs the positive click does nothing and the dialog stays open.
                if (!fileUrls.isEmpty()) {
                    // A download starts when the network is available or when mobile download is
                    // allowed, and the dialog is dismissed only in that case.
                    if (NetworkHelper.sharedHelper().isNetworkAvailable() || mobileDownloadAllowed) {
                        dialog.dismiss();
                        startDownload(fileUrls.get(selectedLanguagePosition), mobileDownloadAllowed);
                    } else {
                        ViewUtils.showMessage(R.string.nonenetwork);
                    }
                }
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Start download file
     */
    private void startDownload(String url, boolean enableMobile) {
        try {
            // Checks the downloadId field, which holds the id loaded by refreshData or
            // queryDownloadStatus. If that download is still active, the listeners are reattached
            // and no new request is made.
            if (DownloadStatusUtils.isDownloading(downloadManager, downloadId)) {
                registerDownloadReceiver();
                ViewUtils.showMessage(R.string.app_downloading);
            } else {
                String umFilePath = getManualFilePath(url);
                File manualFile = new File(umFilePath);
                long fileDownId = -1;
                // Starts as 1 so that a file with no saved download id is never treated as
                // complete, even when it exists on disk.
                int fileStatus = 1;
                if (manualFile != null && manualFile.exists()) {
                    String fileName = manualFile.getName();
                    // Each downloaded file's download id is stored in preferences under the file's
                    // own name.
                    fileDownId = PrefsUtils.loadPrefLong(FaqActivity.this, fileName, -1);
                    if (fileDownId != -1) {
                        fileStatus = DownloadStatusUtils.getDownloadStatus(downloadManager, fileDownId);
                    }
                }

                // Status 8 from DownloadStatusUtils for this file's saved id opens the existing
                // file instead of downloading again.
                if (fileStatus == 8) {
                    ApkInstallHelper.openFile(this, umFilePath);
                    //Open file, do not start the downloader tasks
                    return;
                }

                if (!NetworkHelper.sharedHelper().isNetworkAvailable()) {
                    ViewUtils.showMessage(R.string.nonenetwork);
                } else {
                    if (fileDownId != -1) {
                        // Before the file is downloaded again, the old DownloadManager record and
                        // the local file are removed, so the new request does not collide with an
                        // existing file of the same name.
                        downloadManager.remove(fileDownId);
                    }
                    if (manualFile.exists()) {
                        FileUtils.deleteFile(umFilePath);
                    }

                    long downloadID = enqueueDownload(url, enableMobile);
                    // enqueueDownload returns -1 for an empty URL or when enqueueing throws.
                    if (downloadID == -1) {
                        ViewUtils.showMessage(R.string.app_download_failed);
                    } else {
                        registerDownloadReceiver();
                        // Three preferences are written. "lastUMFilePath" is used by openManual,
                        // the per-file-name id by hasDownloadedManual and startDownload, and
                        // "UserManualDownloadId" by refreshData and queryDownloadStatus.
                        PrefsUtils.savePrefString(FaqActivity.this, "lastUMFilePath", umFilePath);
                        String fileName = manualFile.getName();
                        if (fileName != null) {
                            PrefsUtils.savePrefLong(FaqActivity.this, fileName, downloadID);
                        }
                        PrefsUtils.savePrefLong(FaqActivity.this, "UserManualDownloadId", downloadID);
                        NLog.i(TAG, "Download id add to sp is: " + downloadID);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private long enqueueDownload(String url, boolean enableMobile) {
        // -1 is returned unless DownloadManager.enqueue succeeds.
        long enqueuedId = -1;
        try {
            if (TextUtils.isEmpty(url)) {
                NLog.d("UserManual", "downloadUserManual()--->> downloadUrl == null");
            } else {
                Uri uri = Uri.parse(url);
                DownloadManager.Request request = new DownloadManager.Request(uri);

                String umName = getFileName(url);
                if (useExternalStorage) {
                    request.setDestinationInExternalPublicDir("UserCare/usermanual", umName);
                } else {
                    // Same UserCare/usermanual subdirectory and file name as getManualFilePath, so
                    // the path checked before downloading is the path the download is written to.
                    request.setDestinationInExternalFilesDir(this, "UserCare/usermanual", umName);
                }

                request.setTitle(umName);
                // Both mobile and Wi-Fi networks are allowed, roaming is not, and the file is
                // requested as a PDF that appears in the Downloads UI with a completion
                // notification.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                request.setAllowedOverRoaming(false);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setMimeType("application/pdf");
                request.allowScanningByMediaScanner();
                request.setVisibleInDownloadsUi(true);
                enqueuedId = downloadManager.enqueue(request);
            }
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
        return enqueuedId;
    }

    /**
     * refresh the view of buttons
     * if have downloaded manual, show "read manual" button, otherwise show "download manual" button.
     */
    public void refreshManualButtons() {
        // The download button stays visible in both states; only its icon, the label and the read
        // button change.
        if (hasDownloadedManual()) {
            manualNameView.setText(SystemUtility.getString(R.string.faq_read_user_manual));
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setImageResource(R.drawable.ic_language_faq);
            readButton.setVisibility(View.VISIBLE);
        } else {
            manualNameView.setText(SystemUtility.getString(R.string.faq_user_manual_download));
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setImageResource(R.drawable.ic_file_download);
            readButton.setVisibility(View.GONE);
        }
    }

    /**
     * Check the manual has downloaded
     *
     * @return true if it has downloaded yet.
     */
    private boolean hasDownloadedManual() {
        boolean result = false;
        // Only the app's external files directory is scanned, so manuals saved under the external
        // storage root are not found here.
        String path = getManualDirectory();
        if (!TextUtils.isEmpty(path)) {
            File manualDir = new File(path);
            File[] files = manualDir.listFiles();
            if (files != null && files.length > 0) {
                int len = files.length;
                File file;
                for (int i = 0; i < len; i++) {
                    file = files[i];
                    if (file != null && !file.isDirectory()) {
                        String fileName = file.getName();
                        // Files with no saved id are looked up with -1. The scan returns true at
                        // the first file whose saved download has status 8.
                        long id = PrefsUtils.loadPrefLong(this, fileName, -1);
                        if (DownloadStatusUtils.getDownloadStatus(downloadManager, id) == 8) {
                            return true;
                        }
                    }
                }
            }
        }
        return result;
    }

    public void openManual() {
        // The path saved by the last successful enqueue is preferred. The newest file in the
        // manual directory is used only when no path has been saved.
        String lastUMFilePath = PrefsUtils.loadPrefString(this, "lastUMFilePath");
        if (TextUtils.isEmpty(lastUMFilePath)) {
            lastUMFilePath = findLatestManualFile();
        }
        // The file must still exist on disk before it is opened; otherwise the call only logs.
        if (!TextUtils.isEmpty(lastUMFilePath) && com.ralsadex.base.utils.FileUtils.fileExists(new File(lastUMFilePath))) {
            ApkInstallHelper.openFile(this, lastUMFilePath);
            NLog.i(TAG, "Open user manual.");
        } else {
            NLog.i(TAG, "Can not open user manual. Path is empty.");
        }
    }

    private String findLatestManualFile() {
        String result = null;
        String path = getManualDirectory();
        if (!TextUtils.isEmpty(path)) {
            File manualDir = new File(path);
            List<File> files = Arrays.asList(manualDir.listFiles());
            long lastModify = 0;
            if (!files.isEmpty()) {
                for (File file : files) {
                    long currentModified = file.lastModified();
                    // Keeps the file with the greatest lastModified time. Ties keep the earlier
                    // file in listFiles order.
                    if (currentModified > lastModify) {
                        lastModify = currentModified;
                        path = file.getAbsolutePath();
                    }
                }
                result = path;
            }
        }
        return result;
    }

    private String getManualDirectory() {
        String result = null;
        // getExternalFilesDir can return null, for example when shared storage is unavailable, and
        // in that case this returns null and callers skip the scan.
        File file = getExternalFilesDir(null);
        if (file != null) {
            StringBuilder path = new StringBuilder();
            path.append(file.getAbsolutePath());
            path.append(File.separator).append("UserCare");
            path.append(File.separator).append("usermanual");
            result = path.toString();
        }
        return result;
    }
}
