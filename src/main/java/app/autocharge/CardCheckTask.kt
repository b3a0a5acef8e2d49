/*
 * Adapts the callback-based `CheckFlow` to `CallbackToFutureAdapter`, so a caller can block on the
 * check result. `attachCompleter` starts `CheckFlow` in check-only mode and passes a
 * `ResultForwarder` that wraps the completer. The constructor only copies its arguments into
 * fields for that call.
 */
package app.autocharge

import android.content.Context
import app.mypage.flow.CheckFlow
import androidx.concurrent.futures.CallbackToFutureAdapter
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError

class CardCheckTask(
    context: Context,
    edyNo: String,
    idm: String,
    sessionToken: String?,
    raCookie: String?,
    checkPurpose: CheckFlow.CheckPurpose
) : CallbackToFutureAdapter.Resolver<RawDataWithError<CheckFlow.CheckResult>> {
    /**
     * All fields are assigned in `init` from the constructor arguments and only read in
     * `attachCompleter`.
     */
    val context: Context
    val raCookie: String?
    val idm: String
    val edyNo: String
    val sessionToken: String?
    val checkPurpose: CheckFlow.CheckPurpose

    /**
     * Called by `CallbackToFutureAdapter.getFuture`. The future completes through `cb` once the
     * `ResultForwarder` receives the flow's result.
     */
    override fun attachCompleter(cb: CallbackToFutureAdapter.Completer<RawDataWithError<CheckFlow.CheckResult>>): Any? {
        // `sessionToken` must be non-null by now. A null makes `!!` throw before the flow starts.
        CheckFlow.start(
            context,
            edyNo,
            idm,
            sessionToken!!,
            raCookie,
            checkPurpose,
            CheckFlow.CheckOption.CHECK_ONLY,
            ResultForwarder(cb)
        )

        // The returned value only serves as the adapter's tag. `Unit` carries no extra
        // information.
        return Unit
    }

    init {
        this.context = context
        this.edyNo = edyNo
        this.idm = idm
        this.sessionToken = sessionToken
        this.raCookie = raCookie
        this.checkPurpose = checkPurpose
    }
}
