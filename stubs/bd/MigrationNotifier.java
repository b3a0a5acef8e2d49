/*
 * Stand-in for part of the member ID single sign-on client library (not served by any registry): the
 * notice to the sign-on host that an account was migrated or linked for this app's service. Only
 * reached after a shared account was picked, which the account lookup stand-in (xb.AccountHelper)
 * never reports on this device; there is no sign-on host here to notify, so the notice is dropped.
 */
package bd;

import android.app.Activity;

import fe.MigrationModel;
import login.LoginOrigin;

/** Notifies the sign-on host of a migration. */
public final class MigrationNotifier {
    private MigrationNotifier() {
    }

    /** Sends the notice for the account under the flow's transition type (no host here: dropped). */
    public static void notifyMigration(Activity activity, MigrationModel.MigrationParameter parameter,
            String rakutenId, String password, LoginOrigin transitionType) {
        // no sign-on host on this device
    }
}
