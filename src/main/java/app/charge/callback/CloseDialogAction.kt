package app.charge.callback

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.SerializableDialogButtonListener
import jp.belvevio.edyapp.android.view.charge.CardRakutenIdCharge
import java.io.Serializable

/**
 * "Set" button of the device-authentication-not-set dialog of the member-ID charge screens: logs
 * "charge_er_setting" and starts the biometric status check. type is the host screen: 0 for
 * CardRakutenIdCharge, any other value for RakutenIdCharge (handled by
 * [ChargeErSettingDialogListener]). A host of another type throws ClassCastException.
 */
class CloseDialogAction(private val type: Int) : SerializableDialogButtonListener<FragmentActivity>, Serializable {
    override fun onButtonClick(activity: FragmentActivity, di: DialogInterface) {
        if (type != 0) {
            ChargeErSettingDialogListener().onButtonClick(activity, di)
            return
        }
        val charge = activity as CardRakutenIdCharge
        RakutenIdChargeViewModel.logNonSettingStatus(charge, "charge_er_setting")
        charge.viewModel.userAuthorizationViewModel.checkBiometricStatus()
    }
}
