/*
 * Picks the dismissal action from kind. With 0, owner is the credential-refresh view model: its
 * progress state is set to true and credentials are refreshed with an empty set. Any other value
 * treats owner as ReceiptAmountViewModel and, on the receipt confirmation screen, goes to the top
 * page or back.
 */
package app.charge.callback

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import app.melmebex.ReceiptAmountViewModel
import app.dialog2.SerializableDialogDismissListener
import toppage.TopPageParams.TopPageTransition
import jp.belvevio.edyapp.android.view.charge.ChargeAuthViewModel as CredentialRefreshViewModel
import jp.belvevio.edyapp.android.view.melmebex.ReceiptAmountConfirm
import jp.belvevio.edyapp.android.view.top.TopPage
import java.io.Serializable

/**
 * ダイアログを閉じた時の処理をViewModelの種類ごとに行う
 * @param kind Int 0の場合はCredentialRefreshViewModel / 0以外はReceiptAmountViewModel
 * @property owner AndroidViewModel CredentialRefreshViewModel(kindが0の場合) / ReceiptAmountViewModel(それ以外の場合)
 */
class ViewModelDialogListener constructor(
    private val owner: AndroidViewModel,
    private val kind: Int
) : SerializableDialogDismissListener, Serializable {

    override fun onDismiss(activity: FragmentActivity, di: DialogInterface) {
        // kind must match the owner's real type, since each branch casts owner and throws
        // ClassCastException on a mismatch.
        when (kind) {
            0 -> {
                val chargeViewModel = owner as CredentialRefreshViewModel
                // プログレスの表示状態を更新する
                chargeViewModel.progressDialogState.value = true
                // idTokenを更新する
                chargeViewModel.refreshCredentials(setOf())
            }
            else -> {
                val receiptAmountViewModel = owner as ReceiptAmountViewModel
                // Requires the host to be ReceiptAmountConfirm; active state flags open the top
                // page, and otherwise onBackPressed leaves the screen.
                if ((activity as ReceiptAmountConfirm).state.flags.active) {
                    TopPage.startTopPage(activity, TopPageTransition(), false)
                } else {
                    activity.onBackPressed()
                }
            }
        }
    }
}
