/*
 * Shows the hardware tests this device supports as a list and sends a tapped item to its test
 * screen, first asking for any runtime permission the test needs. onCreate builds the adapter, and
 * loadDiagnoseItems fills it from getAvailableDiagnoseItems, which drops items the device lacks. A
 * gated click stores pendingItem and pendingPermissions, then opens either a rationale dialog or a
 * go-to-settings dialog. The rationale dialog's positive button requests the permissions, and
 * onRequestPermissionsResult then resumes pendingItem. When pendingItem is null (the quick-test
 * path), it records the denied permissions and opens the quick test instead. pendingPermissions
 * must be set before any dialog is shown, because both the refusal check and rationaleListener
 * read it.
 */
package com.ralsadex.usercare.ui.activity.diagnose;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.ralsadex.library.ui.activity.BaseActivity;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.diagnose.Bean.DiagnoseItem;
import com.ralsadex.usercare.business.diagnose.DiagnoseUploadTask;
import com.ralsadex.usercare.ui.activity.diagnose.mmitest.AllKeysDiagnoseGuide;
import com.ralsadex.usercare.ui.adapter.DiagnoseAdapter2;
import com.ralsadex.usercare.ui.fragment.diagnosis.DiagnoseCustomFragment;
import com.ralsadex.usercare.ui.fragment.diagnosis.DiagnoseDialogListener;
import com.ralsadex.usercare.ui.fragment.diagnosis.DiagnoseRationaleDialog;
import com.ralsadex.usercare.ui.fragment.diagnosis.DiagnoseUSBAndChargermFragment;
import com.ralsadex.usercare.ui.fragment.diagnosis.NoPermissionDialog;
import com.ralsadex.usercare.util.DeviceFeatureUtil;
import com.ralsadex.usercare.util.PermissionSettingsUtils;
import com.ralsadex.usercare.util.PermissionStorageUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 硬件测试界面
 */

