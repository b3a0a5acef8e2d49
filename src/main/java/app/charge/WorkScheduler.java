package app.charge;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

/**
 * Runs and queries tasks by tag.
 */
public final class WorkScheduler {

    /**
     * Cancels all work queued under the given tag. Callers use it to drop a tag's old work before
     * they queue new work, or to stop it.
     *
     * @param tag The tag.
     */
    public static void enqueueTask(final String tag) {
        // The session's executor must be a MainThreadExecutor, or this cast throws.
        WorkManager session = WorkManager.getInstance();
        session.cancelAllWorkByTag(tag);
    }

    /**
     * Blocks the caller until the query finishes on the background executor. A failed or
     * interrupted query counts as finding no entries, so the method returns false. Otherwise it
     * returns true only if some entry's task is unfinished.
     */
    public static boolean hasRunningTasks(final String tag) {
        WorkManager session = WorkManager.getInstance();
        List<WorkInfo> infos;
        try {
            infos = session.getWorkInfosByTag(tag).get();
        } catch (ExecutionException e) {
            infos = Collections.emptyList();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            infos = Collections.emptyList();
        }
        for (WorkInfo info : infos) {
            if (!info.getState().isFinished()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Holds a duration together with its TimeUnit.
     */
    public static class Timeout {

        public final long duration;
        public final TimeUnit unit;

        public Timeout(long duration, TimeUnit unit) {
            this.duration = duration;
            this.unit = unit;
        }
    }
}
