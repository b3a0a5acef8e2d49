/*
 * Runs a purpose-dependent sequence of server checks one step at a time and reports each outcome
 * to a caller-supplied callback. A caller picks a CheckPurpose and a CheckOption, and runChecks
 * looks up the step array in requiredSteps or registerSteps. It wraps that array's iterator in a
 * CheckState and starts the first CheckStep. Each step sends one asynchronous request, and its
 * handler feeds a CheckResult to handleResult, which either pulls the next step from the same
 * iterator or ends the run through the state's onNext. The iterator and the two mutable CheckState
 * fields are shared by all steps, so a CheckState serves one run only.
 */
package app.mypage.flow

import android.content.Context
import android.os.AsyncTask
import app.edy.request.EdyOnlineRequests
import app.edy.request.MemberInfoRequester
import app.edy.request.MyPageRequests
import app.error.ContextError
import app.charge.NfcUtils
import edy.net.request.ApiAsyncTask
import java.io.Serializable
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer
import jp.belvevio.edyapp.android.common.network.servers.gateway.ResultCallback
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.CheckLoginIdAndRspIdRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.CheckLoginIdAndRspIdResultBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineShowResultBean

class CheckFlow {
    /**
     * Selects the step table in runChecks: CHECK_ONLY reads requiredSteps, and
     * REGISTER_MY_PAGE_IF_NEEDED reads registerSteps, where REGISTER_MYPAGE takes the place of the
     * registration checks.
     */
    enum class CheckOption {
        CHECK_ONLY,
        REGISTER_MY_PAGE_IF_NEEDED,
    }

    /**
     * handleResult treats SUCCESS as a pass and null data as a final error. It treats any other
     * value here as progress, reporting it and then running the next step.
     */
    enum class CheckResult {
        /** マイページ登録が終わった */
        MYPAGE_REGISTRATION_COMPLETE,

        /** rspidの紐づけ確認が完了した */
        RSP_ID_MATCHED,

        /** R番連携が終わった */
        REO_LINK_COMPLETE,

        /** チェックが終わった */
        SUCCESS,
    }

    /**
     * Key into requiredSteps and registerSteps. POINT_CHARGE is in neither table, and
     * CARD_REGISTRATION and RAKUTEN_ID_AUTO_CHARGE are only in requiredSteps. A missing entry
     * makes runChecks report UnexpectedContextError.
     */
    enum class CheckPurpose {
        /** ポイント選択前のチェック */
        POINT_SELECT,

        /** 最小限のチェック */
        MINIMAL_CHECKS,

        /** チャージ設定の選択前のチェック */
        SELECT_CHARGE_SETTING,

        /** 楽天ID連携チャージの設定選択前のチェック。SELECT_CHARGE_SETTINGのチェックにCHECK_CHARGE_ID_MATCHを加える */
        SELECT_CHARGE_SETTING_RAKUTEN_ID,

        /** ポイントチャージ */
        POINT_CHARGE,

        /** 楽天IDチャージのチェック */
        RAKUTEN_ID_CHARGE,

        /** 楽天ID自動チャージのチェック */
        RAKUTEN_ID_AUTO_CHARGE,

        /** 銀行チャージのチェック */
        BANK_CHARGE,

        /** 銀行チャージ設定 */
        BANK_CHARGE_SETTING,

        /** R番 */
        REO,

        /** カード登録時のチェック */
        CARD_REGISTRATION
    }

