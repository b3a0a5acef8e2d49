package biometricdialog

import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import androidx.fragment.app.FragmentActivity
import app.dialog2.SerializableDialogButtonListener
import jp.belvevio.edyapp.android.view.charge.fragment.ChargeInputViewModel

/**
 * "Settings" in the dialog shown when the phone has no biometrics enrolled: opens the system's
 * security settings, where the user sets up a screen lock and biometrics.
 */
class OpenSettingsListener(
    @Transient val viewModel: ChargeInputViewModel?,
    val edyNo: String?
) : SerializableDialogButtonListener<FragmentActivity> {

    override fun onButtonClick(fragment: FragmentActivity, dialog: DialogInterface) {
        fragment.startActivity(Intent(Settings.ACTION_SECURITY_SETTINGS))
    }
}
