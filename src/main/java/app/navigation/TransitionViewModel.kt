/*
 * Holds the screen-transition target in saved-state-backed LiveData so it survives process
 * recreation. The companion also offers a static check of whether the current task was started
 * with a URI.
 */
package app.navigation

import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import app.edy.errors.ApplicationShareInfo
import felica.model.CardDetails as TransitionTarget
import java.io.Serializable

class TransitionViewModel(
    application: Application,
    savedStateHandle: SavedStateHandle
) :
    AndroidViewModel(application) {
    @JvmField
    val parameterState: MutableLiveData<TransitionParameter?> = savedStateHandle.getLiveData(
        "TRANSITION_PARAMETER",
        TransitionParameter()
    )

    /**
     * Returns null when either the LiveData value or its inner parameter is null.
     */
    fun currentParameter(): TransitionTarget? {
        val current: TransitionParameter? = this.parameterState.value
        var parameter: TransitionTarget? = null
        if (current != null) {
            parameter = current.parameter
        }
        return parameter
    }

    class TransitionParameter(val parameter: TransitionTarget? = null) : Serializable

    companion object {
        @JvmStatic
        fun hasDeeplink(fragmentActivity: FragmentActivity): Boolean {
            // Returns true only when the task info for this activity carries a non-null URI.
            return ApplicationShareInfo.getInstance().getTaskInfo(fragmentActivity).uri != null
        }
    }
}
