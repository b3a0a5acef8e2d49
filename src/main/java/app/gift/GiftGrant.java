/*
 * Runs gift granting as a chain of asynchronous callbacks. startGift records a GRANT recovery
 * status and sends the campaign-creation request. CreateCampaignCallback then takes the first
 * returned gift and starts an internal FeliCa read, InternalStartCallback sends the gift-start
 * request with the card's details, StartGiftCallback starts the FSS upload, and FssCallback
 * reports the final outcome. The same GrantListener is passed from stage to stage, receiving
 * GrantStep progress and an OperationResult where the chain ends. The recovery status in AppPrefs
 * is shared state that saveRecoveryStatus moves through GRANT, RECEIVE and NOT_NEEDED, using
 * midnight-aligned timestamps from computeExpiryMillis; stages holding a weak Context stop without
 * reporting once it is cleared.
 */
package app.gift;

import app.charge.AppPrefs;
import app.edy.request.GiftRequests;
import app.state.ConsentState;
import app.state.OperationResult;
import app.state.PersistedState;
import app.state.SyncStatus;
import app.util.ClientFactory;
import app.util.TransactionState;
import app.auth.AuthListener;
import callback.AbstractTaskCallback;
import felica.model.CardDetails;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.GiftCreateRspCampaignRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.GiftStartRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.FssGetFssResultResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.GiftCreateRspCampaignResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.GiftShowResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.GiftStartResultBean;

import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiRequestExecutor;
import edy.net.request.ApiResponse;
import edy.net.request.LastUpdatedHolder;

/**
 * ギフトの付与処理フロー
 *
 * <pre>
 * フロー:
 *   1. キャンペーンのギフト作成をAPIで要求する
 *   2. 内部FeliCaを読み取る
 *   3. ギフト利用開始をAPIで要求する
 *   4. FSS書込み
 * </pre>
 */
public final class GiftGrant {

