/*
 * Holds the auto-charge setting screen's authentication state and runs the two link-check flows
 * that follow a login. startOperation records which AuthOperation is in progress in
 * SavedStateHandle-backed LiveData and starts authentication. The flow classes read the retry
 * arguments saved under OPERATION_CONTEXT, call CheckFlow.start and, on SUCCESS, open the next
 * setting screen. On errors they either log out first or go straight to an error dialog whose
 * buttons include the listener classes in this package. Those listeners build a new flow from the
 * activity's view model to retry or branch off.
 */
package app.autocharge2

import android.app.Application
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import app.auth2.getPreferredUsername
import app.auth3.UserAuthorizationViewModel
import app.autocharge.AutoChargeFlow
import model.DetailHolder
import app.charge.NfcUtils
import app.dialog.ProgressDialogFragment
import app.error.AppError
import app.error.ContextError
import app.autocharge3.applyResult
import app.model2.BaseRecord
import app.mypage.flow.CheckFlow
import errordialog.ErrorDialogs
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.common.network.servers.gateway.DucServerError
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean
import jp.belvevio.edyapp.android.view.autocharge.AutoChargeSetting
import jp.belvevio.edyapp.android.view.autocharge.SelectAutoChargeSettingCancel
import r10.one.auth.idtoken.IDToken
import java.io.Serializable

/**
 * 自動チャージ設定ViewModel
 */
