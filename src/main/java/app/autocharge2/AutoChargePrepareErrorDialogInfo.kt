/*
 * Holds an auto-charge preparation error dialog's title, message and up to two buttons; every
 * field defaults to null, so an empty object still decodes.
 */
package app.autocharge2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import proguard.annotation.KeepClassMembers

@Serializable
@SerialName("jp.belvevio.edyapp.android.view.autocharge.AutoChargePrepareErrorDialogInfo")
@KeepClassMembers
data class AutoChargePrepareErrorDialogInfo(
    var title: String? = null,
    var message: String? = null,
    var positiveButton: AutoChargePrepareErrorDialogButton? = null,
    var negativeButton: AutoChargePrepareErrorDialogButton? = null
)
