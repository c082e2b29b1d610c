/*
 * SIM test command: hands the id to a new SimReceiver and inherits start, stop and reset.
 */
package com.ralsadex.usercare.business.diagnose.command;

import com.ralsadex.usercare.receiver.diagnose.SimReceiver;

/**
 * <p/>
 * <b>自动诊断 -- Sim</b>
 * </p><p/>
 * <p/>
 */
public class SimCommand extends ReceiverCommand {
    public SimCommand(int cmdID) {
        super(new SimReceiver(cmdID));
    }
}
