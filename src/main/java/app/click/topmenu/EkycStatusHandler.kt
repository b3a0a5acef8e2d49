/*
 * Handles the eKYC authentication response. It stores the status and the completed-device flag on
 * the page's registration status parameter, then sets the charge button visibility. Unregistered
 * users see the button unconditionally. For other users, the result depends on the eKYC status and
 * on whether this device completed eKYC. The handler has no state, so one shared instance serves
 * all callbacks.
 */
package app.click.topmenu

import android.view.View
import android.widget.Button
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.RcashEkycGetEkycAuthRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ConfirmMypageResultBean.RegistrationStatus
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.RcashEkycGetEkycAuthResultBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.RcashEkycGetEkycAuthResultBean.EkycAuthStatus
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.RcashEkycGetEkycAuthResultBean.IsEkycCompletedDevice
import jp.belvevio.edyapp.android.view.top.TopPage

class EkycStatusHandler: (TopPage, RcashEkycGetEkycAuthRequestBean?, RawDataWithError<*>) -> Unit {

    companion object {
        @JvmField
        val instance = EkycStatusHandler()
    }
    override fun invoke(page: TopPage, request: RcashEkycGetEkycAuthRequestBean?, data: RawDataWithError<*>) {
        // A missing result bean or a missing field is stored as UNKNOWN, so the parameter never
        // receives null from this handler.
        val newEkycStatus = (data.data as RcashEkycGetEkycAuthResultBean?)?.ekycAuthStatus?: EkycAuthStatus.UNKNOWN
        val isEkycCompleted = (data.data as RcashEkycGetEkycAuthResultBean?)?.isEkycCompletedDevice?: IsEkycCompletedDevice.UNKNOWN
        val registrationStatusParam = page.pageModel.serviceRegistrationStatusParameter
        val registrationStatus = registrationStatusParam.registrationStatus
        registrationStatusParam.ekycAuthStatus = newEkycStatus
        registrationStatusParam.isEkycCompletedDevice = isEkycCompleted
        // registrationStatus is read before the eKYC fields are overwritten; UNREGISTERED shows
        // the button directly and skips the BANK_CHARGE reason check.
        if(registrationStatus == RegistrationStatus.UNREGISTERED) {
            page.findViewById<Button>(R.id.chargeButton).visibility = View.VISIBLE
        } else {
            // Unlike the stored values, a missing status here stays null, and both null and
            // UNKNOWN hide the button.
            val currentEkycAuthStatus = (data.data as RcashEkycGetEkycAuthResultBean?)?.ekycAuthStatus
            val currentIsEkycCompleted = (data.data as RcashEkycGetEkycAuthResultBean?)?.isEkycCompletedDevice
            val showChargeButtonAction = ChargeButtonVisibilityAction(page)
            when(currentEkycAuthStatus) {
                null,
                EkycAuthStatus.UNKNOWN -> page.hideChargeButton()
                // These statuses defer to ChargeButtonVisibilityAction, so the button is shown
                // only when the reason is BANK_CHARGE.
                EkycAuthStatus.UNAPPLIED,
                EkycAuthStatus.DEVICE_UNCONFIRMED,
                EkycAuthStatus.BLOCKED -> showChargeButtonAction()
                // A device that already completed eKYC hides the button; any other device value,
                // null included, falls back to the reason check.
                EkycAuthStatus.REJECTED,
                EkycAuthStatus.RECONFIRMATION_REQUIRED -> {
                    if(currentIsEkycCompleted == IsEkycCompletedDevice.COMPLETED_DEVICE) {
                        page.hideChargeButton()
                    } else {
                        showChargeButtonAction()
                    }
                }
                // APPLYING on a device that has not completed eKYC shows the button whatever the
                // reason is, unlike the REJECTED branch.
                EkycAuthStatus.APPLYING -> {
                    if(currentIsEkycCompleted == IsEkycCompletedDevice.COMPLETED_DEVICE) {
                        page.hideChargeButton()
                    } else {
                        page.findViewById<Button>(R.id.chargeButton).visibility = View.VISIBLE
                    }
                }
                EkycAuthStatus.COMPLETED -> page.hideChargeButton()
                else -> {}
            }
        }
    }

}
