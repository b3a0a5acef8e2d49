/*
 * Pairs a value with the set of scope names that have already consumed it, and makes the pair
 * Parcelable. In the Parcel the value is written with writeValue, followed by the set size and
 * each name. CREATOR reads them back in that order into a new set. Equality and hashCode both
 * depend on the value and the scope set together.
 */
package jp.belvevio.edyapp.android.common.livedata

import android.os.Parcel
import android.os.Parcelable
import java.util.HashSet

class OneTimeWrapper<T>(
    @JvmField val value: T,
    @JvmField val consumedScopes: HashSet<String>,
) : Parcelable {

    /**
     * Starts with an empty scope set. The String is stored as T without a runtime check, because
     * generic casts are erased.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(value: String) : this(value as T, HashSet<String>())

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // writeValue accepts only types Parcel knows how to write, and any other value type throws
        // at write time.
        dest.writeValue(value)

        // The size tells the reader how many strings follow. For example, scopes {"a","b"} write 2
        // and then both names in the set's iteration order.
        dest.writeInt(consumedScopes.size)
        consumedScopes.forEach {
            dest.writeString(it)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OneTimeWrapper<*>) return false

        if (value != other.value) return false
        if (consumedScopes != other.consumedScopes) return false

        return true
    }

    override fun hashCode(): Int {
        var result = value?.hashCode() ?: 0
        result = 31 * result + consumedScopes.hashCode()
        return result
    }

    override fun toString(): String {
        return "OneTimeWrapper(parcelableValue=$value, consumedScopes=$consumedScopes)"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OneTimeWrapper<*>> = object : Parcelable.Creator<OneTimeWrapper<*>> {

            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(parcel: Parcel): OneTimeWrapper<*> {
                val value = parcel.readValue(OneTimeWrapper::class.java.classLoader)
                val consumedScopesSize = parcel.readInt()
                // The set is presized from the stored count, and names read back as null are kept
                // in it.
                val consumedScopes = HashSet<String?>(consumedScopesSize)
                for (i in 0 until consumedScopesSize) {
                    consumedScopes.add(parcel.readString())
                }
                return OneTimeWrapper<Any?>(
                    value,
                    consumedScopes as HashSet<String>
                )
            }

            override fun newArray(size: Int): Array<OneTimeWrapper<*>?> {
                return arrayOfNulls(size)
            }
        }
    }
}
