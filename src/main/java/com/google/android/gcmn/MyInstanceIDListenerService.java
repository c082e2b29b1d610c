package com.google.android.gcmn;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.ralsadex.usercare.util.ServiceStarter;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

    /**
     * Starts the registration service when the InstanceID token is refreshed.
     */
    @Override
    public void onTokenRefresh() {
        // The intent sets no action and no token, so RegistrationIntentService takes its register
        // branch and asks GCM for a new registration.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        ServiceStarter.startService(this, intent);
    }

}
