/*
 * Bluetooth test command: hands the id to a new BluetoothReceiver and inherits start, stop and
 * reset.
 */
package com.ralsadex.usercare.business.diagnose.command;

import com.ralsadex.usercare.receiver.diagnose.BluetoothReceiver;

/**
 * <p/>
 * <b>自动诊断 -- 蓝牙</b>
 * </p><p/>
 * <p/>
 */
public class BluetoothCommand extends ReceiverCommand {
    public BluetoothCommand(int cmdID) {
        super(new BluetoothReceiver(cmdID));
    }
}
