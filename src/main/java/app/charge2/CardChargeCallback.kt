/*
 * Handles the reply to a card charge's transaction check. When the reply's status is true, it
 * builds a reader from the request header's idm and edyNo and the reply's fssUrl and sessionId,
 * and starts it. When the status is false, it starts a login through the activity's authorization
 * view model. On failure it enables the charge button again and shows the error dialog. Each path
 * does nothing once the screen is gone.
 */
package app.charge2

import android.content.Context
import app.auth3.UserAuthorizationViewModel
import app.charge.ErrorHandler
import app.charge.NfcUtils
import app.charge.ResultState
import app.util.ClientFactory
import app.util.TransactionState
import edy.net.request.ApiAsyncTask
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyTransactionCheckRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyTransactionCheckResultBean
import jp.belvevio.edyapp.android.view.charge.CardRakutenIdCharge
import jp.belvevio.edyapp.android.view.charge.fragment.ChargeInputFragment

class CardChargeCallback(chargeRef: CardRakutenIdCharge.ChargeCompletionCallback)
    : ApiAsyncTask.ApiAsyncTaskCallbacks<EdyTransactionCheckRequestBean, EdyTransactionCheckResultBean> {

    /**
     * Stored under the holder type and cast back to the completion callback wherever its error
     * method or its activity reference is needed.
     */
    private val chargeRef: CardChargeHolder = chargeRef

    override fun onStart(context: Context, request: EdyTransactionCheckRequestBean, task: ApiAsyncTask<EdyTransactionCheckRequestBean, EdyTransactionCheckResultBean>) {
        if (!NfcUtils.isActivityGone(context)) {
        }
    }

    override fun onSuccess(response: EdyTransactionCheckResultBean, context: Context, request: EdyTransactionCheckRequestBean) {
        if (NfcUtils.isActivityGone(context)) return

        if (response.isStatus) {
            val header = request.header
            val edyNo = header.edyNo
            val idm = header.idm
            val fssUrl = response.fssUrl
            val sessionId = response.sessionId
            // The listener wraps the same completion callback, so the reader's later results reach
            // it too.
            val callback = CardChargeListener(chargeRef)
            val reader = ClientFactory.createReader(
                context, fssUrl, callback, idm, edyNo, sessionId)

            // start returns false when the reader cannot begin. The charge is then ended at once
            // by passing a TransactionState with state ERROR to onChargeError.
            if (!reader.start()) {
                TransactionState().apply {
                    state = ResultState.ERROR
                }.also { (chargeRef as CardRakutenIdCharge.ChargeCompletionCallback).onChargeError(it) }
            }
        } else {
            // Nothing happens when the callback no longer holds an activity. Otherwise the login
            // asks for both the exchange token and the RA_COOKIE token types.
            val activity = (chargeRef as CardRakutenIdCharge.ChargeCompletionCallback).chargeRef.get() ?: return
            if (NfcUtils.isActivityGone(activity)) return

            // The input fragment must be present here, because the !! throws otherwise. Its
            // needsAuthentication result is passed on to login.
            val fragment = ChargeInputFragment.find(activity.supportFragmentManager)!!
            val tokenTypes = HashSet<UserAuthorizationViewModel.LoginTokenType>().apply {
                add(UserAuthorizationViewModel.LoginTokenType.EXCHANGE_TOKEN)
                add(UserAuthorizationViewModel.LoginTokenType.RA_COOKIE)
            }
            with(activity.viewModel) {
                this.userAuthorizationViewModel.login(
                    tokenTypes,
                    false,
                    fragment.needsAuthentication(),
                    null
                )
            }
        }
    }

    override fun onFailure(response: EdyTransactionCheckResultBean, context: Context, request: EdyTransactionCheckRequestBean) {
        if (NfcUtils.isActivityGone(context)) return

        val activity = (chargeRef as CardRakutenIdCharge.ChargeCompletionCallback).chargeRef.get() ?: return
        if (NfcUtils.isActivityGone(activity)) return
        // The button is enabled again so that the charge can be started once more after the error
        // dialog.
        ChargeInputFragment.find(activity.supportFragmentManager)!!.updateChargeButton(/* enabled = */true)
        ErrorHandler.showErrorWithDialog(activity, response, null, null)
    }
}
