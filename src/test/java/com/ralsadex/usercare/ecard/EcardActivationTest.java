/*
 * Follows the e-warranty card under Robolectric from the home list to a finished activation. Each
 * test gets a new EcardDevice, and the tests read its app, its IMEI, its offline switch and its
 * record of what was sent to the warranty service. AsAndroid.until polls a condition until it
 * holds. The home row's status decides what a tap opens: the details, the activation guide, or an
 * offline toast. The guide leads to the form, the form starts EcardActivationService with two
 * beans, and the service's chain ends in the "activated" status, the card on the server and a
 * success broadcast; the retry job and the older email-then-date flow are checked against the same
 * server records.
 */
package com.ralsadex.usercare.ecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ralsadex.library.component.db.property.Extra;
import com.ralsadex.usercare.app.AsAndroid;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.cache.UserCareDB;
import com.ralsadex.usercare.business.ecard.bean.EcardInfoBean;
import com.ralsadex.usercare.business.ecard.bean.NewEcardBean;
import com.ralsadex.usercare.service.EcardActivationService;
import com.ralsadex.usercare.service.job.BackgroundJobService;
import com.ralsadex.usercare.ui.activity.ecard.EcardActivationGuideActivity;
import com.ralsadex.usercare.ui.activity.ecard.EcardActivationInfoActivity;
import com.ralsadex.usercare.ui.activity.ecard.EcardBindEmailActivity;
import com.ralsadex.usercare.ui.activity.ecard.EcardDetailActivity;
import com.ralsadex.usercare.ui.activity.ecard.EcardPurchaseTimeActivity;
import com.ralsadex.usercare.ui.activity.ecard.EcardTempNewActivity;
import com.ralsadex.usercare.ui.activity.main.MainActivity;
import com.ralsadex.usercare.util.EcardUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The e-warranty card from the home row to its activation: row status and tap, guide,
 * form, activation chain, details, retry job and the legacy flow.
 */
@RunWith(RobolectricTestRunner.class)
public class EcardActivationTest {

    /**
     * Replaced before each test; the tests take the application, the IMEI and the sent records
     * from it.
     */
    private EcardDevice phone;

    @Before
    public void setUp() throws Exception {
        phone = new EcardDevice();
    }

    /** Registers the phone's card in full with the warranty service, as another device would have. */
    private void registerInFull() {
        // A return of 0 is taken as success; the home row and details tests depend on this card
        // being on record under the phone's IMEI.
        assertEquals(0, EcardUtils.uploadWarrantyWithEmail(phone.imei, "12345678900", "2026-12-01", "Phone 5",
                "owner@example.com", "2026-11-30", "owner"));
    }

