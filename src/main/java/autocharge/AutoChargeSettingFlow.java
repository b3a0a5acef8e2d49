package autocharge;

import android.app.Activity;

import java.lang.ref.WeakReference;

import dialog.LoginFlow;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean;
import transition.SsoInputState;
import util.ActivityStateChecker;

/** The auto-charge setting after the member signed in. */
public final class AutoChargeSettingFlow {
    private AutoChargeSettingFlow() {
    }

    /** The sign-in screen and what the auto-charge setting was started with. */
    public static final class Callback {
        public final WeakReference<Activity> activityRef;
        public final SsoInputState.AutoChargeSettingParameter parameter;
        public final ChargeGetChargeMethodResultBean chargeMethodResult;
        public final boolean chargeFlag;

        public Callback(Activity activity, SsoInputState.AutoChargeSettingParameter parameter,
                ChargeGetChargeMethodResultBean chargeMethodResult, boolean chargeFlag) {
            this.activityRef = new WeakReference<>(activity);
            this.parameter = parameter;
            this.chargeMethodResult = chargeMethodResult;
            this.chargeFlag = chargeFlag;
        }
    }

    /** The auto-charge screen that asked for the sign-in goes on with the member and the card's charge methods. */
    public static void start(Activity activity, Callback callback, String loginId, String password) {
        Activity screen = callback.activityRef.get();
        if (ActivityStateChecker.isInvalid(screen)) {
            return;
        }
        LoginFlow.finishSignedIn(screen, callback.parameter.origin, loginId, password, callback.chargeMethodResult);
    }
}
