/*
 * Holds shared state for the member-ID charge flow: a sign-in view model that must be assigned
 * before use, and two flags stored through SavedStateHandle so they are restored with saved state.
 * The companion sends the analytics track log for the non-setting status.
 */
package app.charge.callback

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import app.analytics.params.Analytics
import app.analytics.params.AnalyticsParams
import app.auth3.UserAuthorizationViewModel
import jp.belvevio.edyapp.android.view.charge.RakutenIdCharge
import app.edy.errors.ApplicationShareInfo

class ChargeAuthViewModel(
    application: Application,
    state: SavedStateHandle
): AndroidViewModel(application) {

    /**
     * lateinit: reading this, directly or through userAuthViewModel, before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var userAuthorizationViewModel: UserAuthorizationViewModel

    /** The sign-in view model under the name the member-ID charge screen (RakutenIdCharge) uses. */
    var userAuthViewModel: UserAuthorizationViewModel
        get() = userAuthorizationViewModel
        set(value) {
            // Writes the same backing field, so both property names always refer to one instance.
            userAuthorizationViewModel = value
        }

    /**
     * IDの不一致が発生したかどうか
     */
    val idMismatchFlag = state.getLiveData(ID_MISMATCH, false)
    /**
     * 生体認証の設定中かどうか
     */
    val biometricsAuthFlag = state.getLiveData(IS_BIOMETRICS_AUTH_SETTING, false)

    companion object {

        // Keys in the SavedStateHandle. Each flag starts as false when no saved value exists.
        private const val ID_MISMATCH = "ID_MISMATCH"
        private const val IS_BIOMETRICS_AUTH_SETTING = "IS_BIOMETRICS_AUTH_SETTING"

        /**
         * 未設定ステータスのログを送信する。
         *
         * @param charge チャージ画面。
         * @param eventName イベント名。
         */
        @JvmStatic
        fun sendNonSettingStatusLog(charge: RakutenIdCharge, eventName: String?) {
            // The !! throws if the screen has no chargeModel. The record header's label is sent as
            // the Edy number.
            val edyNo = charge.chargeModel!!.record.header.label
            val callerApp =
                ApplicationShareInfo.getInstance().getTaskInfo(charge).app
            val params = AnalyticsParams().apply {
                putEdyNo(edyNo)
                putCallerApp(callerApp)
            }
            // The page name is fixed and the second argument is null. eventName may be null and is
            // passed unchanged.
            Analytics.sendTrackLog(
                "[Android_app]charge:status:nonsetting",
                null,
                params,
                eventName
            )
        }
    }
}
