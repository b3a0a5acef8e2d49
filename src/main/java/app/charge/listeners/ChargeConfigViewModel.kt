/*
 * Holds the confirmation screen's shared state: a lateinit UserAuthorizationViewModel that must be
 * assigned before any member that uses it, and an idMismatch flag stored in SavedStateHandle under
 * ID_MISMATCH that defaults to false.
 */
package app.charge.listeners

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import app.auth3.UserAuthorizationViewModel

class ChargeConfigViewModel(application: Application, state: SavedStateHandle) :
    AndroidViewModel(application) {
    lateinit var userAuthorizationViewModel: UserAuthorizationViewModel
    val idMismatch: MutableLiveData<Boolean> = state.getLiveData(ID_MISMATCH, false)

    fun refreshUserAuthorization() {
        userAuthorizationViewModel.login()
    }

    companion object {
        const val ID_MISMATCH = "ID_MISMATCH"
    }
}
