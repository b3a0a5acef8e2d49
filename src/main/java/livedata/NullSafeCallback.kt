/*
 * Function wrapper that calls callback only with non-null values and drops null.
 */
package livedata

class NullSafeCallback(private val callback: (Any) -> Unit) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        value?.let { callback(it) }
    }
}
