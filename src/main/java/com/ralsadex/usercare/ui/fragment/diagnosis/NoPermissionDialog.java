/*
 * Asks the user to grant permissions, offering a settings button and a deny button, and reports
 * the choice to an optional DiagnoseDialogListener. Both factories set the message and listener
 * directly on the fragment, and the second also decides whether deny clicks reach onNegative.
 * onCreateDialog accepts the message as either a String or an Integer string resource and ignores
 * other types. Dismissal is passed to the listener's onDismiss after the default handling.
 */
package com.ralsadex.usercare.ui.fragment.diagnosis;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.ralsadex.usercare.bb.R;

public class NoPermissionDialog extends DialogFragment {

    private DiagnoseDialogListener listener;
    /**
     * Either a String or an Integer resource id; null or any other type leaves the dialog with
     * only a title.
     */
    private Object message;
    /**
     * whether a click on the deny button is passed on to the listener.
     */
    private boolean showNegativeButton = false;

    public static NoPermissionDialog newInstance(Object message, DiagnoseDialogListener listener) {
        NoPermissionDialog dialog = new NoPermissionDialog();
        dialog.message = message;
        dialog.listener = listener;
        return dialog;
    }

    public static NoPermissionDialog newInstanceWithNegativeButton(Object message, DiagnoseDialogListener listener,
            boolean isNegative) {
        NoPermissionDialog dialog = new NoPermissionDialog();
        dialog.message = message;
        dialog.listener = listener;
        // newInstance leaves this false, so deny clicks from dialogs it creates only close the
        // dialog.
        dialog.showNegativeButton = isNegative;
        return dialog;
    }

    public NoPermissionDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.diaglog_permissions_needed);
        if (message != null) {
            if (message instanceof String) {
                builder.setMessage((String)message);
            }
            if(message instanceof Integer){
                builder.setMessage((Integer)message);
            }
        }
        // The settings label is taken from menu_setting and upper-cased when the dialog is built.
        builder.setPositiveButton(getString(R.string.menu_setting).toUpperCase(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (listener != null) {
                    listener.onPositive();
                }
            }
        });
        builder.setNegativeButton(R.string.permission_deny, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null && showNegativeButton) {
                    listener.onNegative();
                }
            }
        });
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // super runs first, so the fragment's own dismissal completes before the listener is told.
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss(dialog);
        }
    }
}
