/*
 * On a dialog button press, switches the edy-to-cash charge to biometric auth selection. It posts
 * SELECT_BIOMETRIC_AUTH as the additional auth operation, turns on the auth-type view model's
 * progress state, then refreshes its credentials with an empty set.
 */
package app.charge.callback

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.SerializableDialogButtonClickListener
import java.io.Serializable
import java.util.Collections
import jp.belvevio.edyapp.android.view.charge.EdyToCashChargeViewModel

class AuthTypeSelectListener(private val viewModel: EdyToCashChargeViewModel): SerializableDialogButtonClickListener, Serializable {
    /**
     * The button index i is not checked, so every button this listener is attached to runs the
     * same three steps.
     */
    override fun onButtonClick(fragment: FragmentActivity, di: DialogInterface, i: Int) {
        viewModel.additionalAuthOperation.postValue(EdyToCashChargeViewModel.ChargeAuthOperation.SELECT_BIOMETRIC_AUTH)
        val authTypeSelectViewModel = viewModel.authTypeSelectViewModel
        authTypeSelectViewModel.progressDialogState.setValue(true)
        viewModel.authTypeSelectViewModel.refreshCredentials(Collections.emptySet())
    }
}
