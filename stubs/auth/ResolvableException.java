/*
 * Stand-in for part of the member sign-in SDK behind the jp.co.valvilio.sdtd.user.ui screens (not served by any
 * registry): only the members those screens call. A failure the member can resolve in another screen (its intent).
 */
package auth;

import android.content.Intent;

/** A failure the member can resolve in the screen its intent opens. */
public class ResolvableException extends Exception {
    public final Intent resolution;

    public ResolvableException(Intent resolution) {
        this.resolution = resolution;
    }
}
