package core

/**
 * How the sign-in code keeps its session storage: [usePlainKeyStore] keeps it unencrypted in
 * memory only (tests); otherwise it is encrypted with a password of [passwordSize] bytes that is
 * replaced every [passwordExpirationInDays] days.
 */
data class SecurityPolicy(
    val usePlainKeyStore: Boolean = false,
    val passwordExpirationInDays: Int = 90,
    val passwordSize: Int = 32,
)
