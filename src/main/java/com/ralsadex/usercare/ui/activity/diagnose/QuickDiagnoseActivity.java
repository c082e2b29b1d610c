/*
 * Runs a sequence of hardware checks one at a time, animates each finished item out of a scanning
 * list, and then shows results grouped by outcome and saves them to the local database. onCreate
 * builds the pending list, and resume starts the loop. runCurrent takes the head item and creates
 * its command. MessageHandler then steps through start, check, result, remove, height update and
 * resume on the main thread until the list is empty, and then switches to the result view. The
 * paused and animating flags gate runCurrent, so lifecycle events and the exit dialog cannot start
 * an item while another is mid-animation. The four outcome lists and overallResult hold all
 * results, and both the result screen and saveResult read them.
 */
package com.ralsadex.usercare.ui.activity.diagnose;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorEvent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.ralsadex.library.ui.activity.BaseActivity;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.cache.UserCareDB;
import com.ralsadex.usercare.business.diagnose.Bean.DiagnoseItem;
import com.ralsadex.usercare.business.diagnose.Bean.DiagnoseResult;
import com.ralsadex.usercare.business.diagnose.Bean.DiagnoseResultBean;
import com.ralsadex.usercare.business.diagnose.command.CommandBase;
import com.ralsadex.usercare.business.diagnose.core.CommandFactory;
import com.ralsadex.usercare.receiver.diagnose.BaseTestReceiver;
import com.ralsadex.usercare.ui.adapter.DiagnoseAdapter;
import com.ralsadex.usercare.ui.adapter.DiagnoseAdapter2;
import com.ralsadex.usercare.ui.adapter.AnimationAdapter;
import com.ralsadex.usercare.ui.adapter.ItemAnimator;
import com.ralsadex.usercare.ui.fragment.contactus.ContactUsFragment;
import com.ralsadex.usercare.ui.widget.RadarView;
import com.ralsadex.usercare.util.AnimationUtil;
import com.ralsadex.usercare.util.DeviceFeatureUtil;
import com.ralsadex.usercare.util.PermissionSettingsUtils;
import com.ralsadex.usercare.util.PermissionStorageUtils;

import java.util.ArrayList;
import java.util.List;

public class QuickDiagnoseActivity extends BaseActivity implements View.OnClickListener, BaseTestReceiver.ResultCallback {

    /**
     * Items still to be tested, head first. The same list instance is handed to DiagnoseAdapter2,
     * so the scanning list and runCurrent look at the same data.
     */
    private List<DiagnoseItem> pendingItems = new ArrayList<>();

    /**
     * Duration in milliseconds for list add and remove animations, and the delay between remove,
     * height update and resume.
     */
    private static final long animDuration = 180;

    /**
     * Short delay in milliseconds before a check starts, before an item is removed, and before
     * finishing.
     */
    private static final long delayDuration = 100;

    private DiagnoseItem currentItem;
    private MessageHandler handler = new MessageHandler();

    private View scanLayout;
    private View animView;
    private RadarView radarView;
    private RecyclerView recyclerView;
    private TextView percentText;
    private DiagnoseAdapter2 itemAdapter;
    private List<DiagnoseItem> errorItems = new ArrayList<>();
    private List<DiagnoseItem> notFoundItems = new ArrayList<>();
    private List<DiagnoseItem> noPermissionItems = new ArrayList<>();
    private List<DiagnoseItem> successItems = new ArrayList<>();
    private DiagnoseResult overallResult = null;
    private ResultHolder resultHolder = null;

    /**
     * Command for currentItem. It is left null when a required permission is missing, and
     * MSG_CHECK reads that as a No_permission result.
     */
    private CommandBase checker = null;
    private AlertDialog resultDialog;

    /**
     * While true, runCurrent does nothing. It is set by pause (onStop, the exit dialog) and
     * cleared by resume or resumeIfPaused.
     */
    private volatile boolean paused = false;
    /**
     * Set true once a result arrives and cleared by MSG_RESUME or MSG_FINISH, so runCurrent cannot
     * start the next item while the finished one is being removed.
     */
    private volatile boolean animating = false;
    /**
     * True from the first runCurrent until progress reaches 100. onBackClick shows the exit dialog
     * only while it is true.
     */
    private volatile boolean testing = false;

