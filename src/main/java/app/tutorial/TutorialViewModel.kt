package app.tutorial

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import app.auth3.UserAuthorizationViewModel
import util.ProgressDialogs as UnlinkDialogs
import app.dialog.ProgressDialogFragment
import params.ConfirmDialogParams
import java.io.Serializable
import jp.belvevio.edyapp.android.view.tutorial.Tutorial

class TutorialViewModel(
    application: Application,
    state: SavedStateHandle
) : AndroidViewModel(application) {

    /**
     * Must be assigned before anything here or in TutorialActions uses it. Reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var userAuthorizationViewModel: UserAuthorizationViewModel

    /**
     * Kept in SavedStateHandle under OPERATION_CONTEXT, so the value must stay Serializable. It
     * starts as null.
     */
    internal val operationContext: MutableLiveData<Serializable?> =
        state.getLiveData("OPERATION_CONTEXT", null)

    fun showLogoutDialog(tutorial: Tutorial) {
        val params = ConfirmDialogParams()
        UnlinkDialogs.prepare(params, tutorial)

        ProgressDialogFragment.show(tutorial, params)

        operationContext.value = TutorialActions.OperationContext()
        userAuthorizationViewModel.startRaCookieMediation(tutorial)
    }

    /**
     * The NFC tutorial's last page without the My Page explanation: the same start as after that
     * explanation is closed (progress, a fresh operation, the sign-in cookie check).
     */
    fun showNfcGuide(tutorial: Tutorial) {
        showLogoutDialog(tutorial)
    }
}
