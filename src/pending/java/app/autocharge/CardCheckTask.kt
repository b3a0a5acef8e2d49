package app.autocharge

import android.content.Context
import app.mypage.flow.CheckFlow
import future.FutureAdapter

/**
 * Adapts CheckFlow.checkRunner to FutureAdapter, so AutoChargeRunner can wait on the check result.
 */
class CardCheckTask(
    context: Context,
    edyNo: String,
    idm: String,
    sessionToken: String?,
    raCookie: String?,
    checkPurpose: CheckFlow.CheckPurpose
) : FutureAdapter.Resolver {
    val context: Context
    val raCookie: String?
    val idm: String
    val edyNo: String
    val sessionToken: String?
    val checkPurpose: CheckFlow.CheckPurpose

    /**
     * sessionToken must be non-null. AutoChargeRunner passes it only after a token load without
     * error. The result reaches cb through ResultForwarder.
     */
    override fun resolveCheck(cb: FutureAdapter.ResultCallback): Any? {
        CheckFlow.checkRunner(
            context,
            edyNo,
            idm,
            sessionToken!!,
            raCookie,
            checkPurpose,
            CheckFlow.CheckOption.CHECK_ONLY,
            ResultForwarder(cb)
        )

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