    /**
     * Row height in whole pixels, read lazily on the first MSG_UPDATE_HEIGHT and then reused.
     */
    private int itemHeight;

    /**
     * Percent that each item is worth, set in loadItems as maxProgress divided by the item count.
     */
    private float progressStep;
    private final int maxProgress = 100;

    final String[] locationPermissions = new String[] {
        android.Manifest.permission.ACCESS_FINE_LOCATION,
        android.Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Request code passed when opening the app permission settings from an item dialog.
     */
    final int settingRequestCode = 17;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, QuickDiagnoseActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_diagnose);
        getMDActionBar().setDisplayHomeAsUpEnabled(true);
        getMDActionBar().setDisplayShowHomeEnabled(false);
        getMDActionBar().setElevation(0);
        if (mEasyTracker != null) {
            mEasyTracker.send(MapBuilder.createEvent("界面点击", "快速检测点击", "快速检测点击", null).build());
        }
        initViews();
        startTesting();
        resume();
    }

    void initViews() {
        scanLayout = findViewById(R.id.lay_diagnose_scan);
        radarView = (RadarView) findViewById(R.id.radar_view);
        percentText = (TextView) findViewById(R.id.tv_percent);
        animView = findViewById(R.id.view_diagnose_anim);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        RecyclerView.ItemAnimator ia = new ItemAnimator();
        ia.setRemoveDuration(animDuration);
        ia.setAddDuration(animDuration);
        recyclerView.setItemAnimator(ia);
        radarView.setBg(R.drawable.ic_indicator_scanning);
        radarView.setDegreeScan(4);
    }

    /**
     * Puts the screen into scanning state: it hides any result view, applies the scanning colors
     * to the status bar, window and action bar, resets the percent to 0, stretches animView to
     * full height, and binds a non-clickable adapter before loading the items.
     */
    private void startTesting() {
        if (resultHolder != null) {
            resultHolder.root.setVisibility(View.GONE);
        }
        getMDActionBar().setTitle(R.string.quick_test);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        int color = getResources().getColor(R.color.bg_diagnose);
        window.setStatusBarColor(color);
        window.setBackgroundDrawableResource(R.color.bg_diagnose);
        getMDActionBar().setBackgroundDrawable(new ColorDrawable(color));
        scanLayout.setVisibility(View.VISIBLE);
        percentText.setText(String.valueOf(0));
        ViewGroup.LayoutParams lp = animView.getLayoutParams();
        lp.height =         ViewGroup.LayoutParams.MATCH_PARENT;
        animView.setLayoutParams(lp);
        // Returns animView to full opacity and zero horizontal offset almost at once, so the scan
        // area is visible before the first item runs.
        ViewCompat.animate(animView).alpha(1.0f).translationX(0.0f)
            .setDuration(10)
            .start();
        itemAdapter = new DiagnoseAdapter2(this, pendingItems);
        itemAdapter.setClickable(false);
        recyclerView.setAdapter(itemAdapter);
        loadItems();
    }

    @Override
    public void onDestroy() {
        // Drops every queued step, so no delayed message touches views or starts a check after the
        // activity is gone.
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Shows a non-cancelable dialog for one result item. Only when isSetting is true does it add a
     * second button that opens the app permission settings. Any exception while building, showing
     * or coloring it is caught and ignored, so a failure just means no dialog.
     */
    private void showItemDialog(String title, String msg, final boolean isSetting) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog);
            builder.setTitle(title);
            builder.setMessage(msg);
            builder.setCancelable(false);
            if (isSetting) {
                builder.setNegativeButton(getString(R.string.permission_setting),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                PermissionSettingsUtils
                                        .openAppPermissionSettingsForResult(QuickDiagnoseActivity.this, settingRequestCode);
                            }
                        });
            }
            builder.setPositiveButton(getString(R.string.key_got_it),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                    getResources().getColor(R.color.contact_us_bg));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                    getResources().getColor(R.color.contact_us_bg));
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Fills the pending list and clears the four outcome lists before a run. With 12 items,
     * progressStep is 100/12 ≈ 8.33.
     */
    private void loadItems() {
        pendingItems.addAll(getDiagnoseItems());
        itemAdapter.notifyDataSetChanged();
        errorItems.clear();
        notFoundItems.clear();
        noPermissionItems.clear();
        successItems.clear();
        progressStep = (float) maxProgress / (float) pendingItems.size();
    }

    /**
     * Builds the fixed-order item list for this device. Battery, Bluetooth, Camera_rear and WIFI
     * are always included, so the list has at least four entries. The others depend on
     * DeviceFeatureUtil checks.
     */
    public static  List<DiagnoseItem> getDiagnoseItems() {
        List<DiagnoseItem> items = new ArrayList<>();
        if (DeviceFeatureUtil.hasVibrator()) {
            items.add(DiagnoseItem.Vibration);
        }
        if (DeviceFeatureUtil.hasGravitySensor()) {
            items.add(DiagnoseItem.Gravity);
        }
        items.add(DiagnoseItem.Battery);
        if (DeviceFeatureUtil.hasCompass()) {
            items.add(DiagnoseItem.Compass);
        }
        items.add(DiagnoseItem.Bluetooth);
        if (DeviceFeatureUtil.hasFrontCamera()) {
            items.add(DiagnoseItem.Camera_front);
        }
        items.add(DiagnoseItem.Camera_rear);
        if (DeviceFeatureUtil.hasFlash()) {
            items.add(DiagnoseItem.Flash);
        }
        if (DeviceFeatureUtil.hasSpeaker()) {
            items.add(DiagnoseItem.Speaker);
        }
        items.add(DiagnoseItem.WIFI);
        if (DeviceFeatureUtil.hasSimCard()) {
            items.add(DiagnoseItem.SIM_card);
        }
        if (DeviceFeatureUtil.hasSdCard()) {
            items.add(DiagnoseItem.SD_card);
        }
        return items;
    }

    /**
     * State machine for one item. MSG_ITEM_START leads to MSG_CHECK, the command or a missing
     * permission yields MSG_RESULT, then MSG_ITEM_REMOVE follows. If items remain it goes on to
     * MSG_UPDATE_HEIGHT and MSG_RESUME, which runs the next item; otherwise it goes to MSG_FINISH
     * and MSG_SHOW_RESULT. The handler is created with the activity on the main thread, so every
     * step runs there.
     */
    private class MessageHandler extends Handler {
        final int MSG_ITEM_START = 0x10;
        final int MSG_RESULT = 0x11;
        final int MSG_ITEM_REMOVE = 0x12;
        final int MSG_UPDATE_HEIGHT = 0x13;
        final int MSG_FINISH = 0x14;
        final int MSG_SHOW_RESULT = 0x15;
        final int MSG_CHECK = 0x16;
        final int MSG_RESUME = 0x17;
        final String RESULT_KEY = "diagnose_result";

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ITEM_START:
                    DiagnoseItem item = (DiagnoseItem) msg.obj;
                    // Highlights the item in the scanning list, then gives the highlight a short
                    // delay before the check begins.
                    itemAdapter.setSelectedItem(item);
                    sendCheck(delayDuration);
                    break;
                // Stores the result for the row, files it into its outcome list and updates the
                // percent, then schedules removal. Setting animating here keeps onResume or the
                // exit dialog's Cancel from starting another item meanwhile.
                case MSG_RESULT:
                    DiagnoseItem ri = (DiagnoseItem) msg.obj;
                    Bundle data = msg.getData();
                    DiagnoseResult result = (DiagnoseResult)data.getSerializable(RESULT_KEY);
                    itemAdapter.putResult(ri, result);
                    recordResult(ri, result);
                    updateProgress();
                    sendItemRemove(ri, delayDuration);
                    animating = true;
                    break;
                case MSG_ITEM_REMOVE:
                    DiagnoseItem item2 = (DiagnoseItem) msg.obj;
                    // The size check below reads pendingItems, so the loop only advances when this
                    // removal shrinks the list the adapter was given.
                    itemAdapter.removeItem(item2);
                    if (pendingItems.size() > 0) {
                        sendUpdateHeight(animDuration);
                    } else {
                        sendFinish(delayDuration);
                    }
                    break;
                case MSG_UPDATE_HEIGHT:
                    // Target height is remaining items times row height. For example, 5 rows at a
                    // 56.4 px dimension give ceil 57, so 285 px. The view only ever shrinks toward
                    // that height, and the next item resumes after animDuration either way.
                    if (itemHeight == 0) {
                        float fh = getResources().getDimension(R.dimen.diagnose_list_item_height);
                        itemHeight = (int)Math.ceil(fh);
                    }
                    int oh = animView.getHeight();
                    int nh = pendingItems.size() * itemHeight;
                    if (nh < oh) {
                        AnimationUtil.animateHeight(animView, oh, nh, 280L);
                    }
                    sendResume(animDuration);
                    break;
                case MSG_FINISH:
                    // The last item is gone: the scan view fades out, and the result screen
                    // follows after the same duration.
                    AnimationUtil.animateOut(animView, animDuration);
                    sendShowResult(animDuration);
                    animating = false;
                    break;
                case MSG_SHOW_RESULT:
                    showResult();
                    break;
                case MSG_CHECK:
                    // No checker means a required permission is missing
                    if (checker == null) {
                        handler.sendResult(currentItem, DiagnoseResult.No_permission);
                    } else if (!checker.isReady()) {
                        // The command only starts when it reports not ready, so a repeated
                        // MSG_CHECK does not start it again.
                        checker.start();
                    }
                    break;
                case MSG_RESUME:
                    // Clearing animating before runCurrent lets the new head of the list start,
                    // unless the test was paused meanwhile.
                    animating = false;
                    runCurrent();
                    break;
            }
        }

        /**
         * Each sender fills a pooled Message with its step code and optional item. Only the
         * delayed variants wait before the handler receives it.
         */
        public void sendItemStart(DiagnoseItem item) {
            Message msg = obtainMessage();
            msg.what = MSG_ITEM_START;
            msg.obj = item;
            msg.sendToTarget();
        }

        public void sendCheck(long delay) {
            Message msg = obtainMessage();
            msg.what = MSG_CHECK;
            sendMessageDelayed(msg, delay);
        }

        /**
         * The result travels as a Serializable in the message Bundle, under RESULT_KEY, while the
         * item rides in obj.
         */
        public void sendResult(DiagnoseItem item, DiagnoseResult result) {
            Message msg = obtainMessage();
            msg.what = MSG_RESULT;
            msg.obj = item;
            Bundle data = new Bundle();
            data.putSerializable(RESULT_KEY, result);
            msg.setData(data);
            msg.sendToTarget();
        }

        public void sendItemRemove(DiagnoseItem item, long delay) {
            Message msg = obtainMessage();
            msg.what = MSG_ITEM_REMOVE;
            msg.obj = item;
            sendMessageDelayed(msg, delay);
        }

        public void sendUpdateHeight(long delay) {
            Message msg = obtainMessage();
            msg.what = MSG_UPDATE_HEIGHT;
            sendMessageDelayed(msg, delay);
        }

        public void sendResume(long delay) {
            Message msg = obtainMessage();
            msg.what = MSG_RESUME;
            sendMessageDelayed(msg, delay);
        }

        public void sendFinish(long delay) {
            Message msg = obtainMessage();
            msg.what = MSG_FINISH;
            sendMessageDelayed(msg, delay);
        }

        public void sendShowResult(long delay) {
            Message msg = obtainMessage();
            msg.what = MSG_SHOW_RESULT;
            sendMessageDelayed(msg, delay);
        }
    }

    /**
     * Switches to the result screen, using the color of overallResult for the status bar, window
     * and action bar. The result layout is inflated from its ViewStub on first use and only made
     * visible again afterwards. Each outcome list is filled, and the result is then saved.
     */
    private void showResult() {
        radarView.setStopped(true);
        scanLayout.setVisibility(View.GONE);
        getMDActionBar().setTitle(R.string.diagnose_test_result);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        int color = getResources().getColor(overallResult.mColorRes);
        window.setStatusBarColor(color);
        window.setBackgroundDrawableResource(overallResult.mColorRes);
        getMDActionBar().setBackgroundDrawable(new ColorDrawable(color));
        if (resultHolder == null) {
            ViewStub vs = (ViewStub)findViewById(R.id.diagnose_result_stub);
            View v = vs.inflate();
            resultHolder = new ResultHolder(v);
        }
        else {
            resultHolder.root.setVisibility(View.VISIBLE);
        }
        resultHolder.showResultState(this, overallResult);
        resultHolder.setContactListener(this);
        setupResultList(resultHolder.errorList, errorItems, DiagnoseResult.Error);
        setupResultList(resultHolder.notFoundList, notFoundItems, DiagnoseResult.Not_found);
        setupResultList(resultHolder.noPermissionList, noPermissionItems, DiagnoseResult.No_permission);
        setupResultList(resultHolder.successList, successItems, DiagnoseResult.Success);
        saveResult();
    }

    /**
     * Fills one outcome section only when it has items, so empty categories keep no adapter. The
     * result value is added first, ahead of the items, and all rows share the per-item results
     * collected by the scanning adapter. The animation adapter is given eight row heights.
     */
    void setupResultList(RecyclerView list, List<DiagnoseItem> items, DiagnoseResult result) {
        if (!items.isEmpty()) {
            DiagnoseAdapter adapter = new DiagnoseAdapter(this);
            adapter.setResults(itemAdapter.getResults());
            adapter.addItem(result);
            adapter.setListener(resultClickListener);
            addAllToAdapter(items, adapter);
            list.setLayoutManager(new LinearLayoutManager(this));
            list.setNestedScrollingEnabled(false);
            int height = getResources().getDimensionPixelSize(R.dimen.diagnose_list_item_height);
            AnimationAdapter animAdapter = new AnimationAdapter(adapter, height * 8);
            animAdapter.setAnimationDuration(300);
            animAdapter.setFirstOnly(false);
            list.setAdapter(animAdapter);
        }
    }

    /**
     * Reuses the first stored record whose mUserTestTime is at or after
     * HardwareDiagnoseActivity.startTimeMillis and stamps it with the current time. If there is
     * none, it starts a new record. It then writes the outcome of each tested item and inserts the
     * record.
     */
    private void saveResult() {
        String selection = "mUserTestTime >= ?";
        String[] selectionArgs = new String[] { String.valueOf(HardwareDiagnoseActivity.startTimeMillis) };
        String limit = "1";
        List<DiagnoseResultBean> results = UserCareDB.getDB().selectAll(DiagnoseResultBean.class,
                selection, selectionArgs, null, limit);
        DiagnoseResultBean resultBean;
        if (results == null || results.isEmpty()) {
            resultBean = new DiagnoseResultBean();
        }
        else {
            resultBean = results.get(0);
            resultBean.mUserTestTime = String.valueOf(System.currentTimeMillis());
        }
        fillResultBeans(errorItems, DiagnoseResult.Error, resultBean);
        fillResultBeans(notFoundItems, DiagnoseResult.Not_found, resultBean);
        fillResultBeans(noPermissionItems, DiagnoseResult.No_permission, resultBean);
        fillResultBeans(successItems, DiagnoseResult.Success, resultBean);
        UserCareDB.getDB().insert(null, resultBean, true);
    }

    /**
     * Marks every item in the list with the same outcome on the bean.
     */
    static void fillResultBeans(List<DiagnoseItem> items, DiagnoseResult result, DiagnoseResultBean bean) {
        for (DiagnoseItem item : items) {
            bean.setResult(item, result);
        }
    }

    /**
     * Appends each element to the adapter in list order.
     */
    static void addAllToAdapter(List<?> items, DiagnoseAdapter adapter) {
        for (Object item : items) {
            adapter.addItem(item);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_contact_us:
                ContactUsFragment.launch(this);
                break;
        }
    }

    /**
     * View references for the inflated result layout. The contact button is hidden when the holder
     * is built, even though a listener is attached later.
     */
    static final class ResultHolder {
        View root;
        private ImageView iconView;
        private TextView titleView;
        private TextView descView;

        private TextView contactButton;
        private RecyclerView errorList;
        private RecyclerView notFoundList;
        private RecyclerView successList;
        private RecyclerView noPermissionList;

        public ResultHolder(View view) {
            root = view;
            iconView = (ImageView)view.findViewById(R.id.iv_diagnose_result);
            titleView = (TextView)view.findViewById(R.id.tv_diagnose_result);
            descView = (TextView)view.findViewById(R.id.tv_diagnose_result_desc);
            contactButton = (TextView)view.findViewById(R.id.btn_contact_us);
            contactButton.setVisibility(View.GONE);
            errorList = (RecyclerView)view.findViewById(R.id.recycler_view_error);
            notFoundList = (RecyclerView)view.findViewById(R.id.recycler_view_not_found);
            noPermissionList = (RecyclerView)view.findViewById(R.id.recycler_view_no_permission);
            successList = (RecyclerView)view.findViewById(R.id.recycler_view_success);
        }

        /**
         * Chooses the headline from the overall outcome. Success shows the normal-work text,
         * Not_found or No_permission show the no-problems text, and any other value, which is
         * Error in practice, shows the problems-found text.
         */
        public void showResultState(Context context, DiagnoseResult result) {
            if (result == DiagnoseResult.Success) {
                iconView.setImageResource(R.drawable.ic_ok_something_not_test);
                titleView.setText(R.string.diagnose_work_normal_title);
                descView.setText(R.string.dialog_pass_msg);
            }
            else if ((result == DiagnoseResult.Not_found) || (result == DiagnoseResult.No_permission)) {
                iconView.setImageResource(R.drawable.ic_all_pass);
                titleView.setText(R.string.quic_no_problems);
                descView.setText(R.string.quic_no_problems_msg);
            }
            else {
                iconView.setImageResource(R.drawable.ic_issue);
                titleView.setText(R.string.quic_problems_found);
                descView.setText(R.string.quic_problems_found_msg);
            }
        }

        public void setContactListener(View.OnClickListener l) {
            contactButton.setOnClickListener(l);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the radar and resets the running command, so returning to the screen re-runs the
        // current item from scratch through resumeIfPaused.
        pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While the exit dialog is up, the test must stay paused. Only its Cancel button, Back or
        // a touch outside it resumes it.
        if (resultDialog != null && resultDialog.isShowing()) {
            return;
        }
        // On the first start, onCreate has already called resume, so paused is false and this does
        // nothing.
        resumeIfPaused();
    }

    @Override
    public boolean onBackClick() {
        // Falls back to normal back handling when the scan is stopped or finished. Otherwise it
        // pauses and asks first.
        if (radarView == null || radarView.isStopped() || !testing) {
            return super.onBackClick();
        }
        pause();
        // The exit dialog is built once and reused on later back presses.
        if (resultDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.exit);
            builder.setMessage(R.string.exit_diagnose_message);
            builder.setPositiveButton(R.string.exit_bt, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dlg, int btn) {
                    finish();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dlg, int btn) {
                    resumeIfPaused();
                }
            });
            // Back or a touch outside dismisses the dialog as Cancel does, and resumes the test.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dlg) {
                    resumeIfPaused();
                }
            });
            resultDialog = builder.create();
        }
        resultDialog.show();
        return true;
    }

    /**
     * Unconditional start used by onCreate and restartListener. Unlike resumeIfPaused, it leaves
     * the radar scan step unchanged.
     */
    private void resume() {
        paused = false;
        radarView.setStopped(false);
        runCurrent();
    }

    /**
     * The radar and checker are null-checked, since onStop can run when no command has been
     * created.
     */
    private void pause() {
        if (radarView != null) {
            radarView.setStopped(true);
        }
        if (checker != null) {
            checker.reset();
        }
        paused = true;
    }

    /**
     * Restarts the current item only if pause ran. This makes repeated calls from onResume, Cancel
     * and onCancel harmless. The radar scan step is raised from 4 to 6 on resume.
     */
    private void resumeIfPaused() {
        if (paused) {
            radarView.setDegreeScan(6);
            radarView.setStopped(false);
            paused = false;
            runCurrent();
        }
    }

    /**
     * Files the item and keeps overallResult at the worst outcome seen, ranked Error, then
     * Not_found, then No_permission, then Success. For example, Success, Not_found, Success leaves
     * Not_found, and a later Error overrides everything.
     */
    private void recordResult(DiagnoseItem item, DiagnoseResult result) {
        switch (result) {
            case Error:
                errorItems.add(item);
                overallResult = DiagnoseResult.Error;
                break;
            case Not_found:
                notFoundItems.add(item);
                if (overallResult != DiagnoseResult.Error) {
                    overallResult = DiagnoseResult.Not_found;
                }
                break;
            case No_permission:
                noPermissionItems.add(item);
                if (overallResult != DiagnoseResult.Error && overallResult != DiagnoseResult.Not_found) {
                    overallResult = DiagnoseResult.No_permission;
                }
                break;
            case Success:
                successItems.add(item);
                if (overallResult != DiagnoseResult.Error && overallResult != DiagnoseResult.Not_found && overallResult != DiagnoseResult.No_permission) {
                    overallResult = DiagnoseResult.Success;
                }
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Starts the head item unless paused or mid-animation. Camera items and Flash need CAMERA,
     * SIM_card needs CALL_PHONE, and WIFI needs both location permissions. Without them no command
     * is created, and MSG_CHECK reports No_permission. The head stays in pendingItems until
     * MSG_ITEM_REMOVE, so a pause and resume re-run the same item.
     */
    private void runCurrent() {
        if (paused || animating) {
            return;
        }
        if (pendingItems.isEmpty()) {
            return;
        }
        currentItem = pendingItems.get(0);
        boolean hasPermission = true;
        switch (currentItem) {
            case Camera_front:
            case Camera_rear:
            case Flash:
                if (!PermissionStorageUtils.hasPermissions(this, new String[] { Manifest.permission.CAMERA })) {
                    hasPermission = false;
                }
                break;
            case SIM_card:
                if (!PermissionStorageUtils.hasPermissions(this, new String[] { Manifest.permission.CALL_PHONE })) {
                    hasPermission = false;
                }
                break;
            case WIFI:
                if (!PermissionStorageUtils.hasPermissions(this, locationPermissions)) {
                    hasPermission = false;
                }
                break;
            default:
                break;
        }
        if (!hasPermission) {
            checker = null;
        }
        else {
            checker = CommandFactory.createCommand(currentItem.mType);
            // Registers this activity so the command reports back through onResult.
            checker.setCallback(this);
        }
        handler.sendItemStart(currentItem);
        testing = true;
    }

    @Override
    public void onResult(int cmdID, int result) {
        DiagnoseResult r = null;
        switch (result) {
            case 2:
                r = DiagnoseResult.Error;
                break;
            case 3:
                r = DiagnoseResult.Success;
                break;
            case 4:
                r = DiagnoseResult.Not_found;
                break;
        }
        handler.sendResult(currentItem, r);
    }

    @Override
    public void onSensorEvent(SensorEvent event) {

    }

    @Override
    public void onValue(double value) {

    }

    /**
     * Computed before the finished item is removed, so the size still counts it. With 12 items and
     * a step of 8.33, the first result gives 100 − 11 × 8.33, truncated to 8. The last result
     * gives 100 − 0 = 100, which clears testing.
     */
    private void updateProgress() {
        int progress = (int) (maxProgress - (pendingItems.size() - 1) * progressStep);
        percentText.setText(String.valueOf(progress));
        if (progress >= maxProgress) {
            testing = false;
        }
    }

    /**
     * Resumes the run when an item is clicked.
     */
    private DiagnoseAdapter2.OnItemClickListener restartListener = new DiagnoseAdapter2.OnItemClickListener() {
        @Override
        public void onItemClick(DiagnoseItem item) {
            resume();
        }
    };

    /**
     * Finds which outcome list holds the clicked item, checking Error, Not_found, No_permission
     * and then Success, and shows the matching dialog for the first hit. Only the no-permission
     * dialog offers the settings button. A null item is ignored.
     */
    private DiagnoseAdapter2.OnItemClickListener resultClickListener = new DiagnoseAdapter2.OnItemClickListener() {
        @Override
        public void onItemClick(DiagnoseItem item) {
            if (item == null) {
                return;
            }
            boolean found = false;
            for (DiagnoseItem item1 : errorItems) {
                if (item.equals(item1)) {
                    found = true;
                    showItemDialog(getString(R.string.diagnose_work_error_title), getString(R.string.dialog_error_msg),
                            false);
                    break;
                }
            }
            if (!found) {
                for (DiagnoseItem item1 : notFoundItems) {
                    if (item.equals(item1)) {
                        found = true;
                        showItemDialog(getString(R.string.dialog_no_found_title),
                                getString(R.string.dialog_no_found_msg, getString(item.mNameRes)), false);
                        break;
                    }
                }
            }
            if (!found) {
                for (DiagnoseItem item1 : noPermissionItems) {
                    if (item.equals(item1)) {
                        found = true;
                        showItemDialog(getString(R.string.diagnose_no_permission),
                                getString(R.string.dialog_no_permission_msg, getString(R.string.app_name)), true);
                        break;
                    }
                }
            }
            if (!found) {
                for (DiagnoseItem item1 : successItems) {
                    if (item.equals(item1)) {
                        found = true;
                        showItemDialog(getString(R.string.dialog_pass_title), getString(R.string.dialog_pass_msg), false);
                        break;
                    }
                }
            }
        }
    };

}
