/*
 * Shows auto-charge errors stored in preferences as alert dialogs on TopPage. hasPendingError
 * tests the two stored sources. showPendingError shows the first one present: an AC_ERROR_MESSAGE
 * parsed as GetErrorInfoResultBean JSON for showErrorInfo (or a fixed dialog when that fails), or
 * else an AC_PREPARE_ERROR JSON giving title, message and buttons. Buttons run ErrorActionListener
 * or ExtensionActionListener against TopPage when clicked.
 */
package app.autocharge2

import android.content.DialogInterface
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import app.autocharge2.AutoChargePrepareErrorDialogButton as AutoChargeErrorButton
import app.autocharge2.AutoChargePrepareErrorDialogInfo as AutoChargeErrorDialogInfo
import app.charge.AppPrefs
import app.charge.AppUtils
import app.charge.AutoChargeSettings
import app.charge.UrlLauncher
import app.dialog.StandardAlertDialogFragment
import app.dialog2.DialogButtonClickAdapter
import app.dialog2.SerializableDialogButtonClickListener
import app.model.store.ResponseHolder
import com.google.firebase.crashlytics.FirebaseCrashlytics
import params.DialogParams
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.GetErrorInfoResultBean
import jp.belvevio.edyapp.android.view.rpp.RppTransparentActivity
import jp.belvevio.edyapp.android.view.top.OsaifuOnlineBalance
import jp.belvevio.edyapp.android.view.top.TopPage
import kotlinx.serialization.json.Json
import net.arnx.jsonic.JSON

object TopPageErrors {

    @JvmStatic
    fun hasPendingError(page: TopPage): Boolean {
        val ctx = page.applicationContext
        val prefs = AppPrefs.getInstance(ctx)
        // A stored message counts only when AC_ERROR_NO is 0: number 0 with text "x" returns true,
        // while number 5 with the same text leaves the answer to AC_PREPARE_ERROR.
        val errNo = AppPrefs.PrefKey.AC_ERROR_NO.getManipulator().read(prefs) as Int
        val errMsg = AppPrefs.PrefKey.AC_ERROR_MESSAGE.getManipulator().read(prefs) as String?
        if (errNo == 0 && !AppUtils.isEmpty(errMsg)) {
            return true
        }
        // Any non-empty prepare-error JSON counts, including one that showPendingError then fails
        // to parse.
        val prepareError = AppPrefs.PrefKey.AC_PREPARE_ERROR.getValue(ctx) as String?
        return !AppUtils.isEmpty(prepareError)
    }

