/*
 * On a button press, sends a status log tagged charge_er_notsetting, switches auto-charge to
 * password authentication through AutoChargeSettings, and cancels charge input on the
 * ChargeInputFragment found in the activity.
 */
package app.charge.callback

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.charge.AutoChargeSettings
import app.dialog2.SerializableDialogButtonListener
import jp.belvevio.edyapp.android.view.charge.RakutenIdCharge
import jp.belvevio.edyapp.android.view.charge.fragment.ChargeInputFragment
import java.io.Serializable

/**
 * ダイアログのボタン押下時にログを送信し、チャージ入力をキャンセルする
 */
class ChargeErNotSettingDialogListener : SerializableDialogButtonListener<FragmentActivity>, Serializable {
    override fun onButtonClick(activity: FragmentActivity, di: DialogInterface) {
        // Requires the dialog to be hosted by the charge activity with ChargeInputFragment
        // attached; otherwise the cast or the !! below throws.
        val activity = activity as RakutenIdCharge
        ChargeAuthViewModel.sendNonSettingStatusLog(activity, "charge_er_notsetting")
        AutoChargeSettings.setPasswordAuth(activity)
        val fragment = ChargeInputFragment.find(activity.supportFragmentManager)
        fragment!!.onChargeCancel()
    }
}
