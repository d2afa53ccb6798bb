// Stands in for Firebase JobDispatcher's Trigger (not served): the window, in seconds after scheduling, in which a job starts.
package com.firebase.jobdispatcher;

public final class Trigger {
    /** The stand-in starts a job as soon as its window opens. */
    final int windowStart;

    private Trigger(int windowStart) {
        this.windowStart = windowStart;
    }

    public static Trigger executionWindow(int windowStart, int windowEnd) {
        return new Trigger(windowStart);
    }
}
