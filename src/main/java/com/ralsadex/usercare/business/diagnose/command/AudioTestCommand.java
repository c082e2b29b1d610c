/*
 * Speaker test command: hands the id to a new AudioTestReceiver and inherits start, stop and
 * reset.
 */
package com.ralsadex.usercare.business.diagnose.command;

import com.ralsadex.usercare.receiver.diagnose.AudioTestReceiver;

/**
 * <p/>
 * <b>自动诊断 -- Speaker</b>
 * </p><p/>
 * <p/>
 */
public class AudioTestCommand extends ReceiverCommand {
    public AudioTestCommand(int cmdID) {
        super(new AudioTestReceiver(cmdID));
    }
}
