/*
 * Shows the terms and conditions either from bundled resources or from a server response, with a
 * feature switch deciding which on every resume. The bundled path builds a bold title, resource
 * paragraphs and a link to PrivacyPolicyActivity, then passes the text through SpannableReplacer
 * before display. The remote path runs FetchTermsTask, which stores the server TermsBean in this
 * activity's fields. The task's success callback then renders the paragraphs as HTML with a link
 * that fires a privacy-policy intent action, or reveals the no-network layout when no data came
 * back. The locale sent to the server is captured once in onCreate.
 */
package com.ralsadex.usercare.ui.activity.Regulatory;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.ralsadex.library.support.abiz.ABizLogic;
import com.ralsadex.library.support.task.TaskException;
import com.ralsadex.library.support.task.WorkTask;
import com.ralsadex.library.ui.activity.BaseActivity;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.bean.TermDetailsBean;
import com.ralsadex.usercare.business.bean.TermsBean;
import com.ralsadex.usercare.business.services.ServicesLogic;
import com.ralsadex.usercare.util.FeatureSwitches;
import com.ralsadex.usercare.util.LocaleUtils;
import com.ralsadex.usercare.util.SpannableReplacer;

public class TermsAndConditionActivity extends BaseActivity {
    private TextView contentView;
    private LinearLayout noNetworkLayout;
    private String logTag = "TermsAndCondition";
    private TermDetailsBean termDetails;
    private TermsBean termsBean;
    private String locale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds a tag with the language lowercased and the country uppercased; language "EN" and
        // country "us" give "en-US".
        locale = LocaleUtils.getLocale().getLanguage()
                .toLowerCase() + "-" + LocaleUtils.getLocale()
                .getCountry().toUpperCase();
        Log.d(logTag, "language : " + locale);
        setContentView(R.layout.activity_policy_service);

        // showNoNetwork makes this layout visible when the fetch fails or returns no data, and
        // onTermsLoaded hides it again once data arrives.
        noNetworkLayout = (LinearLayout) findViewById(R.id.ll_terms_no_network);

