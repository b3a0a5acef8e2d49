/*
 * Handles the unlink response: on success it shows a toast, sets the release result code, records
 * an update flag when mediated, and finishes; on failure it shows an error.
 */
package app.rpp

import android.content.Context
import app.charge.AppPrefs
import app.charge.ErrorNavigator
import app.dialog.ProgressDialogFragment
import app.util2.ToastHelper
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyOnlineUnlinkRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineUnlinkResultBean
import jp.belvevio.edyapp.android.view.rpp.RppLoginHelper
import jp.belvevio.edyapp.android.view.rpp.RppTransparentActivity

class UnlinkResultHandler(
    private val activity: RppTransparentActivity, private val viewModel: RppLoginHelper
) : (Context, EdyOnlineUnlinkRequestBean?, RawDataWithError<EdyOnlineUnlinkResultBean>) -> Unit {
    override fun invoke(ctx: Context, req: EdyOnlineUnlinkRequestBean?, result: RawDataWithError<EdyOnlineUnlinkResultBean>) {
        // Dismissed first, so the progress dialog closes on both success and failure.
        ProgressDialogFragment.dismissIfShowing(activity)
        val data = result.getData()
        if (data != null) {
            // 解除成功
            ToastHelper.showToast(activity, activity.getString(R.string.SE_0700_007))
            val app = activity.applicationContext
            // Without a login context, success shows only the toast: no result code is set and the
            // activity stays open.
            if (null != viewModel.getLoginContext()) {
                val context = viewModel.getLoginContext()!!
                val mediated = context.hasNowBeenMediated
                activity.setResult(RppTransparentActivity.ResultCode.RESULT_CODE_RELEASE_REO.code)
                // 仲介された場合は解除後の更新を要求
                if (mediated) AppPrefs.PrefKey.IS_NEED_UPDATE_AFTER_REO_RELEASE.setValue(app, true)
                activity.finish()
            }
        } else {
            // エラー
            val appError = result.toAppError(ctx)
            ErrorNavigator.showError(
                activity,
                appError,
                FinishOnDismissListener(),
                true
            )
        }
    }
}
