package biometricdialog

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewModelScope
import app.biometric.BiometricAuth
import app.dialog2.SerializableDialogButtonListener
import jp.belvevio.edyapp.android.view.charge.fragment.ChargeInputFragment
import jp.belvevio.edyapp.android.view.charge.fragment.ChargeInputViewModel
import kotlinx.coroutines.launch

/**
 * "Register" in the dialog shown when the phone has no biometrics enrolled: opens the system's
 * enrolment screen and, when the user comes back with biometrics usable, selects them for the
 * charge the way a confirmed choice does (ChargeInputFragment.onChargeSuccess).
 */
class EnableBiometricListener(
    @Transient val viewModel: ChargeInputViewModel?,
    val edyNo: String?
) : SerializableDialogButtonListener<FragmentActivity> {

    override fun onButtonClick(fragment: FragmentActivity, dialog: DialogInterface) {
        val model = viewModel ?: return
        model.viewModelScope.launch {
            model.biometricChecker.openEnrollSettings()
            if (model.biometricChecker.checkStatus() == BiometricAuth.BiometricStatus.BIOMETRICS_STATUS_AVAILABLE) {
                ChargeInputFragment.find(fragment.supportFragmentManager)?.onChargeSuccess()
            }
        }
    }
}
