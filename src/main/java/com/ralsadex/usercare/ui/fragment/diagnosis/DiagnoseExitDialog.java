/*
 * A DialogFragment that confirms leaving a running diagnose test. newInstance attaches the
 * listener that receives the button and dismiss callbacks. onCreateDialog builds an AlertDialog
 * with a title, a message, and Exit and Cancel buttons, each forwarding to the listener.
 * AlertDialog buttons also close the dialog, so onDismiss follows a button tap as well.
 */
package com.ralsadex.usercare.ui.fragment.diagnosis;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.ralsadex.usercare.bb.R;

/**
 * Asks whether to leave the running test: Exit goes to the listener's onPositive, Cancel to its
 * onNegative, and closing the dialog to its onDismiss.
 */
public class DiagnoseExitDialog extends DialogFragment {

    /**
     * Kept only in this field and not in the arguments Bundle, so a fragment recreated by the
     * system has a null listener and skips every callback.
     */
    private DiagnoseDialogListener listener;

    public static DiagnoseExitDialog newInstance(DiagnoseDialogListener listener) {
        DiagnoseExitDialog dialog = new DiagnoseExitDialog();
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.exit)
                .setMessage(R.string.exit_diagnose_message)
                .setPositiveButton(R.string.exit_bt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onPositive();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onNegative();
                        }
                    }
                })
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // super runs first, so the fragment finishes its own dismissal before the listener reacts.
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss(dialog);
        }
    }
}