    @JvmStatic
    fun showPendingError(page: TopPage) {
        val appContext = page.applicationContext
        val prefs = AppPrefs.getInstance(appContext)
        // Clears AC_SUSPEND_FLAG on every call, even when nothing is stored to show.
        AppPrefs.PrefKey.AC_SUSPEND_FLAG.getManipulator().write(null, prefs)

        val autoChargeMsg = AppPrefs.PrefKey.AC_ERROR_MESSAGE.getManipulator().read(prefs) as String?
        val prepareErrorJson = AppPrefs.PrefKey.AC_PREPARE_ERROR.getValue(appContext) as String?

        if (!AppUtils.isEmpty(autoChargeMsg)) {
            // A non-empty message wins: a stored prepare error is then not shown, but it is still
            // cleared at the end.
            val ctx = page.applicationContext
            val p = AppPrefs.getInstance(ctx)
            try {
                // Any exception here, from JSONIC decoding or from showErrorInfo itself, falls
                // into the fallback below.
                val errorInfo = JSON.decode(autoChargeMsg, GetErrorInfoResultBean::class.java)
                showErrorInfo(page, errorInfo)
            } catch (e: Exception) {
                AutoChargeSettings.clearAutoChargeError(ctx)
                // Text starting with the GN1_159 string is shown as is in a non-cancelable dialog
                // whose close button uses BalanceDialogOpener.
                if (autoChargeMsg!!.startsWith(page.getString(R.string.GN1_159))) {
                    val title = page.getString(R.string.GN1_170)
                    val params = DialogParams()
                    params.title = title
                    params.message = autoChargeMsg
                    params.cancelable = false
                    params.positiveLabel = page.getString(R.string.common_label_close)
                    params.positiveButtonClickListener = BalanceDialogOpener()
                    StandardAlertDialogFragment.showDialog(page, params)
                } else {
                    // Other text is replaced by a fixed message chosen by AUTO_CHARGE_FLAG:
                    // CHRGI_91_001 when true, CHRGI_91_002 when false; its close button is a
                    // negative one with no listener.
                    val isAutoCharge = AppPrefs.PrefKey.AUTO_CHARGE_FLAG.getManipulator().read(p) as Boolean
                    val res = if (!isAutoCharge) R.string.CHRGI_91_002 else R.string.CHRGI_91_001
                    val message = page.getString(res)
                    val params = DialogParams()
                    params.title = page.getString(R.string.GN1_170)
                    params.message = message
                    params.negativeLabel = page.getString(R.string.common_label_close)
                    StandardAlertDialogFragment.showDialog(page, params)
                }
            }
        } else if (!AppUtils.isEmpty(prepareErrorJson)) {
            // On a decode failure the exception is reported, the stored value is cleared and
            // nothing is shown, so hasPendingError stops finding it.
            val dialogInfo = try {
                Json.decodeFromString(AutoChargeErrorDialogInfo.Companion.serializer(), prepareErrorJson!!)
            } catch (e: Exception) {
                e.stackTraceToString()
                FirebaseCrashlytics.getInstance().recordException(e)
                AppPrefs.PrefKey.AC_PREPARE_ERROR.setValue(appContext, null)
                return
            }
            val params = DialogParams()
            params.title = dialogInfo.title
            params.message = dialogInfo.message
            params.htmlMessage = true
            // Each button present in the info gets its text and an ErrorActionListener, wrapped in
            // DialogButtonClickAdapter, carrying that button's action and url.
            val positiveButton = dialogInfo.positiveButton
            if (positiveButton != null) {
                params.positiveLabel = positiveButton.text
                params.positiveButtonClickListener =
                    DialogButtonClickAdapter(
                        ErrorActionListener(
                            positiveButton.action,
                            positiveButton.url
                        )
                    )
            }
            val negativeButton = dialogInfo.negativeButton
            if (negativeButton != null) {
                params.negativeLabel = negativeButton.text
                params.negativeButtonClickListener =
                    DialogButtonClickAdapter(
                        ErrorActionListener(
                            negativeButton.action,
                            negativeButton.url
                        )
                    )
            }
            // With no button in the info, a close button with action NONE is added, which
            // ErrorActionListener ignores, so the dialog always has a button.
            if (dialogInfo.positiveButton == null && dialogInfo.negativeButton == null) {
                params.positiveLabel = page.getString(R.string.common_label_close)
                val action = AutoChargeErrorButton.ButtonAction.NONE
                params.positiveButtonClickListener =
                    DialogButtonClickAdapter(
                        ErrorActionListener(action, null)
                    )
            }
            StandardAlertDialogFragment.showDialog(page, params)
        }
        AppPrefs.PrefKey.AC_PREPARE_ERROR.setValue(appContext, null)
    }

