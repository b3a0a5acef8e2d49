package charge

import charge.state.ChargeConfirm
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean
import java.io.Serializable

/**
 * What the charge-setting screen carries through the member sign-in: its own parameters, the
 * charge-method result, and the sign-in values filled in once known.
 */
object MediationOptionsBuilder {
    class Options : Serializable {
        var issuedParam: ChargeConfirm.ChargeConfirmDetail? = null
        var resultBean: ChargeGetChargeMethodResultBean? = null
        var idToken: String? = null
        var raCookie: String? = null
        var useCache: Boolean = false
        var forceRefresh: Boolean = false
    }
}
