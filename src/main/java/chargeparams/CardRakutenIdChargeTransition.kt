package chargeparams

import app.model2.ExtendedRecord
import java.io.Serializable

/** What the top page hands the member-card charge screen of a physical card ("TRANSITION_PARAMETER"). */
class CardRakutenIdChargeTransition {
    /** accessToken: the signed-in member's token the charge is made with (null when not signed in). */
    class Parameter(val accessToken: String?) : Serializable {
        lateinit var issuedParam: ExtendedRecord
        var brandCode: String? = null
        var cardLast4Digit: String? = null
        var limitChargeAmt: Int = 0
        var isRakutenCard: Boolean = false
        var isBeginner: Boolean = false
    }
}
