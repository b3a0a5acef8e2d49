/*
 * Backs the top page's card, charge and login actions and keeps their progress in a
 * SavedStateHandle, so the pending operation, the login flag, the running authorization and the
 * last login error outlive process death. Most flows follow one order: a start method or callback
 * stores a Serializable operation context in operationContext, then startUserAuthorization records
 * a UserAuthOperation and hands the page to userAuthorizationViewModel. Each handler's check
 * method reads its own context type back through currentContext and runs CheckFlow; on SUCCESS it
 * opens the next screen, and on an error it either shows a dialog or logs out with a callback that
 * carries the error. userAuthorizationViewModel must be assigned before any of these run. The
 * companion holds analytics logging and the entry point for charging a card.
 */
package app.click.topmenu

import app.analytics.params.Analytics
import app.analytics.params.AnalyticsParams
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import app.auth2.getPreferredUsername
import app.autocharge.AutoChargeFlow
import app.autocharge.ChargeMethodFlow
import model.DetailHolder
import app.balance.CardInfoFlow
import app.cancel.ErrorChecker
import app.charge.AppPrefs
import app.charge.AppUtils
import app.charge.ErrorHandler
import app.charge.FelicaControllerFactory
import app.charge.NfcUtils
import chargeconfig.ChargeConfigModel
import app.charge.callback.ChargeDialogListener
import chargedialog.ChargeDialogCallbacks
import chargedialog.ChargeDialogHandlers
import app.charge.callback.DialogActionListener
import chargedialog.ChargeDialogReceivers
import app.charge2.CardTokenSelector
import app.charge2.ChargeFlow
import charge.state.ChargeMethodState
import charge.state.TokenListState
import chargeparams.CardRakutenIdChargeTransition
import chargeparams.CreditCardChargeTransition
import chargeparams.PointChargeTransition
import chargeparams.RakutenIdChargeTransition
import app.melmebex.DialogCallbackSwitch
import app.melmebex.MigrationDialogListener
import app.melmebex.RetryDialogListener as PointSelectRetryListener
import app.config2.RemoteConfigAppCloseJson
import app.config2.NoticeKey
import app.config2.RemoteConfigMnoBannerImageJsonForTopPage
import edy.transaction.store.EdyInfoDao
import app.database.AppDatabaseHelper
import app.dialog.ProgressDialogFragment
import app.dialog.ReadCardDialogFragment
import app.dialog.StandardAlertDialogFragment
import params.ConfirmDialogParams
import params.DialogParams
import toppage.TopPageParams
import app.error.AppError
import app.error.ContextError
import errordialog.ErrorDialogs
import felica.model.CardDetails
import app.json.JsonHolder as JsonCodec
import jp.belvevio.edyapp.android.common.livedata.DataWithError
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import jp.belvevio.edyapp.android.common.livedata.ResultDataWhenSuccess
import jp.belvevio.edyapp.android.common.network.servers.gateway.ActivityResultCallback
import jp.belvevio.edyapp.android.common.network.servers.gateway.DucServerError
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetCardTokenListResultBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean
import jp.belvevio.edyapp.android.view.autocharge.AutoChargeSetting
import jp.belvevio.edyapp.android.view.charge.CardRakutenIdCharge
import jp.belvevio.edyapp.android.view.charge.CreditCardCharge
import jp.belvevio.edyapp.android.view.charge.PointChargeCustomWebView
import jp.belvevio.edyapp.android.view.charge.RakutenIdCharge
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigInfoConfirm
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigUnset
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigSelectCard
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.SelectChargeMethod
import jp.belvevio.edyapp.android.view.point.PointSelect
import jp.belvevio.edyapp.android.view.top.TopPage
import livedata.AsyncResult
import app.mypage.flow.CheckFlow
import payment.model.ChargeSetting
import payment.model.CreditCardAvailability
import point.linkage.ActivePointStatus
import point.model.PointListHolder
import r10.one.auth.Token
import app.model2.BaseRecord
import app.model2.ExtendedRecord
import app.crash.ErrorReporter
import app.edy.request.BankChargeRequester
import app.edy.request.EdyOnlineRequests
import app.edy.request.RcashEkycRequests
import app.autocharge2.DialogClickListener
import app.autocharge2.DialogButtonClickListener
import app.edy.errors.ApplicationShareInfo
import app.auth3.UserAuthorizationViewModel
import app.util.ClientFactory
import java.io.Serializable
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Objects

/**
 * The SavedStateHandle is used only to back the four MutableLiveData fields below. The Application
 * is what each handler's currentContext hands to UnexpectedContextError when it reports a missing
 * context.
 */
