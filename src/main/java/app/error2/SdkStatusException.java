/*
 * A FirebaseException subtype that carries only a message and is annotated @KeepForSdk.
 */
package app.error2;

import com.google.android.gms.common.annotation.KeepForSdk;

import com.google.firebase.FirebaseException;

@KeepForSdk
public final class SdkStatusException extends FirebaseException {
    public SdkStatusException(String message) {
        super(message);
    }
}
