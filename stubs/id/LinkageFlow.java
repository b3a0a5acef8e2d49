/*
 * Stand-in for part of the member ID single sign-on client library (not served by any registry):
 * prepares its linkage session before an account is linked or migrated.
 */
package id;

import android.app.Activity;

/** The sign-on library's linkage session. */
public final class LinkageFlow {
    /** The activity the last linkage was prepared for. */
    private static java.lang.ref.WeakReference<Activity> preparedFor;

    private LinkageFlow() {
    }

    /** Prepares a linkage session for the activity (a new session replaces an earlier one). */
    public static void prepare(Activity activity) {
        preparedFor = new java.lang.ref.WeakReference<Activity>(activity);
    }
}