    @JvmStatic
    fun showErrorInfo(page: TopPage, errorInfo: GetErrorInfoResultBean) {
        val params = DialogParams()
        params.title = page.getString(R.string.GN1_170)
        params.message = errorInfo.getErrMsg()
        // A button whose extension is MIGRATE_AUTO_CHARGE_SET is left out entirely; otherwise
        // non-empty text creates it, with a listener only if it has an action URL or an extension
        // other than NONE. E.g. text "OK" with an empty action and NONE gives a plain button with
        // no listener.
        val posiExt = GetErrorInfoResultBean.Extension.getEnum(errorInfo.getPosiBtnActExt())
        if (GetErrorInfoResultBean.Extension.MIGRATE_AUTO_CHARGE_SET != posiExt) {
            val posiTxt = errorInfo.getPosiBtnTxt()
            if (!AppUtils.isEmpty(posiTxt)) {
                params.positiveLabel = posiTxt
                val posiAct = errorInfo.getPosiBtnAct()
                if (!AppUtils.isEmpty(posiAct) || posiExt != GetErrorInfoResultBean.Extension.NONE) {
                    params.positiveButtonClickListener =
                        ExtensionActionListener(
                            posiExt, posiAct
                        )
                }
            }
        }
        val negaExt = GetErrorInfoResultBean.Extension.getEnum(errorInfo.getNegaBtnActExt())
        if (GetErrorInfoResultBean.Extension.MIGRATE_AUTO_CHARGE_SET != negaExt) {
            val negaTxt = errorInfo.getNegaBtnTxt()
            if (!AppUtils.isEmpty(negaTxt)) {
                params.negativeLabel = negaTxt
                val negaAct = errorInfo.getNegaBtnAct()
                if (!AppUtils.isEmpty(negaAct) || negaExt != GetErrorInfoResultBean.Extension.NONE) {
                    params.negativeButtonClickListener =
                        ExtensionActionListener(
                            negaExt, negaAct
                        )
                }
            }
        }
        // If both buttons were left out or had no text, a close button is added so the dialog can
        // still be dismissed.
        if (AppUtils.isEmpty(params.positiveLabel)
            && AppUtils.isEmpty(params.negativeLabel)
        ) {
            params.positiveLabel = page.getString(R.string.common_label_close)
        }
        // Back is disabled only for "1", "on" or "true" in any letter case; null, empty or any
        // other value keeps the dialog cancelable, so "TRUE" gives false and "0" gives true.
        val disableBackFlg = errorInfo.getDisableBackFlg()
        params.cancelable =
            !(!AppUtils.isEmpty(disableBackFlg) &&
                    ("1" == disableBackFlg
                            || "on".equals(disableBackFlg, ignoreCase = true)
                            || "true".equals(disableBackFlg, ignoreCase = true)))
        params.htmlMessage = true
        StandardAlertDialogFragment.showDialog(page, params)
        // Cleared only after the dialog is shown; if anything above throws while called from
        // showPendingError, its fallback clears the error instead.
        AutoChargeSettings.clearAutoChargeError(page.applicationContext)
    }

    /**
     * Button listener for showErrorInfo: runs the TopPage step named by extension, then opens
     * actionUrl if it is non-empty.
     */
    class ExtensionActionListener(
        private val extension: GetErrorInfoResultBean.Extension,
        private val actionUrl: String?
    ) : SerializableDialogButtonClickListener {

        override fun onButtonClick(fragment: FragmentActivity, dialog: DialogInterface, which: Int) {
            val page = fragment as TopPage
            // Failures of the extension step are only reported to Crashlytics, so the URL step
            // still runs.
            try {
                // showErrorInfo never passes MIGRATE_AUTO_CHARGE_SET; NONE and other values do
                // nothing here.
                when (extension) {
                    GetErrorInfoResultBean.Extension.MOVE_SERVICE_REGISTRATION_STATUS ->
                        (fragment as TopPage).logic.moveToServiceRegistrationStatus()
                    GetErrorInfoResultBean.Extension.MOVE_CHARGE_SETTING ->
                        page.viewModel.openChargeSetting(page)
                    GetErrorInfoResultBean.Extension.MOVE_AUTO_CHARGE_TOP ->
                        (fragment as TopPage).logic.moveToAutoChargeTop()
                    GetErrorInfoResultBean.Extension.MOVE_LOGOUT -> page.logoutAndStart()
                    GetErrorInfoResultBean.Extension.CLEAR_BANK_AC_STS ->
                        (fragment as TopPage).logic.clearBankAccountStatus()
                    else -> {
                    }
                }
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
            // Two URLs matching string resources open screens in the app, OsaifuOnlineBalance or
            // RppTransparentActivity, instead of going through UrlLauncher; every other URL goes
            // to UrlLauncher.
            val url = actionUrl
            if (!AppUtils.isEmpty(url)) {
                if (page.getString(R.string.url_nanacoSetting_paymentMethodRegistration) == url) {
                    val intent = Intent(page, OsaifuOnlineBalance::class.java)
                    page.startActivity(intent)
                } else if (page.getString(R.string.url_edyappSetting_reoAppLink) == url) {
                    RppTransparentActivity.start(page, ResponseHolder.ResponseEntry())
                } else {
                    UrlLauncher.openUrlWithDialog(page.logic.activityRef.get(), url, null)
                }
            }
        }
    }
}
