package chargeparams

import app.model2.ExtendedRecord
import app.model4.ChargeHistory
import java.io.Serializable

/**
 * What the top page hands the member-card charge screen of a physical card ("TRANSITION_PARAMETER"). The screen
 * reads it as its ChargeHistory.ChargeRecord; the top page's names below are that record's fields.
 */
class CardRakutenIdChargeTransition {
    /** accessToken: the signed-in member's token the charge is made with (null when not signed in). */
    class Parameter(val accessToken: String?) : ChargeHistory.ChargeRecord(accessToken), Serializable {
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
        /** The issuer's own card: the default label is shown instead of its brand. */
        var isRakutenCard: Boolean
            get() = cancelable
            set(value) {
                cancelable = value
            }
        /** The beginner's lowered-limit notice applies. */
        var isBeginner: Boolean
            get() = hidden
            set(value) {
                hidden = value
            }
    }
}
