/*
 * Permission gate without a parent that, on denial, shows a snackbar leading to settings,
 * depending on the shouldRequest and alwaysDenied flags.
 */
package com.ralsadex.usercare.business.action;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class PhonePermissionAction extends PermissionAction {
    Context viewContext;
    View parentView;
    String permissionName;
    protected String permissionRequest = "";
    public PhonePermissionAction(Context context, View v, String requestPermission) {
        super(context, requestPermission);
        parentView = v;
        permissionName = requestPermission;
        viewContext = context;
    }

    public void setPermissionRequest(String mPermissionRequest){
        permissionRequest = mPermissionRequest;
    }
    @Override
    protected void onAlwaysDenied() {
        // Shown when either flag is set; e.g. shouldRequest false and alwaysDenied true still
        // shows it.
        if(super.shouldRequest || super.alwaysDenied){
            super.onAlwaysDenied();
            SnackbarHelper.showPermissionSnackbar(parentView,permissionName,viewContext);
        }
    }

    @Override
    protected void onDenied() {
        // Logs every denial, but the prompt appears only when requests are allowed and the
        // permission is not marked always denied.
        logPermissionDenied();
        if(super.shouldRequest && !super.alwaysDenied){
            super.onDenied();
            SnackbarHelper.showPermissionSnackbar(parentView,permissionName,viewContext);
        }
    }

    public void logPermissionDenied(){
        Log.d("readphone" , " permission denied,do nothing");
    }
}
