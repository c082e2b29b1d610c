/*
 * Lists the possible outcomes of one diagnostic item. Each outcome carries an icon, a color, a
 * label string, the value sent to the server and a button text-color selector.
 */
package com.ralsadex.usercare.business.diagnose.Bean;

import com.ralsadex.usercare.bb.R;

/**
 * <p/>
 * <b>模块诊断结果</b>
 * </p><p/>
 * 诊断结果的所有状态.
 * <p/>
 */
public enum DiagnoseResult {

    Success(R.drawable.ic_done_green,R.color.blue_toolbar, R.string.diagnose_normal, "Success",R.color.btn_text_color_pass_selector),
    Error(R.drawable.ic_close_red_24px,R.color.blue_toolbar, R.string.diagnose_error, "Failed",R.color.btn_text_color_error_selector),
    Not_found(R.drawable.ic_other_problems_red,R.color.blue_toolbar, R.string.diagnose_not_found, "NotFound",R.color.btn_text_color_not_found_selector),
    /**
     * Error and No_permission both report "Failed" to the server, so they differ only in their
     * resources. Every constant uses the same color resource.
     */
    No_permission(R.drawable.ic_lock_red_24px,R.color.blue_toolbar, R.string.diagnose_no_permission, "Failed",R.color.btn_text_color_no_permission_selector);

    public int mDrawableRes;
    public int mColorRes;
    public int mTextRes;
    /**
     * Only Success carries "Success"; DiagnoseResultBean treats any other value as a failure.
     */
    public String mResultValue;
    public int mTextSelector;

    DiagnoseResult(int drawableRes, int colorRes, int textRes, String serverValue, int textSelector){
        this.mDrawableRes = drawableRes;
        this.mColorRes = colorRes;
        this.mTextRes = textRes;
        this.mResultValue = serverValue;
        this.mTextSelector = textSelector;
    }
}
