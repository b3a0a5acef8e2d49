/*
 * Hosts the screen for cancelling or changing the auto charge setting and routes charge method
 * results into the matching login operation. onCreate restores an EmptyHolder from the intent or
 * saved state and links a UserAuthorizationViewModel into the AutoChargeViewModel. It observes the
 * exchanged token data with LoginTokenResultHandler, and the token data combined with the cookie
 * data with BankLoginResultHandler. A stored auto-charge preference decides whether the change
 * button starts out enabled. ChargeMethodResultHandler holds the activity weakly and, in
 * continueCharge, picks a flow context and operation from the result's charge method type.
 */
package jp.belvevio.edyapp.android.view.autocharge

import android.app.Application
import android.os.Bundle
import android.widget.Button
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import app.auth3.UserAuthorizationViewModel
import app.autocharge.AutoChargeFlow
import app.autocharge.ChargeMethodFlow
import app.autocharge2.AutoChargeViewModel
import app.autocharge2.BankLoginResultHandler
import app.autocharge2.LoginTokenResultHandler
import app.autocharge2.SelectCancelClickListener
import app.charge.AppPrefs
import app.charge.NfcUtils
import app.charge.ErrorHandler as UnlinkDialogs
import app.dialog.ProgressDialogFragment
import app.error.ContextError
import base.BaseActivity
import params.ConfirmDialogParams
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean
import livedata.CombinedLiveData
import livedata.LiveDataObserver
import model.EmptyHolder
import edy.net.request.ChargeMethodHost
import edy.net.request.TaskHandler
import payment.model.ChargeSetting
import app.crash.ErrorReporter
import java.lang.ref.WeakReference
import reflect.signature.Invocation
import reflect.signature.SignatureFactory

internal class SelectAutoChargeSettingCancel : BaseActivity(), TaskHandler {

    /**
     * The value stays null until setHandler is called, and getHandler returns whatever was stored
     * last.
     */
    var callback: ChargeMethodHost? = null

    override fun setHandler(callback: ChargeMethodHost) {
        this.callback = callback
    }

    override fun getHandler(): ChargeMethodHost? {
        return this.callback
    }

    lateinit var viewModel: AutoChargeViewModel
    lateinit var model: EmptyHolder

    /**
     * Builds the dialog parameters with blocking progress applied and cancelable turned off, then
     * shows them through ProgressDialogFragment.
     */
    fun showConfirmDialog() {

        val params: ConfirmDialogParams
        params = ConfirmDialogParams()
        UnlinkDialogs.setBlockingProgress(params, this)
        params.cancelable = false
        ProgressDialogFragment.show(this, params)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_select_auto_charge_setting_cancel)

        if (savedInstanceState == null) {
            val issuedParam: EmptyHolder.EmptyBody? = intent.getSerializableExtra("TRANSITION_PARAMETER") as EmptyHolder.EmptyBody?
            model = EmptyHolder()
            model.body = issuedParam
        } else {
            model = savedInstanceState.getSerializable(SAVED_KEY_MODEL) as EmptyHolder
        }

        // AndroidX_start
        viewModel = ViewModelProvider(this).get(AutoChargeViewModel::class.java)
        val mModel = ViewModelProvider(this).get(UserAuthorizationViewModel::class.java)
        // This is assigned before the observers below are registered, since each of them reads the
        // token and cookie data through this field.
        viewModel.userAuthorizationViewModel = mModel
        mModel.beginMediation(this)

        LiveDataObserver.observe(viewModel.userAuthorizationViewModel.exchangeTokenData,
            this, LoginTokenResultHandler(viewModel, this))
        val app = viewModel.getApplication<Application>()
        val tokenInfo = viewModel.userAuthorizationViewModel.exchangeTokenData
        val raCookie = viewModel.userAuthorizationViewModel.raCookieData
        // Token info and cookie data are merged into one source, so BankLoginResultHandler
        // observes both through a single observer.
        val combinedLiveData = CombinedLiveData(app, tokenInfo, raCookie)
        LiveDataObserver.observe(combinedLiveData, this, BankLoginResultHandler(viewModel, this))
        // AndroidX_end

        val enabled = AppPrefs.PrefKey.AUTO_CHARGE_FLAG.getManipulator().get(AppPrefs.getInstance(applicationContext)) as Boolean
        // When the stored flag is false, the change button is disabled and the cancel button's
        // state list animator is removed. When it is true, both buttons keep their layout
        // defaults.
        if (!enabled) {
            val button1 = findViewById(R.id.btn_change) as Button
            button1.setEnabled(false)
            val button2 = findViewById(R.id.btn_cancel) as Button
            button2.setStateListAnimator(null)
        }

