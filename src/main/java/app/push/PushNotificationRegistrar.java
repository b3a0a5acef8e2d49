/*
 * Registers the device for push notifications through a chain of two asynchronous API calls.
 * registerPushNotification decides whether anything changed, stores the new status and EdyNo, then
 * either sends at once with a valid EdyNo or reads the EdyNo through a FelicaSession whose
 * FcmTokenCallback.apply sends it. sendRegistrationRequest posts PushRegisterRequest.
 * RegisterRequestListener uses the returned access token to post EdyServiceRequest, and
 * PushStatusRequestListener treats HTTP 200 as success and clears the FCM-token-refreshed flag.
 * Each stage passes the same RegistrationCallback along; every failure point reports false.
 */
package app.push;

import android.content.Context;
import android.os.AsyncTask;

import app.charge.AppPrefs;
import app.charge.AppUtils;
import app.charge.FelicaHelper;
import app.charge.ResultState;
import app.crash.ErrorReporter;
import app.felica2.FelicaSession;
import app.login.params.GrantTypeParams;
import app.login.params.PnpLoginParams;
import app.request2.EdyServiceRequest;
import app.request2.PushRegisterRequest;
import app.response.EdyServiceResponse;
import app.response.PushRegisterResponse;
import app.util.ClientFactory;
import app.util.ListenerCallback;
import app.util.TransactionState;

import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;

import java.lang.ref.WeakReference;

import javax.net.ssl.HttpsURLConnection;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.crashlytics.exception.UnexpectedCaseException;

import push.notify.NotifyPermission;

/**
 * プッシュ通知(PNP)の登録処理を実行するクラス。
 */
public final class PushNotificationRegistrar {
    /**
     * Gets true only after the second request returns HTTP 200, or when registerPushNotification
     * finds nothing to send; every failure path reports false.
     */
    public interface RegistrationCallback {
        public void onResult(boolean result);
    }

    /**
     * PNP登録リクエスト結果を処理するLintener定義
     */
    public static final class RegisterRequestListener implements ApiAsyncTask.ApiAsyncTaskCallbacks {
        /**
         * Carried from the first request so the second request can be built once the access token
         * is known.
         */
        final public String edyNo;
        final public String fcmToken;
        final public NotifyPermission permission;
        final public RegistrationCallback callback;

        public RegisterRequestListener(
            String edyNo,
            String fcmToken,
            NotifyPermission permission,
            RegistrationCallback callback
        ) {
            this.edyNo = edyNo;
            this.fcmToken = fcmToken;
            this.permission = permission;
            this.callback = callback;
        }

        @Override
        public void onStart(Context context, ApiRequest request, ApiAsyncTask task) {
            final PushRegisterRequest pushRegisterRequest = (PushRegisterRequest) request;
        }

        @Override
        public void onFailure(ApiResponse response, Context context, ApiRequest request) {
            final PushRegisterResponse pushRegisterResponse = (PushRegisterResponse) response;
            final PushRegisterRequest pushRegisterRequest = (PushRegisterRequest) request;
            // Any failure of the first request ends the chain with false, and no second request is
            // made.
            callback.onResult(false);
        }

