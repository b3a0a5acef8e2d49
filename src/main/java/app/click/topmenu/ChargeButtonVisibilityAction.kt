/*
 * Sets the top page's charge button visibility from the registration status reason: BANK_CHARGE
 * makes it visible, and every other value is handed to hideChargeButton.
 */
package app.click.topmenu

import android.view.View
import android.widget.Button
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.view.top.TopPage
import payment.model.ChargeSetting

class ChargeButtonVisibilityAction(private val topPage: TopPage) : () -> Unit {
    override fun invoke() {
        val reason = topPage.pageModel.serviceRegistrationStatusParameter.reason
        when(reason) {
            ChargeSetting.BANK_CHARGE -> topPage.findViewById<Button>(R.id.chargeButton).visibility = View.VISIBLE
            else -> topPage.hideChargeButton()
        }
    }
}
