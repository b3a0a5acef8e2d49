/*
 * Builds a charge request from a card record and shows it in ChargeInputFragment. The record comes
 * from the launching intent, or from the saved model when the activity is recreated. When input
 * finishes, a login is started, and the token and cookie results are observed together by
 * RakutenIdChargeResultHandler. The charge then goes through ThreeDsChargeFlow:
 * CardTokenListCallback starts it with startAuth, and onActivityResult continues it with verify.
 * Both paths read amount, request and record from the shared ChargeHistory model. Errors and
 * cancels call returnToChargeInput to re-enable the charge button, and finish is deferred until
 * the fragment's slide-out ends.
 */
package jp.belvevio.edyapp.android.view.charge

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import reflect.signature.SignatureFactory
import app.auth3.UserAuthorizationViewModel
import base.BaseActivity
import app.charge.callback.CreditCardCompleteDialogListener
import aspect.ActivityAspect
import app.charge.callback.RakutenIdChargeResultHandler
import app.charge.callback.RakutenIdChargeViewModel
import app.charge2.CardChargeCallback
import app.charge2.CardChargeFlow
import app.charge2.CardChargeHolder
import app.charge2.ChargeErrorDialogs
import app.charge2.ChargeSubmitter
import app.dialog3.DialogStep as ChargeStep
import app.dialog3.TransferConfirmStep
import app.crashlytics.aspect.CrashlyticsAspect
import params.ConfirmDialogParams
import params.DialogParams
import app.dialog2.SerializableDialogButtonClickListener
import app.edy.request.ErrorNotifier
import app.dialogs.ErrorDialogCallbacks
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetCardTokenListResultBean
import jp.belvevio.edyapp.android.view.charge.fragment.ChargeInputFragment
import jp.belvevio.edyapp.android.view.charge.fragment.ChargeInputFragment.ChargeInputListener
import jp.belvevio.edyapp.android.view.top.TopPage
import livedata.CombinedLiveData
import livedata.LiveDataObserver
import app.model4.ChargeHistory
import app.model4.ChargeRequest
import app.nfc3.NfcHelper
import payment.model.AuthenticationException
import payment.model.ChargeSetting
import app.dialog.ProgressDialogFragment
import app.dialog.ReadCardDialogFragment
import review.ReviewPrompt
import threeds.charge.ThreeDsChargeFlow
import threeds.charge.VerifyParams
import toppage.TopPageParams
import app.util.TransactionState
import app.charge.AppPrefs
import app.charge.FelicaHelper
import app.charge.NfcUtils
import app.charge.UrlLauncher
import java.lang.ref.WeakReference

/**
 * 楽天ID情報を入力しチャージをするクラスです。
 */
class CardRakutenIdCharge: BaseActivity(), ChargeInputListener {

    /**
     * Join-point descriptors are built once per class; onCreate and onBackPressed pair them with
     * this instance so ActivityAspect and CrashlyticsAspect can record each call.
     */
    companion object {
        private val signatureFactory = SignatureFactory(CardRakutenIdCharge::class.java, "CardRakutenIdCharge.java")
        @JvmField
        val ON_CREATE_JOIN_POINT = signatureFactory.createMethodExecution(signatureFactory.parseMethod("4", "onCreate", "jp.belvevio.edyapp.android.view.charge.CardRakutenIdCharge", "android.os.Bundle", "savedInstanceState", "void"))
        @JvmField
        val ON_BACK_PRESSED_JOIN_POINT = signatureFactory.createMethodExecution(signatureFactory.parseMethod("1", "onBackPressed", "jp.belvevio.edyapp.android.view.charge.CardRakutenIdCharge", "", "", "void"))
    }

    /**
     * Set in onCreate, either new or restored from the bundle; CardTokenListCallback checks
     * isInitialized before reading it, because it reaches this activity only through a cast.
     */
    lateinit var model: ChargeHistory
    /**
     * Comes from ViewModelProvider, so it survives configuration changes, while model is carried
     * separately through onSaveInstanceState.
     */
    lateinit var viewModel: RakutenIdChargeViewModel




    override fun onCreate(savedInstanceState: Bundle?) {
        // Records the call and its bundle argument before super.onCreate, so the aspect sees every
        // creation, including recreations.
        ActivityAspect.recordJoinPoint(SignatureFactory.makeJoinPointWithArg(ON_CREATE_JOIN_POINT, this, this, savedInstanceState))
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_charge_input)

