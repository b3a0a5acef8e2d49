package livedata

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import app.charge.callback.FunctionObserver

/**
 * Observes a LiveData for the lifetime of an owner and hands every value but null to a plain function
 * through the first commit's FunctionObserver (the web views' result callbacks are functions, not Observers). A cleared value (a login resets its
 * results to null before it starts) is no result: the callbacks read the value with !! once their
 * step is pending.
 */
object LiveDataObservers {
    @JvmStatic
    fun <T> observe(data: LiveData<T>, owner: LifecycleOwner, callback: (T) -> Unit) {
        data.observe(owner, FunctionObserver<T> { value -> if (value != null) callback(value) })
    }
}
