package chargerequest;

import android.content.Context;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

import app.auth.AuthListener;
import app.charge.ErrorHandler;
import app.util.ClientFactory;
import app.util.TransactionState;
import auth.ChargeAuth;
import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.CoopRakutenLoginRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.CoopRakutenLoginResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.FssGetFssResultResultBean;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;
import limit.LimitationType;
import net.arnx.jsonic.JSONHint;
import params.DialogParams;

/**
 * The point charge at the service (ポイントチャージ開始): the member's points for the amount are taken and
 * the charge is written to the card in a chip session, whose outcome goes to the {@link Callback}. A charge
 * confirmed with the member's ID and password first signs in ({@link LoginCallback}) and sends the
 * sign-in's auth token; one without sends the ID token of the sign-in that linked the card.
 */
public final class ChargeRequest {

    /** The service refused the sign-in's auth token (it ran out). */
    static final String ERR_AUTH_TOKEN = "10705012001";
    /** The service does not charge this card from points (it is not linked to the member's points). */
    static final String ERR_POINT_CARD_REFUSED = "14100012002";

    private ChargeRequest() {
    }

    /** What the charge is told of its outcome. */
    public interface Callback {
        /** The sign-in ran out: true when the screen signs in again (the charge is then sent once more). */
        boolean onAuthRetry(ChargeAuth.AuthSource source);

        void onServerError(ChargeAuth.AuthSource source, String code, String message);

        /** The card cannot be charged from points. */
        void onCardGiftLimitError();

        void onChargeComplete(ChargeAuth.AuthSource source, int chargePoint);
    }

    /** The charge: the card, the member and the points to charge. */
    public static final class Params {
        /** The card's IDm (hex). */
        public String areaCode;
        public String edyNo;
        public boolean cardless;
        public long balance;
        public long cardChargeLimit;
        public long balanceLimit;
        public int chargeCount;
        public String rakutenId;
        public String accountId;
        public String accountStatus;
        /** The ID token of the member's sign-in (sent when no password is asked). */
        public String accountData;
        public LimitationType limitationType;
        public int chargePoint;
        /** The member's password (null when none is asked). */
        public String password;
        public Callback callback;
        /** The auth token of the member-ID sign-in made for this charge (null without one). */
        public String authToken;
        public ChargeAuth.AuthSource source = ChargeAuth.AuthSource.INTERNAL;
        boolean retried;
    }

    /** ポイントチャージ開始: the request. */
    public static final class StartRequest extends jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest {
        private final int amount;
        private final int currentValue;
        private final String authToken;
        private final String idToken;

        public StartRequest(Context context, String idm, String edyNo, int amount, int currentValue, String authToken,
                String idToken) {
            super(context, idm, edyNo);
            setUrl(context.getString(R.string.server_charge_start_point));
            this.amount = amount;
            this.currentValue = currentValue;
            this.authToken = authToken;
            this.idToken = idToken;
        }

        @JSONHint(name = "amount")
        public int getAmount() {
            return amount;
        }

        @JSONHint(name = "current_value")
        public int getCurrentValue() {
            return currentValue;
        }

        @JSONHint(name = "auth_token")
        public String getAuthToken() {
            return authToken;
        }

        @JSONHint(name = "id_token")
        public String getIdToken() {
            return idToken;
        }
    }

    /** ポイントチャージ開始: the reply (the chip session that writes the charge). */
    public static final class StartResult extends jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse {
        private String fssSessionId;
        private String fssStartUrl;

        public String getFssSessionId() {
            return fssSessionId;
        }

        public String getFssStartUrl() {
            return fssStartUrl;
        }

        @JSONHint(name = "fss_session_id")
        public void setFssSessionId(String fssSessionId) {
            this.fssSessionId = fssSessionId;
        }

        @JSONHint(name = "fss_start_url")
        public void setFssStartUrl(String fssStartUrl) {
            this.fssStartUrl = fssStartUrl;
        }
    }

