/*
 * Checks for a USB connection from battery broadcasts. startTest registers PlugStateReceiever for
 * battery-changed and UMS actions. Each battery-changed broadcast reports pass when the plug type
 * is USB and fail otherwise. onFinish and onInterrupt both unregister the receiver through the
 * registered flag.
 */
package com.ralsadex.usercare.receiver.diagnose;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.Log;

import com.ralsadex.framework.log.NLog;

public class UsbReceiver extends BaseTestReceiver {
    private final String tag = "UsbReceiver";
    IntentFilter filter = null;
    private PlugStateReceiever plugReceiver = null;
    private boolean plugged = false;
    private boolean registered = false;

    public UsbReceiver(int cmdID) {
        this.cmdID = cmdID;
    }

    @Override
    protected void startTest() {
        NLog.i(tag, "audio_start_test");
        filter = new IntentFilter();
        filter.addAction(Intent.ACTION_UMS_DISCONNECTED);
        filter.addAction(Intent.ACTION_UMS_CONNECTED);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // The guard stops a second start from registering another receiver while one is still
        // active.
        if (!registered) {
            plugReceiver = new PlugStateReceiever();
            context.registerReceiver(plugReceiver, filter);
            registered = true;
        }
    }

    @Override
    protected void onFinish() {
        if (registered) {
            context.unregisterReceiver(plugReceiver);
            registered = false;
        }
    }

    @Override
    protected void onInterrupt() {
        onFinish();
    }

    public class PlugStateReceiever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e(tag, "action=" + action);
            // UMS connect and disconnect broadcasts only reach the log; the result comes from
            // battery-changed broadcasts alone.
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                int mBatteryPlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                Log.e("zc", "BatteryManager.BATTERY_PLUGGED_USB" + mBatteryPlug);
                // Only BATTERY_PLUGGED_USB passes; AC power, wireless or a missing extra (-1)
                // reports fail, and every broadcast sends a result.
                if (mBatteryPlug == BatteryManager.BATTERY_PLUGGED_USB) {
                    plugged = true;
                    reportPass(cmdID);
                } else {
                    plugged = false;
                    reportFail(cmdID);
                }
            }
        }
    }
}
