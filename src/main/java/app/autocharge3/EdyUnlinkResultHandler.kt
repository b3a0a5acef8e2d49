/*
 * Handles the result of an Edy online unlink request: it closes the progress dialog, then shows a
 * toast on success or passes the error to ErrorNavigator.
 */
package app.autocharge3

import app.charge.ErrorNavigator
import app.dialog.ProgressDialogFragment
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.common.activity.InternalBrowser
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyOnlineUnlinkRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineUnlinkResultBean
import kotlin.jvm.internal.Lambda
import app.util2.ToastHelper

/**
 * Typed as a three-argument function, so it can be passed wherever such a callback is expected.
 */
class EdyUnlinkResultHandler(arity: Int) :
    Lambda<Unit>(arity),
    (InternalBrowser, EdyOnlineUnlinkRequestBean?, RawDataWithError<EdyOnlineUnlinkResultBean>) -> Unit {
    override fun invoke(
        browser: InternalBrowser,
        bean: EdyOnlineUnlinkRequestBean?,
        result: RawDataWithError<EdyOnlineUnlinkResultBean>,
    ) {
        ProgressDialogFragment.dismissIfShowing(browser)
        // Any non-null data counts as success, whatever it contains.
        if (result.data != null) {
            ToastHelper.show(browser, browser.getString(R.string.edyonline_card_delinked))
        } else {
            val e = result.toAppError(browser)
            ErrorNavigator.showError(browser, e, null, true)
        }
    }
}