    /** The e-warranty row of the home list, as laid out. */
    private static View warrantyRow(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter rather than taken from the laid-out list,
            // so rows outside the visible part are found too.
            View row = list.getAdapter().getView(i, null, list);
            TextView title = (TextView) row.findViewById(R.id.main_menuTitle);
            if (title != null && "E-warranty".contentEquals(title.getText())) {
                // The position is kept on the row itself, so tap can click the row without
                // searching again.
                row.setTag(R.id.main_menuTitle, i);
                return row;
            }
        }
        throw new AssertionError("no e-warranty row");
    }

    private static String status(ListView list) {
        return ((TextView) warrantyRow(list).findViewById(R.id.main_subTitle)).getText().toString();
    }

    private static void tap(ListView list) {
        View row = warrantyRow(list);
        int position = (Integer) row.getTag(R.id.main_menuTitle);
        // The position also serves as the id passed with the click.
        list.performItemClick(row, position, position);
    }

    private static Intent nextStarted(final Activity from, final Class<?> cls) throws Exception {
        // A one-slot array lets the lambda hand back the intent it found.
        final Intent[] found = new Intent[1];
        AsAndroid.until(cls.getSimpleName() + " started", () -> {
            // Each poll takes one intent off the started queue, so intents for other classes
            // started before the wanted one are dropped, and a later call never sees them.
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null && next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName())) {
                found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static ListView homeList(MainActivity main) {
        return (ListView) main.findViewById(R.id.content_frame).findViewById(R.id.listView);
    }

    @Test
    public void aFullyRegisteredCardShowsActivatedAndATapOpensItsDetails() throws Exception {
        registerInFull();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = homeList(main);
        // The status is filled in only after the card has been looked up, so the test waits for it
        // instead of reading it once.
        AsAndroid.until("row activated", () -> "Activated".equals(status(list)));
        tap(list);
        nextStarted(main, EcardDetailActivity.class);
    }

    @Test
    public void anUnregisteredCardAsksForATouchAndATapOpensTheGuide() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = homeList(main);
        // Waits on the stored status key, then checks the text the row shows for it.
        AsAndroid.until("row touch to activate",
                () -> "status_touch_to_activate".equals(EcardUtils.getActivationStatus(main, "")));
        assertEquals("Touch to activate", status(list));
        tap(list);
        Intent guide = nextStarted(main, EcardActivationGuideActivity.class);
        // From the home row the guide is given type 2, which it then passes on to the form.
        assertEquals(2, guide.getIntExtra("ecardFromType", 0));
    }

    @Test
    public void offlineTheRowWaitsForTheServerAndATapSaysSo() throws Exception {
        phone.offline();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = homeList(main);
        // Offline, the status is read straight away; no wait is needed.
        assertEquals("Waiting for the server", status(list));
        tap(list);
        // The tap opens nothing and answers with the no-network toast.
        assertEquals(main.getString(R.string.nonenetwork), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theGuideIntroducesTheCardAndRegisterOpensTheForm() {
        Intent start = new Intent(phone.app, EcardActivationGuideActivity.class).putExtra("ecardFromType", 2);
        EcardActivationGuideActivity guide = Robolectric.buildActivity(EcardActivationGuideActivity.class, start).setup().get();
        assertEquals("Activate your e-warranty", ((TextView) guide.findViewById(R.id.tv_ecard_activation_guide)).getText().toString());
        TextView register = (TextView) guide.findViewById(R.id.tv_register);
        assertEquals("Register", register.getText().toString());
        register.performClick();
        Intent form = shadowOf(guide).getNextStartedActivity();
        assertEquals(EcardActivationInfoActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(2, form.getIntExtra("ecardFromType", 0));
        // The guide closes itself when it hands over to the form, so Back from the form does not
        // return to it.
        assertTrue(guide.isFinishing());
    }

    @Test
    public void theGuideSaysWhenOfflineAndIsSkippedOnceUploaded() {
        Intent offline = new Intent(phone.app, EcardActivationGuideActivity.class).putExtra("ecardFromType", -1);
        EcardActivationGuideActivity guide = Robolectric.buildActivity(EcardActivationGuideActivity.class, offline).setup().get();
        // Type -1 shows the offline text and hides Register, leaving only Close.
        assertEquals("No internet connection", ((TextView) guide.findViewById(R.id.tv_ecard_activation_guide)).getText().toString());
        assertEquals(View.GONE, guide.findViewById(R.id.tv_register).getVisibility());
        guide.findViewById(R.id.tv_close).performClick();
        assertTrue(guide.isFinishing());

        EcardUtils.setUploadedToServer(phone.app, true);
        Intent start = new Intent(phone.app, EcardActivationGuideActivity.class).putExtra("ecardFromType", 2);
        // Once the card is marked as uploaded, the guide finishes during setup, before a user
        // could see it.
        assertTrue(Robolectric.buildActivity(EcardActivationGuideActivity.class, start).setup().get().isFinishing());
    }

    private static EcardActivationInfoActivity openForm() {
        // The intent has no component; the form reads only its "ecardFromType" extra.
        return Robolectric.buildActivity(EcardActivationInfoActivity.class, new Intent().putExtra("ecardFromType", 2))
                .setup().get();
    }

    @Test
    public void theFormRefusesAMissingPurchaseDate() throws Exception {
        EcardActivationInfoActivity form = openForm();
        form.findViewById(R.id.tv_activate).performClick();
        AsAndroid.until("toast", () -> "Finish activating your e-warranty.".equals(ShadowToast.getTextOfLatestToast()));
        TextView date = (TextView) form.findViewById(R.id.rl_ecard_info_purchase_date).findViewById(R.id.tv_ecard_info_date_select);
        // The unset date turns opaque red, 0xFFFF0000 in ARGB, and no service is started.
        assertEquals(0xFFFF0000, date.getCurrentTextColor());
        assertNull(shadowOf(phone.app).getNextStartedService());
    }

    @Test
    public void aFullFormStartsTheActivation() throws Exception {
        EcardActivationInfoActivity form = openForm();
        ((EditText) form.findViewById(R.id.et_ecard_activation_info_email)).setText("owner@example.com");
        ((EditText) form.findViewById(R.id.et_ecard_activation_info_phone)).setText("0612345678");
        form.findViewById(R.id.rb_ecard_activation_gender_female).performClick();
        // Tapping the date row opens a DatePickerDialog; a date ten days before today is picked
        // and confirmed, and the looper is idled so the form takes the date in before Activate is
        // tapped.
        form.findViewById(R.id.rl_ecard_info_purchase_date).performClick();
        Calendar bought = Calendar.getInstance();
        bought.add(Calendar.DAY_OF_MONTH, -10);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(bought.get(Calendar.YEAR), bought.get(Calendar.MONTH), bought.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        form.findViewById(R.id.tv_activate).performClick();

        final Intent[] started = new Intent[1];
        // The service is not started on the tap itself, so the test polls for it.
        AsAndroid.until("activation started", () -> (started[0] = shadowOf(phone.app).getNextStartedService()) != null);
        assertEquals("com.ralsadex.usercare.START_FROM_ACTIVITY", started[0].getAction());
        EcardInfoBean card = (EcardInfoBean) started[0].getSerializableExtra("EcardInfoBean");
        // The card carries the date as yyyy-MM-dd, formatted here in Locale.US so the digits
        // match.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(bought.getTime()), card.mPurchaseTime);
        assertEquals("owner@example.com", card.mBindEmail);
        // Choosing female gives gender 0 in the second bean.
        assertEquals(Integer.valueOf(0), ((NewEcardBean) started[0].getParcelableExtra("NewEcardBean")).gender);
        // The status moves to pending_activation as soon as the form hands over, before the
        // service has run.
        assertEquals("pending_activation", EcardUtils.getActivationStatus(form, ""));
    }

    /** The beans that the form hands the activation service. */
    private Bundle filledForm(String imei) {
        // Builds the two beans the form would hand over, under the extra names the service reads;
        // the account name is left empty.
        EcardInfoBean card = new EcardInfoBean();
        card.mIMEI = imei;
        card.mCreateDate = "2026-12-16";
        card.mModel = "Phone 5";
        card.mBindEmail = "owner@example.com";
        card.mPurchaseTime = "2026-12-01";
        card.mPhoneNum = "0612345678";
        card.mAccountName = "";
        NewEcardBean details = new NewEcardBean();
        details.imei = imei;
        details.purchaseTime = 1764547200000L;
        details.phoneNum = "0612345678";
        Bundle beans = new Bundle();
        beans.putSerializable("EcardInfoBean", card);
        beans.putParcelable("NewEcardBean", details);
        return beans;
    }

    @Test
    public void theActivationChainRegistersTheCardEverywhere() throws Exception {
        Intent start = new Intent("com.ralsadex.usercare.START_FROM_ACTIVITY").putExtras(filledForm(phone.imei));
        // startCommand with flags 0 and start id 1 runs the service as the system would after the
        // form starts it.
        Robolectric.buildService(EcardActivationService.class, start).create().startCommand(0, 1);
        AsAndroid.until("activated", () -> "activated".equals(EcardUtils.getActivationStatus(phone.app, "")));

        EcardInfoBean card = EcardUtils.downloadEcardInfo(phone.app, phone.imei);
        assertEquals("owner@example.com", card.mBindEmail);
        // The server returns the purchase date with " 00:00:00" appended, so it is not the same
        // string that was sent.
        assertEquals("2026-12-01 00:00:00", card.mPurchaseTime);
        JSONObject sent = phone.sent("EcardInfo").get(0);
        // The record sent to the warranty service uses the card number the server assigned.
        assertEquals(card.mEcardNumber, sent.getString("cardNumber"));
        assertEquals("owner@example.com", sent.getString("email"));
        assertTrue(EcardUtils.hasCardRegConfig(phone.app));
        assertTrue(EcardUtils.isUploadedToServer(phone.app));
        boolean success = false;
        for (Intent broadcast : shadowOf(phone.app).getBroadcastIntents()) {
            // A single broadcast with the success action is enough.
            success |= "com.ralsadex.usercare.ECARD_ACTIVATE_SUCCESS".equals(broadcast.getAction());
        }
        assertTrue(success);
    }

    @Test
    public void anAllZeroImeiSendsNothing() throws Exception {
        String zeros = "000000000000000";
        com.ralsadex.usercare.app.AppEnvironment.setImei(zeros);
        Intent start = new Intent("com.ralsadex.usercare.START_FROM_ACTIVITY").putExtras(filledForm(zeros));
        Robolectric.buildService(EcardActivationService.class, start).create().startCommand(0, 1);
        // The real sleep gives the service's work on other threads time to run before the main
        // looper is idled and the broadcasts are read.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        // the upload to the warranty service, when it runs, ends with a status broadcast
        for (Intent broadcast : shadowOf(phone.app).getBroadcastIntents()) {
            assertFalse("com.ralsadex.usercare.ECARD_ACTIVATION_STATUS_CHANGED".equals(broadcast.getAction()));
        }
        // Nothing is marked as uploaded either.
        assertFalse(EcardUtils.isUploadedToServer(phone.app));
    }

    @Test
    public void theDetailsShowTheDownloadedCard() throws Exception {
        registerInFull();
        Intent start = new Intent(phone.app, EcardDetailActivity.class)
                .putExtra("start_detail_activity_type", "start_detail_activity_from_activation_page");
        EcardDetailActivity details = Robolectric.buildActivity(EcardDetailActivity.class, start).setup().get();
        final TextView number = (TextView) details.findViewById(R.id.ll_ecard_data_number).findViewById(R.id.tv_ecard_data_content);
        // The card number is "EW" followed by the IMEI from its eighth character on: for a
        // 15-character IMEI, its last 8 characters. The test polls because the card is downloaded
        // after the screen opens.
        AsAndroid.until("card number", () -> ("EW" + phone.imei.substring(7)).contentEquals(number.getText()));
        TextView imei = (TextView) details.findViewById(R.id.ll_ecard_data_device_imei).findViewById(R.id.tv_ecard_data_content);
        assertEquals(phone.imei, imei.getText().toString());
    }

    @Test
    public void theRetryJobUploadsTheStoredForm() throws Exception {
        Bundle beans = filledForm(phone.imei);
        // The beans are stored under Extra keys named after each bean, where the retry job looks
        // for them.
        UserCareDB.getDB().insert(new Extra(null, "EcardInfoBean"), beans.getSerializable("EcardInfoBean"));
        UserCareDB.getDB().insert(new Extra(null, "NewEcardBean"), beans.getParcelable("NewEcardBean"));
        BackgroundJobService jobs = Robolectric.buildService(BackgroundJobService.class).create().get();
        // The job with this id is started by hand; the phone then runs the service the job
        // started, under the job's action.
        jobs.onStartJob(AsAndroid.job(1474530312, null));
        phone.runStarted(EcardActivationService.class, "com.ralsadex.usercare.START_FROM_JOB");
        AsAndroid.until("activated", () -> "activated".equals(EcardUtils.getActivationStatus(phone.app, "")));
        // Exactly one EcardInfo record is sent, so the job's run does not upload the card twice.
        assertEquals(1, phone.sent("EcardInfo").size());
    }

    @Test
    public void theLegacyFlowBindsTheEmailThenThePurchaseDate() throws Exception {
        EcardBindEmailActivity bind = Robolectric.buildActivity(EcardBindEmailActivity.class).setup().get();
        EditText email = (EditText) bind.findViewById(R.id.confirm_bind_email_et);
        email.setText("owner");
        bind.findViewById(R.id.card_bind_email_bt).performClick();
        // An address without '@' and a domain is refused with the bad_email toast.
        assertEquals(bind.getString(R.string.bad_email), ShadowToast.getTextOfLatestToast());
        email.setText("owner@example.com");
        bind.findViewById(R.id.card_bind_email_bt).performClick();
        Intent next = nextStarted(bind, EcardPurchaseTimeActivity.class);

        EcardPurchaseTimeActivity purchase = Robolectric.buildActivity(EcardPurchaseTimeActivity.class, next).setup().get();
        // Confirming without picking a date keeps the default, today, which the server later
        // returns with " 00:00:00" appended.
        purchase.findViewById(R.id.purchase_date_confirm).performClick();
        nextStarted(purchase, EcardTempNewActivity.class);
        // The email bound on the first screen reaches the warranty service together with the date.
        assertEquals("owner@example.com", phone.sent("EcardInfo").get(0).getString("email"));
        EcardInfoBean card = EcardUtils.downloadEcardInfo(phone.app, phone.imei);
        assertEquals("owner@example.com", card.mBindEmail);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new java.util.Date()) + " 00:00:00", card.mPurchaseTime);
    }
}
