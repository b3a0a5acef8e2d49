package app.error2;

import com.google.android.gms.common.annotation.KeepForSdk;

import sdk.SdkBaseException;

/**
 * Kept for the SDK by its annotation; carries only a message.
 */
@KeepForSdk
public final class SdkStatusException extends SdkBaseException {
    public SdkStatusException(String message) {
        super(message);
    }
}
