/*
 * Calls ServicesLogic and EcardSubmitLogic against UserCareServer and checks the beans or errors
 * that come back. Each call builds a fresh logic object with its own CacheMode, and the server is
 * started before every test. In cacheModesUseTheActionsCacheClass the order of calls matters: the
 * first call stores an answer, and the later auto and servicePriority calls are expected to return
 * that stored answer.
 */
package com.ralsadex.usercare.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralsadex.library.common.context.GlobalContext;
import com.ralsadex.library.support.abiz.ABizLogic.CacheMode;
import com.ralsadex.library.support.task.TaskException;
import com.ralsadex.usercare.business.bean.BaseBean;
import com.ralsadex.usercare.business.ecard.EcardSubmitLogic;
import com.ralsadex.usercare.business.ecard.bean.NewEcardBean;
import com.ralsadex.usercare.business.services.ServicesLogic;
import com.ralsadex.usercare.business.services.bean.ContactRegionResult;
import com.ralsadex.usercare.business.services.bean.FeedBackBean;
import com.ralsadex.usercare.business.services.bean.FeedBackHistoryListBeans;
import com.ralsadex.usercare.business.services.bean.SingleHotlineBean;
import com.ralsadex.usercare.standin.UserCareServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's server logic against the stand-in server: a GET parsed into its bean, a multipart
 * upload, a form post, and an error reply.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {

    @Before
    public void startServer() throws Exception {
        // Every test here makes real requests, so the server must be up before any logic call.
        UserCareServer.start();
    }

    @Test
    public void contactRegionsAreParsedIntoTheirBean() throws Exception {
        // CacheMode.disable keeps this call apart from the stored answers that the cache test
        // depends on.
        ContactRegionResult regions = ServicesLogic.create(CacheMode.disable).getContactRegion();
        // Here the return code is a string, "0", while the BaseBean replies below carry an int
        // code.
        assertEquals("0", regions.retcode);
        assertEquals("EU", regions.getData().get(0).getRegionCode());
        assertEquals("France", regions.getData().get(0).getCountryList().get(0).getCountryName());
        // The country status is also parsed as a string.
        assertEquals("3", regions.getData().get(0).getCountryList().get(0).getStatus());
    }

    @Test
    public void feedbackWithAPictureIsUploadedAndComesBackInTheHistory() throws Exception {
        // The picture is a three-byte file in the app's cache folder; only the upload path is
        // checked, not the image.
        File picture = new File(GlobalContext.getInstance().getCacheDir(), "screenshot.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[] {1, 2, 3});
        }
        FeedBackBean feedback = new FeedBackBean();
        feedback.setmTopic("Screen flickers");
        feedback.setmContent("The screen flickers at low brightness.");
        feedback.setmEmail("owner@example.com");
        BaseBean answer = ServicesLogic.create(CacheMode.disable).submitSuggestion(feedback, new File[] {picture});
        // A code of 0 is the server's acceptance.
        assertEquals(0, answer.getCode());
        // the uploaded copy is cleaned up once sent
        assertFalse(picture.exists());

        // The history is read right after the upload, and its first entry must hold the text that
        // was sent as the topic.
        FeedBackHistoryListBeans history = ServicesLogic.create(CacheMode.disable).getFeedbackHistory();
        assertTrue(history.data.size() >= 1);
        assertEquals("Screen flickers", history.data.get(0).getContent());
        // The entry's type is expected to be 1.
        assertEquals(1, history.data.get(0).getType());
    }

    @Test
    public void anECardIsPostedAsAForm() throws Exception {
        NewEcardBean card = new NewEcardBean();
        card.imei = "861234567890123";
        card.model = "Phone 5";
        card.email = "owner@example.com";
        // The purchase time is given in milliseconds.
        card.purchaseTime = 1480000000000L;
        // The reply's code field is read directly, and 0 means the form was accepted.
        assertEquals(0, EcardSubmitLogic.create(CacheMode.disable).submitEcard(card).code);
    }

    @Test
    public void cacheModesUseTheActionsCacheClass() throws Exception {
        // This first call goes to the server, and its answer is the one stored for the later
        // calls; isCache false marks it as fresh.
        SingleHotlineBean france = ServicesLogic.create(CacheMode.servicePriority).getSingleHotline("EU", "FR");
        assertEquals("France", france.data.contactTitle);
        assertFalse(france.isCache());
        // auto: the stored answer is used, without asking the server about Germany
        SingleHotlineBean auto = ServicesLogic.create(CacheMode.auto).getSingleHotline("EU", "DE");
        // A request for Germany returns France's title, so the stored entry is reused even though
        // the arguments differ.
        assertTrue(auto.isCache());
        assertEquals("France", auto.data.contactTitle);
        // servicePriority: the server first, the stored answer when it refuses
        SingleHotlineBean fallback = ServicesLogic.create(CacheMode.servicePriority).getSingleHotline(null, null);
        // Null region and country is the request the server refuses, as the next test shows, so a
        // cached answer here proves the fallback to the stored answer.
        assertTrue(fallback.isCache());
        // The phone number comes from the France answer stored by the first call.
        assertEquals("+33 800 555 010", fallback.data.originalTel);
    }

    @Test
    public void aRefusedRequestBecomesATaskException() {
        try {
            // without a country the hotline request is refused
            ServicesLogic.create(CacheMode.disable).getSingleHotline(null, null);
            // This is reached only if the refused request throws nothing.
            fail("no TaskException");
        } catch (TaskException e) {
            // An HTTP error reply becomes the code failIOError, with the status in the message.
            assertEquals("failIOError", e.getCode());
            // The message is passed as the assertion text so a failure shows what the server said.
            assertTrue(e.getErrorMsg(), e.getErrorMsg().contains("HTTP 400"));
        }
    }
}
