package va;

import fe.MigrationModel;
import ue.SsoInputModel;

/** Hands a screen's transition parameters on to the sign-in request it opens. */
public final class ParamBinder {
    private ParamBinder() {
    }

    /** Copies the shared fields (the request code); the caller sets the transition type. */
    public static void bind(MigrationModel.MigrationParameter source, SsoInputModel.SsoRequest target) {
        target.requestCode = source.requestCode;
    }
}