    /** Sends the charge; its outcome goes to params.callback. */
    public static void execute(Params params, FragmentActivity activity) {
        StartRequest request = new StartRequest(activity, params.areaCode, params.edyNo, params.chargePoint,
                (int) params.balance, params.authToken, params.authToken == null ? params.accountData : null);
        new ApiAsyncTask<>(activity, request, new ApiTransformer<>(), new StartResult(), new StartCallback(activity, params))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /** The member-ID sign-in made for the charge (協業ログイン): its auth token goes on with the charge. */
    public static final class LoginCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
        public final WeakReference<FragmentActivity> activityRef;
        public final Params params;

        public LoginCallback(FragmentActivity activity, Params params) {
            this.activityRef = new WeakReference<>(activity);
            this.params = params;
        }

        @Override
        public void onStart(Context context, ApiRequest request, ApiAsyncTask task) {
        }

        @Override
        public void onSuccess(ApiResponse response, Context context, ApiRequest request) {
            FragmentActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            params.source = ChargeAuth.AuthSource.EXTERNAL;
            params.authToken = ((CoopRakutenLoginResultBean) response).getAccessToken();
            execute(params, activity);
        }

        @Override
        public void onFailure(ApiResponse response, Context context, ApiRequest request) {
            fail(params, ChargeAuth.AuthSource.EXTERNAL, response, context);
        }
    }

    /** The service's reply: the chip session runs, or the refusal goes to the callback. */
    static final class StartCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
        private final WeakReference<FragmentActivity> activityRef;
        private final Params params;

        StartCallback(FragmentActivity activity, Params params) {
            this.activityRef = new WeakReference<>(activity);
            this.params = params;
        }

        @Override
        public void onStart(Context context, ApiRequest request, ApiAsyncTask task) {
        }

        @Override
        public void onSuccess(ApiResponse response, Context context, ApiRequest request) {
            FragmentActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            StartResult result = (StartResult) response;
            ChipWrite write = new ChipWrite(params, activity.getApplicationContext());
            if (!ClientFactory.createUploader(activity.getApplicationContext(), result.getFssStartUrl(), write,
                    params.areaCode, params.edyNo, result.getFssSessionId()).start()) {
                write.handleError();
            }
        }

        @Override
        public void onFailure(ApiResponse response, Context context, ApiRequest request) {
            FragmentActivity activity = activityRef.get();
            String code = errorCode(response);
            if (ERR_POINT_CARD_REFUSED.equals(code)) {
                params.callback.onCardGiftLimitError();
            } else if (ERR_AUTH_TOKEN.equals(code) && params.password != null && !params.retried
                    && activity != null && params.callback.onAuthRetry(params.source)) {
                // signs in again with the same member ID and password, then charges once more
                params.retried = true;
                params.authToken = null;
                CoopRakutenLoginRequestBean bean = new CoopRakutenLoginRequestBean(
                        activity, params.areaCode, params.edyNo, params.rakutenId, params.password);
                bean.setNoCreditCheck("true");
                new ApiAsyncTask<>(activity, bean, new ApiTransformer<>(), new CoopRakutenLoginResultBean(),
                        new LoginCallback(activity, params)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else {
                fail(params, params.source, response, context);
            }
        }
    }

    /** The chip session of the charge: its result completes the charge. */
    static final class ChipWrite implements AuthListener {
        private final Params params;
        private final Context context;

        ChipWrite(Params params, Context context) {
            this.params = params;
            this.context = context;
        }

        @Override
        public boolean canStart() {
            return true;
        }

        @Override
        public void onFssResultSuccess(FssGetFssResultResultBean result) {
            params.callback.onChargeComplete(params.source, params.chargePoint);
        }

        @Override
        public void onFssResult(FssGetFssResultResultBean result, boolean finished) {
            fail(params, params.source, result, context);
        }

        @Override
        public void onCanceled() {
            handleError();
        }

        @Override
        public void onActivateFailed(TransactionState state) {
            handleError();
        }

        @Override
        public void onStartFailed(TransactionState state) {
            handleError();
        }

        @Override
        public void onFscFinished() {
        }

        @Override
        public void onFscStarted() {
        }

        /** The chip could not be written: the app's unknown-error text, no code. */
        void handleError() {
            fail(params, params.source, null, context);
        }
    }

    static String errorCode(ApiResponse response) {
        if (response instanceof jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse) {
            jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse.ErrorInfo info =
                    ((jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse) response).getErrorInfo();
            return info == null ? null : info.getErrorCode();
        }
        return null;
    }

    /** A refusal (the service's code and message) or, without one, the app's unknown-error text. */
    static void fail(Params params, ChargeAuth.AuthSource source, ApiResponse response, Context context) {
        String code = errorCode(response);
        String message = null;
        if (code != null) {
            message = ((jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse) response)
                    .getErrorInfo().getErrorMessage();
        } else {
            DialogParams dialog = new DialogParams();
            ErrorHandler.setUnknownErrorDialog(dialog, context, ClientFactory.StorageMode.INTERNAL);
            message = dialog.message;
        }
        params.callback.onServerError(source, code, message);
    }
}
