/*
 * Describes one button of the auto-charge preparation error dialog: its text, the action it
 * triggers and an optional URL, with defaults so a decoded object may omit any field.
 */
package app.autocharge2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import proguard.annotation.KeepClassMembers

@Serializable
@SerialName("jp.belvevio.edyapp.android.view.autocharge.AutoChargePrepareErrorDialogButton")
@KeepClassMembers
data class AutoChargePrepareErrorDialogButton(
    var text: String = "",
    var action: ButtonAction = ButtonAction.NONE,
    var url: String? = null
) {
    /**
     * kotlinx.serialization encodes these constants by their names, such as UNLINK_REO, not by
     * their key strings.
     */
    @SerialName("jp.belvevio.edyapp.android.view.autocharge.AutoChargePrepareErrorDialogButton.ButtonAction")
    enum class ButtonAction(val key: String) {
        SELECT_CHARGE_SETTINGS("selectChargeSettings"),
        UNLINK_REO("unlinkREO"),
        RE_LOGIN("reLogin"),
        OPEN_EXTERNAL_BROWSER("openExternalBrowser"),
        NONE("none")
    }
}
