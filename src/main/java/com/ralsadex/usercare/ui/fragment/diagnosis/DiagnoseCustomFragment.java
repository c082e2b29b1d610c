/*
 * Runs a single hardware check for the microphone, light sensor or proximity sensor, then hands
 * over to the result screen. The launch helper passes a numeric type in the fragment arguments,
 * and layoutInit turns it into a DiagnoseSensor and builds the views. onResume resets all state,
 * starts the DiagnoseController with this fragment as listener, and posts two timers. The
 * controller callbacks (onResult, onSensorEvent, onValue) record a result and mark it ready, while
 * the short timer marks the page as shown; tryFinish leaves only once both flags are set, so the
 * screen stays up at least three seconds. The long timer forces an error result, and onPause stops
 * the controller and drops both timers.
 */
package com.ralsadex.usercare.ui.fragment.diagnosis;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorEvent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.library.component.fragmentcontainer.FragmentArgs;
import com.ralsadex.library.component.fragmentcontainer.FragmentContainerActivity;
import com.ralsadex.library.support.Inject.ViewInject;
import com.ralsadex.library.ui.activity.BaseActivity;
import com.ralsadex.library.ui.fragment.ABaseFragment;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.diagnose.Bean.DiagnoseItem;
import com.ralsadex.usercare.business.diagnose.Bean.DiagnoseResult;
import com.ralsadex.usercare.business.diagnose.core.DiagnoseController;
import com.ralsadex.usercare.receiver.diagnose.BaseTestReceiver;
import com.ralsadex.usercare.ui.activity.diagnose.SingleDiagnoseResultActivity;
import com.ralsadex.usercare.ui.fragment.diagnosis.stuct.DiagnoseSensor;
import com.ralsadex.usercare.ui.widget.VolumeWaveView;
import com.ralsadex.usercare.ui.widget.WaveView;

public class DiagnoseCustomFragment extends ABaseFragment implements BaseTestReceiver.ResultCallback {
    private static final String TAG = "DiagnoseCustomFragment";

    /**
     * Argument key for the diagnose type; when no arguments are present the type stays at 19,
     * which getSensorType maps to the light sensor.
     */
    private static final String EXTRA_DIAGNOSE_TYPE = "DiagnoseType";
    private static final int DIAGNOSE_TYPE_DEFAULT = 19;

    /**
     * Minimum time in milliseconds the page stays visible before a result may close it; see
     * showTimeoutTask.
     */
    private static final int SHOW_TIMEOUT_TIME = 3000;

    @ViewInject(id = R.id.vw_diagnose_microphone_wave)
    private VolumeWaveView microphoneWave;
    @ViewInject(id = R.id.tv_diagnose_sensor_name)
    private TextView tvSensorName;
    @ViewInject(id = R.id.tv_diagnose_sensor_desc)
    private TextView tvSensorDesc;
    @ViewInject(id = R.id.iv_diagnose_custom)
    private ImageView customImage;
    @ViewInject(id = R.id.btn_diagnose_user_report)
    private TextView btnUserReport;
    @ViewInject(id = R.id.iv_proximity_sensor_arrow)
    private ImageView proximityArrow;
    @ViewInject(id = R.id.iv_proximity_sensor_hand)
    private ImageView proximityHand;
    @ViewInject(id = R.id.rl_light_mic_display)
    private RelativeLayout lightMicLayout;
    @ViewInject(id = R.id.rl_image_display)
    private RelativeLayout imageLayout;
    @ViewInject(id = R.id.iv_light_idensity)
    private ImageView lightIdensityView;
    @ViewInject(id = R.id.iv_sound_idensity)
    private ImageView soundIdensityView;
    /**
     * Derived from diagnoseType in layoutInit; drives the title, texts, images and which
     * controller type is started.
     */
    private DiagnoseSensor sensor;

    private DiagnoseController controller = new DiagnoseController();
    /**
     * Both timers are rebuilt on every onResume and removed in onPause, tryFinish and
     * finishWithFailure.
     */
    private Runnable showTimeoutTask;
    private Runnable failTimeoutTask;
    /**
     * pageShown, resultReady and finished gate tryFinish: the result page opens only when the
     * first two are true and finished is still false, which keeps it from opening twice.
     */
    private Boolean pageShown = false;
    private Boolean resultReady = false;
    private Boolean finished = false;
    private Handler handler = new Handler();
    private BaseActivity activity;

    private int diagnoseType = DIAGNOSE_TYPE_DEFAULT;
    private int sensorValue = 0;

    /**
     * Last result seen from the controller callbacks; starts as Error and is reset to Error on
     * each onResume.
     */
    private DiagnoseResult result = DiagnoseResult.Error;