    /**
     * Keeps no per-run data itself; everything a run needs is created in runChecks as a CheckState
     * and passed along.
     */
    companion object CheckRunner {
        /** The runner itself, for callers that reach it as CheckFlow.checkRunner. */
        val checkRunner: CheckRunner get() = this

        /**
         * Advances the shared iterator. It starts the next step, or, once all steps have been
         * consumed, sends SUCCESS as the final result with the state attached.
         */
        fun runNextCheck(state: CheckState) {
            if (state.checkIterator.hasNext()) {
                state.checkIterator.next().doOperation(state)
            } else {
                state.onNext(
                    RawDataWithError(
                        CheckResult.SUCCESS, null
                    ),
                    state
                )
            }
        }

        /**
         * Decides whether a result continues the run. SUCCESS moves on unless scrapCard is set, in
         * which case it is reported as final. Null data is reported with nothing further started.
         * Any other value, e.g. RSP_ID_MATCHED, is reported and then the next step runs, so onNext
         * can fire several times per run.
         */
        fun handleResult(
            state: CheckState,
            result: RawDataWithError<CheckResult>,
            scrapCard: Boolean = false
        ) {
            when (result.data) {
                CheckResult.SUCCESS -> {
                    if (scrapCard) {
                        state.onNext(result, state)
                    } else {
                        runNextCheck(state)
                    }
                }
                null -> {
                    state.onNext(result, state)
                }
                // 途中経過を通知して次のチェックへ進む
                else -> {
                    // The caller sees the progress value before the next request is started.
                    state.onNext(result, state)
                    runNextCheck(state)
                }
            }
        }

        /**
         * Starts a run with no raCookie, and a null checkOption falls back to CHECK_ONLY. For
         * example, purpose REO then fails the precheck in runChecks with a ContextError wrapping
         * IllegalArgumentException.
         */
        fun startWithDefaultOption(
            context: Context,
            edyNo: String,
            idm: String,
            token: String,
            checkPurpose: CheckPurpose,
            checkOption: CheckOption? = CheckOption.CHECK_ONLY,
            onNext: (RawDataWithError<CheckResult>) -> Unit
        ) {
            start(
                context,
                edyNo,
                idm,
                token,
                null,
                checkPurpose,
                checkOption ?: CheckOption.CHECK_ONLY,
                onNext
            )
        }

        /**
         * Accepts only BANK_CHARGE_SETTING and REO. It pairs every result with a ReoLinkedResult
         * built from the state's edyOnlineShowResultBean and authToken as they stand when that
         * result arrives. Any other purpose is rejected with UnexpectedContextError before any
         * request.
         */
        fun startWithRaCookie(
            context: Context,
            edyNo: String,
            idm: String,
            token: String,
            raCookie: String,
            checkPurpose: CheckPurpose,
            checkOption: CheckOption,
            onNext: (RawDataWithError<Pair<CheckResult, ReoLinkedResult>>) -> Unit
        ) {
            return when (checkPurpose) {
                CheckPurpose.BANK_CHARGE_SETTING, CheckPurpose.REO -> {
                    runChecks(
                        context, edyNo, idm, token, raCookie, checkPurpose, checkOption
                    ) { result: RawDataWithError<CheckResult>, s: CheckState? ->
                        val data = result.data
                        // s is null only when runChecks found no step array, and null data marks
                        // an error. Either case gives the caller an error from toAppError instead
                        // of a pair.
                        if (data != null && s != null) {
                            onNext(
                                RawDataWithError(
                                    Pair(
                                        data,
                                        ReoLinkedResult(
                                            s.edyOnlineShowResultBean, s.authToken
                                        )
                                    ),
                                    null
                                )
                            )
                        } else {
                            onNext(
                                RawDataWithError(
                                    result.toAppError(context)
                                )
                            )
                        }
                    }
                }
                else -> {
                    onNext(
                        RawDataWithError(
                            ContextError.UnexpectedContextError(
                                context
                            )
                        )
                    )
                }
            }
        }

        /**
         * Plain form of runChecks that drops the CheckState and forwards each result, progress or
         * final, unchanged.
         */
        fun start(
            context: Context,
            edyNo: String,
            idm: String,
            token: String,
            raCookie: String?,
            checkPurpose: CheckPurpose,
            checkOption: CheckOption,
            onNext: (RawDataWithError<CheckResult>) -> Unit
        ) {
            // 一連のチェックを走らせ、結果をそのまま通知する
            runChecks(
                context,
                edyNo,
                idm,
                token,
                raCookie,
                checkPurpose,
                checkOption
            ) { result: RawDataWithError<CheckResult>, _: CheckState? ->
                onNext(result)
            }
        }

        /**
         * Serializable carrier for the two values read from CheckState; equals and hashCode both
         * cover exactly these two fields.
         */
        class ReoLinkedResult(
            val edyOnlineShowResultBean: EdyOnlineShowResultBean,
            val authToken: String
        ) : Serializable {
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is ReoLinkedResult) return false

                if (edyOnlineShowResultBean != other.edyOnlineShowResultBean) return false
                if (authToken != other.authToken) return false

                return true
            }

            override fun hashCode(): Int {
                var result = edyOnlineShowResultBean.hashCode()
                // The 31-multiplier combination keeps hashCode consistent with equals over the
                // same fields.
                result = 31 * result + authToken.hashCode()
                return result
            }

