/*
 * Drives the mobile migration screen. requestCredentials seeds an OperationContext from the Edy
 * number and IDm in model and opens a login session for an RA cookie and exchange token. Once
 * token and cookie are stored in that context, checkAndRegister runs CheckFlow with them. A
 * SUCCESS result posts the take-over info built from flag state, preferences and the context; a
 * failure ends in startMigrationFlow, whose error dialog carries the retry, credential, unlink and
 * logout listeners. The context lives in SavedStateHandle-backed LiveData, and model and
 * userAuthorizationViewModel must be assigned before any MigrationActions method runs.
 */
package app.melmebex

import android.app.Application
import android.os.AsyncTask
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import app.auth3.MediationStateUpdater
import app.auth3.UserAuthorizationViewModel
import app.charge.AppPrefs
import app.charge.AutoChargeSettings
import app.charge.ErrorHandler
import app.charge.callback.MigrationDialogActionListener
import app.charge.state.FlagState
import app.charge.state.TokenRecord
import app.dialog.ProgressDialogFragment
import app.error.AppError
import app.migration.WeakSelectCallback
import params.ConfirmDialogParams
import app.mypage.flow.CheckFlow
import app.flow2.MobileMigrationFlows
import dialog.DialogHelper
import edy.net.request.ApiAsyncTask
import errordialog.ErrorDialogs
import java.io.Serializable
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer
import jp.belvevio.edyapp.android.common.network.servers.gateway.DucServerError
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyOnlineRegistTakeOverInfoRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineRegistTakeOverInfoResultBean
import jp.belvevio.edyapp.android.view.melmebex.MobileMigrationEdyTypeSelect
import payment.model.ChargeLimit
import push.notify.NotifyPermission

class MigrationViewModel(application: Application, savedStateHandle: SavedStateHandle) : AndroidViewModel(application) {
    /**
     * Holds the current Edy number, IDm, token and cookie. It is null until requestCredentials
     * sets it, and checkAndRegister and RetryDialogListener read it with !!, so calling either one
     * first throws.
     */
    val operationContext: MutableLiveData<OperationContext?>

    /**
     * Both are lateinit, and reading one before assignment throws
     * UninitializedPropertyAccessException. requestCredentials reads model.state, and both action
     * paths use userAuthorizationViewModel.
     */
    lateinit var model: FlagState
    lateinit var userAuthorizationViewModel: UserAuthorizationViewModel


    /**
     * Serializable so SavedStateHandle can persist it. edyNo and idm are fixed at construction,
     * while token, raCookie and isRspIdMatched are filled in later on the same instance.
     */
    class OperationContext(
        val edyNo: String = "",
        val idm: String = ""
    ) : Serializable {
        var token: String = ""
        var raCookie: String = ""
        var isRspIdMatched: Boolean = false

        /**
         * Equality compares all five fields, including the mutable ones, so two contexts for the
         * same card differ once only one of them holds a token.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            if (other !is OperationContext) return false

            if (edyNo != other.edyNo) return false
            if (idm != other.idm) return false
            if (token != other.token) return false
            if (raCookie != other.raCookie) return false
            if (isRspIdMatched != other.isRspIdMatched) return false

            return true
        }

        /**
         * Combines the field hashes with the usual 31 multiplier in the same field order as
         * equals, so contexts that are equal also hash equally.
         */
        override fun hashCode(): Int {
            var result = edyNo.hashCode()
            result = 31 * result + idm.hashCode()
            result = 31 * result + token.hashCode()
            result = 31 * result + raCookie.hashCode()
            result = 31 * result + isRspIdMatched.hashCode()
            return result
        }

        override fun toString(): String {
            return StringBuilder()
                .append("OperationContext(edyNo=")
                .append(edyNo)
                .append(", idm=")
                .append(idm)
                .append(", token=")
                .append(token)
                .append(", raCookie=")
                .append(raCookie)
                .append(", isRspIdMatched=")
                .append(isRspIdMatched)
                .append(')')
                .toString()
        }
    }

