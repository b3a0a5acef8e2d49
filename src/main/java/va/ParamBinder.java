package va;

import fe.MigrationModel;
import transition.SsoInputState;

/** Hands a screen's transition parameters on to the sign-in request it opens. */
public final class ParamBinder {
    private ParamBinder() {
    }

    /** Copies the shared fields (the request code); the caller sets the transition type. */
    public static void bind(MigrationModel.MigrationParameter source, SsoInputState.TransitionParameter target) {
        target.requestCode = source.requestCode;
    }
}
