/*
 * Shows a logout confirmation screen: onCreate inflates the layout, checks that three views are
 * present, shows two HTML-formatted messages and wires the yes button to
 * LogoutConfirmClickListener. A LogoutModel is created on a first launch or read back from the
 * saved bundle, and onSaveInstanceState writes it back under the same key. A LogoutViewModel from
 * ViewModelProvider is given an authorization view model from the same provider, and mediation is
 * started with this activity before the messages are set.
 */
package jp.belvevio.edyapp.android.view.sso

import app.analytics.params.Analytics
import android.os.Bundle
import android.text.Html
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.auth3.UserAuthorizationViewModel
import base.BaseActivity
import com.google.protobuf.n0_2
import databinding.LoginIdMismatchError
import jp.belvevio.edyapp.R
import app.logout.LogoutConfirmClickListener
import app.logout.LogoutViewModel
import model.LogoutModel
import reflect.signature.Invocation
import reflect.signature.SignatureFactory
import app.charge.ViewHelpers as LinkHandling

open class LogoutConfirm : BaseActivity() {
    /**
     * Assigned only after all three views are found; on the failing path it stays uninitialized
     * and onCreate throws.
     */
    lateinit var binding: LoginIdMismatchError
    var model: LogoutModel? = null
    lateinit var viewModel: LogoutViewModel

    public final override fun onCreate(savedInstanceState: Bundle?) {
        // The invocation is built from the join point made once in the companion object, and it is
        // recorded before super.onCreate runs.
        Analytics.recordJoinPoint(SignatureFactory.createInvocationWithArg(onCreateJoinPoint, this, this, savedInstanceState))
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(2131493190, null, false)
        // Id of the view that is checked next; reported when it is missing.
        var missingId = R.id.btn_yes
        if (n0_2.b<Button>(view, R.id.btn_yes) != null) {
            missingId = 2131297323
            val firstMessage = n0_2.b<TextView>(view, 2131297323)
            if (firstMessage != null) {
                missingId = 2131297523
                val secondMessage = n0_2.b<TextView>(view, 2131297523)
                if (secondMessage != null) {
                    // The cast requires the inflated root to be a LinearLayout; any other root
                    // type throws ClassCastException here.
                    val layout = view as LinearLayout
                    binding = LoginIdMismatchError(layout, firstMessage, secondMessage)
                    setContentView(layout)
                    // A null bundle means a first launch, so a new model is made; otherwise the
                    // saved model is read back.
                    if (savedInstanceState == null) {
                        model = LogoutModel()
                        // The transition parameter is read and cast but not used.
                        val transitionParameter =
                            intent.getSerializableExtra("TRANSITION_PARAMETER") as LogoutModel.TransitionParameter?
                    } else {
                        // When the key is absent the cast yields null, so model stays null instead
                        // of becoming a new instance.
                        model = savedInstanceState.getSerializable("SAVED_KEY_MODEL") as LogoutModel?
                    }
                    viewModel = ViewModelProvider(this).get(LogoutViewModel::class.java)
                    // The authorization view model must be assigned before beginMediation is
                    // called through it.
                    viewModel.userAuthorizationViewModel =
                        ViewModelProvider(this).get(UserAuthorizationViewModel::class.java)
                    viewModel.userAuthorizationViewModel.beginMediation(this)
                    // One movement method instance serves both message views, so both get the same
                    // link handling.
                    val movementMethod = LinkHandling.ActivityLinkTarget(this, 0)
                    binding.firstMessage.setText(
                        Html.fromHtml(
                            this@LogoutConfirm.getString(R.string.str_logout_confirm_title),
                            0
                        )
                    )
                    binding.firstMessage.movementMethod = movementMethod
                    binding.secondMessage.setText(
                        Html.fromHtml(
                            this@LogoutConfirm.getString(R.string.str_logout_confirm_message),
                            0
                        )
                    )
                    binding.secondMessage.movementMethod = movementMethod
                    // The button is looked up on the activity after setContentView, so it is found
                    // inside the layout that was just set.
                    findViewById<Button>(R.id.btn_yes).setOnClickListener(LogoutConfirmClickListener(this))
                    return
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    public final override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Written under the same key that onCreate reads back when the bundle is non-null.
        outState.putSerializable("SAVED_KEY_MODEL", model)
    }

    companion object {
        @JvmField
        val onCreateJoinPoint: Invocation.InvocationTarget

        /**
         * Runs once when the class loads, so every onCreate reuses one join point that describes
         * onCreate by name, declaring class, parameter and return type.
         */
        init {
            val factory = SignatureFactory(LogoutConfirm::class.java, "LogoutConfirm.java")
            onCreateJoinPoint = factory.createMethodExecution(
                factory.parseMethod(
                    "4",
                    "onCreate",
                    "jp.belvevio.edyapp.android.view.sso.LogoutConfirm",
                    "android.os.Bundle",
                    "savedInstanceState",
                    "void"
                )
            )
        }
    }
}
