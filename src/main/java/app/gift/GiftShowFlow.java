/*
 * Handles the startup-time gift check. GiftShowCampaignCallback receives the campaign-list
 * response and either resumes granting at the FeliCa read with the first listed gift or, on an
 * empty list or a failed request, lets the startup screen move on. ShowResultCallback is the
 * GrantListener for that resumed grant: it shows an amount or error notification on the Start
 * activity and then advances it. Both depend on the held ShowCallback being a
 * StartupChecker.GiftRecoveryCallback, whose checker gives access to the activity.
 * clearExpiredStatus resets the stored recovery status when its timestamp is at or before the last
 * sync time, and is called for an empty list, a failed request and a FAILED grant result.
 */
package app.gift;

import app.charge.NotificationHelper;
import app.charge.AppPrefs;
import app.charge.AppUtils;
import app.charge.NfcUtils;
import app.provider.StartupChecker;
import app.state.ConsentState;
import app.state.OperationResult;
import app.state.PersistedState;
import app.state.SyncStatus;
import app.util.ClientFactory;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.GiftShowCampaignRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.GiftShowCampaignResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.GiftShowResultBean;
import jp.belvevio.edyapp.android.view.start.Start;

import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiRequestExecutor;
import edy.net.request.ApiResponse;
import edy.net.request.LastUpdatedHolder;

/**
 * ギフトの確認処理フロー
 */
public final class GiftShowFlow {

    /**
     * 期限切れのギフト回復ステータスを削除する
     * @param context コンテキスト
     */
    public static void clearExpiredStatus(final Context context) {
        // Without a known server time nothing is cleared, because expiry cannot be judged.
        Date serverTime = LastUpdatedHolder.getLastUpdated();
        if (serverTime == null) {
            return;
        }
        AppPrefs appPrefs = AppPrefs.getInstance(context);
        AppPrefs.PrefKey rspStatusKey = AppPrefs.PrefKey.AUTO_RSP_GIFT_RECOVERY_STATUS;
        // An unset timestamp of 0 counts as expired because it is not after any sync time; for
        // example a deadline of 00:00 tomorrow survives a sync today, while yesterday's deadline
        // is reset along with its state.
        PersistedState recoveryStatus = (PersistedState) rspStatusKey.getManipulator().get(appPrefs);
        // 保存されたタイムスタンプが同期時刻以前の場合
        if (recoveryStatus.timestamp <= serverTime.getTime()) {
            // ステータスを初期化
            rspStatusKey.getManipulator().set(new PersistedState(), appPrefs);
        }
    }

    /**
     * 完了時に実行するコールバック
     */
    public interface ShowCallback {
    }

    /**
     * コールバック
     * レスポンスで返ってきたギフト情報から、RSPギフト付与処理を開始する
     */
    public static final class GiftShowCampaignCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {

        public final ShowCallback callback;

        /**
         * Takes a StartupChecker.GiftRecoveryCallback but stores it as a ShowCallback; onSuccess,
         * onFailure and ShowResultCallback cast it back to reach the checker.
         */
        public GiftShowCampaignCallback(final StartupChecker.GiftRecoveryCallback callback) {

            this.callback = callback;
        }

        @Override
        public void onStart(final Context context, final ApiRequest request,
                            final ApiAsyncTask apiAsyncTask) {
        }

        @Override
        public void onSuccess(final ApiResponse response, final Context context, final ApiRequest request) {
            GiftShowCampaignResultBean resultBean = (GiftShowCampaignResultBean) response;
            GiftShowCampaignRequestBean requestBean = (GiftShowCampaignRequestBean) request;

            // An empty list means there is no gift to resume.
            List<GiftShowResultBean.GiftInfo> giftInfoList = resultBean.getGiftList();
            boolean empty = giftInfoList.isEmpty();
            ShowCallback nextCallback = callback;

            // An expired status is cleared, and because the message stays null no notification is
            // shown before moving on.
            if (empty) {
                // ギフトが存在しない場合は失敗として起動処理を進める
                clearExpiredStatus(context);
                SyncStatus status = SyncStatus.FAILED;
                String message = null;
                StartupChecker checker =
                        ((StartupChecker.GiftRecoveryCallback) nextCallback).checker;
                Start start = checker.startRef.get();
                // If the Start activity is gone, nothing is shown and the startup flow is not
                // advanced from here.
                if (!NfcUtils.isActivityGone(start)) {
                    switch (status) {
                        case SUCCEEDED:
                            NotificationHelper.showAmountNotification(start, 0);
                            break;
                        case FAILED:
                            if (!AppUtils.isEmpty(message)) {
                                NotificationHelper.showCardNotification(start, message);
                            }
                            break;
                        default:
                            break;
                    }
                    checker.proceedToNextScreen();
                }
            } else {
                // 最初のギフトを使う
                ShowResultCallback gw = new ShowResultCallback(context, nextCallback);
                // Granting resumes at the card read with the first gift, skipping campaign
                // creation, and ShowResultCallback takes the role of GrantListener.
                GiftShowResultBean.GiftInfo selectedGiftInfo = giftInfoList.get(0);

                // ロット決定したことを保存しておく
                GiftGrant.saveRecoveryStatus(context, ConsentState.RECEIVE, 0, false);

                // RECEIVE is stored before the read begins, keeping any existing deadline because
                // immediate is false.
                GiftGrant.InternalStartCallback startCallback = new GiftGrant.InternalStartCallback(
                        context, selectedGiftInfo, gw);
                // 常に内部FeliCaを使う
                if (!ClientFactory.createStorage(
                        context, ClientFactory.StorageMode.INTERNAL, startCallback).start()) {
                    // A reader that does not start produces FAILED with the start-failure message
                    // through ShowResultCallback.onResult.
                    startCallback.onError(null);
                }
            }

        }

