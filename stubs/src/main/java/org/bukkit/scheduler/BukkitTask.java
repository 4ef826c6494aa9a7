// Stand-in for Paper's API: only what PaperWipe and the stand-in server call.
package org.bukkit.scheduler;

/** A task on the scheduler. */
public final class BukkitTask {

    final Runnable runnable;
    /** Ticks between runs; 0 runs the task once. */
    final long period;
    long nextRun;
    boolean cancelled;

    BukkitTask(Runnable runnable, long nextRun, long period) {
        this.runnable = runnable;
        this.nextRun = nextRun;
        this.period = period;
    }

    public void cancel() {
        cancelled = true;
    }
}
