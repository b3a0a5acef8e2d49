/*
 * Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher, not served by any registry here): only
 * the members EdyFirebaseInstanceIdService calls. The library scheduled through Google Play services; this one hands
 * the job to the platform's JobScheduler, which starts the job's service (an f.c.a.q) once its constraints hold. A job
 * scheduled again under the same tag replaces the pending one.
 */
package com.firebase.jobdispatcher;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

public final class FirebaseJobDispatcher {

    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /** Schedules the job; 0 when scheduled, 2 when the scheduler refused it. */
    public int a(Job job) {
        Context context = driver.context;
        JobInfo.Builder info = new JobInfo.Builder(job.tag.hashCode(), new ComponentName(context, job.service));
        for (int constraint : job.constraints) {
            if (constraint == 1) {
                info.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);
            } else if (constraint == 2) {
                info.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            } else if (constraint == 4) {
                info.setRequiresCharging(true);
            } else if (constraint == 8) {
                info.setRequiresDeviceIdle(true);
            }
        }
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        return scheduler.schedule(info.build()) == JobScheduler.RESULT_SUCCESS ? 0 : 2;
    }
}
