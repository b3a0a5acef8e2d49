package livedata

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/**
 * Observes a LiveData for as long as the owner is alive and hands each value to a plain function
 * (a handler class or a lambda). A LiveData that holds no value yet (null, as a SavedStateHandle
 * entry starts) hands nothing over: handlers get only real values.
 */
object LiveDataObserver {
    @JvmStatic
    fun <T : Any> observe(liveData: LiveData<out T?>, owner: LifecycleOwner, callback: (T) -> Any?) {
        liveData.observe(owner, Observer { value -> if (value != null) callback(value) })
    }
}
