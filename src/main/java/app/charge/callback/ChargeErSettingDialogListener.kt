/*
 * On a button press, sends a status log tagged charge_er_setting and then asks the activity's user
 * authorization view model to check biometric status.
 */
package app.charge.callback

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.SerializableDialogButtonListener
import jp.belvevio.edyapp.android.view.charge.RakutenIdCharge
import java.io.Serializable

/**
 * ダイアログのボタン押下時にログを送信し、ユーザー認証の状態を確認する
 */
class ChargeErSettingDialogListener : SerializableDialogButtonListener<FragmentActivity>, Serializable {
    override fun onButtonClick(activity: FragmentActivity, di: DialogInterface) {
        // The plain cast requires the host to be the charge activity and throws for any other.
        val activity = activity as RakutenIdCharge
        val viewModel = activity.chargeViewModel
        ChargeAuthViewModel.sendNonSettingStatusLog(activity, "charge_er_setting")
        viewModel.userAuthorizationViewModel.checkBiometricStatus()
    }
}
