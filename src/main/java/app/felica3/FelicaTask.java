/*
 * Task contract that combines cancellation with one no-argument run entry point.
 */
package app.felica3;

import app.util.CancellableTask;

public interface FelicaTask<T> extends CancellableTask {
    void run();
}
