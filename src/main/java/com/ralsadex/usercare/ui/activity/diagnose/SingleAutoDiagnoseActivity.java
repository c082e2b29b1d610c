/*
 * Runs one automatic hardware check for the DiagnoseItem passed in the intent, animating a radar
 * and a percent figure while the command from CommandFactory works, then opens the result screen.
 * The command reports through onResult, and the result is held back until at least three seconds
 * of scanning have passed, using handler and delayedResultRunnable. Pressing back while scanning
 * pauses the command and shows an exit dialog whose buttons either finish or resume. onPause,
 * onStop and onResume stop and restart the command and the radar. showResult maps the reported
 * state to a DiagnoseResult, fills the adapter and hands over to SingleDiagnoseResultActivity.
 */
package com.ralsadex.usercare.ui.activity.diagnose;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorEvent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.library.ui.activity.BaseActivity;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.diagnose.Bean.DiagnoseItem;
import com.ralsadex.usercare.business.diagnose.Bean.DiagnoseResult;
import com.ralsadex.usercare.business.diagnose.command.CommandBase;
import com.ralsadex.usercare.business.diagnose.core.CommandFactory;
import com.ralsadex.usercare.receiver.diagnose.BaseTestReceiver;
import com.ralsadex.usercare.ui.adapter.DiagnoseAdapter2;
import com.ralsadex.usercare.ui.fragment.diagnosis.DiagnoseDialogListener;
import com.ralsadex.usercare.ui.fragment.diagnosis.DiagnoseExitDialog;
import com.ralsadex.usercare.ui.widget.RadarView;

import java.util.ArrayList;
import java.util.List;

public class SingleAutoDiagnoseActivity extends BaseActivity implements BaseTestReceiver.ResultCallback {
    private View scanLayout;
    private RadarView radarView;
    private TextView percentText;
    private RecyclerView resultList;

    private DiagnoseAdapter2 diagnoseAdapter;
    private DiagnoseItem diagnoseItem;
    /**
     * Command built in startScanning. Stopping, resuming and the delayed result all call it, so
     * startScanning must run first.
     */
    private CommandBase diagnoseTester;
    /**
     * Last state from onResult, read by delayedResultRunnable when the wait ends.
     */
    private int checkState;
    private DiagnoseExitDialog exitDialog;
    /**
     * Time the current scan started or resumed; onResult measures the three-second minimum from
     * it.
     */
    private long scanStartTime;
    private final long scanTimeoutMs = 3000;//3s scanning, then deal with the result.

    public static void start(Activity activity, DiagnoseItem diagnoseItem) {
        Intent intent = new Intent(activity, SingleAutoDiagnoseActivity.class);
        intent.putExtra("DiagnoseItem", diagnoseItem);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_auto_diagnose);
        getMDActionBar().setDisplayHomeAsUpEnabled(true);
        getMDActionBar().setDisplayShowHomeEnabled(false);
        getMDActionBar().setElevation(0);

        diagnoseItem = (DiagnoseItem) getIntent().getSerializableExtra("DiagnoseItem");
        getMDActionBar().setTitle(diagnoseItem.mNameRes);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        int bgColor = getResources().getColor(R.color.bg_diagnose);
        window.setStatusBarColor(bgColor);
        getMDActionBar().setBackgroundDrawable(new ColorDrawable(bgColor));

        scanLayout = findViewById(R.id.lay_diagnose_scan);
        scanLayout.setBackgroundResource(R.color.bg_diagnose);
        radarView = (RadarView) findViewById(R.id.radar_view);
        percentText = (TextView) findViewById(R.id.tv_percent);
        resultList = (RecyclerView) findViewById(R.id.recycler_view);
        resultList.setLayoutManager(new LinearLayoutManager(this));
        // The list holds only this one item, which the adapter marks as selected and later
        // receives the result for.
        List<DiagnoseItem> diagnoseItems = new ArrayList<>(1);
        diagnoseItems.add(diagnoseItem);
        diagnoseAdapter = new DiagnoseAdapter2(this, diagnoseItems);
        resultList.setAdapter(diagnoseAdapter);

        radarView.setBg(R.drawable.ic_indicator_scanning);
        radarView.setDegreeScan(4);
        radarView.setUpdateProgress(new RadarView.ProgressListener() {
            @Override
            public void onTick() {
                // Each radar tick adds 15 percent, capped at 90 until showResult sets 100.
                // Example: tick 6 gives 90, and tick 7 gives 105, which is shown as 90.
                progressStep++;
                int synRate = progressStep * 15;
                percentText.setText(String.valueOf(synRate >= 100 ? 90 : synRate));
            }
        });
        percentText.setText(String.valueOf(0));

