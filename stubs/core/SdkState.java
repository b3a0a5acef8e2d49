/*
 * Stand-in for part of the point-card SDK behind jp.co.valvilio.sdtd.pointcard.sdk (not served by any registry):
 * only the members the SDK's screens in the build call. The SDK's state is kept under the package of the app that holds it.
 */
package core;

import android.content.Context;

/** Where the point-card SDK keeps its state. */
public final class SdkState {
    private SdkState() {
    }

    /** The package whose preferences hold the SDK's state: the app that holds the SDK. */
    public static String getOwningPackage(Context context) {
        return context.getPackageName();
    }
}
