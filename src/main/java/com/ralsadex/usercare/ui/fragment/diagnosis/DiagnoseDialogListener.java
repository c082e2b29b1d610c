/*
 * Base callback for diagnosis dialogs: subclasses must supply onPositive, while onNegative and
 * onDismiss do nothing by default.
 */
package com.ralsadex.usercare.ui.fragment.diagnosis;

import android.content.DialogInterface;

public abstract class DiagnoseDialogListener implements DialogInterface.OnDismissListener {

    public abstract void onPositive();

    public void onNegative(){
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
