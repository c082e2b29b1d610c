/*
 * Battery temperature test command: hands the id to a new BatteryTempReceiver and inherits start,
 * stop and reset.
 */
package com.ralsadex.usercare.business.diagnose.command;

import com.ralsadex.usercare.receiver.diagnose.BatteryTempReceiver;

/**
 * <p/>
 * <b>自动化诊断 -- 电池温度</b>
 * </p><p/>
 * <p/>
 */
public class BatteryTempCommand extends ReceiverCommand {
    public BatteryTempCommand(int comId) {
        super(new BatteryTempReceiver(comId));
    }
}
