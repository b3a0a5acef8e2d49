package r10.one.auth

import android.os.Parcel
import android.os.Parcelable
import app.json.JsonHolder
import kotlinx.serialization.Serializable
import r10.one.auth.idtoken.IDToken

/**
 * What the app asks the sign-in service for when it opens a session: the scopes (null = the
 * default scopes), how the client proves itself ([assertionProvider]), which member to propose
 * ([loginHint]), and optional hints for the authorization request (an earlier ID token, a
 * federated ID token, claims the ID token must carry, a legacy user ID/password). It travels as
 * JSON in intents (serializer()) and as a Parcelable in a pending session.
 */
@Serializable
class SessionRequest(
    val originalIdToken: IDToken? = null,
    val assertionProvider: ClientAssertionProvider? = null,
    val scopes: Set<String>? = null,
    val loginHint: String? = null,
    val idTokenHint: IDToken? = null,
    val federatedIdToken: IDToken? = null,
    val requiredClaims: Set<String>? = null,
    val legacyCredential: LegacyCredential? = null,
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(JsonHolder.json.encodeToString(serializer(), this))
    }

    companion object {
        /** The scopes asked for when a request names none. */
        @JvmField
        val DEFAULT_SCOPES: Set<String> = setOf("openid")

        @JvmStatic
        val defaultScopes: Set<String>
            get() = DEFAULT_SCOPES

        @JvmField
        val CREATOR: Parcelable.Creator<SessionRequest> = object : Parcelable.Creator<SessionRequest> {
            override fun createFromParcel(source: Parcel): SessionRequest =
                JsonHolder.json.decodeFromString(serializer(), source.readString() ?: "{}")

            override fun newArray(size: Int): Array<SessionRequest?> = arrayOfNulls(size)
        }
    }
}
