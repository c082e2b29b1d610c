/*
 * Builds the slide-out side menu: a list header with the user's name, avatar and a logout control,
 * then rows for phone info, an optional e-card, and settings. The e-card row is added only after
 * initData finds a non-empty id from AppEnvironment.getImei(); its subtitle and click target
 * follow the activation status stored through EcardUtils. checkEcardStatus updates that status
 * locally or starts EcardLoadTask to download it. Lifecycle calls and background tasks post to the
 * shared handler, which rebuilds the list, loads the avatar or checks the 30-day login window.
 * Login state lives in LoginPrefs: a successful login refreshes the header and records the login
 * time, while logout and session expiry clear it.
 */
package com.ralsadex.usercare.ui.fragment.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.ralsadex.account.sdkapi.Token;
import com.ralsadex.account.sdkapi.UiAccountHelper;
import com.ralsadex.common.imageloader.core.DisplayImageOptions;
import com.ralsadex.common.imageloader.core.ImageLoader;
import com.ralsadex.common.imageloader.core.assist.FailReason;
import com.ralsadex.common.imageloader.core.assist.ImageScaleType;
import com.ralsadex.common.imageloader.core.imageaware.ImageViewAware;
import com.ralsadex.common.imageloader.core.listener.SimpleImageLoadingListener;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.library.common.utils.SystemUtility;
import com.ralsadex.library.support.Inject.ViewInject;
import com.ralsadex.library.support.abiz.ABizLogic;
import com.ralsadex.library.support.task.TaskException;
import com.ralsadex.library.support.task.WorkTask;
import com.ralsadex.library.ui.activity.BaseActivity;
import com.ralsadex.library.ui.adapter.ABaseAdapter;
import com.ralsadex.library.ui.fragment.AListFragment;
import com.ralsadex.library.ui.fragment.ARefreshFragment;
import com.ralsadex.usercare.ui.widget.CircleImageView;
import com.ralsadex.usercare.app.AppEnvironment;
import com.ralsadex.usercare.app.MyApplication;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.bean.MenuItem;
import com.ralsadex.usercare.business.cache.UserCareDB;
import com.ralsadex.usercare.business.ecard.bean.EcardInfoBean;
import com.ralsadex.usercare.business.userinfo.UserInfoFetcher;
import com.ralsadex.usercare.business.userinfo.bean.UserInfoBean;
import com.ralsadex.usercare.business.userinfo.bean.UserInfoReturnBean;
import com.ralsadex.usercare.ui.activity.ecard.EcardActivationGuideActivity;
import com.ralsadex.usercare.ui.activity.ecard.EcardDetailActivity;
import com.ralsadex.usercare.ui.fragment.phoneinfo.PhoneInfoSpecFragment;
import com.ralsadex.usercare.ui.fragment.settings.SettingMainFragment;
import com.ralsadex.usercare.ui.widget.AccountPopWindow;
import com.ralsadex.usercare.ui.widget.CustomAlertDialog;
import com.ralsadex.usercare.util.DeviceUtils;
import com.ralsadex.usercare.util.LoginPrefs;
import com.ralsadex.usercare.util.CardPrefs;
import com.ralsadex.usercare.util.EcardUtils;
import com.ralsadex.usercare.util.thread.ThreadPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The list content is always produced by buildMenuItems and pushed with setAdapterItems plus
 * notifyDataSetChanged; the row order there must match the positions decoded in onItemClick.
 */
