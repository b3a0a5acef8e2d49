/*
 * Stateless singleton that handles the unlink response. The progress dialog closes first in every
 * case, then a toast confirms success or ErrorNavigator shows the resolved error.
 */
package app.click.topmenu

import app.charge.ErrorNavigator
import app.dialog.ProgressDialogFragment
import app.util2.ToastHelper
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyOnlineUnlinkRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineUnlinkResultBean
import jp.belvevio.edyapp.android.view.top.TopPage

object UnlinkToastResultHandler : (TopPage, EdyOnlineUnlinkRequestBean, RawDataWithError<EdyOnlineUnlinkResultBean>) -> Unit {
    override fun invoke(
        page: TopPage,
        request: EdyOnlineUnlinkRequestBean,
        result: RawDataWithError<EdyOnlineUnlinkResultBean>
    ) {
        ProgressDialogFragment.dismissIfShowing(page)
        // Success is judged by non-null data, not by a success flag, so only a response body leads
        // to the toast.
        if (result.data != null) {
            ToastHelper.showToast(page, page.getString(2131756314))
        } else {
            ErrorNavigator.showError(page, result.resolveError(page), null, true)
        }
    }
}
