/*
 * Merges the latest results of two AsyncResult sources into a single value on the CombinedLiveData
 * mediator. Nothing happens until both results are non-null. If both carry data, the mediator gets
 * a RawDataWithError holding the pair and no error. Otherwise, each side that reports failure sets
 * its own error.
 */
package livedata

import android.content.Context

import jp.belvevio.edyapp.android.common.livedata.RawDataWithError

class CombineResultsFunction(
    private val mediator: CombinedLiveData<Any, AsyncResult<Any>, Any, AsyncResult<Any>>,
    private val context: Context
) : (AsyncResult<Any?>?, AsyncResult<Any?>?) -> Unit? {
    /**
     * The nested ?.let calls return null when either input is null and return Unit once both are
     * present.
     */
    override fun invoke(d1: AsyncResult<Any?>?, d2: AsyncResult<Any?>?): Unit? =
        d1?.let { data1 ->
            d2?.let { data2 ->
                val first = data1.getData()
                val second = data2.getData()
                val updated =
                    if (first != null && second != null) {
                        // LiveData.setValue has to run on the main thread.
                        mediator.setValue(
                            RawDataWithError(
                                Pair(first, second),
                                null
                            )
                        )
                        Unit
                    } else {
                        null
                    }
                // 両方のデータが揃わない場合は、失敗した側のエラーを通知する
                if (updated == null) {
                    // If both sides failed, setValue runs twice and the mediator is left holding
                    // data2's error. If a side has null data but isSuccess is true, it sets
                    // nothing; when both sides are like that, the mediator keeps its old value.
                    if (!data1.isSuccess()) {
                        mediator.setValue(
                            RawDataWithError(data1.getError(context))
                        )
                    }
                    if (!data2.isSuccess()) {
                        mediator.setValue(
                            RawDataWithError(data2.getError(context))
                        )
                    }
                }
                Unit
            }
        }
}
