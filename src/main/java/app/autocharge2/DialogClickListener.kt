/*
 * Dialog button handler whose integer action picks the target. 0 restarts the Rakuten credit card
 * auto-charge login on the setting screen, and any other value opens point selection from the top
 * page.
 */
package app.autocharge2

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.click.topmenu.TopPageViewModel
import app.dialog2.SerializableDialogButtonListener
import jp.belvevio.edyapp.android.view.autocharge.SelectAutoChargeSettingCancel
import jp.belvevio.edyapp.android.view.top.TopPage
import java.io.Serializable

/**
 * 指定された番号に応じた処理を行うダイアログボタンリスナー
 */
internal class DialogClickListener(val action: Int) : SerializableDialogButtonListener<FragmentActivity>, Serializable {
    override fun onButtonClick(fragmentActivity: FragmentActivity, dialog: DialogInterface) {
        when(action){
            0->{
                // Action 0 needs a SelectAutoChargeSettingCancel host and uses the non-standard
                // login; startOperation ignores it while another operation is still recorded.
                val selectAutoChargeSettingActivity = fragmentActivity as SelectAutoChargeSettingCancel
                val viewModel = selectAutoChargeSettingActivity.viewModel
                viewModel.startOperation(selectAutoChargeSettingActivity, AutoChargeViewModel.AuthOperation.RAKUTEN_CREDIT_CARD_AUTO_CHARGE_SETTING_LOGIN, isStandardLogin = false)
            }
            else->{
                // Any other value needs a TopPage host, or the cast throws ClassCastException.
                val topPageActivity = fragmentActivity as TopPage
                val viewModel = topPageActivity.viewModel
                TopPageViewModel.ChargeNavigation.startPointSelect(topPageActivity)
            }
        }

    }
}
