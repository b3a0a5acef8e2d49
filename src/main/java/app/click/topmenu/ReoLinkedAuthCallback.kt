/*
 * Charge-flow callback that, when launched, requests the bank charge method. The request uses the
 * stored record's label and name plus the ID token and cookie. The response reaches
 * BankChargeMethodResultHandler through an ActivityResultCallback bound to the top page.
 */
package app.click.topmenu

import app.click.topmenu.TopPageViewModel.BankChargeSettingHandler
import app.click.topmenu.TopPageViewModel.ChargeFlowCallback
import app.edy.request.BankChargeRequester
import app.model2.ExtendedRecord
import app.mypage.flow.CheckFlow.CheckRunner.ReoLinkedResult
import java.io.Serializable
import jp.belvevio.edyapp.android.common.network.servers.gateway.ActivityResultCallback
import jp.belvevio.edyapp.android.view.top.TopPage

class ReoLinkedAuthCallback(
    private val owner: BankChargeSettingHandler,
    private val issuedParam: ExtendedRecord,
    private val idToken: String,
    private val raCookie: String,
    private val reoLinkedResult: ReoLinkedResult
) : ChargeFlowCallback, Serializable {
    override fun launchFlow(topPage: TopPage, isChargeFlow: Boolean) {
        // The result handler receives reoLinkedResult.authToken in its idToken parameter; the
        // idToken field of this class goes only into the request.
        val authToken = reoLinkedResult.authToken
        val callback = ActivityResultCallback<jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeGetChargeMethodRequestBean, jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean, TopPage>(topPage, BankChargeMethodResultHandler(
            owner, issuedParam, authToken
        ), null)
        BankChargeRequester.getChargeMethod(
            topPage,
            issuedParam.label,
            issuedParam.name,
            idToken,
            raCookie,
            callback
        )
    }
}
