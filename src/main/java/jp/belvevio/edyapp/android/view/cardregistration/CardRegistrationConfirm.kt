/*
 * Asks the user whether to register the card and carries the registration requests through to the
 * completion screen. startConfirm opens it with the card wrapped in a TransitionParameter, which
 * CardRegistrationViewModel reads back. MyPageRegistrationCallback handles the registration
 * result: one result code goes straight to CardRegistrationComplete with the server's message, and
 * any other saves the card token and requests the card-token list. CardTokenCallback then opens
 * the completion screen, or on one error code shows a toast and returns to the top page. Both
 * callbacks hold the activity weakly and end in navigateToComplete.
 */
package jp.belvevio.edyapp.android.view.cardregistration

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import edy.net.request.ApiAsyncTask
import edy.net.request.ApiRequest
import edy.net.request.ApiResponse
import edy.net.request.ChargeMethodHost
import edy.net.request.TaskHandler
import app.charge.callback.CreditCardCompleteDialogListener
import app.auth3.UserAuthorizationViewModel
import base.BaseActivity
import butterknife.BindView
import butterknife.ButterKnife
import app.dialog.ProgressDialogFragment
import felica.model.CardDetails
import reflect.signature.Invocation
import reflect.signature.SignatureFactory
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeGetCardTokenListRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.MyPageEdyRegistrationRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetCardTokenListResultBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.MyPageEdyRegistrationResultBean
import jp.belvevio.edyapp.android.view.top.TopPage
import backpress.BackPressAspect as BackPressMonitor
import app.cardregistration.CardRegistrationConfirmClickListener
import app.cardregistration.ConfirmClickListener
import app.edy.request.BankChargeRequester
import app.edy.errors.ApplicationShareInfo
import app.state2.SnapshotHolder.Snapshot
import toppage.TopPageParams.TopPageTransition
import app.charge.CardUtils
import app.charge.ErrorHandler
import app.charge.NfcUtils
import java.lang.ref.WeakReference

class CardRegistrationConfirm : BaseActivity(), TaskHandler {
    @BindView(R.id.not_registration_button)
    lateinit var notRegistrationButton: Button

    @BindView(R.id.registration_button)
    lateinit var registrationButton: Button

    lateinit var viewModel: CardRegistrationViewModel
    var viewReference: WeakReference<ChargeMethodHost>? = null

    override fun setHandler(param: ChargeMethodHost) {
        this.viewReference = WeakReference(param)
    }

    override fun getHandler(): ChargeMethodHost? = viewReference!!.get()

    /**
     * Back first records the join point with BackPressMonitor. It then opens the top page and
     * finishes, instead of returning to the previous activity.
     */
    override fun onBackPressed() {
        BackPressMonitor.record(SignatureFactory.makeJoinPoint(onBackPressedJoinPoint, this, this))
        TopPage.startTopPage(this, TopPageTransition(), false)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        CreditCardCompleteDialogListener.logJoinPoint(SignatureFactory.makeArgJoinPoint(onCreateJoinPoint, this, this, savedInstanceState))
        super.onCreate(savedInstanceState)
        this.viewModel = ViewModelProvider(this).get(CardRegistrationViewModel::class.java)
        // The auth view model is attached here; CookieResultHandler later reads currentIdToken
        // from it.
        this.viewModel.userAuthorizationViewModel = ViewModelProvider(this).get(UserAuthorizationViewModel::class.java)
        setContentView(R.layout.activity_card_regist_confirm)
        ButterKnife.bind(this)

        val confirmTextView = findViewById<TextView>(R.id.cardRegistConfirmText)
        // findViewById returns null when the layout has no such view, so the text is set only when
        // the view is found.
        if (confirmTextView != null) {
            confirmTextView.setText(R.string.dialog_confirm_card_regist_title_msg)
        }

        registrationButton.setOnClickListener(ConfirmClickListener(this))
        notRegistrationButton.setOnClickListener(CardRegistrationConfirmClickListener(this))
    }

    /**
     * Handles the registration API result. edyAccessToken and cardDisplayName are kept only to be
     * passed on to requestCardTokenList when registration continues.
     */
    class MyPageRegistrationCallback(
        clickEntry: CardRegistrationConfirm,
        feliCaCard: CardDetails,
        edyAccessToken: String,
        cardDisplayName: String
    ) : ApiAsyncTask.Callback {

        val activityRef = WeakReference(clickEntry)
        val cardBean = feliCaCard
        val token = edyAccessToken
        val cardName = cardDisplayName

        override fun onStart(context: Context, request: ApiRequest, task: ApiAsyncTask<ApiRequest, ApiResponse>) {
            val req = request as MyPageEdyRegistrationRequestBean
        }

        override fun onFailure(response: ApiResponse, context: Context, request: ApiRequest) {
            val result = response as MyPageEdyRegistrationResultBean
            val bean = request as MyPageEdyRegistrationRequestBean
            // If the activity has been collected, the elvis return skips the error dialog.
            val activity = activityRef.get()
            ErrorHandler.showErrorWithDialog(
                activity ?: return,
                result,
                null,
                null
            )
        }

        override fun onSuccess(response: ApiResponse, context: Context, request: ApiRequest) {
            val result = response as MyPageEdyRegistrationResultBean
            val bean = request as MyPageEdyRegistrationRequestBean
            val activity = activityRef.get()
            if (NfcUtils.isActivityGone(activity)) return

            // A null errorInfo gives an empty code, which never matches below and leads to the
            // token branch.
            val errorCode = result.errorInfo?.errorCode ?: ""
            val errorMessage = result.errorInfo?.errorMessage

            // This code goes straight to the completion screen with the server's errorMessage as
            // the description. CardRegistrationComplete therefore shows that message in a dialog
            // and leaves missingCardName false.
            if ("15600012001" == errorCode) {
                navigateToComplete(errorMessage, cardBean, activity!!)
            } else {
                // Otherwise the card token is saved through CardUtils with the flag false. The
                // token list is then requested for this card's edyNo and issuerId, and
                // CardTokenCallback receives the result.
                CardUtils.saveCardToken(activity!!.getApplicationContext(), cardBean, false)
                val tokenCallback = CardTokenCallback(cardBean, activity)
                val edyCardNo = cardBean.edyNo
                val issuerId = cardBean.issuerId
                BankChargeRequester.requestCardTokenList(activity, tokenCallback, edyCardNo, issuerId, token, cardName, "0")
            }
        }
    }

