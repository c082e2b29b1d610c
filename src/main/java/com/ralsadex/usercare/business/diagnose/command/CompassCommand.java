/*
 * Compass test command: hands the id to a new CompassReceiver and inherits start, stop and reset.
 */
package com.ralsadex.usercare.business.diagnose.command;

import com.ralsadex.usercare.receiver.diagnose.CompassReceiver;

/**
 * 指南针
 * */
public class CompassCommand extends ReceiverCommand {
    public CompassCommand(int cmdId) {
        super(new CompassReceiver(cmdId));
    }

}
