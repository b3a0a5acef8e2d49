/*
 * AndroidViewModel holding the user authorization view model and an operation context kept in
 * SavedStateHandle.
 */
package app.rpp

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import app.auth3.UserAuthorizationViewModel
import java.io.Serializable

class RppViewModel(application: Application, savedStateHandle: SavedStateHandle) :
    AndroidViewModel(application) {
    /**
     * Must be assigned before use; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var userAuthorizationViewModel: UserAuthorizationViewModel
    /**
     * Backed by SavedStateHandle, so the value is kept in saved state; it starts as null.
     */
    val operationContext = savedStateHandle.getLiveData<Serializable?>(
        KEY_OPERATION_CONTEXT, null
    )

    companion object {
        private const val KEY_OPERATION_CONTEXT = "OPERATION_CONTEXT"
    }
}