        if (mEasyTracker != null) {
            mEasyTracker.send(MapBuilder.createAppView().set("&cd", "广告界面").build());
        }
        getMDActionBar().setDisplayHomeAsUpEnabled(true);
        getMDActionBar().setHomeButtonEnabled(true);
        getMDActionBar().setTitle(getString(R.string.ecard_terms_service));
        contentView = (TextView) findViewById(R.id.tv_content);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the switch is on, the bundled text is shown; otherwise a new fetch starts every
        // time the screen resumes.
        if (FeatureSwitches.isTclForIndia()) {
            showTerms();
        } else {
            new FetchTermsTask().execute();
        }
    }

    private void showNoNetwork() {
        noNetworkLayout.setVisibility(View.VISIBLE);
    }

    private void showTerms() {
        Resources res = getResources();
        SpannableStringBuilder termsStr = new SpannableStringBuilder();
        SpannableString title = new SpannableString(res.getString(R.string.terms_and_conditions_of_use));
        StyleSpan titleSpan = new StyleSpan(android.graphics.Typeface.BOLD);
        title.setSpan(titleSpan, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsStr.append(title);
        termsStr.append("\n\n");

        termsStr.append(res.getText(R.string.terms_and_conditions_of_use_content_one));
        termsStr.append(res.getText(R.string.terms_and_conditions_of_use_content_two));
        termsStr.append(res.getText(R.string.terms_and_conditions_of_use_content_three));
        termsStr.append("\n\n");
        // The more-info sentence ends right before the link, and the "." appended after the link
        // completes it.
        termsStr.append(res.getString(R.string.more_info));

        SpannableString privacyPolicy = new SpannableString(res.getString(R.string.privacy_policy));
        // The whole label is clickable and opens the local privacy policy screen. Turning off the
        // underline makes the link look like body text while it still takes taps.
        privacyPolicy.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TermsAndConditionActivity.this, PrivacyPolicyActivity.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, 0, privacyPolicy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsStr.append(privacyPolicy);
        termsStr.append(".");
        termsStr.append("\n\n");

        SpannableReplacer replaceUtil = new SpannableReplacer(termsStr);
        // The finished builder, link label included, goes through SpannableReplacer.replaceAll
        // with a source word and a replacement word before it is shown.
        contentView.setText(replaceUtil.replaceAll("Alcatel", "TCL"));
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Requires termDetails to be non-null, which onTermsLoaded checks before calling this. Each
     * getter used here must also return non-null text.
     */
    private void showTermDetails() {
        SpannableStringBuilder termsStr = new SpannableStringBuilder();
        SpannableString title = new SpannableString(termDetails.getTerms_and_conditions_of_use());
        StyleSpan titleSpan = new StyleSpan(android.graphics.Typeface.BOLD);
        title.setSpan(titleSpan, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsStr.append(title);
        termsStr.append("\n\n");

        // Both the two-character sequence backslash-n and real newlines become <br>, because
        // Html.fromHtml otherwise collapses line breaks into spaces; "a\\nb" becomes "a<br>b" and
        // renders on two lines.
        termsStr.append(Html.fromHtml(
                termDetails.getTerms_and_conditions_of_use_content_one().replace("\\n", "<br>").replace("\n", "<br>")
        ));
        termsStr.append(Html.fromHtml(
                termDetails.getTerms_and_conditions_of_use_content_two().replace("\\n", "<br>").replace("\n", "<br>")
        ));
        termsStr.append(Html.fromHtml(
                termDetails.getTerms_and_conditions_of_use_content_three().replace("\\n", "<br>").replace("\n", "<br>")
        ));
        termsStr.append("\n\n");
        termsStr.append(termDetails.getMore_info());

        SpannableString privacyPolicy = new SpannableString(termDetails.getPrivacy_policy());
        privacyPolicy.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                try {
                    // The privacy policy opens through an implicit intent action. If no app
                    // handles it, the exception is caught and printed, so the tap does nothing.
                    startActivity(new Intent(
                            "com.blackberry.settings.TCT_PRIVACY_POLICY"));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, 0, privacyPolicy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsStr.append(privacyPolicy);
        termsStr.append(".");
        termsStr.append("\n\n");

        // No word replacement happens on this path, so the server text is shown as received.
        contentView.setText(termsStr);
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    class FetchTermsTask extends WorkTask {

        @Override
        protected void onPrepare() {
            super.onPrepare();
        }

        /**
         * Writes the activity's termsBean field, which onTermsLoaded reads later. Any exception is
         * caught and printed, leaving termsBean as it was, and onTermsLoaded treats a null bean as
         * no network.
         */
        public Void fetchTerms(Void... params) throws TaskException
        {
            try {
                termsBean = ServicesLogic.create(ABizLogic.CacheMode.servicePriority).getTerms(locale);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onTermsLoaded(Void result)
        {
            super.onSuccess(result);
            // A null bean and a bean with null data both show the no-network layout. Only non-null
            // data hides that layout and renders the terms.
            if (termsBean != null) {

                termDetails = termsBean.getData();
                Log.d(logTag, "code: " + termsBean.getCode());
                Log.d(logTag, "msg: " + termsBean.getMsg());

                if (termDetails != null) {
                    noNetworkLayout.setVisibility(View.GONE);
                    showTermDetails();
                } else {
                    showNoNetwork();
                }

            } else {
                showNoNetwork();
                Log.d(logTag, "terms is : null");
            }
        }

        protected void onFailure(TaskException ex)
        {
            super.onFailure(ex);
            // Any failure reported to the task leaves the no-network layout showing.
            showNoNetwork();
        }

        @Override
        protected void onSuccess(Object o) {
            // Forwards the generic callback to the typed handler; the result is always null.
            onTermsLoaded((Void)o);
        }

        @Override
        public Object workInBackground(Object[] objects) throws TaskException {
            // fetchTerms ignores its arguments, so the contents of this array do not matter.
            Void[] params = (Void[]) objects;
            return fetchTerms(params);
        }
    }
}
