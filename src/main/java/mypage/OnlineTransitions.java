package mypage;

import android.app.Activity;

import dialog.LoginFlow;
import login.LoginOrigin;
import param.TransitionParameterBase;

/**
 * After the sign-in for the online account or a device change: the screen that asked for it (the
 * online account or the device-change screen) goes on with the signed-in member.
 */
public final class OnlineTransitions {
    private OnlineTransitions() {
    }

    public static void start(Activity activity, TransitionParameterBase parameter, String loginId, String password,
            LoginOrigin origin) {
        LoginFlow.finishSignedIn(activity, origin, loginId, password, null);
    }
}
