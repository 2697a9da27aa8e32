package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;

public final class TaskGate {
    public final Executor executor;

    /**
     * The delegate call to be run.
     */
    public final CloseListener delegate;

    /**
     * Count of pending operations; the delegate only runs while it is zero.
     */
    public int pendingCount;

    /**
     * List of {@code CloseListener}s that will be notified once the {@code delegate} has run.
     */
    public final List listeners;

    /**
     * Task that runs {@link #drain(TaskGate)} for this gate.
     */
    public final Runnable drainTask;

    /**
     * Whether the delegate has been run.
     */
    public boolean closed;

    /**
     * Whether a drain task is already scheduled.
     */
    public boolean scheduled;

    /**
     * Lock around shared {@code closed}, {@code pending}, and {@code listeners}.
     */
    public final Object lock;

    public TaskGate(Executor executor, CloseListener delegate) {
        this.executor = executor;
        this.delegate = delegate;
        this.lock = new Object();
        this.listeners = new ArrayList();
        this.drainTask = () -> drain(this);
    }

    /**
     * Runs the delegate at most once, and only when no operations are pending and the gate is
     * still open. close() then sets closed, so any later drain does nothing.
     */
    public static void drain(TaskGate gate) {
        synchronized (gate.lock) {
            // Cleared first, so that a new drain can be scheduled even when this one does not run
            // the delegate.
            gate.scheduled = false;
            if (!(gate.pendingCount != 0) && !gate.closed) {
                gate.delegate.onClose();
                gate.close();
            }
            Unit unit = Unit.INSTANCE;
        }
    }

    /**
     * Sets closed and calls each listener once while the lock is held. The list is emptied
     * afterwards so no listener is called twice.
     */
    public final void close() {
        synchronized (this.lock) {
            this.closed = true;
            Iterator iterator = this.listeners.iterator();
            while (iterator.hasNext()) {
                ((CloseListener) iterator.next()).onClose();
            }

            this.listeners.clear();
            Unit unit = Unit.INSTANCE;
        }
    }

    public final boolean isClosed() {
        boolean bl;
        synchronized (this.lock) {
            bl = this.closed;
        }
        return bl;
    }
}
