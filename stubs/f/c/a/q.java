/*
 * Stand-in for Firebase JobDispatcher's JobService under the app's obfuscated name f.c.a.q (the library,
 * com.firebase:firebase-jobdispatcher, is not served by any registry here). FirebaseJobDispatcher hands its jobs to
 * the platform's JobScheduler, so this base is a platform JobService: the system's onStartJob / onStopJob reach
 * b / c, and a is the library's jobFinished.
 */
package f.c.a;

import android.app.job.JobParameters;
import android.app.job.JobService;

public abstract class q extends JobService {

    /** The job starts; true while work goes on after the return. */
    public abstract boolean b(p params);

    /** The system stops the job before it finished; true to run it again. */
    public abstract boolean c(p params);

    /** The job is done (needsReschedule: run it again later). */
    public final void a(p params, boolean needsReschedule) {
        jobFinished(params.job, needsReschedule);
    }

    @Override
    public final boolean onStartJob(JobParameters params) {
        return b(new p(params));
    }

    @Override
    public final boolean onStopJob(JobParameters params) {
        return c(new p(params));
    }
}
