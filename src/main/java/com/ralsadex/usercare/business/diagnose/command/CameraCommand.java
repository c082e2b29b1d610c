/*
 * Front and rear camera test command: passes both ints to a new CameraReceiver, which the
 * inherited methods drive.
 */
package com.ralsadex.usercare.business.diagnose.command;

import com.ralsadex.usercare.receiver.diagnose.CameraReceiver;

/**
 * <p/>
 * <b>自动化诊断 -- 前后摄像头</b>
 * </p><p/>
 * <p/>
 */
public class CameraCommand extends ReceiverCommand {
    public CameraCommand(int id, int cmdID) {
        super(new CameraReceiver(id, cmdID));
    }
}
