package app.autocharge2

import kotlinx.serialization.Serializable

/**
 * The content of the error dialog that the top page shows after a background auto-charge could not
 * prepare its charge: title, message and up to two buttons. Kept as JSON under AC_PREPARE_ERROR.
 */
@Serializable
class AutoChargeErrorDialogInfo {
    var title: String? = null
    var message: String? = null
    var positiveButton: AutoChargeErrorButton? = null
    var negativeButton: AutoChargeErrorButton? = null
}
