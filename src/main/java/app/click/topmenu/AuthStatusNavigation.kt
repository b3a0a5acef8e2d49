/*
 * Shows the dialog for an eKYC auth status, dismissing the progress dialog first and replacing any
 * alert already shown.
 */
package app.click.topmenu

import params.DialogParams
import app.dialog.ProgressDialogFragment
import app.dialog.StandardAlertDialogFragment
import app.dialog2.DialogButtonClickAdapter
import app.ekyc.EkycDialogs
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.RcashEkycGetEkycAuthResultBean.EkycAuthStatus
import jp.belvevio.edyapp.android.view.top.TopPage

/**
 * status must be non-null by the time invoke runs, because invoke dereferences it with !!;
 * AuthResultHandler calls invoke only in branches where status is not null.
 */
class AuthStatusNavigation(
    private val topPage: TopPage,
    private val status: EkycAuthStatus?
) : () -> Unit {
    override fun invoke() {
        // The return-to-top listener is created for every status, but only the position-seven
        // filler receives it.
        val clickListener = DialogButtonClickAdapter(ReturnToTopClickListener())
        val dialogParams = DialogParams()

        // Dialog contents are chosen by the status's declaration position; position 4 shows none
        val params: DialogParams? = when (status!!.ordinal) {
            // Position 4 passes null params to showReplacing, while position 0 or any other
            // unmatched position passes the empty DialogParams unfilled.
            4 -> null
            1 -> dialogParams.also { EkycDialogs.fillStatusOne(it, topPage) }
            2 -> dialogParams.also { EkycDialogs.fillStatusTwo(it, topPage) }
            3 -> dialogParams.also { EkycDialogs.fillStatusThree(it, topPage) }
            5 -> dialogParams.also { EkycDialogs.fillStatusFive(it, topPage) }
            6 -> dialogParams.also { EkycDialogs.fillStatusSix(it, topPage) }
            7 -> dialogParams.also { EkycDialogs.fillStatusSeven(it, topPage, clickListener) }
            else -> dialogParams
        }
        ProgressDialogFragment.dismissIfShowing(topPage)
        StandardAlertDialogFragment.showReplacing(topPage, params)
    }
}
