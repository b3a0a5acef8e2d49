package livedata

import androidx.lifecycle.LiveData

class FirstCombineLambda(
    private val combiner: (AsyncResult<Any?>?, AsyncResult<Any?>?) -> Unit?,
    private val source1: LiveData<AsyncResult<Any?>>,
    private val source2: LiveData<AsyncResult<Any?>>
) : (AsyncResult<Any?>?) -> Unit {
    /**
     * value is ignored. combiner always receives source1.d() and source2.d() instead.
     */
    override fun invoke(value: AsyncResult<Any?>?) {
        combiner(source1.getValue(), source2.getValue())
    }
}
