package livedata

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/**
 * Observes a LiveData for the lifetime of an owner and hands every value to a plain function
 * (the web views' result callbacks are functions, not Observers).
 */
object LiveDataObservers {
    @JvmStatic
    fun <T> observe(data: LiveData<T>, owner: LifecycleOwner, callback: (T) -> Unit) {
        data.observe(owner, Observer { value -> callback(value) })
    }
}
