/*
 * Runs the login step for a caller and returns the outcome through setResult. onCreate first
 * subscribes to the result and cancel streams of TermsViewModel. It then either shows
 * TermsFragment or requests a session at once, and it finishes straight away when the terms flag
 * is null. The auth redirect comes back through onNewIntent, which turns the pending session or
 * error extra into a value for a SessionResultHandler built on the same view model.
 */
package jp.belvevio.edyapp.android.common.userauthorization

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.viewModels
import app.auth.request.AuthError
import authrequest.getPendingSession
import base.BaseActivity
import databinding.ActivityPreLoginBinding
import app.dialog.ProgressDialogFragment
import app.error.AppError
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.common.livedata.DataWithError
import kotlinx.coroutines.launch
import app.auth2.AuthClient
import app.auth2.AuthErrorInfo
import app.auth2.AppAuthErrorInfo
import app.auth2.CancelLoginRunnable
import app.auth2.SessionResultHandler
import app.auth2.SubjectTokenLoadLambda
import app.auth2.TermsFragment
import app.auth2.TermsViewModel
import app.crash.ErrorReporter

/**
 * ログイン実行画面
 */
class PreLoginScreen : BaseActivity() {

    private lateinit var binding: ActivityPreLoginBinding
    private val authViewModel: TermsViewModel by viewModels()

    companion object {
        /**
         * ログイン成功以外の結果を返したときのaActivity.resultの値
         */
        const val RESULT_NONE: Int = Activity.RESULT_CANCELED
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A true result returns RESULT_OK and false returns RESULT_NONE with no data. A null
        // result carries its error to the caller under the "ERROR" extra.
        authViewModel.sessionResult.observe(this) {
            it?.also { raw ->
                raw.data?.also { success ->
                    if (success) {
                        setResult(Activity.RESULT_OK)
                        finish()
                    } else {
                        setResult(RESULT_NONE, null)
                        finish()
                    }
                } ?: run {
                    val e = raw.getError(applicationContext)
                    e.toString()
                    val intent = Intent().apply {
                        putExtra("ERROR", e)
                    }
                    setResult(RESULT_NONE, intent)
                    finish()
                }
                // Runs after every branch above has already called finish, so the progress dialog
                // is dismissed for each non-null result.
                ProgressDialogFragment.dismissIfShowing(this)
                finish()
            }
        }
        // Any emission counts as a user cancel and returns a CancelledException under the same
        // "ERROR" key the caller reads.
        authViewModel.sessionFinished.observe(this) {
            setResult(RESULT_NONE, Intent().apply {
                putExtra("ERROR", AppAuthErrorInfo(applicationContext, AppAuthErrorInfo.CancelledException()))
            })
            finish()
        }
        // When a session was already requested before this onCreate, CancelLoginRunnable is posted
        // on the main thread to run 10000 ms (10 s) later.
        authViewModel.sessionRequested.value?.let { sessionRequested ->
            if (sessionRequested) {
                Handler(Looper.getMainLooper()).postDelayed(CancelLoginRunnable(this), 10000)
            }
        }
        // There are three cases: true shows the terms first, false starts the session now, and
        // null closes the screen with no result set.
        authViewModel.needTermsCheck?.also { needTermsCheck ->
            if (needTermsCheck) {
                // The theme is set before setContentView so the views inflated below pick it up.
                setTheme(R.style.SlideWithDimming)
                binding = ActivityPreLoginBinding.inflate(layoutInflater)
                setContentView(binding.root)
                term@ run {
                    val fragment = TermsFragment()
                    val supportFragmentManager = supportFragmentManager
                    val transaction = supportFragmentManager.beginTransaction()
                    transaction.replace(binding.termsFragment.id, fragment, null)
                    // This commits even after state has been saved, which avoids an
                    // IllegalStateException but may drop the fragment if the activity is later
                    // restored.
                    transaction.commitAllowingStateLoss()
                }
            } else {
                setTheme(R.style.SlideWithoutDimming)
                authViewModel.requestSession(this)
            }
        } ?: run {
            finish()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The flag is cleared so a later onCreate does not post the delayed cancel again.
        authViewModel.sessionRequested.value = false
        val authClient = authViewModel.service.value as AuthClient
        val processed = SessionResultHandler(authViewModel)
        if (intent != null) {
            val session = intent.getPendingSession()
            if (session != null) {
                // The pending session is loaded in a coroutine on the client, and the return keeps
                // the error paths below from running.
                authClient.launch {
                    SubjectTokenLoadLambda(authClient, session, processed)()
                }
                return
            }
            // The auth library reports a failed login through this extra
            val error = intent.extras?.getSerializable("r10.error") as? AuthError
            if (error != null) {
                processed(DataWithError<android.os.Parcelable?>(AuthErrorInfo(authClient.context, error)))
                return
            }
        }
        // This is reached when the intent is null or carries neither a session nor an auth error;
        // the error is reported and then delivered as a failed result.
        val throwable = app.error.ContextError.UnexpectedContextError(authClient.context)
        throwable.stackTraceToString()
        ErrorReporter.getInstance().report(throwable)
        processed(DataWithError<android.os.Parcelable?>(throwable))
    }

}
