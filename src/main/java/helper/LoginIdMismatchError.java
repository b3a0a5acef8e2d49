package helper;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen measurements used to size the in-app browser's footer (the name is the one its caller
 * imports).
 */
public final class LoginIdMismatchError {

    private LoginIdMismatchError() {
    }

    /** Width of the screen in pixels. */
    public static int screenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Size of the screen in pixels: {width, height}. */
    public static int[] screenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[] {metrics.widthPixels, metrics.heightPixels};
    }
}
