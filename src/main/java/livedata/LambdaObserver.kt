/*
 * Adapts a function into an Observer of OneTimeWrapper values and passes each change, null
 * included, to callback unchanged.
 */
package livedata

import androidx.lifecycle.Observer

import jp.belvevio.edyapp.android.common.livedata.OneTimeWrapper

class LambdaObserver(private val callback: (OneTimeWrapper<Any>?) -> Unit) : Observer<OneTimeWrapper<Any>?> {
    override fun onChanged(value: OneTimeWrapper<Any>?) {
        callback(value)
    }
}
