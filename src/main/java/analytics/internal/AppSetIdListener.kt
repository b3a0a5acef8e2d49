/*
 * Handles the App Set ID task result: on success it stores the ID as appSetIdStored, on failure it
 * logs the exception, and either way it submits AdvertisingIdTask to the client's executor,
 * chaining the advertising ID lookup and the pending-event replay after this step.
 */
package analytics.internal

import com.google.android.gms.appset.AppSetIdInfo
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

internal class AppSetIdListener(val analytics: AnalyticsClient) :
    OnCompleteListener<AppSetIdInfo?> {
    override fun onComplete(currTask: Task<AppSetIdInfo?>) {
        if (currTask.isSuccessful) {
            analytics.appSetIdStored = currTask.result!!.id
        } else {
            analytics.logger.debugWithCause(
                "Retrieving Google App Set ID failed", currTask.exception
            )
        }

        // Now get the advertising ID
        analytics.executor.submit(AdvertisingIdTask(analytics))
    }
}
