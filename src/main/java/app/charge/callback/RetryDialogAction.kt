package app.charge.callback

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.charge.AutoChargeSettings
import app.dialog2.SerializableDialogButtonListener
import jp.belvevio.edyapp.android.view.charge.CardRakutenIdCharge
import jp.belvevio.edyapp.android.view.charge.fragment.ChargeInputFragment
import java.io.Serializable

/**
 * "Don't set" button of the device-authentication-not-set dialog of the member-ID charge screens:
 * logs "charge_er_notsetting", switches the charge to password authentication and cancels the
 * input, so the member enters the charge again with a password. type is the host screen: 0 for
 * CardRakutenIdCharge, any other value for RakutenIdCharge (handled by
 * [ChargeErNotSettingDialogListener]).
 */
class RetryDialogAction(private val type: Int) : SerializableDialogButtonListener<FragmentActivity>, Serializable {
    override fun onButtonClick(activity: FragmentActivity, di: DialogInterface) {
        if (type != 0) {
            ChargeErNotSettingDialogListener().onButtonClick(activity, di)
            return
        }
        val charge = activity as CardRakutenIdCharge
        RakutenIdChargeViewModel.logNonSettingStatus(charge, "charge_er_notsetting")
        AutoChargeSettings.setPasswordAuth(charge)
        ChargeInputFragment.find(charge.supportFragmentManager)!!.onChargeCancel()
    }
}
