/*
 * Chooses how an AppError is shown. DucServerError goes to ErrorHandler with its response bean,
 * and a ServiceException with HTTP 503 or 403 opens a maintenance screen. Every other error
 * becomes a standard alert dialog built by ErrorDialogFactory. The caller's cancel listener is
 * wrapped once and attached to whichever dialog is shown.
 */
package app.charge

import android.content.Context
import androidx.fragment.app.FragmentActivity
import app.errordialog.ErrorDialogFactory
import app.dialog.StandardAlertDialogFragment
import app.dialog2.DialogCancelAdapter
import app.dialog2.SerializableDialogCancelListener as DialogCancelListener
import app.error.AppError
import app.payload.ServiceException
import java.net.HttpURLConnection
import jp.belvevio.edyapp.android.common.network.servers.gateway.DucServerError
import kotlin.jvm.JvmStatic

/**
 * エラー表示するときに利用するエントリポイント.
 */
object ErrorNavigator {

    /**
     * エラーを表示する.
     *
     * @param activity  activity
     * @param listener `null` OR custom real CancelListener
     * @param error AppError
     */
    @JvmStatic
    fun showError(
        activity: FragmentActivity,
        error: AppError,
        listener: DialogCancelListener<*>?,
        isUserCancelable: Boolean
    ) {
        // The cast is unchecked and erased at runtime, so a listener of any type passes through; a
        // null listener is wrapped as it is.
        @Suppress("UNCHECKED_CAST") val c = DialogCancelAdapter(listener as DialogCancelListener<FragmentActivity>?)
        if (error is DucServerError) {
            ErrorHandler.showErrorWithListener(activity, error.responseBean, c)
        } else if (error is ServiceException) {
            when (error.code) {
                HttpURLConnection.HTTP_UNAVAILABLE -> {
                    ErrorHandler.moveToMaintenanceScreen(
                        activity,
                        ErrorHandler.ErrorAction.MOVE_TO_MAINTENANCE_SCREEN
                    )
                    // Returning here skips the dialog, so the cancel listener and isUserCancelable
                    // are not used for 503 or 403.
                    return
                }
                HttpURLConnection.HTTP_FORBIDDEN -> {
                    ErrorHandler.moveToMaintenanceScreen(
                        activity,
                        ErrorHandler.ErrorAction.MOVE_TO_MAINTENANCE_SCREEN_FOREIGN_IP
                    )
                    return
                }
            }
            // Other service codes, for example 500 or 404, fall through to the same dialog path as
            // non-service errors, built from the application context.
            val context: Context = activity.applicationContext
            val params = ErrorDialogFactory.create(context, error)
            params.cancelListener = c
            StandardAlertDialogFragment.show(activity, params, isUserCancelable)
        } else {
            val context: Context = activity.applicationContext
            val params = ErrorDialogFactory.create(context, error)
            params.cancelListener = c
            StandardAlertDialogFragment.show(activity, params, isUserCancelable)
        }
    }

    /**
     * リスナーなしでエラーを表示する.
     *
     * @param activity  activity
     * @param error     AppError
     */
    fun showErrorDefault(activity: FragmentActivity, error: AppError) {
        showError(activity, error, null, true)
    }
}
