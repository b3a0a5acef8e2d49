package chargeparams

import app.model2.ExtendedRecord
import payment.model.ResultLevel
import java.io.Serializable

/** What the top page hands the credit-card charge screen ("TRANSITION_PARAMETER"). */
class CreditCardChargeTransition {
    class Parameter : Serializable {
        /** The card to charge; its count is the request code the screen's result comes back under. */
        lateinit var issuedParam: ExtendedRecord
        var limitChargeAmt: Int = 0
        var creditCardExpirationStatus: ResultLevel = ResultLevel.NONE
        var creditExpireMonth: String? = null
        var creditExpireYear: String? = null
        var applicationUpdated: Boolean? = null
        var isNoChargeSetting: Boolean = false
        var isBeginner: Boolean = false
        var passwordless: Boolean = false
        var brandCode: String? = null
        var creditCardNumber: String? = null
    }
}
