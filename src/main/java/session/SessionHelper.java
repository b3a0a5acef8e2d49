package session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** The member's session as the screens that sign the member in hand it on. */
public final class SessionHelper {
    private static final String PREFS = "member_session";

    private SessionHelper() {
    }

    /** Keeps whether the member is signed in. */
    public static void setLoggedIn(Context context, boolean loggedIn) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("logged_in", loggedIn).apply();
    }

    /** Forgets the member's session kept here (once a charge setting made with it is done). */
    public static void clearSession(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
    }

    /** A sign-in made for one step (a charge confirmed with the member ID and password) is taken up again. */
    public static void restart(Context context) {
        setLoggedIn(context, true);
    }

    /** A sign-in made for one step ends with it. */
    public static void release(Context context) {
        setLoggedIn(context, false);
    }

    /** Ends the login screen with the member's session for its caller (access token and account). */
    public static void onLogin(Activity activity, String accessToken, String accountId) {
        Intent data = new Intent();
        data.putExtra("ACCESS_TOKEN", accessToken);
        data.putExtra("ACCOUNT_ID", accountId);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
