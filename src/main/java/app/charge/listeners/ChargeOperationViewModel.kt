package app.charge.listeners

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.auth3.UserAuthorizationViewModel
import charge.MediationOptionsBuilder

/**
 * State of the charge-setting screen (ChargeConfiguration) across the charge-method request and
 * the member sign-in that follows it.
 */
class ChargeOperationViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Set by the screen in onCreate, before any callback reads it.
     */
    lateinit var userAuthorizationViewModel: UserAuthorizationViewModel

    /**
     * The charge-method result and the screen's parameters, published before sign-in starts and
     * read when its token arrives.
     */
    val mediationOptions: MutableLiveData<MediationOptionsBuilder.Options?> = MutableLiveData(null)
}
