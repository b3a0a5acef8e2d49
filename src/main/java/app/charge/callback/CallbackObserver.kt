/*
 * Adapts a Kotlin function into a LiveData Observer, forwarding each changed value to it.
 */
package app.charge.callback

import androidx.lifecycle.Observer

class CallbackObserver(private val callback: Function1<Any, Unit>) : Observer<Any> {

    override fun onChanged(it: Any) {
        callback(it)
    }
}
