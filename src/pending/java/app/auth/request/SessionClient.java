package app.auth.request;

import kotlin.coroutines.Continuation;

import r10.one.auth.MediationOptions;
import r10.one.auth.PendingSession;
import r10.one.auth.SessionRequest;

public interface SessionClient {
    Object requestSession(SessionRequest request, Continuation<? super AuthSession> continuation) throws ServiceException, ServiceConfigurationException, UserPresenceAuthError;
    Object resumeSession(PendingSession pendingSession, Continuation<? super AuthSession> continuation) throws ServiceConfigurationException, UserPresenceAuthError;
    
    /**
     * Unlike the other two methods, this takes no Continuation and reports through resultCallback,
     * and it may throw any AuthError.
     */
    Object requestInteractiveSession(
            SessionRequest sessionRequest,
            androidx.fragment.app.FragmentActivity activity,
            MediationOptions options,
            ResultCallback resultCallback) throws AuthError;
}
