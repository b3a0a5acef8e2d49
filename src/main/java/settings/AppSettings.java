package settings;

import android.content.Context;

import app.charge.AppPrefs;

/**
 * What the app knows of its user, read from the preferences, for the analytics hits of the
 * initial-setting screens (user_status).
 */
public final class AppSettings {

    private static final AppSettings INSTANCE = new AppSettings();

    /** A user who has not finished a first initial setting on this phone. */
    public static final String USER_STATUS_NEW = "new";
    /** A user who had the app set up before. */
    public static final String USER_STATUS_EXISTING = "existing";

    private AppSettings() {
    }

    public static AppSettings getInstance() {
        return INSTANCE;
    }

    /** The user's state now; a null context gives an existing user. */
    public Snapshot read(Context context) {
        Snapshot snapshot = new Snapshot();
        boolean newUser = false;
        if (context != null) {
            Object value = AppPrefs.PrefKey.IS_NEW_USER.getManipulator().get(AppPrefs.getInstance(context));
            newUser = Boolean.TRUE.equals(value);
        }
        snapshot.userStatus = newUser ? USER_STATUS_NEW : USER_STATUS_EXISTING;
        return snapshot;
    }

    public static final class Snapshot {
        public String userStatus;
    }
}
