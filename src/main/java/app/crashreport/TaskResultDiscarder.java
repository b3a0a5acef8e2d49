/*
 * Continuation that maps any finished void task to a null result; a failed task's exception is
 * read but not passed on.
 */
package app.crashreport;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

public final class TaskResultDiscarder implements Continuation<Void, Object> {
    @Override
    public final Object then(Task<Void> task) throws Exception {
        if (!task.isSuccessful()) {
            task.getException();
        }
        return null;
    }
}
