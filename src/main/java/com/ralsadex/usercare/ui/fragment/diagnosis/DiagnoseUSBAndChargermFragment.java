/*
 * Runs a USB or USB-charger connection check inside a container activity, then hands off to a
 * result screen. launch passes the check type (12 for USB, 13 for charger) as an argument, and
 * layoutInit reads it, picks the matching DiagnoseSensor and styles the page. Each onResume starts
 * the controller with this fragment as listener and posts two timers; onPause cancels both timers
 * and stops the controller. Controller callbacks to onResult update the artwork and record the
 * outcome. The result page opens only after the page has been visible three seconds, when the
 * report button is pressed, or when the thirty-second error timer fires.
 */
package com.ralsadex.usercare.ui.fragment.diagnosis;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorEvent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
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

public class DiagnoseUSBAndChargermFragment extends ABaseFragment implements View.OnClickListener, BaseTestReceiver.ResultCallback {

    /**
     * Posted 3 s after each resume; it marks the page as shown long enough and finishes at once if
     * a success has already arrived.
     */
    private Runnable showTimeoutRunnable;

    /**
     * Posted 30 s after each resume; if it is still pending when it runs, it ends the check as an
     * Error.
     */
    private Runnable errorTimeoutRunnable;

    private static final String TAG = "DiagnoseUSBAndChargermFragment";

    @ViewInject(id = R.id.layout_usb_detail)
    private View usbDetailLayout;

    @ViewInject(id = R.id.layout_usb_charger_detail)
    private View usbChargerDetailLayout;

    @ViewInject(id = R.id.tv_usb_detail)
    private TextView usbDetailText;

    @ViewInject(id = R.id.tv_usb_charger_detail)
    private TextView usbChargerDetailText;

    @ViewInject(id = R.id.iv_diagnose_custom)
    private ImageView diagnoseImage;

    @ViewInject(id = R.id.iv_charger)
    private ImageView chargerImage;

    @ViewInject(id = R.id.btn_diagnose_user_report_usb)
    private TextView reportButton;

    /**
     * Chosen from diagnoseType by sensorForType; it supplies the title, background image,
     * description and the type handed to the controller.
     */
    private DiagnoseSensor sensor;
    private BaseActivity activity;
    private DiagnoseController diagnoseManager = new DiagnoseController();
    private DiagnoseResult result;
    /**
     * Gate that finishWithResult checks for calls that do not come from the button; it is set once
     * the 3-s timer runs and never reset, so later successes finish immediately.
     */
    private Boolean isPageShownLongEnough = false;
    /**
     * Kept so the 3-s timer can finish a success that arrived too early to leave the page.
     */
    private Boolean isDiagnoseSuccess = false;
    private Handler handler = new Handler();
    /**
     * Defaults to 12 (USB) when the fragment has no arguments; it also picks the branch taken in
     * onResult and the item and text shown on the result page.
     */
    private int diagnoseType = 12;
    /**
     * Loaded only for the charger type and stays null in the USB layout.
     */
    private AnimationDrawable chargerAnimation;

    /**
     * Stores the type under the "DiagnoseType" key, which layoutInit reads back.
     */
    public static synchronized void launch(Activity from, int diagnoseType) {
        FragmentArgs args = new FragmentArgs();
        args.add("DiagnoseType", diagnoseType);
        FragmentContainerActivity.launch(from, DiagnoseUSBAndChargermFragment.class, args);
    }

    @Override
    protected int inflateContentView() {
        return R.layout.fragment_diagnose_usb;
    }

