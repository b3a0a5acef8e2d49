/*
 * Carries an asynchronous result that holds a Parcelable value, an AppError or neither, so it can
 * cross a Parcel. hasData and getData expose the value and resolveError chooses the error to
 * report. The Parcel form is the value followed by the error, and CREATOR reads them back in that
 * order.
 */
package jp.belvevio.edyapp.android.common.livedata

import app.error.AppError
import app.error.ContextError
import livedata.AsyncResult
import android.content.Context
import android.os.Parcel
import android.os.Parcelable

class DataWithError<out T : Parcelable?> : AsyncResult<@UnsafeVariance T>, Parcelable {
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
     * Returns a new UnexpectedContextError when data is present. Otherwise it returns the stored
     * error, or an UnexpectedContextError when that is null too, so the result is never null.
     */
    override fun resolveError(context: Context): AppError {
        return if (data != null) {
            ContextError.UnexpectedContextError(context)
        } else error ?: ContextError.UnexpectedContextError(context)
    }

    override fun hasData(): Boolean {
        return data != null
    }

    override fun getData(): T? {
        return data
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(data, flags)
        dest.writeSerializable(error)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DataWithError<*>> = object : Parcelable.Creator<DataWithError<*>> {
            override fun createFromParcel(parcel: Parcel): DataWithError<*> {
                // The value is read with this class's class loader, so its class must be loadable
                // from it. A null value read back gives an error-only or empty result.
                return DataWithError<Parcelable?>(
                    parcel.readParcelable(DataWithError::class.java.classLoader),
                    parcel.readSerializable() as AppError?
                )
            }

            override fun newArray(size: Int): Array<DataWithError<*>?> {
                return arrayOfNulls(size)
            }
        }
    }
}
