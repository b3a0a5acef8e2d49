/*
 * Runs the startup checks, gathers their results in a shared StartState, and then picks the screen
 * to open next. The constructor starts a remote config fetch through RequestProvider and, if the
 * Start activity is still alive, either records NOT_COMPATIBLE at once or opens a FeliCa storage
 * session. In that session, FelicaCallback stores the IDm and edyNo in the state and turns the
 * outcome into a compatibility value through applyCompatibility. applyCompatibility brings the
 * card rows in the database in line with that value and calls checkAndProceed. checkAndProceed
 * waits until every required flag is present, runs only once, and then shows a dialog or goes
 * through handleAppClose to proceedToNextScreen. The activity is held weakly, so each step reads
 * it again and stops if it is gone.
 */
package app.provider

import params.DialogParams
import app.model2.BaseRecord
import app.model2.StateHolder as BrowserParams
import callback.AbstractTaskCallback
import felica.model.CardDetails
import com.felicanetworks.mfc.Felica
import app.charge.AppPrefs
import app.charge.AppUtils
import app.charge.CardUtils
import app.charge.FelicaError
import app.charge.FelicaHelper
import app.charge.NfcUtils
import app.charge.NotificationHelper
import app.charge.ResultState
import app.config2.RemoteConfigAppCloseForTopPage
import app.config2.NoticeKey
import app.config2.NoticeMessage
import app.config2.RemoteConfigManager
import app.crash.ErrorReporter
import edy.transaction.store.EdyInfoDao
import app.database.AppDatabaseHelper
import app.delete.EdyDeleteParams
import app.dialog.StandardAlertDialogFragment
import app.edy.account.CardIdentity
import app.util.ClientFactory
import app.util.TransactionState
import app.felica2.FelicaSession
import app.gift.CampaignType
import app.gift.GiftGrant
import app.gift.GiftShowFlow
import app.state.PersistedState
import app.state.ConsentState as RecoveryStatus
import app.state.SyncStatus
import app.ltv.LtvTracker
import edy.net.request.ApiAsyncTask
import app.nfc3.NfcHelper
import nonissue.NonIssueParams
import app.push.PushNotificationRegistrar
import app.edy.errors.ApplicationShareInfo
import app.start.cardcheck.CookieCheckHandler
import app.start.cardcheck.StartFlowController
import startup.StartState
import app.felica3.FelicaTask
import toppage.TopPageParams
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.common.activity.InternalBrowser
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.GiftShowCampaignRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.GiftShowCampaignResultBean
import jp.belvevio.edyapp.android.crashlytics.exception.UnexpectedCaseException
import jp.belvevio.edyapp.android.view.delete.EdyDelete
import jp.belvevio.edyapp.android.view.initsetting.NonIssueTop
import jp.belvevio.edyapp.android.view.start.NoNfcError
import jp.belvevio.edyapp.android.view.start.Start
import jp.belvevio.edyapp.android.view.top.TopPage
import jp.belvevio.edyapp.android.view.tutorial.WelcomeNfc
import android.content.Intent
import android.os.AsyncTask
import java.lang.ref.WeakReference
import java.util.concurrent.Executor

/**
 * スタートアップ処理の協調ヘルパー。設定取得・FeliCa互換性チェック・ルーティングの調整。
 *
 * 各種非同期チェックの結果を集約し、全チェック完了後に画面遷移を実行する。
 *
 * @param start 起動画面（WeakReferenceで保持する）
 * @param state スタートアップの中間状態
 */
