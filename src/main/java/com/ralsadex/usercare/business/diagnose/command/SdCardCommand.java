package com.ralsadex.usercare.business.diagnose.command;

import com.ralsadex.usercare.receiver.diagnose.SdCardReceiver;

/**
 * <p/>
 * <b>自动诊断 -- SD Card</b>
 * </p><p/>
 * <p/>
 */
public class SdCardCommand extends ReceiverCommand {
    /**
     * Builds a new receiver per command, passing cmdID through unchanged.
     */
    public SdCardCommand(int cmdID) {
        super(new SdCardReceiver(cmdID));
    }
}
