/*
 * A predicate that accepts stored session metadata only when four checks pass. The metadata must
 * cover the requested scopes and share the manager's client id. It must match the request's token
 * hint by HMAC signature, and the request must list no required claims.
 */
package app.auth.request

import r10.one.auth.internal.AuthKeyStore as MetadataKeyFactory
import r10.one.auth.SessionManager
import r10.one.auth.SessionMetadata
import r10.one.auth.SessionRequest

internal class MetadataMatcher(
    private val sessionManager: SessionManager,
    private val request: SessionRequest,
    private val keyDeriver: MetadataKeyFactory
) : (SessionMetadata) -> Boolean {
    override fun invoke(metadata: SessionMetadata): Boolean = with(metadata) {
        val clientId: String = sessionManager.clientId
        // The key is derived again from the context on every call, and it must equal the key used
        // when the stored identifiers were signed.
        val metadata_key = keyDeriver.deriveMetadataKey(
            sessionManager.context
        )
        // With neither a hint nor a federated token, the token check passes. Otherwise either
        // match suffices: the hint signed over allClaims against idTokenIdentifier, or the
        // federated token over baseClaims against foreignTokenIdentifier. Null requested scopes
        // count as empty, so containsAll passes.
        val signatureKey = request.idTokenHint
        val foreignIdToken = request.federatedIdToken
        (scope.containsAll(request.scopes ?: emptySet()) &&
            this.clientId == clientId &&
            // ID token claims integrity is verified through signature matching
            // against stored signature for the correct claim set
            (
                (signatureKey == null && foreignIdToken == null) ||
                    (
                        signatureKey != null && signatureKey
                            .signClaims(
                                SessionMetadata.allClaims,
                                metadata_key
                            ) ==
                            idTokenIdentifier
                        ) ||
                    (
                        foreignIdToken != null && foreignIdToken
                            .signClaims(
                                SessionMetadata.baseClaims,
                                metadata_key
                            ) ==
                            foreignTokenIdentifier
                        )
                ) && (request.requiredClaims.isNullOrEmpty()) // ensure no required claims
                )
    }
}
