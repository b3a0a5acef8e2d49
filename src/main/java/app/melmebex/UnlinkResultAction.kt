/*
 * Handles the unlink request's response for the mobile-change screen. It always removes the
 * progress dialog first, then either shows a success toast when the response parsed, or turns the
 * failure into an AppError and shows it through ErrorNavigator.
 */
package app.melmebex

import android.content.Context
import app.charge.ErrorNavigator
import app.dialog.ProgressDialogFragment
import app.util2.ToastHelper
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyOnlineUnlinkRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineUnlinkResultBean
import jp.belvevio.edyapp.android.view.melmebex.ExplainMobileChange

/**
 * 紐付け解除サーバーリクエストの結果を受信したときの処理
 */
class UnlinkResultAction(
    private val activity: ExplainMobileChange,
    private val actions: MobileChangeViewModel.MobileChangeActions
) : Function3<Context, EdyOnlineUnlinkRequestBean?, RawDataWithError<EdyOnlineUnlinkResultBean>, Unit> {

    override fun invoke(context: Context, bean: EdyOnlineUnlinkRequestBean?, resultWithError: RawDataWithError<EdyOnlineUnlinkResultBean>) {

        ProgressDialogFragment.dismissIfShowing(activity)

        // Parsed data being null is what marks the request as failed.
        val parsedBean = resultWithError.data as EdyOnlineUnlinkResultBean?
        if (parsedBean != null) {
            ToastHelper.show(activity, activity.getString(R.string.txt_mb_diff_unlink_success))
        } else {
            // The error is built from the passed context, while the activity is used for display.
            val appError = resultWithError.toAppError(context)
            ErrorNavigator.showErrorDefault(activity, appError)
        }

    }

}
