package r10.one.auth

import android.os.Parcel
import android.os.Parcelable

/**
 * Proof of the client's identity sent with the token request (client_assertion_type and
 * client_assertion of RFC 7521), e.g. type "urn:r10:attestation:android-playintegrity" with the
 * Play Integrity token as value. Travels between the assertion service and the token request
 * as an intent extra, hence Parcelable.
 */
class ClientAssertion(val type: String, val value: String) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        dest.writeString(value)
    }

    override fun equals(other: Any?): Boolean =
        other is ClientAssertion && other.type == type && other.value == value

    override fun hashCode(): Int = type.hashCode() * 31 + value.hashCode()

    /** The value is a credential: only the type is shown. */
    override fun toString(): String = "ClientAssertion(type=$type)"

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ClientAssertion> = object : Parcelable.Creator<ClientAssertion> {
            override fun createFromParcel(source: Parcel): ClientAssertion =
                ClientAssertion(source.readString() ?: "", source.readString() ?: "")

            override fun newArray(size: Int): Array<ClientAssertion?> = arrayOfNulls(size)
        }
    }
}
