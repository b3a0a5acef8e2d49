package chargeparams

import java.io.Serializable

/** What the top page hands the point-charge web screen ("TRANSITION_PARAMETER"). */
class PointChargeTransition {
    /** accessToken: the signed-in member's token (null when not signed in). */
    class Parameter(val accessToken: String?) : Serializable {
        /** True when the card's IDm is the masked all-nines value the server gives unregistered cards. */
        var maskedIdm: Boolean = false
        var edyNo: String? = null
        /** IDm stored on this phone for the card. */
        var idm: String? = null
        /** IDm of the charge target as the charge flow holds it. */
        var targetIdm: String? = null
        var idToken: String? = null
        var displayName: String? = null
        var preferredUsername: String? = null
        /** Card token of the charge target. */
        var token: String? = null
    }
}
