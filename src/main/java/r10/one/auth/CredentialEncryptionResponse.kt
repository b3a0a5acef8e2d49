package r10.one.auth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The sign-in service's reply to a credential encryption request: the credential it encrypted. */
@Serializable
class CredentialEncryptionResponse(@SerialName("encrypted_credential") val encryptedCredential: String)
