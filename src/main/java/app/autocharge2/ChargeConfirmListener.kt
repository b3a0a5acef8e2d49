/*
 * Retry button handler: shows the confirm dialog, then reruns the Rakuten link check with My Page
 * registration enabled. It uses a new RakutenChargeFlow over the activity's existing view model,
 * so the saved operation context is reused.
 */
package app.autocharge2

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.SerializableDialogButtonListener
import jp.belvevio.edyapp.android.view.autocharge.SelectAutoChargeSettingCancel
import java.io.Serializable

/**
 * マイページ登録ありで連携確認フローを再実行
 */
internal class ChargeConfirmListener : SerializableDialogButtonListener<FragmentActivity>, Serializable {
    override fun onButtonClick(fragmentActivity: FragmentActivity, dialog: DialogInterface) {
        val activity = fragmentActivity as SelectAutoChargeSettingCancel
        activity.showConfirmDialog()
        val flow = AutoChargeViewModel.AutoChargeOperations.RakutenChargeFlow(activity.viewModel)
        flow.execute(activity, true)
    }
}