    /**
     * Inner and stateless: each MigrationActions() call builds a throwaway instance that reads and
     * writes the enclosing ViewModel's operationContext, model and userAuthorizationViewModel, so
     * creating several behaves like one.
     */
    inner class MigrationActions {
        fun startMigrationFlow(activity: MobileMigrationEdyTypeSelect, error: AppError) {
            // Dismisses any blocking progress first so it does not stay over the error dialog. The
            // listeners for the migration screen get kind 0, which selects their
            // MobileMigrationEdyTypeSelect branches.
            ProgressDialogFragment.dismissIfShowing(activity)
            ErrorDialogs.showErrorWithActions(

                activity,
                error,
                MigrationDialogListener(0),
                CancelDialogListener(),
                MigrationDialogActionListener(1),
                ConfirmDialogListener(),
                RetryDialogListener(0),
                null
            )
        }

        /**
         * Runs CheckFlow once with the context's values and handles its single result in the
         * callback. registerIfNeeded is true when MigrationDialogListener retries and false when
         * TokenResultLambda calls after login.
         */
        fun checkAndRegister(activity: MobileMigrationEdyTypeSelect, registerIfNeeded: Boolean) {
            // op is the same object the LiveData holds, so the isRspIdMatched write below is
            // visible to later calls.
            val op = operationContext.value!!
            val edyNo = op.edyNo
            val idm = op.idm
            val token = op.token
            val raCookie = op.raCookie
            val option = 
                if (registerIfNeeded) CheckFlow.CheckOption.REGISTER_MY_PAGE_IF_NEEDED 
                else CheckFlow.CheckOption.CHECK_ONLY
            // The callback's data is a CheckResult when the check succeeds and null when it fails,
            // and that choice selects the two branches below.
            CheckFlow.start(activity, edyNo, idm, token, raCookie, CheckFlow.CheckPurpose.REO, option, { statusWithError ->
                  val result = statusWithError.data as CheckFlow.CheckResult?
                  if (result != null) {
                    when (result) {
                        CheckFlow.CheckResult.SUCCESS -> {

                              // Rebuilds the card state as a TokenRecord and posts the take-over
                              // info to the server, and the response goes to TypeSelectApiCallback
                              // along with that record.
                              val state = activity.getFlagState().state
                              val chargeLimit = ChargeLimit().also {
                                  it.chargeMaximum = state.chargeMaximum
                                  it.maximum = state.maximum
                              }
                              val callbackWeak = WeakSelectCallback(activity)
                              val prevEdyNumber = state.edyNo
                              val flagIdm = state.idm
                              val issuedAt = state.issuedAt
                              val sessionId = token
                              val magic = raCookie
                              val flagIssuedAt = state.issuedAt
                              val retryCount = state.retryCount
                              // Arguments are positional. Card values come from the flag state,
                              // with issuedAt passed as both the third and the sixth argument,
                              // while sessionId and magic are the context's token and raCookie.
                              val original = TokenRecord(
                                prevEdyNumber,
                                flagIdm,
                                issuedAt,
                                sessionId,
                                magic,
                                flagIssuedAt,
                                retryCount,
                                chargeLimit
                              )

                              DialogHelper.showDialog(activity)
                              DialogHelper.showDialog(activity)
                              val appContext = activity.getApplicationContext()
                              val resultCallback = MobileMigrationFlows.TypeSelectApiCallback(activity, callbackWeak, original)
                              val chargeEnabled = AutoChargeSettings.isAutoChargeEnabled(activity)
                              val prefManip = AppPrefs.getInstance(activity)
                              val pushNotifyKey = AppPrefs.PrefKey.PUSH_NOTIFY_RECEIVE_STATUS
                              val loadNotifyPerm = pushNotifyKey.getManipulator().read(prefManip) as NotifyPermission
                              // A stored NONE is replaced by ASSUMED_PERMIT before outerIf is
                              // taken, so NONE's own outerIf is never sent.
                              val selectPermissionAsOuter =
                                if (loadNotifyPerm === NotifyPermission.NONE) NotifyPermission.ASSUMED_PERMIT
                                else  loadNotifyPerm
                              val ctxSelectPermission = selectPermissionAsOuter.outerIf
                              val Threshold = AppPrefs.getInstance(activity)
                              val threshKey = AppPrefs.PrefKey.CHARGE_NOTIFICATION_THRESHOLD
                              val executeFlagKey = AppPrefs.PrefKey.CHARGE_NOTIFICATION_EXECUTE_FLAG
                              // The execute flag counts only when the threshold is positive. For
                              // example, threshold 0 gives false even with the flag true, and
                              // threshold 500 with the flag true gives true.
                              val phase = if (threshKey.getManipulator().read(Threshold) as Int <= 0) false else
                                          executeFlagKey.getManipulator().read(Threshold) as Boolean
                              val prefs = AppPrefs.getInstance(activity)
                              val manip = AppPrefs.PrefKey.CHARGE_NOTIFICATION_EXECUTE_FLAG.getManipulator()
                              val isEnabled = manip.read(prefs) as Boolean
                              val chargeValue = threshKey.getManipulator().read(prefs) as Int
                              // A disabled notification or a negative threshold is sent as 0
                              val threshPosition =
                                if (!isEnabled) 0
                                else if (chargeValue < 0) 0
                                else chargeValue
                              val taskParams =
                                EdyOnlineRegistTakeOverInfoRequestBean(
                                    appContext,
                                    flagIdm,
                                    prevEdyNumber,
                                    sessionId,
                                    chargeEnabled,
                                ctxSelectPermission,
                                    phase,
                                    threshPosition)
                              val asyncTask = ApiAsyncTask(appContext, taskParams, ApiTransformer<EdyOnlineRegistTakeOverInfoRequestBean, EdyOnlineRegistTakeOverInfoResultBean>(), EdyOnlineRegistTakeOverInfoResultBean(), resultCallback)
                            // THREAD_POOL_EXECUTOR lets this task run at the same time as other
                            // AsyncTasks instead of queueing on the default serial executor.
                            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)

                        }
                        
                        // Only records the match on the shared context, and a later failure then
                        // skips the logout. Changing a field of the held object does not notify
                        // LiveData observers.
                        CheckFlow.CheckResult.RSP_ID_MATCHED
                        -> op.isRspIdMatched = true

                        CheckFlow.CheckResult.MYPAGE_REGISTRATION_COMPLETE -> {
                             // Both completion results only show a long toast with their own
                             // success string.
                             Toast.makeText(
                                  activity,
                                  activity.getString(R.string.mp_mypage_edyonline_regist_success),
                                  Toast.LENGTH_LONG
                              ).show()
                          }

                        CheckFlow.CheckResult.REO_LINK_COMPLETE -> {
                            Toast.makeText(
                                activity,
                                activity.getString(R.string.mp_edyonline_regist_success),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                        
                      else -> Unit

                  }
                } else {
                    // Failure path: progress is dismissed before either the logout or the error
                    // dialog.
                    ProgressDialogFragment.dismissIfShowing(activity)
                    val error = statusWithError.toAppError(activity)
                    // Log out first unless the RSP id matched or the error came from the DUC server
                    if (op.isRspIdMatched || error is DucServerError) {

                        startMigrationFlow(activity, error)

                    } else {
                        // startMigrationFlow runs only in the logout completion, so the error
                        // dialog appears after logout has finished.
                        userAuthorizationViewModel.logout { _ ->
                            startMigrationFlow(activity, error)
                        }
                    }
                }
              
            })
        }


        /**
         * First step of the flow: it shows a non-cancelable blocking progress, resets the context
         * and starts a login session. TokenResultLambda then continues the flow from the token and
         * cookie result.
         */
        fun requestCredentials(activity: MobileMigrationEdyTypeSelect) {
            ProgressDialogFragment.show(activity, ConfirmDialogParams().also() {
                ErrorHandler.setBlockingProgress(it, activity)
                it.cancelable = false
            })
            // A fresh context has empty token and raCookie and isRspIdMatched false, so a retry
            // through ConfirmDialogListener drops the previous attempt's values.
            operationContext.value = OperationContext(model.state.edyNo, model.state.idm)
            userAuthorizationViewModel.credentialTypes.value = emptySet()
            // The session asks for both an RA_COOKIE and an EXCHANGE_TOKEN.
            userAuthorizationViewModel.createSession(
                MediationStateUpdater(userAuthorizationViewModel,
                    activity,
                    setOf(
                        UserAuthorizationViewModel.LoginTokenType.RA_COOKIE,
                        UserAuthorizationViewModel.LoginTokenType.EXCHANGE_TOKEN
                    )
                )
            )
        }
        
    }

    init {
        // getLiveData restores a saved context after the process is recreated and otherwise starts
        // at null. Changing the key would leave saved contexts unread.
        operationContext = savedStateHandle.getLiveData("OPERATION_CONTEXT", null)
    }
}
