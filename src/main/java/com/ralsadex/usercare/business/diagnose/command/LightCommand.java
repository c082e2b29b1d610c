/*
 * Light sensor test command: hands the id to a new LightReceiver and inherits start, stop and
 * reset.
 */
package com.ralsadex.usercare.business.diagnose.command;

import com.ralsadex.usercare.receiver.diagnose.LightReceiver;

/**
 * <p/>
 * <b>自动诊断 -- 光感</b>
 * </p><p/>
 * <p/>
 */
public class LightCommand extends ReceiverCommand {
    public LightCommand(int cmdID) {
        super(new LightReceiver(cmdID));
    }
}
