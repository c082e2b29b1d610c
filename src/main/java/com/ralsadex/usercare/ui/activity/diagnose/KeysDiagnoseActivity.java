/*
 * Walks the user through pressing volume up, then volume down, then back, and records a pass or
 * fail for each key before opening the shared result screen. expectedKeyCode holds the current
 * step. onKeyDown passes a matching press to recordKeyResult, while the 30-second timeoutRunnable
 * and the no-change button send a failure into the same method. Each step stores its text, icon
 * and the running overall result through storeResult, swaps the arrow icons, moves expectedKeyCode
 * on and rearms the timeout. After the back key the timeout is cancelled, and advanceRunnable
 * opens the result screen half a second later.
 */
package com.ralsadex.usercare.ui.activity.diagnose;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsadex.library.ui.activity.BaseActivity;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.diagnose.Bean.DiagnoseItem;
import com.ralsadex.usercare.business.diagnose.Bean.DiagnoseResult;
import com.ralsadex.usercare.util.AnimationUtil;

public class KeysDiagnoseActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Delay given to AnimationUtil for every label and icon reveal. resultDelayMs is the pause
     * after the last key before the result screen opens, and timeoutMs is how long each key waits
     * before it counts as failed.
     */
    private final long promptDelayMs = 300;
    private final long resultDelayMs = 500;
    private final long timeoutMs = 30000;
    private TextView volumeUpLabel,volumeDownLabel,backLabel;
    private ImageView volumeUpKeyIcon, volumeDownKeyIcon, backKeyIcon;
    private ImageView volumeUpIcon, volumeDownIcon, backUpIcon;
    /**
     * String ids of the three key names in step order. Indexes 0, 1 and 2 match the slots in
     * resultTexts and resultIcons, and this array goes to the result screen as the row labels.
     */
    private int[] keyLabelRes = {R.string.volume_up_key, R.string.volume_down_key, R.string.back_key};
    private String[] resultTexts = new String[3];
    /**
     * Result icon for each key, green for a pass and red for a failure, filled by storeResult and
     * sent to the result screen alongside keyLabelRes.
     */
    private int[] resultIcons = new int[3];
    /**
     * Null until the first key is scored. Once any key fails it stays Error; otherwise it holds
     * the latest result.
     */
    private DiagnoseResult overallResult;

    /**
     * Key code the current step waits for. After the last step it is set to KEYCODE_HOME, which no
     * case in recordKeyResult handles, so later presses, timeouts or button clicks change nothing.
     */
    private int expectedKeyCode;
    private Handler handler = new Handler();
    private Runnable advanceRunnable = new Runnable() {
        @Override
        public void run() {
            openResultScreen();
        }
    };
    /**
     * Marks the currently expected key as failed when no key press arrives before the timeout.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Clears any queued copy of this runnable before recordKeyResult reposts it for the
            // next key.
            handler.removeCallbacks(this);
            recordKeyResult(expectedKeyCode, DiagnoseResult.Error);
        }
    };

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, KeysDiagnoseActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keys_diagnose);
        getMDActionBar().setDisplayHomeAsUpEnabled(true);
        getMDActionBar().setDisplayShowHomeEnabled(false);
        getMDActionBar().setTitle(R.string.diagnose_keys_bt);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        int bgColor = getResources().getColor(R.color.bg_diagnose);
        window.setStatusBarColor(bgColor);
        getMDActionBar().setBackgroundDrawable(new ColorDrawable(bgColor));

        volumeUpLabel = (TextView) findViewById(R.id.tv_key_volume_up);
        volumeDownLabel = (TextView) findViewById(R.id.tv_key_volume_down);
        backLabel = (TextView) findViewById(R.id.tv_key_back);

        volumeUpKeyIcon = (ImageView) findViewById(R.id.iv_key_volume_up);
        volumeDownKeyIcon = (ImageView) findViewById(R.id.iv_key_volume_down);
        backKeyIcon = (ImageView) findViewById(R.id.iv_key_back);

        volumeUpIcon = (ImageView) findViewById(R.id.iv_volume_up);
        volumeDownIcon = (ImageView) findViewById(R.id.iv_volume_down);
        backUpIcon = (ImageView) findViewById(R.id.iv_back_up);

        findViewById(R.id.btn_diagnose_no_change).setOnClickListener(this);

        // Starts the sequence at volume up, with the first 30-second timeout.
        showCurrentKey();
    }

    /**
     * Resets every view to the first step: only the volume-up arrow and label show, and no key has
     * a result icon yet.
     */
    private void showCurrentKey() {
        volumeUpIcon.setVisibility(View.VISIBLE);
        volumeDownIcon.setVisibility(View.GONE);
        backUpIcon.setVisibility(View.GONE);

        AnimationUtil.showLabel(volumeUpLabel, promptDelayMs);
        volumeDownLabel.setVisibility(View.INVISIBLE);
        backLabel.setVisibility(View.INVISIBLE);

        volumeUpKeyIcon.setVisibility(View.INVISIBLE);
        volumeDownKeyIcon.setVisibility(View.INVISIBLE);
        backKeyIcon.setVisibility(View.INVISIBLE);

        expectedKeyCode = KeyEvent.KEYCODE_VOLUME_UP;
        handler.postDelayed(timeoutRunnable, timeoutMs);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true marks the expected key as handled by this screen; any other key falls
        // through to the default handling.
        if (keyCode == expectedKeyCode) {
            recordKeyResult(keyCode, DiagnoseResult.Success);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Scores the step for keyCode, reveals its icon, shows the next key's label and arrow, and
     * moves expectedKeyCode on. Example: a volume-up press stores index 0, shows the volume-down
     * prompt and restarts a full 30-second wait for volume down.
     */
    private void recordKeyResult(int keyCode, DiagnoseResult result) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                storeResult(0, result);
                volumeUpKeyIcon.setImageResource(result.mDrawableRes);
                AnimationUtil.showIcon(volumeUpKeyIcon, promptDelayMs);
                AnimationUtil.showLabel(volumeDownLabel, promptDelayMs);

                volumeUpIcon.setVisibility(View.GONE);
                volumeDownIcon.setVisibility(View.VISIBLE);
                backUpIcon.setVisibility(View.GONE);

                expectedKeyCode = KeyEvent.KEYCODE_VOLUME_DOWN;
                // Cancelling before reposting keeps only one timeout queued, and it always belongs
                // to the new expected key.
                handler.removeCallbacks(timeoutRunnable);
                handler.postDelayed(timeoutRunnable, timeoutMs);
                break;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                storeResult(1, result);
                volumeDownKeyIcon.setImageResource(result.mDrawableRes);
                AnimationUtil.showIcon(volumeDownKeyIcon, promptDelayMs);
                AnimationUtil.showLabel(backLabel, promptDelayMs);

                volumeUpIcon.setVisibility(View.GONE);
                volumeDownIcon.setVisibility(View.GONE);
                backUpIcon.setVisibility(View.VISIBLE);

                expectedKeyCode = KeyEvent.KEYCODE_BACK;
                handler.removeCallbacks(timeoutRunnable);
                handler.postDelayed(timeoutRunnable, timeoutMs);
                break;

            case KeyEvent.KEYCODE_BACK:
                storeResult(2, result);
                backKeyIcon.setImageResource(result.mDrawableRes);
                AnimationUtil.showIcon(backKeyIcon, promptDelayMs);

                expectedKeyCode = KeyEvent.KEYCODE_HOME;
                // The timeout is cancelled here and not rearmed, so only advanceRunnable is left
                // to end the screen.
                handler.postDelayed(advanceRunnable, resultDelayMs);
                handler.removeCallbacks(timeoutRunnable);
                break;
        }
    }

    /**
     * Fills slot index of resultTexts and resultIcons from the outcome, formatting the key name
     * into a normal or error message. Example: Success, Error, Success leaves overallResult at
     * Error, because the third key's Success cannot overwrite it.
     */
    private void storeResult(int index, DiagnoseResult result) {
        String resultText;
        if (result == DiagnoseResult.Success) {
            resultText = getString(keyLabelRes[index]);
            resultText = getString(R.string.diagnose_work_normal_params, resultText);
            resultIcons[index] = R.drawable.ic_done_green;
        } else {
            resultText = getString(keyLabelRes[index]);
            resultText = getString(R.string.diagnose_error_found_params, resultText);
            resultIcons[index] = R.drawable.ic_other_problems_red;
        }
        resultTexts[index] = resultText;

        if (overallResult != DiagnoseResult.Error) {
            overallResult = result;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_diagnose_no_change:
                // The user reports that nothing happened for the current key; this is scored as a
                // failure, the same way a timeout is.
                recordKeyResult(expectedKeyCode, DiagnoseResult.Error);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Keeps both runnables from firing into a destroyed activity.
        handler.removeCallbacks(advanceRunnable);
        handler.removeCallbacks(timeoutRunnable);
    }

    private void openResultScreen() {
        // Passes the label ids and icon arrays; the result screen builds one row per key from
        // them.
        SingleDiagnoseResultActivity.startWithKeyArrays(this, DiagnoseItem.Keys,
                overallResult, keyLabelRes, resultIcons);
        finish();
    }
}
