package inappmessaging.display

import android.app.Activity
import android.view.ViewGroup
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.iam.events.EventMatchingLogger
import com.valvilio.tech.mobile.inappmessaging.runtime.workmanager.workers.DisplayMessageWorker
import messaging.AnalyticsSdk

/**
 * Handles displaying of the IAM message view on the host app device.
 */
interface DisplayManager {

    /**
     * Enqueues a work request for [DisplayMessageWorker] that requires a network connection.
     * Nothing is enqueued while the host app context is not available.
     */
    fun showMessage()

    /**
     * Removes the currently displayed message.
     * @param activity current resumed activity, to try to remove view from.
     * @return the tag of the removed view, or null if no view was found.
     */
    fun removeMessageView(activity: Activity?): Any?

    object DisplayManagerHolder {
        val INSTANCE = DisplayManagerImpl()
    }

    class DisplayManagerImpl : DisplayManager {
        companion object {
            private const val LOG_TAG = "IAM_DisplayManager"
        }

        override fun removeMessageView(activity: Activity?): Any? {
            if (activity == null) return null
            var tagObject: Any? = null
            // Returns null when the activity has no view with this id. The tag is read before the
            // view is removed so the caller still gets it.
            val targetView = activity.findViewById<ViewGroup>(R.id.random_child_) ?: return tagObject
            tagObject = targetView.tag
            (targetView.parent as ViewGroup).apply {
                // The parent is made focusable and takes focus before the child is removed, so
                // focus does not stay on a view that is leaving the hierarchy.
                isFocusableInTouchMode = true
                requestFocus()
                removeView(targetView)
            }
            EventMatchingLogger(LOG_TAG).log("View removed")
            return tagObject
        }

        override fun showMessage() {
            // Without a host app context there is no WorkManager to use, so the call does nothing.
            val context = AnalyticsSdk.getHostAppContext() ?: return
            // Each call enqueues a separate request that only runs once a network connection is
            // available. Earlier requests are not replaced.
            val request = OneTimeWorkRequest.Builder(DisplayMessageWorker::class.java)
                .addTag("iam_message_display_worker")
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED).build()
                )
                .build()

            // Enqueue the work request that displays a message.
            WorkManager.getInstance(context).enqueue(request)
        }
    }
}
