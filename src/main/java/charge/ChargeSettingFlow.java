package charge;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

import account.LoginInfo;
import app.dialog.ProgressDialogFragment;
import app.error.DucErrorHandler;
import dialog.LoginFlow;
import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean;
import param.TransitionParameterBase;
import util.ActivityStateChecker;

/** The charge setting after the member signed in: the card's charge information, then the setting goes on. */
public final class ChargeSettingFlow {
    private ChargeSettingFlow() {
    }

    /** One sign-in for the charge setting: the screen, its parameter and what is known of the card. */
    public static final class Session {
        public final WeakReference<FragmentActivity> activityRef;
        public final TransitionParameterBase transitionParameter;
        public ChargeGetChargeMethodResultBean chargeInfo;
        public LoginInfo loginInfo;
        public boolean loggedIn;

        public Session(FragmentActivity activity, TransitionParameterBase transitionParameter,
                ChargeGetChargeMethodResultBean chargeInfo, LoginInfo loginInfo) {
            this.activityRef = new WeakReference<>(activity);
            this.transitionParameter = transitionParameter;
            this.chargeInfo = chargeInfo;
            this.loginInfo = loginInfo;
        }
    }

    /** Gets the card's charge information, then goes on. */
    public static final class ChargeInfoCallback implements ApiAsyncTask.Callback {
        private final Session session;

        public ChargeInfoCallback(Session session) {
            this.session = session;
        }

        @Override
        public void onStart(Context context, ApiRequest request, ApiAsyncTask<ApiRequest, ApiResponse> task) {
        }

        @Override
        public void onSuccess(ApiResponse result, Context context, ApiRequest request) {
            session.chargeInfo = (ChargeGetChargeMethodResultBean) result;
            proceed(session);
        }

        @Override
        public void onFailure(ApiResponse result, Context context, ApiRequest request) {
            FragmentActivity activity = session.activityRef.get();
            if (ActivityStateChecker.isInvalid(activity)) {
                return;
            }
            ProgressDialogFragment.dismissIfShowing(activity);
            DucErrorHandler.handle(activity, (jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse) result, null);
        }
    }

    /** The charge-setting screen that asked for the sign-in goes on with the member and the card's charge information. */
    public static void proceed(Session session) {
        FragmentActivity activity = session.activityRef.get();
        if (ActivityStateChecker.isInvalid(activity)) {
            return;
        }
        ProgressDialogFragment.dismissIfShowing(activity);
        LoginInfo login = session.loginInfo;
        LoginFlow.finishSignedIn(activity, session.transitionParameter.origin,
                login != null ? login.loginId : null, login != null ? login.password : null, session.chargeInfo);
    }
}
