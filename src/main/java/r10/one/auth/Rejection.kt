/*
 * Carries optional requirements; encoding goes through RejectionSerializer, not generated code.
 */
package r10.one.auth

import kotlinx.serialization.Serializable

@Serializable(with = RejectionSerializer::class)
class Rejection(val requirements: List<Require>? = null)