        startScanning();
    }

    @Override
    public boolean onBackClick() {
        boolean onBackClickProcessed;
        if (radarView != null && !radarView.isStopped()) {
            exitDialog = DiagnoseExitDialog.newInstance(exitCallback);
            showDialog(exitDialog);
            stopScanning();
            onBackClickProcessed = true;
        } else {
            onBackClickProcessed = false;
        }

        return onBackClickProcessed;
    }

    private DiagnoseDialogListener exitCallback = new DiagnoseDialogListener() {
        @Override
        public void onPositive() {
            finish();
        }

        @Override
        public void onNegative() {
            resumeScanning();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts scanning after the exit dialog or after any pause. The first onResume after
        // onCreate does neither, because startScanning has already begun.
        if (exitDialog != null && !exitDialog.getShowsDialog()) {
            resumeScanning();
        }
        if (resumedFromPause) {
            resumeScanning();
        }
    }

    private int progressStep = 0;
    private boolean resumedFromPause = false;


    @Override
    protected void onPause() {
        super.onPause();
        // Makes the next onResume restart the command that onStop halted.
        resumedFromPause = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopScanning();
        // Drops a pending delayed result so the result screen is not opened while the activity is
        // stopped.
        handler.removeCallbacks(delayedResultRunnable);
    }

    /**
     * Freezes the radar and resets the command; resumeScanning later restarts the same command
     * object.
     */
    private void stopScanning() {
        radarView.setStopped(true);
        diagnoseTester.reset();
    }

    private void startScanning() {
        diagnoseAdapter.setSelectedItem(diagnoseItem);
        radarView.setStopped(false);
        // A fresh command for the item type, with this activity registered as the callback that
        // receives onResult.
        diagnoseTester = CommandFactory.createCommand(diagnoseItem.mType);
        diagnoseTester.setCallback(this);
        scanStartTime = System.currentTimeMillis();
        diagnoseTester.start();
    }

    /**
     * Restarts the existing command and radar and resets the scan start time, so the three-second
     * minimum counts again from now.
     */
    private void resumeScanning() {
        resumedFromPause = false;//just only work once
        scanStartTime = System.currentTimeMillis();
        radarView.setDegreeScan(6);
        radarView.setStopped(false);
        diagnoseTester.start();
    }

    private Handler handler = new Handler();
    private Runnable delayedResultRunnable = new Runnable() {
        @Override
        public void run() {
            // Shows the stored state only when the command's isReady reports false; otherwise
            // nothing happens.
            if (!diagnoseTester.isReady())
                showResult(checkState);
        }
    };

    @Override
    public void onResult(int cmdID, int check_status) {
        // Example: a result arriving 1200 ms after the scan start is posted with an 1800 ms delay,
        // so it appears at the three-second mark.
        checkState = check_status;
        long currentTime = System.currentTimeMillis();
        long elapseTime = currentTime - scanStartTime;
        if (elapseTime >= scanTimeoutMs) {
            showResult(check_status);
        } else {
            handler.postDelayed(delayedResultRunnable, scanTimeoutMs - elapseTime);
        }
        NLog.e("jd", "cmdid:" + cmdID + " result :" + check_status);
    }

    private void showResult(int check_status) {
        // Any code other than 2, 3 or 4 leaves result null, and that null is passed on to the
        // adapter and the result screen.
        DiagnoseResult result = null;
        // check states reported by the tester: 2 failed, 3 passed, 4 could not be checked
        switch (check_status) {
            case 2:
                result = DiagnoseResult.Error;
                break;
            case 3:
                result = DiagnoseResult.Success;
                break;
            case 4:
                result = DiagnoseResult.Not_found;
                break;
            default:break;
        }

        // Completes the display at 100 percent, records the result in the adapter, then replaces
        // this screen with the result screen.
        radarView.setStopped(true);
        percentText.setText(String.valueOf(100));
        diagnoseAdapter.putResult(diagnoseItem, result);
        SingleDiagnoseResultActivity.start(SingleAutoDiagnoseActivity.this, diagnoseItem, result);
        finish();
    }

    @Override
    public void onSensorEvent(SensorEvent event) {

    }

    @Override
    public void onValue(double result) {

    }
}
