package app.autocharge2

import app.auth.request.InvalidRequestException
import app.charge.ErrorNavigator
import app.dialog.ProgressDialogFragment
import app.edy.request.MemberServiceConditions
import jp.belvevio.edyapp.android.view.autocharge.AutoChargeSetting
import livedata.AsyncResult
import r10.one.auth.Token
import java.lang.ref.WeakReference

/**
 * The re-authentication that chargeByType starts for the member card and the bank: with both the
 * exchange token and the RA cookie, the auto-charge conditions of the screen are registered with
 * them (AutoChargeSetCallback takes the result); a failure closes the progress dialog, clears the
 * password and shows the error, unless the user left the sign-in.
 */
class AutoChargeObserver(
    val viewModel: OperationViewModel,
    activity: AutoChargeSetting
) : (AsyncResult<out Pair<Token?, String?>>?) -> Unit {

    private val activityRef = WeakReference(activity)

    override fun invoke(result: AsyncResult<out Pair<Token?, String?>>?) {
        val activity = activityRef.get() ?: return
        if (activity.isFinishing || result == null) return
        val holder = activity.settingModel ?: return
        val tokens = if (result.hasData()) result.data else null
        val exchangeToken = tokens?.first
        val raCookie = tokens?.second
        if (exchangeToken != null && raCookie != null) {
            val body = holder.body
            val idToken = viewModel.userAuthorizationViewModel.currentIdToken()?.a.orEmpty()
            MemberServiceConditions.memberCardCondition(
                activity.applicationContext,
                AutoChargeSetting.AutoChargeSetCallback(activity, body.flag),
                body.label,
                body.name,
                body.info,
                holder.page,
                holder.count,
                holder.total,
                "",
                idToken,
                exchangeToken.value,
                raCookie
            )
        } else {
            ProgressDialogFragment.dismissIfShowing(activity)
            AutoChargeSetting.clearPasswordField(activity)
            val error = result.toAppError(activity)
            if (error.cause !is InvalidRequestException) {
                ErrorNavigator.showError(activity, error, null, true)
            }
        }
    }
}
