package r10.one.auth

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Parcelize writes every constructor property, so SessionRequest and Token must be parcelable too.
 */
@Parcelize
data class PendingSession(
    val request: SessionRequest,
    val refreshToken: Token,
    val idToken: String,
    // KID of the ephemeral key belonging to the ID token
    val kid: String
) : Parcelable
