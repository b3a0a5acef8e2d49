package xb;

import android.content.Context;

/**
 * Keeps the member ID the bank charge was set up with (after the online service accepted it), so
 * the next set-up offers it again. The password is not kept on the device: every set-up asks it.
 */
public final class ChargeTokenHelper {

    static final String PREFS = "charge_account";
    static final String KEY_MEMBER_ID = "member_id";

    private ChargeTokenHelper() {
    }

    public static void saveChargeInfo(Context context, String memberId, String password, String option) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_MEMBER_ID, memberId).apply();
    }

    /** The member ID the last bank charge was set up with, or null. */
    public static String loadMemberId(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_MEMBER_ID, null);
    }
}
