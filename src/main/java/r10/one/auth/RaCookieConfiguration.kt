/*
 * Holds a service identifier, serialized under the JSON key service_id.
 */
package r10.one.auth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RaCookieConfiguration(
    @SerialName("service_id") val service: String,
) {
}
