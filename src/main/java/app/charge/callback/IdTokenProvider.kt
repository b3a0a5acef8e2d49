/*
 * Returns the current ID token from the charge view model's authorization state, whatever string
 * it is given.
 */
package app.charge.callback

import jp.belvevio.edyapp.android.view.charge.EdyToCashChargeViewModel

class IdTokenProvider(private val chargeFragment: EdyToCashChargeViewModel) : (String) -> String {

    override fun invoke(it: String): String {
        return chargeFragment.userAuthorizationViewModel.currentIdToken().toString()
    }
}
