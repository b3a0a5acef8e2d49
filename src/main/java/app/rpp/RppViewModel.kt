package app.rpp

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import app.auth3.UserAuthorizationViewModel
import app.auth3.d
import java.io.Serializable

class RppViewModel(application: Application, savedStateHandle: SavedStateHandle) :
    AndroidViewModel(application) {
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var userAuthorizationViewModel: UserAuthorizationViewModel
    /**
     * The value is passed the saved-state key KEY_OPERATION_CONTEXT.
     */
    val operationContext = savedStateHandle.d<Serializable?>(
        true, KEY_OPERATION_CONTEXT, null
    )

    companion object {
        private const val KEY_OPERATION_CONTEXT = "OPERATION_CONTEXT"
    }
}