    @ViewInject(id = R.id.wv_waveview)
    private WaveView waveView;

    @ViewInject(id = R.id.tv_diagnose_sensor_value)
    private TextView sensorValueView;

    /**
     * Opens this fragment in a FragmentContainerActivity, passing the type under
     * EXTRA_DIAGNOSE_TYPE, where layoutInit reads it back.
     */
    public static synchronized void launch(Activity from, int diagnoseType) {
        FragmentArgs args = new FragmentArgs();
        args.add(EXTRA_DIAGNOSE_TYPE, diagnoseType);
        FragmentContainerActivity.launch(from, DiagnoseCustomFragment.class, args);
    }

    @Override
    protected int inflateContentView() {
        return R.layout.fragment_diagnose_custom;
    }

    @Override
    protected void layoutInit(LayoutInflater inflater, Bundle savedInstanceSate) {
        super.layoutInit(inflater, savedInstanceSate);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // The launch helper stores the type as an Integer, so it comes back through
            // getSerializable and is unboxed here.
            diagnoseType = (Integer) arguments.getSerializable(EXTRA_DIAGNOSE_TYPE);
        }
        // Must run before setupViews and updateSensorViews, which both read sensor.
        sensor = getSensorType(diagnoseType);
        setupViews();
        updateSensorViews();
    }

    private void setupViews() {
        // The host must be a BaseActivity; the cast result is kept for tryFinish, the animation
        // and the wave setup.
        activity = (BaseActivity)getActivity();
        // 标题
        activity.getMDActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getMDActionBar().setTitle(sensor.mToolBarTitle);

        // 状态栏颜色
        Window window = activity.getWindow();
        // Drawing system bar backgrounds and clearing the translucent flag are needed for
        // setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        int bgColor = getResources().getColor(R.color.bg_diagnose);
        window.setStatusBarColor(bgColor);
        window.setBackgroundDrawableResource(R.color.bg_diagnose);
        activity.getMDActionBar().setBackgroundDrawable(new ColorDrawable(bgColor));

        // 背景图片
        customImage.setBackgroundResource(sensor.mBackgroundImage);

        // 文字描述
        tvSensorName.setText(sensor.mSensorName);
        // The two description strings are joined with one space.
        String desc = getString(sensor.mSensorDescription) + " "
                + getString(sensor.mSensorDescription2);
        tvSensorDesc.setText(desc);

        // Lets the user report the check as failed: both gate flags are forced true, so tryFinish
        // opens the error result page at once unless the page has already finished.
        btnUserReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultReady = true;
                pageShown = true;
                tryFinish(DiagnoseResult.Error);
            }
        });
    }

    /**
     * Only the light and proximity layouts are set here; the microphone layout is set in onResume.
     */
    private void updateSensorViews() {
        if (sensor == DiagnoseSensor.TYPE_LIGHT_SENSOR) {
            lightMicLayout.setVisibility(View.VISIBLE);
            imageLayout.setVisibility(View.GONE);
            lightIdensityView.setVisibility(View.VISIBLE);
            soundIdensityView.setVisibility(View.GONE);
            proximityArrow.setVisibility(View.GONE);
            proximityHand.setVisibility(View.GONE);
        } else if (sensor == DiagnoseSensor.TYPE_PROXIMITY_SENSOR) {
            lightMicLayout.setVisibility(View.GONE);
            imageLayout.setVisibility(View.VISIBLE);
            proximityArrow.setVisibility(View.VISIBLE);
            proximityHand.setVisibility(View.VISIBLE);
            // One animation instance drives both the arrow and the hand, so they move in step.
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.diagnose_proximity_sensor_anim);
            proximityArrow.startAnimation(animation);
            proximityHand.startAnimation(animation);
        }
    }

    /**
     * Maps 16 to the microphone, 19 to the light sensor and 20 to the proximity sensor; any other
     * value returns null.
     */
    private DiagnoseSensor getSensorType(int type) {
        DiagnoseSensor sensor = null;
        switch (type) {
            case 16:
                sensor = DiagnoseSensor.TYPE_MICROPHONE;
                break;
            case 19:
                sensor = DiagnoseSensor.TYPE_LIGHT_SENSOR;
                break;
            case 20:
                sensor = DiagnoseSensor.TYPE_PROXIMITY_SENSOR;
                break;
            default :
                break;
        }
        return sensor;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets all state so each return to the page starts a fresh check, matching onPause,
        // which stops the controller.
        pageShown = false;
        resultReady = false;
        finished = false;
        silent = true;
        running = true;
        firstSample = true;
        sensorValue = 0;
        result = DiagnoseResult.Error;
        // The controller is started with the type held by the DiagnoseSensor, while result
        // reporting uses the diagnoseType field.
        startDiagnose(sensor.mDiagnoseType);
        // For the microphone, the numeric value is hidden and the WaveView replaces the
        // VolumeWaveView.
        if (sensor == DiagnoseSensor.TYPE_MICROPHONE) {
            sensorValueView.setVisibility(View.GONE);
            lightMicLayout.setVisibility(View.VISIBLE);
            imageLayout.setVisibility(View.GONE);
            lightIdensityView.setVisibility(View.GONE);
            soundIdensityView.setVisibility(View.VISIBLE);
            microphoneWave.setVisibility(View.GONE);
            waveView.setVisibility(View.VISIBLE);
            setupWaveView();
        }
        // After three seconds the page counts as shown; if a result arrived earlier it is reported
        // now, otherwise the next callback that finds a ready result will finish.
        showTimeoutTask = new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(this);
                pageShown = true;
                if (resultReady) {
                    tryFinish(result);
                }
                NLog.i(TAG, "======Page show more than 3 seconds.");
            }
        };
        // If nothing finishes within 30 seconds, the error result page opens regardless of the
        // gate flags.
        failTimeoutTask = new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(this);
                finishWithFailure(DiagnoseResult.Error);
            }
        };
        handler.postDelayed(showTimeoutTask, SHOW_TIMEOUT_TIME);
        handler.postDelayed(failTimeoutTask, 30000L);
    }

    @Override
    public void onResult(int cmdID, int checkState) {
        // A checkState of 3 counts as success and any other value as error; either way the result
        // becomes ready, and tryFinish still waits for the page to have been shown.
        result = (checkState == 3) ?
                DiagnoseResult.Success : DiagnoseResult.Error;
        if (!resultReady) {
            resultReady = true;
        }
        tryFinish(result);
        NLog.i(TAG, "======Diagnose status changed. Save result.");
    }

    @Override
    public void onSensorEvent(SensorEvent event) {
        // Only the first value of the event is used, truncated to int, so 12.8 becomes 12.
        int sensorValue = (int) event.values[0];
        // Any change from the stored reading, which starts at 0, makes a result ready.
        if (this.sensorValue != sensorValue) {
            if (!resultReady) {
                resultReady = true;
            }
        }
        // For the light sensor the reading itself is stored; a stored 0 followed by a reading of
        // 150 makes the result ready, stores 150 and gives Success.
        if (diagnoseType == 19) {
            this.sensorValue = sensorValue;
        } else if (diagnoseType == 20) {
            // For the proximity sensor the stored value counts events instead: the first event is
            // dropped and clears readiness even if its value differed, and each later event adds
            // one, so three events give a count of 2 and Success.
            if (firstSample) {
                // 忽略第一次读数
                firstSample = false;
                resultReady = false;
            } else {
                this.sensorValue++;
                resultReady = true;
            }
        }
        sensorValueView.setText(String.valueOf(this.sensorValue));
        // Error comes only when the value is 0 and nothing is ready, and then tryFinish does
        // nothing, so a finish from this callback always reports Success.
        if (this.sensorValue == 0 && !resultReady) {
            result = DiagnoseResult.Error;
        } else {
            result = DiagnoseResult.Success;
        }
        NLog.i(TAG, "======Sensor value changed--->%d", sensorValue);
        tryFinish(result);
    }

    @Override
    public void onValue(double value) {
        // Any nonzero volume marks the microphone as working; a zero value only sets silent and
        // keeps the previous result.
        if (value != 0) {
            result = DiagnoseResult.Success;
            silent = false;
            if (!resultReady) {
                resultReady = true;
            }
        } else {
            silent = true;
        }
        // The cast applies before the division, so 30.7 becomes 30, and 30 / 3 + 20 gives 30.
        volumeLevel = (int)value / 3 + 20;
        tryFinish(result);
        NLog.i(TAG, "======Audio volume changed------%d", volumeLevel);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping the controller and removing both timers keeps callbacks and timeouts from
        // acting while the page is hidden; onResume starts them again.
        stopDiagnose();
        handler.removeCallbacks(showTimeoutTask);
        handler.removeCallbacks(failTimeoutTask);
        waveView.stopAnimation();
    }

    /**
     * Initialises the controller for the given type, registers this fragment for its callbacks,
     * runs it, and clears the stored sensor value.
     */
    private void startDiagnose(int type) {
        if (controller != null) {
            controller.init(type);
            controller.setListener(this);
            controller.run();
        }
        running = true;
        sensorValue = 0;
    }

    /**
     * Called from onPause, tryFinish and finishWithFailure; it also marks the check as no longer
     * running.
     */
    private void stopDiagnose() {
        if (controller != null) {
            controller.cancelIfActive();
        }
        running = false;
    }

    // 完成
    private void tryFinish(DiagnoseResult result) {
        // The page must have been shown for three seconds or the user must have reported, a result
        // must be ready, and finished must be false; the controller is stopped and both timers
        // removed before SingleDiagnoseResultActivity starts and the host activity closes.
        if (pageShown && resultReady && !finished) {
            finished = true;
            stopDiagnose();
            handler.removeCallbacks(showTimeoutTask);
            handler.removeCallbacks(failTimeoutTask);
            DiagnoseItem diagnoseItem = getDiagnoseItem(diagnoseType);
            SingleDiagnoseResultActivity.startWithDescRes(activity,
                    diagnoseItem, result, getResultStringId(result, diagnoseType));
            activity.finish();
            NLog.i(TAG, "======Sensor diagnose finished. Go to result page.");
        }
    }

    /**
     * Unlike tryFinish, this skips the gate flags and does not set finished; the fail timer is its
     * caller.
     */
    private void finishWithFailure(DiagnoseResult result) {
        stopDiagnose();
        handler.removeCallbacks(showTimeoutTask);
        handler.removeCallbacks(failTimeoutTask);
        DiagnoseItem diagnoseItem = getDiagnoseItem(diagnoseType);
        SingleDiagnoseResultActivity.startWithDescRes(activity,
                diagnoseItem, result, getResultStringId(result, diagnoseType));
        activity.finish();
        NLog.i(TAG, "======Sensor diagnose finished. Go to fail result page.");
    }

    /**
     * Unknown types fall back to Light.
     */
    private DiagnoseItem getDiagnoseItem(int diagnoseType) {
        DiagnoseItem diagnoseName = DiagnoseItem.Light;
        switch (diagnoseType) {
            case 16:
                diagnoseName = DiagnoseItem.Microphone;
                break;
            case 19:
                diagnoseName = DiagnoseItem.Light;
                break;
            case 20:
                diagnoseName = DiagnoseItem.Proximity;
                break;
        }
        return diagnoseName;
    }

    /**
     * Picks the success or error text for the diagnose type, so type 20 with Error gives the
     * proximity error string; unknown types keep the light success string.
     */
    private int getResultStringId(DiagnoseResult result, int diagnoseType) {
        int resultDesc = R.string.diagnose_light_sensor_result_success;
        switch (diagnoseType) {
            case 16:
                if (result == DiagnoseResult.Success) {
                    resultDesc = R.string.diagnose_microphone_sensor_result_success;
                } else {
                    resultDesc = R.string.diagnose_microphone_sensor_result_error;
                }
                break;
            case 19:
                if (result == DiagnoseResult.Success) {
                    resultDesc = R.string.diagnose_light_sensor_result_success;
                } else {
                    resultDesc = R.string.diagnose_light_sensor_result_error;
                }
                break;
            case 20:
                if (result == DiagnoseResult.Success) {
                    resultDesc = R.string.diagnose_proximity_sensor_result_success;
                } else {
                    resultDesc = R.string.diagnose_proximity_sensor_result_error;
                }
                break;
        }
        return resultDesc;
    }

    /**
     * Sets the look of the microphone wave: square shape, an amplitude of one tenth of the height,
     * three wave colours and a zero-width white border.
     */
    private void setupWaveView() {
        waveView.setShapeType(WaveView.ShapeType.SQUARE);
        waveView.setWaveAmplitudeRadioHeight(0.1f);
        waveView.setWaveCompleteDuration(1L);
        waveView.setWaveColors(activity.getResources().getColor(R.color.mic_line_o),
                activity.getResources().getColor(R.color.mic_line_r),
                activity.getResources().getColor(R.color.tv_fag_retry));
        waveView.setBorder(0, activity.getResources().getColor(R.color.white));
        waveView.setShowWave(true);
    }

    private Paint paint = new Paint();
    private double volume = 0;
    private int volumeMax = 30;
    /**
     * Recomputed in onValue from each reported volume.
     */
    private int volumeLevel = 30;
    private boolean running = true;
    private int barCount = 6;
    /**
     * Makes onSensorEvent drop the first proximity reading; reset in onResume.
     */
    private boolean firstSample = true;
    /**
     * True while the last reported volume was zero; reset in onResume.
     */
    private boolean silent = true;
}
