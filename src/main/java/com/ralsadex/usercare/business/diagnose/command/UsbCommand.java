/*
 * USB test command: hands the id to a new UsbReceiver and inherits start, stop and reset.
 */
package com.ralsadex.usercare.business.diagnose.command;

import com.ralsadex.usercare.receiver.diagnose.UsbReceiver;

/**
 * <p/>
 * <b>自动诊断 -- USB</b>
 * </p><p/>
 */
public class UsbCommand extends ReceiverCommand {
    public UsbCommand(int cmdID) {
        super(new UsbReceiver(cmdID));
    }
}
