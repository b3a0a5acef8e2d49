package livedata

import android.content.Context

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

/**
 * 2つのソースの結果をまとめて通知する。
 * @param V1 1つ目のデータの型
 * @param T1 1つ目の結果の型(AsyncResult<V1>)
 * @param V2 2つ目のデータの型
 * @param T2 2つ目の結果の型(AsyncResult<V2>)
 */
class CombinedLiveData<V1, T1 : AsyncResult<V1>, V2, T2 : AsyncResult<V2>>(
    context: Context,
    source1: MutableLiveData<out T1?>,
    source2: MutableLiveData<out T2?>
) : MediatorLiveData<AsyncResult<Pair<V1, V2>>>() {
    init {
        // Each source is read as a plain AsyncResult from here on.
        @Suppress("UNCHECKED_CAST") val source1 = source1 as MutableLiveData<AsyncResult<Any?>>
        @Suppress("UNCHECKED_CAST") val source2 = source2 as MutableLiveData<AsyncResult<Any?>>
        // The cast erases V1/V2, so one CombineResultsFunction instance can serve any type pair.
        @Suppress("UNCHECKED_CAST")
        val combine = CombineResultsFunction(
            mediator = this as CombinedLiveData<Any, AsyncResult<Any>, Any, AsyncResult<Any>>,
            context = context
        )
        // Both sources share one combine function. A change in either re-runs it with both
        // sources' current values.
        addSource(source1, MediatorSourceObserver(
            FirstCombineLambda(
                combine, source1, source2
            )
        ))
        // Kind 0 passes the value through to SecondCombineLambda.
        addSource(source2, SwitchedObserver(
            SecondCombineLambda(
                combine, source1, source2
            ),
            0
        ))
    }
}
