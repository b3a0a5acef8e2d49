/*
 * Holds the terms screen's state from its SavedStateHandle and starts the login through a lazily
 * created AuthClient. requestSession sets the saved sessionRequested flag before it calls
 * startLogin, so the login starts at most once while that saved state lasts. Errors that
 * startLogin reports arrive through ErrorCallback and land in sessionResult.
 */
package app.auth2

import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.MutableLiveData
import app.error.AppError
import java.lang.ref.WeakReference
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError

class TermsViewModel(application: Application, savedState: SavedStateHandle) : AndroidViewModel(application) {
    val service = lazy { AuthClient(application) }
    /**
     * needPassword and allowProceedWithoutLogin default to false when absent; needTermsCheck stays
     * null.
     */
    val needTermsCheck = savedState.get<Boolean?>("NEED_TO_CHECK_TERMS_AND_CONDITIONS")
    val needPassword = savedState.get<Boolean?>("NEED_INPUT_PASSWORD") ?: false
    val preferredAccount = savedState.get<String?>("PREFERRED_ACCOUNT")
    val allowProceedWithoutLogin = savedState.get<Boolean?>("ALLOW_PROCEED_WITHOUT_LOGIN") ?: false
    val sessionRequested = savedState.getLiveData<Boolean>("SESSION_REQUESTED", false)
    val sessionResult = savedState.getLiveData<RawDataWithError<Boolean>?>("SESSION_REQUEST_FINISH", null)
    val sessionFinished = MutableLiveData<Unit>()

    // Starts the login flow only once; later calls are ignored
    fun requestSession(activity : FragmentActivity) {
        if(sessionRequested.value != true) {
            sessionRequested.value = true
            try {
                service.value.loginLauncher.startLogin(WeakReference(activity), needPassword, preferredAccount, ErrorCallback())
            }
            catch (e: Error) {
                // An Error from startLogin is caught and dropped, while sessionRequested stays
                // true, so later calls do not retry; exceptions that are not Errors propagate.
                e.toString()
            }
        }
    }

    class Keys
    inner class ErrorCallback : (AppError) -> Unit {
        override fun invoke(p1: AppError) {
            sessionResult.value = RawDataWithError<Boolean>(p1)
        }
    }
}
