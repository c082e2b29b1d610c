/*
 * Gates a child action behind one Android runtime permission, using the chain's interrupt hook.
 * Calling run() on this node runs doAction, which calls runChild. The child's run() then asks this
 * node's interrupt(), which returns true when the permission is missing and starts a system
 * request, unless the child's doMiddleManAction returns true or shouldRequest is false. The
 * activity later passes the result to handlePermissionResult, where a matching grant reruns
 * doAction; interrupt() now returns false and the child's doAction runs. Denials go to the
 * onDenied and onAlwaysDenied hooks, which subclasses override.
 */
package com.ralsadex.usercare.business.action;

import static android.os.Build.VERSION_CODES.M;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.google.analytics.tracking.android.MapBuilder;
import com.ralsadex.base.utils.PreferenceUtils;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.library.ui.activity.BaseActivity;
import com.ralsadex.usercare.util.DeviceUtils;

import java.util.ArrayList;

public class PermissionAction extends ChainAction implements PermissionResultCallback
{

    /**
     * Derived from the permission string so handlePermissionResult can match the system reply to
     * this action; 0 means no permission and makes interrupt() return false.
     */
    private final int requestCode;
    private final String logTag = "IPermissionAction";
    private String permission;
    private ArrayList<PermissionResultCallback> resultCallbacks;
    private ArrayList<PermissionResultCallback> postCallbacks;
    public Context hostContext;
    public boolean enabled = true;
    /**
     * 是否需要调用request 申请权限。
     */
    public boolean shouldRequest = true;
    /**
     * 权限是否是无论如何也无法获得，用户拒绝且不再弹出提示。
     */
    public boolean alwaysDenied = false;

    /**
     * Instantiates a new permission action without parent.
     *
     * @param context           the context
     * @param requestPermission the request permission
     */
    public PermissionAction(Context context, String requestPermission) {
        this(context, requestPermission, null);
    }

    public PermissionAction(Context context, String requestPermission,
                            ChainAction fallBackAction) {
        // The optional action is passed as parent, so this action becomes its child and that
        // action's interrupt() decides whether this one runs.
        super(context, fallBackAction);
        this.hostContext = context;
        this.permission = requestPermission;
        resultCallbacks = new ArrayList<PermissionResultCallback>();
        postCallbacks = new ArrayList<PermissionResultCallback>();
        // An empty or null permission gives code 0; otherwise the absolute hash is used, e.g. a
        // hash of -5 becomes 5.
        if (TextUtils.isEmpty(requestPermission)) {
            requestCode = 0;
        } else {
            requestCode = Math.abs(requestPermission.hashCode());
        }
    }

    private Activity getActivity() {
        if (hostContext != null && hostContext instanceof Activity) {
            return ((Activity) hostContext);
        } else {
            return null;
        }
    }

    public void addResultCallback(PermissionResultCallback innerOnRequestPermissionsResult) {
        if (resultCallbacks != null) resultCallbacks.add(innerOnRequestPermissionsResult);
    }

    public void setRequest(boolean isRequest) {
        shouldRequest = isRequest;
    }

    public void setAlwaysDenied(boolean isAlwaysDenied) {
        alwaysDenied = isAlwaysDenied;
    }

