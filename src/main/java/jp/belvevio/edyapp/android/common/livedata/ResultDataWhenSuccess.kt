package jp.belvevio.edyapp.android.common.livedata

import android.os.Parcel
import android.os.Parcelable

/**
 * The data of a DataWithError for a step that has nothing to return but success (session
 * created, logged out ...).
 */
enum class ResultDataWhenSuccess : Parcelable {
    SUCCESS;

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ResultDataWhenSuccess> = object : Parcelable.Creator<ResultDataWhenSuccess> {
            override fun createFromParcel(parcel: Parcel): ResultDataWhenSuccess =
                valueOf(parcel.readString() ?: SUCCESS.name)

            override fun newArray(size: Int): Array<ResultDataWhenSuccess?> = arrayOfNulls(size)
        }
    }
}
