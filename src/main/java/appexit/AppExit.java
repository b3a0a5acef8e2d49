package appexit;

import android.app.Activity;

/** Ends the app from a screen: closes every screen of the app's task. */
public final class AppExit {

    private AppExit() {
    }

    /** Finishes the activity and all activities below it in its task. */
    public static void exit(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.finishAffinity();
    }
}
