package app.auth.request

import r10.one.auth.MediationOptions
import r10.one.auth.PendingSession
import r10.one.auth.SessionRequest

interface SessionClient {
    @Throws(ServiceException::class, ServiceConfigurationException::class, UserPresenceAuthError::class)
    suspend fun requestSession(request: SessionRequest): AuthSession
    @Throws(ServiceConfigurationException::class, UserPresenceAuthError::class)
    suspend fun resumeSession(pendingSession: PendingSession): AuthSession
    
    /**
     * Unlike the other two methods, this gives no session: the outcome comes back through the
     * intents of options, and it may throw any AuthError.
     */
    @Throws(AuthError::class)
    suspend fun requestInteractiveSession(
            sessionRequest: SessionRequest,
            activity: androidx.fragment.app.FragmentActivity,
            options: MediationOptions)
}
