/*
 * Hosts the screen whose button leads to charge method selection and starts user authorization
 * once a charge method result arrives. onCreate builds the model from the launching intent, or
 * restores it from saved state. It then links a UserAuthorizationViewModel into the
 * OperationViewModel and observes its exchanged token data with AuthTokenHandler.
 * ChargeMethodResultCallback receives the activity as a parameter, stores an operation context on
 * the view model and calls authenticate.
 */
package jp.belvevio.edyapp.android.view.autocharge

import android.os.Bundle
import android.widget.Button
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import app.auth3.UserAuthorizationViewModel
import app.autocharge2.AuthTokenHandler
import app.autocharge2.OperationViewModel
import app.autocharge2.ChargeMethodLoader
import app.charge.ErrorHandler as UnlinkDialogs
import app.charge2.ChargeMethodHelper
import base.BaseActivity
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean
import livedata.LiveDataObserver
import model.ChargeMethodHolder
import edy.net.request.ApiAsyncTask

class LeadToSelectChargeMethod : BaseActivity() {

    lateinit var viewModel: OperationViewModel
    lateinit var model: ChargeMethodHolder

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_lead_to_select_charge_method)

        // A null bundle means a first launch, so the body comes from the intent. A recreated
        // activity instead reads back the holder that onSaveInstanceState wrote.
        if (savedInstanceState == null) {
            val issuedParam: ChargeMethodHolder.ChargeMethodBody? = intent.getSerializableExtra("TRANSITION_PARAMETER") as ChargeMethodHolder.ChargeMethodBody?
            model = ChargeMethodHolder()
            model.body = issuedParam
        } else {
            model = savedInstanceState.getSerializable(SAVED_KEY_MODEL) as ChargeMethodHolder
        }

        // AndroidX_start
        viewModel = ViewModelProvider(this).get(OperationViewModel::class.java)
        // Both view models come from providers scoped to this activity, so the same instances are
        // returned after recreation.
        val mModel = ViewModelProvider(this).get(UserAuthorizationViewModel::class.java)
        // This link must be set before the observe call below and before the callback runs,
        // because both reach the authorization model through viewModel.userAuthorizationViewModel.
        viewModel.userAuthorizationViewModel = mModel
        mModel.beginMediation(this)
        LiveDataObserver.observe(viewModel.userAuthorizationViewModel.exchangeTokenData,
            this, AuthTokenHandler(viewModel, this))
        // AndroidX_end

        (findViewById(R.id.btn_lead_to_select_charge_method) as Button).setOnClickListener(LeadToSelectChargeMethodClickListener(this))
    }

    public override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
        savedInstanceState.putSerializable(SAVED_KEY_MODEL, model)
    }

    /**
     * The callback holds no activity of its own. It works on the FragmentActivity passed to each
     * call.
     */
    class ChargeMethodResultCallback : ChargeMethodHelper.ChargeMethodCallback {

        override fun onChargeMethodResult(frag: FragmentActivity, result: ChargeGetChargeMethodResultBean) {

            val activity = frag
            // Results delivered to any other activity type are ignored without showing progress or
            // starting authentication.
            if (activity !is LeadToSelectChargeMethod) {
                return
            }

            val act:LeadToSelectChargeMethod = activity
            UnlinkDialogs.showBlockingProgress(activity)

            val issuedParam = act.model.body
            val viewModel = act.viewModel
            val context:ChargeMethodLoader.OperationContext
            context = ChargeMethodLoader.OperationContext()
            context.issuedParam = issuedParam
            context.chargeMethodResult = result
            context.idToken = ""
            context.isBeginner = false
            context.isRspIdMatched = false
            // The context is published on the view model before authenticate is called, so it is
            // already set when authentication proceeds.
            viewModel.operationContext.value = context
            viewModel.userAuthorizationViewModel.authenticate(activity)
        }

        override fun onChargeMethodRequestError(fragment: FragmentActivity, task: ApiAsyncTask<*, *>) {
            // Request errors are not handled here.
        }
    }

    companion  object {

        /**
         * The key is shared by the put in onSaveInstanceState and the get in onCreate.
         */
        private val SAVED_KEY_MODEL = "SAVED_KEY_MODEL"
    }
}
