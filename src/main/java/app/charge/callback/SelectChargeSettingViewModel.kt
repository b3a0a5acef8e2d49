/*
 * Holds the charge-setting flow state; the operation context lives in SavedStateHandle under
 * OPERATION_CONTEXT so it survives process recreation.
 */
package app.charge.callback

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import app.auth3.UserAuthorizationViewModel
import java.io.Serializable

class SelectChargeSettingViewModel(
    application: Application, savedStateHandle: SavedStateHandle
) : AndroidViewModel(application) {
    /**
     * Assigned from outside, and must be set before any callback reads it.
     */
    lateinit var userAuthorizationViewModel: UserAuthorizationViewModel

    val operationContext = savedStateHandle.getLiveData<Serializable?>("OPERATION_CONTEXT", null)
}
