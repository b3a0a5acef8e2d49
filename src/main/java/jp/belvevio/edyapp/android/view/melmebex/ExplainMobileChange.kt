/*
 * Runs an intro screen that, on a fresh start, shows a blocking progress dialog and starts a
 * controller from FelicaControllerFactory, whose callbacks deliver CardDetails into a serializable
 * ReceiptState. That state is kept across recreation through onSaveInstanceState.
 * AuthorizationCallbacks handle the card info, messages and errors, and two small dialog handlers
 * cancel the controller or close the screen. GiftShowCallback drives a gift-show API task: it
 * shows progress and registers the task as this activity's handler, then on success opens
 * GiftConfirm or MobileMigrationEdyTypeSelect with the stored card details. Token results from the
 * authorization view model are observed together and passed to TokenResultAction.
 */
package jp.belvevio.edyapp.android.view.melmebex

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider

import app.analytics.params.Analytics
import app.auth3.UserAuthorizationViewModel
import base.BaseActivity
import app.charge.callback.CreditCardCompleteDialogListener
import felica.model.CardDetails
import app.charge.ErrorHandler
import app.charge.FelicaControllerFactory
import app.charge.NfcUtils
import app.dialog.ProgressDialogFragment
import app.dialog.StandardAlertDialogFragment
import app.dialog2.SerializableDialogAction
import app.dialog2.SerializableDialogDismissListener
import params.ConfirmDialogParams
import params.DialogParams
import app.util.CancellableTask
import app.util.ClientFactory
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.GiftShowRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.GiftShowResultBean
import livedata.CombinedLiveData
import livedata.LiveDataObserver
import app.melmebex.ExplainMobileChangeErrorListener
import app.melmebex.MobileChangeViewModel
import migration.NotRegisteredError
import app.melmebex.TokenResultAction
import app.model2.ExtendedRecord
import edy.net.request.ApiAsyncTask
import edy.net.request.ApiRequest
import edy.net.request.ApiResponse
import edy.net.request.ChargeMethodHost
import edy.net.request.DialogCancelListener
import edy.net.request.TaskHandler
import reflect.signature.Invocation
import reflect.signature.SignatureFactory
import app.charge.state.FlagState
import app.charge.state.SettingState
import app.charge.state.ReceiptState
import java.lang.ref.WeakReference

/**
 * Implements TaskHandler by storing a ChargeMethodHost in callback; GiftShowCallback.onStart
 * assigns the running ApiAsyncTask there, so the field holds the most recently started task.
 */
class ExplainMobileChange : BaseActivity(), TaskHandler {
    var callback: ChargeMethodHost? = null

    /**
     * Null until onCreate creates or restores it; AuthorizationCallbacks.onCardInfo and
     * GiftShowCallback.onSuccess both skip their work while it is null.
     */
    @JvmField var model: ReceiptState? = null
    override fun setHandler(handler: ChargeMethodHost?) {
        callback = handler
    }

    override fun getHandler(): ChargeMethodHost? {
        return callback
    }

