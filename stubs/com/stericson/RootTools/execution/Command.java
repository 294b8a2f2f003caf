package com.stericson.RootTools.execution;

/**
 * Part of the stand-in for the phone's root shell (see RootTools): a shell command that is
 * recorded, never run, and marked finished once a Shell takes it.
 */
public abstract class Command {
    private final String[] command;
    private boolean finished;

    public Command(int id, String... command) {
        this(id, true, command);
    }

    /**
     * The id and handlerEnabled are ignored, and no output callbacks are ever made.
     */
    public Command(int id, boolean handlerEnabled, String... command) {
        this.command = command;
    }

    public String getCommand() {
        return String.join("\n", command);
    }

    public synchronized boolean isFinished() {
        return finished;
    }

    synchronized void finish() {
        finished = true;
        notifyAll();
    }
}
