package chargeparams

import app.model2.ExtendedRecord
import app.model4.TransferRequest
import java.io.Serializable

/**
 * What the top page hands the member-card charge screen of the phone's chip ("TRANSITION_PARAMETER"). The screen
 * reads it as its TransferRequest.TransferRecordData; the top page's names below are that record's fields.
 */
class RakutenIdChargeTransition {
    /** accessToken: the signed-in member's token the charge is made with (null when not signed in). */
    class Parameter(val accessToken: String?) : TransferRequest.TransferRecordData(accessToken), Serializable {
        var issuedParam: ExtendedRecord
            get() = header
            set(value) {
                header = value
            }
        /** The card's brand text. */
        var brandCode: String?
            get() = detail
            set(value) {
                detail = value
            }
        /** The card's last digits. */
        var cardLast4Digit: String?
            get() = label
            set(value) {
                label = value
            }
        var limitChargeAmt: Int
            get() = count
            set(value) {
                count = value
            }
        var isRakutenCard: Boolean = false
        var applicationUpdated: Boolean = false
        var isNoChargeSetting: Boolean = false
        /** The beginner's lowered-limit notice applies. */
        var isBeginner: Boolean
            get() = finished
            set(value) {
                finished = value
            }
    }
}