            override fun toString(): String {
                return "REOLinkedResult(edyOnlineShowResultBean=$edyOnlineShowResultBean, authToken=$authToken)"
            }
        }

        /**
         * Per-run data handed to every step and handler. checkIterator is consumed as steps run,
         * so an instance cannot be restarted.
         */
        class CheckState(
            val context: Context,
            val edyNo: String,
            val idm: String,
            val token: String,
            val raCookie: String?,
            val checkPurpose: CheckPurpose,
            val checkIterator: Iterator<CheckStep>,
            val onNext: (RawDataWithError<CheckResult>, CheckState?) -> Unit
        ) {
            /**
             * Mutable and shared across all steps of a run. Both start with default values, and
             * startWithRaCookie copies whatever they hold at each result.
             */
            var edyOnlineShowResultBean: EdyOnlineShowResultBean =
                EdyOnlineShowResultBean()
            var authToken: String = ""
        }

        /**
         * Resolves the step array for purpose and option, builds a CheckState, runs the REO
         * precheck and starts the first step. onNext gets a null state only when no step array
         * exists.
         */
        fun runChecks(
            context: Context,
            edyNo: String,
            idm: String,
            token: String,
            raCookie: String?,
            checkPurpose: CheckPurpose,
            checkOption: CheckOption,
            onNext: (RawDataWithError<CheckResult>, CheckState?) -> Unit
        ) {
            // Example: SELECT_CHARGE_SETTING with REGISTER_MY_PAGE_IF_NEEDED yields
            // CHECK_RSP_ID_MATCH then REGISTER_MYPAGE, while CHECK_ONLY yields three steps.
            val implEntries = when (checkOption) {
                CheckOption.CHECK_ONLY ->
                    requiredSteps[checkPurpose]
                CheckOption.REGISTER_MY_PAGE_IF_NEEDED ->
                    registerSteps[checkPurpose]
            }

            // 目的に対応するチェック手順がない場合
            if (implEntries == null) {
                // No CheckState exists yet, so the state argument is null, which startWithRaCookie
                // treats as an error.
                onNext(
                    RawDataWithError(
                        ContextError.UnexpectedContextError(context)
                    ),
                    null
                )
                // Returning here keeps a CheckState from being built over a missing array.
                return
            }

            val state = CheckState(
                context,
                edyNo,
                idm,
                token,
                raCookie,
                checkPurpose,
                implEntries.iterator(),
                onNext
            )

            // 事前チェック：REOではraCookieが必須
            val result: RawDataWithError<CheckResult> = when (state.checkPurpose) {
                // The REO steps pass raCookie to their requests, so a missing cookie stops the run
                // before any network call.
                CheckPurpose.REO -> {
                    if (state.raCookie == null) {
                        RawDataWithError(
                            ContextError(
                                state.context, IllegalArgumentException()
                            )
                        )
                    } else {
                        RawDataWithError(CheckResult.SUCCESS, null)
                    }
                }
                else -> RawDataWithError(CheckResult.SUCCESS, null)
            }

            // A failed precheck goes through handleResult like a step result, so the caller
            // receives it via onNext with the state attached.
            if (result.isOk) {
                runNextCheck(state)
            } else {
                // 事前チェックでエラーになった場合
                handleResult(state, result, false)
            }
        }

        /**
         * CHECK_ONLY時の目的ごとのチェック手順
         */
        val requiredSteps: Map<CheckPurpose, Array<CheckStep>> = mapOf(
            CheckPurpose.POINT_SELECT to arrayOf(
                CheckStep.CHECK_MYPAGE_REGISTERED,
                CheckStep.CHECK_MYPAGE_ID_MATCH
            ),
            CheckPurpose.MINIMAL_CHECKS to arrayOf(
                CheckStep.CHECK_RSP_ID_MATCH,
                CheckStep.CHECK_MYPAGE_REGISTERED,
                CheckStep.CHECK_MYPAGE_ID_MATCH
            ),
            CheckPurpose.RAKUTEN_ID_CHARGE to arrayOf(
                CheckStep.CHECK_RSP_ID_MATCH,
                CheckStep.CHECK_MYPAGE_REGISTERED,
                CheckStep.CHECK_MYPAGE_ID_MATCH,
                CheckStep.CHECK_CHARGE_ID_MATCH
            ),
            CheckPurpose.RAKUTEN_ID_AUTO_CHARGE to arrayOf(
                CheckStep.CHECK_CHARGE_ID_MATCH
            ),
            CheckPurpose.SELECT_CHARGE_SETTING to arrayOf(
                CheckStep.CHECK_RSP_ID_MATCH,
                CheckStep.CHECK_MYPAGE_REGISTERED,
                CheckStep.CHECK_MYPAGE_ID_MATCH
            ),
            /** CheckPurpose.SELECT_CHARGE_SETTINGと比較して、楽天ID連携チャージの設定を確認する操作が追加される */
            CheckPurpose.SELECT_CHARGE_SETTING_RAKUTEN_ID to arrayOf(
                CheckStep.CHECK_RSP_ID_MATCH,
                CheckStep.CHECK_MYPAGE_REGISTERED,
                CheckStep.CHECK_MYPAGE_ID_MATCH,
                CheckStep.CHECK_CHARGE_ID_MATCH
            ),
            CheckPurpose.BANK_CHARGE to arrayOf(
                CheckStep.CHECK_RSP_ID_MATCH,
                CheckStep.CHECK_MYPAGE_REGISTERED,
                CheckStep.CHECK_MYPAGE_ID_MATCH,
                CheckStep.CHECK_REO_ID_MATCH
            ),
            CheckPurpose.BANK_CHARGE_SETTING to arrayOf(
                CheckStep.CHECK_RSP_ID_MATCH,
                CheckStep.CHECK_MYPAGE_REGISTERED,
                CheckStep.CHECK_MYPAGE_ID_MATCH,
                CheckStep.LINK_REO
            ),
            CheckPurpose.REO to arrayOf(
                CheckStep.CHECK_RSP_ID_MATCH,
                CheckStep.CHECK_MYPAGE_REGISTERED,
                CheckStep.CHECK_MYPAGE_ID_MATCH,
                CheckStep.CHECK_REO_LINKED_AND_IF_NOT_IT_WILL_BE_LINKED
            ),
            CheckPurpose.CARD_REGISTRATION to arrayOf(
                CheckStep.CHECK_RSP_ID_MATCH,
                CheckStep.CHECK_MYPAGE_REGISTERED_FOR_CARD_REGISTRATION,
                CheckStep.CHECK_MYPAGE_ID_MATCH_FOR_CARD_REGISTRATION
            )
        )

        /**
         * Used for REGISTER_MY_PAGE_IF_NEEDED. Each entry keeps the order of its requiredSteps
         * counterpart but puts REGISTER_MYPAGE where the registration checks were. REO also
         * appends CHECK_REO_ID_MATCH after linking.
         */
        val registerSteps: Map<CheckPurpose, Array<CheckStep>> = mapOf(
            CheckPurpose.POINT_SELECT to arrayOf(
                CheckStep.REGISTER_MYPAGE
            ),
            CheckPurpose.MINIMAL_CHECKS to arrayOf(
                CheckStep.CHECK_RSP_ID_MATCH,
                CheckStep.REGISTER_MYPAGE
            ),
            CheckPurpose.RAKUTEN_ID_CHARGE to arrayOf(
                CheckStep.CHECK_RSP_ID_MATCH,
                CheckStep.REGISTER_MYPAGE,
                CheckStep.CHECK_CHARGE_ID_MATCH
            ),
            CheckPurpose.SELECT_CHARGE_SETTING to arrayOf(
                CheckStep.CHECK_RSP_ID_MATCH,
                CheckStep.REGISTER_MYPAGE
            ),
            /** CheckPurpose.SELECT_CHARGE_SETTINGと比較して、楽天ID連携チャージの設定を確認する操作が追加される */
            CheckPurpose.SELECT_CHARGE_SETTING_RAKUTEN_ID to arrayOf(
                CheckStep.CHECK_RSP_ID_MATCH,
                CheckStep.REGISTER_MYPAGE,
                CheckStep.CHECK_CHARGE_ID_MATCH
            ),
            CheckPurpose.BANK_CHARGE to arrayOf(
                CheckStep.CHECK_RSP_ID_MATCH,
                CheckStep.REGISTER_MYPAGE,
                CheckStep.CHECK_REO_ID_MATCH
            ),
            CheckPurpose.BANK_CHARGE_SETTING to arrayOf(
                CheckStep.CHECK_RSP_ID_MATCH,
                CheckStep.REGISTER_MYPAGE,
                CheckStep.LINK_REO
            ),
            CheckPurpose.REO to arrayOf(
                CheckStep.CHECK_RSP_ID_MATCH,
                CheckStep.REGISTER_MYPAGE,
                CheckStep.CHECK_REO_LINKED_AND_IF_NOT_IT_WILL_BE_LINKED,
                CheckStep.CHECK_REO_ID_MATCH
            )
        )

    }

    /**
     * Each constant sends one asynchronous request in doOperation and gives its handler the
     * CheckState. The run advances only when that handler passes a result to
     * CheckRunner.handleResult, as ChargeIdMatchCallback does.
     */
    enum class CheckStep {
        /** ログインIDとRSPIDの紐づけをチェックする */
        CHECK_RSP_ID_MATCH {
            // The only step that builds its request bean and task itself; the NFC mode name in the
            // bean is derived from edyNo.
            override fun doOperation(parameter: CheckRunner.CheckState) {
                val context = parameter.context
                val edyNo = parameter.edyNo
                val requestBean = CheckLoginIdAndRspIdRequestBean(
                    context,
                    parameter.idm,
                    edyNo,
                    NfcUtils.getNfcModeName(edyNo),
                    parameter.token
                )
                // THREAD_POOL_EXECUTOR runs the task on the parallel AsyncTask pool instead of the
                // default serial executor.
                ApiAsyncTask<CheckLoginIdAndRspIdRequestBean, CheckLoginIdAndRspIdResultBean>(
                    context,
                    requestBean,
                    ApiTransformer<CheckLoginIdAndRspIdRequestBean, CheckLoginIdAndRspIdResultBean>() as edy.net.request.ApiRequestExecutor.RequestSpec<CheckLoginIdAndRspIdRequestBean, CheckLoginIdAndRspIdResultBean>,
                    CheckLoginIdAndRspIdResultBean(),
                    ResultCallback<jp.belvevio.edyapp.android.common.network.servers.duc.requests.CheckLoginIdAndRspIdRequestBean, jp.belvevio.edyapp.android.common.network.servers.duc.responses.CheckLoginIdAndRspIdResultBean>(
                        RspIdCheckLambda(parameter)
                    )
                ).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR
                )
            }
        },

        /** マイページを登録する */
        REGISTER_MYPAGE {
            // Registers instead of checking, and appears only in registerSteps, in place of the
            // registration checks.
            override fun doOperation(parameter: CheckRunner.CheckState) {
                MyPageRequests.registerMyPageEdy(
                    parameter.context,
                    ResultCallback(RegisterMyPageHandler(parameter)),
                    parameter.edyNo,
                    parameter.idm,
                    parameter.token
                )
            }
        },

        /** マイページの登録状態をチェックする */
        CHECK_MYPAGE_REGISTERED {
            // Same request as CHECK_MYPAGE_REGISTERED_FOR_CARD_REGISTRATION; only the handler
            // differs, ConfirmMypageLambda here versus ConfirmMypageFlagLambda.
            override fun doOperation(parameter: CheckRunner.CheckState) {
                MemberInfoRequester.checkMyPageRegistered(
                    parameter.context,
                    ResultCallback<jp.belvevio.edyapp.android.common.network.servers.duc.requests.ConfirmMypageRequestBean, jp.belvevio.edyapp.android.common.network.servers.duc.responses.ConfirmMypageResultBean>(ConfirmMypageLambda(parameter)),
                    parameter.edyNo,
                    parameter.idm
                )
            }
        },

        /** カード登録用にマイページの登録状態をチェックする */
        CHECK_MYPAGE_REGISTERED_FOR_CARD_REGISTRATION {
            // Appears only in the CARD_REGISTRATION entry of requiredSteps.
            override fun doOperation(parameter: CheckRunner.CheckState) {
                MemberInfoRequester.checkMyPageRegistered(
                    parameter.context,
                    ResultCallback<jp.belvevio.edyapp.android.common.network.servers.duc.requests.ConfirmMypageRequestBean, jp.belvevio.edyapp.android.common.network.servers.duc.responses.ConfirmMypageResultBean>(ConfirmMypageFlagLambda(parameter)),
                    parameter.edyNo,
                    parameter.idm
                )
            }
        },

        /** マイページのIDがログイン中のIDと同じかどうかをチェックする */
        CHECK_MYPAGE_ID_MATCH {
            // Same request as CHECK_MYPAGE_ID_MATCH_FOR_CARD_REGISTRATION; its replies go to
            // LoginIdMyPageCheckLambda instead.
            override fun doOperation(parameter: CheckRunner.CheckState) {
                MyPageRequests.checkLoginIdAndMyPageId(
                    parameter.context,
                    ResultCallback<jp.belvevio.edyapp.android.common.network.servers.duc.requests.CheckLoginIdAndMyPageIdRequestBean, jp.belvevio.edyapp.android.common.network.servers.duc.responses.MyPageCheckLoginIdResultBean>(LoginIdMyPageCheckLambda(parameter)),
                    parameter.edyNo,
                    parameter.idm,
                    parameter.token
                )
            }
        },

        /** カード登録用にマイページのIDがログイン中のIDと同じかどうかをチェックする */
        CHECK_MYPAGE_ID_MATCH_FOR_CARD_REGISTRATION {
            // Appears only in the CARD_REGISTRATION entry of requiredSteps, and its replies go to
            // LoginIdMyPageMatchLambda.
            override fun doOperation(parameter: CheckRunner.CheckState) {
                MyPageRequests.checkLoginIdAndMyPageId(
                    parameter.context,
                    ResultCallback<jp.belvevio.edyapp.android.common.network.servers.duc.requests.CheckLoginIdAndMyPageIdRequestBean, jp.belvevio.edyapp.android.common.network.servers.duc.responses.MyPageCheckLoginIdResultBean>(LoginIdMyPageMatchLambda(parameter)),
                    parameter.edyNo,
                    parameter.idm,
                    parameter.token
                )
            }
        },

        /** ログイン中のIDとチャージ用のIDが一致するかチェックする */
        CHECK_CHARGE_ID_MATCH {
            // Passes raCookie, which runChecks requires only for REO, so it can be null here.
            // ChargeIdMatchCallback turns the reply into SUCCESS or an error.
            override fun doOperation(parameter: CheckRunner.CheckState) {
                MyPageRequests.checkLoginIdAndChargeId(
                    parameter.context,
                    parameter.edyNo,
                    parameter.idm,
                    parameter.token,
                    parameter.raCookie,
                    ResultCallback(ChargeIdMatchCallback(parameter))
                )
            }
        },

        /** R番連携をチェックし、未連携なら連携する */
        CHECK_REO_LINKED_AND_IF_NOT_IT_WILL_BE_LINKED {
            // Appears only for purpose REO, so the runChecks precheck guarantees a non-null
            // raCookie here. The reply goes to EdyOnlineShowLambda.
            override fun doOperation(parameter: CheckRunner.CheckState) {
                EdyOnlineRequests.show(
                    parameter.context,
                    ResultCallback<jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyOnlineShowRequestBean, jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineShowResultBean>(
                        EdyOnlineShowLambda(parameter)
                    ),
                    parameter.edyNo,
                    parameter.idm,
                    parameter.raCookie
                )
            }
        },

        /** R番連携する */
        LINK_REO {
            // Used by BANK_CHARGE_SETTING, which has no raCookie precheck, so raCookie is null
            // when the run was started through startWithDefaultOption.
            override fun doOperation(parameter: CheckRunner.CheckState) {
                EdyOnlineRequests.link(
                    parameter.context,
                    ResultCallback<jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyOnlineLinkRequestBean, jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineLinkResultBean>(
                        EdyOnlineLinkLambda(parameter)
                    ),
                    parameter.edyNo,
                    parameter.idm,
                    parameter.raCookie
                )
            }
        },

        /** ログイン中のIDとR番のIDが一致するかチェックする */
        CHECK_REO_ID_MATCH {
            // Last step of BANK_CHARGE in both tables and of REO in registerSteps;
            // ReoLoginIdCheckLambda handles the reply.
            override fun doOperation(parameter: CheckRunner.CheckState) {
                MyPageRequests.checkLoginIdAndReoId(
                    parameter.context,
                    parameter.edyNo,
                    parameter.idm,
                    parameter.token,
                    parameter.raCookie,
                    ResultCallback<jp.belvevio.edyapp.android.common.network.servers.duc.requests.CheckLoginIdAndReoIdRequestBean, jp.belvevio.edyapp.android.common.network.servers.duc.responses.MyPageCheckLoginIdResultBean>(ReoLoginIdCheckLambda(parameter))
                )
            }
        };

        /**
         * Each implementation only starts a request, and the result arrives later through its
         * handler. Nothing after doOperation in runNextCheck may assume the step has finished.
         */
        abstract fun doOperation(parameter: CheckRunner.CheckState)
    }
}
