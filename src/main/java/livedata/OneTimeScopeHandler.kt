/*
 * Delivers a OneTimeWrapper's value to consumer at most once per scope string, recording delivered
 * scopes in the wrapper's consumedScopes.
 */
package livedata

import androidx.lifecycle.Observer

import jp.belvevio.edyapp.android.common.livedata.OneTimeWrapper

class OneTimeScopeHandler(
    private val scope: String,
    private val consumer: Observer<Any>
) : (OneTimeWrapper<Any>?) -> Unit {
    override fun invoke(wrapper: OneTimeWrapper<Any>?) {
        // 同じスコープには一度だけ値を渡す
        wrapper
            ?.takeIf { !it.consumedScopes.contains(scope) }
            ?.let {
                // The scope is recorded before delivery, so a repeat call with the same wrapper
                // and scope stops at takeIf. A null value delivers nothing but still marks the
                // scope as consumed.
                it.consumedScopes.add(scope)
                it.value
            }?.let(consumer::onChanged)
    }
}
