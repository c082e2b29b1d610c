/*
 * Watches battery broadcasts to see whether a charger is connected. startTest registers
 * PlugStateReceiever and sets started2, which onFinish checks so it unregisters only once. Plugged
 * AC or USB with a status other than full reports pass once, when charging becomes true. Reaching
 * full while charging reports the charging code once. Any unplugged broadcast reports fail.
 */
package com.ralsadex.usercare.receiver.diagnose;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.ralsadex.framework.log.NLog;

public class UsbChargerReceiver extends BaseTestReceiver {
    private final String tag = "UsbChargerReceiver";
    private boolean charging;
    private PlugStateReceiever plugReceiver = new PlugStateReceiever();
    /**
     * Set when the receiver is registered; onFinish clears it and unregisters only while it is
     * set.
     */
    boolean started2;

    public UsbChargerReceiver(int cmdID) {
        this.cmdID = cmdID;
    }

    @Override
    protected void startTest() {
        NLog.i(tag, "audio_start_test");
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        ifilter.addAction(Intent.ACTION_BATTERY_OKAY);
        context.registerReceiver(plugReceiver, ifilter);
        started2 = true;
    }

    @Override
    protected void onInterrupt() {
        super.onInterrupt();
        onFinish();
    }

    @Override
    protected void onFinish() {
        if (started2) {
            started2 = false;
            context.unregisterReceiver(plugReceiver);
        }
    }

    public class PlugStateReceiever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both extras default to -1 when missing, which matches neither plug type, so the
            // unplugged branch runs and reports fail.
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            int mBatteryPlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            NLog.e("zc", "mBatteryPlug: " + mBatteryPlug);
            NLog.e("zc", "status: " + status);
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                if (mBatteryPlug == BatteryManager.BATTERY_PLUGGED_AC
                        || mBatteryPlug == BatteryManager.BATTERY_PLUGGED_USB) {
                    if (status == BatteryManager.BATTERY_STATUS_FULL) {
                        // charging marks an edge: pass goes out on the first not-full plugged
                        // broadcast, and a full status sends reportCharging only if that pass was
                        // sent first.
                        if (charging) {
                            reportCharging(cmdID);
                        }
                        charging = false;
                    } else {
                        if (!charging) {
                            charging = true;
                            reportPass(cmdID);
                        }
                    }
                    NLog.e("zc", "ischarger");
                } else {
                    // Sent on every unplugged broadcast, not only on a change; ACTION_BATTERY_OKAY
                    // broadcasts skip this block and are only logged.
                    charging = false;
                    reportFail(cmdID);
                }
            }
        }
    }
}
