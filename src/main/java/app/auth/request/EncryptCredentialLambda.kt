/*
 * Wraps one LegacyCredentialEncryptor call, with a fixed credential and key pair, as a suspend
 * function of CoroutineScope. The scope is not used; a null result and any exception pass straight
 * through.
 */
package app.auth.request

import kotlinx.coroutines.CoroutineScope
import r10.one.auth.CredentialEncryptionResponse
import r10.one.auth.LegacyCredential
import r10.one.auth.internal.Ed25519KeyPair

internal class EncryptCredentialLambda(
    private val encryptor: LegacyCredentialEncryptor,
    private val credential: LegacyCredential,
    private val keyPair: Ed25519KeyPair,
) : suspend (CoroutineScope) -> CredentialEncryptionResponse? {

    override suspend fun invoke(scope: CoroutineScope): CredentialEncryptionResponse? {
        return encryptor.encryptCredential(
            credential = credential,
            keyPair = keyPair,
        )
    }
}
