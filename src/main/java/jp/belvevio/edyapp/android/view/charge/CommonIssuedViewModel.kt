/*
 * Reads a CommonIssuedParameter, which adds no fields to BaseRecord, from saved state once at
 * construction. The value is null when the key holds nothing.
 */
package jp.belvevio.edyapp.android.view.charge

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.model2.BaseRecord

class CommonIssuedViewModel(savedStateHandle: SavedStateHandle) : ViewModel() {
    class CommonIssuedParameter : BaseRecord()

    val commonIssuedParameter = savedStateHandle[COMMON_ISSUED_PARAMETER] as CommonIssuedParameter?

    companion object {
        const val COMMON_ISSUED_PARAMETER = "COMMON_ISSUED_PARAMETER"
    }
}
