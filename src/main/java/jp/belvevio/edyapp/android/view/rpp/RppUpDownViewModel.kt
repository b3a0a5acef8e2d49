/*
 * Runs the authorization for the up/down input screen and turns the link flow's callbacks into
 * screen updates. startUpDownAuthorization shows an authorizing progress dialog and then calls
 * login on userAuthorizationViewModel. UpDownCallback holds the input screen only weakly. It posts
 * progress, opens RppUpDownComplete with computed counters when a result is shown, or closes the
 * dialog and enables the next button on completion.
 */
package jp.belvevio.edyapp.android.view.rpp

import android.app.Application
import android.content.Intent
import android.widget.Button
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import app.auth3.UserAuthorizationViewModel
import app.charge.ErrorHandler
import app.charge.NfcUtils
import app.dialog.ProgressDialogFragment
import app.flow3.EdyOnlineFlow
import app.model.store.HistoryRecord.HistoryEntry
import app.model.store.UsageStats
import params.ConfirmDialogParams
import app.crash.ErrorReporter
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineShowResultBean
import jp.belvevio.edyapp.android.crashlytics.exception.UnexpectedCaseException
import java.lang.ref.WeakReference

class RppUpDownViewModel(application: Application, state: SavedStateHandle) : AndroidViewModel(application) {
    /**
     * This must be assigned before startUpDownAuthorization. Otherwise reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var userAuthorizationViewModel: UserAuthorizationViewModel
    /**
     * Both flags come from SavedStateHandle under these keys and default to false. Values set on
     * them are kept in the saved state across recreation.
     */
    val idMismatch: MutableLiveData<Boolean> = state.getLiveData("ID_MISMATCH", false)
    val switchUpDownCounter: MutableLiveData<Boolean> = state.getLiveData("SWITCH_UP_DOWN_COUNTER", false)

    fun startUpDownAuthorization(rppUpDownInput: RppUpDownInput) {
        val params = ConfirmDialogParams()
        ErrorHandler.setMessage(params, rppUpDownInput.getString(R.string.progress_authorizing))
        ProgressDialogFragment.show(rppUpDownInput, params)

        userAuthorizationViewModel.login()
    }

    /**
     * After the error of a sign-in with another member ID is closed (InputDismissListener), the
     * authorization starts again so that the linked member can sign in.
     */
    fun onDialogDismissed(rppUpDownInput: RppUpDownInput) {
        startUpDownAuthorization(rppUpDownInput)
    }

    /**
     * The WeakReference keeps a pending flow from holding a closed screen alive. Each callback
     * returns early when the screen is gone or already collected.
     */
    class UpDownCallback(private val mActivity: WeakReference<RppUpDownInput>, private val mOriginalParam: HistoryEntry, private val amount: Long, private val mMoveType: RppUpDownInput.Direction) : EdyOnlineFlow.LinkCallback {
        override fun onProgress(messageId: Int) {
            // 画面が既に存在しない場合は何もしない
            if (NfcUtils.isActivityGone(mActivity.get())) return
            mActivity.get()?.let {
                ProgressDialogFragment.postProgress(false, it, messageId)
            }
        }

        override fun onShowResult(result: EdyOnlineShowResultBean) {
            if (NfcUtils.isActivityGone(mActivity.get())) return
            mActivity.get()?.let {
                val counters = UsageStats.UsageCounters().apply { thirdCount = amount }
                // Example: priority 1000 and amount 300 give 700 for UP and 1300 for DOWN. Any
                // other direction is recorded as unexpected and the value stays at 1000.
                var rppUseValue = mOriginalParam.priority.toLong()
                when (mMoveType) {
                    RppUpDownInput.Direction.UP -> rppUseValue -= amount
                    RppUpDownInput.Direction.DOWN -> rppUseValue += amount
                    else -> {
                        // 想定外の状態として例外を記録する
                        val throwable = UnexpectedCaseException()
                        throwable.stackTraceToString()
                        ErrorReporter.getInstance().recordException(throwable)
                    }
                }
                ProgressDialogFragment.dismissIfShowing(it)
                // The counters carry the new balance as firstCount, the computed value as
                // secondCount and the moved amount as thirdCount.
                counters.apply {
                    firstCount = result.balance
                    secondCount = rppUseValue
                }
                val intent = Intent(it, RppUpDownComplete::class.java)
                intent.putExtra("TRANSITION_PARAMETER", counters)
                it.startActivityForResult(intent, counters.requestCode)
            }
        }

        override fun onComplete() {
            if (NfcUtils.isActivityGone(mActivity.get())) return
            mActivity.get()?.let {
                ProgressDialogFragment.dismissIfShowing(it)
                // Enables the next button once the flow ends so the user can go on.
                it.findViewById<Button>(R.id.rpp_up_down_next_button).isEnabled = true
            }
        }
    }
}
