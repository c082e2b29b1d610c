/*
 * Runs a Bluetooth test through the BaseTestReceiver hooks. If the adapter is off, startTest
 * registers for state changes, arms a 10-second timeout and asks the adapter to enable. Whichever
 * comes first (the on broadcast, the timeout or a refused enable) calls complete. complete unhooks
 * the receiver and the timeout, turns Bluetooth off again if this test turned it on, and reports
 * pass or fail once. onFinish and onInterrupt run the same cleanup.
 */
package com.ralsadex.usercare.receiver.diagnose;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.ralsadex.framework.log.NLog;

/**
 * Turns Bluetooth on if needed and passes when the adapter reaches the on state. A device without
 * an adapter is reported in progress, which the test screens show as not found. The state found at
 * start is put back afterwards.
 */
public class BluetoothReceiver extends BaseTestReceiver {

    /**
     * The test fails if the on state has not arrived after 10000 ms.
     */
    private static final long TIMEOUT_MS = 10000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothAdapter adapter;
    private boolean wasEnabled;
    private boolean registered;

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other states, such as turning on, are ignored. -1 is only the fallback when the
            // extra is missing.
            if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
                complete(true);
            }
        }
    };

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            complete(false);
        }
    };

    public BluetoothReceiver(int cmdID) {
        this.cmdID = cmdID;
    }

    @Override
    protected void startTest() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            NLog.i("BluetoothTest", "no adapter");
            // No pass or fail is reported here; setting finished makes any later complete call
            // return at once.
            reportInProgress(cmdID);
            finished = true;
            return;
        }
        wasEnabled = adapter.isEnabled();
        if (wasEnabled) {
            complete(true);
            return;
        }
        // The receiver and the timeout are set up before enable, so a state change that comes
        // quickly is not missed.
        context.registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        registered = true;
        handler.postDelayed(timeout, TIMEOUT_MS);
        // A false return means the enable request was refused outright, so the test fails without
        // waiting.
        if (!adapter.enable()) {
            complete(false);
        }
    }

    private void complete(boolean pass) {
        // Makes sure only one result is reported if both the broadcast and the timeout arrive.
        if (finished) {
            return;
        }
        cleanUp();
        restore();
        if (pass) {
            reportPass(cmdID);
        } else {
            reportFail(cmdID);
        }
        finished = true;
    }

    private void cleanUp() {
        handler.removeCallbacks(timeout);
        if (registered) {
            context.unregisterReceiver(stateReceiver);
            registered = false;
        }
    }

    private void restore() {
        // Disables only if the adapter was off at the start and is now on, so Bluetooth the user
        // had already enabled stays on.
        if (adapter != null && !wasEnabled && adapter.isEnabled()) {
            adapter.disable();
        }
    }

    @Override
    protected void onFinish() {
        cleanUp();
        restore();
    }

    @Override
    protected void onInterrupt() {
        cleanUp();
        restore();
        finished = true;
    }
}
