package com.stericson.RootTools.execution;

/**
 * Part of the stand-in for the phone's root shell (see RootTools).
 */
public class CommandCapture extends Command {

    /**
     * No output is captured, since no command runs.
     */
    public CommandCapture(int id, String... command) {
        super(id, command);
    }

    public CommandCapture(int id, boolean handlerEnabled, String... command) {
        super(id, handlerEnabled, command);
    }
}
