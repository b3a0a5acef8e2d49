/*
 * Lets any (T) -> Unit function serve as an Observer by calling it with each changed value.
 */
package app.charge.callback

import androidx.lifecycle.Observer

class FunctionObserver<T>(private val function: (T) -> Unit): Observer<T> {
    override fun onChanged(value: T) = function(value)
}
