/*
 * Abstract base for diagnostic commands, each wrapping one DiagnoseTest receiver. Subclasses
 * define start, stop and reset. isReady and isDone report the receiver's started and finished
 * flags, and setCallback hands a result callback to the receiver.
 */
package com.ralsadex.usercare.business.diagnose.command;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.usercare.receiver.diagnose.BaseTestReceiver;
import com.ralsadex.usercare.receiver.diagnose.DiagnoseTest;

public abstract class CommandBase {
    // 动态Receiver控制
    protected final DiagnoseTest receiver;

    public CommandBase(DiagnoseTest receiver) {
        this.receiver = receiver;
    }

    public abstract void start();

    public abstract void stop();

    public abstract void reset();

    /**
     * Reads the receiver's started flag directly.
     */
    public boolean isReady() {
        return receiver.started;
    }

    /**
     * Logs and returns the receiver's finished flag.
     */
    public boolean isDone() {
        NLog.i("Command", "isCommandDone = %s", receiver.finished);
        return receiver.finished;
    }

    /**
     * Registers the callback through the receiver's onResult.
     */
    public void setCallback(BaseTestReceiver.ResultCallback callback) {
        receiver.onResult(callback);
    }

}