    /**
     * 中断，尝试执行下一个
     */
    @TargetApi(M)
    @Override
    protected boolean interrupt() {
        NLog.e(logTag, "interrupt！");
        boolean result = false;
        if (requestCode != 0) {
            // Below API level M, permissions are granted at install time, so the result stays
            // false and the child runs.
            if (DeviceUtils.getSdkVersion() >= M) {
                int checkResult = ContextCompat.checkSelfPermission(context, permission);
                if (checkResult != PackageManager.PERMISSION_GRANTED) {
                    if (checkResult == PackageManager.PERMISSION_DENIED) {
                        if (getActivity() == null) {
                            NLog.e(logTag, "PERMISSION_DENIED LScreenManager.getInstance().getActivity() == null");
                        }
                        NLog.e(logTag, "Is request: " + shouldRequest);
                        // The child stays blocked even when no request is made. The child's
                        // doMiddleManAction returning true skips the request.
                        result = true;
                        // Requires a child, which holds when interrupt() is reached through the
                        // child's run().
                        if (!getChild().doMiddleManAction()) {
                            if (shouldRequest) {
                                NLog.e(logTag, "没有相应权限,申请权限！");
                                // The request goes through getActivity(), so hostContext must be
                                // an Activity here; the reply comes back through the activity's
                                // permission result callback, tagged with requestCode.
                                getActivity().requestPermissions(new String[]{permission}, requestCode);
                                addResultCallback(this);
                            } else {
                                NLog.e(logTag, "没有相应权限,系统设置不去申请权限！");
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * 添加回调。
     */
    public void addPostCallback(PermissionResultCallback innerOnRequestPermissionsResult) {
        if (resultCallbacks != null && postCallbacks != null) {
            postCallbacks.add(innerOnRequestPermissionsResult);
        }
    }

    public void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        NLog.e(logTag, "得到系统反馈申请权限结果" + requestCode);
        // Replies for other request codes are ignored, and only the first permission and first
        // grant result are checked.
        if (requestCode == this.requestCode) {
            addPostCallback(this);
            if (permissions != null
                    && permissions.length > 0
                    && permission.equals(permissions[0])) {
                if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // On grant, doAction reruns the chain: the child's run() calls interrupt()
                    // again, which now sees PERMISSION_GRANTED and lets the child's doAction
                    // proceed.
                    NLog.e(logTag, permissions[0] + "获取到系统权限回调");
                    //已经获取到权限马上处理当前事件。
                    doAction();

                    //打点统计同意授权
                    if (hostContext instanceof BaseActivity){
                        if (((BaseActivity) hostContext).mEasyTracker != null) {
                            ((BaseActivity) hostContext).mEasyTracker.send(MapBuilder
                                    .createEvent("界面点击",     // Event category (required)
                                            "同意权限",  // Event action (required)
                                            "同意权限",   // Event label
                                            null)            // Event value
                                    .build());
                        }
                    }
                } else if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED)
                {
                    NLog.e(logTag, permissions[0] + "未获取到系统权限回调");
                    // Denial handling, including the onDenied and onAlwaysDenied hooks, runs only
                    // when the host is a BaseActivity.
                    if (hostContext instanceof BaseActivity) {

                        //打点统计拒绝授权
                        BaseActivity baseActivity = (BaseActivity) hostContext;
                        // After a denial, this returns false when the user chose not to be asked
                        // again, which is treated as permanent; true means the permission can
                        // still be requested later.
                        boolean isShowRequest = ActivityCompat.shouldShowRequestPermissionRationale(baseActivity, permissions[0]);
                        if (!isShowRequest) {
                            onAlwaysDenied();
                            if ("android.permission.READ_PHONE_STATE".equals(permissions[0])) {
                                // Records the phone-state denial as false, using the permission's
                                // own name as the preference key.
                                PreferenceUtils.saveBoolean(baseActivity, "android.permission.READ_PHONE_STATE", false);
                            }
                        } else {
                            onDenied();
                        }
                        if (baseActivity.mEasyTracker != null) {
                            baseActivity.mEasyTracker.send(MapBuilder
                                    .createEvent("界面点击",     // Event category (required)
                                            "拒绝权限",  // Event action (required)
                                            "拒绝权限",   // Event label
                                            null)            // Event value
                                    .build());
                        }
                    }
                }
            }
        }
    }

    /**
     * 当权限被永远拒绝。
     */
    protected void onAlwaysDenied() {
        // Subclasses that override this and call super also reach onUnable.
        NLog.e(logTag, permission + " permissionAlwaysDenied");
        //当权限被永远拒绝，提示不能执行操作。
        onUnable();
    }

    /**
     * 当用户拒绝授权，但仍可再次申请。
     */
    protected void onDenied() {
        NLog.e(logTag, permission + " permissionDenied");
    }

    /**
     * 权限未开启，能做得也有限。
     */
    protected void onUnable() {
        NLog.e(logTag, permission + " permissionUnable");
    }

    @Override
    public void doAction() {
        // Does no work of its own; the chain continues to the child, whose run() consults
        // interrupt().
        runChild();
    }
}
