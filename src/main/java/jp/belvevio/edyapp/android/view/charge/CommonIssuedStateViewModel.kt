/*
 * Reads a CommonIssuedStateParameter, which carries an optional card number, from saved state once
 * at construction. The value is null when nothing is stored under COMMON_ISSUED_PARAMETER.
 */
package jp.belvevio.edyapp.android.view.charge

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.model2.BaseRecord

class CommonIssuedStateViewModel(savedStateHandle: SavedStateHandle) : ViewModel() {
    class CommonIssuedStateParameter : BaseRecord() {
        /** The Edy number of the card the screen is about. */
        @JvmField var edyNo: String? = null
    }

    val commonIssuedParameter = savedStateHandle[COMMON_ISSUED_PARAMETER] as CommonIssuedStateParameter?

    companion object {
        const val COMMON_ISSUED_PARAMETER = "COMMON_ISSUED_PARAMETER"
    }
}
