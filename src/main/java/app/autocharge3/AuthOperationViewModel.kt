/*
 * Runs a login-gated auto-charge setup and the account check that follows it.
 * AuthOperationViewModel keeps the pending OperationType and a Serializable operation context in
 * SavedStateHandle, so both are restored when the process is recreated. startOperation records the
 * type and hands control to UserAuthorizationViewModel, which must be assigned first.
 * CreditCardOperation and BankOperation each read their own context type from that shared
 * LiveData, run CheckFlow with the stored card and token data, and open the matching setup screen
 * on SUCCESS. On failure they show an error dialog, and they log out first unless the RSP id
 * already matched or the error is a DucServerError.
 */
package app.autocharge3

import app.charge.NfcUtils
import app.error.AppError
import app.error.ContextError
import point.model.PointListHolder
import app.autocharge.AutoChargeFlow
import app.dialog.ProgressDialogFragment
import app.dialog2.SerializableDialogButtonListener
import app.mypage.flow.CheckFlow
import errordialog.ErrorDialogs
import app.model2.BaseRecord
import android.app.Application
import android.content.DialogInterface
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.common.activity.InternalBrowser
import jp.belvevio.edyapp.android.common.network.servers.gateway.DucServerError
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean
import jp.belvevio.edyapp.android.view.autocharge.AutoChargeSetting
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.SelectChargeMethod
import jp.belvevio.edyapp.android.view.point.PointSelect
import model.DetailHolder
import app.auth2.getPreferredUsername
import app.auth3.UserAuthorizationViewModel
import charge.state.ChargeMethodState
import java.io.Serializable
import java.util.Objects

/**
 * Dialog listeners reach this ViewModel again through browser.viewModel, so any state that must
 * outlive a dialog belongs in operationType and operationContext, not in the short-lived operation
 * objects.
 */
