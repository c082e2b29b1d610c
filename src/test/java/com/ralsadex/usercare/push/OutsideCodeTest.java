package com.ralsadex.usercare.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMConstants;
import com.google.android.gcm.GCMRegistrar;
import com.ralsadex.library.common.context.GlobalContext;
import com.ralsadex.usercare.business.ecard.bean.EcardInfoBean;
import com.ralsadex.usercare.standin.UserCareServer;
import com.ralsadex.usercare.util.EcardUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's own callers of the outside code's stand-ins: the SOAP warranty calls, and GCM.
 */
@RunWith(RobolectricTestRunner.class)
public class OutsideCodeTest {

    /** GCM's own process holds the permission that the app's receiver asks of its senders; the app sends in its place. */
    @Before
    public void senderHoldsGcmPermission() {
        shadowOf((Application) GlobalContext.getInstance()).grantPermissions("com.google.android.c2dm.permission.SEND");
    }

    @Test
    public void aWarrantyIsUploadedAndItsCardDownloaded() throws Exception {
        UserCareServer.start();
        Context app = GlobalContext.getInstance();
        String imei = "861234567890123";
        assertEquals(0, EcardUtils.uploadWarrantyWithEmail(imei, "12345678900", "2026-12-01", "Phone 5",
                "owner@example.com", "2026-11-30", "owner"));
        // an IMEI of the wrong form is refused
        assertEquals(1, EcardUtils.uploadWarranty("123", "12345678900", "2026-12-01", "Phone 5"));

        EcardInfoBean card = EcardUtils.downloadEcardInfo(app, imei);
        assertEquals(imei, card.mIMEI);
        assertEquals("Phone 5", card.mModel);
        assertEquals("owner@example.com", card.mBindEmail);
    }

    /** Runs the GCM service on the intent that the app's receiver started, as Android would. */
    private static Intent deliverToGcmService(Intent broadcast) throws InterruptedException {
        Application app = (Application) GlobalContext.getInstance();
        app.sendBroadcast(broadcast);
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("the receiver started no service", started);
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);
        return started;
    }

    @Test
    public void aPushMessageSchedulesItsNotification() throws Exception {
        Intent message = new Intent(GCMConstants.INTENT_FROM_GCM_MESSAGE);
        message.putExtra("id", "42");
        message.putExtra("title", "New survey");
        message.putExtra("description", "Tell us what you think");
        message.putExtra("url", "http://api.usercare.example:8000/usercare/survey");
        deliverToGcmService(message);
        AlarmManager alarms = (AlarmManager) GlobalContext.getInstance().getSystemService(Context.ALARM_SERVICE);
        long end = System.currentTimeMillis() + 5000;
        while (shadowOf(alarms).getScheduledAlarms().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void aRegistrationReachesOnRegistered() throws Exception {
        Application app = (Application) GlobalContext.getInstance();
        GCMRegistrar.register(app, "YOUR_GCM_SENDER_ID");
        ShadowLooper.idleMainLooper();
        Intent registration = shadowOf(app).getNextStartedService();
        assertNotNull(registration);
        Robolectric.buildService(GCMIntentService.class, registration).create().startCommand(0, 1);
        Intent next = null;
        long end = System.currentTimeMillis() + 5000;
        while (next == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            next = shadowOf(app).getNextStartedService();
        }
        // onRegistered hands the new id to the app's registration service
        assertNotNull(next);
        assertEquals("com.ralsadex.usercare.intent.push.register", next.getAction());
        String id = next.getStringExtra("token");
        assertTrue(id.startsWith("APA91b"));
        assertEquals(id, GCMRegistrar.getRegistrationId(app));
    }
}