class StartupChecker(
    start: Start?,
    state: StartState,
) {
    /**
     * Each method calls get() again and returns when the reference is null or the activity is
     * gone, so a callback that arrives after the screen is destroyed changes no UI.
     */
    @JvmField val startRef: WeakReference<Start> = WeakReference(start)
    /**
     * Shared by every step: FelicaCallback writes idm, edyNo and isIssuing, applyCompatibility
     * writes compatibility, and checkAndProceed and proceedToNextScreen read all of them.
     */
    @JvmField val state: StartState = state
    /**
     * Set under the lock in checkAndProceed once all checks are complete; after that every call
     * returns at once, so routing happens at most once.
     */
    var started: Boolean = false //合流済みフラグ

    /**
     * The config fetch is started before the FeliCa check and both report asynchronously, so their
     * completion order is not fixed. checkAndProceed is what joins them.
     */
    init {
        //取得
        val configCallback = RequestProvider(this)
        val mainExecutor: Executor = RemoteConfigManager.mainExecutor
        // The fetch reports through RequestProvider, which is handed this checker.
        RemoteConfigManager.SingletonHolder.INSTANCE.fetch(configCallback)
        //チェック
        val start = startRef.get()
        // If the activity is already gone at construction, no FeliCa check starts and
        // compatibility stays null.
        if (start != null && !NfcUtils.isActivityGone(start)) {
            // On a device without FeliCa, NOT_COMPATIBLE is applied synchronously inside the
            // constructor. The checkAndProceed call that follows still waits for the other flags.
            if (!Felica.isFelicaSupported()) {
                applyCompatibility(StartState.CompatibilityState.NOT_COMPATIBLE)
            } else {
                // Results of the storage session come back through FelicaCallback on this checker,
                // using the INTERNAL storage mode.
                val felicaStorage = ClientFactory.createStorage(
                    start.applicationContext,
                    ClientFactory.StorageMode.INTERNAL,
                    FelicaCallback()
                )
                // When start() returns false, only a generic error notice is shown and
                // compatibility is not set on this path.
                if (!felicaStorage.start()) {
                    //起動失敗
                    start.showNoticeDialog(start.getString(R.string.all_common_ng))
                }
            }
        }
    }

    /**
     * Static so that it can be called with just a Start activity and no checker instance.
     */
    companion object {
        /**
         * 強制/任意アップグレードダイアログを表示する。
         *
         * @return ダイアログを表示した場合true
         */
        @JvmStatic
        fun showUpgradeDialogIfNeeded(start: Start): Boolean {
            //強制アップグレード確認
            val force = NoticeMessage.load(NoticeKey.APP_FORCE_UPGRADE.getValueAsString())
            // The forced upgrade is checked first and returns early, so when both notices are
            // flagged only the forced dialog appears. The two branches differ only in their
            // fallback strings and their final flag, false here and true for the optional dialog.
            if (force != null && force.isShowDialog) {
                val title = force.getTitle()
                val message = force.getMessage()
                val link = force.getLink()
                val linkButtonText = force.getLinkButtonText()
                // Each remote text that is empty falls back to a string resource. The link is
                // passed through unchanged.
                start.showAlertDialog(
                    if (AppUtils.isEmpty(title)) start.getString(R.string.app_upgrade_force_title) else title,
                    if (AppUtils.isEmpty(message)) start.getString(R.string.app_upgrade_force_message) else message,
                    link,
                    if (AppUtils.isEmpty(linkButtonText)) start.getString(R.string.app_upgrade_force_ok) else linkButtonText,
                    false
                )
                return true
            }
            //任意アップグレード確認
            val optional = NoticeMessage.load(NoticeKey.APP_OPTIONAL_UPGRADE.getValueAsString())
            if (optional != null && optional.isShowDialog) {
                val title = optional.getTitle()
                val message = optional.getMessage()
                val link = optional.getLink()
                val linkButtonText = optional.getLinkButtonText()
                start.showAlertDialog(
                    if (AppUtils.isEmpty(title)) start.getString(R.string.app_upgrade_option_title) else title,
                    if (AppUtils.isEmpty(message)) start.getString(R.string.app_upgrade_option_message) else message,
                    link,
                    if (AppUtils.isEmpty(linkButtonText)) start.getString(R.string.app_upgrade_option_ok) else linkButtonText,
                    true
                )
                return true
            }
            // false tells checkAndProceed that no dialog was shown, so it goes on to
            // handleAppClose.
            return false
        }
    }

    /**
     * サービスクローズ状態を確認し、必要に応じてブラウザ遷移またはGIFT処理を実行する。
     *
     * 保存されているギフト復旧状態に応じて、
     * 付与処理または配布情報取得を開始する。
     */
    fun handleAppClose() {
        // Called from checkAndProceed once all checks have passed and no upgrade dialog was shown.
        val start = startRef.get()
        if (start == null || NfcUtils.isActivityGone(start)) return
        //サービスクローズ確認
        val appCloseConfig = RemoteConfigAppCloseForTopPage.fromJson(
            NoticeKey.APP_CLOSE_FOR_TOP_PAGE.getValueAsString()
        )
        // A null flag counts as false, so a missing config entry never closes the app.
        val isDisplayAppClose: Boolean? = appCloseConfig.isDisplayFlagForAppClose
        if (isDisplayAppClose != null && isDisplayAppClose) {
            val url = appCloseConfig.url
            // When the flag is on but the URL is null or empty, the app is not closed and the
            // normal flow below runs.
            if (url != null && url.isNotEmpty()) {
                val connection = BrowserParams.ConnectionState()
                val baseRecord = BaseRecord()
                // The close page URL is carried in the edyNumber field of ConnectionState, and
                // appClose marks the browser launch as a close page.
                connection.edyNumber = url
                connection.appClose = true
                connection.baseRecord = baseRecord
                InternalBrowser.launch(this.startRef.get()!!, connection)
                // Returns without finishing Start and without routing further.
                return
            }
        }
        val applicationContext = start.applicationContext
        val idm: String? = this.state.idm
        val edyNo: String? = this.state.edyNo
        // The IDm is saved as the UUID preference whenever it was read, even if edyNo is missing.
        if (idm != null) {
            val appPrefs: AppPrefs = AppPrefs.getInstance(applicationContext)
            AppPrefs.PrefKey.UUID.manipulator.set(idm, appPrefs)
        }
        // Gift recovery needs both IDm and edyNo. Without either one, the flow goes straight to
        // proceedToNextScreen.
        if (idm != null && edyNo != null) {
            val appPrefs: AppPrefs = AppPrefs.getInstance(start)
            val persistedState = AppPrefs.PrefKey.AUTO_RSP_GIFT_RECOVERY_STATUS.manipulator.get(appPrefs) as PersistedState
            val showCallback = GiftRecoveryCallback()
            val appContext = start.applicationContext
            // Only NOT_NEEDED routes onward here. GRANT and RECEIVE start gift flows that are
            // given GiftRecoveryCallback, and any other stored status routes nothing from this
            // method.
            when (persistedState.state) {
                RecoveryStatus.GRANT -> {
                    val giftType = CampaignType.RSP
                    val callback = GiftShowFlow.ShowResultCallback(appContext, showCallback)
                    // GRANT restarts granting the RSP campaign gift for this card.
                    GiftGrant.startGift(appContext, edyNo, idm, giftType, callback)
                }
                // RECEIVE asks the server for RSP campaign information, using this card's IDm,
                // edyNo and the campaign's merchant ID.
                RecoveryStatus.RECEIVE -> {
                    val giftType = CampaignType.RSP
                    val callback = GiftShowFlow.GiftShowCampaignCallback(showCallback)
                    val merchantId: String = giftType.getMerchantId()
                    val giftContext = appContext.getApplicationContext()
                    val giftShowCampaignRequestBean = GiftShowCampaignRequestBean(
                        giftContext,
                        idm,
                        edyNo,
                        merchantId
                    )
                    // Runs on the shared AsyncTask thread pool, and its result goes to the
                    // campaign callback built above.
                    ApiAsyncTask<GiftShowCampaignRequestBean, GiftShowCampaignResultBean>(
                        giftContext,
                        giftShowCampaignRequestBean,
                        ApiTransformer<GiftShowCampaignRequestBean, GiftShowCampaignResultBean>() as edy.net.request.ApiRequestExecutor.RequestSpec<GiftShowCampaignRequestBean, GiftShowCampaignResultBean>,
                        GiftShowCampaignResultBean(),
                        callback as ApiAsyncTask.ApiAsyncTaskCallbacks<GiftShowCampaignRequestBean, GiftShowCampaignResultBean>
                    ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                }
                RecoveryStatus.NOT_NEEDED -> {
                    val syncStatusFinal = SyncStatus.FAILED
                    val activity = startRef.get()
                    // The activity is checked again before any notification is shown.
                    if (activity == null || NfcUtils.isActivityGone(activity)) return
                    when (syncStatusFinal) {
                        SyncStatus.FAILED -> {
                            if (!AppUtils.isEmpty(null)) {
                                NotificationHelper.showCardNotification(activity, null)
                            }
                        }
                        SyncStatus.SUCCEEDED -> {
                            NotificationHelper.showAmountNotification(activity, 0)
                        }
                        else -> {}
                    }
                    // After the notification step, routing continues exactly as when no recovery
                    // is stored.
                    proceedToNextScreen()
                }
                else -> {}
            }
        } else {
            proceedToNextScreen()
        }
    }

    /**
     * すべての非同期チェック完了を待ち、画面遷移を実行する。
     *
     * 設定取得・互換性・確認・発行状態の全結果が揃った場合のみ次に進む。
     */
    @Synchronized
    fun checkAndProceed() {
        // The lock combined with the started flag means that if several async callbacks finish
        // together, only one of them routes.
        if (this.started) return
        //全チェックが完了するまで待機
        val startState = this.state
        // All four conditions must hold. For example, with compatibility set and verified true but
        // fetched false, the method returns without setting started, and a later call made after
        // the fetch completes goes ahead.
        if (startState.fetched && startState.compatibility != null && startState.verified
            && startState.issueState != StartState.IssueState.NOT_COMPLETE
        ) {
            // started is set before the activity check, so if the activity is finishing at this
            // moment the single routing chance is used up with nothing shown.
            this.started = true
            val start = this.startRef.get()
            if (start == null || start.isFinishing) return
            // When FeliCa is reported missing, only the install dialog is shown, and neither the
            // upgrade check nor the close check runs.
            if (this.state.compatibility == StartState.CompatibilityState.COMPATIBLE_MFC_NOT_FOUND) {
                start.showMfcInstallDialog()
                return
            }
            if (!showUpgradeDialogIfNeeded(start)) {
                handleAppClose()
            }
        }
    }

    /**
     * 次画面へ遷移する。
     *
     * 発行状態・保存済みカード・発行中フラグで遷移先を切り替える。
     */
    fun proceedToNextScreen() {
        // Chooses between the setup and tutorial screens and the top page, based on the shared
        // state and the stored preferences.
        val start = this.startRef.get()
        if (start == null || NfcUtils.isActivityGone(start)) return
        val applicationContext = start.getApplicationContext()
        val appPrefs: AppPrefs = AppPrefs.getInstance(applicationContext)
        // Takes the setup path when the card is not issued and nothing is stored, or while issuing
        // is in progress. For example, an issued card with isIssuing false skips this block and
        // opens the top page.
        if (
            (!this.state.compatibility!!.isEdyIssued() && CardUtils.hasNoStoredCards(applicationContext))
                || this.state.isIssuing
        ) {
            val prefs = AppPrefs.PrefKey.IS_NEED_SHOW_MY_PAGE_EXPLAIN.manipulator
            // If doesSupport() is true, the non-issued setup screen opens and receives the
            // activity model's issuing flag. The my-page explanation flag is cleared first.
            if (this.state.compatibility!!.doesSupport()) {
                prefs.set(false, appPrefs)
                val value = NonIssueParams.Builder()
                value.issuing = start.model.isIssuing
                NonIssueTop.launch(start, value)
                start.finish()
                return
            }
            // A device with no NFC adapter at all gets the error screen.
            if (NfcHelper.getAdapterState(start) == NfcHelper.AdapterState.NOT_EXISTS) {
                start.startActivity(Intent(start, NoNfcError::class.java))
                start.finish()
                return
            } else {
                val manipulator = AppPrefs.PrefKey.IS_NEED_SHOW_NFC_TUTORIAL.manipulator
                // The NFC tutorial flag is cleared before the tutorial launches, so it is shown
                // only once.
                if (manipulator.get(appPrefs) as Boolean) {
                    manipulator.set(false, appPrefs)
                    start.startActivity(Intent(start, WelcomeNfc::class.java))
                    start.finish()
                    return
                } else {
                    // In this branch Start is not finished. It stays open while the cookie check
                    // runs, and that check drives the flow from here on.
                    prefs.set(false, appPrefs)
                    val startViewModel = start.startViewModel
                    val startFlowController = StartFlowController(startViewModel)
                    val context = StartFlowController.OperationContext()
                    startViewModel.operationContext.value = context
                    startViewModel.userAuthorizationViewModel.fetchArtifactString(
                        CookieCheckHandler(startFlowController, start)
                    )
                    return
                }
            }
        }
        // Top page path: card tokens are restored first, and the tab, sub tab and transition type
        // are taken from the activity model.
        CardUtils.restoreCardTokens(start)
        val switched = TopPageParams.Builder()
        val model = start.model
        switched.tab = model.topTab
        switched.subTab = model.topSubTab
        switched.type = model.transitionType
        TopPage.startTopPage(start, switched, false)
        start.finish()
    }

    /**
     * FeliCa互換性状態を適用し、カード情報をDBへ反映してから次の遷移判定を行う。
     *
     * @param compatibility Felica互換性状態
     */
    fun applyCompatibility(compatibility: StartState.CompatibilityState) {
        compatibility.toString()
        // Stored first because every later read in this method, and in checkAndProceed, uses
        // state.compatibility with a non-null assertion.
        this.state.compatibility = compatibility
        val context = this.startRef.get()
        // If the activity is gone, nothing is written to the database and checkAndProceed is not
        // called for this result.
        if (context != null && !NfcUtils.isActivityGone(context)) {
            //発行済みでDB未登録のカードなら移行チュートリアル表示フラグを立てる
            val start = this.startRef.get()
            // An issued card whose IDm has no row in the database turns on the migration tutorial
            // dialog flag and marks the tutorial as finished.
            if (start != null && !start.isFinishing && this.state.compatibility!!.isEdyIssued() && this.state.idm != null
                && EdyInfoDao.findOne(
                    AppDatabaseHelper.getInstance(start.getApplicationContext()), null, this.state.idm
                ) == null
            ) {
                val appPrefs: AppPrefs = AppPrefs.getInstance(context.getApplicationContext())
                val prefs = AppPrefs.PrefKey.IS_NEED_SHOW_MIGRATION_TUTORIAL_DIALOG.manipulator
                prefs.set(true, appPrefs)
                val tutorialFinishedPref = AppPrefs.PrefKey.IS_FINISHED_OSAIFU_TUTORIAL.manipulator
                tutorialFinishedPref.set(true, appPrefs)
            }
            val context1 = this.startRef.get()
            if (context1 != null && !NfcUtils.isActivityGone(context1)) {
                val database = AppDatabaseHelper.getInstance(
                    context1.getApplicationContext()
                )
                // Only the first row flagged true by findByOsaifu is compared with the current
                // card.
                val edyInfoData = EdyInfoDao.findByOsaifu(
                    database, true
                )
                var edyInfo: CardIdentity? = null
                if (!edyInfoData.isEmpty()) {
                    edyInfo = edyInfoData.get(0) as CardIdentity
                }
                // Cases: a stored row while the card is not issued is deleted. An issued card with
                // no row gets one inserted. An issued card whose edyNo differs from the row has
                // the row replaced. A matching edyNo, or a missing IDm or edyNo, leaves the
                // database unchanged.
                if (edyInfo != null && !this.state.compatibility!!.isEdyIssued()) {
                    EdyInfoDao.deleteInTransaction(database, edyInfo.edyNo, edyInfo.idm)
                } else if (this.state.compatibility!!.isEdyIssued() && this.state.idm != null && this.state.edyNo != null) {
                    if (edyInfo == null) {
                        EdyInfoDao.insert(
                            database,
                            CardIdentity(this.state.idm, this.state.edyNo, "", true)
                        )
                    } else if (!this.state.edyNo.equals(edyInfo.edyNo)) {
                        EdyInfoDao.deleteInTransaction(
                            database,
                            edyInfo.edyNo,
                            edyInfo.idm
                        )
                        EdyInfoDao.insert(
                            database,
                            CardIdentity(this.state.idm, this.state.edyNo, "", true)
                        )
                    }
                }
            }
            // Runs after the database sync, so the next screen sees rows that are already updated.
            checkAndProceed()
        }
    }

    //CallBackの実装
    inner class FelicaCallback : AbstractTaskCallback() {
        /**
         * A cancelled session shows a generic error and sets no compatibility, so checkAndProceed
         * never routes.
         */
        override fun onCancelled() {
            val outerActivity = this@StartupChecker.startRef.get()
            if (outerActivity == null || NfcUtils.isActivityGone(outerActivity)) return
            outerActivity.showNoticeDialog(outerActivity.getString(R.string.all_common_ng))
        }

        /**
         * The IDm is read before the default execute. If that read fails, idm stays null and the
         * steps that depend on the IDm are skipped later on.
         */
        override fun execute(task: FelicaTask<*>): CardDetails? {
            try {
                this@StartupChecker.state.idm = (task as FelicaSession<*>).readText()
            } catch (unused: Exception) {
                // IDmが取得できなくても処理を続ける
            }
            return super.execute(task)
        }

        /**
         * Both failure and success go through handleResult, which decides by result.state and not
         * by which callback fired.
         */
        override fun onFailure(result: TransactionState?) {
            handleResult(result)
        }

        override fun onSuccess(result: TransactionState?) {
            handleResult(result)
        }

        /**
         * Builds a SUCCESS result that carries the card details, after saving edyNo and setting
         * the edyNo and IDm as crash report keys.
         */
        override fun onResult(h: CardDetails) {
            val edyNo = h.edyNo
            this@StartupChecker.state.edyNo = edyNo
            ErrorReporter.getInstance().setCustomKey("EdyNo", edyNo)
            ErrorReporter.getInstance().setCustomKey("CardIDm", this@StartupChecker.state.idm)
            val a = TransactionState()
            a.state = ResultState.SUCCESS
            a.location = h
            handleResult(a)
        }

        /**
         * Converts a session outcome into either a compatibility value or a dialog or screen. Only
         * the paths that call applyCompatibility can lead to routing.
         */
        fun handleResult(result: TransactionState?) {
            val outerActivity = this@StartupChecker.startRef.get()
            if (outerActivity == null || NfcUtils.isActivityGone(outerActivity)) return
            val applicationContext = outerActivity.getApplicationContext()
            //FCMトークン更新済みであれば再登録リクエストを投げる
            val appPrefs: AppPrefs = AppPrefs.getInstance(applicationContext)
            // When the push token has been refreshed, push registration is sent again, and this
            // happens for every outcome.
            if (AppPrefs.PrefKey.IS_REFRESHED_FCM_TOKEN.manipulator.get(appPrefs) as Boolean) {
                PushNotificationRegistrar.registerPushNotification(applicationContext, null, null, null)
            }
            val resultState = result?.state
            if (result != null && resultState != null) {
                when (resultState) {
                    // An issued card counts as fully compatible. The LTV tracker is updated before
                    // the state is applied.
                    ResultState.SUCCESS -> {
                        LtvTracker.update(outerActivity, outerActivity)
                        this@StartupChecker.applyCompatibility(StartState.CompatibilityState.COMPATIBLE)
                    }
                    // The card is not issued. Some sub-errors show a screen or dialog and return,
                    // while ERR_IS_ISSUING and any others fall through to COMPATIBLE_NOT_ISSUE.
                    ResultState.ERR_NOT_ISSUED -> {
                        when (result.additionalInfo) {
                            FelicaError.NOT_INITIALIZED -> {
                                val packageName = "com.felicanetworks.mfs"
                                // If the package is not installed, a dialog that cannot be
                                // cancelled offers the market page. Choosing cancel finishes
                                // Start, and no compatibility is set.
                                if (!NfcUtils.isPackageInstalled(outerActivity, packageName)) {
                                    val listener = Start.PackageMarketListener(packageName)
                                    val dialogParams = DialogParams()
                                    dialogParams.title = outerActivity.getString(R.string.mydata_fragment_tutorial_1st_order_only_dialog_title)
                                    dialogParams.message = outerActivity.getString(R.string.mydata_fragment_tutorial_1st_order_only_dialog_install_message)
                                    dialogParams.positiveListener = listener
                                    dialogParams.negativeButtonText = outerActivity.getString(R.string.all_cancel_btn)
                                    dialogParams.negativeListener = Start.FinishListener()
                                    dialogParams.cancelable = false
                                    StandardAlertDialogFragment.showDialog(outerActivity, dialogParams)
                                    return
                                } else {
                                    val packageName2 = "com.felicanetworks.mfs"
                                    // If the package is installed but disabled, a similar dialog
                                    // opens the app settings instead.
                                    if (!NfcUtils.isAppEnabled(outerActivity, packageName2)) {
                                        val settingsListener = Start.AppSettingsListener()
                                        val enableDialogParams = DialogParams()
                                        enableDialogParams.title = outerActivity.getString(R.string.mydata_fragment_tutorial_1st_order_only_dialog_enable_title)
                                        enableDialogParams.message = outerActivity.getString(R.string.mydata_fragment_tutorial_1st_order_only_dialog_enable_message)
                                        enableDialogParams.positiveListener = settingsListener
                                        enableDialogParams.negativeButtonText = outerActivity.getString(R.string.all_cancel_btn)
                                        enableDialogParams.negativeListener = Start.FinishListener()
                                        enableDialogParams.cancelable = false
                                        StandardAlertDialogFragment.showDialog(outerActivity, enableDialogParams)
                                        return
                                    } else {
                                        // Otherwise its settings activity is opened for a result,
                                        // with pendingUpdate set just before. Any launch exception
                                        // ends the handling with no dialog shown.
                                        try {
                                            val shareInfo = ApplicationShareInfo.getInstance()
                                            shareInfo.pendingUpdate = true
                                            val intent = Intent()
                                            val className = "com.felicanetworks.mfs"
                                            intent.setClassName(className, "com.felicanetworks.mfs.MobileFeliCaSettings")
                                            outerActivity.startActivityForResult(intent, 2000)
                                            return
                                        } catch (unused: Exception) {
                                            return
                                        }
                                    }
                                }
                            }
                            // While a delete is in progress, the delete screen opens with
                            // returnToTop set and Start finishes.
                            FelicaError.ERR_IS_DELETING -> {
                                val value = EdyDeleteParams.TransitionParams()
                                value.returnToTop = true
                                EdyDelete.launch(outerActivity, value)
                                outerActivity.finish()
                                return
                            }
                            FelicaError.ERR_IS_ISSUING -> {
                                // Setting isIssuing makes proceedToNextScreen take the setup path
                                // even when stored cards exist.
                                this@StartupChecker.state.isIssuing = true
                            }
                            else -> {}
                        }
                        LtvTracker.update(outerActivity, outerActivity)
                        this@StartupChecker.applyCompatibility(StartState.CompatibilityState.COMPATIBLE_NOT_ISSUE)
                    }
                    ResultState.ERROR -> {
                        when (result.additionalInfo) {
                            // Leads checkAndProceed to show the MFC install dialog.
                            FelicaError.NO_FELICA_EXIST -> {
                                this@StartupChecker.applyCompatibility(StartState.CompatibilityState.COMPATIBLE_MFC_NOT_FOUND)
                            }
                            // The listed errors show a message built from the result. No ERROR
                            // case other than NO_FELICA_EXIST sets compatibility, so routing stops
                            // at the dialog.
                            FelicaError.ERR_FELICA_LOCKED,
                            FelicaError.MFC_INVALID,
                            FelicaError.WPS_INVALID,
                            FelicaError.INTERNAL_BOOKING,
                            FelicaError.EXTERNAL_BOOKING,
                            FelicaError.FELICA_PERMIT_CHECK_ERROR,
                            FelicaError.ERR_EDY_NO,
                            FelicaError.ERR_ACCESS_BY_EXTERNAL,
                            FelicaError.ERR_USING,
                            FelicaError.ERR_TIMEOUT -> {
                                val errorMessage = FelicaHelper.buildErrorMessage(
                                    result, outerActivity, ClientFactory.StorageMode.INTERNAL
                                )
                                outerActivity.showNoticeDialog(errorMessage)
                            }
                            else -> {
                                outerActivity.showNoticeDialog(outerActivity.getString(R.string.all_common_ng))
                            }
                        }
                    }
                    else -> {
                        // A result state with no matching branch is reported to crash reporting
                        // and shown as a generic error.
                        val error = UnexpectedCaseException("Unknown Felica result type")
                        error.stackTraceToString()
                        ErrorReporter.getInstance().recordException(error)
                        outerActivity.showNoticeDialog(outerActivity.getString(R.string.all_common_ng))
                    }
                }
            } else {
                // A missing result or a missing state is handled the same way as an unknown state.
                val error = UnexpectedCaseException("Felica result doesn't exists")
                error.stackTraceToString()
                ErrorReporter.getInstance().recordException(error)
                outerActivity.showNoticeDialog(outerActivity.getString(R.string.all_common_ng))
            }
        }
    }

    /**
     * Passed into the gift flows from handleAppClose, and its field gives them a reference to this
     * checker.
     */
    inner class GiftRecoveryCallback : GiftShowFlow.ShowCallback {
        @JvmField val checker: StartupChecker = this@StartupChecker
    }
}