        (findViewById(R.id.btn_cancel) as Button).setOnClickListener(SelectAutoChargeSettingCancelClickListener(this))
        (findViewById(R.id.btn_change) as Button).setOnClickListener(SelectCancelClickListener(this))
    }

    public override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
        // The key written here is the one onCreate reads back on recreation.
        savedInstanceState.putSerializable(SAVED_KEY_MODEL, model)
    }

    /**
     * The activity is kept in a WeakReference, so a pending handler does not keep a destroyed
     * activity alive.
     */
    class ChargeMethodResultHandler(ac: SelectAutoChargeSettingCancel) : ChargeMethodFlow.ChargeMethodHandler {

        val reference = WeakReference(ac)

        override fun handleDefaultChargeMethod(result: ChargeGetChargeMethodResultBean) {

            val ac = reference.get()
            // Each callback returns early when isActivityGone reports the referenced activity. The
            // dismiss call and the following step run only past this check.
            if (NfcUtils.isActivityGone(ac)) {
                return
            }
            // The progress dialog is dismissed before the next screen is started from this
            // activity.
            ProgressDialogFragment.dismissIfShowing(ac)
            ac!!.let{ ChargeMethodFlow.startChargeMethodSelect(it, it.model.body, result)}

        }

        override fun handleCreditCardIssue(result: ChargeGetChargeMethodResultBean) {

            val ac = reference.get()
            if (NfcUtils.isActivityGone(ac)) {
                return
            }
            ProgressDialogFragment.dismissIfShowing(ac)
            AutoChargeFlow.launchCreditCardSetup(ac!!, ac.model.body, result)
        }

        override fun continueCharge(frag: FragmentActivity, result: ChargeGetChargeMethodResultBean) {

            val activity = frag
            // A result delivered to any other activity type is reported through ErrorReporter and
            // then dropped.
            if (activity !is SelectAutoChargeSettingCancel) {
                val e = ContextError.UnexpectedContextError(activity)
                e.stackTraceToString()
                ErrorReporter.getInstance().report(e)
                return
            }
            val act = activity

            val viewModel = act.viewModel
            val issuedParam = act.model.body
            val op = viewModel.operationContext
            // The context and operation are chosen by charge method type. For example, a
            // BANK_CHARGE result stores an EdyLinkFlow context and starts the bank login with true
            // as the last argument, while the credit card type uses false. Any other type is only
            // reported.
            when (result.chargeMethodType) {
                ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE -> {
                    val context = AutoChargeViewModel.AutoChargeOperations.RakutenChargeFlow.OperationContext(
                        issuedParam, result, "", "", false)
                    // The operation context is set before startOperation so that it is already
                    // stored when the operation begins.
                    op.value = context
                    viewModel.startOperation(activity, AutoChargeViewModel.AuthOperation.RAKUTEN_CREDIT_CARD_AUTO_CHARGE_SETTING_LOGIN, false)
                }
                ChargeSetting.BANK_CHARGE -> {
                    val context = AutoChargeViewModel.AutoChargeOperations.EdyLinkFlow.OperationContext(
                        issuedParam, result, "", "", false)
                    op.value = context
                    viewModel.startOperation(activity, AutoChargeViewModel.AuthOperation.BANK_AUTO_CHARGE_SETTING_LOGIN, true)
                }
                else -> {
                    // Unknown charge method types get the same reporting as a wrong activity type,
                    // and no operation is started.
                    val e = ContextError.UnexpectedContextError(activity)
                    e.stackTraceToString()
                    ErrorReporter.getInstance().report(e)
                }
            }

        }
    }

    companion  object {

        private val SAVED_KEY_MODEL = "SAVED_KEY_MODEL"

        /** The static part of onCreate, which the screen's click listeners read. */
        @JvmField
        val joinPoint: Invocation.InvocationTarget =
            SignatureFactory(SelectAutoChargeSettingCancel::class.java, "SelectAutoChargeSettingCancel.java").let {
                // The signature describes onCreate with its declaring class, its Bundle parameter
                // named savedInstanceState and a void return type. It is built once, when the
                // companion object is initialised.
                it.makeStaticPart(it.makeMethodSignature("4", "onCreate",
                    "jp.belvevio.edyapp.android.view.autocharge.SelectAutoChargeSettingCancel",
                    "android.os.Bundle", "savedInstanceState", "void"))
            }
    }
}
