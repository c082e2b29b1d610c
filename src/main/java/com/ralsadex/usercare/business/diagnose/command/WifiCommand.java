/*
 * WIFI test command: hands the id to a new WifiReceiver and inherits start, stop and reset.
 */
package com.ralsadex.usercare.business.diagnose.command;

import com.ralsadex.usercare.receiver.diagnose.WifiReceiver;

/**
 * <p/>
 * <b>自动诊断 -- WIFI</b>
 * </p><p/>
 * <p/>
 */
public class WifiCommand extends ReceiverCommand {
    public WifiCommand(int cmdID) {
        super(new WifiReceiver(cmdID));
    }
}
