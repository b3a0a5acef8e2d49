package chargeparams

import app.model4.EdyNoSession

/** What the top page hands the point-charge web screen ("TRANSITION_PARAMETER"). */
class PointChargeTransition {
    /**
     * The point-charge web screen reads its launch parameter as an EdyNoSession.EdyNoRecord: the card
     * (edyNo, idm), the member's ID token and card token come in the record's own fields; accessToken (the
     * signed-in member's subject, null when not signed in) is the record's id and subject, the member's
     * user name its rakutenId.
     */
    class Parameter(val accessToken: String?) : EdyNoSession.EdyNoRecord(accessToken) {
        /** True when the card's IDm is the masked all-nines value the server gives unregistered cards. */
        var maskedIdm: Boolean = false
        /** IDm of the charge target as the charge flow holds it. */
        var targetIdm: String? = null
        var displayName: String? = null
        var preferredUsername: String? = null
            set(value) {
                field = value
                rakutenId = value
            }

        init {
            subject = accessToken
        }
    }
}
