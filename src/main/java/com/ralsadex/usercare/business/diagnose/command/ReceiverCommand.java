package com.ralsadex.usercare.business.diagnose.command;

import com.ralsadex.usercare.receiver.diagnose.DiagnoseTest;

/**
 * Maps start, stop and reset onto start2, stop and release. Each call does nothing when the
 * receiver is null.
 */
public class ReceiverCommand extends CommandBase {
    public ReceiverCommand(DiagnoseTest receiver) {
        super(receiver);
    }

    @Override
    public void start() {
        if (receiver != null) {
            receiver.start2();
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
