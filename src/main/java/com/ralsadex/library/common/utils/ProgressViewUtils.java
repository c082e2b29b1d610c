/*
 * Shows one app-wide indeterminate progress dialog over an Activity and restyles its text. Both
 * show methods dismiss any dialog still held in the shared static field, build a new
 * UserProgressDialog whose OnFinish callback finishes the Activity, show it, then walk the
 * dialog's view tree to set text size and color. dismissNormalProgressDialog closes that shared
 * dialog and clears the field.
 */
package com.ralsadex.library.common.utils;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralsadex.library.ui.widget.UserProgressDialog;

/**
 * 等待加载 UI工具类
 */

public class ProgressViewUtils {

    /**
     * Holds the most recently shown dialog; it is replaced on each show call and cleared by
     * dismissNormalProgressDialog when it is still showing.
     */
    public static UserProgressDialog progressDialog;

    /**
     *
     * @param cancelable 设定物理键 返回键是否取消弹出框
     */
    public static void showUserProgressDialog(final Activity context,
                                              String msg, boolean cancelable) {
        if(context != null){
            // Dismissing first keeps an earlier dialog from staying on screen once the field stops
            // referencing it.
            dismissNormalProgressDialog();
            progressDialog = new UserProgressDialog(context);
            // When the dialog fires OnFinish, the host Activity is finished as well.
            progressDialog.setOnFinish(new UserProgressDialog.OnFinish() {
                @Override
                public void onFinish() {
                    if(context != null){
                        context.finish();
                    }
                }
            });
            if (!TextUtils.isEmpty(msg))
                progressDialog.setMessage(msg);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(cancelable);
            // 防止用户点击外部关闭dialog
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            // Restyling runs after show() so it reaches the views the dialog has set up by then.
            View v = progressDialog.getWindow().getDecorView();
            setDialogText(v);

        }
    }

    /**
     * 等待加载UI，btMsg 当前未使用
     * @param cancelable 设定物理键 返回键是否取消弹出框
     */
    public static void showUserButtonProgressDialog(final Activity context,
                                              String msg,String btMsg, boolean cancelable) {
        // Follows the same sequence as showUserProgressDialog; btMsg is never passed to the
        // dialog.
        if(context != null){
            dismissNormalProgressDialog();
            progressDialog = new UserProgressDialog(context);
            progressDialog.setOnFinish(new UserProgressDialog.OnFinish() {
                @Override
                public void onFinish() {
                    if(context != null){
                        context.finish();
                    }
                }
            });
            if (!TextUtils.isEmpty(msg))
                progressDialog.setMessage(msg);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(cancelable);
            // 防止用户点击外部关闭dialog
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            View v = progressDialog.getWindow().getDecorView();
            setDialogText(v);

        }
    }

    /**
     * 关闭加载UI
     */
    public static void dismissNormalProgressDialog() {
        // A dialog that is no longer showing is left in the field rather than cleared.
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                // Any exception from dismiss is ignored so the field is still cleared below.
                progressDialog.dismiss();
            } catch (Exception e) {
            }
            progressDialog = null;
        }
    }


    /**
     * Visits the view tree depth-first, descending into each ViewGroup and styling every TextView
     * leaf with a fixed size and color; other views are left unchanged.
     */
    private static void setDialogText(View v) {
        if (v != null) {
            if (v instanceof ViewGroup) {
                ViewGroup
                        viewGroup = (ViewGroup)v;
                int count = viewGroup.getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = viewGroup.getChildAt(i);
                    setDialogText(child);
                }
            } else if (v instanceof TextView) {
                // Button is a TextView subclass, so it is tested inside the TextView branch to get
                // size 14 instead of the size 18 used for other text.
                if (v instanceof Button) {
                    ((TextView)v).setTextSize(14);
                    ((TextView)v).setTextColor(Color.parseColor("#FF039BE5"));
                } else {
                    ((TextView)v).setTextSize(18);
                    ((TextView)v).setTextColor(Color.parseColor("#DE000000"));
                }
            }
        }
    }
}
