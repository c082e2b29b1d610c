/*
 * Gravity sensor test command: hands the id to a new GravityReceiver and inherits start, stop and
 * reset.
 */
package com.ralsadex.usercare.business.diagnose.command;

import com.ralsadex.usercare.receiver.diagnose.GravityReceiver;

/**
 * <p/>
 * <b>自动诊断 -- 重力感应器</b>
 * </p><p/>
 * <p/>
 */
public class GravityCommand extends ReceiverCommand {
    public GravityCommand(int cmdID) {
        super(new GravityReceiver(cmdID));
    }
}
