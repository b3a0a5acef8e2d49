/*
 * Observer that forwards each AsyncResult change, null included, to a function. CombinedLiveData
 * registers it on its first source.
 */
package livedata

import androidx.lifecycle.Observer

class MediatorSourceObserver(
    private val callback: (AsyncResult<Any?>?) -> Unit
) : Observer<AsyncResult<Any?>?> {
    override fun onChanged(value: AsyncResult<Any?>?) = callback(value)
}
