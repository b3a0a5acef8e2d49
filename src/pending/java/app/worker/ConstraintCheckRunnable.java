/*
 * Chooses between two calls on the worker's j member, holding the worker's h member as a lock.
 * When i is true, it passes a new ListenableWorker.a_2.b_2 to j's j method; otherwise it passes
 * the stored completer to j's l method.
 */
package app.worker;

import androidx.work.ListenableWorker;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import app.future.InnerFuture;

public final class ConstraintCheckRunnable implements Runnable {
    public final ConstraintTrackingWorker worker;

    public final InnerFuture completer;

    public ConstraintCheckRunnable(ConstraintTrackingWorker worker, InnerFuture completer) {
        this.worker = worker;
        this.completer = completer;
    }

    @Override
    public final void run() {
        // Reading i and making the call inside one synchronized block keeps both under the same
        // lock.
        synchronized (this.worker.h) {
            if (this.worker.i) {
                final ConstraintTrackingWorker worker = this.worker;
                worker.j.j(new ListenableWorker.a_2.b_2());
            } else {
                this.worker.j.l(this.completer);
            }
        }
    }
}
