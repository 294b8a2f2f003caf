package com.stericson.RootTools.execution;

import android.util.Log;

import com.stericson.RootTools.RootTools;

import java.io.IOException;

/**
 * Part of the stand-in for the phone's root shell (see RootTools). Commands are logged under the
 * tag RootTools and marked finished: none runs on this machine. Without root no shell starts.
 */
public class Shell {
    private static final Shell ROOT_SHELL = new Shell();

    public static Shell startRootShell() throws IOException {
        if (!RootTools.isAccessGiven()) {
            throw new IOException("root access not given");
        }
        return ROOT_SHELL;
    }

    public Command add(Command command) {
        Log.i("RootTools", "shell: " + command.getCommand());
        // The command is marked finished at once, unlike the library, which does so only after it
        // has run.
        command.finish();
        return command;
    }
}
