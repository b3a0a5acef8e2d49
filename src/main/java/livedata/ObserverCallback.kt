/*
 * Adapts an (Any?) -> Unit function into an Observer and passes every value straight through.
 */
package livedata

import androidx.lifecycle.Observer

class ObserverCallback(private val callback: (Any?) -> Unit) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        callback(value)
    }
}