public class MenuFragment extends AListFragment<MenuItem, ArrayList<MenuItem>>
        implements AdapterView.OnItemClickListener {

    /**
     * Static, so the value is shared by every instance of this fragment; initData sets it and
     * EcardLoadTask reads it as the id for the e-card download, where empty means no download.
     */
    private static String userId = "";

    protected TextView emailView;

    /**
     * resumeTime marks when the menu became visible so onPause can report the stay time;
     * lastClickTime is the last accepted item click, used for the 1000 ms debounce.
     */
    long resumeTime;
    long lastClickTime;

    /**
     * Stays null until addHeadView runs with an attached activity; refreshUserView does nothing
     * while it is null.
     */
    private View headerView;// 侧滑页面头部，包含用户信息
    private TextView nameView;// 用户名
    private CircleImageView avatarView;// 头像

    private ImageView logoutView;

    private AccountPopWindow logoutPopup;

    /**
     * Captured in addHeadView; navigation, dialogs, initData and refreshMenu all skip their work
     * while it is null.
     */
    private Activity activity;

    private DisplayImageOptions displayOptions;

    /**
     * Cleared once the first EcardLoadTask finishes.
     */
    private boolean firstLoad = true;

    /**
     * Set once the menu content is settled, either right away when there is no device id or after
     * EcardLoadTask finishes.
     */
    private boolean dataLoaded = false;

    /**
     * Central dispatcher for deferred UI work, keyed on msg.what; it is bound to the looper of the
     * thread that constructs the fragment.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4097:// load the avatar from the given url
                    String url = (String) msg.obj;
                    loadHeadImage(url, avatarView);
                    break;

                case 4098:// check the login session against the given time
                    // obj is the boxed time from DeviceUtils.getCurrentTime(); it is converted
                    // through its string form, and a non-positive time returns early and skips
                    // super.handleMessage.
                    long currentTime = Long.parseLong(String.valueOf(msg.obj));
                    if (currentTime > 0) {
                        checkSessionExpired(currentTime);
                    } else {
                        return;
                    }
                    break;
                case 4099:// rebuild the menu
                    // Rebuilds the rows using the current showEcard flag.
                    setAdapterItems(buildMenuItems(showEcard));
                    getAdapter().notifyDataSetChanged();
                    break;

                case 4100:// refresh the menu after the e-card data was loaded
                    // This message arrives after EcardLoadTask completes asynchronously, and the
                    // fragment may have been detached in the meantime, so the rebuild runs only
                    // while the fragment is added.
                    if (isAdded()) {// Prevents crash if fragment is not attached to its activity.
                        try {
                            refreshMenu();
                        } catch (IllegalStateException illegalState) {
                            illegalState.printStackTrace();
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    boolean showEcard = false;

    @Override
    protected int inflateContentView() {

        return R.layout.fragment_menu;
    }

    @Override
    protected ABaseAdapter.AbstractItemView<MenuItem> newItemView() {
        return new MenuItemView();
    }

    @Override
    protected void requestData(ARefreshFragment.RefreshMode paramRefreshMode) {

    }

    @Override
    public void addHeadView(ListView listView) {
        if (getActivity() != null) {
            // The activity is cached here, and most other methods test this field rather than
            // calling getActivity().
            activity = getActivity();
            headerView = View.inflate(activity, R.layout.lay_main_leftmenu_header, null);

            emailView = (TextView) headerView.findViewById(R.id.emailName);
            nameView = (TextView) headerView.findViewById(R.id.txtName);

            avatarView = (CircleImageView) headerView.findViewById(R.id.imgAvatar);
            logoutView = (ImageView) headerView.findViewById(R.id.img_logout);
            // Kept hidden until refreshUserView confirms that a user is logged in.
            logoutView.setVisibility(View.INVISIBLE);
            // The popup receives LogoutClickListener, so a logout choice inside it clears the
            // stored credentials.
            logoutPopup = new AccountPopWindow(activity, new LogoutClickListener());
            logoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logoutPopup.showAt(logoutView);
                }
            });
            // Runs after every header view has been found and logoutPopup has been created,
            // because refreshUserView writes to all of them.
            refreshUserView();

            listView.addHeaderView(headerView);

            headerView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping the header starts the account login only for a logged-out user; for
                    // a logged-in user the tap does nothing.
                    if (!LoginPrefs.isLoggedIn() && activity != null) {
                        BaseActivity baseAct = (BaseActivity) activity;
                        baseAct.accontSDKLogin(loginListener);
                    }
                }
            });
        }
    }

    /**
     * Expires the session once 30 days have passed since the last recorded login time. For
     * example, a login saved at T and a check at T plus 31 days gives 2,678,400,000 ms, which
     * reaches the limit. A saved time of 0 means nothing was recorded, and a negative difference
     * (clock moved back) is ignored.
     */
    private void checkSessionExpired(long currentTime) {
        /** 判断session是否过期 */

        long lastSavedTime = LoginPrefs.getTokenSavedTime();

        if (lastSavedTime > 0) {
            long keepOnlineTime = currentTime - lastSavedTime;
            if (keepOnlineTime > 0 && LoginPrefs.isLoggedIn()) {
                // 30 days × 24 h × 3600 s × 1000 ms = 2,592,000,000 ms.
                if (keepOnlineTime >= 2592000000L) {// session过期 (30 days)
                    showSessionExpiredDialog();
                }
            }
        }
    }

    private void showSessionExpiredDialog() {
        // Credentials are cleared and the header reset before the dialog appears, so the menu
        // already shows the logged-out state behind it.
        clearLoginData();
        refreshUserView();
        String loginExpiredMsg = SystemUtility
                .getString(R.string.dialog_login_session_expired);
        if (activity != null) {
            // The positive button is handled by loginDialogListener, which starts a fresh login.
            CustomAlertDialog.createMessageDialogSingleLine(activity, R.string.dialog_warm_tip, 0,
                    loginExpiredMsg, R.string.dialog_login_now, R.string.dialog_later,
                    loginDialogListener, false, false);
        }
    }

    /**
     * 记录登录时间
     */
    public void saveLoginTime() {
        // The preference write runs on ThreadPool rather than the caller's thread; the stored time
        // is the baseline that checkSessionExpired measures the 30 days from.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                long currentTimeMillis = DeviceUtils.getCurrentTime();
                LoginPrefs.setTokenSavedTime(currentTimeMillis);
            }
        });
    }

    /**
     * For an empty URL, any pending loader task on avatarView is cancelled (only when
     * MyApplication.isInitSuccess), so a late download cannot overwrite the default avatar that is
     * set next. The empty branch always targets avatarView, whatever iv is.
     */
    private void loadHeadImage(String imgUrl, ImageView iv) {
        if (TextUtils.isEmpty(imgUrl)) {
            if (MyApplication.isInitSuccess) {
                ImageLoader.getInstance().cancelDisplayTask(avatarView);
            }
            avatarView.setImageResource(R.drawable.ic_moren);
            return;
        }
        displayImage(iv, imgUrl);

    }

    /**
     * RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, and images are cached both in
     * memory and on disk; layoutInit calls this before any displayImage so displayOptions is set.
     */
    private void initImageOptions() {
        DisplayImageOptions.Builder displayBuilder = new DisplayImageOptions.Builder();
        displayBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        displayBuilder.cacheInMemory(true);
        displayBuilder.cacheOnDisc(true);
        displayBuilder.imageScaleType(ImageScaleType.EXACTLY);

        displayOptions = displayBuilder.build();

    }

    private void displayImage(ImageView imageView, String url) {
        // Anything thrown by the loader call is caught here and not propagated, so the view keeps
        // the image it already had.
        try {
            ImageLoader.getInstance().displayImage(
                    url,
                    new ImageViewAware(imageView),
                    displayOptions, new SimpleImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            super.onLoadingStarted(imageUri, view);

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                            super.onLoadingFailed(imageUri, view, failReason);
                        }

                    });
        } catch (Exception e) {
        }
    }

    /**
     * When logged in, it shows the stored name and the cached avatar URL, then starts
     * UserInfoTask, whose result may replace the avatar. When logged out, it restores the default
     * avatar and the "no login" text and hides the logout button and its popup.
     */
    public void refreshUserView() {
        if (headerView != null) {
            if (LoginPrefs.isLoggedIn()) {
                nameView.setText(LoginPrefs.getUserName());
                String iconUrl = LoginPrefs.getUserHead();

                if (!TextUtils.isEmpty(iconUrl)) {
                    loadHeadImage(iconUrl, avatarView);
                }
                // A new task is started on every call, including every login success and activity
                // result that reaches this method.
                new UserInfoTask().execute();
                logoutView.setVisibility(View.VISIBLE);
            } else {

				/* 界面回复默认 */
                loadHeadImage(null, avatarView);
                nameView.setText(R.string.no_login);
                logoutView.setVisibility(View.INVISIBLE);
                // logoutPopup is non-null here, because it is created in addHeadView together with
                // headerView.
                logoutPopup.hide();
            }

        }
    }

    @Override
    public void onResume() {

        super.onResume();
        // Baseline for the viewing duration that onPause reports.
        resumeTime = System.currentTimeMillis();
        // This may start EcardLoadTask; when it completes, message 4100 rebuilds the list again
        // with the downloaded status.
        checkEcardStatus();
        // The rows are rebuilt at once from the status stored so far, so the e-card subtitle
        // reflects any status checkEcardStatus just wrote.
        setAdapterItems(buildMenuItems(showEcard));
        getAdapter().notifyDataSetChanged();
        NLog.i("MenuFragment", "Refresh slide menu after resumed.");
        // The session check is queued on the handler instead of run inline, so it runs after
        // onResume returns.
        handler.obtainMessage(4098, DeviceUtils.getCurrentTime()).sendToTarget();

    }

    @Override
    public void onPause() {
        super.onPause();

        // Time from the last onResume to this pause, sent as a timing event only when the tracker
        // is present.
        long stayTime = System.currentTimeMillis() - resumeTime;
        if (fEasyTracker != null) {
            fEasyTracker.send(MapBuilder
                    .createTiming("浏览时间", stayTime, "侧滑栏浏览时长", null)
                    .build());
        }
        Map<String, String> recommendMap = new HashMap<String, String>();
        recommendMap.put("visit_slidemenu_duration", "visit_slidemenu_duration");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void layoutInit(LayoutInflater inflater, Bundle savedInstanceSate) {
        super.layoutInit(inflater, savedInstanceSate);

        // Must come before anything that loads an avatar, because displayImage reads
        // displayOptions.
        initImageOptions();

        getRefreshView().setOnItemClickListener(this);
        // The first list always starts without the e-card row; initData then decides whether to
        // add it.
        setAdapterItems(buildMenuItems(false));
        getAdapter().notifyDataSetChanged();
        initData();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long currentTime = System.currentTimeMillis();
        // Debounce: if a click is accepted at 10,000 ms, one at 10,500 ms is ignored and one at
        // 11,000 ms is accepted.
        if ((currentTime - lastClickTime) >= 1000) {
            lastClickTime = currentTime;
            int selPos = position;
            // Position 0 belongs to the header view, so the first menu row is at 1.
            int beginPos = 1;
            // With the e-card row the positions are phone 1, e-card 2, settings 3; without it,
            // settings moves to 2.
            int endPos = showEcard ? 3 : 2;// 设置项在列表中的位置
            onMenuItemSelected(selPos, beginPos, endPos);
        }
    }

    private void onMenuItemSelected(int selPos, int beginPos, int endPos) {
        if (activity != null) {
            if (selPos == beginPos) {
                if (fEasyTracker != null) {
                    fEasyTracker.send(MapBuilder.createEvent("界面点击", "手机信息功能点击", "手机信息功能点击", null)
                            .build());
                }
                PhoneInfoSpecFragment.start(activity);
            } else if (selPos == beginPos + 1 && selPos != endPos) {

                if (fEasyTracker != null) {
                    fEasyTracker.send(MapBuilder.createEvent("界面点击", "电子保卡功能点击", "电子保卡功能点击", null)
                            .build());
                }
                // When no status is stored, the "awaiting_server_response" default is used;
                // statuses not listed in the switch below do nothing on click.
                String ecardStatus = EcardUtils.getActivationStatus(activity, "awaiting_server_response");
                switch (ecardStatus) {
                    case "awaiting_server_response":
                    case "pending_activation":
                        showMessage(R.string.ecard_waiting_to_connect_to_server);
                        break;
                    case "status_touch_to_activate":
                        openEcardActivation();
                        break;
                    case "activated":
                        openEcardDetail();
                        break;
                }

            } else if (selPos == endPos) {
                if (fEasyTracker != null) {
                    fEasyTracker.send(MapBuilder.createEvent("界面点击", "设置功能点击", "设置功能点击", null)
                            .build());
                }
                SettingMainFragment.openSettings(activity);

            }
        }

    }

    private void openEcardDetail() {
        if (activity != null) {
            Intent intent = new Intent(activity, EcardDetailActivity.class);
            intent.putExtra("start_detail_activity_type", "start_detail_activity_from_slide_menu");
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

    /**
     * The fields are filled by ViewInject from the item_menu_new layout; recycled rows reuse this
     * holder, so bindMenuItem resets visibility on each bind.
     */
    class MenuItemView extends ABaseAdapter.AbstractItemView<MenuItem> {

        @ViewInject(id = R.id.txtTitle)
        TextView titleView;

        @ViewInject(id = R.id.subTitle)
        TextView subtitleView;
        @ViewInject(id = R.id.activivated)
        TextView activatedView;
        @ViewInject(id = R.id.imgIcon)
        ImageView iconView;
        @ViewInject(id = R.id.titleline)
        View dividerView;

        @Override
        public int inflateViewId() {
            return R.layout.item_menu_new;
        }

        @Override
        public void bindingData(View convertView, MenuItem data) {
            bindMenuItem(convertView, data);
        }

        /**
         * The divider ends up on the row just before settings: on the phone row only when there is
         * no e-card row, and always on the e-card row. The subtitle is hidden only on the settings
         * row (type "3"). Title and subtitle text are written only when non-empty.
         */
        public void bindMenuItem(View convertView, MenuItem data) {
            if (data != null) {
                subtitleView.setVisibility(View.GONE);
                subtitleView.setVisibility(View.VISIBLE);
                activatedView.setVisibility(View.GONE);
                dividerView.setVisibility(View.INVISIBLE);

                if ("1".equals(data.type) && !showEcard) {// 展示划线
                    dividerView.setVisibility(View.VISIBLE);
                }
                if ("2".equals(data.type)) {
                    dividerView.setVisibility(View.VISIBLE);
                }
                if ("3".equals(data.type)) {

                    subtitleView.setVisibility(View.GONE);
                } else {
                    subtitleView.setVisibility(View.VISIBLE);
                }

                if (!TextUtils.isEmpty(data.subMenuTitle)) {
                    subtitleView.setText(data.subMenuTitle);
                }
                if (!TextUtils.isEmpty(data.menuTitleRes)) {
                    titleView.setText(data.menuTitleRes);
                }
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(data.iconRes);
                iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }

        }
    }

    /**
     * The order here (phone, optional e-card, settings) is what makes the positions in onItemClick
     * line up.
     */
    private ArrayList<MenuItem> buildMenuItems(boolean showEcard) {
        ArrayList<MenuItem> menuList = new ArrayList<MenuItem>();
        // 添加手机信息
        menuList.add(createMenuItem("1"));
        // 添加电子保卡
        if (showEcard) {
            menuList.add(createMenuItem("2"));
        }
        // 添加设置
        menuList.add(createMenuItem("3"));
        return menuList;
    }

    /**
     * The type string is parsed as an integer: a type other than 1 to 3 returns null, and a
     * non-numeric one throws NumberFormatException. The original string is stored on the item for
     * bindMenuItem to compare.
     */
    public MenuItem createMenuItem(String type) {
        MenuItem item = null;
        switch (Integer.parseInt(type)) {
            // 手机信息
            case 1:
                int iconRes = R.drawable.ic_phone;
                String menuTitleRes = SystemUtility.getString(R.string.phone_info_model_name);
                String subMenuTitle = DeviceUtils.getModelName();
                item = new MenuItem(iconRes, menuTitleRes, subMenuTitle, type);
                break;
            // 电子保卡
            case 2:
                // The subtitle is the readable form of the stored activation status, defaulting to
                // "awaiting_server_response" when nothing is stored.
                String activationstatus = EcardUtils.getActivationStatus(activity, "awaiting_server_response");
                activationstatus = getEcardStatusText(activationstatus);
                item = new MenuItem(R.drawable.ic_card, SystemUtility.getString(R.string.ecard_step_warranty), activationstatus, type);
                break;
            // 设置
            case 3:
                item = new MenuItem(R.drawable.ic_shezhi, SystemUtility.getString(R.string.menu_setting), "", type);
                break;
        }
        return item;
    }

    /**
     * Any status not matched here, including "status_touch_to_activate", gets the
     * touch-to-activate text.
     */
    private String getEcardStatusText(String activationstatus) {
        switch (activationstatus) {
            case "awaiting_server_response":
                return getString(R.string.ecard_awaiting_server_response);
            case "pending_activation":
                return getString(R.string.ecard_pending_activation);
            case "activated":
                return getString(R.string.main_menu_warranty_activated);
            default:
                return getString(R.string.ecard_menu_touch_to_activate);
        }
    }

    // ============================下面是电子保卡相关代码

    public void initData() {

        // Requires the activity cached by addHeadView. A non-empty device id turns on the e-card
        // row and checks its status; an empty one builds the menu without it and marks the data as
        // loaded.
        if (activity != null) {
            userId = AppEnvironment.getImei();
            if (!TextUtils.isEmpty(userId)) {
                showEcard = true;
                checkEcardStatus();
                refreshMenu();
            } else {
                showEcard = false;
                setAdapterItems(buildMenuItems(showEcard));
                getAdapter().notifyDataSetChanged();
                dataLoaded = true;
            }
        }
    }

    /**
     * <p>
     * Checks the stored e-card activation status firstly.
     * </p>
     * <p>
     * Try to verify the status with server if necessary.
     * </p>
     */
    private void checkEcardStatus() {
        // The order of checks matters. A pending status is kept so that filled-in details wait for
        // upload. A registered card is marked activated even when offline. Being offline gives
        // "awaiting", a missing registration config triggers a download, and anything else means
        // the card is not activated yet.
        String preStatus = EcardUtils.getActivationStatus(activity, "awaiting_server_response");
        if ("pending_activation".equals(preStatus)) { // Waiting for synchronization.
            EcardUtils.setActivationStatus(activity, "pending_activation");
            NLog.i("MenuFragment", "Information filled. Waiting network connection to upload.");
        } else { // Tries to check the activation status.

            if (EcardUtils.isCardRegistered(activity)) {
                EcardUtils.setActivationStatus(activity, "activated");

                NLog.i("MenuFragment", "E-warranty card registered completely.");
            } else if (!NetworkHelper.sharedHelper().isNetworkAvailable()) {    // Network unavailable.
                EcardUtils.setActivationStatus(activity, "awaiting_server_response");
                NLog.i("MenuFragment", "Network unavailable.");
            } else if (!EcardUtils.hasCardRegConfig(activity)) {     // Try to fetch info from server.
                // Asynchronous: the stored status stays unchanged until onEcardLoaded or onFailure
                // writes the result.
                new EcardLoadTask().execute();
                NLog.i("MenuFragment", "Try download ecard information to verify activation status.");
            } else {    // Not activated.
                EcardUtils.setActivationStatus(activity, "status_touch_to_activate");
                NLog.i("MenuFragment", "Ecard not activated.");
            }
        }
    }

    /**
     * Downloads the e-card record off the main thread into ecardInfo, then turns it into a stored
     * activation status and asks the handler to rebuild the menu.
     */
    class EcardLoadTask extends WorkTask<Void, Void, Void> {

        EcardInfoBean ecardInfo;

        @Override
        public Void workInBackground(Void[] paramArrayOfParams) throws TaskException {
            loadEcardInfo();
            return null;
        }

        @Override
        protected void onPrepare() {
            super.onPrepare();
            if (activity == null) {
            }
        }

        public void loadEcardInfo() throws TaskException {
            // With an empty userId no download happens, ecardInfo stays null, and the card is then
            // treated as not activated.
            if (!TextUtils.isEmpty(userId)) {
                ecardInfo = EcardUtils.downloadEcardInfo(activity, userId);
            }
        }

        @Override
        protected void onSuccess(Void result) {
            onEcardLoaded(result);
        }

        protected void onEcardLoaded(Void result) {
            super.onSuccess(result);

            // Full activation needs both a bound email and a purchase time; if either is missing,
            // or there is no record at all, the card counts as touch-to-activate.
            if (ecardInfo == null || TextUtils.isEmpty(ecardInfo.mBindEmail)
                    || TextUtils.isEmpty(ecardInfo.mPurchaseTime)) {
                EcardUtils.setActivationStatus(activity, "status_touch_to_activate");    // Not activated or soft activated.
                NLog.i("MenuFragment", "Downloaded ecard. Not activated or just soft activated.");
            } else {
                EcardUtils.setActivationStatus(activity, "activated");    // Already activated.
                // The email and purchase date are kept in CardPrefs.
                CardPrefs.saveBindEmail(activity, ecardInfo.mBindEmail);
                CardPrefs.savePurchaseDate(activity, ecardInfo.mPurchaseTime);

                NLog.i("MenuFragment", "Downloaded ecard. Full Activated.");
            }

        }

        @Override
        protected void onFailure(TaskException exception) {
            super.onFailure(exception);
            // A failed download falls back to "awaiting_server_response", and the exception
            // message is shown.
            EcardUtils.setActivationStatus(activity, "awaiting_server_response");
            showMessage(exception.getMessage());
        }

        @Override
        protected void onFinished() {
            super.onFinished();
            // The rebuild goes through message 4100, so it happens only while the fragment is
            // still added.
            handler.sendEmptyMessage(4100);
            dataLoaded = true;
            if (firstLoad) {
                firstLoad = false;
            }
        }

    }

    /**
     * Fetches the user profile through UserInfoFetcher in servicePriority cache mode, used here
     * only to refresh the avatar.
     */
    class UserInfoTask extends WorkTask<Void, Void, UserInfoReturnBean> {

        @Override
        public UserInfoReturnBean workInBackground(Void[] paramArrayOfParams)
                throws TaskException {
            return fetchUserInfo();
        }

        @Override
        protected void onPrepare() {
            super.onPrepare();
        }

        public UserInfoReturnBean fetchUserInfo() throws TaskException {
            UserInfoFetcher fetcher = UserInfoFetcher.getInstance(ABizLogic.CacheMode.servicePriority);
            return fetcher.getUserInfo();
        }

        @Override
        protected void onSuccess(UserInfoReturnBean result) {
            onUserInfoLoaded(result);
        }

        protected void onUserInfoLoaded(UserInfoReturnBean result) {
            super.onSuccess(result);
            // The avatar is replaced only when a head picture URL came back and the user is still
            // logged in when the task completes, so a logout during the fetch keeps the default
            // avatar.
            if (result != null) {
                UserInfoBean userInfo = result.data;
                if (userInfo != null) {
                    if (userInfo != null && !TextUtils.isEmpty(userInfo.headpic)) {
                        String url = userInfo.headpic;
                        if (LoginPrefs.isLoggedIn()) {
                            loadHeadImage(url, avatarView);
                        }
                    }
                }
            }
        }

        @Override
        protected void onFailure(TaskException exception) {
            super.onFailure(exception);
        }

        @Override
        protected void onFinished() {
            super.onFinished();
        }

    }

    /**
     * Only the positive button starts a login, and only if no one is logged in yet; the other
     * buttons do nothing here.
     */
    private DialogInterface.OnClickListener loginDialogListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:

                    if (!LoginPrefs.isLoggedIn() && activity != null) {
                        ((BaseActivity) activity).accontSDKLogin(loginListener);
                    }
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A successful login refreshes the header and writes a new login time, which restarts the
     * 30-day session window.
     */
    private BaseActivity.OnUserLoginListener loginListener = new BaseActivity.OnUserLoginListener() {
        @Override
        public void onLoginSuccess() {
            NLog.d("MenuFragment", "onLoginSuccess");
            refreshUserView();
            saveLoginTime();
        }

        @Override
        public void onLoginFailed() {
            NLog.e("MenuFragment", "onLoginFailed");
        }
    };

    /**
     * Removes every stored credential, the account helper cache and the cached UserInfoBean rows,
     * then resets the name and avatar directly. The header views must exist before this is called.
     */
    protected void clearLoginData() {
        LoginPrefs.setToken((Token) null);
        LoginPrefs.setSsoToken((String) null);
        LoginPrefs.setUserName(null);
        LoginPrefs.setUserHead(null);
        LoginPrefs.setEmail(null);
        LoginPrefs.setLoggedIn(false);
        UiAccountHelper.cleanCache();
        UserCareDB.getDB().deleteAll(null, UserInfoBean.class);
        nameView.setText(R.string.no_login);
        avatarView.setImageResource(R.drawable.ic_moren);
    }

    /**
     * Clears the same credentials and account cache as clearLoginData but keeps the cached
     * UserInfoBean rows, and resets the header through refreshUserView, which also hides the
     * logout popup.
     */
    class LogoutClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            LoginPrefs.setToken((Token) null);
            LoginPrefs.setSsoToken((String) null);
            LoginPrefs.setUserName(null);
            LoginPrefs.setUserHead(null);
            LoginPrefs.setEmail(null);
            LoginPrefs.setLoggedIn(false);
            UiAccountHelper.cleanCache();
            refreshUserView();
            if (activity == null) {
            }
        }
    }

    /**
     * Unlike handler message 4100, this does not check isAdded, only that the activity has been
     * cached.
     */
    public void refreshMenu() {
        if (activity != null) {
            setAdapterItems(buildMenuItems(showEcard));
            getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 is handled here, and it rebuilds both the menu rows and the user
        // header.
        switch (requestCode) {
            case 1:
                refreshMenu();
                refreshUserView();
                break;
        }

    }
}
