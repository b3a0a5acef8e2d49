/*
 * Turns an AppError into serializable dialog content and stores it as JSON under the
 * AC_PREPARE_ERROR preference, rather than showing it. The session-clearing and ApiErrorResult
 * cases also post a payment notification. The first matching condition picks the content, so
 * session-clearing errors take precedence over the type checks.
 */
package app.autocharge

import android.content.Context
import android.os.Build
import app.autocharge2.AutoChargePrepareErrorDialogButton as AutoChargeErrorButton
import app.autocharge2.AutoChargePrepareErrorDialogInfo as AutoChargeErrorDialogInfo
import app.cancel.ErrorChecker
import app.charge.AppPrefs
import app.charge.NotificationHelper
import app.error.AppError
import app.mypage.flow.ApiErrorResult
import jp.belvevio.edyapp.android.common.network.servers.gateway.DucServerError
import jp.belvevio.edyapp.android.common.util.EnvironmentUtil
import jp.belvevio.edyapp.R
import kotlinx.serialization.json.Json

object ErrorDialogs {

    /**
     * エラーダイアログの表示内容を保存
     */
    fun showErrorDialog(context: Context, e: AppError) {
        // Buttons are set only in the session and ApiErrorResult cases. The other two cases leave
        // them at the defaults of AutoChargeErrorDialogInfo.
        val dialogInfo = AutoChargeErrorDialogInfo()

        when {
            // Checked first, so an ApiErrorResult or DucServerError that requires clearing the
            // session still gets the re-login dialog.
            ErrorChecker.shouldClearSession(e) -> {
                dialogInfo.title = context.getString(R.string.autocharge_err_title)
                dialogInfo.message =
                    context.getString(R.string.autocharge_err_msg_auth_required)
                dialogInfo.positiveButton =
                    AutoChargeErrorButton(
                        context.getString(R.string.relogin_btn),
                        AutoChargeErrorButton.ButtonAction.RE_LOGIN
                    )

                NotificationHelper.showPaymentNotification(
                    context,
                    context.getString(R.string.payment_settings_msg)
                )
            }
            e is ApiErrorResult -> {
                // Uses the error's own title and message. The positive button opens charge
                // settings, and the negative button opens license_url in an external browser.
                dialogInfo.title = e.title
                dialogInfo.message = e.localizedMessage
                dialogInfo.positiveButton =
                    AutoChargeErrorButton(
                        context.getString(R.string.charge_setting_alert_ok),
                        AutoChargeErrorButton.ButtonAction.SELECT_CHARGE_SETTINGS
                    )
                dialogInfo.negativeButton =
                    AutoChargeErrorButton(
                        context.getString(R.string.add_bank_card_cancel),
                        AutoChargeErrorButton.ButtonAction.OPEN_EXTERNAL_BROWSER,
                        context.getString(R.string.license_url)
                    )

                NotificationHelper.showPaymentNotification(
                    context,
                    context.getString(R.string.payment_settings_change_msg)
                )
            }
            e is DucServerError -> {
                dialogInfo.title = context.getString(R.string.payment_error_msg)
                // The SDK-specific message applies only when the response bean reports failure and
                // the device runs API 23 (M) or later. E.g. a failed response on API 21 gets the
                // generic message.
                if (!e.responseBean.isSuccess && EnvironmentUtil.isSdkAtLeast(Build.VERSION_CODES.M)) {
                    dialogInfo.message = context.getString(R.string.select_payment_settings_error_sdk_over_msg)
                } else {
                    dialogInfo.message = context.getString(R.string.select_payment_settings_error_msg)
                }
            }
            else -> {
                dialogInfo.title = context.getString(R.string.payment_error_msg)
                dialogInfo.message = e.localizedMessage
            }
        }

        // Encoding with the type's serializer stores a string that can be decoded back into
        // AutoChargeErrorDialogInfo. Each call overwrites the previously stored value.
        val json = Json.encodeToString(AutoChargeErrorDialogInfo.serializer(), dialogInfo)
        AppPrefs.PrefKey.AC_PREPARE_ERROR.setValue(context, json)
    }
}
