/*
 * Runs a card read followed by user authorization, and returns its result to whichever activity
 * started it. On first creation it shows a dialog through DialogHelper and creates a FeliCa
 * controller whose callbacks arrive in ReoCallbackHandler. A message from the controller opens an
 * OK dialog, and dismissing that dialog finishes the activity; card details are stored in the
 * shared ResponseHolder and then trigger RppLoginHelper authorization. An RppViewModel is linked
 * to a UserAuthorizationViewModel whose raCookieData goes to AuthorizationResultHandler. The
 * holder is saved across recreation, but a recreated instance finishes right after restoring it.
 */
package jp.belvevio.edyapp.android.view.rpp

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import app.auth3.UserAuthorizationViewModel
import app.util.ClientFactory
import app.charge.FelicaControllerFactory
import app.dialog2.SerializableDialogDismissListener
import app.dialog.StandardAlertDialogFragment
import params.DialogParams
import felica.model.CardDetails
import dialog.DialogHelper
import jp.belvevio.edyapp.R
import livedata.LiveDataObserver
import app.model.store.ResponseHolder
import app.model2.ExtendedRecord
import reflect.signature.SignatureFactory
import app.rpp.AuthorizationResultHandler
import app.rpp.RppViewModel
import tracking.LifecycleAspect

class RppTransparentActivity : base.BaseActivity() {

    /**
     * Set in onCreate; onCardInfo hands it to RppLoginHelper.
     */
    lateinit var viewModel: RppViewModel

    /**
     * Receives the card record from onCardInfo, which dereferences it with !!; new on a fresh
     * launch, read back from the saved state otherwise.
     */
    var model: ResponseHolder? = null

    enum class ResultCode(val code: Int) {
        RESULT_CODE_RELEASE_REO(8009)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Passes the onCreate join point prepared once in the companion object to LifecycleAspect,
        // before the superclass runs.
        LifecycleAspect.beforeOnCreate(SignatureFactory.createInvocationWithArg(joinPoint, this, this, savedInstanceState))
        super.onCreate(savedInstanceState)
        // Only a fresh launch starts the card read. A restored instance gets its model back and
        // calls finish(), which does not leave onCreate, so the view model wiring below still runs
        // in both cases.
        if (savedInstanceState == null) {
            val param = intent.getSerializableExtra(TRANSITION_PARAMETER) as ResponseHolder.ResponseEntry?
            model = ResponseHolder()
            DialogHelper.showDialog(this)
            // Each controller callback receives this activity as its Context, and
            // ReoCallbackHandler casts it back.
            FelicaControllerFactory.createController(this, ReoCallbackHandler(), ClientFactory.StorageMode.INTERNAL)
        } else {
            model = savedInstanceState.getSerializable(SAVED_KEY_MODEL) as ResponseHolder?
            finish()
        }

        viewModel = ViewModelProvider(this).get(RppViewModel::class.java)
        val userAuthModel = ViewModelProvider(this).get(UserAuthorizationViewModel::class.java)
        viewModel.userAuthorizationViewModel = userAuthModel
        viewModel.userAuthorizationViewModel.beginMediation(this)
        // Updates to raCookieData go to AuthorizationResultHandler, which gets both the view model
        // and this activity.
        LiveDataObserver.observe(viewModel.userAuthorizationViewModel.raCookieData, this, AuthorizationResultHandler(viewModel, this))

    }

    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored under the same key that the restore branch of onCreate reads.
        outState.putSerializable(SAVED_KEY_MODEL, model)
    }

    companion object {
        private const val TRANSITION_PARAMETER = "TRANSITION_PARAMETER"
        private const val SAVED_KEY_MODEL = "SAVED_KEY_MODEL"

        /**
         * Built once per class: it describes onCreate(Bundle) so each onCreate call can reuse it.
         */
        val joinPoint = SignatureFactory(RppTransparentActivity::class.java, "RppTransparentActivity.java").let { factory ->
            factory.createMethodExecution(factory.parseMethod("4", "onCreate", "jp.belvevio.edyapp.android.view.rpp.RppTransparentActivity", "android.os.Bundle", "savedInstanceState", "void"))
        }

        @JvmStatic
        fun start(activity: Activity, param: ResponseHolder.ResponseEntry) {
            val intent = Intent(activity, RppTransparentActivity::class.java)
            intent.putExtra(TRANSITION_PARAMETER, param)
            activity.startActivityForResult(intent, param.requestCode)
        }
    }


    /**
     * Every callback casts its Context to RppTransparentActivity, so the handler only works when
     * that activity is the one passed in.
     */
    class ReoCallbackHandler : FelicaControllerFactory.FelicaCallback<Context> {
        override fun showMessage(activity: Context, message: String) {
            val rppActivity: RppTransparentActivity = activity as RppTransparentActivity
            val dialogOption = DialogParams()
            dialogOption.message = message
            // Dismissing the message dialog ends this activity.
            dialogOption.dismissListener = DismissFinisher()
            dialogOption.positiveButtonText = rppActivity.getString(R.string.button_text_ok)
            StandardAlertDialogFragment.showDialog(
                rppActivity,
                dialogOption
            )
        }

        override fun showError(activity: Context, message: String) {
            activity as RppTransparentActivity
        }

        override fun onCardInfo(activity: Context, data: CardDetails) {

            val rppActivity: RppTransparentActivity = activity as RppTransparentActivity
            val record = ExtendedRecord()
            // Copies the card details into a new ExtendedRecord, stores it as the holder's
            // response, then lets RppLoginHelper start authorization for this activity.
            ExtendedRecord.populateFrom(record, data)
            rppActivity.model!!.response = (record)
            val response = RppLoginHelper(rppActivity.viewModel)
            response.beginAuthorization(rppActivity)
        }
    }

    /**
     * Can travel inside DialogParams as a SerializableDialogDismissListener; it calls finish()
     * only when the activity still exists and is not already finishing.
     */
    class DismissFinisher : SerializableDialogDismissListener {
        override fun onDismiss(activity: FragmentActivity?, dialog: DialogInterface?) {
            if (activity != null && !activity.isFinishing) {
                (activity as RppTransparentActivity).finish()
            }
        }


    }
}