internal class AutoChargeViewModel(application: Application, state: SavedStateHandle) :
    AndroidViewModel(application) {

    /**
     * 操作種別
     */
    internal enum class AuthOperation {
        /**
         * Default value of operationState; any other value makes startOperation ignore new
         * requests.
         */
        NONE,
        RAKUTEN_CREDIT_CARD_AUTO_CHARGE_SETTING_LOGIN, //楽天カードによる自動チャージ登録
        BANK_AUTO_CHARGE_SETTING_LOGIN, //銀行口座による自動チャージ登録
    }

    /**
     * Must be assigned before startOperation or any flow runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var userAuthorizationViewModel: UserAuthorizationViewModel

    /**
     * Backed by SavedStateHandle under this key, so the value is kept in the saved state and
     * starts as NONE.
     */
    internal val operationState = state.getLiveData("USER_AUTH_OPERATION", AuthOperation.NONE)
    /**
     * Shared slot for the retry arguments of both flows; it is typed Serializable?, and each flow
     * casts it to its own OperationContext class.
     */
    internal val operationContext = state.getLiveData<Serializable?>("OPERATION_CONTEXT", null)

    //ユーザー認証を伴う操作を開始する。操作中の場合は新しい操作を受け付けない
    internal fun startOperation(
        selectAutoChargeSetting: SelectAutoChargeSettingCancel,
        operation: AuthOperation,
        isStandardLogin: Boolean
    ) {
        // While an operation is recorded, a second call returns before any dialog or
        // authentication, so only one login runs at a time.
        if (operationState.value != AuthOperation.NONE) {
            return
        }
        selectAutoChargeSetting.showConfirmDialog()
        // The operation is recorded before authenticate is called, so it is already set when
        // authentication begins.
        operationState.value = operation

        if (isStandardLogin) {
            userAuthorizationViewModel.authenticate(selectAutoChargeSetting)
        } else {
            // The non-standard path passes two false flags and asks only for the EXCHANGE_TOKEN
            // login token type; DialogClickListener uses this path.
            userAuthorizationViewModel.authenticate(selectAutoChargeSetting, false, false, setOf(UserAuthorizationViewModel.LoginTokenType.EXCHANGE_TOKEN))
        }
    }


    /**
     * 自動チャージ設定フロー
     */
    internal class AutoChargeOperations {
        /**
         * 楽天ID連携確認→自動チャージ設定フロー
         */
        internal class RakutenChargeFlow(private val viewModel: AutoChargeViewModel) {
            /**
             * フローをリトライするための引数
             */
            internal data class OperationContext(
                val issuedParameter: BaseRecord,
                val getChargeMethodResultBean: ChargeGetChargeMethodResultBean,
                var idToken: String,
                var raCookie: String,
                var isRspIdMatched: Boolean = false
            ) : Serializable

            /**
             * Returns the saved arguments only if the slot holds this flow's OperationContext. A
             * missing value, or an EdyLinkFlow context, gives null, and every null result also
             * records an UnexpectedContextError through applyResult.
             */
            fun getOperationContext(): OperationContext? {
                val context = viewModel.operationContext.value as? OperationContext
                if (context == null) {
                    //保存された操作状態が取得できない場合はエラーとして記録する
                    ContextError.UnexpectedContextError(viewModel.getApplication()).let { applyResult(it, "throwable", it, it) }
                }
                return context
            }

            /**
             * 連携状態の確認を実行し、結果に応じて自動チャージ設定画面へ遷移する
             */
            internal fun execute(cancel: SelectAutoChargeSettingCancel, isChargeMyPageRegister: Boolean) {
                // Returns early when nothing is saved. The next line reads the slot again, and
                // edyNo and idm must be non-null, or the !! throws NullPointerException.
                if (getOperationContext() == null) return
                val context = getOperationContext()!!
                // Checks the link for RAKUTEN_ID_CHARGE. With isChargeMyPageRegister true, as
                // ChargeConfirmListener passes, the check may also register My Page; otherwise it
                // only checks.
                CheckFlow.start(
                    cancel,
                    context.issuedParameter.edyNo!!,
                    context.issuedParameter.idm!!,
                    context.idToken,
                    context.raCookie,
                    CheckFlow.CheckPurpose.RAKUTEN_ID_CHARGE,
                    if (isChargeMyPageRegister) CheckFlow.CheckOption.REGISTER_MY_PAGE_IF_NEEDED else CheckFlow.CheckOption.CHECK_ONLY
                ) { statusWithError ->
                    val status = statusWithError.data
                    // Null data means the check failed, and the else branch turns the result into
                    // an AppError.
                    if (status != null) {
                        // Result values not listed here are ignored.
                        when (status) {
                            CheckFlow.CheckResult.SUCCESS -> {
                                ProgressDialogFragment.dismissIfShowing(cancel)
                                // The context is read again rather than reusing the captured one,
                                // so the launch uses whatever is saved when the result arrives.
                                if (getOperationContext() == null) return@start
                                val latestRecord = getOperationContext()!!
                                //認可成功
                                val record = latestRecord.issuedParameter
                                // Builds the setting screen's input. Base fields are copied from
                                // the issued parameter, info comes from the charge method type,
                                // and title from the current ID token's preferred username (null
                                // when there is no token). flag comes from isInitialLocked, and
                                // count is set to 0.
                                val params = DetailHolder.DetailBody()
                                BaseRecord.copyFrom(record, params)
                                val chargeMethodResult = latestRecord.getChargeMethodResultBean
                                params.info = chargeMethodResult.chargeMethodType
                                val token: IDToken? = viewModel.userAuthorizationViewModel.currentIdToken()
                                params.title = token?.getPreferredUsername()
                                params.flag = chargeMethodResult.uucCardChargeInfo.isInitialLocked
                                params.count = 0
                                AutoChargeSetting.start(cancel, params)
                            }
                            CheckFlow.CheckResult.RSP_ID_MATCHED -> {
                                // Sets the flag on the object captured when execute began; a later
                                // error callback with the flag set skips the logout and goes
                                // straight to handleResult.
                                context.isRspIdMatched = true
                            }
                            CheckFlow.CheckResult.MYPAGE_REGISTRATION_COMPLETE -> {
                                Toast.makeText(cancel, cancel.getString(R.string.point_select_mypage_registered), Toast.LENGTH_LONG).show()
                            }
                            CheckFlow.CheckResult.REO_LINK_COMPLETE -> {
                                Toast.makeText(cancel, cancel.getString(R.string.rea_charge_entry_guide_toast), Toast.LENGTH_LONG).show()
                            }
                            else -> {}
                        }
                    } else {
                        val error = statusWithError.toAppError(cancel)
                        // Logout comes before the error dialog only when no RSP ID match was seen
                        // and the error is not a DucServerError. For example, a non-Duc error
                        // before RSP_ID_MATCHED logs out first, while any error after
                        // RSP_ID_MATCHED goes straight to handleResult.
                        if (!context.isRspIdMatched && error !is DucServerError) {
                            // The handler given to logout is built from this flow, the activity
                            // and the error.
                            viewModel.userAuthorizationViewModel.logout(DialogResultHandler(this, cancel, error))
                        } else {
                            handleResult(this, cancel, error)
                        }
                    }
                }
            }

            companion object {
                /**
                 * チャージフローのエラー処理を行う
                 */
                internal fun handleResult(
                    startFrom: RakutenChargeFlow,
                    cancel: SelectAutoChargeSettingCancel,
                    error: AppError
                ) {
                    // The progress dialog is dismissed before the context check, so it closes even
                    // when no context is saved and no error dialog is shown.
                    ProgressDialogFragment.dismissIfShowing(cancel)
                    if (startFrom.getOperationContext() == null) return
                    val context = startFrom.getOperationContext()!!

                    // Several dialog listeners come from this package. ChargeConfirmListener
                    // reruns this flow with My Page registration, AuthCancelListener logs out,
                    // PointSelectListener opens point selection, and DialogClickListener(0)
                    // restarts the Rakuten credit card login. The card-registered result for edyNo
                    // is also passed to the dialog.
                    ErrorDialogs.showErrorWithAlternate(
                        cancel,
                        error,
                        ChargeConfirmListener(),
                        AuthCancelListener(),
                        PointSelectListener(),
                        DialogClickListener(0),
                        NfcUtils.isCardRegistered(
                            context.issuedParameter.edyNo
                        ),
                        DialogButtonClickListener(0)
                    )
                }
            }
        }

        /**
         * REO連携確認フロー
         */
        internal class EdyLinkFlow(private val viewModel: AutoChargeViewModel) {

            /**
             * フローをリトライするための引数
             */
            internal data class OperationContext(
                val issuedParameter: BaseRecord,
                val getChargeMethodResultBean: ChargeGetChargeMethodResultBean,
                var idToken: String,
                var raCookie: String,
                var isRspIdMatched: Boolean = false
            ) : Serializable

            /**
             * Same rule as RakutenChargeFlow: null, with an UnexpectedContextError recorded,
             * unless the slot holds this class's OperationContext.
             */
            fun getOperationContext(): OperationContext? {
                val context = viewModel.operationContext.value as? OperationContext
                if (context == null) {
                    //保存された操作状態が取得できない場合はエラーとして記録する
                    ContextError.UnexpectedContextError(viewModel.getApplication()).let { applyResult(it, "throwable", it, it) }
                }
                return context
            }


            /**
             * Same sequence as RakutenChargeFlow.execute. It checks with purpose REO and, on
             * SUCCESS, hands the saved issued parameter and charge method result to
             * AutoChargeFlow.launchChargeSetup.
             */
            internal fun execute(cancel: SelectAutoChargeSettingCancel, isChargeMyPageRegister: Boolean) {
                if (getOperationContext() == null) return
                val context = getOperationContext()!!
                CheckFlow.start(
                    cancel,
                    context.issuedParameter.edyNo!!,
                    context.issuedParameter.idm!!,
                    context.idToken,
                    context.raCookie,
                    CheckFlow.CheckPurpose.REO,
                    if (isChargeMyPageRegister) CheckFlow.CheckOption.REGISTER_MY_PAGE_IF_NEEDED else CheckFlow.CheckOption.CHECK_ONLY
                ) { statusWithError ->
                    val status = statusWithError.data
                    if (status != null) {
                        when (status) {
                            CheckFlow.CheckResult.SUCCESS -> {
                                ProgressDialogFragment.dismissIfShowing(cancel)
                                if (getOperationContext() == null) return@start
                                val latestRecord = getOperationContext()!!
                                //認可成功
                                AutoChargeFlow.launchChargeSetup(
                                    cancel,
                                    latestRecord.issuedParameter,
                                    latestRecord.getChargeMethodResultBean
                                )
                            }
                            CheckFlow.CheckResult.RSP_ID_MATCHED -> {
                                context.isRspIdMatched = true
                            }
                            CheckFlow.CheckResult.MYPAGE_REGISTRATION_COMPLETE -> {
                                Toast.makeText(cancel, cancel.getString(R.string.point_select_mypage_registered), Toast.LENGTH_LONG).show()
                            }
                            CheckFlow.CheckResult.REO_LINK_COMPLETE -> {
                                Toast.makeText(cancel, cancel.getString(R.string.rea_charge_entry_guide_toast), Toast.LENGTH_LONG).show()
                            }
                            else -> {}
                        }
                    } else {
                        val error = statusWithError.toAppError(cancel)
                        if (!context.isRspIdMatched && error !is DucServerError) {
                            // Same logout rule as the Rakuten flow; here logout gets a lambda that
                            // calls handleResult with this flow, the activity and the error.
                            viewModel.userAuthorizationViewModel.logout { handleResult(this, cancel, error) }
                        } else {
                            handleResult(this, cancel, error)
                        }
                    }
                }
            }

            companion object {
                /**
                 * チャージフローのエラー処理を行う
                 */
                private fun handleResult(
                    startFrom: EdyLinkFlow,
                    cancel: SelectAutoChargeSettingCancel,
                    error: AppError
                ) {
                    // Unlike the Rakuten handler, this one needs no saved context and shows the
                    // dialog right after dismissing progress.
                    ProgressDialogFragment.dismissIfShowing(cancel)

                    // Uses the action variant of the error dialog with this flow's own listener
                    // set and null as the last argument.
                    ErrorDialogs.showErrorWithActions(
                        cancel,
                        error,
                        BankLoginDialogListener(),
                        AuthCancelDialogListener(),
                        PointSelectDialogListener(),
                        BankAutoChargeLoginListener(),
                        SettingActionListener(0),
                        null
                    )
                }
            }
        }
    }
}
