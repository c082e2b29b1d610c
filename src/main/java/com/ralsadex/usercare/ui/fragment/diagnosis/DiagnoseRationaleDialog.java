/*
 * Shows an alert titled for needed permissions, with an optional message and one positive button.
 * It reports the button press and the dialog's dismissal to a DiagnoseDialogListener supplied
 * through newInstance.
 */
package com.ralsadex.usercare.ui.fragment.diagnosis;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.ralsadex.usercare.bb.R;

public class DiagnoseRationaleDialog extends DialogFragment {

    private DiagnoseDialogListener listener;
    AlertDialog.Builder builder;
    /**
     * Static, so the message is shared by all instances and set by the most recent newInstance
     * call.
     */
    private static Object message;

    public static DiagnoseRationaleDialog newInstance(Object obj, DiagnoseDialogListener listener) {
        DiagnoseRationaleDialog dialog = new DiagnoseRationaleDialog();
        dialog.listener = listener;
        message = obj;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.diaglog_permissions_needed);
        // A String is shown as text and an Integer as a string resource id; null or any other type
        // leaves the dialog without a message.
        if (message != null) {
            if (message instanceof String) {
                builder.setMessage((String) message);
            }
            if (message instanceof Integer) {
                builder.setMessage((Integer) message);
            }
        }
        builder.setPositiveButton(R.string.ecard_data_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // With a null listener, the button press and the dismissal are not reported.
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
