/*
 * Proximity sensor test command: hands the id to a new ProximityReceiver and inherits start, stop
 * and reset.
 */
package com.ralsadex.usercare.business.diagnose.command;

import com.ralsadex.usercare.receiver.diagnose.ProximityReceiver;

/**
 * <p/>
 * <b>自动诊断 -- 距离感应器</b>
 * </p><p/>
 * <p/>
 */
public class ProximityCommand extends ReceiverCommand {
    public ProximityCommand(int cmdId) {
        super(new ProximityReceiver(cmdId));
    }
}
