/*
 * Holds the shared state of a bank charge: the sign-in view model and two flags, both false by
 * default. The sign-in view model is lateinit and must be assigned before either property that
 * reads it is used. BankChargeResultHandler reads and resets the two flags between ID reads.
 */
package app.charge.callback

import app.analytics.params.Analytics
import app.analytics.params.AnalyticsParams
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import app.edy.errors.ApplicationShareInfo
import app.auth3.UserAuthorizationViewModel
import jp.belvevio.edyapp.android.view.charge.BankCharge

class ChargeViewModel(application: Application, savedStateHandle: SavedStateHandle) :
    AndroidViewModel(application) {

    //region Live data
    lateinit var userAuthViewModel: UserAuthorizationViewModel

    /** The sign-in view model under the name the bank charge's dialog listeners read. */
    val userAuthorizationViewModel: UserAuthorizationViewModel
        get() = userAuthViewModel
    /**
     * The value is backed by SavedStateHandle, so a value set before process death is restored
     * with the view model.
     */
    val idMismatch: MutableLiveData<Boolean> =
        savedStateHandle.getLiveData("ID_MISMATCH", false)
    val biometricsAuthSetting: MutableLiveData<Boolean> =
        savedStateHandle.getLiveData("IS_BIOMETRICS_AUTH_SETTING", false)
    //endregion

    companion object {
        /**
         *　チャージ設定がされていないことを解析用にログ送信する
         *　@param status 解析値
         */
        fun logNonSettingStatus(target: BankCharge, status: String?) {
            // The selected method's header label and the calling app from the task info are
            // attached as event parameters, together with status.
            val edyNo = target.transferHistory.record.header.label
            val callerApp = ApplicationShareInfo.getInstance().getTaskInfo(target).app
            val edyParams = AnalyticsParams().apply {
                putEdyNo(edyNo)
                putCallerApp(callerApp)
            }
            Analytics.trackEvent("[Android_app]charge:status:nonsetting", null, edyParams, status)
        }
    }
}