public class HardwareDiagnoseActivity extends BaseActivity implements View.OnClickListener {
    final String tag = HardwareDiagnoseActivity.class.getSimpleName();// 获取类名简写 HardwareDiagnoseActivity
    /**
     * Request code for every permission request made by rationaleListener, not only the microphone
     * one; onRequestPermissionsResult does not check it.
     */
    final int microphoneRequestCode = 0x10;
    /**
     * Passed as the request code when the app's permission settings page is opened from the
     * no-permission dialog.
     */
    final int defaultRequestCode = 0x11;
    /**
     * Everything the quick test needs; onClick requires all six, and loadDiagnoseItems seeds
     * unallowedPermissions with them.
     */
    final String[] allPermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.GET_ACCOUNTS};
    /**
     * The WIFI item needs both location permissions at once, so this array is both the check set
     * and the pendingPermissions for that item.
     */
    final String[] locationPermissions =
            {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Set on every gated click and quick-test click, then read by the refusal check, by
     * rationaleListener when requesting, and by onRequestPermissionsResult when rechecking.
     */
    private String[] pendingPermissions;  //用来提示，需要申请一个或多个权限
    /**
     * Non-null means a single item is waiting for a grant; null marks the quick-test path in
     * onRequestPermissionsResult.
     */
    private DiagnoseItem pendingItem = null;
    /**
     * Empty when the adapter is built; filled afterwards by loadDiagnoseItems, which then notifies
     * the adapter.
     */
    private List<DiagnoseItem> diagnoseItems = new ArrayList<>();//所有硬件测试的item列表
    private RecyclerView recyclerView;
    private DiagnoseAdapter2 adapter;
    /**
     * Passed to checkRefusedPermissions, and its contents are then used as the labels in the
     * settings prompt; it is never cleared here.
     */
    private ArrayList<String> permissionsToCheck = new ArrayList<>();
    /**
     * Starts as all six quick-test permissions and is replaced by the denied ones after each
     * quick-path permission result, so the next quick dialog names only those.
     */
    private ArrayList<String> unallowedPermissions = new ArrayList<>();
    /**
     * Rebuilt from scratch on each gated click, so labels from an earlier item never carry over.
     */
    private ArrayList<String> requestPermissions = new ArrayList<>();
    /**
     * Permission-to-string-resource map; a permission with no entry, such as
     * ACCESS_COARSE_LOCATION, is silently left out of the dialog text.
     */
    private Map<String, Integer> permissionStringIds = new HashMap<>();
    /**
     * Static, so it survives beyond this instance; reset at the end of every onCreate.
     */
    public static long startTimeMillis;

    /**
     * Only resource IDs are stored here, because the activity has no resources before onCreate;
     * getPermissionLabels resolves them to text later.
     */
    public HardwareDiagnoseActivity() {
        // 权限与其显示名称的对应关系
        permissionStringIds.put(Manifest.permission.CAMERA, R.string.permission_camera);
        permissionStringIds.put(Manifest.permission.CALL_PHONE, R.string.permission_call_phone);
        permissionStringIds.put(Manifest.permission.RECORD_AUDIO, R.string.permission_record_audio);
        permissionStringIds.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.permission_storage);
        permissionStringIds.put(Manifest.permission.ACCESS_FINE_LOCATION, R.string.permission_location);
        permissionStringIds.put(Manifest.permission.GET_ACCOUNTS, R.string.permission_get_account);
    }

    /**
     * 跳转至硬件检测界面
     * @param activity
     */
     public static void start(Activity activity) {
        Intent intent = new Intent(activity, HardwareDiagnoseActivity.class);
        activity.startActivity(intent);   // startActivity与startActivityForResult区别:是否有返回值
    }




    /**
     * Routes each list item: it checks permissions where needed, sends an analytics event for most
     * items, and launches the matching screen.
     */
    private DiagnoseAdapter2.OnItemClickListener itemClickListener = new DiagnoseAdapter2.OnItemClickListener() {
        @Override
        public void onItemClick(DiagnoseItem diagnoseItem) {
            switch (diagnoseItem){
                case Camera_front:
                case Camera_rear:
                case Flash:
                    // Both cameras and the flash need CAMERA; when it is missing, the item is
                    // parked and the break skips the launch until the permission result arrives.
                    if(!PermissionStorageUtils.hasPermissions((Context) HardwareDiagnoseActivity.this,new String[]{Manifest.permission.CAMERA})){
                        pendingItem = diagnoseItem;
                        pendingPermissions = new String[]{Manifest.permission.CAMERA};
                        requestPermissions.clear();
                        requestPermissions.add(Manifest.permission.CAMERA);
                        showPermissionDialog(requestPermissions);
                        break;
                    }
                    startDiagnose(diagnoseItem.mType);
                    break;
                case Microphone:
                    // If RECORD_AUDIO is granted, the fragment opens here directly; if it is
                    // granted later, the launch goes through startDiagnose with the item's mType.
                    if(!PermissionStorageUtils.hasPermissions((Context) HardwareDiagnoseActivity.this,new String[]{Manifest.permission.RECORD_AUDIO})){
                        pendingItem = diagnoseItem;
                        pendingPermissions = new String[]{Manifest.permission.RECORD_AUDIO};
                        requestPermissions.clear();
                        requestPermissions.add(Manifest.permission.RECORD_AUDIO);
                        showPermissionDialog(requestPermissions);
                        break;
                    }
                    // Every analytics send is skipped when the tracker is null, so tracking never
                    // blocks navigation.
                    if (mEasyTracker != null) {
                        mEasyTracker.send(MapBuilder
                                .createEvent("界面点击", "麦克风点击", "麦克风点击", null)
                                .build());
                    }
                    DiagnoseCustomFragment.launch(HardwareDiagnoseActivity.this, 16);
                    break;
                // Light and Proximity need no permission and go straight to the custom fragment
                // with their fixed type.
                case Light:
                    if (mEasyTracker != null) {
                        mEasyTracker.send(MapBuilder
                                .createEvent("界面点击", "光感应点击", "光感应点击", null)
                                .build());
                    }
                    DiagnoseCustomFragment.launch(HardwareDiagnoseActivity.this, 19);
                    break;
                case Proximity:
                    if (mEasyTracker != null) {
                        mEasyTracker.send(MapBuilder
                                .createEvent("界面点击", "距离感应点击", "距离感应点击", null)
                                .build());
                    }
                    DiagnoseCustomFragment.launch(HardwareDiagnoseActivity.this, 20);
                    break;
                case USB:
                    if (mEasyTracker != null) {
                        mEasyTracker.send(MapBuilder
                                .createEvent("界面点击", "USB连接点击", "USB连接点击", null)
                                .build());
                    }
                    // Unlike startDiagnose for types 12 and 13, this path opens only the USB
                    // fragment and does not also start SingleAutoDiagnoseActivity.
                    DiagnoseUSBAndChargermFragment.launch(HardwareDiagnoseActivity.this, 12);
                    break;
                case USB_charger:
                    if (mEasyTracker != null) {
                        mEasyTracker.send(MapBuilder
                                .createEvent("界面点击", "USB充电点击", "USB充电点击", null)
                                .build());
                    }
                    DiagnoseUSBAndChargermFragment.launch(HardwareDiagnoseActivity.this, 13);
                    break;
                // The SD card test sends no analytics event and asks for no permission.
                case  SD_card:
                    startDiagnose(diagnoseItem.mType);
                    break;
                case  SIM_card:
                    if(!PermissionStorageUtils.hasPermissions((Context) HardwareDiagnoseActivity.this,new String[]{Manifest.permission.CALL_PHONE})){
                        pendingItem = diagnoseItem;
                        pendingPermissions = new String[]{Manifest.permission.CALL_PHONE};
                        requestPermissions.clear();
                        requestPermissions.add(Manifest.permission.CALL_PHONE);
                        showPermissionDialog(requestPermissions);
                        break;
                    }
                    startDiagnose(diagnoseItem.mType);
                    break;
                case  WIFI:
                    // Passes only if both location permissions are granted; both are listed in
                    // requestPermissions, but only the fine one has a label, so the dialog names
                    // location once.
                    if(!PermissionStorageUtils.hasPermissions((Context) HardwareDiagnoseActivity.this,locationPermissions)){
                        pendingItem = diagnoseItem;
                        pendingPermissions = locationPermissions;
                        requestPermissions.clear();
                        requestPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                        requestPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                        showPermissionDialog(requestPermissions);
                        break;
                    }
                    startDiagnose(diagnoseItem.mType);
                    break;
                case Keys:
                    if (mEasyTracker != null) {
                        mEasyTracker.send(MapBuilder
                                .createEvent("界面点击", "物理按键点击", "物理按键点击", null)
                                .build());
                    }
                    // The all-keys guide is used when the device supports it; otherwise the
                    // simpler keys screen opens.
                    if(DeviceFeatureUtil.supportsAllKeysDiagnose()) {
                        AllKeysDiagnoseGuide.start(HardwareDiagnoseActivity.this);
                    } else {
                        KeysDiagnoseActivity.start(HardwareDiagnoseActivity.this);
                    }
                    break;
                // Remaining items use the Chinese label from getTrackAction as the event's action
                // and label; an item without a case there sends an empty string.
                default:
                    if (mEasyTracker != null) {
                        mEasyTracker.send(MapBuilder
                                .createEvent("界面点击", getTrackAction(diagnoseItem, false), getTrackAction(diagnoseItem, false), null)
                                .build());
                    }
                    startDiagnose(diagnoseItem.mType);
                    break;
            }
        }

        // 统计用的点击事件名称，en为true时返回英文名称
        private String getTrackAction(DiagnoseItem diagnoseItem, boolean en) {
            String s = "";

            switch (diagnoseItem) {
                case Battery:
                    s = en ? "onclick_diagnose_battery_temp" : "电池点击";
                    break;
                case Bluetooth:
                    s = en ? "onclick_diagnose_bluetooth" : "蓝牙点击";
                    break;
                case Camera_front:
                    s = en ? "onclick_diagnose_front_camera" : "前置摄像头点击";
                    break;
                case Camera_rear:
                    s = en ? "onclick_diagnose_back_camera" : "后置摄像头点击";
                    break;
                case Compass:
                    s = en ? "onclick_diagnose_compass" : "指南针点击";
                    break;
                case Flash:
                    s = en ? "onclick_diagnose_flash_led" : "闪光灯点击";
                    break;
                case Gravity:
                    s = en ? "onclick_diagnose_gravity_sensor" : "重力感应点击";
                    break;
                case SD_card:
                    s = en ? "onclick_diagnose_memory_card" : "SD卡点击";
                    break;
                case SIM_card:
                    s = en ? "onclick_diagnose_sim" : "SIM卡点击";
                    break;
                case Speaker:
                    s = en ? "onclick_diagnose_audio" : "音频点击";
                    break;
                case Vibration:
                    s = en ? "onclick_diagnose_vibrator" : "振动点击";
                    break;
                case WIFI:
                    s = en ? "onclick_diagnose_wifi" : "WIFI点击";
                    break;
            }

            return s;
        }
    };

    private DiagnoseDialogListener noPermissionListener = new DiagnoseDialogListener() {
        @Override
        public void onPositive() {
            // The settings page is the only way forward once the permissions have been refused for
            // good, since asking again would not show the system prompt.
            PermissionSettingsUtils.openAppPermissionSettingsForResult(HardwareDiagnoseActivity.this, defaultRequestCode);
        }

        @Override
        public void onNegative() {
            // Declining still opens the quick test, which then runs without the missing
            // permissions.
            QuickDiagnoseActivity.start(HardwareDiagnoseActivity.this);
        }
    };

    private DiagnoseDialogListener rationaleListener = new DiagnoseDialogListener() {
        @Override
        public void onPositive() {
            // Records pendingPermissions as asked before the system request, for
            // PermissionStorageUtils to use on later checks; the grant result comes back in
            // onRequestPermissionsResult.
            PermissionStorageUtils.savePermissionsAsked(HardwareDiagnoseActivity.this, pendingPermissions);
            ActivityCompat.requestPermissions(HardwareDiagnoseActivity.this, pendingPermissions, microphoneRequestCode);
        }
    };
    /*
    * 初始化，设置界面，添加进行硬件测试的listener等
    * */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hardware_diagnose); //activity布局是activity_hardware_diagnose
        if (mEasyTracker != null) {
            mEasyTracker.send(MapBuilder
                    .createAppView()
                    .set(Fields.SCREEN_NAME, "硬件检测")
                    .build());
        }
        getMDActionBar().setDisplayHomeAsUpEnabled(true);
        getMDActionBar().setDisplayShowHomeEnabled(false);
        getMDActionBar().setTitle(R.string.main_hardtest_diagnose);

        //设置状态栏背景
        Window window = getWindow();
        // setStatusBarColor only takes effect when the window draws system bar backgrounds and the
        // translucent-status flag is cleared, hence both flag changes first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        int bgColor = getResources().getColor(R.color.bg_diagnose);
        window.setStatusBarColor(bgColor);//设置状态栏背景色
        window.setBackgroundDrawableResource(R.color.bg_diagnose);//设置窗口背景色
        getMDActionBar().setBackgroundDrawable(new ColorDrawable(bgColor));//设置actionbar的背景色
        // With zero elevation and the same color on the status bar, window and action bar, the
        // header blends into the page.
        getMDActionBar().setElevation(0);//去掉actionbar的阴影

        findViewById(R.id.btn_quick_test).setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);// 查找recyclerView
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DiagnoseAdapter2(this, diagnoseItems);
        // Tells the adapter that one header row comes before the diagnose items.
        adapter.setHeaderCount(1);
        adapter.setListener(itemClickListener);  // 点击列表项目的监听
        recyclerView.setAdapter(adapter);
        // Runs after setAdapter so that notifyDataSetChanged refreshes a RecyclerView that is
        // already attached.
        loadDiagnoseItems(); // 手机能进行硬件检测的部件配置 & 加载硬件测试项目
        startTimeMillis = System.currentTimeMillis();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Appends rather than replaces, so a second call would list every item twice; only onCreate
     * calls it.
     */
    private void loadDiagnoseItems() {   // 加载硬件测试项目
        diagnoseItems.addAll(getAvailableDiagnoseItems()); //获取硬件测试项目列表
        adapter.notifyDataSetChanged(); //通知adapter奥，diagnoseItems发生了改变，然后就会自动刷新
        // All six are marked as not allowed whatever is actually granted, so the first quick
        // dialog names all six until a permission result narrows the list.
        for(String permission : allPermissions){
            unallowedPermissions.add(permission);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_quick_test:
                // The quick test starts only when all six permissions are held; otherwise
                // pendingItem is cleared so the result handler takes the quick-test path.
                if(PermissionStorageUtils.hasPermissions((Context) this,allPermissions)){
                    QuickDiagnoseActivity.start(HardwareDiagnoseActivity.this);
                }else{
                    pendingItem = null;
                    pendingPermissions = allPermissions;
                    showQuickPermissionDialog(unallowedPermissions, true);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The requestCode and grantResults are not consulted on this path; pendingPermissions is
        // rechecked instead, and nothing launches if any of them is still denied.
        if(pendingItem!=null) {
            if (PermissionStorageUtils.hasPermissions((Context) this, pendingPermissions)) {
                startDiagnose(pendingItem.mType);
            }
        }else{
            // Example: if the user denies CAMERA and RECORD_AUDIO out of the six,
            // unallowedPermissions becomes just those two, and the quick test opens anyway.
            unallowedPermissions.clear();
            for(int i=0;i<permissions.length;i++){
                if(grantResults[i]==PackageManager.PERMISSION_DENIED){
                    unallowedPermissions.add(permissions[i]);
                }
            }
            QuickDiagnoseActivity.start(HardwareDiagnoseActivity.this);
        }
    }

    /**
     * 跳转至相关硬件检测界面
     * @param type
     */
    private void startDiagnose(int type) {
        // Types 12 and 13 open the USB fragment and also start the single auto test; 16, 19 and 20
        // open the custom fragment; every other type goes to SingleAutoDiagnoseActivity via
        // findByType.
        if(type==12||type==13){
            DiagnoseUSBAndChargermFragment.launch(HardwareDiagnoseActivity.this, type);
            // USB项之后同样进入单项自动检测
            SingleAutoDiagnoseActivity.start(HardwareDiagnoseActivity.this, DiagnoseItem.findByType(type));
        }else if(type==16
                ||type==19
                ||type==20){
            DiagnoseCustomFragment.launch(HardwareDiagnoseActivity.this, type);
        }else{
            SingleAutoDiagnoseActivity.start(HardwareDiagnoseActivity.this, DiagnoseItem.findByType(type));
        }
    }

    /**
     * 弹出权限提示对话框
     * @param mUnAllowPermissions
     */
    private void showPermissionDialog(final ArrayList<String> mUnAllowPermissions) {
        // Should we show an explanation?
        boolean refusedForGood = PermissionStorageUtils.checkRefusedPermissions(HardwareDiagnoseActivity.this, permissionsToCheck, pendingPermissions);
        // A permanent refusal gets the settings dialog, labelled from permissionsToCheck;
        // otherwise the rationale dialog is labelled from the list passed in.
        if(refusedForGood){
            NoPermissionDialog dialog = NoPermissionDialog.newInstance(getString(R.string.permission_setting_promot,getPermissionLabels(permissionsToCheck))
                    , noPermissionListener);
            showDialog(dialog);
        }else{
            DiagnoseRationaleDialog dialog = DiagnoseRationaleDialog.newInstance(getString(R.string.permission_allow_promot,getPermissionLabels(mUnAllowPermissions)), rationaleListener);
            showDialog(dialog);
        }
    }
    /**
     * Same choice as showPermissionDialog, but the settings dialog also gets a negative button,
     * which leads to the quick test through noPermissionListener.
     */
    private void showQuickPermissionDialog(final ArrayList<String> mUnAllowPermissions, final boolean isQuick) {
        // Should we show an explanation?
        boolean refusedForGood = PermissionStorageUtils.checkRefusedPermissions(HardwareDiagnoseActivity.this, permissionsToCheck, pendingPermissions);
        if(refusedForGood){
            NoPermissionDialog dialog = NoPermissionDialog.newInstanceWithNegativeButton(getString(R.string.permission_setting_promot,getPermissionLabels(permissionsToCheck))
                    , noPermissionListener, isQuick);
            showDialog(dialog);
        }else{
            DiagnoseRationaleDialog dialog = DiagnoseRationaleDialog.newInstance(getString(R.string.permission_allow_promot,getPermissionLabels(mUnAllowPermissions)), rationaleListener);
            showDialog(dialog);
        }
    }
/*
* 获取所有可以进行的硬件测试
* return 可进行的硬件测试列表
* */
    public static List<DiagnoseItem> getAvailableDiagnoseItems() {
        List<DiagnoseItem> list = new ArrayList<>();
        // Starts from every enum value in declaration order; each check below removes one item the
        // device lacks, and the order of the rest is kept.
        list.addAll(Arrays.asList(DiagnoseItem.values()));  // 将DiagnoseItem的enum转为list

        // Camera_rear, USB, USB_charger, WIFI, Keys, Microphone, Battery and Bluetooth have no
        // check here, so they stay in the list whenever they are in the enum.
        if (!DeviceFeatureUtil.hasVibrator()) {
            list.remove(DiagnoseItem.Vibration);           //振动
        }

        if (!DeviceFeatureUtil.hasGravitySensor()) {  //重力
            list.remove(DiagnoseItem.Gravity);
        }

        if (!DeviceFeatureUtil.hasLightSensor()) {   //光线可用
            list.remove(DiagnoseItem.Light);
        }

        if (!DeviceFeatureUtil.hasCompass()) {  //指南针
            list.remove(DiagnoseItem.Compass);
        }

        if (!DeviceFeatureUtil.hasFrontCamera()) { //前置摄像头
            list.remove(DiagnoseItem.Camera_front);
        }

        if (!DeviceFeatureUtil.hasSpeaker()) {      //声音
            list.remove(DiagnoseItem.Speaker);
        }

        if (!DeviceFeatureUtil.hasProximitySensor()) {   //距离感应
            list.remove(DiagnoseItem.Proximity);
        }

        if (!DeviceFeatureUtil.hasSimCard()) { //SIM卡
            list.remove(DiagnoseItem.SIM_card);
        }

        if (!DeviceFeatureUtil.hasSdCard()) {  //SD卡
            list.remove(DiagnoseItem.SD_card);
        }

        if (!DeviceFeatureUtil.hasFlash()) {    //闪光灯
            list.remove(DiagnoseItem.Flash);
        }

        return list;
    }

    @Override
    public boolean onBackClick() {
        // The upload task starts before the default back handling, so results are sent whenever
        // the user leaves by the back action.
        new DiagnoseUploadTask().execute();
        return super.onBackClick();
    }

    /**
     * Joins the mapped labels with ", " and strips the trailing divider; for example, [CAMERA,
     * RECORD_AUDIO] becomes "camera, microphone, " and then "camera, microphone".
     */
    private String getPermissionLabels(ArrayList<String> permissions){
        String result="";
        String elemDivider=", ";
        for(String elem:permissions){
            if(permissionStringIds.containsKey(elem)){
                result += getString(permissionStringIds.get(elem)) + elemDivider;
            }
        }
        // A non-empty result always ends with the divider, so this cuts exactly two characters; an
        // empty or all-unmapped list returns "".
        if(result.contains(elemDivider)){
            result = result.substring(0, result.length()-elemDivider.length());
        }
        return result;
    }
}