        // 1）入力画面遷移時の決済設定において選択されている、⼿段番号、カードID等を取得
        if (savedInstanceState == null) {
            this.model = ChargeHistory()

            // On a first launch only the record arrives, as the TRANSITION_PARAMETER extra;
            // amount, request and trackingId are filled in later by other steps.
            var record: ChargeHistory.ChargeRecord? = intent.getSerializableExtra("TRANSITION_PARAMETER") as ChargeHistory.ChargeRecord?

            this.model.record = record
        } else {
            // On recreation the whole model written under SAVED_KEY_MODEL replaces the intent
            // data, so values gathered after launch are kept.
            this.model = savedInstanceState.getSerializable("SAVED_KEY_MODEL") as ChargeHistory
        }

        viewModel = ViewModelProvider(this).get(RakutenIdChargeViewModel::class.java)

        viewModel.userAuthorizationViewModel = ViewModelProvider(this).get(UserAuthorizationViewModel::class.java)
        // Both view models share this activity's store, and mediation is begun again on every
        // create, including after rotation.
        viewModel.userAuthorizationViewModel.beginMediation(this)

        // ユーザー認証の状態を監視する
        val authorizationViewModel = viewModel.userAuthorizationViewModel
        // CombinedLiveData merges exchangeTokenData and raCookieData, so the handler receives a
        // token and cookie Pair; with this as owner, delivery follows the activity lifecycle.
        LiveDataObserver.observe(CombinedLiveData(applicationContext, authorizationViewModel.exchangeTokenData, authorizationViewModel.raCookieData), this, RakutenIdChargeResultHandler(this.viewModel, this) as (livedata.AsyncResult<Pair<r10.one.auth.Token?, String?>>) -> Unit)

        var record = model.record
        val extend = record.extended
        val cardId = record.cardId

        val request = ChargeRequest(cardId)

        val startTime: Long = extend.startTime
        val priority: Int = extend.priority
        val endTime: Long = extend.endTime
        val timeoutSec = record.timeoutSec
        // Derived from the record's priority, end and start times and timeoutSec; it is used only
        // for the beginner limit warning below.
        val limitAmount: Long = FelicaHelper.calculateTimeout(priority.toLong(), endTime, startTime, timeoutSec)

        val appPrefs = AppPrefs.getInstance(applicationContext)
        // The stored charge amount must be an Int for this cast; it becomes the request's initial
        // amount.
        val chargeAmount = AppPrefs.PrefKey.CHARGE_AMOUNT.manipulator.read(appPrefs) as Int

        request.label = extend.label
        request.chargeType = ChargeRequest.ChargeType.RAKUTEN_CREDIT_CARD_CHARGE_EXTERNAL
        var description = StringBuilder(100)

        // When useCustomLabel is true the description is the default_label string, otherwise it is
        // the record's labelText.
        if (record.useCustomLabel) {
            description.append(getString(R.string.default_label))
        } else {
            description.append(record.labelText)
        }
        request.description = description.toString()
        request.productName = record.productName
        request.isAutoCharge = false
        request.amount = chargeAmount
        request.priority = extend.priority
        request.labelText = record.labelText
        request.startTime = startTime.toInt()
        request.endTime = extend.endTime
        ChargeInputFragment.show(this, request)

