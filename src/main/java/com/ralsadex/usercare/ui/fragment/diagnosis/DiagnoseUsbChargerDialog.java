/*
 * Shows a battery-full message with a single OK button and forwards the button click and dismissal
 * to an optional DiagnoseDialogListener. newInstance sets the listener directly on the fragment
 * instead of passing it through arguments, and onCreateDialog builds the alert. A null listener,
 * which is what the charger fragment passes, means both the button and dismissal only close the
 * dialog.
 */
package com.ralsadex.usercare.ui.fragment.diagnosis;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.ralsadex.usercare.bb.R;

public class DiagnoseUsbChargerDialog extends DialogFragment {

    private DiagnoseDialogListener listener;

    AlertDialog.Builder builder;

    public static DiagnoseUsbChargerDialog newInstance(DiagnoseDialogListener listener) {
        DiagnoseUsbChargerDialog dialog = new DiagnoseUsbChargerDialog();
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.battery_full_detail);
        builder.setPositiveButton(R.string.ecard_data_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (listener != null) {
                    listener.onPositive();
                }
            }
        });
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss(dialog);
        }
    }

}
