/*
 * Handles the result of an online unlink request for the auto-charge setting screen, as a function
 * taking the screen, the request and the result.
 */
package app.autocharge2

import app.charge.ErrorNavigator
import app.dialog.ProgressDialogFragment
import app.util2.ToastHelper
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyOnlineUnlinkRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineUnlinkResultBean
import jp.belvevio.edyapp.android.view.autocharge.SelectAutoChargeSettingCancel

/**
 * オンライン連携解除結果の処理
 */
internal class UnlinkResultHandler : Function3<SelectAutoChargeSettingCancel, EdyOnlineUnlinkRequestBean?, RawDataWithError<EdyOnlineUnlinkResultBean>, Unit> {
    override fun invoke(
        screen: SelectAutoChargeSettingCancel,
        request: EdyOnlineUnlinkRequestBean?,
        resultWithError: RawDataWithError<EdyOnlineUnlinkResultBean>
    ) {
        // The progress dialog is closed first on both paths.
        ProgressDialogFragment.dismissIfShowing(screen)
        // Non-null data means success and shows a toast. Otherwise the error is converted to an
        // AppError and shown through ErrorNavigator as user-cancelable, with null as the third
        // argument.
        if (resultWithError.data != null) {
            ToastHelper.show(screen, screen.getString(R.string.reo_unlink_success))
        } else {
            ErrorNavigator.showError(
                screen,
                resultWithError.toAppError(screen),
                null,
                isUserCancelable = true
            )
        }
    }
}
