/*
 * Holds at most one command at a time, created by init from a type id through CommandFactory. run,
 * cancel and finish forward to start, stop and reset only when a command exists, and do nothing
 * otherwise. isReady and setListener call the command directly, so init must run first.
 */
package com.ralsadex.usercare.business.diagnose.core;

import com.ralsadex.usercare.business.diagnose.command.CommandBase;
import com.ralsadex.usercare.receiver.diagnose.BaseTestReceiver;

public class DiagnoseController {
    private CommandBase command = null;

    public CommandBase createCommand(int id) {
        return CommandFactory.createCommand(id);
    }

    public boolean hasCommand() {
        if (command != null) {
            return true;
        }
        return false;
    }

    /**
     * Replaces any earlier command without stopping it. If the type is unknown, the factory throws
     * before the assignment, so the previous command stays in place.
     */
    public void init(int type) {
        command = createCommand(type);
    }

    public boolean isReady() {
        return command.isDone();
    }

    public void setListener(BaseTestReceiver.ResultCallback listener) {
        command.setCallback(listener);
    }

    public void run() {
        if (hasCommand()) {
            command.start();
        }
    }

    public void cancel() {
        if (hasCommand()) {
            command.stop();
        }
    }

    public void finish() {
        if (hasCommand()) {
            command.reset();
        }
    }

    /**
     * hasCommand is the same test that cancel makes, so this behaves exactly like cancel.
     */
    public void cancelIfActive() {
        if (hasCommand()) {
            cancel();
        }
    }
}
