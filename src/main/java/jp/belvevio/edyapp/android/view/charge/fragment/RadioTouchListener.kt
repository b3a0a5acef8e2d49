/*
 * Handles touches on the charge screen's radio buttons. On the first press of an unchecked button
 * it records an analytics event, then shows a dialog chosen by the status from the view model's
 * BiometricAuth checker. An available or unknown status shows a confirmation dialog whose positive
 * action is ChargeInputFragment.DialogConfirmListener. An unavailable status shows a title-only
 * dialog with a close label. A disabled status shows a non-cancelable dialog with two actions,
 * each bound to the view model and the number read from the fragment's parameter. Any other status
 * shows nothing.
 */
package jp.belvevio.edyapp.android.view.charge.fragment

import android.view.MotionEvent
import android.view.View
import android.widget.RadioButton
import app.analytics.params.Analytics
import app.biometric.BiometricAuth.BiometricStatus
import biometricdialog.EnableBiometricListener
import biometricdialog.OpenSettingsListener
import app.dialog.StandardAlertDialogFragment
import app.dialog2.DialogButtonClickAdapter
import params.DialogParams
import jp.belvevio.edyapp.R

class RadioTouchListener(val fragment: ChargeInputFragment) : View.OnTouchListener {

    /**
     * Returns true for every event, so the touch is consumed and the RadioButton's own touch
     * handling does not run; this touch does not change the checked state.
     */
    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        // Only ACTION_DOWN is acted on, so one press shows at most one dialog even though the
        // gesture's later events also arrive here.
        if (motionEvent.action == MotionEvent.ACTION_DOWN) {
            // The cast requires the listener to be attached to a RadioButton. A button that is
            // already checked gets no event and no dialog.
            if (!(view as RadioButton).isChecked) {
                Analytics.trackEvent(
                    fragment.sessionId,
                    "charge_select"
                )
                val status = fragment.viewModel.biometricChecker.checkStatus()
                if (status == BiometricStatus.BIOMETRICS_STATUS_AVAILABLE
                    || status == BiometricStatus.BIOMETRICS_STATUS_UNKNOWN
                ) {
                    val dialogParams = DialogParams()
                    dialogParams.title = fragment.getString(R.string.charge_biometric_confirm_title)
                    dialogParams.message = fragment.getString(R.string.charge_biometric_confirm_message)
                    dialogParams.positiveAction = ChargeInputFragment.DialogConfirmListener()
                    StandardAlertDialogFragment.showDialog(
                        fragment.requireActivity(),
                        dialogParams
                    )
                } else if (status == BiometricStatus.BIOMETRICS_STATUS_UNAVAILABLE) {
                    val dialogParams = DialogParams()
                    dialogParams.title =
                        fragment.getString(R.string.charge_biometric_unavailable_title)
                    dialogParams.positiveLabel =
                        fragment.getString(R.string.charge_biometric_close)
                    StandardAlertDialogFragment.showDialog(
                        fragment.requireActivity(),
                        dialogParams
                    )
                } else if (status == BiometricStatus.BIOMETRICS_STATUS_DISABLED) {
                    val viewModel = this.fragment.viewModel
                    val fragmentActivity = this.fragment.requireActivity()
                    // getParameter() must return non-null here; both actions of this dialog are
                    // built with the number it carries.
                    val edyNo = this.fragment.getParameter()!!.edyNo
                    val dialogParams = DialogParams()
                    // The dialog cannot be dismissed by cancelling, so it is left only through one
                    // of its two actions.
                    dialogParams.cancelable = false
                    dialogParams.title = fragmentActivity.getString(2131755283)
                    dialogParams.message = fragmentActivity.getString(2131755282)
                    dialogParams.positiveAction =
                        DialogButtonClickAdapter(EnableBiometricListener(viewModel, edyNo))
                    dialogParams.positiveLabel = fragmentActivity.getString(2131755281)
                    dialogParams.negativeAction =
                        DialogButtonClickAdapter(OpenSettingsListener(viewModel, edyNo))
                    StandardAlertDialogFragment.showDialog(
                        fragmentActivity,
                        dialogParams
                    )
                }
            }
        }
        return true
    }
}
