package r10.one.auth

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

/**
 * A bearer token the sign-in service issued (an exchange/access token for a service, or the
 * session's refresh token): its value, the time it expires and the time it was received, in ms
 * since the epoch. [a] and [b]
 * are the same two values under the names older callers use.
 */
@Serializable
class Token @JvmOverloads constructor(
    val value: String,
    val expiresAt: Long,
    /** When the token was received (ms since the epoch): the start of its lifetime. */
    @OptIn(ExperimentalSerializationApi::class) @EncodeDefault val issuedAt: Long = System.currentTimeMillis(),
) : Parcelable, java.io.Serializable {

    val a: String
        get() = value

    val b: Long
        get() = expiresAt

    /** Whether the token can no longer be used at [now] (ms). */
    @JvmOverloads
    fun isExpired(now: Long = System.currentTimeMillis()): Boolean = now >= expiresAt

    /**
     * Whether the token has to be renewed before use: expired, or expiring within [marginMs]
     * (the time a request needs to reach the service).
     */
    @JvmOverloads
    fun needsRefresh(marginMs: Long, now: Long = System.currentTimeMillis()): Boolean =
        now + marginMs >= expiresAt

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(value)
        dest.writeLong(expiresAt)
        dest.writeLong(issuedAt)
    }

    override fun equals(other: Any?): Boolean =
        other is Token && other.value == value && other.expiresAt == expiresAt

    override fun hashCode(): Int = value.hashCode() * 31 + expiresAt.hashCode()

    /** The value is a secret: only the expiry is shown. */
    override fun toString(): String = "Token(expiresAt=$expiresAt)"

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Token> = object : Parcelable.Creator<Token> {
            override fun createFromParcel(source: Parcel): Token =
                Token(source.readString() ?: "", source.readLong(), source.readLong())

            override fun newArray(size: Int): Array<Token?> = arrayOfNulls(size)
        }
    }
}
