package fe;

import java.io.Serializable;

/**
 * State of the device-change type select screen (sending side): the parameters it was opened
 * with and the member ID and password of the account chosen for the migration (kept across
 * recreation).
 */
public final class MigrationModel implements Serializable {
    public MigrationParameter parameter;
    public String rakutenId;
    public String password;

    /** What the type select screen is opened with (under "TRANSITION_PARAMETER"). */
    public static class MigrationParameter implements Serializable {
        /** The sign-in service's code of this app's service, sent with the migration and link. */
        public String serviceCode;
        /** The sign-in service's code of this app, sent with the migration and link. */
        public String appCode;
        /** Whether the chip holds a balance to send (without one, only the osaifu choice is offered). */
        public boolean hasBalance;
        /** The request code the next screen is started for result with. */
        public int requestCode;
    }
}