    lateinit var viewModel: MobileChangeViewModel
    /**
     * Assigned only on a fresh start, so after recreation it stays uninitialized;
     * DialogCancelHandler checks isInitialized for that reason.
     */
    lateinit var authorizer: CancellableTask
    override fun onCreate(savedInstanceState: Bundle?) {
        // Logs the onCreate join point, with the saved-state argument, before super.onCreate runs.
        CreditCardCompleteDialogListener.logJoinPoint(
            SignatureFactory.createInvocationWithArg(
                ON_CREATE_SIGNATURE,
                this,
                this,
                savedInstanceState
            )
        )
        super.onCreate(savedInstanceState)
        Analytics.track(
            null,
            "[Android_app]copysetting:intro",
            null
        )
        setContentView(2131493074)
        // A fresh start builds an empty ReceiptState, shows a progress dialog whose cancel stops
        // authorizer, and starts the controller. A recreated activity only restores the model, so
        // the controller is not started a second time.
        if (savedInstanceState == null) {
            val transitionParameter =
                intent.getSerializableExtra("TRANSITION_PARAMETER") as ReceiptState.ReceiptDetail?
            model = ReceiptState()
            val alertParam = ConfirmDialogParams()
            val onAction = DialogCancelHandler()
            alertParam.cancelListener = onAction
            ErrorHandler.setBlockingProgress(alertParam, applicationContext)
            ProgressDialogFragment.show(this, alertParam)
            authorizer =
                FelicaControllerFactory.createController(this, AuthorizationCallbacks(), ClientFactory.StorageMode.INTERNAL)
        } else {
            // The key must match the one written in onSaveInstanceState.
            model = savedInstanceState.getSerializable("SAVED_KEY_MODEL") as ReceiptState?
        }
        findViewById<Button>(2131296983)
            .setOnClickListener(ExplainMobileChangeClickListener(this))
        findViewById<Button>(2131296984)
            .setOnClickListener(NotRegisteredError(this))
        findViewById<TextView>(2131296985)
            .setOnClickListener(ExplainMobileChangeErrorListener(this))
        // Both view models come from this activity's ViewModelProvider. The auth view model is
        // attached and beginMediation is called before its LiveData are observed below.
        val mobileChangeViewModel = ViewModelProvider(this).get(MobileChangeViewModel::class.java)
        this.viewModel = mobileChangeViewModel
        val authViewModel = ViewModelProvider(this).get(UserAuthorizationViewModel::class.java)
        mobileChangeViewModel.userAuthorizationViewModel = authViewModel
        authViewModel.beginMediation(this)

        // CombinedLiveData joins the exchange token and RA cookie data, and TokenResultAction
        // receives the result with this activity as lifecycle owner.
        LiveDataObserver.observe(
            CombinedLiveData(
                applicationContext,
                mobileChangeViewModel.userAuthorizationViewModel.exchangeTokenData,
                mobileChangeViewModel.userAuthorizationViewModel.raCookieData
            ),
            this,
            TokenResultAction(mobileChangeViewModel, this)
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("SAVED_KEY_MODEL", this.model)
    }

    /**
     * Each callback casts its context to ExplainMobileChange, so the controller must be created
     * with this activity as context, as onCreate does.
     */
    class AuthorizationCallbacks : FelicaControllerFactory.FelicaCallback<Context> {
        /**
         * Shows the message in an alert whose dismissal closes the screen through
         * DialogDismissHandler.
         */
        override fun showMessage(
            context: Context,
            message: String
        ) {
            val activity = context as ExplainMobileChange
            val params = DialogParams()
            params.message = message
            val onAction: SerializableDialogDismissListener = DialogDismissHandler()
            params.dismissListener = onAction
            params.buttonText = activity.getString(2131756174)
            StandardAlertDialogFragment.showDialog(activity, params)
        }

        /**
         * Finishes the screen without showing the message.
         */
        override fun showError(context: Context, message: String) {
            (context as ExplainMobileChange).finish()
        }

        /**
         * Runs only when a model exists. It hides the progress dialog, copies the card details
         * into a new ExtendedRecord and stores that record as model.detail, which
         * GiftShowCallback.onSuccess reads later.
         */
        override fun onCardInfo(
            context: Context,
            cardInfo: CardDetails
        ) {
            val activity = context as ExplainMobileChange
            val model = activity.model
            if (model != null) {
                ProgressDialogFragment.dismissIfShowing(activity)
                val detail = ExtendedRecord()
                ExtendedRecord.populateFrom(detail, cardInfo)
                model.detail = detail
            }
        }
    }

    /**
     * Runs when the progress dialog opened in onCreate is cancelled, and stops the controller if
     * one was started.
     */
    class DialogCancelHandler : SerializableDialogAction {
        override fun onAction(fragment: FragmentActivity, dialog: DialogInterface) {
            val activity = fragment as ExplainMobileChange
            if (activity::authorizer.isInitialized) {
                activity.authorizer.cancel()
            }
        }
    }

    class DialogDismissHandler : SerializableDialogDismissListener {
        override fun onDismiss(fragment: FragmentActivity, dialog: DialogInterface) {
            (fragment as ExplainMobileChange).finish()
        }
    }

    /**
     * Holds the activity weakly so a running task does not keep it alive; onStart and onSuccess
     * check NfcUtils.isActivityGone before touching it.
     */
    class GiftShowCallback(activity: ExplainMobileChange) : ApiAsyncTask.ApiAsyncTaskCallbacks<ApiRequest, ApiResponse> {
        private val activity = WeakReference(activity)

        override fun onStart(
            context: Context,
            params: ApiRequest,
            task: ApiAsyncTask<ApiRequest, ApiResponse>
        ) {
            // The cast throws ClassCastException if the task runs with any other request type; the
            // same holds for the casts in onFailure and onSuccess.
            params as GiftShowRequestBean
            val target = activity.get()
            if (!NfcUtils.isActivityGone(target)) {
                val alertParam = ConfirmDialogParams()
                ErrorHandler.setBlockingProgress(alertParam, context)
                val onAction = DialogCancelListener()
                alertParam.cancelListener = onAction
                ProgressDialogFragment.show(target, alertParam)
                // Registers the running task as this activity's handler through the TaskHandler
                // field.
                target!!.callback = task
            }
        }

        override fun onFailure(
            result: ApiResponse,
            context: Context,
            params: ApiRequest
        ) {
            result as GiftShowResultBean
            params as GiftShowRequestBean
            ErrorHandler.showError(activity.get(), result, null, null)
        }

        override fun onSuccess(
            result: ApiResponse,
            context: Context,
            params: ApiRequest
        ) {
            result as GiftShowResultBean
            params as GiftShowRequestBean
            val target = activity.get()
            if (!NfcUtils.isActivityGone(target)) {
                ProgressDialogFragment.dismissIfShowing(target)
                val model = target!!.model
                if (model != null) {
                    // For example, totalPages 1 opens GiftConfirm with a SettingDetail, while
                    // totalPages 3 opens MobileMigrationEdyTypeSelect with a FlagDetail.
                    val isLast = result.totalPages == 1
                    // If onCardInfo has not stored a detail yet, no screen is opened.
                    if (model.detail != null) {
                        if (isLast) {
                            val record = target.model!!.detail!!
                            val detail = SettingState.SettingDetail()
                            ExtendedRecord.copyExtendedFrom(
                                record,
                                detail
                            )
                            // The request code is stored in the detail and also passed to
                            // startActivityForResult.
                            detail.requestCode = 0
                            val intent = Intent(
                                target,
                                GiftConfirm::class.java
                            )
                            intent.putExtra("TRANSITION_PARAMETER", detail)
                            target.startActivityForResult(intent, detail.requestCode)
                        }
                        else {
                            val record = target.model!!.detail!!
                            val detail = FlagState.FlagDetail()
                            ExtendedRecord.copyExtendedFrom(
                                record,
                                detail
                            )
                            // For example, priority 1200 sets enabled to true, and priority 0 or
                            // below sets it to false.
                            detail.enabled = record.priority > 0
                            detail.requestCode = 0
                            val intent = Intent(
                                target,
                                MobileMigrationEdyTypeSelect::class.java
                            )
                            intent.putExtra("TRANSITION_PARAMETER", detail)
                            target.startActivityForResult(intent, detail.requestCode)
                        }
                    }
                }
            }
        }
    }

    /**
     * Built once when the class loads. onCreate passes ON_CREATE_SIGNATURE to logJoinPoint.
     */
    companion object {
        @JvmField
        val ON_CREATE_SIGNATURE: Invocation.InvocationTarget

        init {
            val factory =
                SignatureFactory(ExplainMobileChange::class.java, "ExplainMobileChange.java")
            ON_CREATE_SIGNATURE = factory.createMethodExecution(
                factory.parseMethod(
                    "4",
                    "onCreate",
                    "jp.belvevio.edyapp.android.view.melmebex.ExplainMobileChange",
                    "android.os.Bundle",
                    "savedInstanceState",
                    "void"
                )
            )
        }
    }
}
