package chargeview

import androidx.fragment.app.FragmentActivity
import android.view.View
import app.charge.UrlLauncher

/**
 * The member-ID blacklist screen's inquiry button: as on the bank variant, it opens the inquiry
 * page (URL from the string resource addressed by its raw id) with the leave-the-app dialog.
 */
class IdErrorBackClickListener(private val errorScreen: FragmentActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        UrlLauncher.openUrlWithDialog(errorScreen, errorScreen.getString(2131756525), null)
    }
}
