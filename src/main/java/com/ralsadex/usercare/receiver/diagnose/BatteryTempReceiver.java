/*
 * Checks battery temperature from a battery-changed broadcast. startTest registers
 * batteryReceiver; the first broadcast formats temperature, level and voltage into resultText and
 * sets batteryOk when the temperature is strictly between 20 and 50 °C. It then calls onFinish,
 * which reports pass or fail and unregisters the receiver, and starts BatteryTempCheckService.
 * onInterrupt clears batteryOk and unregisters the receiver only if registered is still set.
 */
package com.ralsadex.usercare.receiver.diagnose;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.usercare.service.BatteryTempCheckService;
import com.ralsadex.usercare.util.ServiceStarter;

import java.util.Locale;

public class BatteryTempReceiver extends BaseTestReceiver {
    String logTag = "BatteryTempReceiver";
    String resultText = "";
    private IntentFilter filter;
    private boolean batteryOk = false;
    private boolean registered = false;
    private String temperatureText;
    private String level;
    private String voltage;
    private int rawTemperature;

    public BatteryTempReceiver(int cmdID) {
        this.cmdID = cmdID;
    }

    /**
     * Turns tenths of a degree into one-decimal text, for example 325 gives 32 and 5, so "32.5".
     */
    private final String formatTemperature(final int temp) {
        int tenth = temp / 10;
        int oneTenth = temp - tenth * 10;

        return Integer.toString(tenth) + "." + oneTenth;
    }

    /**
     * Splits a millivolt value into volts and the remainder, for example 4123 gives 4 and 123, so
     * "4.123".
     */
    private final String formatVoltage(final int voltage) {
        int e3 = voltage / 1000;
        int mv = voltage - e3 * 1000;

        // millivolts are padded to three digits so 3050 reads as 3.050
        return Integer.toString(e3) + "." + String.format(Locale.US, "%03d", mv);
    }

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering usually delivers the
            // current state right away; because onFinish unregisters here, only that first reading
            // is used.
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                rawTemperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                temperatureText = formatTemperature(intent.getIntExtra(
                        BatteryManager.EXTRA_TEMPERATURE,
                        0));
                level = "" + intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                voltage = formatVoltage(intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0));
                if (temperatureText == null) {
                    resultText = "can't read battery temperature";
                } else {
                    resultText = "battery temperature" + "should be between"
                            + "20~50 C" + "current is :" + temperatureText + " C"
                            + " Battery content should be between " + "30~80%"
                            + "current is " + level + "%" + "Battery Voltage is "
                            + voltage + "V";
                    // The bounds are exclusive: 20.0 or 50.0 leaves batteryOk false, while 32.5
                    // sets it.
                    if (Float.parseFloat(temperatureText) > 20.0f
                            && Float.parseFloat(temperatureText) < 50.0f) {
                        batteryOk = true;
                    }
                }
                // The result is reported before the service starts; level and voltage only go into
                // resultText and do not affect pass or fail.
                onFinish();
                NLog.e("BatteryTempRecever", "ALEX.MORGAN\n" + resultText);
                Intent mIntent = new Intent().setClass(context, BatteryTempCheckService.class);
                ServiceStarter.startService(context, mIntent);

            }
        }
    };

    @Override
    protected void startTest() {
        filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        context.registerReceiver(batteryReceiver, filter);
        registered = true;
        resultText = "Init battery broadcast... ...";
        NLog.i(logTag, "ALEX.MORGAN\n" + "Init battery broadcast... ...");
    }

    @Override
    protected void onInterrupt() {
        super.onInterrupt();
        // Clearing this flag means that if onFinish runs after an interrupt it takes the fail
        // branch.
        batteryOk = false;
        if (registered) {
            registered = false;
            context.unregisterReceiver(batteryReceiver);
        }
    }

    @Override
    protected void onFinish() {
        NLog.e("BatteryTempRecever", "ALEX.MORGAN\n" + "onFinish");
        if (batteryOk) {
            // Reset right after use, so a later run starts from false and passes only if its own
            // reading is in range.
            batteryOk = false;
            this.reportPass(this.cmdID);
            NLog.i(logTag, "ALEX.MORGAN\n" + resultText);
        } else {
            this.reportFail(this.cmdID);
        }
        registered = false;
        context.unregisterReceiver(batteryReceiver);
    }
}
