package jp.belvevio.edyapp.android.common.util;

/**
 * The actions of the fixed-time alarms that reach AlarmReceiver: the auto-charge run and the low-balance
 * ("sorosoro") charge reminder.
 */
public final class ChargeActions {

    private ChargeActions() {
    }

    public enum Action {
        /** The auto-charge run. */
        AC("jp.belvevio.edyapp.action.AUTO_CHARGE"),
        /** The low-balance charge reminder. */
        SC("jp.belvevio.edyapp.action.CHARGE_NOTIFICATION"),
        /** Any other action. */
        NONE(null);

        /** The intent action of the alarm. */
        public final String actionString;

        Action(String actionString) {
            this.actionString = actionString;
        }

        /** The action whose intent action this is; NONE for null or an unknown one. */
        public static Action fromAction(String action) {
            for (Action a : values()) {
                if (a.actionString != null && a.actionString.equals(action)) {
                    return a;
                }
            }
            return NONE;
        }
    }
}
