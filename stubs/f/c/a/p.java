/*
 * Stand-in for Firebase JobDispatcher's JobParameters under the app's obfuscated name f.c.a.p (the library is not
 * served by any registry here): the platform job that f.c.a.q runs, with its extras as a Bundle.
 */
package f.c.a;

import android.app.job.JobParameters;
import android.os.Bundle;

public final class p {

    /** The platform's parameters of the running job. */
    public final JobParameters job;

    public p(JobParameters job) {
        this.job = job;
    }

    public Bundle getExtras() {
        return job.getExtras() == null ? null : new Bundle(job.getExtras());
    }
}