    /**
     * ギフトの付与処理を開始する
     * @param context Context
     * @param logicalCardNo logicalCardNo
     * @param edyNo edyNo
     * @param campaignType キャンペーンの種類
     * @param listener 付与処理の進捗と結果を受け取るリスナ
     */
    public static void startGift(
            final Context context,
            final String logicalCardNo,
            final String edyNo,
            final CampaignType campaignType,
            final GrantListener listener) {

        // Requests and stored status all use the application context rather than the caller's
        // context.
        Context appContext = context.getApplicationContext();
        // The next grant time is the sync date plus the retry-interval days at 00:00 Tokyo time,
        // or 0 with no sync time; since immediate is false it is stored only when no timestamp
        // exists yet, so a deadline from an earlier attempt is kept.
        long nextGrantTime = computeExpiryMillis(appContext, R.integer.rsp_gift_grant_retry_interval_days);
        saveRecoveryStatus(appContext, ConsentState.GRANT, nextGrantTime, false);

        listener.onProgress(GrantStep.START);

        // The callback only carries the listener; the later stages are built from it when the
        // response arrives.
        CreateCampaignCallback callback = new CreateCampaignCallback(listener);
        String merchantId = campaignType.getMerchantId();
        String promoCode = campaignType.getPromoCode();
        Context requestContext = appContext.getApplicationContext();
        // The request carries the card numbers plus the campaign's merchant ID and promo code,
        // which are both empty strings for NONE.
        GiftCreateRspCampaignRequestBean requestBean = new GiftCreateRspCampaignRequestBean(
                requestContext, edyNo, logicalCardNo,
                merchantId, promoCode);
        // Runs on the thread-pool executor, and the parsed GiftCreateRspCampaignResultBean is
        // delivered to CreateCampaignCallback.
        new ApiAsyncTask<>(
                requestContext, requestBean, new ApiTransformer(), new GiftCreateRspCampaignResultBean(),
                callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * 有効期限を計算する
     * @param context コンテキスト
     * @param intervalResId 同期日に足す日数のリソースID
     * @return 有効期限(1970/01/01からのミリ秒)。時刻が取得できない場合は0
     */
    public static long computeExpiryMillis(final Context context, final int intervalResId) {
        // The calendar is in Tokyo time, so the midnight set below is Tokyo midnight whatever the
        // device time zone is.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
        Date serverTime = LastUpdatedHolder.getLastUpdated();
        // Without a recorded server time the result is 0, which saveRecoveryStatus treats as an
        // unset timestamp and clearExpiredStatus treats as already expired.
        if (serverTime == null) {
            return 0;
        }
        calendar.setTime(serverTime);
        // Days come from an integer resource and are added as calendar days; for example a sync at
        // 15:30 with 7 days gives 00:00 seven days later, so the deadline is always the start of a
        // day, not an exact 7×24 hours.
        calendar.add(Calendar.DATE, context.getResources().getInteger(intervalResId));
        // 0:00に時刻を調整
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * ギフト付与の状態を保存する
     * @param context コンテキスト
     * @param state ギフト付与の状態
     * @param grantTimestamp 次の付与のタイムスタンプ
     * @param immediate trueの場合は設定済みのタイムスタンプも上書きする
     */
    public static void saveRecoveryStatus(
            final Context context, ConsentState state, long grantTimestamp, boolean immediate) {
        AppPrefs prefs = AppPrefs.getInstance(context);
        AppPrefs.Manipulator manipulator = AppPrefs.PrefKey.AUTO_RSP_GIFT_RECOVERY_STATUS.getManipulator();
        // The cast assumes this pref key stores a PersistedState; the object is read, changed and
        // written back whole.
        PersistedState recoveryStatus = (PersistedState) manipulator.get(prefs);
        // The state is always replaced; for example a stored timestamp of 1000 with grantTimestamp
        // 5000 stays 1000 unless immediate is true, and immediate with 0 clears it to unset.
        recoveryStatus.state = state;
        if (recoveryStatus.timestamp == 0 || immediate) {
            // タイムスタンプが未設定の場合 or 上書きする場合
            recoveryStatus.timestamp = grantTimestamp;
        }
        // State and timestamp are saved together in one write.
        manipulator.set(recoveryStatus, prefs);
    }

    /**
     * キャンペーンを作成するコールバック
     */
    public static final class CreateCampaignCallback
            implements ApiAsyncTask.ApiAsyncTaskCallbacks {

        /**
         * 付与処理の進捗と結果を受け取るリスナ
         */
        public final GrantListener listener;

        /**
         * コンストラクタ
         */
        public CreateCampaignCallback(final GrantListener listener) {
            this.listener = listener;
        }

        @Override
        public void onStart(final Context context, final ApiRequest request, final ApiAsyncTask apiAsyncTask) {
        }

        @Override
        public void onSuccess(
                final ApiResponse response, final Context context, final ApiRequest request) {
            // The casts assume this callback is only attached to the campaign-creation task.
            GiftCreateRspCampaignResultBean resultBean = (GiftCreateRspCampaignResultBean) response;
            GiftCreateRspCampaignRequestBean requestBean = (GiftCreateRspCampaignRequestBean) request;

            // ギフトがあればFeliCaの読み取りを開始する
            List<GiftShowResultBean.GiftInfo> giftInfoList = resultBean.getGiftList();
            // With an empty gift list nothing is granted: the listener gets FAILED with no message,
            // as the gift check does when it finds no gift.
            if (!giftInfoList.isEmpty()) {
                // FINISH_GRANT is reported and the status set to RECEIVE, keeping any stored
                // timestamp because immediate is false, before the card read starts.
                listener.onProgress(GrantStep.FINISH_GRANT);
                saveRecoveryStatus(context, ConsentState.RECEIVE, 0, false);
                // Only the first gift in the list is granted; any further entries are ignored.
                GiftShowResultBean.GiftInfo selectedGiftInfo = giftInfoList.get(0);
                saveRecoveryStatus(context, ConsentState.RECEIVE, 0, false);
                // The read callback holds the context weakly, so if the context is released before
                // the read finishes, no result reaches the listener.
                InternalStartCallback callback = new InternalStartCallback(
                        context, selectedGiftInfo, listener);
                // 常に内部FeliCaを使用する
                if (!ClientFactory.createStorage(
                        context, ClientFactory.StorageMode.INTERNAL, callback).start()) {
                    // A storage client that fails to start is handled like a read error, giving
                    // FAILED with the start-failure message.
                    callback.onError(null);
                }
            } else {
                listener.onResult(new OperationResult(SyncStatus.FAILED, 0, null));
            }
        }

        @Override
        public void onFailure(
                final ApiResponse response, final Context context, final ApiRequest request) {
            GiftCreateRspCampaignResultBean resultBean = (GiftCreateRspCampaignResultBean) response;
            GiftCreateRspCampaignRequestBean requestBean = (GiftCreateRspCampaignRequestBean) request;
            // The message stays null for DO_NOTHING, so in that case the listener gets FAILED
            // without text.
            String message = null;
            // 失敗時に返す情報を設定する
            switch (getErrorAction(resultBean)) {
                // REG keeps the gift pending: the status becomes RECEIVE with a deadline of the
                // registration-limit days from the sync date, overwriting any stored timestamp,
                // and the server's error message is passed on.
                case REG:
                    long nextGrantTime = computeExpiryMillis(context, R.integer.rsp_gift_grant_limit_registration_days);
                    saveRecoveryStatus(context, ConsentState.RECEIVE, nextGrantTime, true);
                    // getErrorInfo is non-null here because REG, STOP and LIMIT_OVER are only
                    // chosen from an error code read out of it.
                    message = resultBean.getErrorInfo().getErrorMessage();
                    break;
                // Stop and limit-over end recovery: the status becomes NOT_NEEDED, the timestamp
                // is reset to 0, and the server's message is passed on.
                case STOP:
                case LIMIT_OVER:
                    saveRecoveryStatus(context, ConsentState.NOT_NEEDED, 0, true);
                    message = resultBean.getErrorInfo().getErrorMessage();
                    break;
                // Network, 403 and 503 errors leave the stored status as startGift left it (GRANT
                // with its retry deadline) and report a generic connection-failure message.
                case NETWORK:
                case DEFAULT:
                    message = context.getString(R.string.msg_error_connection_failure);
                    break;
                // DO_NOTHING (null response, success, unknown code or another error kind) and any
                // other action set NOT_NEEDED with timestamp 0 and report no message.
                default:
                    saveRecoveryStatus(context, ConsentState.NOT_NEEDED, 0, true);
                    break;

            }
            final OperationResult result = new OperationResult(SyncStatus.FAILED, 0, message);
            listener.onResult(result);
        }

        /**
         * レスポンスBeanから処理種別の判断をして返す
         * @param responseBean レスポンスBean
         * @return エラーコードから決定した処理種別
         */
        private ErrorAction getErrorAction(final GiftCreateRspCampaignResultBean responseBean) {
            // The checks run in order, so a network error wins over the HTTP code, and HTTP 403 or
            // 503 wins over any error code in the body.
            ErrorAction result = ErrorAction.DO_NOTHING;
            if (responseBean == null) {
                result = ErrorAction.DO_NOTHING;
            } else if (responseBean.isSuccess()) {
                result = ErrorAction.DO_NOTHING;
            } else if (responseBean.getCommunicateErrorKind() == ApiRequestExecutor.ErrorKind.NETWORK_ERROR) {
                result = ErrorAction.NETWORK;
            } else if (responseBean.getHttpResponseCode() == 503 || responseBean.getHttpResponseCode() == 403) {
                result = ErrorAction.DEFAULT;
            } else if (responseBean.getCommunicateErrorKind() == ApiRequestExecutor.ErrorKind.ERROR_RES_BODY) {
                jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse.ErrorInfo errorInfo = responseBean.getErrorInfo();
                // A missing error info or code becomes an empty string, because a switch on a null
                // String would throw; the empty string falls through to DO_NOTHING.
                String errorCode = errorInfo == null || errorInfo.getErrorCode() == null ? "" : errorInfo.getErrorCode();
                switch (errorCode) {
                    case "10302033001":
                    case "10302033002":
                    case "10302033003":
                    case "15101012001":
                        result = ErrorAction.DEFAULT;
                        break;
                    case "10302032003":
                        result = ErrorAction.REG;
                        break;
                    case "10302032001":
                        result = ErrorAction.STOP;
                        break;
                    case "10302032004":
                        result = ErrorAction.LIMIT_OVER;
                        break;
                    default:
                        result = ErrorAction.DO_NOTHING;
                        break;

                }
            }
            return result;
        }
    }

    /**
     * キャンペーン作成失敗時の処理種別
     */
    public enum ErrorAction {
        /**
         * These are the values returned by CreateCampaignCallback.getErrorAction; its onFailure
         * decides the recovery status and message for each one.
         */
        DEFAULT,
        NETWORK,
        STOP,
        NOT_COVERED,
        LIMIT_OVER,
        REG,
        DO_NOTHING
    }

    /**
     * ギフト付与のステップ定義
     */
    public enum GrantStep {
        /**
         * Progress values rise in flow order (0, 20, 30, 40, 80); the show flow resumes at the
         * card read, so its listener never sees START or FINISH_GRANT.
         */
        START(0),
        FINISH_GRANT(20), // finish create gift campaign
        FINISH_CHECK_FELICA(30), // finish read FeliCa
        FINISH_START_GIFT(40), // finish api
        FINISH_FSS(80); // finish FSS

        private final int progress;

        GrantStep(final int progress) {
            this.progress = progress;
        }

        public int getProgress() {
            return progress;
        }
    }

    /**
     * ギフト付与の進捗と結果を受け取るリスナ
     */
    public interface GrantListener {
        /**
         * 処理の進捗ステップを通知する
         * @param step 処理ステップ
         */
        void onProgress(GrantStep step);

        /**
         * 処理の結果を通知する
         * @param result 処理結果
         */
        void onResult(OperationResult result);
    }

    /**
     * 内部FeliCa読み取りのコールバック
     */
    public static final class InternalStartCallback extends AbstractTaskCallback {

        /**
         * コンテキストの弱参照
         */
        public final WeakReference<Context> contextRef;

        /**
         * ギフト情報
         */
        public final GiftShowResultBean.GiftInfo giftInfo;

        /**
         * ギフト処理の状態を受け取るリスナ
         */
        public final GrantListener listener;

        public InternalStartCallback(
                final Context context, final GiftShowResultBean.GiftInfo info, final GrantListener listener) {
            // Only a weak reference is kept; once it is cleared, each callback returns without
            // notifying the listener.
            this.contextRef = new WeakReference<>(context);
            this.giftInfo = info;
            this.listener = listener;
        }

        @Override
        public void onFailure(final TransactionState transactionState) {
            // Failure and error are handled the same way.
            onError(transactionState);
        }

        @Override
        public void onError(final TransactionState transactionState) {
            if (transactionState != null) {
                transactionState.state.toString();
                transactionState.additionalInfo.toString();
            }

            // transactionState is null when the reader could not be started.
            Context context = contextRef.get();
            if (context == null) {
                // コンテキストが存在しない状態は無視
                return;
            }

            // Every read error becomes FAILED with code 0 and the generic start-failure message.
            OperationResult result = new OperationResult(SyncStatus.FAILED, 0,
                    context.getString(R.string.msg_error_start_failure));
            listener.onResult(result);
        }

        @Override
        public void onCardRead(final CardDetails felicaResult) {
            Context context = contextRef.get();
            if (context == null) {
                // コンテキストが存在しない状態は無視
                return;
            }

            // Felicaを読み取った後の処理
            listener.onProgress(GrantStep.FINISH_CHECK_FELICA);

            // ギフト利用開始APIを呼び出す
            StartGiftCallback callback = new StartGiftCallback(felicaResult,
                    giftInfo,
                    listener);

            // Sends the gift-start request with the card's Edy number, issuer, record index,
            // limits and execution id plus the selected gift's lot numbers; the limits are cast to
            // int and executionId is sent as a string.
            GiftRequests.startGift(context,
                    callback,
                    felicaResult.edyNo,
                    felicaResult.issuerId,
                    felicaResult.recordIndex,
                    (int) felicaResult.chargeLimit,
                    (int) felicaResult.retentionLimit,
                    String.valueOf(felicaResult.executionId),
                    giftInfo.getLotNo(),
                    giftInfo.getLotSubNo());
        }
    }

    /**
     * ギフト利用開始処理コールバック
     */
    public static final class StartGiftCallback
            implements ApiAsyncTask.ApiAsyncTaskCallbacks {

        /**
         * The card details from the read are kept because the FSS upload needs the issuer id and
         * Edy number again.
         */
        public final CardDetails felicaResult;

        public final GiftShowResultBean.GiftInfo giftInfo;

        public final GrantListener listener;

        public StartGiftCallback(final CardDetails felicaResult,
                          final GiftShowResultBean.GiftInfo info,
                          final GrantListener listener) {
            this.felicaResult = felicaResult;
            this.giftInfo = info;
            this.listener = listener;
        }

        @Override
        public void onStart(
                final Context context, final ApiRequest request,
                final ApiAsyncTask apiAsyncTask) {
        }

        @Override
        public void onSuccess(
                final ApiResponse response, final Context context, final ApiRequest request) {
            GiftStartResultBean resultBean = (GiftStartResultBean) response;
            GiftStartRequestBean requestBean = (GiftStartRequestBean) request;

            // FSS書込みを開始する
            listener.onProgress(GrantStep.FINISH_START_GIFT);
            // FssCallback receives this callback's context and reports the final result to the
            // same listener.
            FssCallback fssCallback = new FssCallback(context, giftInfo, listener);
            // The uploader combines the FSS start URL and session id from the gift-start response
            // with the card's issuer id and Edy number; if start() returns false, the failure is
            // reported the same way as a cancel.
            if (!ClientFactory.createUploader(
                    context, resultBean.getFssStartUrl(), fssCallback, felicaResult.issuerId,
                    felicaResult.edyNo, resultBean.getFssSessionId()).start()) {
                // 正常に開始できない場合は失敗を通知する
                fssCallback.reportFailure(null);
            }
        }

        @Override
        public void onFailure(
                final ApiResponse response, final Context context, final ApiRequest request) {
            GiftStartResultBean resultBean = (GiftStartResultBean) response;
            GiftStartRequestBean requestBean = (GiftStartRequestBean) request;

            String message = null;

            // Unlike campaign creation, network errors map to DEFAULT here, so they show the
            // start-failure message.
            switch (getErrorAction(resultBean)) {
                // 上限オーバーの場合のメッセージ
                case LIMIT_OVER:
                    message = context.getString(R.string.msg_error_gift_limit_over);
                    break;
                case DEFAULT:
                    message = context.getString(R.string.msg_error_start_failure);
                    break;
                // DO_NOTHING sets NOT_NEEDED with timestamp 0 and reports FAILED without a
                // message; LIMIT_OVER and DEFAULT leave the stored status at the RECEIVE set
                // before the card read.
                default:
                    saveRecoveryStatus(context, ConsentState.NOT_NEEDED,0, true);
                    break;
            }

            final OperationResult result = new OperationResult(SyncStatus.FAILED, 0, message);
            listener.onResult(result);
        }

        /**
         * レスポンスBeanから処理種別の判断をして返す
         * @param responseBean レスポンスBean
         * @return エラーコードから決定した処理種別
         */
        private StartErrorAction getErrorAction(final GiftStartResultBean responseBean) {
            // The order of checks matches the creation check, but a network error becomes DEFAULT
            // and only one body error code is recognised; a missing code becomes an empty string
            // and ends as DO_NOTHING.
            StartErrorAction result = StartErrorAction.DO_NOTHING;
            if (responseBean == null) {
                result = StartErrorAction.DO_NOTHING;
            } else if (responseBean.isSuccess()) {
                result = StartErrorAction.DO_NOTHING;
            } else if (responseBean.getCommunicateErrorKind() == ApiRequestExecutor.ErrorKind.NETWORK_ERROR) {
                result = StartErrorAction.DEFAULT;
            } else if (responseBean.getHttpResponseCode() == 503 || responseBean.getHttpResponseCode() == 403) {
                result = StartErrorAction.DEFAULT;
            } else if (responseBean.getCommunicateErrorKind() == ApiRequestExecutor.ErrorKind.ERROR_RES_BODY) {
                // エラーコード判定
                jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse.ErrorInfo errorInfo = responseBean.getErrorInfo();
                String errorCode = errorInfo == null || errorInfo.getErrorCode() == null ? "" : errorInfo.getErrorCode();
                switch (errorCode) {
                    case "16102042001":
                        result = StartErrorAction.LIMIT_OVER;
                        break;
                    default:
                        result = StartErrorAction.DO_NOTHING;
                }
            }
            return result;
        }
    }

    /**
     * FSS書込みのリスナ
     */
    public static final class FssCallback implements AuthListener {

        /**
         * コンテキストの弱参照
         */
        public final WeakReference<Context> contextRef;

        /**
         * ギフト情報
         */
        public final GiftShowResultBean.GiftInfo giftInfo;

        /**
         * ギフト処理のステータスを受け取るリスナ
         */
        public final GrantListener listener;

        public FssCallback(
                final Context context, final GiftShowResultBean.GiftInfo giftInfo, final GrantListener listener) {
            this.contextRef = new WeakReference<>(context);
            this.giftInfo = giftInfo;
            this.listener = listener;
        }

        @Override
        public void onFscStarted() {
            // do nothing
        }

        /**
         * Always allows the FSS session to begin.
         */
        @Override
        public boolean canStart() {
            return true;
        }

        @Override
        public void onFscFinished() {
            // Only progress is reported here; the outcome arrives later through the result
            // callbacks.
            listener.onProgress(GrantStep.FINISH_FSS);
        }

        @Override
        public void onFssResultSuccess(final FssGetFssResultResultBean resultBean) {
            // A success result goes straight to notifySuccess, the same as onFssResult with
            // isSucceed true.
            notifySuccess();
        }

        @Override
        public void onActivateFailed(final TransactionState transactionState) {
            reportFailure(transactionState);
        }

        @Override
        public void onCanceled() {
            // A cancel is reported as an ordinary failure with the start-failure message.
            reportFailure(null);
        }

        @Override
        public void onStartFailed(final TransactionState transactionState) {
            reportFailure(transactionState);
        }

        @Override
        public void onFssResult(final FssGetFssResultResultBean resultBean, boolean isSucceed) {
            Context context = contextRef.get();
            if (context == null) {
                // コンテキストが存在しない状態は無視
                return;
            }
            if (isSucceed) {
                notifySuccess();
            } else {
                OperationResult result = new OperationResult(SyncStatus.FAILED, 0,
                        context.getString(R.string.msg_error_start_failure));
                listener.onResult(result);
            }
        }

        /**
         * ギフト付与に失敗・キャンセルしたことを通知する
         * @param transactionState トランザクションステートオブジェクト
         */
        public void reportFailure(final TransactionState transactionState) {
            if (transactionState != null) {
                transactionState.state.toString();
                transactionState.additionalInfo.toString();
            }

            Context context = contextRef.get();
            if (context == null) {
                // コンテキストが存在しない状態は無視
                return;
            }
            // All failure paths give the same result: FAILED, code 0 and the start-failure
            // message.
            OperationResult operationResult = new OperationResult(SyncStatus.FAILED, 0,
                    context.getString(R.string.msg_error_start_failure));
            listener.onResult(operationResult);
        }

        /**
         * ギフトが付与できたことを通知する
         */
        public void notifySuccess() {
            Context context = contextRef.get();
            if (context == null) {
                // コンテキストが存在しない状態は無視
                return;
            }
            // Success ends recovery: the status becomes NOT_NEEDED and the timestamp is forced to
            // 0, which clearExpiredStatus treats as expired.
            saveRecoveryStatus(context, ConsentState.NOT_NEEDED,0, true);
            // The granted amount travels in the result's code field; ShowResultCallback passes it
            // to the amount notification.
            OperationResult operationResult = new OperationResult(
                    SyncStatus.SUCCEEDED, giftInfo.getAmount(), null);
            listener.onResult(operationResult);
        }
    }

    /**
     * ギフト利用開始失敗時の処理の種別
     */
    public enum StartErrorAction {
        /**
         * These are the values returned by StartGiftCallback.getErrorAction.
         */
        DEFAULT,
        LIMIT_OVER,
        DO_NOTHING;
    }
}
