package chargeparams

import app.model2.ExtendedRecord
import java.io.Serializable

/** What the top page hands the member-card charge screen of the phone's chip ("TRANSITION_PARAMETER"). */
class RakutenIdChargeTransition {
    /** accessToken: the signed-in member's token the charge is made with (null when not signed in). */
    class Parameter(val accessToken: String?) : Serializable {
        lateinit var issuedParam: ExtendedRecord
        var brandCode: String? = null
        var cardLast4Digit: String? = null
        var limitChargeAmt: Int = 0
        var isRakutenCard: Boolean = false
        var applicationUpdated: Boolean = false
        var isNoChargeSetting: Boolean = false
        var isBeginner: Boolean = false
    }
}
