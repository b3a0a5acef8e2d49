/*
 * Stand-in for part of the member sign-in SDK behind the jp.co.valvilio.sdtd.user.ui screens (not served by any
 * registry): only the members those screens call. What a screen asking the member's identity again is told.
 */
package l9;

/** Told that the member's identity was confirmed (by the service's result, or by the password). */
public interface VerificationCallback {
    void onResult(Object result);

    void onVerificationSucceeded();
}
