/*
 * Shows a two-step picture guide before the key diagnostic. The next image swaps the first picture
 * and text for the second ones and reveals the OK button. Back from the second step returns to the
 * first, and back from the first step leaves as usual. OK launches AllKeysDiagnoseActivity through
 * its start method and finishes the guide.
 */
package com.ralsadex.usercare.ui.activity.diagnose.mmitest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsadex.usercare.bb.R;

public class AllKeysDiagnoseGuide extends Activity implements View.OnClickListener {

    /**
     * Current step, always 1 or 2. onBackPressed uses it to choose between stepping back and
     * leaving.
     */
    private int step = 1;

    private ImageView guideImage1, guideImage2, nextImage;
    private TextView descText1, descText2;
    private Button okButton;

    public static void start(final Activity activity) {
        Intent intent = new Intent(activity, AllKeysDiagnoseGuide.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allkeys_diagnose_guide);
        bindViews();
    }

    private void bindViews() {
        guideImage1 = (ImageView) findViewById(R.id.iv_allkeys_guide1);
        guideImage2 = (ImageView) findViewById(R.id.iv_allkeys_guide2);
        nextImage = (ImageView) findViewById(R.id.iv_all_keys_guide_next);
        nextImage.setOnClickListener(this);
        descText1 = (TextView) findViewById(R.id.tv_all_keys_desc1);
        descText2 = (TextView) findViewById(R.id.tv_all_keys_desc2);
        okButton = (Button) findViewById(R.id.bt_all_keys_guide_ok);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == nextImage) {
            showSecondStep();
        } else if (v == okButton) {
            finishGuide();
        }
    }

    /**
     * Hides every first-step view and shows its second-step counterpart; showFirstStep does the
     * exact reverse.
     */
    private void showSecondStep() {
        step = 2;
        guideImage1.setVisibility(View.GONE);
        guideImage2.setVisibility(View.VISIBLE);
        descText1.setVisibility(View.GONE);
        descText2.setVisibility(View.VISIBLE);
        nextImage.setVisibility(View.GONE);
        okButton.setVisibility(View.VISIBLE);
    }

    private void showFirstStep() {
        step = 1;
        guideImage1.setVisibility(View.VISIBLE);
        guideImage2.setVisibility(View.GONE);
        descText1.setVisibility(View.VISIBLE);
        descText2.setVisibility(View.GONE);
        nextImage.setVisibility(View.VISIBLE);
        okButton.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        if (step == 2) {
            showFirstStep();
        } else if (step == 1) {
            super.onBackPressed();
        }
    }

    /**
     * Going through start lets it record the right test class for the device before launching.
     * Finishing here means back from the diagnostic does not reopen the guide.
     */
    private void finishGuide() {
        AllKeysDiagnoseActivity.start(this);
        finish();
    }
}
