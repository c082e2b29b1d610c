/*
 * Vibration test command: hands the id to a new VibratorReceiver and inherits start, stop and
 * reset.
 */
package com.ralsadex.usercare.business.diagnose.command;

import com.ralsadex.usercare.receiver.diagnose.VibratorReceiver;

/**
 * <p/>
 * <b>自动诊断 -- 震动</b>
 * </p><p/>
 * <p/>
 */
public class VibratorCommand extends ReceiverCommand {
    public VibratorCommand(int cmdID) {
        super(new VibratorReceiver(cmdID));
    }
}
