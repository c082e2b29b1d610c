/*
 * Volume test command: hands the id to a new VolumeReceiver and inherits start, stop and reset.
 */
package com.ralsadex.usercare.business.diagnose.command;

import com.ralsadex.usercare.receiver.diagnose.VolumeReceiver;

/**
 * <p/>
 * <b>自动诊断 -- 音量</b>
 * </p><p/>
 * <p/>
 */
public class VolumeCommand extends ReceiverCommand {
    public VolumeCommand(int cmdID) {
        super(new VolumeReceiver(cmdID));
    }
}
