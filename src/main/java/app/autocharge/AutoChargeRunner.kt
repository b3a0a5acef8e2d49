/*
 * Runs one automatic top-up attempt after a card read: `run` starts a storage client whose
 * `AutoChargeCallback` receives the card. The callback checks the locally stored auto-charge flag
 * and threshold, then builds and sends an auto-charge init request. For the bank charge type it
 * also checks eKYC status and login ID before going on. It ends either by handing off to
 * `startAutoChargeWebView` or by storing an error description and posting a notification. Nearly
 * every exit counts down `completion.readyLatch` through `releaseLatch`, so a thread waiting on
 * that latch is freed. The `Context` is held weakly and re-read before each step.
 */
package app.autocharge

import session.ActionCallback
import android.content.Context
import android.os.Build
import app.auth2.AuthClient
import app.charge.AppPrefs
import app.charge.AppPrefs.PrefKey
import app.charge.AutoChargeSettings
import app.charge.NfcUtils
import app.charge.NotificationHelper
import jp.belvevio.edyapp.android.common.util.StringUtil
import app.charge.TimeKeeper
import app.charge.WorkScheduler
import app.error.AppError
import app.error.ContextError
import app.felica.EdyFelicaManager
import app.mypage.flow.CheckFlow
import app.util.ClientFactory
import app.util.TransactionState
import duc.AutoChargeDeleteApi
import duc.AutoChargeInitApi
import edy.net.request.ApiRequestExecutor
import felica.model.CardDetails
import androidx.concurrent.futures.CallbackToFutureAdapter
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer
import jp.belvevio.edyapp.android.common.network.servers.gateway.DucServerError
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.AutoChargeDeleteRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.AutoChargeInitRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeGetChargeMethodRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.CheckLoginIdAndReoIdRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.RcashEkycGetEkycAuthRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.AutoChargeDeleteResultBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.AutoChargeInitResultBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.GetErrorInfoResultBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.MyPageCheckLoginIdResultBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.RcashEkycGetEkycAuthResultBean
import jp.belvevio.edyapp.android.common.util.EnvironmentUtil
import livedata.AsyncResult
import net.arnx.jsonic.JSON
import payment.model.ChargeSetting
import r10.one.auth.ArtifactResponse
import r10.one.auth.findCookieValue
import app.crash.ErrorReporter
import callback.AbstractTaskCallback
import java.lang.ref.WeakReference
import java.util.Locale

/**
 * 自動チャージのタスクを担うクラス.
 */
