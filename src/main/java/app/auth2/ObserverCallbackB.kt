/*
 * LiveData observer that hands each changed value to its callback unchanged.
 */
package app.auth2

import androidx.lifecycle.Observer

class ObserverCallbackB(private val callback: (Any?) -> Unit) : Observer<Any?> {
    override fun onChanged(value: Any?) = callback(value)
}
