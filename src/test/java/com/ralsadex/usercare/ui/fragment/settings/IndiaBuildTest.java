/*
 * Robolectric test of the terms screen as the India build shows them. The IndiaBuild shadow, set
 * through @Config for every test in this class, makes FeatureSwitches.isTclForIndia return true,
 * so TermsAndConditionActivity takes the build's own strings. The first clickable span in the
 * terms is then tapped, and SettingsTest.follow starts the activity that tap launched. That
 * activity must be PrivacyPolicyActivity and must end with the expected wording.
 */
package com.ralsadex.usercare.ui.fragment.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.ralsadex.usercare.app.MyApplication;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.ui.activity.Regulatory.PrivacyPolicyActivity;
import com.ralsadex.usercare.ui.activity.Regulatory.TermsAndConditionActivity;
import com.ralsadex.usercare.util.FeatureSwitches;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The India build's terms, from its own strings, and the privacy page they link to.
 * It asks no server, so it starts no stand-in (this build runs in a class loader of its own).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = IndiaBuildTest.IndiaBuild.class)
public class IndiaBuildTest {

    /** The India build: its resource switch def_is_tcl_for_india is on. */
    @Implements(FeatureSwitches.class)
    public static class IndiaBuild {
        /**
         * Robolectric calls this in place of the real static method while the shadow is active.
         */
        @Implementation
        protected static boolean isTclForIndia() {
            return true;
        }
    }

    @Test
    public void indiaTermsLinkToTheLocalPrivacyPolicy() {
        TermsAndConditionActivity terms = Robolectric.buildActivity(TermsAndConditionActivity.class).setup().get();
        TextView content = (TextView) terms.findViewById(R.id.tv_content);
        // The whole text is compared, including the blank line after each paragraph, so any
        // wording change fails here.
        assertEquals("Terms and conditions of use\n\n"
                + "By using this app you accept these terms.\n\n"
                + "The app is offered as it is, to help you with your phone.\n\n"
                + "We may change these terms and will tell you when we do.\n\n"
                + "For more information, read the Privacy policy.\n\n", content.getText().toString());

        Spanned text = (Spanned) content.getText();
        // Taps the first clickable span, with the content view as the widget the click came from.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(content);
        Activity privacy = SettingsTest.follow(MyApplication.getInstance());
        assertTrue(privacy instanceof PrivacyPolicyActivity);
        String policy = ((TextView) privacy.findViewById(R.id.tv_content)).getText().toString();
        // Only the end of the policy is fixed. On failure, the whole policy text is the message.
        assertTrue(policy, policy.endsWith("We do not sell your data.\n\n"
                + "This policy takes effect on 25/03/2016.\n\nYou can ask us at any time what we keep about you.\n\n"));
    }
}
