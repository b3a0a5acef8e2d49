/*
 * Adds to Session the setters for a read's session, user, device and request ids and for its
 * callback.
 */
package app.nfc2;

import app.session.Session;

public interface NfcReader extends Session {

    void setSessionId(String sessionId);

    void setUserId(String userId);

    void setDeviceId(String deviceId);

    void setRequestId(String requestId);

    void setCallback(NfcReadCallback callback);
}
