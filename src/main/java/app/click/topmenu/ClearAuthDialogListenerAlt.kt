/*
 * Logs the user out on click, like ClearAuthDialogListener. Its companion also holds static
 * helpers for logging, message building and service loading, which the listener itself never
 * calls.
 */
package app.click.topmenu

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.TypedDialogClickListener
import app.serviceapi.ServiceProviderInterface
import app.serviceimpl.ServiceProvider
import com.felicanetworks.mfc.util.LogMgr
import jp.belvevio.edyapp.android.view.top.TopPage
import java.util.Arrays
import java.util.ServiceConfigurationError

class ClearAuthDialogListenerAlt : TypedDialogClickListener<FragmentActivity> {
    override fun onAction(activity: FragmentActivity, dialog: DialogInterface) {
        val topPage = activity as TopPage
        topPage.viewModel.userAuthorizationViewModel.logout(null)
    }

    companion object {
        @JvmStatic
        fun logAndCreateException(level: Int, tag: String, message: String): IllegalArgumentException {
            // Logs through LogMgr at the given level, then returns an IllegalArgumentException
            // with no message. It does not throw it, so the caller decides whether to.
            LogMgr.log(level, tag, message)
            return IllegalArgumentException()
        }

        @JvmStatic
        fun buildMessage(prefix: String, first: Int, middle: String, second: Int, suffix: String): StringBuilder {
            // For example, ("a", 1, "-", 2, "z") yields a builder holding a1-2z.
            return StringBuilder(prefix).append(first).append(middle).append(second).append(suffix)
        }

        // Service lookup over a fixed list of providers
        @JvmStatic
        fun loadServices(): Iterator<ServiceProviderInterface> {
            // Any Throwable raised while building the list is rethrown as
            // ServiceConfigurationError, keeping the original message and cause.
            return try {
                Arrays.asList<ServiceProviderInterface>(ServiceProvider()).iterator()
            } catch (e: Throwable) {
                throw ServiceConfigurationError(e.message, e)
            }
        }
    }
}