class AuthOperationViewModel(application: Application, state: SavedStateHandle) :
    AndroidViewModel(application) {
    /**
     * Acts as a lock: NONE means idle, and any other value makes startOperation ignore new
     * requests. No code in this file sets it back to NONE.
     */
    val operationType: MutableLiveData<OperationType> = state.getLiveData(
        Contexts.USER_AUTH_OPERATION,
        OperationType.NONE,
    )

    /**
     * Holds either a CreditCardOperation.OperationContext or a BankOperation.OperationContext.
     * Each operation casts it with as? and treats the wrong type the same as an absent value. Code
     * in this file only reads it and changes the stored object in place.
     */
    val operationContext: MutableLiveData<Serializable?> = state.getLiveData(
        Contexts.OPERATION_CONTEXT,
        null as Serializable?,
    )

    /**
     * Must be assigned before startOperation runs and before any execute callback reaches its
     * error branch; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var userAuthorizationViewModel: UserAuthorizationViewModel

    enum class OperationType {
        NONE,
        RAKUTEN_CREDIT_CARD_AUTO_CHARGE_SETTING_LOGIN,
        BANK_AUTO_CHARGE_SETTING_LOGIN,
    }

    /**
     * These are the SavedStateHandle keys; renaming one means a value saved under the old key is
     * not found on restore.
     */
    object Contexts {
        const val USER_AUTH_OPERATION: String = "USER_AUTH_OPERATION"
        const val OPERATION_CONTEXT: String = "OPERATION_CONTEXT"
    }

    /**
     * Shows the progress dialog, records the type, then either starts a fresh authentication
     * (fromNewLogin) or tries cookie mediation on an existing session. Example: while
     * operationType is BANK_AUTO_CHARGE_SETTING_LOGIN, a call for any type returns at once without
     * showing a dialog.
     */
    fun startOperation(browser: InternalBrowser, operation: OperationType, fromNewLogin: Boolean) {
        // Another operation is still running; ignore the new one.
        if (this.operationType.value != OperationType.NONE) {
            Objects.toString(this.operationType.value)
            return
        }
        browser.showCustomDialog()
        operationType.value = operation
        if (fromNewLogin) {
            userAuthorizationViewModel.authenticate(browser)
        } else {
            userAuthorizationViewModel.startRaCookieMediation(browser)
        }
    }

    class Operations {
        /**
         * Holds only the ViewModel reference, so a new instance can be created at any time and
         * still sees the same stored context.
         */
        class CreditCardOperation(
            val viewModel: AuthOperationViewModel,
        ) {

            /**
             * raCookie is nullable here, but execute unwraps it with !!, so execute needs a
             * context that carries a cookie.
             */
            data class OperationContext(
                var issuedParameter: BaseRecord,
                var getChargeMethodResultBean: ChargeGetChargeMethodResultBean,
                var idToken: String,
                var raCookie: String?,
                var isRspIdMatched: Boolean = false
            ) : Serializable

            /** The stored context, as the dialog listeners read it. */
            fun currentContext(): OperationContext? = operationContext

            // Reports an error when no context of this type is stored.
            val operationContext: OperationContext?
                get() {
                    val raw = viewModel.operationContext.value
                    // A missing value and a BankOperation context both give null from as?, so both
                    // take the error branch below.
                    val operationContext = raw as? OperationContext
                    if (operationContext == null) {
                        val e = ContextError.UnexpectedContextError(viewModel.getApplication<Application>())
                        applyResult(e, "throwable", e, e)
                    }
                    // Returns null after reporting the error, so callers such as execute can stop
                    // with ?: return.
                    return operationContext
                }

            companion object {
                fun showResult(operation: CreditCardOperation, browser: InternalBrowser, e: AppError) {
                    // The progress dialog is dismissed first so the error dialog is not left under
                    // it.
                    ProgressDialogFragment.dismissIfShowing(browser)
                    ErrorDialogs.showErrorWithActions(
                        browser,
                        e,
                        BrowserDialogConfirmListener(),
                        RetryAction(1),
                        PointSelectDialogListener(0),
                        BankAutoChargeLoginListener(),
                        EdyNumberDucListener(),
                    )
                }
            }

            /**
             * Runs CheckFlow for the stored card with purpose REO. isMyPageAutomaticCreate picks
             * REGISTER_MY_PAGE_IF_NEEDED instead of CHECK_ONLY. issuedParameter must hold an Edy
             * number and an IDm, because the !! calls throw otherwise.
             */
            fun execute(browser: InternalBrowser, isMyPageAutomaticCreate: Boolean) {
                val operationContext = this.operationContext ?: return
                CheckFlow.start(
                    browser,
                    operationContext.issuedParameter.getEdyNo()!!,
                    operationContext.issuedParameter.getIdm()!!,
                    operationContext.idToken,
                    operationContext.raCookie!!,
                    CheckFlow.CheckPurpose.REO,
                    if (isMyPageAutomaticCreate) {
                        CheckFlow.CheckOption.REGISTER_MY_PAGE_IF_NEEDED
                    } else {
                        CheckFlow.CheckOption.CHECK_ONLY
                    },
                ) { rawData ->
                    val result = rawData.data
                    // Non-null data is a step result; null data means an error. The isRspIdMatched
                    // flag set by RSP_ID_MATCHED is read only when a later invocation of this
                    // lambda carries an error.
                    if (result != null) {
                        when (result) {
                            CheckFlow.CheckResult.SUCCESS -> {
                                ProgressDialogFragment.dismissIfShowing(browser)
                                // The context is read again instead of reusing the captured one,
                                // so a context that was replaced while the check ran is the one
                                // passed on. If the context was removed, nothing is launched and
                                // the getter reports the error.
                                val operationContext = this@CreditCardOperation.operationContext
                                if (operationContext != null) {
                                    AutoChargeFlow.launchChargeSetup(
                                        browser,
                                        operationContext.issuedParameter,
                                        operationContext.getChargeMethodResultBean,
                                    )
                                }
                            }

                            CheckFlow.CheckResult.REO_LINK_COMPLETE -> {
                                Toast.makeText(
                                    browser,
                                    browser.getString(R.string.member_linkage_completed),
                                    Toast.LENGTH_LONG,
                                ).show()
                            }

                            CheckFlow.CheckResult.MYPAGE_REGISTRATION_COMPLETE -> {
                                Toast.makeText(
                                    browser,
                                    browser.getString(R.string.member_register_completed),
                                    Toast.LENGTH_LONG,
                                ).show()
                            }

                            CheckFlow.CheckResult.RSP_ID_MATCHED -> {
                                // Changes the captured object, which is the instance held in
                                // operationContext unless that value was replaced in the meantime.
                                operationContext.isRspIdMatched = true
                            }

                            else -> {}
                        }
                    } else {
                        val e = rawData.toAppError(browser)
                        // Worked cases: RSP id already matched, or a DucServerError, shows the
                        // dialog directly. Any other error before a match logs the user out first
                        // and shows the dialog from the logout callback.
                        if (operationContext.isRspIdMatched ||
                            e is DucServerError
                        ) {
                            showResult(this, browser, e)
                        } else {
                            viewModel.userAuthorizationViewModel.logout {
                                showResult(
                                    operation = this,
                                    browser = browser,
                                    e = e,
                                )
                            }
                        }
                    }
                }
            }
        }

        /**
         * Follows the same flow as CreditCardOperation for bank auto-charge, but uses a different
         * CheckPurpose, requires a non-null cookie, opens AutoChargeSetting on success and offers
         * alternate actions in its error dialog.
         */
        class BankOperation(
            val viewModel: AuthOperationViewModel,
        ) {

            /**
             * This is a separate type from the credit-card context and also carries exchangeToken,
             * so as? in each operation rejects the other's context.
             */
            data class OperationContext(
                var issuedParameter: BaseRecord,
                var getChargeMethodResultBean: ChargeGetChargeMethodResultBean,
                var idToken: String,
                var exchangeToken: String,
                var raCookie: String,
                var isRspIdMatched: Boolean = false
            ) : Serializable

            // Reports an error when no context of this type is stored.
            fun getOperationContext(): OperationContext? {
                // getValue() reads the current LiveData value without registering an observer.
                val raw = this.viewModel.operationContext.getValue()
                val operationContext = raw as? OperationContext
                if (operationContext == null) {
                    val e = ContextError.UnexpectedContextError(viewModel.getApplication<Application>())
                    applyResult(e, "throwable", e, e)
                }
                return operationContext
            }

            companion object {
                /**
                 * Builds an error dialog whose buttons lead back into the flows. Each anonymous
                 * listener is Serializable and finds the ViewModel through the activity it
                 * receives, not through captured variables, so it still works after the dialog is
                 * restored. When no bank context is stored, the getter reports the error and no
                 * dialog is shown.
                 */
                fun showResult(operation: BankOperation, browser: InternalBrowser, e: AppError) {
                    ProgressDialogFragment.dismissIfShowing(browser)
                    val operationContext = operation.getOperationContext()
                    if (operationContext != null) {
                        val issuedParameter = operationContext.issuedParameter
                        val isCardRegistered =
                            NfcUtils.isCardRegistered(issuedParameter.getEdyNo())
                        ErrorDialogs.showErrorWithAlternate(
                            browser,
                            e,
                            object : Serializable, SerializableDialogButtonListener<FragmentActivity> {
                                // Retry path: shows progress again and reruns the bank check with
                                // MyPage registration enabled.
                                public override fun onButtonClick(activity: FragmentActivity, dialog: DialogInterface) {
                                    val browser = activity as InternalBrowser
                                    browser.showCustomDialog()
                                    val authOperationViewModel = browser.viewModel
                                    val operation = BankOperation(authOperationViewModel)
                                    operation.execute(browser, true)
                                }
                            },
                            RetryAction(1),
                            object : Serializable, SerializableDialogButtonListener<FragmentActivity> {
                                // Opens point selection for this card, passing the Edy number as
                                // code and the IDm as label.
                                public override fun onButtonClick(activity: FragmentActivity, dialog: DialogInterface) {
                                    val auto = activity as InternalBrowser
                                    val authOperationViewModel = auto.viewModel
                                    val bankOperation = BankOperation(authOperationViewModel)
                                    val operationContext = bankOperation.getOperationContext()
                                    if (operationContext != null) {
                                        val pointListInfo =
                                            PointListHolder.PointListInfo()
                                        pointListInfo.code = operationContext.issuedParameter.getEdyNo()
                                        pointListInfo.label =
                                            operationContext.issuedParameter.getIdm()
                                        PointSelect.launch(auto, pointListInfo)
                                    }
                                }
                            },
                            object : Serializable, SerializableDialogButtonListener<FragmentActivity> {
                                // Switches to the credit-card login with a fresh authentication;
                                // startOperation still ignores the request while operationType is
                                // not NONE.
                                public override fun onButtonClick(activity: FragmentActivity, dialog: DialogInterface) {
                                    val browser = activity as InternalBrowser
                                    browser.viewModel.startOperation(
                                        browser,
                                        OperationType.RAKUTEN_CREDIT_CARD_AUTO_CHARGE_SETTING_LOGIN,
                                        true,
                                    )
                                }
                            },
                            isCardRegistered,
                            object : Serializable, SerializableDialogButtonListener<FragmentActivity> {
                                // Copies the card identity and all three charge-info blocks into a
                                // ChargeMethodDetail and opens charge-method selection for a
                                // result. chargeKind is taken from the credit-card info's
                                // condition code.
                                public override fun onButtonClick(activity: FragmentActivity, dialog: DialogInterface) {
                                    val browser = activity as InternalBrowser
                                    val authOperationViewModel = browser.viewModel
                                    val bankOperation = BankOperation(authOperationViewModel)
                                    val operationContext = bankOperation.getOperationContext()
                                    if (operationContext != null) {
                                        val issued = operationContext.issuedParameter
                                        val chargeMethodResultBean = operationContext.getChargeMethodResultBean
                                        val uucCardChargeInfo =
                                            chargeMethodResultBean.getUucCardChargeInfo()
                                        val creditCardChargeInfo =
                                            chargeMethodResultBean.getCreditCardChargeInfo()
                                        val bankChargeInfo =
                                            chargeMethodResultBean.getBankChargeInfo()
                                        val detail =
                                            ChargeMethodState.ChargeMethodDetail()
                                        detail.idm = issued.getIdm()
                                        detail.edyNo = issued.getEdyNo()
                                        detail.sequence = issued.sequence
                                        detail.flags = issued.flags
                                        detail.cardInfo = chargeMethodResultBean.getChargeMethodType()
                                        detail.uucCardChargeInfo = uucCardChargeInfo
                                        detail.bankChargeInfo = bankChargeInfo
                                        bankChargeInfo.getConditionCode()
                                        detail.creditCardChargeInfo = creditCardChargeInfo
                                        detail.chargeKind = creditCardChargeInfo.getConditionCode()
                                        SelectChargeMethod.launchForResult(browser, detail)
                                    }
                                }
                            },
                        )
                    }
                }
            }

            /**
             * Works like CreditCardOperation.execute, but on SUCCESS it builds a DetailBody and
             * opens AutoChargeSetting instead.
             */
            fun execute(browser: InternalBrowser, isMyPageAutomaticCreate: Boolean) {
                val operationContext = this.getOperationContext() ?: return
                CheckFlow.start(
                    browser,
                    operationContext.issuedParameter.getEdyNo()!!,
                    operationContext.issuedParameter.getIdm()!!,
                    operationContext.idToken,
                    operationContext.raCookie,
                    CheckFlow.CheckPurpose.RAKUTEN_ID_CHARGE,
                    if (isMyPageAutomaticCreate)
                        CheckFlow.CheckOption.REGISTER_MY_PAGE_IF_NEEDED
                    else
                        CheckFlow.CheckOption.CHECK_ONLY,
                ) { rawData ->
                    val result: CheckFlow.CheckResult? = rawData.data
                    if (result != null) {
                        when (result) {
                            CheckFlow.CheckResult.SUCCESS -> {
                                ProgressDialogFragment.dismissIfShowing(browser)
                                val operationContext = this@BankOperation.getOperationContext()
                                if (operationContext != null) {
                                    val detailBody = DetailHolder.DetailBody()
                                    // The card record fields are copied first; the following lines
                                    // set only the fields that come from the charge-method result
                                    // and the login.
                                    BaseRecord.copyFrom(operationContext.issuedParameter, detailBody)
                                    val chargeMethodResultBean =
                                        operationContext.getChargeMethodResultBean
                                    detailBody.info = chargeMethodResultBean.getChargeMethodType()
                                    val userAuthorizationViewModel =
                                        this@BankOperation.viewModel.userAuthorizationViewModel
                                    val currentIdToken = userAuthorizationViewModel.currentIdToken()
                                    // Uses the username from the current ID token, not the idToken
                                    // stored in the context, and sets null when no token is held.
                                    detailBody.title =
                                        if (currentIdToken != null) getPreferredUsername(
                                            currentIdToken
                                        ) else null
                                    detailBody.flag =
                                        chargeMethodResultBean.getUucCardChargeInfo().isInitialLocked
                                    detailBody.count = 0
                                    AutoChargeSetting.start(browser, detailBody)
                                }
                            }
                            CheckFlow.CheckResult.REO_LINK_COMPLETE -> {
                                Toast.makeText(
                                    browser,
                                    browser.getString(R.string.member_linkage_completed),
                                    Toast.LENGTH_LONG,
                                ).show()
                            }

                            CheckFlow.CheckResult.MYPAGE_REGISTRATION_COMPLETE -> {
                                Toast.makeText(
                                    browser,
                                    browser.getString(R.string.member_register_completed),
                                    Toast.LENGTH_LONG,
                                ).show()
                            }

                            CheckFlow.CheckResult.RSP_ID_MATCHED -> {
                                operationContext.isRspIdMatched = true
                            }

                            else -> {}
                        }
                    } else {
                        val e = rawData.toAppError(browser)
                        // Same rule as the credit-card case: logout is skipped once the RSP id
                        // matched or when the error is a DucServerError.
                        if (operationContext.isRspIdMatched ||
                            e is DucServerError
                        ) {
                            showResult(this, browser, e)
                        } else {
                            this.viewModel.userAuthorizationViewModel.logout {
                                showResult(this, browser, e)
                            }
                        }
                    }
                }
            }
        }
    }
}
