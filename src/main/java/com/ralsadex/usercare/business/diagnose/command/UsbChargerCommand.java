/*
 * USB charger test command: hands the id to a new UsbChargerReceiver and inherits start, stop and
 * reset.
 */
package com.ralsadex.usercare.business.diagnose.command;

import com.ralsadex.usercare.receiver.diagnose.UsbChargerReceiver;

/**
 * <p/>
 * <b>自动诊断 -- USB Charger</b>
 * </p><p/>
 * <p/>
 */
public class UsbChargerCommand extends ReceiverCommand {
    public UsbChargerCommand(int cmdID) {
        super(new UsbChargerReceiver(cmdID));
    }
}
