package app.charge.listeners

import android.content.Context
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.SelectChargeMethod

/**
 * The sign-in cookie for the charge method screen: starts the card or bank flow of the selected
 * method through SelectChargeMethodResultHandler, for the screen's Edy number (the detail's
 * label).
 */
class SelectChargeMethodCallback(
    private val screen: SelectChargeMethod,
    private val context: Context
) : (RawDataWithError<String?>) -> Unit {

    override fun invoke(result: RawDataWithError<String?>) {
        val cookie = result.data
        // The handler takes a cookie or an error; an empty answer counts as a failed sign-in.
        val forwarded: RawDataWithError<String> =
            if (cookie != null) RawDataWithError(cookie, null)
            else RawDataWithError(result.toAppError(context))
        SelectChargeMethodResultHandler(screen.viewModel, screen, screen.model.detail.label)
            .invoke(forwarded)
    }
}
