package livedata

import android.content.Context
import app.error.AppError

/**
 * The outcome of an asynchronous step delivered through LiveData: either data or an error
 * (see DataWithError and RawDataWithError).
 */
interface AsyncResult<T> {
    /** The error to show for this result; never null (a generic one when none was stored). */
    fun resolveError(context: Context): AppError

    /** True when the step produced data. */
    fun hasData(): Boolean

    /** The data, or null when the step failed. */
    fun getData(): T?

    /** True when the step produced data. */
    fun isSuccess(): Boolean = hasData()

    /** Same as [resolveError]. */
    fun getError(context: Context): AppError = resolveError(context)

    /** Same as [resolveError]. */
    fun toAppError(context: Context): AppError = resolveError(context)

    /** Same as [resolveError]. */
    fun toError(context: Context): AppError = resolveError(context)
}