        @Override
        public void onSuccess(ApiResponse response, Context context, ApiRequest request) {
            final PushRegisterResponse pushRegisterResponse = (PushRegisterResponse) response;
            final PushRegisterRequest pushRegisterRequest = (PushRegisterRequest) request;
            final String accessToken = pushRegisterResponse.getAccessToken();

            // The access token from the first response authorizes the second request. An empty
            // token reports false and stops the chain.
            if (AppUtils.isEmpty(accessToken)) {
                callback.onResult(false);
            } else {
                final ApiRequest edyServiceRequest = new EdyServiceRequest(
                    context, accessToken, fcmToken, edyNo, permission);
                edyServiceRequest.setTimeout(5);
                final EdyServiceResponse edyServiceResponse = new EdyServiceResponse();

                PnpLoginParams params = new PnpLoginParams();
                // The same RegistrationCallback goes to PushStatusRequestListener, so the final
                // result of the chain arrives on it.
                final ApiAsyncTask<ApiRequest, EdyServiceResponse> task =
                    new ApiAsyncTask<>(context, edyServiceRequest, params, edyServiceResponse,
                        new PushStatusRequestListener(callback));

                // THREAD_POOL_EXECUTOR runs the task in parallel instead of on AsyncTask's default
                // serial executor, where it would queue behind other tasks.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * 送信ステータスリクエスト結果を処理するリスナー定義
     */
    public static final class PushStatusRequestListener implements ApiAsyncTask.ApiAsyncTaskCallbacks {
        final public RegistrationCallback callback;

        public PushStatusRequestListener(RegistrationCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onStart(Context context, ApiRequest request, ApiAsyncTask task) {
            final EdyServiceRequest edyServiceRequest = (EdyServiceRequest) request;
        }

        @Override
        public void onFailure(ApiResponse response, Context context, ApiRequest request) {
            final EdyServiceResponse edyResponse = (EdyServiceResponse) response;
            final EdyServiceRequest pnpRequest = (EdyServiceRequest) request;
            callback.onResult(false);
        }

        @Override
        public void onSuccess(ApiResponse response, Context context, ApiRequest request) {
            final EdyServiceResponse edyResponse = (EdyServiceResponse) response;
            final EdyServiceRequest pnpRequest = (EdyServiceRequest) request;

            // Only status 200 counts as success. Any other code, even 201, reports false.
            if (HttpsURLConnection.HTTP_OK != edyResponse.getStatusCode()) {
                callback.onResult(false);
            } else {
                // アプリ内のFCMトークン更新済みフラグをオフにする。
                AppPrefs prefs = AppPrefs.getInstance(context);
                // Clearing this flag lets the next registerPushNotification treat the token as
                // unchanged, so isFcmTokenSame can become true.
                AppPrefs.PrefKey.IS_REFRESHED_FCM_TOKEN
                    .getManipulator()
                    .set(Boolean.FALSE, prefs);
                callback.onResult(true);
            }
        }
    }

    /**
     * EdyNoを読み取り、PNPへの登録リクエストを実行するクラス。
     */
    public static final class FcmTokenCallback implements ListenerCallback<String> {
        /**
         * Weak, so the pending FeliCa session does not keep the context alive; apply does nothing
         * once it is collected.
         */
        public final WeakReference<Context> contextRef;
        public final String fcmToken;
        public final RegistrationCallback callback;
        /**
         * Not final because apply may downgrade PERMIT to ASSUMED_PERMIT before sending.
         */
        public NotifyPermission permission;

        public FcmTokenCallback(Context context, String fcmToken,
                                RegistrationCallback callback, NotifyPermission permission) {
            this.contextRef = new WeakReference<>(context);
            this.fcmToken = fcmToken;
            this.permission = permission;
            this.callback = callback;
        }

        @Override
        final public void onInit() {
            notifyCallback();
        }

        @Override
        final public void onBegin(TransactionState state) {
            notifyCallback();
        }

        @Override
        final public void onProgress(TransactionState state) {
            // EdyNoが未発行の場合は、固定値のEdyNoで登録する
            if (state.state == ResultState.ERR_NOT_ISSUED) {
                apply(contextRef.get(), "0000000000000000");
            } else {
                notifyCallback();
            }
        }

        @Override
        final public String execute(FelicaSession session)
            throws Exception
        {
            return session.readString();
        }

        @Override
        final public void onSuccessState(TransactionState state) {
            notifyCallback();
        }

        @Override
        final public void onFailed(TransactionState state) {
            notifyCallback();
        }

        @Override
        final public void apply(Context context, String edyUserId) {
            // With no context, nothing is sent and the callback is not called.
            if (context == null) {
                return;
            }
            if (!FelicaHelper.isValidEdyNo(edyUserId)) {
                // 有効なEdyNoでない場合は、PERMITをASSUMED_PERMITに更新し、固定値のEdyNoで登録する
                if (permission == NotifyPermission.PERMIT) {
                    AppPrefs prefs = AppPrefs.getInstance(context);
                    AppPrefs.PrefKey.PUSH_NOTIFY_RECEIVE_STATUS
                        .getManipulator()
                        .set(NotifyPermission.ASSUMED_PERMIT, prefs);
                    permission = NotifyPermission.ASSUMED_PERMIT;
                }
                edyUserId = "0000000000000000";
            }
            sendRegistrationRequest(context, edyUserId, this.fcmToken, permission, this.callback);
        }

        @Override
        final public void onFinished(TransactionState state) {
            notifyCallback();
        }

        /**
         * Used by onInit, onBegin, onSuccessState, onFailed, onFinished and the other onProgress
         * states; each call reports false.
         */
        public final void notifyCallback() {
            this.callback.onResult(false);
        }
    }

    /**
     * プッシュ通知向けに着信するイベントの受け取りサーバーに対し、<br>
     * 情報を登録するAPIをリクエストする。
     * @param context  APIリクエストに使用するコンテキスト
     * @param edyNo    登録リクエストで送信するEdyNo
     * @param fcmToken 登録リクエストで送信するFcmToken
     * @param permission 登録リクエストで送信する通知許可ステータス
     * @see edy.net.request.ApiAsyncTask
     */
    public static void sendRegistrationRequest(
        Context context,
        String edyNo,
        String fcmToken,
        NotifyPermission permission,
        RegistrationCallback callback
    ) {
        // First stage: the URL comes from a string resource, and the task uses GrantTypeParams.
        // RegisterRequestListener carries the EdyNo, token, permission and callback on to the
        // second stage.
        final ApiRequest pushRegisterRequest = new PushRegisterRequest();
        pushRegisterRequest.setUrl(context.getString(R.string.api_edylook_push_register));
        pushRegisterRequest.setTimeout(5);

        final PushRegisterResponse registerResponse = new PushRegisterResponse();
        final ApiAsyncTask<ApiRequest, PushRegisterResponse> pushRegisterRequestTask =
            new ApiAsyncTask<>(context, pushRegisterRequest, new GrantTypeParams(),
                registerResponse, new RegisterRequestListener(
                    edyNo, fcmToken, permission, callback));

        pushRegisterRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * プッシュ通知による着信通知をリクエスト
     * @param context APIリクエストに使用するコンテキスト情報
     * @param edyNo   登録リクエストで送信したいEdyNo
     * @param callback 登録結果を受け取るコールバック
     */
    public static void registerPushNotification(
        Context context,
        String edyNo,
        RegistrationCallback callback,
        NotifyPermission permission
    ) {
        // Lets later code call onResult unconditionally. The deny button in
        // NotificationPermissionDialogs passes null.
        if (callback == null) {
            callback = new NoOpRegistrationCallback();
        }

        // The application context is stored in tasks and callbacks instead of an activity.
        context = context.getApplicationContext();

        AppPrefs appPrefs = AppPrefs.getInstance(context);
        // In isFcmTokenSame below, the token counts as same only when it was not refreshed and
        // the EdyNo is either not given or equals the stored one.
        AppPrefs.Manipulator edyNoManipulator = AppPrefs.PrefKey.PUSH_NOTIFY_EDYNO.getManipulator();
        // 前回の登録時に指定したEdyNo
        String edyNoForPush = (String) edyNoManipulator.get(appPrefs);
        // fcmTokenの更新が無くEdyNoが未指定か、前回と同じEdyNoが指定されたかどうか。
        boolean isFcmTokenSame = !(Boolean) AppPrefs.PrefKey.IS_REFRESHED_FCM_TOKEN.getManipulator().get(appPrefs)
            && (AppUtils.isEmpty(edyNo)
            || edyNoForPush.equals(edyNo));
        AppPrefs.Manipulator statusManipulator = AppPrefs.PrefKey.PUSH_NOTIFY_RECEIVE_STATUS.getManipulator();
        // 変更前の許可状態
        NotifyPermission lastStatus = (NotifyPermission) statusManipulator.get(appPrefs);
        // A null permission is treated as ASSUMED_PERMIT.
        if (permission == null) {
            permission = NotifyPermission.ASSUMED_PERMIT;
        }
        // - 指定されたモード、もしくは、より厳密なもののみ
        if (!isFcmTokenSame) {
            // Only when the token or EdyNo changed is the last stored status merged in. Otherwise
            // the requested permission is compared unchanged below.
            permission = NotifyPermission.getMostPrior(permission, lastStatus);
        }

        // 送信の許可状態を更新すべきか示すフラグ
        boolean isPermissionChanged;
        // isFcmTokenSame already includes the EdyNo clause, so this is true exactly when
        // isFcmTokenSame is. For example, last NONE and requested ASSUMED_PERMIT gives a change.
        // Last PERMIT and requested ASSUMED_PERMIT gives no change.
        if (isFcmTokenSame && (AppUtils.isEmpty(edyNo) || edyNoForPush.equals(edyNo))) {
            // EdyNoを変化させていない場合は、送信の許可状態が変わるときのみ登録する。
            isPermissionChanged =
                (permission == NotifyPermission.ASSUMED_PERMIT && lastStatus == NotifyPermission.NONE) ||
                (permission == NotifyPermission.PERMIT && lastStatus != NotifyPermission.PERMIT) ||
                (permission == NotifyPermission.DENY && lastStatus != NotifyPermission.DENY);
        } else {
            isPermissionChanged = true;
        }
        // With nothing to send, the case is reported to ErrorReporter and success is returned
        // without touching prefs.
        if (!isPermissionChanged) {
            ErrorReporter.getInstance().report(new UnexpectedCaseException("investigate this case device regist to PNP"));
            callback.onResult(true);
            return;
        }

        // Status and EdyNo are saved before sending, so they stay recorded even if a later step
        // fails.
        statusManipulator.set(permission, appPrefs);
        edyNoManipulator.set(edyNo, appPrefs);
        boolean result = false;

        // fcmトークンが取得できているかチェック
        AppPrefs prefs = AppPrefs.getInstance(context);
        final String fcmToken = (String) AppPrefs.PrefKey.PUSH_NOTIFY_FCM_TOKEN.getManipulator().get(prefs);
        // With no FCM token the chain cannot run, so false is reported. The status written above
        // remains.
        if (AppUtils.isEmpty(fcmToken)) {
            // まだFCMトークンが取得できていない場合。
            ErrorReporter.getInstance().report(new UnexpectedCaseException("PNP registration request is called before fcm token create."));
            callback.onResult(false);
        } else if (FelicaHelper.isValidEdyNo(edyNo)) {
            sendRegistrationRequest(context, edyNo, fcmToken, permission, callback);
        } else {
            // No valid EdyNo was given, so it is read from internal storage. FcmTokenCallback then
            // sends the request from apply.
            ListenerCallback<String> fcmTokenCallback = new FcmTokenCallback(context, fcmToken, callback, permission);
            FelicaSession clientFactory = ClientFactory.createStorage(
                context, ClientFactory.StorageMode.INTERNAL, fcmTokenCallback);
            result = clientFactory.start();

            // If start() returns false, the session did not start and false is reported. Otherwise
            // the outcome arrives through FcmTokenCallback.
            if (!result) {
                callback.onResult(false);
            }
        }
    }

    /**
     * Stands in for a null callback so onResult can always be called.
     */
    public static final class NoOpRegistrationCallback implements RegistrationCallback {
        @Override public final void onResult(boolean result) {}
    }
}
