package com.ralsadex.usercare.ecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.android.setupwizardlib.view.NavigationBar;
import com.ralsadex.base.utils.PreferenceUtils;
import com.ralsadex.library.component.fragmentcontainer.FragmentEcardContainerActivity;
import com.ralsadex.usercare.app.AsAndroid;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.ui.activity.ecard.EcardWizardActivity;
import com.ralsadex.usercare.util.EcardUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The setup wizard's e-warranty step: with no account signed in, the step offers the
 * skip-account form, whose Next registers the card; a registered card is shown as activated.
 */
@RunWith(RobolectricTestRunner.class)
public class EcardWizardTest {

    @Test
    public void theWizardStepSendsTheSkipAccountForm() throws Exception {
        final EcardDevice phone = new EcardDevice();
        Intent step = new Intent("com.ralsadex.usercare.ecard.SETUP_WIZARD_STEP");
        // resolveActivity finds the activity declared for the action. setClassName then makes the
        // intent explicit, so the step is built exactly as the manifest routes it.
        ResolveInfo found = phone.app.getPackageManager().resolveActivity(step, 0);
        step.setClassName(phone.app, found.activityInfo.name);
        final EcardWizardActivity wizard = Robolectric.buildActivity(EcardWizardActivity.class, step).setup().get();
        // The fragment is looked up by its tag and may attach after setup returns, so the test
        // waits for it.
        AsAndroid.until("skip-account step", () -> wizard.getFragmentManager().findFragmentByTag("SkipAotFragment") != null);
        wizard.findViewById(R.id.tv_google_linear).performClick();
        // The click only queues the start; the form is built from this same intent below, so it
        // gets the wizard's extras.
        Intent next = shadowOf(wizard).getNextStartedActivity();
        assertEquals(FragmentEcardContainerActivity.class.getName(), next.getComponent().getClassName());

        // a purchase date picked on an earlier visit of the form
        PreferenceUtils.saveLong(phone.app, "datePurchase", System.currentTimeMillis() - 10L * 24 * 3600 * 1000);
        Activity form = Robolectric.buildActivity(FragmentEcardContainerActivity.class, next).setup().get();
        ((EditText) form.findViewById(R.id.et_email)).setText("owner@example.com");
        ((NavigationBar) form.findViewById(R.id.navigation_bar)).getNextButton().performClick();
        // The boolean preference "next" turns true when the form's Next path is done, and only
        // then are the server's requests checked.
        AsAndroid.until("form sent", () -> PreferenceUtils.getBoolean(phone.app, "next"));
        assertEquals("owner@example.com", phone.sent("EcardInfo").get(0).getString("email"));
        assertEquals("owner@example.com", EcardUtils.downloadEcardInfo(phone.app, phone.imei).mBindEmail);
        // The card number the app generated must begin with "EW".
        assertTrue(phone.sent("EcardInfo").get(0).getString("cardNumber").startsWith("EW"));
    }

    @Test
    public void theActivatedStepShowsACardBoughtWithoutAnEmail() throws Exception {
        final EcardDevice phone = new EcardDevice();
        // The email argument is empty, so the card is registered without an email.
        EcardUtils.uploadWarrantyWithEmail(phone.imei, "12345678900", "2026-12-01", "Phone 5", "", "2026-11-30", "owner");
        final EcardWizardActivity wizard = Robolectric.buildActivity(EcardWizardActivity.class,
                new Intent("com.ralsadex.usercare.ecard.SETUP_WIZARD_STEP").setClass(phone.app, EcardWizardActivity.class)).setup().get();
        // The number view may be missing or hidden until the card loads, so both conditions are
        // checked.
        AsAndroid.until("activated step", () -> wizard.findViewById(R.id.tv_ecard_data_content) != null
                && wizard.findViewById(R.id.tv_ecard_data_content).isShown());
        TextView number = (TextView) wizard.findViewById(R.id.tv_ecard_data_content);
        // The device's IMEI is 15 digits long, so "EW" is followed by its last 8 digits, taken
        // from index 7.
        assertEquals("EW" + phone.imei.substring(7), number.getText().toString());
        // The purchase time shown is the upload's sixth argument, unchanged.
        assertEquals("2026-11-30", ((TextView) wizard.findViewById(R.id.tv_purchase_time)).getText().toString());
        // With an empty email the email row stays hidden.
        assertFalse(wizard.findViewById(R.id.ll_email).isShown());
    }
}
