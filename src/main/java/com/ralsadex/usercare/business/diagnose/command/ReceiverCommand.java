package com.ralsadex.usercare.business.diagnose.command;

import com.ralsadex.usercare.receiver.diagnose.DiagnoseTest;

/**
 * Maps start, stop and reset onto the receiver's start, stop and release. Each call does nothing
 * when the receiver is null.
 */
public class ReceiverCommand extends CommandBase {
    public ReceiverCommand(DiagnoseTest receiver) {
        super(receiver);
    }

    @Override
    public void start() {
        if (receiver != null) {
            receiver.start();
        }
    }

    @Override
    public void stop() {
        if (receiver != null) {
            receiver.stop();
        }
    }

    @Override
    public void reset() {
        if (receiver != null) {
            receiver.release();
        }
    }

}
