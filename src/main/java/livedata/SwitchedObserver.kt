/*
 * Observer that casts target to a one-argument function and calls it with each received value.
 * CombinedLiveData uses it on its second source with kind 0.
 */
package livedata

import androidx.lifecycle.Observer

import events.ValueEmitter

/**
 * Observer と ValueEmitter.Listener の両方として、受け取った値を [target] に渡す。
 */
class SwitchedObserver(
    private val target: Any,
    private val kind: Int
) : Observer<Any?>, ValueEmitter.Listener {
    @Suppress("UNCHECKED_CAST")
    override fun onChanged(value: Any?) {
        // target must be a one-argument function; otherwise the cast fails as soon as a value
        // arrives.
        val callback = target as (Any?) -> Unit
        // Kind 0 and every other kind invoke target with the same value.
        when (kind) {
            0 -> callback(value)
            else -> callback(value)
        }
    }
}
