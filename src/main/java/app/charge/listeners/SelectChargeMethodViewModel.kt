/*
 * Holds the selection screen's UserAuthorizationViewModel and ChargeMethodState. Both are lateinit
 * and must be assigned before use, and model must be set before requestCharge runs, because that
 * method reads model.detail.
 */
package app.charge.listeners

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import app.auth3.UserAuthorizationViewModel
import app.edy.request.RcashEkycRequests
import charge.state.ChargeMethodState
import jp.belvevio.edyapp.android.common.network.servers.gateway.ActivityResultCallback
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.SelectChargeMethod

class SelectChargeMethodViewModel(application: Application) :
    AndroidViewModel(application) {

    lateinit var userAuthorizationViewModel: UserAuthorizationViewModel
    lateinit var model: ChargeMethodState

    /**
     * Starts the Rcash eKYC auth request hosted by the given screen. Its result passes through an
     * ActivityResultCallback to an EkycAuthResultHandler built with label, name, ID token and
     * cookie. The request itself takes name before label, the reverse of the handler's order, and
     * ends with a true flag.
     */
    fun requestCharge(selectChargeMethod: SelectChargeMethod, idToken: String, raCookie: String) {
        RcashEkycRequests.getRcashEkycAuth(
            selectChargeMethod,
            ActivityResultCallback(
                selectChargeMethod,
                EkycAuthResultHandler(
                    model.detail.label,
                    model.detail.name,
                    idToken,
                    raCookie
                ),
                AsyncTaskSetter
            ),
            model.detail.name,
            model.detail.label,
            idToken,
            true
        )
    }
}
