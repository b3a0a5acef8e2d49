package chargeparams

import app.model2.ExtendedRecord
import app.model4.AccountHistory
import payment.model.ResultLevel
import java.io.Serializable

/**
 * What the top page hands the credit-card charge screen ("TRANSITION_PARAMETER"). The screen reads it as its
 * account record (AccountHistory.AccountRecord); the top page's names below are that record's fields.
 */
class CreditCardChargeTransition {
    class Parameter : AccountHistory.AccountRecord(), Serializable {
        /** The card to charge; its count is the request code the screen's result comes back under. */
        var issuedParam: ExtendedRecord
            get() = header
            set(value) {
                header = value
            }
        /** Largest amount the card may charge: the screen's limit, passed on to 3-D Secure. */
        var limitChargeAmt: Int
            get() = option
            set(value) {
                option = value
                limit = value
            }
        var creditCardExpirationStatus: ResultLevel
            get() = resultLevel ?: ResultLevel.NONE
            set(value) {
                resultLevel = value
            }
        var creditExpireMonth: String? = null
        var creditExpireYear: String? = null
        var applicationUpdated: Boolean? = null
        var isNoChargeSetting: Boolean
            get() = needsChargeMethodSet
            set(value) {
                needsChargeMethodSet = value
            }
        /** The beginner limit was lowered: the screen shows its warning on entry. */
        var isBeginner: Boolean
            get() = notice
            set(value) {
                notice = value
            }
        /** No password is asked: the charge is confirmed by 3-D Secure. */
        var passwordless: Boolean
            get() = use3ds
            set(value) {
                use3ds = value
            }
        var brandCode: String? = null
            set(value) {
                field = value
                description = cardLabel()
            }
        var creditCardNumber: String? = null
            set(value) {
                field = value
                description = cardLabel()
            }

        /** The card as the charge input names it: brand and number. */
        private fun cardLabel(): String =
            listOfNotNull(brandCode, creditCardNumber).joinToString(" ")
    }
}
