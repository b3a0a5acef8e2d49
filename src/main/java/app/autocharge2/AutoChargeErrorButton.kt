package app.autocharge2

import kotlinx.serialization.Serializable

/**
 * A button of the auto-charge error dialog that the background run leaves for the top page
 * (stored as JSON under AC_PREPARE_ERROR): its label, what a tap does, and the page a browser
 * button opens.
 */
@Serializable
class AutoChargeErrorButton(
    val text: String,
    val action: ButtonAction,
    val url: String? = null
) {
    /** What a tap on the button does on the top page (see ErrorActionListener). */
    enum class ButtonAction {
        NONE,
        SELECT_CHARGE_SETTINGS,
        UNLINK_REO,
        RE_LOGIN,
        OPEN_EXTERNAL_BROWSER
    }
}
