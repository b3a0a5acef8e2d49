/*
 * Handles a device card info response on the top page. Failures and null data go to
 * ErrorNavigator. A usable result syncs the device cards and then shows a dialog or starts an
 * EdyToCash charge, and otherwise stored cards are cleared and the user is logged out. The
 * captured page drives the session update, dialogs and charge start, while the page passed in
 * drives error display and card syncing.
 */
package app.click.topmenu

import app.auth2.getPreferredUsername
import app.charge.CardUtils
import app.charge.ErrorNavigator
import app.charge.NfcUtils
import app.dialog.ProgressDialogFragment
import app.dialog.StandardAlertDialogFragment
import app.dialog2.DialogButtonClickAdapter
import params.DialogParams
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.CardGetDeviceCardInfoRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.CardGetDeviceCardInfoResultBean
import jp.belvevio.edyapp.android.view.top.TopPage

class CardInfoResultHandler(
    private val page: TopPage,
    private val viewModel: TopPageViewModel,
    private val state: TopPageViewModel.EdyToCashHandler,
    private val cardIdm: String
) : (TopPage, CardGetDeviceCardInfoRequestBean, RawDataWithError<CardGetDeviceCardInfoResultBean>) -> Unit {
    override fun invoke(currentPage: TopPage, request: CardGetDeviceCardInfoRequestBean, result: RawDataWithError<CardGetDeviceCardInfoResultBean>) {
        if (result.isSuccess) {
            // A success whose data is null is still shown as an error and stops here.
            val resultData = result.data as CardGetDeviceCardInfoResultBean? ?: run {
                ErrorNavigator.showError(currentPage, result.toError(currentPage), null, true)
                return
            }
            // When the activity is gone nothing happens, so no dialog, sync or navigation touches
            // a finished page.
            if (!NfcUtils.isActivityGone(currentPage)) {
                // The flow continues when cards are already stored on the device or the response
                // has at least one nfcCardInfoMap entry. With neither, the else branch logs out.
                if (NfcUtils.hasStoredCards(currentPage) || resultData.nfcCardInfoMap.isNotEmpty()) {
                    CardUtils.syncDeviceCards(currentPage, resultData, true)
                    viewModel.loginSession.handleCardInfo(page, resultData)
                    val edyToCashHandler = this.state
                    val parent = page
                    val deviceCardInfo = resultData
                    // The progress dialog closes before either the alert or the charge screen
                    // appears.
                    ProgressDialogFragment.dismissIfShowing(parent)
                    if (deviceCardInfo.rakutenPointInfo == null) {
                        val params = DialogParams()
                        params.title = parent.getString(2131755782)
                        params.message = parent.getString(2131755781)
                        params.positiveLabel = parent.getString(2131755312)
                        // The dialog's only button restarts the top page through
                        // TopPageCloseListener.
                        params.onPositive = DialogButtonClickAdapter(TopPageCloseListener())
                        StandardAlertDialogFragment.showDialog(parent, params)
                    } else {
                        val handlerViewModel = edyToCashHandler.viewModel
                        val idToken = handlerViewModel.userAuthorizationViewModel.currentIdToken()
                        val preferredUsername = idToken?.getPreferredUsername()
                        // The ID token is read again here rather than reused from the line above.
                        val accessToken = handlerViewModel.userAuthorizationViewModel.currentIdToken()?.c()
                        parent.startEdyToCashCharge(preferredUsername, cardIdm, accessToken, deviceCardInfo)
                    }
                } else {
                    // Passing null with false clears the device card state before logoutAndStart
                    // runs.
                    CardUtils.syncDeviceCards(currentPage, null, false)
                    page.logoutAndStart()
                }
            }
        } else {
            ErrorNavigator.showError(currentPage, result.toError(currentPage), null, true)
        }
    }
}
