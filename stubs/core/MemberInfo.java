/*
 * Stand-in for part of the point-card SDK (not served by any registry): the member as the barcode request last
 * told it (SdkState).
 */
package core;

import android.content.Context;

/** The point-card member. */
public final class MemberInfo {
    private MemberInfo() {
    }

    /** The member holds a point card (the barcode request gave its number). */
    public static boolean isRegistered(Context context) {
        return SdkState.getBarcodeStatus(context) == 1;
    }

    /** 1 regular, 2 silver, 3 gold, 4 platinum, 5 diamond. */
    public static int getRank(Context context) {
        return SdkState.getRank(context);
    }
}
