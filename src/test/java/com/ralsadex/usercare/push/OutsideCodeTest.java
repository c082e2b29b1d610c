package com.ralsadex.usercare.push;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ralsadex.library.common.context.GlobalContext;
import com.ralsadex.usercare.business.ecard.bean.EcardInfoBean;
import com.ralsadex.usercare.standin.UserCareServer;
import com.ralsadex.usercare.util.EcardUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's own callers of the outside code's stand-ins: the SOAP warranty calls (GCM's are in PushTest).
 */
@RunWith(RobolectricTestRunner.class)
public class OutsideCodeTest {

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
}
