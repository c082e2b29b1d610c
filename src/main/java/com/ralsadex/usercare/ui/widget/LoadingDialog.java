/*
 * A full-screen translucent loading dialog with one tip text view; the user can cancel it.
 */
package com.ralsadex.usercare.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.ralsadex.usercare.bb.R;

/**
 * 全局加载的动画
 *
 */
public class LoadingDialog extends Dialog {
    
    private TextView titleView;

    public LoadingDialog(final Context ctx) {
        super(ctx, android.R.style.Theme_Translucent_NoTitleBar);
        setContentView(R.layout.lay_dialog_loading);
        setCancelable(true);
        titleView = (TextView)findViewById(R.id.tv_tip);
    }

    /**
     * 设置文本信息
     * 
     * @param message
     */
    public void setMessage(String message) {
        titleView.setText(message);
    }

    /**
     * 返回键关闭
     */
    @Override
    public void onBackPressed() {
        // Calls dismiss instead of the default cancel path, so the back key does not notify an
        // OnCancelListener.
        dismiss();
    }
}
