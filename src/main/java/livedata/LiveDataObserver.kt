package livedata

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/**
 * Observes a LiveData for as long as the owner is alive and hands each value to a plain function
 * (a handler class or a lambda).
 */
object LiveDataObserver {
    @JvmStatic
    fun <T> observe(liveData: LiveData<T>, owner: LifecycleOwner, callback: (T) -> Unit) {
        liveData.observe(owner, Observer { value -> callback(value) })
    }
}
