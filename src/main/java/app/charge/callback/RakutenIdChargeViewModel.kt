/*
 * Holds the state that the card charge screen and its result handler share: the user authorization
 * model, two flags stored in SavedStateHandle so they survive process recreation, and a finish
 * event. The companion logs the non-setting status analytics event.
 */
package app.charge.callback

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import app.analytics.params.Analytics
import app.analytics.params.AnalyticsParams
import app.auth3.UserAuthorizationViewModel
import app.edy.errors.ApplicationShareInfo
import jp.belvevio.edyapp.android.view.charge.CardRakutenIdCharge

class RakutenIdChargeViewModel(
    application: Application,
    savedStateHandle: SavedStateHandle
) : AndroidViewModel(application) {

    /**
     * Must be assigned before RakutenIdChargeResultHandler reads it; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var userAuthorizationViewModel: UserAuthorizationViewModel

    /**
     * Both flags default to false under their keys; idMismatch is set by a ValidationException
     * result and read by a later InvalidRequestException result.
     */
    val idMismatch: MutableLiveData<Boolean> =
        savedStateHandle.getLiveData("ID_MISMATCH", false)
    val isBiometricsAuthSetting: MutableLiveData<Boolean> =
        savedStateHandle.getLiveData("IS_BIOMETRICS_AUTH_SETTING", false)

    /** Set when the charge input is finished, just before the sign-in for the charge starts. */
    val finishEvent: MutableLiveData<Boolean> = MutableLiveData(false)

    companion object {
        @JvmStatic
        fun logNonSettingStatus(charge: CardRakutenIdCharge, operationType: String) {
            // The Edy number comes from the model entry's header label, and the caller app comes
            // from the shared task info for this screen.
            val edyNo = charge.model.entry.header.label
            val callerApp = ApplicationShareInfo.getInstance().getTaskInfo(charge).app
            val params = AnalyticsParams().apply {
                putEdyNo(edyNo)
                putCallerApp(callerApp)
            }
            // The second argument is passed as null, and operationType is passed through
            // unchanged.
            Analytics.logEvent(
                "[Android_app]charge:status:nonsetting", null, params, operationType
            )
        }
    }
}
