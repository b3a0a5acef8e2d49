/*
 * Holds an asynchronous result as a value of any type, an AppError or neither, and makes it
 * Parcelable. Unlike DataWithError, the value is written with writeValue, so it must be a type
 * Parcel can write. The overridden members are final, so subclasses cannot change how data, errors
 * or parceling behave.
 */
package jp.belvevio.edyapp.android.common.livedata

import app.error.AppError
import app.error.ContextError
import livedata.AsyncResult
import android.content.Context
import android.os.Parcel
import android.os.Parcelable

open class RawDataWithError<out T> : AsyncResult<@UnsafeVariance T>, Parcelable {

    @JvmField
    val data: T?
    @JvmField
    val error: AppError?

    constructor(data: T?, error: AppError?) {
        this.data = data
        this.error = error
    }

    constructor(error: AppError) : this(null, error) {}

    constructor() {
        data = null
        error = null
    }

    /**
     * Whenever data is present the result is a new UnexpectedContextError. Otherwise it is the
     * stored error, falling back to UnexpectedContextError when that is null. For example, data
     * null and error E gives E.
     */
    final override fun resolveError(context: Context): AppError {
        return if (data != null) {
            ContextError.UnexpectedContextError(context)
        } else error ?: ContextError.UnexpectedContextError(context)
    }

    final override fun hasData(): Boolean {
        return data != null
    }

    final override fun getData(): T? {
        return data
    }

    final override fun writeToParcel(dest: Parcel, flags: Int) {
        // The value is written before the error, and createFromParcel must read them in the same
        // order or it misreads the stream.
        dest.writeValue(data)
        dest.writeSerializable(error)
    }

    final override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RawDataWithError<*>> = object : Parcelable.Creator<RawDataWithError<*>> {
            override fun createFromParcel(parcel: Parcel): RawDataWithError<*> {
                // The value is restored with this class's loader. Its static type is not recorded,
                // so the result is typed RawDataWithError<Any?>.
                return RawDataWithError<Any?>(
                    parcel.readValue(RawDataWithError::class.java.classLoader),
                    parcel.readSerializable() as AppError?
                )
            }

            override fun newArray(size: Int): Array<RawDataWithError<*>?> {
                return arrayOfNulls(size)
            }
        }
    }
}