        @Override
        public void onFailure(final ApiResponse response, final Context context, final ApiRequest request) {
            GiftShowCampaignResultBean resultBean = (GiftShowCampaignResultBean) response;
            GiftShowCampaignRequestBean requestBean = (GiftShowCampaignRequestBean) request;
            // An expired status is cleared on every request failure, before the message is chosen.
            clearExpiredStatus(context);
            String message = null;

            // リクエストが失敗した時に起動処理側へ返す情報を設定する
            switch (getErrorAction(resultBean)) {
                // Network, 403 and 503 failures show the start-failure message; other failures,
                // including error bodies, move on without a message.
                case NETWORK:
                case DEFAULT:
                    message = context.getString(R.string.msg_error_start_failure);
                    break;
                default:
                    break;
            }

            // The outcome here is FAILED; when a message exists it appears as a card notification
            // before the screen advances.
            SyncStatus status = SyncStatus.FAILED;
            StartupChecker checker =
                    ((StartupChecker.GiftRecoveryCallback) callback).checker;
            Start start = checker.startRef.get();
            if (!NfcUtils.isActivityGone(start)) {
                switch (status) {
                    case SUCCEEDED:
                        NotificationHelper.showAmountNotification(start, 0);
                        break;
                    case FAILED:
                        if (!AppUtils.isEmpty(message)) {
                            NotificationHelper.showCardNotification(start, message);
                        }
                        break;
                    default:
                        break;
                }
                checker.proceedToNextScreen();
            }
        }

        /**
         * レスポンスBeanから処理種別の判断をして返す
         * @param responseBean レスポンスBean
         * @return 決定した処理種別
         */
        private ShowAction getErrorAction(final GiftShowCampaignResultBean responseBean) {
            // There is no error-body branch here, so server error codes fall through to
            // DO_NOTHING.
            ShowAction result = ShowAction.DO_NOTHING;
            if (responseBean == null) {
                result = ShowAction.DO_NOTHING;
            } else if (responseBean.isSuccess()) {
                result = ShowAction.DO_NOTHING;
            } else if (responseBean.getCommunicateErrorKind() == ApiRequestExecutor.ErrorKind.NETWORK_ERROR) {
                result = ShowAction.NETWORK;
            } else if (responseBean.getHttpResponseCode() == 503 || responseBean.getHttpResponseCode() == 403) {
                result = ShowAction.DEFAULT;
            }
            return result;
        }
    }

    /**
     * ギフト確認失敗時の処理種別
     */
    public enum ShowAction {
        /**
         * These are the values from GiftShowCampaignCallback.getErrorAction; NETWORK and DEFAULT
         * both show the start-failure message.
         */
        DEFAULT,
        NETWORK,
        DO_NOTHING
    }

    /**
     * 完了時のコールバック
     * ギフト付与処理の進捗と結果をGrantListenerとして受け取る
     */
    public static final class ShowResultCallback implements GiftGrant.GrantListener {

        /**
         * アプリケーションコンテキストの弱参照
         */
        public final WeakReference<Context> contextRef;

        /**
         * ギフト付与完了時のコールバック
         */
        public final ShowCallback owner;

        /**
         * コンストラクタ
         * @param context コンテキスト
         * @param owner ギフト付与完了時のコールバック
         */
        public ShowResultCallback(final Context context, final ShowCallback owner) {
            // Stores the application context, not the caller's context.
            this.contextRef = new WeakReference<>(context.getApplicationContext());
            this.owner = owner;
        }

        @Override
        public void onProgress(GiftGrant.GrantStep grantStep) {
            // Progress is received but produces no visible output; only the context check runs.
            Context context = contextRef.get();
            if (context == null) {
                // コンテキストに依存するので存在しない場合は無視
                return;
            }
        }

        @Override
        public void onResult(final OperationResult result) {
            Context context = contextRef.get();
            if (context == null) {
                // コンテキストに依存するので存在しない場合は無視
                return;
            }
            // A failed grant clears an expired recovery status; a successful one was already reset
            // in notifySuccess.
            if (result.status == SyncStatus.FAILED) {
                clearExpiredStatus(context);
            }
            // 起動処理クラスであることを前提にcastする
            StartupChecker owner =
                    ((StartupChecker.GiftRecoveryCallback)GiftShowFlow.ShowResultCallback.this.owner).checker;
            // This local owner shadows the field and is the StartupChecker; its weak startRef
            // yields the Start activity, which may already be gone.
            Start start = owner.startRef.get();
            if (NfcUtils.isActivityGone(start)) {
                // アクティビティが破棄されている場合は無視
                return;
            }
            // メッセージの表示
            switch (result.status) {
                case SUCCEEDED:
                    // result.code carries the gift amount set by notifySuccess.
                    NotificationHelper.showAmountNotification(start, result.code);
                    break;
                case FAILED:
                    String message = result.message;
                    // Empty or null messages, such as those from a DO_NOTHING failure, show no
                    // notification.
                    if (!AppUtils.isEmpty(message)) {
                        NotificationHelper.showCardNotification(start, message);
                    }
                    break;
                default:
                    break;
            }
            // 成否に関係なく次の処理へ進む
            owner.proceedToNextScreen();
        }
    }
}
