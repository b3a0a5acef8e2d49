/*
 * Contract for a task that can be started, reporting success as a boolean, and that can be
 * cancelled.
 */
package app.util;

public interface CancellableTask {
    void cancel() ;

   boolean start() ;

}
