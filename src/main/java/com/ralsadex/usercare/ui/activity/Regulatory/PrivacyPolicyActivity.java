/*
 * Shows the privacy policy as one styled text block: a bold title, a blank line, then paragraphs
 * from string resources, with a fixed effective date formatted into the fourth paragraph. The
 * whole text is rebuilt and replaced each time the activity resumes.
 */
package com.ralsadex.usercare.ui.activity.Regulatory;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.ralsadex.library.ui.activity.BaseActivity;
import com.ralsadex.usercare.bb.R;

public class PrivacyPolicyActivity extends BaseActivity {
    private TextView contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy_service);

        // mEasyTracker is inherited from BaseActivity and may be null, in which case no
        // screen-view hit is sent.
        if (mEasyTracker != null) {
            mEasyTracker.send(MapBuilder.createAppView().set("&cd", "广告界面").build());
        }
        getMDActionBar().setDisplayHomeAsUpEnabled(true);
        getMDActionBar().setHomeButtonEnabled(true);
        getMDActionBar().setTitle(getString(R.string.privacy_policy));
        // contentView has to be bound here because onResume calls showPolicy, which writes into
        // it.
        contentView = (TextView) findViewById(R.id.tv_content);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // setText swaps the entire content, so rebuilding on every resume never duplicates text.
        showPolicy();
    }

    private void showPolicy() {
        Resources res = getResources();
        SpannableStringBuilder privacyPolicyStr = new SpannableStringBuilder();
        SpannableString privacyPolicy = new SpannableString(res.getText(R.string.privacy_policy));
        StyleSpan privacyPolicySpan = new StyleSpan(android.graphics.Typeface.BOLD);
        // EXCLUSIVE_EXCLUSIVE keeps the bold style from spreading onto text appended right after
        // the title.
        privacyPolicy.setSpan(privacyPolicySpan, 0, privacyPolicy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyPolicyStr.append(privacyPolicy);
        privacyPolicyStr.append("\n\n");

        privacyPolicyStr.append(res.getText(R.string.privacy_policy_content_one));
        privacyPolicyStr.append(res.getText(R.string.privacy_policy_content_two));
        privacyPolicyStr.append(res.getText(R.string.privacy_policy_content_three));

        // The fixed date fills the format argument of the fourth paragraph. getString returns a
        // plain String, so any styling in that resource is dropped, unlike the getText paragraphs.
        String effectDate = res.getString(R.string.privacy_policy_content_four, "25/03/2016");
        privacyPolicyStr.append(effectDate);
        privacyPolicyStr.append(res.getText(R.string.privacy_policy_content_five));
        privacyPolicyStr.append("\n\n");
        contentView.setText(privacyPolicyStr);
    }
}
