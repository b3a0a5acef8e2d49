/*
 * Shows one page of a multi-page tutorial, where each page is its own Tutorial activity and its
 * layout is taken from the parameter's layout list at the current index. The state comes from the
 * launching intent on first creation and from the saved instance bundle after recreation. Back
 * presses step to the previous page. The user authorization view model is attached to the tutorial
 * view model, and its cookie LiveData is observed. Card-read outcomes from ReadCardDialogFragment
 * go through TutorialActions, and a successful read starts a card-registration check.
 */
package jp.belvevio.edyapp.android.view.tutorial

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import app.auth3.UserAuthorizationViewModel
import app.charge.NfcUtils
import app.dialog.ReadCardDialogFragment
import app.mypage.flow.CheckFlow
import app.tutorial.CardRegistrationCallback
import app.tutorial.CookieCheckCallback
import app.tutorial.TutorialActions
import app.tutorial.TutorialClickListener
import app.tutorial.TutorialViewModel
import app.state.TutorialState
import base.BaseActivity
import felica.model.CardDetails
import java.lang.ref.WeakReference
import jp.belvevio.edyapp.R
import livedata.LiveDataObserver

class Tutorial : BaseActivity(), ReadCardDialogFragment.ReadCardListener {

    lateinit var state: TutorialState
    lateinit var viewModel: TutorialViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A null bundle means a fresh launch, so the parameter must be in the intent extra that
        // start() puts. After recreation, the whole TutorialState, including its index, comes back
        // from onSaveInstanceState.
        if (savedInstanceState == null) {
            // 遷移パラメータを解決
            val intent = intent
            val parameter = intent.getSerializableExtra(
                "TRANSITION_PARAMETER") as TutorialState.TutorialParameter

            state = TutorialState(parameter)
        } else {
            state = savedInstanceState.getSerializable("SAVE_INSTANCE") as TutorialState
        }

        val current = state.index
        // The index picks the page: with four layouts, index 2 shows the third. The index must
        // stay within the list.
        setContentView(state.parameter.layouts[current])

        viewModel = ViewModelProvider(this).get(TutorialViewModel::class.java)

        val userAuthViewModel =
            ViewModelProvider(this).get(UserAuthorizationViewModel::class.java)
        // The auth view model is attached before mediation begins and before the cookie data is
        // observed, so the tutorial view model already holds it when CookieCheckCallback runs.
        viewModel.userAuthorizationViewModel = userAuthViewModel
        userAuthViewModel.beginMediation(this)

        LiveDataObserver.observe(userAuthViewModel.raCookieData, this, CookieCheckCallback(viewModel, this))

        // 最後のページなら次へ ボタンの文言を開始に変更
        val button = findViewById<Button>(R.id.tutorial_next_button)
        // Only the last page gets the start label: with three layouts, only index 2 matches size -
        // 1.
        if (current == state.parameter.layouts.size - 1) {
            button.setText(R.string.btn_start)
        }
        button.setOnClickListener(TutorialClickListener(this))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The key matches the one onCreate reads back on recreation.
        outState.putSerializable("SAVE_INSTANCE", state)
    }

    /**
     * super is never called, so on the first page (index 0) back does nothing and the activity
     * stays open.
     */
    override fun onBackPressed() {
        // 先頭ページ以外では前のページへ戻る
        if (state.index != 0) {
            // Going back opens a new Tutorial one page lower (index 3 opens index 2) and closes
            // this one, rather than returning to an older activity.
            val back = TutorialState.TutorialParameter(state.parameter)
            back.index = state.index - 1
            start(this, back)

            // 自画面を閉じる
            this.finish()

            // This runs after finish() so the backward enter and exit animations replace the
            // default transition.
            this.overridePendingTransition(R.anim.tutorial_back_enter, R.anim.tutorial_back_exit)
        }
    }

    /**
     * Holds the activity only weakly, so a dialog that outlives the screen does not keep it alive.
     * On dismiss, it asks the view model to show the logout dialog.
     */
    class DismissListener(tutorial: Tutorial) : DialogInterface.OnDismissListener {
        val tutorialRef = WeakReference(tutorial)

        override fun onDismiss(dialog: DialogInterface) {
            val tutorial = tutorialRef.get()
            // 画面が既に破棄されていれば何もしない
            if (NfcUtils.isActivityGone(tutorial)) return

            tutorial!!.viewModel.showLogoutDialog(tutorial)
        }
    }

    /**
     * Errors show the message as a long toast and then report a failed auth result, the same as a
     * cancel.
     */
    override fun onError(message: String) {
        val actions = TutorialActions(viewModel)
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        actions.handleAuthResult(this, false)
    }

    override fun onCancelled() {
        val actions = TutorialActions(viewModel)
        actions.handleAuthResult(this, false)
    }

    override fun onReadSuccess(feliCaBean: CardDetails) {
        val actions = TutorialActions(viewModel)
        // A read can only succeed while an operation context exists. Its token is passed to the
        // check below.
        val context = actions.getOperationContext()!!
        val cardDetails = feliCaBean
        val token = context.token
        val applicationContext = applicationContext
        val checkRunner = CheckFlow.checkRunner
        // Starts the card-registration check with the card's Edy number, its IDm and the context
        // token. The result is handled by CardRegistrationCallback, which gets the actions, this
        // screen, the card and the application context.
        checkRunner.startWithDefaultOption(
            applicationContext, cardDetails.edyNo, cardDetails.cardIdm, token,
            CheckFlow.CheckPurpose.CARD_REGISTRATION, null,
            CardRegistrationCallback(actions, this, cardDetails, applicationContext))
    }

    companion object {
        /** Join point of onCreate, as the woven screens describe it. */
        @JvmField
        val onCreateJoinPoint: reflect.signature.Invocation.InvocationTarget =
            reflect.signature.SignatureFactory(Tutorial::class.java, "Tutorial.kt").let {
                it.makeStaticPart(it.makeMethodSignature("4", "onCreate", "jp.belvevio.edyapp.android.view.tutorial.Tutorial", "android.os.Bundle", "savedInstanceState", "void"))
            }

        /**
         * チュートリアル画面を開く
         */
        @JvmStatic
        fun start(callingActivity: Activity, parameter: TutorialState.TutorialParameter) {
            val intent = Intent(callingActivity, Tutorial::class.java)
            intent.putExtra("TRANSITION_PARAMETER", parameter)
            callingActivity.startActivity(intent)
        }
    }
}
