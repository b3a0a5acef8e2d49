/*
 * Keeps the operation context in SavedStateHandle under a fixed key so it survives process
 * recreation. It also holds the authorization view model, which callers assign after construction.
 */
package app.autocharge2

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import app.auth3.UserAuthorizationViewModel
import java.io.Serializable

class OperationViewModel(
    application: Application,
    state: SavedStateHandle
) : AndroidViewModel(application) {

    val operationContext: MutableLiveData<Serializable?> =
        state.getLiveData<Serializable?>("OPERATION_CONTEXT", null)

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var userAuthorizationViewModel: UserAuthorizationViewModel
}
