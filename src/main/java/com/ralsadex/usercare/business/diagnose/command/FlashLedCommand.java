/*
 * Flash light test command: hands the id to a new FlashLedReceiver and inherits start, stop and
 * reset.
 */
package com.ralsadex.usercare.business.diagnose.command;

import com.ralsadex.usercare.receiver.diagnose.FlashLedReceiver;

/**
 * <p/>
 * <b>自动诊断 -- 闪光灯</b>
 * </p><p/>
 * <p/>
 */
public class FlashLedCommand extends ReceiverCommand {
    public FlashLedCommand(int cmdID) {
        super(new FlashLedReceiver(cmdID));
    }
}