    /**
     * Handles the card-token-list result. cardName is always empty, so a successful call reaches
     * navigateToComplete with an empty description, and CardRegistrationComplete then sets
     * missingCardName to true.
     */
    class CardTokenCallback(feliCaCard: CardDetails, clickEntry: CardRegistrationConfirm) :
        ApiAsyncTask.Callback {

        val confirmRef = WeakReference(clickEntry)
        val cardName = ""
        val cardBean = feliCaCard

        override fun onStart(context: Context, request: ApiRequest, task: ApiAsyncTask<ApiRequest, ApiResponse>) {
            val req = request as ChargeGetCardTokenListRequestBean
        }

        override fun onFailure(response: ApiResponse, context: Context, request: ApiRequest) {
            val result = response as ChargeGetCardTokenListResultBean
            val bean = request as ChargeGetCardTokenListRequestBean
            val activity = confirmRef.get()

            // On this code, and only while the activity still exists, several steps run in order.
            // The progress dialog closes, the toast_card_duplication_error text appears, the
            // card's edyNo becomes the shared current card id before the top page starts, and this
            // activity finishes.
            if ("10505033003" == result.errorInfo.errorCode) {
                if (activity == null) return
                ProgressDialogFragment.dismissIfShowing(activity)
                Toast.makeText(
                    activity!!.getApplicationContext(),
                    activity.getString(R.string.toast_card_duplication_error),
                    Toast.LENGTH_LONG
                ).show()
                ApplicationShareInfo.getInstance().currentCardId = cardBean.edyNo
                TopPage.startTopPage(activity, TopPageTransition(), false)
                activity.finish()
            } else {
                // Any other code shows the standard error dialog; the dialog is skipped if the
                // activity has been collected.
                ErrorHandler.showErrorWithDialog(
                    activity ?: return,
                    result,
                    null,
                    null
                )
            }
        }

        override fun onSuccess(response: ApiResponse, context: Context, request: ApiRequest) {
            val result = response as ChargeGetCardTokenListResultBean
            val bean = request as ChargeGetCardTokenListRequestBean
            val activity = confirmRef.get()
            if (NfcUtils.isActivityGone(activity)) return

            navigateToComplete(cardName, cardBean, activity!!)
        }
    }

    /**
     * Holds the static signature parts, the shared hand-off to the completion screen, and the
     * entry point that opens this activity.
     */
    companion object {
        @JvmField
        val onCreateJoinPoint: Invocation.InvocationTarget

        @JvmField
        val onBackPressedJoinPoint: Invocation.InvocationTarget

        init {
            val factory = SignatureFactory(CardRegistrationConfirm::class.java, "CardRegistrationConfirm.java")
            onCreateJoinPoint = factory.makeStaticPart(
                factory.makeMethodSignature(
                    "4",
                    "onCreate",
                    "jp.belvevio.edyapp.android.view.cardregistration.CardRegistrationConfirm",
                    "android.os.Bundle",
                    "savedInstanceState",
                    "void"
                )
            )
            onBackPressedJoinPoint = factory.makeStaticPart(
                factory.makeMethodSignature(
                    "1",
                    "onBackPressed",
                    "jp.belvevio.edyapp.android.view.cardregistration.CardRegistrationConfirm",
                    "",
                    "",
                    "void"
                )
            )
        }

        /**
         * MyPageEdy登録成功時に完了画面に遷移する
         */
        @JvmStatic
        fun navigateToComplete(message: String?, feliCaCard: CardDetails, activity: CardRegistrationConfirm) {
            // Called from both callbacks. The Snapshot stores edyNo in name3 and issuerId in name,
            // and CardRegistrationComplete reads these back. This activity is not finished, so it
            // stays below the completion screen.
            ProgressDialogFragment.dismissIfShowing(activity)
            val completeMessage = activity.getString(R.string.toast_card_regist_msg)
            Toast.makeText(activity.getApplicationContext(), completeMessage, Toast.LENGTH_LONG).show()

            val snapshot = Snapshot()
            snapshot.name3 = feliCaCard.edyNo
            snapshot.name = feliCaCard.issuerId
            snapshot.description = message

            val intent = Intent(activity, CardRegistrationComplete::class.java).apply {
                putExtra("TRANSITION_PARAMETER", snapshot)
            }
            activity.startActivity(intent)
        }

        @JvmStatic
        fun startConfirm(parentActivity: BaseActivity, cardBean: CardDetails) {
            // The parameter goes under the same key that CardRegistrationViewModel reads from its
            // SavedStateHandle.
            val params = CardRegistrationViewModel.TransitionParameter(cardBean)
            val intent = Intent(parentActivity, CardRegistrationConfirm::class.java).apply {
                putExtra("TRANSITION_PARAMETER", params)
            }
            parentActivity.startActivity(intent)
        }
    }
}