class AutoChargeRunner(
    val completion: TimeKeeper,
    context: Context,
) : Runnable {

    /**
     * The context is held weakly, so this runner does not keep it alive. Each step re-reads it
     * with `get()`, and when it has been collected the step calls `releaseLatch` and stops instead
     * of running with no context.
     */
    val contextRef = WeakReference(context)

    /**
     * Passed to `EdyFelicaManager` as its `chargeCallback` in `startAutoChargeWebView`. It carries
     * the runner and the card that was read, so that callback can reach both.
     */
    class RetryListener(
        val runner: AutoChargeRunner,
        val feliCaBean: CardDetails
    ) : ActionCallback

    /**
     * Storage-client callback created in `run`. Cancel and failure only release the latch.
     * `onFeliCaRead` runs the whole decision chain using blocking API calls, so it must run off
     * the main thread.
     */
    class AutoChargeCallback(
        val runner: AutoChargeRunner
    ) : AbstractTaskCallback() {
        /**
         * The attempt ends here without a charge, so the latch is released at once and the waiter
         * does not hang.
         */
        override fun onCancelled(completion: TransactionState) {
            runner.releaseLatch()
        }

        override fun onFailure(completion: TransactionState) {
            runner.releaseLatch()
        }

        /**
         * Tags later crash reports with the card number and IDm, then decides whether this card
         * read should lead to an automatic top-up.
         */
        override fun onFeliCaRead(card: CardDetails) {
            ErrorReporter.getInstance().setCustomKey("EdyNo", card.edyNo)
            ErrorReporter.getInstance().setCustomKey("CardIDm", card.issuerId)

            // If the context is gone before any work starts, the attempt ends with the latch
            // released.
            val context = runner.contextRef.get() ?: run {
                runner.releaseLatch()
                return
            }

            val appPrefs = AppPrefs.getInstance(context)
            // The loaded values are cast straight to `Boolean` and `Int`, so the manipulators for
            // these keys must return those types.
            val acEnableFlg = PrefKey.AUTO_CHARGE_FLAG.getManipulator().load(appPrefs) as Boolean
            val acEnterBorderVal = card.recordIndex
            val acTriBorderVal = PrefKey.AC_THRESHOLD.getManipulator().load(appPrefs) as Int
            // Continues only when auto charge is on and the stored threshold is at least the
            // card's `recordIndex`. With threshold 1000: `recordIndex` 800 gives 1000 < 800 false,
            // so it goes on; `recordIndex` 1200 gives true, so it stops.
            if (!acEnableFlg || acTriBorderVal < acEnterBorderVal) {
                runner.releaseLatch()
                return
            }

            // The context is read again because the preference checks above may have outlasted it.
            val initContext = runner.contextRef.get() ?: run {
                runner.releaseLatch()
                return
            }

            // 自動チャージ初期化要求(自動チャージ実行要求)の作成
            val bean = createInitRequestBean(initContext, card) ?: run {
                runner.releaseLatch()
                return
            }

            //自動チャージ初期化APIを実行
            val chargeApi = AutoChargeInitApi<AutoChargeInitRequestBean, AutoChargeInitResultBean>() as ApiRequestExecutor.RequestSpec<AutoChargeInitRequestBean, AutoChargeInitResultBean>
            // `execute` returns the filled result bean directly, so this thread waits for the
            // network reply before the status checks below.
            val manager = ApiRequestExecutor<AutoChargeInitRequestBean, AutoChargeInitResultBean>()
            val resultBean = manager.execute(initContext, bean, chargeApi, AutoChargeInitResultBean())
            // A transport or API failure stores a network error message and notifies. The message
            // text depends on the OS level: Android M and later get the general network error
            // string, older versions get the charge-specific one.
            if (!resultBean.isSuccess) {
                if (EnvironmentUtil.isSdkAtLeast(Build.VERSION_CODES.M)) {
                    showErrorDialog(
                        initContext,
                        R.string.common_api_general_network_error
                    )
                } else {
                    showErrorDialog(
                        initContext,
                        R.string.charge_learn_network_error
                    )
                }//エラーダイアログ表示処理
                runner.releaseLatch()
                return
            }
            // ステータス判定
            if ("success" == resultBean.result) {
                // 自動チャージ画面起動 or フィリカ画面起動
                val chargeContext = runner.contextRef.get()
                if (chargeContext == null) {
                    runner.releaseLatch()
                    return
                }
                // The server's view of the auto-charge settings is saved locally first, before
                // deciding anything else. Later runs then read the updated flag and threshold in
                // `onFeliCaRead`.
                AutoChargeSettings.saveAutoChargeSettings(
                    chargeContext,
                    resultBean.acEnabled,
                    resultBean.threshold,
                    resultBean.chargeType,
                    resultBean.chargeamount,
                    resultBean.limitamount
                )
                val enableAc = resultBean.acEnabled
                val currThreshold = resultBean.threshold
                // The server values must be present, auto charge enabled, and the server threshold
                // at least the card's `recordIndex`. For example, threshold 3000 and `recordIndex`
                // 2500 proceeds. Any failed check falls through to the final `releaseLatch`
                // without a notification.
                if (enableAc != null && currThreshold != null && enableAc && currThreshold >= acEnterBorderVal) {
                    // Only the bank charge type runs the eKYC and ID checks below. Every other
                    // type goes straight to the web view call after this block.
                    if (resultBean.chargeType.equals(ChargeSetting.BANK_CHARGE.value)) {
                        // チャージ方法が銀行の場合、事前チェックの実施
                        val bankCheckContext = runner.contextRef.get()
                        if (bankCheckContext == null) {
                            runner.releaseLatch()
                            return
                        }
                        // The ID token and RA cookie come from the init request built in
                        // `createInitRequestBean`. They are null for the service credit-card type
                        // and whenever authentication returned no data.
                        val raCookie = bean.raCookie
                        val idToken = bean.idToken
                        // The eKYC check needs the ID token. Without it the attempt ends silently.
                        if (StringUtil.isEmpty(idToken)) {
                            runner.releaseLatch()
                            return
                        }

                        //eKYC認証状態確認API(getEkycAuth)の実行
                        val reqBean = RcashEkycGetEkycAuthRequestBean(
                            bankCheckContext, card.issuerId, card.edyNo,
                            idToken,
                            true, false
                        )
                        // Blocking eKYC status call. Its `ekycAuthStatus`, `isEkycCompletedDevice`
                        // and `graceDeadline` are reused later, after the ID check, without being
                        // fetched again.
                        val resBean = ApiRequestExecutor<RcashEkycGetEkycAuthRequestBean, RcashEkycGetEkycAuthResultBean>().execute(
                            bankCheckContext, reqBean, ApiTransformer<RcashEkycGetEkycAuthRequestBean, RcashEkycGetEkycAuthResultBean>() as ApiRequestExecutor.RequestSpec<RcashEkycGetEkycAuthRequestBean, RcashEkycGetEkycAuthResultBean>,
                            RcashEkycGetEkycAuthResultBean()
                        )

                        // On success, `isAcBankCharge` picks one of three routes. `IS_NOT_BANK`
                        // opens the web view directly, `IS_BANK` requires the ID check, and any
                        // other value shows the charge-settings notice.
                        if (resBean.isSuccess) {
                            if (RcashEkycGetEkycAuthResultBean.IsAcBankCharge.IS_NOT_BANK ==
                                resBean.isAcBankCharge
                            ) {
                                //eKYC認証判定結果が、「銀行チャージ非適用ユーザー」で、フィリカダイアログを表示
                                runner.startAutoChargeWebView(bankCheckContext, resultBean, card)
                                // Returns without releasing the latch here. Releasing is left to
                                // `startAutoChargeWebView` or the listener it installs.
                                return
                            } else if (resBean.isAcBankCharge == RcashEkycGetEkycAuthResultBean.IsAcBankCharge.IS_BANK) {
                                //eKYC認証判定結果が、「銀行チャージ適用ユーザー」で、IDチェックAPIを実行

                                if (StringUtil.isEmpty(raCookie)) {
                                    runner.releaseLatch()
                                    return
                                }

                                //IDチェック要求を送信
                                val checkNfcModeName =
                                    NfcUtils.getNfcModeName(card.edyNo)
                                // The ID check sends the card's IDm and number, the NFC mode name
                                // derived from the card number, and both the ID token and RA
                                // cookie. This is why an empty cookie ended the attempt just
                                // above.
                                val checkReqBean = CheckLoginIdAndReoIdRequestBean(
                                    bankCheckContext,
                                    card.issuerId,
                                    card.edyNo,
                                    checkNfcModeName,
                                    idToken,
                                    raCookie
                                )
                                val checkApi =
                                    ApiTransformer<CheckLoginIdAndReoIdRequestBean, MyPageCheckLoginIdResultBean>() as ApiRequestExecutor.RequestSpec<CheckLoginIdAndReoIdRequestBean, MyPageCheckLoginIdResultBean>
                                val checkResBean = ApiRequestExecutor<CheckLoginIdAndReoIdRequestBean, MyPageCheckLoginIdResultBean>().execute(
                                    bankCheckContext, checkReqBean, checkApi,
                                    MyPageCheckLoginIdResultBean()
                                )

                                // A failed call and a successful call reporting "not matched" are
                                // handled separately below. Both delete auto charge only in
                                // specific cases.
                                if (checkResBean.isSuccess) {
                                    if (checkResBean.isMatch) {
                                        //IDチェック応答で判定結果が「一致」の場合、eKYC認証状態確認API初回実行時の結果を判定。

                                        val ekycAuthStatus =
                                            resBean.ekycAuthStatus
                                        // These values come from the earlier eKYC call, not from
                                        // the ID check response.
                                        val isEkycCompDevice =
                                            resBean.isEkycCompletedDevice
                                        val graceDeadline =
                                            resBean.graceDeadline

                                        // Kotlin's `&&` binds tighter than `||`, so this reads as:
                                        // COMPLETED, or device-completed together with
                                        // RECONFIRMATION_REQUIRED, APPLYING or REJECTED. Example:
                                        // APPLYING on a NOT_COMPLETED_DEVICE fails here and is
                                        // handled by the next branch.
                                        if (ekycAuthStatus == RcashEkycGetEkycAuthResultBean.EkycAuthStatus.COMPLETED ||
                                            ekycAuthStatus == RcashEkycGetEkycAuthResultBean.EkycAuthStatus.RECONFIRMATION_REQUIRED &&
                                            isEkycCompDevice == RcashEkycGetEkycAuthResultBean.IsEkycCompletedDevice.COMPLETED_DEVICE ||
                                            ekycAuthStatus == RcashEkycGetEkycAuthResultBean.EkycAuthStatus.APPLYING &&
                                            isEkycCompDevice == RcashEkycGetEkycAuthResultBean.IsEkycCompletedDevice.COMPLETED_DEVICE ||
                                            ekycAuthStatus == RcashEkycGetEkycAuthResultBean.EkycAuthStatus.REJECTED &&
                                            isEkycCompDevice == RcashEkycGetEkycAuthResultBean.IsEkycCompletedDevice.COMPLETED_DEVICE
                                        ) {
                                            //完了、または再確認要・申込中・再申込みで、かつ認証済のデバイスである場合
                                            //フィリカダイアログを表示
                                            runner.startAutoChargeWebView(bankCheckContext, resultBean, card)
                                            return
                                        } else if (ekycAuthStatus == RcashEkycGetEkycAuthResultBean.EkycAuthStatus.UNAPPLIED
                                            || ekycAuthStatus == RcashEkycGetEkycAuthResultBean.EkycAuthStatus.DEVICE_UNCONFIRMED
                                            || ekycAuthStatus == RcashEkycGetEkycAuthResultBean.EkycAuthStatus.RECONFIRMATION_REQUIRED &&
                                            isEkycCompDevice == RcashEkycGetEkycAuthResultBean.IsEkycCompletedDevice.NOT_COMPLETED_DEVICE
                                            || ekycAuthStatus == RcashEkycGetEkycAuthResultBean.EkycAuthStatus.APPLYING &&
                                            isEkycCompDevice == RcashEkycGetEkycAuthResultBean.IsEkycCompletedDevice.NOT_COMPLETED_DEVICE
                                        ) {
                                            // 未申込み、またはデバイス未確認の場合
                                            // 再確認要、かつeKYC認証に対応していないデバイスである場合
                                            // 申込中、かつeKYC認証に対応していないデバイスである場合

                                            if (graceDeadline == null) {
                                                // グレース期限がnullである
                                                // 自動チャージを解除する
                                                runner.deleteAutoCharge(bankCheckContext, card.edyNo)

                                                //ダイアログを表示し、エラー通知を行う。

                                                showRegistrationRequiredDialog(bankCheckContext)

                                                // The web view was not started on this path, so the
                                                // latch is released here.
                                                runner.releaseLatch()
                                                return
                                            } else {
                                                //grace_deadlineがnullでない場合
                                                //フィリカダイアログを表示
                                                runner.startAutoChargeWebView(bankCheckContext, resultBean, card)
                                                return
                                            }
                                        } else if (ekycAuthStatus == RcashEkycGetEkycAuthResultBean.EkycAuthStatus.BLOCKED
                                            || ekycAuthStatus == RcashEkycGetEkycAuthResultBean.EkycAuthStatus.REJECTED &&
                                            isEkycCompDevice == RcashEkycGetEkycAuthResultBean.IsEkycCompletedDevice.NOT_COMPLETED_DEVICE
                                        ) {
                                            //利用停止、または再申込み、かつeKYC認証に対応していないデバイスの場合、自動チャージを解除
                                            runner.deleteAutoCharge(bankCheckContext, card.edyNo)

                                            //ダイアログを表示し、エラー通知を行う。
                                            showRegistrationRequiredDialog(bankCheckContext)
                                            // BLOCKED, or REJECTED on a device that has not
                                            // completed eKYC, cancels auto charge with no grace
                                            // period, unlike the branch above.
                                            runner.releaseLatch()
                                            return
                                        } else {
                                            //それ以外
                                            //エラーダイアログ表示
                                            showChargeSettingDialog(
                                                bankCheckContext
                                            )
                                            runner.releaseLatch()
                                            return
                                        }
                                    } else {
                                        //IDチェック応答で判定結果が「一致」以外の場合
                                        //自動チャージを解除
                                        runner.deleteAutoCharge(bankCheckContext, card.edyNo)
                                        //ダイアログを表示し、エラー通知を行う。
                                        val title = bankCheckContext.getString(2131755162)
                                        // The error is not shown directly. It is stored as JSON
                                        // under `AC_ERROR_MESSAGE`, with a button that moves to
                                        // the auto-charge top, and a notification whose text is
                                        // only the title is posted.
                                        val message = bankCheckContext.getString(R.string.error_msg_received_idchk_200)
                                        val button = bankCheckContext.getString(R.string.mylist_cancel)
                                        val err = GetErrorInfoResultBean()
                                        err.errMsg = message
                                        err.posiBtnTxt = button
                                        err.posiBtnActExt =
                                            GetErrorInfoResultBean.Extension.MOVE_AUTO_CHARGE_TOP
                                                .getStr()
                                        // `AC_ERROR_MESSAGE` is the single key shared by every
                                        // error path in this file, so the most recent failure is
                                        // the one stored there.
                                        val prefs = AppPrefs.getInstance(bankCheckContext)
                                        PrefKey.AC_ERROR_MESSAGE.getManipulator()
                                            .save(JSON.encode(err), prefs)
                                        NotificationHelper.showChargeNotification(bankCheckContext,
                                            title
                                        )
                                        runner.releaseLatch()
                                        return
                                    }
                                } else { //IDチェックAPIの応答で失敗時
                                    // Only this exact error code cancels auto charge and stores a
                                    // pairing-failure message. Any other failure gets the generic
                                    // network error notification.
                                    if ("10505033002" == checkResBean.errorInfo
                                            .getErrorCode()
                                    ) {
                                        // 自動チャージを解除する
                                        runner.deleteAutoCharge(bankCheckContext, card.edyNo)

                                        //ダイアログを表示し、エラー通知を行う。
                                        val title = bankCheckContext.getString(2131755162)
                                        // Same storage and notification pattern as the "not
                                        // matched" case, but with a different message text.
                                        val message =
                                            bankCheckContext.getString(R.string.txt_charge_setting_document_pairedFailure2)
                                        val button = bankCheckContext.getString(R.string.mylist_cancel)
                                        val err = GetErrorInfoResultBean()
                                        err.errMsg = message
                                        err.posiBtnTxt = button
                                        err.posiBtnActExt =
                                            GetErrorInfoResultBean.Extension.MOVE_AUTO_CHARGE_TOP
                                                .getStr()
                                        val prefs = AppPrefs.getInstance(bankCheckContext)
                                        PrefKey.AC_ERROR_MESSAGE.getManipulator()
                                            .save(JSON.encode(err), prefs)
                                        NotificationHelper.showChargeNotification(bankCheckContext,
                                            title
                                        )
                                    } else {
                                        //エラーダイアログ表示
                                        showErrorDialog(
                                            bankCheckContext,
                                            R.string.charge_learn_network_error
                                        )
                                    }
                                    // Shared exit for both ID-check failure cases.
                                    runner.releaseLatch()
                                    return
                                }
                            } else {
                                //判定結果がそれ以外の場合
                                showChargeSettingDialog(bankCheckContext)
                                runner.releaseLatch()
                                return
                            }
                        } else {
                            //eKYC認証状態確認APIの応答で失敗時
                            val errorCode = resBean.errorInfo.errorCode
                            // Declared without values so that each branch below must assign its
                            // own title, message and button before use.
                            val title: String
                            val message: String
                            val button: String
                            // This code cancels auto charge. It stores a message whose button
                            // action is `MOVE_LOGOUT`, so acting on the stored error leads to the
                            // login screen.
                            if ("13900012001" == errorCode) {
                                // 自動チャージを解除する
                                runner.deleteAutoCharge(bankCheckContext, card.edyNo)
                                title = bankCheckContext.getString(2131755158)
                                message = bankCheckContext.getString(
                                    R.string.charge_learn_error_webview_err_ekyc_007
                                )
                                button = bankCheckContext.getString(R.string.return_to_login_screen_oncename)
                                val errorInfoResultBean = GetErrorInfoResultBean()
                                errorInfoResultBean.errMsg = message
                                errorInfoResultBean.posiBtnTxt = button
                                // Uses the `.str` property, while the ID-check paths call
                                // `getStr()`; both read the extension's string value.
                                errorInfoResultBean.posiBtnActExt =
                                    GetErrorInfoResultBean.Extension.MOVE_LOGOUT.str
                                val prefs = AppPrefs.getInstance(bankCheckContext)
                                PrefKey.AC_ERROR_MESSAGE.getManipulator()
                                    .save(JSON.encode(errorInfoResultBean), prefs)
                                NotificationHelper.showChargeNotification(bankCheckContext, title)
                            } else if ("15101012001" == errorCode) {
                                // This code does not cancel auto charge. It stores a message with
                                // only an OK button and no button action.
                                title = bankCheckContext.getString(2131755164)
                                message =
                                    bankCheckContext.getString(R.string.charge_learn_error_webview_err_bst_011)
                                button = bankCheckContext.getString(R.string.common_button_ok)
                                val errorInfoResultBean = GetErrorInfoResultBean()
                                errorInfoResultBean.errMsg = message
                                errorInfoResultBean.posiBtnTxt = button
                                val prefs = AppPrefs.getInstance(bankCheckContext)
                                PrefKey.AC_ERROR_MESSAGE.getManipulator()
                                    .save(JSON.encode(errorInfoResultBean), prefs)
                                NotificationHelper.showChargeNotification(bankCheckContext, title)
                            } else {
                                showErrorDialog(bankCheckContext, R.string.charge_learn_network_error)
                            }
                            // Shared exit for all eKYC failure cases.
                            runner.releaseLatch()
                            return
                        }
                    }
                    // Reached for charge types other than bank; chargeContext is used because bankCheckContext
                    // exists only in the bank branch.
                    runner.startAutoChargeWebView(chargeContext, resultBean, card)// フィリカ画面起動
                    return
                }
            } else {
                //自動チャージ初期化要求APIの応答からresultが”success”ではない場合
                showErrorDialog(initContext, R.string.charge_learn_network_error)
            }
            // Reached when `result` is not "success", or when the enabled/threshold check on the
            // server values failed.
            runner.releaseLatch()
        }
    }

    /**
     * Builds the auto-charge URL from a string resource plus the session ID and hands it to
     * `EdyFelicaManager`, with a `RetryListener` as its callback.
     */
    @Suppress("SameParameterValue")
    fun startAutoChargeWebView(
        context: Context, resultBean: AutoChargeInitResultBean,
        felicaBean: CardDetails
    ) {
        // Example: for session ID "abc" the URL becomes the resource string followed by
        // "?SID=ATC&SESSIONID=abc". The session ID is appended as is, with no encoding.
        val url = StringBuilder(1024 * 1)
            .append(
                context.getString(
                    R.string.r_point_url_autocharge
                )
            )
            .append("?SID=ATC&SESSIONID=")
            .append(resultBean.sessionId)
            .toString()

        // The listener keeps this runner and the card so the manager's callback can reach them
        // after `start`.
        val listener = RetryListener(this, felicaBean)
        val manager = EdyFelicaManager(context)
        manager.appId = url
        manager.chargeCallback = listener

        // The latch is released here only when the manager fails to start. On success it stays
        // held for the flow that was started.
        if (!manager.start()) {
            releaseLatch()
            return
        }
    }

    /**
     * 自動チャージを解除する.
     */
    fun deleteAutoCharge(context: Context, edyNo: String?) {
        // Local auto-charge settings are reset before the server delete is sent. The device stops
        // auto charging even if the request below fails.
        AutoChargeSettings.resetAutoCharge(context, true)

        // The request uses the runner's own weakly held context, not the `context` parameter. If
        // it has been collected, the latch is released and no delete request is sent.
        val runnerContext = contextRef.get()
        if (runnerContext == null) {
            releaseLatch()
            return
        }

        //自動チャージ削除要求を送信
        val bean = AutoChargeDeleteRequestBean(runnerContext, edyNo)
        // Blocking delete request for the given card number. The number may be null, since the
        // parameter is nullable.
        val acDeleteApi = AutoChargeDeleteApi<AutoChargeDeleteRequestBean, AutoChargeDeleteResultBean>() as ApiRequestExecutor.RequestSpec<AutoChargeDeleteRequestBean, AutoChargeDeleteResultBean>
        val acDeleteResultBean = ApiRequestExecutor<AutoChargeDeleteRequestBean, AutoChargeDeleteResultBean>().execute(runnerContext, bean,
            acDeleteApi, AutoChargeDeleteResultBean())

        // Success queues work tagged "TAG_AUTO_CHARGE" and leaves the latch to the caller. Failure
        // releases the latch here.
        if (acDeleteResultBean.isSuccess) {
            WorkScheduler.enqueueTask("TAG_AUTO_CHARGE")
        } else {
            releaseLatch()
            return
        }
    }

    /**
     * Entry point on the executing thread. It starts the storage client, and the attempt then
     * continues in `AutoChargeCallback`.
     */
    override fun run() {
        val context = contextRef.get()
        if (context == null) {
            releaseLatch()
            return
        }

        // A `false` from `start()` means no callback will arrive, so the latch is released at
        // once.
        if (!ClientFactory.createStorage(context, ClientFactory.StorageMode.INTERNAL, AutoChargeCallback(this)).start()) {
            releaseLatch()
        }
    }

    /**
     * Counts down the latch shared with the `TimeKeeper`. Each call lowers the count by one.
     */
    fun releaseLatch() {
        completion.readyLatch.countDown()
    }

    companion object {
        /**
         * エラーダイアログを表示する.
         *
         * @param context コンテキスト
         * @param idMsg   リソースID
         */
        fun showErrorDialog(context: Context, idMsg: Int) {
            // Stores the message as a JSON error bean with no buttons and posts a notification
            // with the same text.
            val message = context.getString(idMsg)
            val errorInfo = GetErrorInfoResultBean()
            errorInfo.errMsg = message
            val appPrefs = AppPrefs.getInstance(context)
            val manager = PrefKey.AC_ERROR_MESSAGE.getManipulator()
            // The stored JSON is what the app later reads to describe the failure. Each call
            // replaces what the previous error path stored under this key.
            manager.save(JSON.encode(errorInfo), appPrefs)
            NotificationHelper.showChargeNotification(context, message)
        }

        /**
         * サービス登録状況の確認を促すダイアログを表示する.
         *
         * @param context コンテキスト
         */
        fun showRegistrationRequiredDialog(context: Context) {
            // Unlike the other helpers, this one builds a full `NotificationRequest`. Its title is
            // the two app-name strings joined by a space, its message is the dialog title, and it
            // carries a URL from the `r_pont_url_exception_error_rid` resource.
            val title = context.getString(2131755156)
            val message = context.getString(R.string.charge_learn_exception_webview_blockedcard_message_001)
            val button = context.getString(R.string.txt_rid_404_button)
            val errorInfo = GetErrorInfoResultBean()
            errorInfo.errMsg = message
            errorInfo.posiBtnTxt = button
            errorInfo.posiBtnActExt =
                GetErrorInfoResultBean.Extension.MOVE_SERVICE_REGISTRATION_STATUS.str
            val appPrefs = AppPrefs.getInstance(context)
            val manager = PrefKey.AC_ERROR_MESSAGE.getManipulator()
            manager.save(JSON.encode(errorInfo), appPrefs)
            // The stored error's button action sends the user to the service registration status
            // screen.
            val request = NotificationHelper.NotificationRequest()
            request.context = context
            Locale.getDefault()
            request.title = context.getString(R.string.r_point_app_name) + " " +
                    context.getString(R.string.r_point_app_name_jp)
            request.message = title
            request.iconResId = 2131231121
            request.type = 1
            request.url = context.getString(
                R.string.r_pont_url_exception_error_rid
            )
            NotificationHelper.showNotification(request)
        }

        /**
         * Stores a notice with two buttons, where the cancel-labelled negative button carries the
         * move-to-charge-settings action, and posts a notification titled with the common notice
         * string.
         */
        fun showChargeSettingDialog(context: Context) {
            val title = context.getString(R.string.common_notice)
            val message = context.getString(R.string.txt_charge_setting_alert_002)
            val negaBtn = context.getString(R.string.common_button_cancel)
            val posiBtn = context.getString(R.string.charge_setting_schedule_btn)
            // Only the negative button gets an action. The positive button has text only.
            val errorInfo = GetErrorInfoResultBean()
            errorInfo.errMsg = message
            errorInfo.negaBtnTxt = negaBtn
            errorInfo.negaBtnActExt = GetErrorInfoResultBean.Extension.MOVE_CHARGE_SETTING.str
            errorInfo.posiBtnTxt = posiBtn
            val appPrefs = AppPrefs.getInstance(context)
            val manager = PrefKey.AC_ERROR_MESSAGE.getManipulator()
            manager.save(JSON.encode(errorInfo), appPrefs)
            NotificationHelper.showChargeNotification(context, title)
        }

        /**
         * 自動チャージ初期化要求を作成する. 作成できない場合はnullを返す.
         */
        private fun createInitRequestBean(
            context: Context,
            feliCaBean: CardDetails
        ): AutoChargeInitRequestBean? {
            // Returns null after notifying on any failure, which tells `onFeliCaRead` to release
            // the latch and stop. `idm` and `edyNo` are forced non-null, so a card without them
            // throws here.
            val idm = feliCaBean.issuerId
            val edyNo = feliCaBean.edyNo
            val recordIndex = feliCaBean.recordIndex
            val executionId = feliCaBean.executionId.toString()
            // Fetches the card's configured charge method first; its type decides whether
            // authentication and a card check are needed.
            val bean = executeChargeMethodApi(context, idm!!, edyNo!!) ?: return null
            val cmType = bean.chargeMethodType
            // サービスクレカチャージの場合、IDトークン・RAクッキーを持たせない
            if (ChargeSetting.SERVICE_CREDIT_CARD_CHARGE == cmType) {
                // The service credit-card type returns immediately. It skips authentication and
                // `AC_PREPARE_ERROR` is not cleared for it.
                return AutoChargeInitRequestBean(
                    context, edyNo, idm, null, null, recordIndex, executionId,
                    Locale.getDefault().language, EnvironmentUtil.getTimezoneOffsetMinutes()
                )
            }

            // アクセストークンを取得
            val client = AuthClient(context)
            // The future's `get()` below blocks this thread until authentication completes.
            val accessTokenFuture = client.authScope.authenticateAsync({ })
            var raCookie: String? = null
            var idToken: String?
            var accessTokenError: AppError?
            try {
                // A null `data` means authentication failed, and `toError` turns the result into
                // the error that is shown. Otherwise the RA cookie is read from the response and
                // the ID token from the client's current artifact.
                val accessTokenResult = accessTokenFuture.get() as AsyncResult<*>
                val data = accessTokenResult.data as ArtifactResponse?
                if (data == null) {
                    accessTokenError = accessTokenResult.toError(context)
                    idToken = null
                    raCookie = null
                } else {
                    raCookie = data.findCookieValue()
                    val authToken = client.artifact
                    idToken = authToken?.getIdToken()?.toString()
                    accessTokenError = null
                }
            } catch (e: Exception) {
                // Any exception from waiting on the future becomes an unexpected-context error
                // with a fixed message. `raCookie` keeps its initial null.
                val message = context.getString(2131755165)
                accessTokenError = ContextError.UnexpectedContextError(context, message)
                idToken = null
            }
            // Any authentication error is reported through `ErrorDialogs` and stops request
            // creation.
            if (accessTokenError != null) {
                ErrorDialogs.showErrorDialog(context, accessTokenError)
                return null
            }

            // `cmType` is forced non-null. The first branch runs a blocking card check, the bank
            // type needs nothing more, and any other type is recorded as an unexpected error and
            // yields null.
            when (cmType!!) {
                ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE -> {
                    //カード情報確認要求を送信
                    val checkPurpose = CheckFlow.CheckPurpose.RAKUTEN_ID_AUTO_CHARGE
                    // Wraps the callback-based `CheckFlow` in a future through `CardCheckTask` so
                    // it can be awaited with `get()`.
                    val job = CallbackToFutureAdapter.getFuture(
                        CardCheckTask(context, edyNo, idm, idToken, raCookie, checkPurpose)
                    )
                    // A result without data is converted to an error. An exception while waiting
                    // is recorded with the crash reporter and replaced by an unexpected-context
                    // error.
                    val cardCheckError: AppError? = try {
                        val cardCheckResult = job.get() as RawDataWithError<*>
                        if (!cardCheckResult.hasData()) {
                            cardCheckResult.toError(context)
                        } else {
                            null
                        }
                    } catch (e: Exception) {
                        recordError(e)
                        ContextError.UnexpectedContextError(context)
                    }
                    if (cardCheckError != null) {
                        ErrorDialogs.showErrorDialog(context, cardCheckError)
                        return null
                    }
                }
                // Bank charge needs no check here. Its eKYC and ID checks run later in
                // `onFeliCaRead`, after the init API call.
                ChargeSetting.BANK_CHARGE -> {
                }
                else -> {
                    // Charge types not listed above are recorded as unexpected and produce no
                    // request.
                    recordError(ContextError.UnexpectedContextError(context))
                    return null
                }
            }

            //自動チャージ初期化要求/自動チャージ実行要求を作成
            PrefKey.AC_PREPARE_ERROR.setValue(context, null)
            // Reached only after the checks pass. `AC_PREPARE_ERROR` was cleared just before, and
            // the request carries the token, cookie, locale language and timezone offset in
            // minutes.
            return AutoChargeInitRequestBean(
                context, edyNo, idm, idToken, raCookie, recordIndex, executionId,
                Locale.getDefault().language, EnvironmentUtil.getTimezoneOffsetMinutes()
            )
        }

        /**
         * Sends the throwable to the crash reporter as a non-fatal exception.
         */
        private fun recordError(throwable: Throwable) {
            throwable.stackTraceToString()
            ErrorReporter.getInstance().recordException(throwable)
        }

        /**
         * Asks for all charge information for the card. On failure it shows the server error
         * through `ErrorDialogs` and returns null.
         */
        private fun executeChargeMethodApi(
            context: Context,
            idm: String,
            edyNo: String
        ): ChargeGetChargeMethodResultBean? {
            val bean = ChargeGetChargeMethodRequestBean(
                context, idm, edyNo, ChargeSetting.ALL_CHARGE_INFO, null, null
            )
            val createListener = ApiTransformer<ChargeGetChargeMethodRequestBean, ChargeGetChargeMethodResultBean>() as ApiRequestExecutor.RequestSpec<ChargeGetChargeMethodRequestBean, ChargeGetChargeMethodResultBean>
            val chargeCheckResponse = ApiRequestExecutor<ChargeGetChargeMethodRequestBean, ChargeGetChargeMethodResultBean>()
                .execute(context, bean, createListener, ChargeGetChargeMethodResultBean())
            // Only a successful response is returned, so callers can read `chargeMethodType`
            // without checking success again.
            if (!chargeCheckResponse.isSuccess) {
                ErrorDialogs.showErrorDialog(context, DucServerError.ResultFactory.createResult(context, chargeCheckResponse))
                return null
            }
            return chargeCheckResponse
        }
    }
}