        // limitAmount is narrowed to Int and widened again before it is passed, so values outside
        // the Int range wrap.
        ChargeErrorDialogs.showBeginnerLimitWarning(DialogParams(), this, record.beginnerLimit, request.startTime.toLong(), limitAmount.toInt().toLong())
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Read back in onCreate when savedInstanceState is not null.
        outState.putSerializable("SAVED_KEY_MODEL", model)
    }

    override fun finish() {
        // Starts the fragment's slide-out instead of finishing now; super.finish runs from
        // onSlideOutEnd. The fragment must still be attached, or the !! throws.
        ChargeInputFragment.find(supportFragmentManager)!!.slideOutAndFinish()
    }

    override fun onSlideOutEnd() {
        // Turns off the window transition, since the slide-out animation has already played.
        overridePendingTransition(0, 0)

        super.finish()
    }

    override fun onFinishInput() {
        // Marks input as finished, then starts login; the result comes back through the combined
        // LiveData observed in onCreate.
        viewModel.finishEvent.value = true
        viewModel.userAuthorizationViewModel.login()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only results carrying the record's request code continue the verify flow; all others go
        // to the base class.
        if (requestCode == model.record.extended.requestCode) {

            when (resultCode) {
                Activity.RESULT_OK -> {
                    // If RESULT_KEY_DATA is missing, let is skipped and nothing happens, with no
                    // progress and no verify.
                    data?.getSerializableExtra("RESULT_KEY_DATA")?.let {
                        val params = it as VerifyParams

                        val resultHandler = TransferConfirmStep()

                        // Reports progress 20; the startAuth path reports 10 before it.
                        ProgressDialogFragment.postProgress(false, this, 20)

                        val extend = model.record.extended
                        val errorHandler = ChargeErrorHandler(this, resultHandler)
                        // Unlike the startAuth path, these params also carry limitAmount and
                        // trackingId from the model.
                        val chargeParams = ChargeSubmitter.ChargeParams()
                        chargeParams.contextRef = WeakReference<android.content.Context>(this)
                        chargeParams.edyNo = extend.label
                        chargeParams.cardToken = extend.name
                        chargeParams.amount = model.amount
                        chargeParams.limitChargeAmount = model.limitAmount
                        chargeParams.trackingId = model.trackingId
                        chargeParams.chargeRequest = model.request
                        // The target keeps the activity only through a WeakReference.
                        chargeParams.target = errorHandler

                        ThreeDsChargeFlow.verify(this, extend, params, ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE, ChargeSubmitter.ThreeDsVerifyListener(chargeParams))
                    }
                }
                Activity.RESULT_CANCELED -> {
                    // Cancelling verification re-enables input; result codes other than OK and
                    // CANCELED are ignored.
                    returnToChargeInput()
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Shared recovery step, called on a cancelled result and from
     * ChargeCompletionCallback.onChargeError; it dismisses the progress dialog and re-enables the
     * charge button.
     */
    fun returnToChargeInput() {
        ProgressDialogFragment.dismissIfShowing(this)

        ChargeInputFragment.find(supportFragmentManager)!!.updateChargeButton(true)
    }

    override fun onBackPressed() {
        val joinPoint = SignatureFactory.makeJoinPoint(ON_BACK_PRESSED_JOIN_POINT, this, this)
        CrashlyticsAspect.getInstance()
        CrashlyticsAspect.logOnBackPressed(joinPoint)

        // Opens the top page first; the finish call then runs through the fragment slide-out.
        TopPage.startTopPage(this, TopPageParams.TopPageTransition(), false)
        finish()
    }

    /**
     * Holds the activity weakly, so a pending charge does not keep it reachable. Its nested
     * listeners are Serializable and get the activity only at click time.
     */
    class ChargeErrorHandler(res: CardRakutenIdCharge, @JvmField val resultHandler: TransferConfirmStep): ChargeSubmitter.ChargeTarget {
        @JvmField
        val chargeRef = WeakReference(res)

        class ShowCancelErrorListener: SerializableDialogButtonClickListener {
            override fun onButtonClick(activity: FragmentActivity, dialog: DialogInterface?, which: Int) {
                // Opens url_external_chargeZandaka through UrlLauncher's dialog.
                UrlLauncher.openUrlWithDialog(activity, activity.getString(R.string.url_external_chargeZandaka), null)
            }
        }

        class ReturnToTopListener: SerializableDialogButtonClickListener {
            override fun onButtonClick(activity: FragmentActivity, dialog: DialogInterface?, which: Int) {
                // Goes to the top page and closes the activity that hosts the dialog.
                TopPage.startTopPage(activity, TopPageParams.TopPageTransition(), false)
                activity.finish()
            }
        }

        class ShowPaymentErrorListener: SerializableDialogButtonClickListener {
            override fun onButtonClick(activity: FragmentActivity, dialog: DialogInterface?, which: Int) {
                // Opens url_free_dial_25 through UrlLauncher's dialog.
                UrlLauncher.openUrlWithDialog(activity, activity.getString(R.string.url_free_dial_25), null)
            }
        }
    }

    /**
     * Storing the ErrorDialogCallbacks argument as ChargeStep works only because
     * ErrorDialogCallbacks is a ChargeStep subtype.
     */
    class ChargeCompletionCallback(res: CardRakutenIdCharge, resultHandler: ErrorDialogCallbacks): CardChargeHolder {
        @JvmField
        val chargeRef = WeakReference(res)
        @JvmField
        val resultHandler: ChargeStep = resultHandler

        override fun onChargeError(errorType: TransactionState?) {
            val activity = chargeRef.get()
            // If the activity is gone, it returns with no reader or dialog cleanup.
            if (NfcUtils.isActivityGone(activity)) {
                return
            }

            // Reader mode, the read-card dialog and the progress dialog are cleared before the
            // error dialog is shown.
            NfcHelper.scheduleDisableReaderMode(activity)
            ReadCardDialogFragment.dismissIfShowing(activity)
            ProgressDialogFragment.dismissIfShowing(activity)

            FelicaHelper.showErrorDialog(activity, errorType)

            // Re-enables the charge button once the error has been shown.
            activity?.returnToChargeInput()
        }
    }

    /**
     * Saves the label as the pending Edy number and copies the fragment's amount into model. It
     * then shows the error and notifies with a CardChargeCallback, which routes failures to
     * ChargeCompletionCallback.onChargeError.
     */
    override fun onAuthError(activity: FragmentActivity) {
        val extend = model.record.extended

        TopPage.setPendingEdyNo(extend.label)

        // The fragment must be attached, or the !! throws.
        val fragment = ChargeInputFragment.find(supportFragmentManager)!!

        model.amount = fragment.getChargeAmount()

        val errorDialogCallbacks = ErrorDialogCallbacks()

        // 画面や多重タップを抑制する処理の初期状態を保持する
        fragment.updateChargeButton(false)

        // Updates the review caution date before the error dialog appears.
        ReviewPrompt.updateCautionDate(activity)

        errorDialogCallbacks.showError(activity)

        val onChargeCompleteListener = CardChargeCallback(ChargeCompletionCallback(this, errorDialogCallbacks))

        // The label and name come from the same record.extended that gave the pending Edy number.
        ErrorNotifier.notify(activity, onChargeCompleteListener, extend.label, extend.name);
    }

    override fun onAuthCancelled(activity: FragmentActivity) {
        val params = ConfirmDialogParams()
        // Shows a progress dialog that cannot be cancelled, with the cancelled-status message.
        params.message = activity.getString(R.string.charge_status_cancelled)
        params.cancelable = false
        ProgressDialogFragment.show(activity, params)
    }

    class CardTokenListCallback: CardChargeFlow.ChargeFlowCallback {
        override fun onCardTokenListLoaded(activity: FragmentActivity, resultBean: ChargeGetCardTokenListResultBean, mobileNo: String, hasCredential: Boolean, reservedValue: String) {
            // Assumes the host is CardRakutenIdCharge, since any other activity fails this cast.
            val charge = activity as CardRakutenIdCharge
            // If onCreate has not yet assigned model, it returns and no auth is started.
            if (!charge::model.isInitialized) {
                return
            }
            val model = charge.model

            val resultHandler = TransferConfirmStep()

            ProgressDialogFragment.postProgress(false, activity, 10)

            val record = model.record
            val extend = record.extended
            val request = model.request
            // Uses the amount copied into model by onAuthError.
            val amount = model.amount

            val errorHandler = ChargeErrorHandler(charge, resultHandler)
            val chargeParams = ChargeSubmitter.ChargeParams()
            chargeParams.contextRef = WeakReference(activity)
            chargeParams.edyNo = extend.label
            chargeParams.cardToken = extend.name
            chargeParams.amount = amount
            chargeParams.chargeRequest = request
            chargeParams.target = errorHandler

            // Wraps the request's idToken and raCookie with the loaded mobileNo; it is passed as
            // the last argument of startAuth.
            val authException = AuthenticationException(request.idToken, request.raCookie, mobileNo)
            // retryCount is converted to a String for startAuth.
            ThreeDsChargeFlow.startAuth(activity, ChargeSubmitter.ThreeDsAuthListener(chargeParams), amount, false, extend.priority, extend.retryCount.toString(), ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE, extend, 0, authException)
        }

        override fun onDismissed(activity: FragmentActivity) {
            // A dismissed flow re-enables the charge button without touching the progress dialog.
            ChargeInputFragment.find(activity.supportFragmentManager)!!.updateChargeButton(true)
        }

        override fun onCompleted(activity: FragmentActivity) {
            // On completion the progress dialog is dismissed before the charge button is
            // re-enabled.
            ProgressDialogFragment.dismissIfShowing(activity)

            ChargeInputFragment.find(activity.supportFragmentManager)!!.updateChargeButton(true)
        }
    }
}