    @Override
    protected void layoutInit(LayoutInflater inflater, Bundle savedInstanceSate) {
        super.layoutInit(inflater, savedInstanceSate);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Read with getSerializable and unboxed into the int field.
            diagnoseType = (Integer) arguments.getSerializable("DiagnoseType");
        }
        // Must run before setupViews, which reads fields of sensor.
        sensor = sensorForType(diagnoseType);
        setupViews();
    }

    private void setupViews() {
        activity = (BaseActivity) getActivity();
        activity.getMDActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getMDActionBar().setTitle(sensor.mToolBarTitle);
        Window window = activity.getWindow();
        // Drawing system bar backgrounds and clearing translucency are needed for
        // setStatusBarColor to take effect; the status bar, window and action bar all share
        // bg_diagnose.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        int barColor = getResources().getColor(R.color.bg_diagnose);
        window.setStatusBarColor(barColor);
        window.setBackgroundDrawableResource(R.color.bg_diagnose);
        activity.getMDActionBar().setBackgroundDrawable(new ColorDrawable(barColor));
        diagnoseImage.setBackgroundResource(sensor.mBackgroundImage);
        // Shows only the detail layout and charger image that belong to the chosen sensor.
        if (sensor == DiagnoseSensor.Type_USB) {
            usbDetailLayout.setVisibility(View.VISIBLE);
            usbChargerDetailLayout.setVisibility(View.GONE);
            chargerImage.setVisibility(View.GONE);
            usbDetailText.setText(getString(sensor.mSensorDescription));
        } else if (sensor == DiagnoseSensor.Type_USB_charger) {
            usbDetailLayout.setVisibility(View.GONE);
            usbChargerDetailLayout.setVisibility(View.VISIBLE);
            chargerImage.setVisibility(View.VISIBLE);
            usbChargerDetailText.setText(getString(sensor.mSensorDescription));
            chargerAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.charger_frame_animal);
        }

        reportButton.setOnClickListener(this);
    }

    /**
     * Maps 12 to USB and 13 to USB charger; any other value yields null.
     */
    private DiagnoseSensor sensorForType(int type) {
        DiagnoseSensor resultSensor = null;
        switch (type) {
            case 12:
                resultSensor = DiagnoseSensor.Type_USB;
                break;
            case 13:
                resultSensor = DiagnoseSensor.Type_USB_charger;
                break;
            default:
                break;
        }
        return resultSensor;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The controller is re-initialised on every resume and both timers are recreated, so
        // timing restarts from zero after each pause.
        startDiagnose(sensor.mDiagnoseType);
        showTimeoutRunnable = new Runnable() {

            @Override
            public void run() {
                isPageShownLongEnough = true;
                NLog.i(TAG, "======Page show more than 3 seconds.");
                handler.removeCallbacks(this);
                if (isDiagnoseSuccess) {
                    finishWithResult(result, false);
                }
            }
        };

        errorTimeoutRunnable = new Runnable() {

            @Override
            public void run() {
                handler.removeCallbacks(this);
                finishWithFailure(DiagnoseResult.Error);
            }
        };
        // Delays are in milliseconds: 3 000 for the minimum display time and 30 000 for the error
        // timeout.
        handler.postDelayed(showTimeoutRunnable, 3 * 1000);
        handler.postDelayed(errorTimeoutRunnable, 30 * 1000);
    }

    @Override
    public void onResult(int cmdID, int check_state) {
        // state 3: detected, state 5: battery full
        result = (check_state == 3) ? DiagnoseResult.Success : DiagnoseResult.Error;
        if (diagnoseType == 12) {
            if (check_state == 3) {
                isDiagnoseSuccess = true;
                diagnoseImage.setImageResource(R.drawable.usb_normal);
                finishWithResult(result, false);
            } else {
                isDiagnoseSuccess = false;
                diagnoseImage.setImageResource(R.drawable.usb);
            }
        } else if (diagnoseType == 13) {
            if (check_state == 3) {
                isDiagnoseSuccess = true;
                chargerImage.setImageDrawable(chargerAnimation);
                chargerAnimation.start();
                finishWithResult(result, false);
            } else if (check_state == 5) {
                chargerImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_battery_4));
                DiagnoseUsbChargerDialog dialog = DiagnoseUsbChargerDialog.newInstance(null);
                showDialog(dialog);
                if (chargerAnimation != null && chargerAnimation.isRunning()) {
                    chargerAnimation.stop();
                }
            } else {
                // Any other state clears success and shows the animation drawable stopped.
                isDiagnoseSuccess = false;
                chargerImage.setImageDrawable(chargerAnimation);
                if (chargerAnimation.isRunning()) {
                    chargerAnimation.stop();
                }
            }
        }
        NLog.i(TAG, "======Diagnose status changed. Save result.");
    }

    @Override
    public void onSensorEvent(SensorEvent event) {
    }

    @Override
    public void onPause() {
        // Stops the controller and cancels both pending timers so neither fires while the page is
        // in the background.
        super.onPause();
        pauseDiagnose();
        handler.removeCallbacks(showTimeoutRunnable);
        handler.removeCallbacks(errorTimeoutRunnable);
    }

    /**
     * Order matters: init selects the check type, setListener routes results to onResult, and run
     * starts the check.
     */
    private void startDiagnose(int diagnoseType) {
        if (diagnoseManager != null) {
            diagnoseManager.init(diagnoseType);
            diagnoseManager.setListener(this);
            diagnoseManager.run();
        }
    }

    /**
     * A pause calls finish(), whereas leaving the page goes through cancelIfActive() in
     * releaseDiagnose.
     */
    private void pauseDiagnose() {
        if (diagnoseManager != null) {
            diagnoseManager.finish();
        }
    }

    private void releaseDiagnose() {
        if (diagnoseManager != null) {
            diagnoseManager.cancelIfActive();
        }
    }

    /**
     * Proceeds only after the 3-s display or when the report button forces it; otherwise it does
     * nothing and relies on the show timer to call it again. It cancels the timers first so
     * neither can fire after the activity finishes.
     */
    private void finishWithResult(DiagnoseResult result, boolean clickErrorBtn) {
        if (isPageShownLongEnough || clickErrorBtn) {
            handler.removeCallbacks(showTimeoutRunnable);
            handler.removeCallbacks(errorTimeoutRunnable);
            SingleDiagnoseResultActivity.startWithDescRes(activity, getDiagnoseItem(diagnoseType), result,
                    getResultStringRes(result, diagnoseType));
            releaseDiagnose();
            activity.finish();
            NLog.i(TAG, "======Sensor diagnose finished. Go to result page.");
        }
    }

    /**
     * Same hand-off as finishWithResult but without the display gate, so the 30-s timeout always
     * leaves the page.
     */
    private void finishWithFailure(DiagnoseResult result) {
        handler.removeCallbacks(showTimeoutRunnable);
        handler.removeCallbacks(errorTimeoutRunnable);
        SingleDiagnoseResultActivity.startWithDescRes(activity, getDiagnoseItem(diagnoseType), result,
                getResultStringRes(result, diagnoseType));
        releaseDiagnose();
        activity.finish();
        NLog.i(TAG, "======Sensor diagnose finished. Go to fail result page.");
    }

    /**
     * Picks the detected or not-detected text for types 12 and 13; any other type keeps the
     * light-sensor success string.
     */
    private int getResultStringRes(DiagnoseResult result, int diagnoseType) {
        int resultDesc = R.string.diagnose_light_sensor_result_success;
        switch (diagnoseType) {
            case 12:
                if (result == DiagnoseResult.Success) {
                    resultDesc = R.string.usb_detected;
                } else {
                    resultDesc = R.string.usb_no_detected;
                }
                break;
            case 13:
                if (result == DiagnoseResult.Success) {
                    resultDesc = R.string.usb_charger_detected;
                } else {
                    resultDesc = R.string.usb_charger_no_detected;
                }
                break;
        }
        return resultDesc;
    }

    /**
     * Maps 12 and 13 to the USB items; any other type falls back to Light.
     */
    private DiagnoseItem getDiagnoseItem(int type) {
        DiagnoseItem item = DiagnoseItem.Light;
        switch (type) {
            case 12:
                item = DiagnoseItem.USB;
                break;
            case 13:
                item = DiagnoseItem.USB_charger;
                break;
            default:
                break;
        }
        return item;
    }

    @Override
    public void onClick(View v) {
        // The report button passes clickErrorBtn as true, so it ends the check as Error
        // immediately, even before 3 s have passed.
        finishWithResult(DiagnoseResult.Error, true);
    }

    public void showDialog(DialogFragment dialogFragment) {
        // commitAllowingStateLoss lets the dialog be added even if a result arrives after the
        // activity has saved its state; the dialog's toString serves as its tag.
        getFragmentManager().beginTransaction().add(dialogFragment, dialogFragment.toString()).commitAllowingStateLoss();
    }

    @Override
    public void onValue(double value) {
    }

}