class TopPageViewModel(
    application: Application,
    state: SavedStateHandle
) : AndroidViewModel(application) {

    /**
     * Keys into the SavedStateHandle for operationContext, isLoggedIn and userAuthOperation.
     * Restored state is looked up by these exact strings, so renaming one makes a restored page
     * start from the default value instead of the saved one. loginError uses its own inline key
     * instead of a constant.
     */
    companion object {
        private const val KEY_OPERATION_CONTEXT = "OPERATION_CONTEXT"
        private const val KEY_IS_LOGGED_IN = "IS_LOGGED_IN"
        private const val KEY_USER_AUTH_OPERATION = "USER_AUTH_OPERATION"

        /**
         * Puts the calling app, taken from ApplicationShareInfo's task info for this activity, and
         * the given edyNo into AnalyticsParams, then tracks one event under the fixed top-page
         * name. componentId is passed through unchanged as the last trackEvent argument, and the
         * second argument is always null.
         */
        private fun sendTopLog(activity: Activity, componentId: String, edyNo: String) {
            val shareInfo = ApplicationShareInfo.getInstance()
            val taskInfo = shareInfo.getTaskInfo(activity)
            val callerApp = taskInfo.callerApp
            val analyticsParams = AnalyticsParams()
            analyticsParams.putCallerApp(callerApp)
            analyticsParams.putEdyNo(edyNo)
            val pageName = "[Edy_Android_app]top"
            Analytics.trackEvent(pageName, null, analyticsParams, componentId)
        }

        /**
         * Logging entry for callers that already hold the card number to record; it adds nothing
         * to sendTopLog.
         */
        fun sendLog(activity: Activity, componentId: String, edyNo: String) {
            sendTopLog(activity, componentId, edyNo)
        }

        @JvmStatic
        fun sendLogForCurrentUser(activity: Activity, componentId: String) {
            // The second element of loadPair's pair is used as the card number. The cast throws
            // when that element is null or not a String, so no event is sent then. Elsewhere in
            // this class the first element of the same pair is used as the idm.
            val pair = CardInfoFlow.loadPair(activity)
            val edyNo = pair.second as String
            sendTopLog(activity, componentId, edyNo)
        }

        /** The top page's tap hit for the current card (Java callers' name for [sendLogForCurrentUser]). */
        @JvmStatic
        fun googleAnalyticsProcess(activity: Activity, componentId: String) {
            sendLogForCurrentUser(activity, componentId)
        }

        /**
         * Entry for charging the given card; nothing happens unless ApplicationShareInfo has an
         * entry for edyNo. A card that NfcUtils reports as registered goes through the card
         * controller behind a blocking progress dialog. Otherwise, a card whose server flag marks
         * credit charge as unavailable gets an alert. Every other card opens the read-card dialog,
         * with the page kind set to CHARGE.
         */
        fun startCardCharge(topPage: TopPage, edyNo: String) {
            val shareInfo = ApplicationShareInfo.getInstance()
            val hasEntry = shareInfo.hasEntry(edyNo)
            if (!hasEntry) return

            val cardInfo = topPage.pageModel.cardInfo
            val isOmaRegistered = NfcUtils.isCardRegistered(edyNo)
            if (isOmaRegistered) {
                // Every step is null-safe, so missing card info, no entry for edyNo and no charge
                // settings all give null, and the next line falls back to ChargeSetting.NONE.
                val chargeMethod = cardInfo?.osaifuketaiInfoList?.get(edyNo)?.chargeSettings?.type
                val chargeMethodType = chargeMethod ?: ChargeSetting.NONE

                // ChargeDialogCallback, defined below, is handed to ChargeErrorCallback together
                // with the charge type. Its methods find the view model through the TopPage they
                // are given rather than through a captured reference, so it can be built here in
                // the companion.
                val callback = ChargeDialogCallback()
                val ctx = topPage.applicationContext

                val params = ConfirmDialogParams()
                // The progress dialog is set as blocking and given ChargeFlow's dismiss listener
                // before it is shown. It is shown before the controller is created, so it is
                // already on screen while the controller is being set up.
                ErrorHandler.setBlockingProgress(params, ctx)
                params.dismissListener = ChargeFlow.DialogDismissListener()
                ProgressDialogFragment.show(topPage, params)

                val errorCallback = ChargeFlow.ChargeErrorCallback(chargeMethodType, callback)
                // The controller is created for the page with the error callback and the internal
                // storage mode. The method returns right after, so the availability check below
                // applies only to cards that NfcUtils does not report as registered.
                FelicaControllerFactory.createController(topPage, errorCallback, ClientFactory.StorageMode.INTERNAL)
                return
            }

            // With no card info at all, the availability check is skipped and the card goes
            // straight to the read-card dialog.
            if (cardInfo != null) {
                val creditAvailableFlg = cardInfo.nfcCardInfoMap?.get(edyNo)?.creditAvailableFlg
                // The constant's value is on the left of ==, so a missing map entry gives a null
                // flag, compares unequal and counts as available. Only an exact match with
                // CREDIT_CARD_UNAVAILABLE stops the charge.
                val isUnavailable = CreditCardAvailability.CREDIT_CARD_UNAVAILABLE.value == creditAvailableFlg

                if (isUnavailable) {
                    // The alert's title and button text come from string resources, while its
                    // message is the per-card text from the same map entry. The dialog can be
                    // cancelled and dismissed, and the method returns right after showing it.
                    val dialogParams = DialogParams()
                    dialogParams.title = topPage.getString(2131755761)
                    dialogParams.buttonText = topPage.getString(2131756174)
                    dialogParams.cancelable = true
                    dialogParams.isDismissible = true
                    val message = cardInfo.nfcCardInfoMap?.get(edyNo)?.messageRelatedEdycard
                    dialogParams.message = message
                    StandardAlertDialogFragment.showDialog(topPage, dialogParams)
                    return
                }
            }

            // The page model's kind is set to CHARGE before the read-card dialog opens, which
            // records that the coming card read is for a charge. The dialog receives the card
            // number and three positional flags.
            topPage.pageModel.kind = TopPageParams.TopPageKind.CHARGE
            ReadCardDialogFragment.showDialog(topPage.supportFragmentManager, true, false, true, edyNo)
        }
    }

    /**
     * Every authorization, logout, session and token call in this class goes through this field.
     * It must be assigned before any of them run, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var userAuthorizationViewModel: UserAuthorizationViewModel
    lateinit var loginSession: CardInfoFlow

    /**
     * Holds exactly one pending operation at a time. Each start method overwrites it, and each
     * handler's currentContext casts it to its own type, so a value of another type reads as
     * missing. Because it lives in the SavedStateHandle, every context stored here is a
     * Serializable data class.
     */
    val operationContext: MutableLiveData<Serializable?> = state.getLiveData(KEY_OPERATION_CONTEXT, null)
    val isLoggedIn: MutableLiveData<Boolean> = state.getLiveData(KEY_IS_LOGGED_IN, false)
    /**
     * NONE means no authorization is running. startUserAuthorization starts a new one only while
     * the value is NONE, and it then sets the requested operation. The value therefore names the
     * flow that the pending authorization belongs to.
     */
    val userAuthOperation: MutableLiveData<UserAuthOperation> = state.getLiveData(KEY_USER_AUTH_OPERATION, UserAuthOperation.NONE)
    /**
     * Stored under the literal key "LOGIN_ERROR" rather than a companion constant, and starts as
     * null.
     */
    val loginError: MutableLiveData<DataWithError<Token>?> = state.getLiveData("LOGIN_ERROR", null)

    /**
     * Evaluated once when the ViewModel is built. A missing value, or one that fails to decode,
     * gives RemoteConfigMnoBannerImageJsonForTopPage() (no images). Decode failures are reported, not thrown.
     */
    val mno: RemoteConfigMnoBannerImageJsonForTopPage = run {
        val rawValue = NoticeKey.MNO_BANNER_IMAGE.getValueAsString()
        var parsed: RemoteConfigMnoBannerImageJsonForTopPage? = null
        if (rawValue != null) {
            try {
                // Decoding is driven by the config class's own serializer and uses
                // JsonCodec.json's settings. Any Exception is caught here, not only serialization
                // errors.
                parsed = JsonCodec.json.decodeFromString(RemoteConfigMnoBannerImageJsonForTopPage.serializer(), rawValue)
            } catch (e: Exception) {
                e.stackTraceToString()
                // The failure goes to ErrorReporter and construction carries on, so a bad config
                // value does not stop the view model from being built.
                ErrorReporter.getInstance().report(e)
            }
        }
        parsed ?: RemoteConfigMnoBannerImageJsonForTopPage()
    }

    /**
     * Read at construction like mno. The raw string, which may be null, goes straight to
     * RemoteConfigAppCloseJson.fromJson, so a missing or malformed value is handled however
     * fromJson handles it.
     */
    val appCloseNotification: RemoteConfigAppCloseJson = run {
        val raw = NoticeKey.APP_CLOSE_NOTIFICATION.getValueAsString()
        RemoteConfigAppCloseJson.fromJson(raw)
    }

    /**
     * Scopes ChargeMethodCallback inside the view model. Because the callback is inner, it can
     * write operationContext and call startUserAuthorization on this instance.
     */
    inner class ChargeMethodCallbackHolder {
        /**
         * Keeps the page through a WeakReference, so the two handle methods do nothing once the
         * page has been collected. continueCharge works on the activity passed to it instead.
         */
        inner class ChargeMethodCallback(
            val mActivity: WeakReference<TopPage>,
            val issuedParam: BaseRecord
        ) : ChargeMethodFlow.ChargeMethodHandler {

            /**
             * Stores a context that matches the returned charge method type, then starts
             * authorization. Credit-card charge gets the auto-charge-setting context and
             * isRaCookie true. Bank charge gets the bank auto-charge context and the default
             * false. Any other type, or an activity that is not a TopPage, is only reported as
             * UnexpectedContextError, and nothing starts.
             */
            override fun continueCharge(activity: FragmentActivity, getChargeMethodResultBean: ChargeGetChargeMethodResultBean) {
                val chargeActivity = activity as? TopPage
                if (chargeActivity != null) {
                    when (getChargeMethodResultBean.chargeMethodType) {
                        ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE -> {
                            // idToken and raCookie start as empty strings and both flags as false.
                            // The check methods later read idToken and raCookie from this object.
                            val context = RakutenCreditCardAutoChargeSettingOperationContext(issuedParam, getChargeMethodResultBean, "", "", false, false)
                            // The context is stored before authorization starts because the
                            // handler's currentContext reads it back when the check runs. If a
                            // context of another type is there, currentContext reports it and the
                            // check does nothing.
                            operationContext.value = context
                            startUserAuthorization(chargeActivity, UserAuthOperation.RAKUTEN_CREDIT_CARD_AUTO_CHARGE_SETTING_LOGIN, isRaCookie = true)
                        }
                        ChargeSetting.BANK_CHARGE -> {
                            val context = BankAutoChargeSettingOperationContext(issuedParam, getChargeMethodResultBean, "", "", false, false)
                            operationContext.value = context
                            startUserAuthorization(chargeActivity, UserAuthOperation.BANK_AUTO_CHARGE_SETTING_LOGIN)
                        }
                        else -> {
                            val err = ContextError.UnexpectedContextError(chargeActivity)
                            err.stackTraceToString()
                            ErrorReporter.getInstance().report(err)
                        }
                    }
                } else {
                    val err = ContextError.UnexpectedContextError(activity)
                    err.stackTraceToString()
                    ErrorReporter.getInstance().report(err)
                }
            }

            /**
             * Hands the card setup to AutoChargeFlow with the stored record and result; nothing
             * happens if the page is gone.
             */
            override fun handleCreditCardIssue(resultBean: ChargeGetChargeMethodResultBean) {
                val activityRef = mActivity.get()
                if (activityRef != null) {
                    AutoChargeFlow.launchCreditCardSetup(activityRef, issuedParam, resultBean)
                }
            }

            override fun handleDefaultChargeMethod(resultBean: ChargeGetChargeMethodResultBean) {
                val activityRef = mActivity.get()
                if (activityRef != null) {
                    // Any progress dialog is removed before the charge-method selection screen
                    // opens from this page.
                    ProgressDialogFragment.dismissIfShowing(activityRef)
                    ChargeMethodFlow.startChargeMethodSelect(activityRef, issuedParam, resultBean)
                }
            }
        }
    }

    /**
     * Works on BankAutoChargeSettingOperationContext, which ChargeMethodCallback.continueCharge
     * stores for bank charge.
     */
    inner class BankAutoChargeSettingHandler {
        /**
         * The progress dialog is removed first, so only the error dialog remains on screen. The
         * listener set, including the two numbered listeners, decides what the dialog's buttons
         * do.
         */
        fun showError(activity: TopPage, error: AppError) {
            ProgressDialogFragment.dismissIfShowing(activity)
            ErrorDialogs.showErrorWithActions(
                activity, error,
                ShowAuthDialogListener(),
                AuthDialogDismissListener(),
                DialogClickListener(1),
                DialogButtonClickListener(1),
                EdyCardChargeListener(),
                null
            )
        }

        /**
         * Runs CheckFlow with purpose REO on the stored card. isMyPageSetupExecuted picks the
         * option: true registers My Page if needed, and false only checks. On SUCCESS the
         * auto-charge setup opens; on an error the dialog-or-logout rule below applies.
         */
        fun checkBankAutoChargeSetting(activity: TopPage, isMyPageSetupExecuted: Boolean) {
            val context = currentContext() ?: return
            val edyNo = context.issuedParam.label
            val idm = context.issuedParam.name
            val token = context.idToken
            val raCookie = context.raCookie
            val verificationOption = if (isMyPageSetupExecuted) CheckFlow.CheckOption.REGISTER_MY_PAGE_IF_NEEDED else CheckFlow.CheckOption.CHECK_ONLY
            // label and name are forced non-null with !!, so a stored record missing either one
            // throws NullPointerException before CheckFlow starts.
            CheckFlow.start(activity, edyNo!!, idm!!, token, raCookie, CheckFlow.CheckPurpose.REO, verificationOption) { statusWithError ->
                val result = statusWithError.data
                // Non-null data is a check result. Null data means the check failed, and the error
                // is built from statusWithError in the else branch.
                if (result != null) {
                    when (result) {
                        CheckFlow.CheckResult.SUCCESS -> {
                            ProgressDialogFragment.dismissIfShowing(activity)
                            // The context is read again instead of reusing the captured one. If
                            // another operation replaced it while the check ran, currentContext
                            // reports the mismatch and no setup screen opens.
                            val ctx = currentContext()
                            if (ctx != null) {
                                AutoChargeFlow.launchChargeSetup(activity, ctx.issuedParam, ctx.getChargeMethodResultBean)
                            }
                        }
                        // Only marks the captured context, but this changes how a later error on
                        // the same context is handled: once the flag is true, every error goes to
                        // showError rather than to logout.
                        CheckFlow.CheckResult.RSP_ID_MATCHED -> {
                            context.isRspIdMatched = true
                        }
                        else -> when (result) {
                            CheckFlow.CheckResult.MYPAGE_REGISTRATION_COMPLETE -> {
                                val message = activity.getString(2131756277)
                                Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
                            }
                            CheckFlow.CheckResult.REO_LINK_COMPLETE -> {
                                val message = activity.getString(2131756313)
                                Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
                            }
                            else -> {}
                        }
                    }
                } else {
                    val error = statusWithError.toError(activity)
                    // Example: a DucServerError, or any error after RSP_ID_MATCHED, shows the
                    // dialog. Any other error on a fresh context, where the flag is false, logs
                    // out and passes the handler, page and error to CheckBalanceAction to continue
                    // after the logout.
                    val isLoginError = context.isRspIdMatched || error is DucServerError
                    if (isLoginError) {
                        showError(activity, error)
                    } else {
                        userAuthorizationViewModel.logout(CheckBalanceAction(this@BankAutoChargeSettingHandler, activity, error))
                    }
                }
            }
        }

        /**
         * Safe cast that gives null when nothing is stored or another operation's context is
         * stored; both cases are reported with the Application as context. Callers treat null as
         * the signal to stop.
         */
        fun currentContext(): BankAutoChargeSettingOperationContext? {
            val context = operationContext.value as? BankAutoChargeSettingOperationContext
            if (context == null) {
                val err = ContextError.UnexpectedContextError(getApplication<Application>())
                err.stackTraceToString()
                ErrorReporter.getInstance().report(err)
            }
            return context
        }
    }

    /**
     * Works on BankChargeOperationContext, which ChargeDialogCallback.onBankCharge stores for bank
     * charge.
     */
    inner class BankChargeHandler {
        fun showError(activity: TopPage, error: AppError) {
            ProgressDialogFragment.dismissIfShowing(activity)
            // Unlike the bank auto-charge handler, this one shows the dialog only while a
            // BankChargeOperationContext is stored. Otherwise only the progress dialog is removed,
            // and currentContext reports the mismatch.
            if (currentContext() != null) {
                ErrorDialogs.showErrorWithActions(
                    activity, error,
                    ShowAuthFlowClickListener(),
                    ClearAuthDialogListener(),
                    NoticeDialogListener(),
                    BankChargeLoginClickListener(),
                    ChargeDialogListener(1),
                    null
                )
            }
        }

        /**
         * Same check pattern as the other handlers, with purpose BANK_CHARGE. Here SUCCESS sends
         * the eKYC auth request (RcashEkycRequests.getRcashEkycAuth) instead of dismissing progress, and the next step
         * runs from BankChargeSuccessCallback.
         */
        fun checkBankCharge(activity: TopPage, isMyPageSetupExecuted: Boolean) {
            val context = currentContext() ?: return
            val issuedParam = context.issuedParam
            val idToken = context.idToken
            val raCookie = context.raCookie
            val verificationOption = if (isMyPageSetupExecuted) CheckFlow.CheckOption.REGISTER_MY_PAGE_IF_NEEDED else CheckFlow.CheckOption.CHECK_ONLY
            val edyNo = issuedParam.label
            val idm = issuedParam.name
            CheckFlow.start(activity, edyNo, idm, idToken, raCookie, CheckFlow.CheckPurpose.BANK_CHARGE, verificationOption) { statusWithError ->
                val result = statusWithError.data
                if (result != null) {
                    when (result) {
                        CheckFlow.CheckResult.SUCCESS -> {
                            // BankChargeLauncher wraps this handler, AuthResultHandler pairs it
                            // with the view model, and ActivityResultCallback ties the response to
                            // the page. The request passes the record's name as the idm and its
                            // label as edyNo, along with the stored idToken and a trailing true.
                            val successCallback = BankChargeLauncher(this@BankChargeHandler)
                            val callback = ActivityResultCallback(activity, AuthResultHandler(this@TopPageViewModel, successCallback), null)
                            RcashEkycRequests.getRcashEkycAuth(activity, callback, issuedParam.name, issuedParam.label, idToken, true)
                        }
                        CheckFlow.CheckResult.RSP_ID_MATCHED -> {
                            // Same rule as in the bank auto-charge check: once set, the flag sends
                            // later errors on this context to showError.
                            context.isRspIdMatched = true
                        }
                        else -> when (result) {
                            CheckFlow.CheckResult.MYPAGE_REGISTRATION_COMPLETE -> {
                                val message = activity.getString(2131756277)
                                Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
                            }
                            CheckFlow.CheckResult.REO_LINK_COMPLETE -> {
                                val message = activity.getString(2131756313)
                                Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
                            }
                            else -> {}
                        }
                    }
                } else {
                    // Errors follow the same split as in the other handlers; the logout callback
                    // here is ReloadAfterErrorAction.
                    val error = statusWithError.toError(activity)
                    val isLoginError = context.isRspIdMatched || error is DucServerError
                    if (isLoginError) {
                        showError(activity, error)
                    } else {
                        userAuthorizationViewModel.logout(ReloadAfterErrorAction(this@BankChargeHandler, activity, error))
                    }
                }
            }
        }

        /**
         * Same contract as the other currentContext methods, for BankChargeOperationContext.
         */
        fun currentContext(): BankChargeOperationContext? {
            val context = operationContext.value as? BankChargeOperationContext
            if (context == null) {
                val err = ContextError.UnexpectedContextError(getApplication<Application>())
                err.stackTraceToString()
                ErrorReporter.getInstance().report(err)
            }
            return context
        }
    }

    /**
     * Works on BankChargeSettingOperationContext, which ChargeDialogCallback.onChargeConfirmed
     * stores.
     */
    inner class BankChargeSettingHandler {
        /**
         * Shows the dialog whether or not a context is stored. The trailing null and true are
         * passed positionally to showErrorDefault.
         */
        fun showError(activity: TopPage, error: AppError) {
            ProgressDialogFragment.dismissIfShowing(activity)
            ErrorDialogs.showErrorDefault(
                activity, error,
                TopPageDialogListener(),
                AuthorizationDialogListener(),
                BankChargeSettingLoginListener(),
                OpenAuthSettingsListener(),
                null, true
            )
        }

        /**
         * Differs from the other checks by calling CheckFlow.startWithRaCookie. Its data is a
         * pair: the check status comes first, and a linked result comes second and is passed on to
         * the eKYC callback on SUCCESS.
         */
        fun checkBankChargeSetting(activity: TopPage, isMyPageSetupExecuted: Boolean) {
            val context = currentContext() ?: return
            val issuedParam = context.issuedParam
            val idToken = context.idToken
            val cookie = context.raCookie
            val verificationOption = if (isMyPageSetupExecuted) CheckFlow.CheckOption.REGISTER_MY_PAGE_IF_NEEDED else CheckFlow.CheckOption.CHECK_ONLY
            val edyNo = issuedParam.label
            val idm = issuedParam.name
            CheckFlow.startWithRaCookie(activity, edyNo, idm, idToken, cookie, CheckFlow.CheckPurpose.BANK_CHARGE_SETTING, verificationOption) { statusWithError ->
                val resultData = statusWithError.data
                if (resultData != null) {
                    val status = resultData.first
                    val reoLinkedResult = resultData.second
                    when (status) {
                        CheckFlow.CheckResult.SUCCESS -> {
                            // ReoLinkedAuthCallback receives the record, token, cookie and linked
                            // result, all captured before the check ran.
                            val callback = ReoLinkedAuthCallback(this@BankChargeSettingHandler, issuedParam, idToken, cookie, reoLinkedResult)
                            RcashEkycRequests.getRcashEkycAuth(
                                activity,
                                ActivityResultCallback(activity, AuthResultHandler(this@TopPageViewModel, callback), null),
                                issuedParam.name, issuedParam.label, idToken, true
                            )
                        }
                        CheckFlow.CheckResult.RSP_ID_MATCHED -> {
                            context.isRspIdMatched = true
                        }
                        else -> when (status) {
                            CheckFlow.CheckResult.MYPAGE_REGISTRATION_COMPLETE -> {
                                val message = activity.getString(2131756277)
                                Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
                            }
                            CheckFlow.CheckResult.REO_LINK_COMPLETE -> {
                                val message = activity.getString(2131756313)
                                Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
                            }
                            else -> {}
                        }
                    }
                } else {
                    val error = statusWithError.toError(activity)
                    // Named isServerError, but the rule matches isLoginError elsewhere. A set flag
                    // or a DucServerError shows the dialog; anything else logs out through
                    // AuthErrorHandler.
                    val isServerError = context.isRspIdMatched || error is DucServerError
                    if (isServerError) {
                        showError(activity, error)
                    } else {
                        userAuthorizationViewModel.logout(AuthErrorHandler(this@BankChargeSettingHandler, activity, error))
                    }
                }
            }
        }

        /**
         * Same contract as the other currentContext methods, for
         * BankChargeSettingOperationContext.
         */
        fun currentContext(): BankChargeSettingOperationContext? {
            val context = operationContext.value as? BankChargeSettingOperationContext
            if (context == null) {
                val err = ContextError.UnexpectedContextError(getApplication<Application>())
                err.stackTraceToString()
                ErrorReporter.getInstance().report(err)
            }
            return context
        }
    }

    /**
     * Carries no state; startFeliCaLogin passes a fresh instance as the operation argument of
     * CardRegistrationLambda.
     */
    inner class UnhandledAuthError

    /**
     * Not inner: it holds no view model and reaches one through the TopPage it receives, which
     * lets the companion's startCardCharge create it. The methods that need the view model report
     * UnexpectedContextError when the activity is not a TopPage.
     */
    class ChargeDialogCallback : ChargeFlow.ChargeMethodCallback {
        /**
         * A fresh SelectChargeSettingHandler stores the context and starts CHARGE_SETTING_LOGIN
         * authorization.
         */
        override fun onSelectChargeMethod(activity: FragmentActivity, resultBean: ChargeGetChargeMethodResultBean, issuedParam: ExtendedRecord) {
            val act = activity as? TopPage
            if (act != null) {
                val viewModel = act.viewModel
                viewModel.SelectChargeSettingHandler().startSelectChargeSetting(issuedParam, resultBean, act)
            } else {
                val err = ContextError.UnexpectedContextError(activity)
                err.stackTraceToString()
                ErrorReporter.getInstance().report(err)
            }
        }

        /**
         * Builds CreditCardChargeTransition.Parameter from the credit-card part of the result and
         * the stored update flag. It then opens CreditCardCharge for a result, using the record's
         * request code.
         */
        override fun onCharge(activity: FragmentActivity, resultBean: ChargeGetChargeMethodResultBean, issuedParam: ExtendedRecord, isBeginner: Boolean) {
            val prefs = AppPrefs.getInstance(activity.applicationContext)
            // The stored value is cast to Boolean?, so a missing value passes through as null. The
            // ID-charge path, by contrast, forces the same flag with !!.
            val applicationUpdated = AppPrefs.PrefKey.APPLICATION_UPDATED_FLAG.getManipulator().read(prefs) as Boolean?
            val creditCardChargeInfo = resultBean.creditCardChargeInfo
            val limitChargeAmt = creditCardChargeInfo.limitChargeAmt
            val creditCardExpirationStatus = creditCardChargeInfo.creditCardExpirationStatus
            val creditExpireMonth = creditCardChargeInfo.creditExpireMonth
            val creditExpireYear = creditCardChargeInfo.creditExpireYear
            val passwordlessFlag = creditCardChargeInfo.isPasswordlessFlag
            // True only for NO_CHARGE_SETTING; every other type, NONE included, gives false.
            val isNoChargeSetting = resultBean.chargeMethodType == ChargeSetting.NO_CHARGE_SETTING
            val params = CreditCardChargeTransition.Parameter()
            params.limitChargeAmt = limitChargeAmt
            params.issuedParam = issuedParam
            // The record's count is set to 1002 after the record is attached to params. The
            // ID-charge screens set 1001 on the same field.
            issuedParam.count = 1002
            params.creditCardExpirationStatus = creditCardExpirationStatus
            params.creditExpireMonth = creditExpireMonth
            params.creditExpireYear = creditExpireYear
            params.applicationUpdated = applicationUpdated
            params.isNoChargeSetting = isNoChargeSetting
            params.isBeginner = isBeginner
            params.passwordless = passwordlessFlag
            params.brandCode = creditCardChargeInfo.brandCode
            params.creditCardNumber = creditCardChargeInfo.creditCardNumber
            val intent = Intent(activity, CreditCardCharge::class.java)
            intent.putExtra("TRANSITION_PARAMETER", params)
            // The request code is read from params.issuedParam, which is the record assigned
            // above.
            activity.startActivityForResult(intent, params.issuedParam.requestCode)
        }

        /**
         * requestDirectly must be non-null. true sends the Edy online unlink straight away without
         * authorization. false starts BANK_CHARGE_SETTING_LOGIN with a progress dialog. Either way
         * the context is stored first.
         */
        override fun onChargeConfirmed(activity: FragmentActivity, resultBean: ChargeGetChargeMethodResultBean, issuedParam: ExtendedRecord, requestDirectly: Boolean?) {
            val booleanValue: Boolean = requestDirectly!!
            val act = activity as? TopPage
            if (act != null) {
                val viewModel = act.viewModel
                // The context starts with an empty token and cookie and the flag false;
                // BankChargeSettingHandler's check reads them back.
                val context = BankChargeSettingOperationContext(issuedParam, "", "", false)
                viewModel.operationContext.value = context
                if (booleanValue) {
                    // UnlinkThenLoginResultHandler.instance is one shared object, so every direct
                    // unlink reports to the same handler.
                    val callback = UnlinkThenLoginResultHandler.instance
                    EdyOnlineRequests.unlink(act, ActivityResultCallback(act, callback, null), issuedParam.label, issuedParam.name)
                } else {
                    viewModel.startUserAuthorization(act, UserAuthOperation.BANK_CHARGE_SETTING_LOGIN, showProgress = true)
                }
            } else {
                val err = ContextError.UnexpectedContextError(activity)
                err.stackTraceToString()
                ErrorReporter.getInstance().report(err)
            }
        }

        /**
         * Stores a charge context for the returned type and starts login. Credit-card charge gets
         * the credit-card charge context and isRaCookie true. Bank charge gets
         * BankChargeOperationContext and the default false. Any other type does nothing and
         * reports nothing.
         */
        override fun onBankCharge(activity: FragmentActivity, resultBean: ChargeGetChargeMethodResultBean, issuedParam: ExtendedRecord, isBeginner: Boolean) {
            val act = activity as? TopPage
            if (act != null) {
                when (resultBean.chargeMethodType) {
                    ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE -> {
                        val viewModel = act.viewModel
                        // isBeginner comes from the caller; the three token strings start empty
                        // and the flag starts false.
                        val context = RakutenCreditCardChargeOperationContext(issuedParam, resultBean, "", "", "", isBeginner, false)
                        viewModel.operationContext.value = context
                        viewModel.startUserAuthorization(act, UserAuthOperation.RAKUTEN_ID_CHARGE_LOGIN, isRaCookie = true)
                    }
                    ChargeSetting.BANK_CHARGE -> {
                        val viewModel = act.viewModel
                        val context = BankChargeOperationContext(issuedParam, resultBean, "", "", isBeginner, false)
                        viewModel.operationContext.value = context
                        viewModel.startUserAuthorization(act, UserAuthOperation.BANK_CHARGE_LOGIN)
                    }
                    else -> {}
                }
            } else {
                val err = ContextError.UnexpectedContextError(activity)
                err.stackTraceToString()
                ErrorReporter.getInstance().report(err)
            }
        }

        /**
         * Stores the same credit-card charge context as onBankCharge but does not call
         * startUserAuthorization. It asks userAuthorizationViewModel for an artifact string
         * through TokenCallback, so userAuthOperation is neither checked nor set on this path.
         */
        override fun onUucCardCharge(activity: FragmentActivity, resultBean: ChargeGetChargeMethodResultBean, issuedParam: ExtendedRecord, isBeginner: Boolean) {
            val act = activity as? TopPage
            if (act != null) {
                val viewModel = act.viewModel
                val handler = viewModel.RakutenIdChargeHandler()
                val context = RakutenCreditCardChargeOperationContext(issuedParam, resultBean, "", "", "", isBeginner, false)
                viewModel.operationContext.value = context
                viewModel.userAuthorizationViewModel.fetchArtifactString(TokenCallback(handler, viewModel, act))
            } else {
                val err = ContextError.UnexpectedContextError(activity)
                err.stackTraceToString()
                ErrorReporter.getInstance().report(err)
            }
        }

        override fun onNoChargeSetting(activity: FragmentActivity, resultBean: ChargeGetChargeMethodResultBean, issuedParam: ExtendedRecord) {
            // Only the card number is handed on. The screen is started without a result, and this
            // method accepts any FragmentActivity, not just a TopPage.
            val params = ChargeConfigModel.UnsetTransitionData(issuedParam.label)
            val intent = Intent(activity, ChargeConfigUnset::class.java)
            intent.putExtra("TRANSITION_PARAMETER", params)
            activity.startActivity(intent)
        }
    }

    /**
     * ポイント選択画面・チャージ方法選択画面への遷移。
     */
    object ChargeNavigation {

        /** ポイントチャージ画面遷移に使うパラメータ */
        class ChargeNavigationParams : Serializable {
            /**
             * Null by default; startPointCharge copies it into the point-charge parameters as
             * displayName.
             */
            var displayName: String? = null
        }

        /** ポイント選択画面へ遷移する。 */
        fun startPointSelect(activity: FragmentActivity) {
            // The pair's first element becomes the code and the second the label. Either cast
            // throws when its value is null or not a String.
            val listInfo = PointListHolder.PointListInfo()
            val usernamePair = CardInfoFlow.loadPair(activity)
            listInfo.code = usernamePair.first as String
            listInfo.label = usernamePair.second as String
            PointSelect.launch(activity, listInfo)
        }

        /**
         * Builds the same ChargeMethodDetail as SelectChargeSettingHandler's SUCCESS branch and
         * opens the selection screen for a result. A change made to one of the two copies leaves
         * the other as it was.
         */
        fun startSelectChargeMethod(
            activity: FragmentActivity,
            issuedParam: BaseRecord,
            chargeMethodResult: ChargeGetChargeMethodResultBean,
        ) {
            val uucCardChargeInfo = chargeMethodResult.uucCardChargeInfo
            val creditCardChargeInfo = chargeMethodResult.creditCardChargeInfo
            val bankChargeInfo = chargeMethodResult.bankChargeInfo

            val detail = ChargeMethodState.ChargeMethodDetail()
            detail.name = issuedParam.name
            detail.label = issuedParam.label
            detail.sequence = issuedParam.sequence
            detail.flags = issuedParam.flags
            // cardInfo receives the charge method type, while chargeKind receives the credit-card
            // info's condition code.
            detail.cardInfo = chargeMethodResult.chargeMethodType
            detail.uucCardChargeInfo = uucCardChargeInfo
            detail.bankChargeInfo = bankChargeInfo
            bankChargeInfo.conditionCode
            detail.creditCardChargeInfo = creditCardChargeInfo
            detail.chargeKind = creditCardChargeInfo.conditionCode
            SelectChargeMethod.launchForResult(activity, detail)
        }
    }

    /**
     * Inner, so its viewModel getter always returns the enclosing instance.
     */
    inner class EdyToCashHandler {
        /** The view model whose cash charge this is (read when the card list arrives). */
        val viewModel: TopPageViewModel get() = this@TopPageViewModel
    }

    /**
     * A Serializable single-method callback that takes the page and the same flag each check
     * method turns into a CheckOption.
     */
    interface ChargeFlowCallback : Serializable {
        fun launchFlow(activity: TopPage, isMyPageSetupExecuted: Boolean)
    }

    /**
     * Works on MyPageLoginOperationContext, which startMyPageLogin stores.
     */
    inner class MyPageLoginHandler {
        fun showError(activity: TopPage, error: AppError) {
            ProgressDialogFragment.dismissIfShowing(activity)
            ErrorDialogs.showErrorDefault(
                activity, error,
                RetryDialogListener(),
                ClearAuthDialogListenerAlt(),
                DialogCallbackSwitch(1),
                ChargeDialogCallbacks(),
                null, true
            )
        }

        /**
         * Uses MINIMAL_CHECKS with the context's own edyNo and idm fields rather than a record. On
         * SUCCESS the top page is started again and the current one is finished, so the page is
         * replaced rather than updated.
         */
        fun checkMyPageLogin(activity: TopPage, isMyPageSetupExecuted: Boolean) {
            val context = currentContext() ?: return
            val edyNo = context.edyNo
            val idToken = context.idToken
            val verificationOption = if (isMyPageSetupExecuted) CheckFlow.CheckOption.REGISTER_MY_PAGE_IF_NEEDED else CheckFlow.CheckOption.CHECK_ONLY
            // raCookie は既定値のまま
            CheckFlow.startWithDefaultOption(
                activity, edyNo, context.idm, idToken,
                checkPurpose = CheckFlow.CheckPurpose.MINIMAL_CHECKS,
                checkOption = verificationOption
            ) { statusWithError ->
                val result = statusWithError.data
                if (result != null) {
                    when (result) {
                        CheckFlow.CheckResult.SUCCESS -> {
                            ProgressDialogFragment.dismissIfShowing(activity)
                            // Default transition options and refresh false are passed to
                            // startTopPage, and finish() is called only after the new page has
                            // been started.
                            val opts = TopPageParams.TopPageTransition()
                            val refresh = false
                            TopPage.startTopPage(activity, opts, refresh)
                            activity.finish()
                        }
                        CheckFlow.CheckResult.RSP_ID_MATCHED -> {
                            context.isRspIdMatched = true
                        }
                        else -> when (result) {
                            CheckFlow.CheckResult.MYPAGE_REGISTRATION_COMPLETE -> {
                                val message = activity.getString(2131756277)
                                Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
                            }
                            CheckFlow.CheckResult.REO_LINK_COMPLETE -> {
                                val message = activity.getString(2131756313)
                                Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
                            }
                            else -> {}
                        }
                    }
                } else {
                    val error = statusWithError.toError(activity)
                    val isLoginError = context.isRspIdMatched || error is DucServerError
                    if (isLoginError) {
                        showError(activity, error)
                    } else {
                        // Errors follow the same split as in the other handlers; the logout
                        // continues through ViewModelCallbackA.
                        userAuthorizationViewModel.logout(ViewModelCallbackA(this@MyPageLoginHandler, activity, error))
                    }
                }
            }
        }

        fun currentContext(): MyPageLoginOperationContext? {
            val context = operationContext.value as? MyPageLoginOperationContext
            if (context == null) {
                val err = ContextError.UnexpectedContextError(getApplication<Application>())
                err.stackTraceToString()
                ErrorReporter.getInstance().report(err)
            }
            return context
        }
    }

    /**
     * Which flow the running authorization belongs to, kept in saved state. Enums are serialized
     * by name, so renaming a constant breaks restoring a value that was saved under the old name.
     */
    enum class UserAuthOperation {
        NONE,
        MYPAGE_LOGIN,
        RAKUTEN_ID_CHARGE_LOGIN,
        BANK_CHARGE_LOGIN,
        POINT_CHARGE_LOGIN,
        CHARGE_SETTING_LOGIN,
        BANK_CHARGE_SETTING_LOGIN,
        RAKUTEN_CREDIT_CARD_AUTO_CHARGE_SETTING_LOGIN,
        BANK_AUTO_CHARGE_SETTING_LOGIN,
        EDY_TO_CASH
    }

    /**
     * Works on the credit-card auto-charge setting context, which
     * ChargeMethodCallback.continueCharge stores.
     */
    inner class RakutenCreditCardAutoChargeHandler {
        fun showError(activity: TopPage, error: AppError) {
            ProgressDialogFragment.dismissIfShowing(activity)
            if (currentContext() != null) {
                // The context is fetched a second time and forced with !!; the null check just
                // above keeps this from throwing. The card's registration state from NfcUtils is
                // passed to the dialog.
                val context = currentContext()!!
                val isOmaRegistered = NfcUtils.isCardRegistered(context.issuedParam.label)
                ErrorDialogs.showErrorWithAlternate(
                    activity, error,
                    ChargeDialogHandlers(),
                    UserAuthClickListener(),
                    DialogActionListener(2),
                    MigrationDialogListener(1),
                    isOmaRegistered,
                    ShowRakutenDialogListener()
                )
            }
        }

        /**
         * Same check pattern and the same CheckPurpose as the ID-charge check. SUCCESS opens
         * AutoChargeSetting with details taken from the stored context.
         */
        fun checkRakutenCreditCardAutoCharge(activity: TopPage, isMyPageSetupExecuted: Boolean) {
            val context = currentContext() ?: return
            val edyNo = context.issuedParam.label
            val idm = context.issuedParam.name
            val idToken = context.idToken
            val raCookie = context.raCookie
            val verificationOption = if (isMyPageSetupExecuted) CheckFlow.CheckOption.REGISTER_MY_PAGE_IF_NEEDED else CheckFlow.CheckOption.CHECK_ONLY
            CheckFlow.start(activity, edyNo!!, idm!!, idToken, raCookie, CheckFlow.CheckPurpose.RAKUTEN_ID_CHARGE, verificationOption) { statusWithError ->
                val result = statusWithError.data
                if (result != null) {
                    when (result) {
                        CheckFlow.CheckResult.SUCCESS -> {
                            ProgressDialogFragment.dismissIfShowing(activity)
                            val ctx = currentContext()
                            if (ctx != null) {
                                val record = ctx.issuedParam
                                // copyFrom fills the detail body's base record fields from the
                                // stored record; info, title, flag and count are then set on top
                                // of them.
                                val params = DetailHolder.DetailBody()
                                BaseRecord.copyFrom(record, params)
                                val chargeMethod = ctx.getChargeMethodResultBean
                                params.info = chargeMethod.chargeMethodType
                                val token = userAuthorizationViewModel.currentIdToken()
                                // title is the preferred username from the current ID token, or
                                // null when no token is held.
                                params.title = if (token != null) getPreferredUsername(token) else null
                                // flag takes the initial-locked state of the card charge info, and
                                // count is reset to 0.
                                params.flag = chargeMethod.uucCardChargeInfo.isInitialLocked
                                params.count = 0
                                AutoChargeSetting.start(activity, params)
                            }
                        }
                        CheckFlow.CheckResult.RSP_ID_MATCHED -> {
                            context.isRspIdMatched = true
                        }
                        else -> when (result) {
                            CheckFlow.CheckResult.MYPAGE_REGISTRATION_COMPLETE -> {
                                val message = activity.getString(2131756277)
                                Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
                            }
                            CheckFlow.CheckResult.REO_LINK_COMPLETE -> {
                                val message = activity.getString(2131756313)
                                Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
                            }
                            else -> {}
                        }
                    }
                } else {
                    val error = statusWithError.toError(activity)
                    val isLoginError = context.isRspIdMatched || error is DucServerError
                    if (isLoginError) {
                        showError(activity, error)
                    } else {
                        userAuthorizationViewModel.logout(CardDataCallback(this@RakutenCreditCardAutoChargeHandler, activity, error))
                    }
                }
            }
        }

        fun currentContext(): RakutenCreditCardAutoChargeSettingOperationContext? {
            val context = operationContext.value as? RakutenCreditCardAutoChargeSettingOperationContext
            if (context == null) {
                val err = ContextError.UnexpectedContextError(getApplication<Application>())
                err.stackTraceToString()
                ErrorReporter.getInstance().report(err)
            }
            return context
        }
    }

    /**
     * Works on the credit-card charge context, which onBankCharge or onUucCardCharge stores.
     */
    inner class RakutenIdChargeHandler {
        fun showError(activity: TopPage, error: AppError) {
            ProgressDialogFragment.dismissIfShowing(activity)
            if (currentContext() != null) {
                val context = currentContext()!!
                val isOmaRegistered = NfcUtils.isCardRegistered(context.issuedParam.label)
                ErrorDialogs.showErrorWithAlternate(
                    activity, error,
                    ChargeDialogReceivers(),
                    ClearAuthDialogListenerB(),
                    PointSelectRetryListener(1),
                    RakutenIdLoginListener(),
                    isOmaRegistered,
                    app.click.topmenu.ChargeDialogListener()
                )
            }
        }

        fun checkRakutenIdCharge(activity: TopPage, isMyPageSetupExecuted: Boolean) {
            val context = currentContext() ?: return
            val issuedParam = context.issuedParam
            val idToken = context.idToken
            val raCookie = context.raCookie
            val verificationOption = if (isMyPageSetupExecuted) CheckFlow.CheckOption.REGISTER_MY_PAGE_IF_NEEDED else CheckFlow.CheckOption.CHECK_ONLY
            val edyNo = issuedParam.label
            val idm = issuedParam.name
            CheckFlow.start(activity, edyNo, idm, idToken, raCookie, CheckFlow.CheckPurpose.RAKUTEN_ID_CHARGE, verificationOption) { statusWithError ->
                val result = statusWithError.data
                if (result != null) {
                    when (result) {
                        CheckFlow.CheckResult.SUCCESS -> {
                            ProgressDialogFragment.dismissIfShowing(activity)
                            val ctx = currentContext()
                            if (ctx != null) {
                                val record = ctx.issuedParam
                                // The screen depends on NfcUtils.isCardRegistered. A registered
                                // card gets a parameter that also carries applicationUpdated and
                                // isNoChargeSetting; any other card gets the card-based parameter,
                                // which carries neither. Both branches set count to 1001 and start
                                // for a result with the record's request code.
                                val seFlag = NfcUtils.isCardRegistered(record.label)
                                val chargeMethod = ctx.getChargeMethodResultBean
                                val isBeginner = ctx.isBeginner
                                if (seFlag) {
                                    val isApplicationUpdated = AppPrefs.PrefKey.APPLICATION_UPDATED_FLAG.getValue(activity) as Boolean?
                                    val uucCard = chargeMethod.uucCardChargeInfo
                                    val limitChargeAmt = uucCard.limitChargeAmt
                                    val isNoChargeSetting = chargeMethod.chargeMethodType == ChargeSetting.NO_CHARGE_SETTING
                                    val pageViewModel = activity.viewModel
                                    val token = pageViewModel.userAuthorizationViewModel.currentIdToken()
                                    // The c() value of the current token is the parameter's
                                    // constructor argument; with no token it is null.
                                    val accessToken = token?.c()
                                    val params = RakutenIdChargeTransition.Parameter(accessToken)
                                    params.brandCode = uucCard.brandCode
                                    params.cardLast4Digit = uucCard.cardLast4Digit
                                    params.limitChargeAmt = limitChargeAmt
                                    params.issuedParam = record
                                    params.isRakutenCard = uucCard.isRakutenCard
                                    record.count = 1001
                                    // The update flag is forced with !!, so a missing stored value
                                    // throws NullPointerException here instead of passing null on
                                    // as onCharge does.
                                    params.applicationUpdated = isApplicationUpdated!!
                                    params.isNoChargeSetting = isNoChargeSetting
                                    params.isBeginner = isBeginner
                                    val currentToken = userAuthorizationViewModel.currentIdToken()
                                    if (currentToken != null) {
                                        getPreferredUsername(currentToken)
                                    }
                                    val intent = Intent(activity, RakutenIdCharge::class.java)
                                    intent.putExtra("TRANSITION_PARAMETER", params)
                                    activity.startActivityForResult(intent, params.issuedParam.requestCode)
                                } else {
                                    val uucCard = chargeMethod.uucCardChargeInfo
                                    val limitChargeAmt = uucCard.limitChargeAmt
                                    val pageViewModel = activity.viewModel
                                    val token = pageViewModel.userAuthorizationViewModel.currentIdToken()
                                    val accessToken = token?.c()
                                    val params = CardRakutenIdChargeTransition.Parameter(accessToken)
                                    params.brandCode = uucCard.brandCode
                                    params.cardLast4Digit = uucCard.cardLast4Digit
                                    params.isRakutenCard = uucCard.isRakutenCard
                                    params.limitChargeAmt = limitChargeAmt
                                    params.issuedParam = record
                                    record.count = 1001
                                    params.isBeginner = isBeginner
                                    val currentToken = userAuthorizationViewModel.currentIdToken()
                                    if (currentToken != null) {
                                        getPreferredUsername(currentToken)
                                    }
                                    val intent = Intent(activity, CardRakutenIdCharge::class.java)
                                    intent.putExtra("TRANSITION_PARAMETER", params)
                                    activity.startActivityForResult(intent, params.issuedParam.requestCode)
                                }
                            }
                        }
                        CheckFlow.CheckResult.RSP_ID_MATCHED -> {
                            context.isRspIdMatched = true
                        }
                        else -> when (result) {
                            CheckFlow.CheckResult.MYPAGE_REGISTRATION_COMPLETE -> {
                                val message = activity.getString(2131756277)
                                Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
                            }
                            CheckFlow.CheckResult.REO_LINK_COMPLETE -> {
                                val message = activity.getString(2131756313)
                                Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
                            }
                            else -> {}
                        }
                    }
                } else {
                    val error = statusWithError.toError(activity)
                    val isLoginError = context.isRspIdMatched || error is DucServerError
                    if (isLoginError) {
                        showError(activity, error)
                    } else {
                        userAuthorizationViewModel.logout(CardDataErrorCallback(this@RakutenIdChargeHandler, activity, error))
                    }
                }
            }
        }

        fun currentContext(): RakutenCreditCardChargeOperationContext? {
            val context = operationContext.value as? RakutenCreditCardChargeOperationContext
            if (context == null) {
                val err = ContextError.UnexpectedContextError(getApplication<Application>())
                err.stackTraceToString()
                ErrorReporter.getInstance().report(err)
            }
            return context
        }

        /**
         * Keeps the page weakly, so after the page has been collected both callbacks do nothing
         * and leave any progress dialog in place.
         */
        inner class CardTokenListener(
            mActivity: WeakReference<TopPage>,
            issuedParam: ExtendedRecord
        ) : CardTokenSelector.TokenSelectionCallback {
            val mActivity: WeakReference<TopPage> = mActivity
            val issuedParam: BaseRecord = issuedParam

            /**
             * Several cards: copies the base record into a TokenListDetail with count 0, the card
             * list, the message stored as token, and the availability's value (null when no
             * availability is given). Then it removes the progress dialog and opens card
             * selection.
             */
            override fun onMultipleCards(cardList: ArrayList<ChargeGetCardTokenListResultBean.UucCardInfo>, message: String, availability: CreditCardAvailability?) {
                val page = mActivity.get()
                if (page != null) {
                    val params = TokenListState.TokenListDetail()
                    BaseRecord.copyFrom(issuedParam, params)
                    params.count = 0
                    params.cards = cardList
                    params.token = message
                    params.setType(availability?.value)
                    ProgressDialogFragment.dismissIfShowing(page)
                    ChargeConfigSelectCard.start(page, params)
                }
            }

            /**
             * One card: builds the config parameter from the card number, message, cards, the
             * credit-card charge type and availability. Then it opens the confirmation screen with
             * the given request code.
             */
            override fun onSingleCard(cardList: ArrayList<ChargeGetCardTokenListResultBean.UucCardInfo>, requestCode: Int, message: String, availability: CreditCardAvailability?) {
                val page = mActivity.get()
                if (page != null) {
                    val edyNo = issuedParam.label
                    val params = ChargeConfigModel.ChargeConfigParam(edyNo, message, cardList, ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE, availability)
                    ProgressDialogFragment.dismissIfShowing(page)
                    ChargeConfigInfoConfirm.launch(page, params, requestCode)
                }
            }
        }
    }

    /**
     * Works on SelectChargeSettingOperationContext, which startSelectChargeSetting stores.
     */
    inner class SelectChargeSettingHandler {
        fun showError(activity: TopPage, error: AppError) {
            ProgressDialogFragment.dismissIfShowing(activity)
            ErrorDialogs.showErrorDefault(
                activity, error,
                ShowChargeDialogListener(),
                CancelAuthorizationListener(),
                ChargeSettingLoginListener(),
                StartAuthClickListener(),
                null, true
            )
        }

        /**
         * Uses SELECT_CHARGE_SETTING with the default cookie. Unlike most handlers, it builds the
         * SUCCESS screen from the context captured before the check rather than reading it again.
         */
        fun checkSelectChargeSetting(activity: TopPage, isMyPageSetupExecuted: Boolean) {
            val context = currentContext() ?: return
            val issuedParam = context.issuedParam
            val idToken = context.idToken
            val verificationOption = if (isMyPageSetupExecuted) CheckFlow.CheckOption.REGISTER_MY_PAGE_IF_NEEDED else CheckFlow.CheckOption.CHECK_ONLY
            val edyNo = issuedParam.label
            val idm = issuedParam.name
            // The charge method result is captured here, so SUCCESS builds the detail from the
            // result that was stored when the setting flow began.
            val chargeMethodResult = context.getChargeMethodResultBean
            // raCookie は既定値のまま
            CheckFlow.startWithDefaultOption(
                activity, edyNo, idm, idToken,
                checkPurpose = CheckFlow.CheckPurpose.SELECT_CHARGE_SETTING,
                checkOption = verificationOption
            ) { statusWithError ->
                val result = statusWithError.data
                if (result != null) {
                    when (result) {
                        CheckFlow.CheckResult.SUCCESS -> {
                            ProgressDialogFragment.dismissIfShowing(activity)
                            val uucCardChargeInfo = chargeMethodResult.uucCardChargeInfo
                            val creditCardChargeInfo = chargeMethodResult.creditCardChargeInfo
                            val bankChargeInfo = chargeMethodResult.bankChargeInfo
                            val detail = ChargeMethodState.ChargeMethodDetail()
                            detail.name = issuedParam.name
                            detail.label = issuedParam.label
                            detail.sequence = issuedParam.sequence
                            detail.flags = issuedParam.flags
                            detail.cardInfo = chargeMethodResult.chargeMethodType
                            detail.uucCardChargeInfo = uucCardChargeInfo
                            detail.bankChargeInfo = bankChargeInfo
                            bankChargeInfo.conditionCode
                            detail.creditCardChargeInfo = creditCardChargeInfo
                            detail.chargeKind = creditCardChargeInfo.conditionCode
                            SelectChargeMethod.launchForResult(activity, detail)
                        }
                        CheckFlow.CheckResult.RSP_ID_MATCHED -> {
                            context.isRspIdMatched = true
                        }
                        else -> when (result) {
                            CheckFlow.CheckResult.MYPAGE_REGISTRATION_COMPLETE -> {
                                val message = activity.getString(2131756277)
                                Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
                            }
                            CheckFlow.CheckResult.REO_LINK_COMPLETE -> {
                                val message = activity.getString(2131756313)
                                Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
                            }
                            else -> {}
                        }
                    }
                } else {
                    val error = statusWithError.toError(activity)
                    val isLoginError = context.isRspIdMatched || error is DucServerError
                    if (isLoginError) {
                        showError(activity, error)
                    } else {
                        userAuthorizationViewModel.logout(ServiceRegistrationCallback(this@SelectChargeSettingHandler, activity, error))
                    }
                }
            }
        }

        fun currentContext(): SelectChargeSettingOperationContext? {
            val context = operationContext.value as? SelectChargeSettingOperationContext
            if (context == null) {
                val err = ContextError.UnexpectedContextError(getApplication<Application>())
                err.stackTraceToString()
                ErrorReporter.getInstance().report(err)
            }
            return context
        }

        /**
         * Stores the context with empty tokens and both flags false, then starts
         * CHARGE_SETTING_LOGIN with isRaCookie true. If another authorization is running, the
         * context is still replaced but no new authorization starts.
         */
        fun startSelectChargeSetting(issuedParam: BaseRecord, resultBean: ChargeGetChargeMethodResultBean, topPage: TopPage) {
            val context = SelectChargeSettingOperationContext(issuedParam, resultBean, "", "", false, false)
            operationContext.value = context
            startUserAuthorization(topPage, UserAuthOperation.CHARGE_SETTING_LOGIN, isRaCookie = true)
        }
    }

    /**
     * Starts card registration without touching operationContext or userAuthOperation.
     * CardRegistrationLambda receives the UnhandledAuthError instance, the page, the card details
     * and this view model, and is handed to fetchArtifactString.
     */
    fun startFeliCaLogin(topPage: TopPage, feliCaBean: CardDetails) {
        val operation = UnhandledAuthError()
        userAuthorizationViewModel.fetchArtifactString(CardRegistrationLambda(operation, topPage, feliCaBean, this))
    }

    fun fetchRawData(context: Context, completionHandler: (RawDataWithError<String>) -> Unit) {
        // the first commit's AuthResultCallbackHandler updates isLoggedIn before the conversion runs
        @Suppress("UNCHECKED_CAST")
        userAuthorizationViewModel.createSession(AuthResultCallbackHandler(this, context) { resultDataWhenSuccess ->
            val convertData = UserAuthIdProvider(this)
            val data = resultDataWhenSuccess.data
            val rawDataWithError = if (data != null) {
                RawDataWithError(convertData.invoke(data), null)
            } else {
                RawDataWithError<String>(resultDataWhenSuccess.toError(context))
            }
            completionHandler(rawDataWithError)
        } as (DataWithError<ResultDataWhenSuccess?>) -> Unit)
    }

    /**
     * Maps an async result onto isLoggedIn. Null gives false and success gives true. A failure
     * gives false only when ErrorChecker.shouldClearSession says so; otherwise the previous value
     * stays. Example: the value is true, then a failure that does not clear the session arrives,
     * and it stays true.
     */
    fun updateLoginStatus(context: Context, dataWithError: AsyncResult<*>?) {
        val liveData = isLoggedIn
        if (dataWithError != null) {
            if (dataWithError.isSuccess()) {
                liveData.value = true
            } else {
                val error = dataWithError.toError(context)
                val isAuthError = ErrorChecker.shouldClearSession(error)
                if (isAuthError) {
                    liveData.value = false
                }
            }
        } else {
            liveData.value = false
        }
        Objects.toString(liveData.value)
    }

    /**
     * Builds a record from the stored card, with the pair's second element as label and its first
     * as name. It shows the loading dialog and requests the charge method with ALL_CHARGE_INFO.
     * ChargeMethodResultHandler gets a fresh SelectChargeSettingHandler, this view model, the page
     * and the record; no context is stored here.
     */
    fun startChargeSettingCheck(topPage: TopPage) {
        val userInfo = CardInfoFlow.loadPair(topPage)

        val issuedParam = BaseRecord()
        issuedParam.label = userInfo.second as String
        issuedParam.name = userInfo.first as String

        val handler = SelectChargeSettingHandler()
        topPage.showLoadingDialog()
        val callback = ChargeMethodResultHandler(handler, this, topPage, issuedParam)
        // The callback is typed on the request and result beans, and the two trailing nulls are
        // passed positionally to getChargeMethod.
        BankChargeRequester.getChargeMethod(
            topPage,
            ActivityResultCallback<jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeGetChargeMethodRequestBean, jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean, TopPage>(topPage, callback, null),
            issuedParam.label,
            issuedParam.name,
            ChargeSetting.ALL_CHARGE_INFO,
            null,
            null
        )
    }

    /** The charge-setting action of an error dialog: the same check as [startChargeSettingCheck]. */
    fun openChargeSetting(topPage: TopPage) {
        startChargeSettingCheck(topPage)
    }

    /** The re-login action of an error dialog: the member logs in to My Page again ([startMyPageLogin]). */
    fun reLogin(topPage: TopPage) {
        startMyPageLogin(topPage)
    }

    /**
     * マイページログインを実行する。
     */
    fun startMyPageLogin(topPage: TopPage) {
        val userInfo = CardInfoFlow.loadPair(topPage)
        val edyNo = userInfo.second as String
        val idm = userInfo.first as String

        // The context starts with an empty idToken and the flag false; MyPageLoginHandler's check
        // reads it back.
        val context = MyPageLoginOperationContext(edyNo, idm, "", false)
        operationContext.value = context

        // MYPAGE_LOGIN shows the loading dialog through showProgress, so the dialog appears only
        // when authorization actually starts.
        startUserAuthorization(topPage, UserAuthOperation.MYPAGE_LOGIN, showProgress = true)
    }

    /**
     * ポイントチャージ操作をしたらログインを実行する。
     */
    fun startPointChargeLogin(topPage: TopPage, edyNo: String) {
        val shareInfo = ApplicationShareInfo.getInstance()
        // The share-info entry is forced with !!, so an unknown card number throws here, whereas
        // startCardCharge simply returns. The idm is the entry's idm converted to hex.
        val entry = shareInfo.getEntry(edyNo)
        val idm = AppUtils.toHex(entry!!.details.idm)
        // The loading dialog is shown here directly rather than through showProgress, so it
        // appears even when startUserAuthorization declines to start.
        topPage.showLoadingDialog()

        // token and raCookie keep their "" defaults; startPointCharge later copies token into the
        // parameters.
        val context = PointChargeOperationContext(edyNo, idm!!)
        operationContext.value = context

        startUserAuthorization(topPage, UserAuthOperation.POINT_CHARGE_LOGIN)
    }

    /**
     * The active-point check's result (ActivePointCheckListener, the page's activePointParams set): the point
     * charge that waited for it (CardInfoFlow.pointChargeParams) opens with the card's programme status.
     */
    fun showActivePoint(topPage: TopPage, requestCode: Int, status: ActivePointStatus) {
        // Returns when no point charge is waiting. The pending params are cleared before the
        // charge screen opens, so a second result for the same wait finds null and opens nothing.
        val params = topPage.logic.pointChargeParams ?: return
        topPage.logic.pointChargeParams = null
        topPage.hideProgress()
        startPointCharge(topPage, params, status)
    }

    /**
     * ポイントチャージ画面へ遷移する。
     */
    fun startPointCharge(
        topPage: TopPage,
        pointChargeContext: ChargeNavigation.ChargeNavigationParams,
        pointStatus: ActivePointStatus,
    ) {
        // Builds the point-charge web view parameters from the current ID token (its preferred
        // username, its a field and its c() value), the stored point-charge context, the local
        // card record and the given status. It then starts the screen without expecting a result.
        val idTokenObj = userAuthorizationViewModel.currentIdToken()
        val preferredUsername = if (idTokenObj != null) getPreferredUsername(idTokenObj) else null
        val idToken = userAuthorizationViewModel.currentIdToken()?.a
        val displayName = pointChargeContext.displayName
        val token = userAuthorizationViewModel.currentIdToken()?.c()
        val appCtx = topPage.applicationContext
        val params = PointChargeTransition.Parameter(token)
        // A hard cast: an absent context, or one of another type, throws here, whereas the
        // handlers' currentContext only reports the problem.
        val chargeTarget = operationContext.value as PointChargeOperationContext

        val edyNo = chargeTarget.edyNo
        val dbHelper = AppDatabaseHelper.getInstance(appCtx)
        // Looks up the card's local database record; its idm is read below without a null check.
        val edyInfo = EdyInfoDao.findOne(dbHelper, edyNo, null)
        val isCardRegistered = NfcUtils.isCardRegistered(edyNo)
        // Only cards that NfcUtils does not report as registered set maskedIdm, from a null-safe
        // comparison of the server-side idm with a fixed string. The card info and its map entry
        // are forced with !!. Registered cards keep the parameter's default.
        if (!isCardRegistered) {
            val remoteIdm = topPage.pageModel.cardInfo!!.nfcCardInfoMap[edyNo]!!.idm
            params.maskedIdm = AppUtils.equalsNullSafe("9999999999999999", remoteIdm)
        }
        params.edyNo = edyNo
        // idm comes from the local database record, while targetIdm is the hex idm that
        // startPointChargeLogin stored.
        params.idm = edyInfo.idm
        params.targetIdm = chargeTarget.idm
        params.idToken = idToken
        params.displayName = displayName
        params.preferredUsername = preferredUsername
        params.token = chargeTarget.token
        params.pointStatus = pointStatus
        val intent = Intent(topPage, PointChargeCustomWebView::class.java)
        // Every screen this class opens with parameters uses the same "TRANSITION_PARAMETER" extra
        // key.
        intent.putExtra("TRANSITION_PARAMETER", params)
        topPage.startActivity(intent)
    }

    /**
     * ユーザ認証を開始する。認証中の操作があれば実行しない。
     */
    fun startUserAuthorization(
        topPage: TopPage,
        operation: UserAuthOperation,
        showProgress: Boolean = false,
        isRaCookie: Boolean = false,
    ) {
        // Callers store their context before calling this method, so a declined start still leaves
        // the new context in operationContext. The operation is recorded before authorization
        // begins. isRaCookie true calls authenticate; false calls startRaCookieMediation.
        val liveData = userAuthOperation
        if (liveData.value != UserAuthOperation.NONE) {
            Objects.toString(liveData.value)
        } else {
            if (showProgress) {
                topPage.showLoadingDialog()
            }
            liveData.value = operation
            if (isRaCookie) {
                userAuthorizationViewModel.authenticate(topPage)
            } else {
                userAuthorizationViewModel.startRaCookieMediation(topPage)
            }
        }
    }

    fun startEdyLogin(
        topPage: TopPage,
        edyNo: String,
        idm: String,
        idToken: String,
        onFailure: (TopPage) -> Unit,
    ) {
        // Starts a login for the given card without touching operationContext or
        // userAuthOperation. ChargeRequestAction takes idm first, then edyNo and idToken.
        // CookieResultHandler receives it along with the same values and onFailure, and is handed
        // to fetchArtifactString.
        val requestAction = ChargeRequestAction(idm, edyNo, idToken)
        userAuthorizationViewModel.fetchArtifactString(CookieResultHandler(
            this,
            topPage,
            edyNo,
            idm,
            idToken,
            requestAction,
            onFailure
        ))
    }

    /**
     * Context for the bank auto-charge setting flow. All fields are var, and the check changes
     * isRspIdMatched in place on the stored object.
     */
    data class BankAutoChargeSettingOperationContext(
        var issuedParam: BaseRecord,
        var getChargeMethodResultBean: ChargeGetChargeMethodResultBean,
        var idToken: String,
        var raCookie: String,
        var isBeginner: Boolean,
        var isRspIdMatched: Boolean
    ) : Serializable

    /**
     * Bank charge context; its record is an ExtendedRecord, whereas the auto-charge contexts keep
     * a BaseRecord.
     */
    data class BankChargeOperationContext(
        var issuedParam: ExtendedRecord,
        var getChargeMethodResultBean: ChargeGetChargeMethodResultBean,
        var idToken: String,
        var raCookie: String,
        var isBeginner: Boolean,
        var isRspIdMatched: Boolean
    ) : Serializable

    /**
     * Bank charge setting context. It keeps no charge method result, because onChargeConfirmed
     * builds it from the record and empty strings alone.
     */
    data class BankChargeSettingOperationContext(
        var issuedParam: ExtendedRecord,
        var idToken: String,
        var raCookie: String,
        var isRspIdMatched: Boolean
    ) : Serializable

    /**
     * Same fields as the point-charge context except raCookie, plus isBeginner; all are var, and
     * the card number and idm are plain strings.
     */
    data class EdyToCashOperationContext(
        var edyNo: String,
        var idm: String,
        var token: String,
        var isBeginner: Boolean,
        var isRspIdMatched: Boolean,
    ) : Serializable

    /**
     * ユーザ操作中の情報を保持する。
     */
    data class MyPageLoginOperationContext(
        var edyNo: String,
        var idm: String,
        var idToken: String,
        var isRspIdMatched: Boolean
    ) : Serializable

    /**
     * ユーザ操作中の情報を保持する。
     */
    data class PointChargeOperationContext(
        val edyNo: String = "",
        val idm: String = "",
        val token: String = "",
        val raCookie: String = "",
        val isRspIdMatched: Boolean = false
    ) : Serializable

    /**
     * Context for the credit-card auto-charge setting flow, with the same fields as the bank one.
     */
    data class RakutenCreditCardAutoChargeSettingOperationContext(
        var issuedParam: BaseRecord,
        var getChargeMethodResultBean: ChargeGetChargeMethodResultBean,
        var idToken: String,
        var raCookie: String,
        var isBeginner: Boolean,
        var isRspIdMatched: Boolean
    ) : Serializable

    /**
     * Credit-card charge context: the record, the result and isBeginner are fixed at creation,
     * while the three token strings, exchangeToken among them, and the flag can change.
     */
    data class RakutenCreditCardChargeOperationContext(
        val issuedParam: ExtendedRecord,
        val getChargeMethodResultBean: ChargeGetChargeMethodResultBean,
        var idToken: String,
        var exchangeToken: String,
        var raCookie: String,
        val isBeginner: Boolean,
        var isRspIdMatched: Boolean
    ) : Serializable

    /**
     * Select-charge-setting context: exchangeToken and isBeginner sit beside the usual record,
     * result and token fields, and startSelectChargeSetting creates it with both flags false.
     */
    data class SelectChargeSettingOperationContext(
        var issuedParam: BaseRecord,
        var getChargeMethodResultBean: ChargeGetChargeMethodResultBean,
        var idToken: String,
        var exchangeToken: String,
        var isBeginner: Boolean,
        var isRspIdMatched: Boolean
    ) : Serializable
}
