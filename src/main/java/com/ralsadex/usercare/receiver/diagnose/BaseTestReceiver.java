/*
 * Base class for the diagnostic tests. start resets the flags and calls startTest, stop marks the
 * test finished and calls onFinish, and release sets started and calls onInterrupt. Subclasses
 * report through reportPass, reportFail, reportInProgress and reportCharging, which send codes 3,
 * 2, 4 and 5 through sendResult to the registered callback.
 */
package com.ralsadex.usercare.receiver.diagnose;

import android.content.Context;
import android.hardware.SensorEvent;

import com.ralsadex.library.common.context.GlobalContext;

public abstract class BaseTestReceiver extends DiagnoseTest {
    protected final String logPrefix = "ALEX.MORGAN\n";
    protected ResultCallback resultCallback;
    protected Context context = GlobalContext.getInstance();
    /**
     * 命令id
     */
    protected int cmdID = 0;

    @Override
    public void start() {
        // start clears started and release sets it. While it is set, sendResult drops every
        // result, so anything reported during or after onInterrupt is suppressed.
        this.started = false;
        this.finished = false;
        this.startTest();
    }

    @Override
    public void stop() {
        this.finished = true;
        this.onFinish();
    }

    @Override
    public void release() {
        this.started = true;
        this.onInterrupt();
    }

    @Override
    public void onResult(ResultCallback callback) {
        this.setResultCallback(callback);
    }

    /**
     * Does nothing by default; subclasses override it to unregister listeners or release
     * resources.
     */
    protected void onInterrupt() {
    }

    protected void reportInProgress(int cmdID) {
        this.sendResult(cmdID, 4);
    }

    protected void reportPass(int cmdID) {
        this.sendResult(cmdID, 3);
    }

    protected void reportCharging(int cmdID) {
        this.sendResult(cmdID, 5);
    }

    protected void reportFail(int cmdID) {
        this.sendResult(cmdID, 2);
    }

    private void sendResult(int cmdID, int pass) {
        // A result is sent only when a callback is registered and release has not been called
        // since the last start.
        if (!this.started && this.resultCallback != null) {
            this.resultCallback.onResult(cmdID, pass);
        }

    }

    /**
     * Unlike sendResult, this is not gated by started, so values are still delivered after
     * release.
     */
    protected void reportValue(double value) {
        if (this.resultCallback != null) {
            this.resultCallback.onValue(value);
        }

    }

    public void setResultCallback(ResultCallback callback) {
        this.resultCallback = callback;
    }

    protected abstract void startTest();

    protected abstract void onFinish();

    public interface ResultCallback {
        void onSensorEvent(SensorEvent event);

        void onResult(int cmdID, int pass);

        void onValue(double value);
    }
}
