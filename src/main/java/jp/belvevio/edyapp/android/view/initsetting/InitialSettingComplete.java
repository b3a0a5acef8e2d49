/*
 * Shows the screen that completes initial setup and, for users marked as auto gift targets, runs a
 * campaign grant whose progress and outcome drive this screen. start copies the
 * IS_AUTO_RSP_GIFT_TARGET preference into the params. On a fresh onCreate a true preference is
 * cleared and GiftGrant.startGift is called with an InitProgressListener. That listener sets
 * model.granting and shows a blocking dialog on START. In onResult it posts notifications, stores
 * the result in the model, switches the visible layout and, if back was pressed during the grant,
 * opens the top page. The saved model and the static latestScreen reference let the listener reach
 * the instance that currently shows the grant.
 */
package jp.belvevio.edyapp.android.view.initsetting;

import app.charge.ErrorHandler;
import app.charge.ViewHelpers;
import app.charge.NotificationHelper;
import app.charge.AppPrefs;
import app.charge.AppUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.autocharge3.SdkInitializer;

import base.BaseActivity;

import java.lang.ref.WeakReference;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.top.TopPage;

import initsettingmodel.InitialSettingModel;

import app.state.OperationResult;

import app.gift.GiftGrant;
import app.gift.CampaignType;

import app.dialog.ProgressDialogFragment;

import params.ConfirmDialogParams;

import backpress.BackPressAspect;

import app.analytics.params.Analytics;

import toppage.TopPageParams;

import app.aspect.DoubleTapAspect;

import click.ClickTimer;
import app.crash.ErrorReporter;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

/**
 * 初期設定完了画面
 *
 */
public class InitialSettingComplete extends BaseActivity {

    /**
     * アクティビティを表示します。
     *
     * @param activity 起動元となるアクティビティ
     * @param viewParams アクティビティ呼び出しに必要な情報
     */
    public static void start(Activity activity, InitialSettingModel.InitialSettingParams viewParams) {

        AppPrefs prefs = AppPrefs.getInstance(activity);
        // Read here before onCreate clears it, so autoRspGiftTarget keeps the value at launch even
        // after the preference becomes false.
        boolean isAuto = (Boolean) AppPrefs.PrefKey.IS_AUTO_RSP_GIFT_TARGET.getManipulator().get(prefs);

        // The caller's params object is changed in place before it is serialized into the intent.
        viewParams.autoRspGiftTarget = isAuto;

        Intent intent = new Intent(activity, InitialSettingComplete.class);
        intent.putExtra("TRANSITION_PARAMETER",
                viewParams);
        activity.startActivity(intent);
    }

    /** モデルを保存する為のキー */
    private static final String SAVE_INSTANCE_RAKUTEN_POINT_INITIALIZATION_COMPLETE =
            "SAVE_INSTANCE_RAKUTEN_POINT_INITIALIZATION_COMPLETE";
    /** モデル */
    public InitialSettingModel model;
    /** キャンペーン付与の成否に応じたレイアウト */
    public RelativeLayout layout;
    /** 最後に生成された画面 */
    private static WeakReference<InitialSettingComplete> latestScreen;

    /**
     * アクティビティ生成時の処理
     *
     * @param savedInstanceState 画面が再生成されるときのオブジェクト
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {

        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(onCreateJoinPoint, (Object) this, this, (Object) savedInstanceState));
        super.onCreate(savedInstanceState);
        // The content view must be set before any of the findViewById calls below.
        setContentView(R.layout.activity_initial_setting_complete);

        if (savedInstanceState == null) {

            // 画面遷移時に提供されたユーザ情報もしくはモデルを受け取る
            Intent intent = getIntent();
            // Params are required on a fresh launch: a missing extra leaves params null and the
            // userId read below throws.
            InitialSettingModel.InitialSettingParams params =
                    (InitialSettingModel.InitialSettingParams) intent.getSerializableExtra("TRANSITION_PARAMETER");
            model = new InitialSettingModel();
            model.params = params;

            // スタート
            String userId = params.userId;
            String token = params.token;
            AppPrefs prefs = AppPrefs.getInstance(this);
            AppPrefs.Manipulator isAuto = AppPrefs.PrefKey.IS_AUTO_RSP_GIFT_TARGET.getManipulator();
            boolean bool = (Boolean) isAuto.get(prefs);
            if (bool) {
                // Cleared before the grant starts, so a later fresh launch does not start a second
                // grant; a recreated instance takes the restore branch, which does not read the
                // flag.
                isAuto.set(Boolean.FALSE, prefs);
                // The listener holds this instance weakly and also follows latestScreen, so a
                // grant that outlives this instance can still update the instance that replaces
                // it.
                GiftGrant.startGift(this, userId, token, CampaignType.RSP, new InitProgressListener(this));
            }

        } else {
            // 再生成された場合
            // モデルを状態を復元
            model = (InitialSettingModel) savedInstanceState.getSerializable(
                    SAVE_INSTANCE_RAKUTEN_POINT_INITIALIZATION_COMPLETE);
        }

        // Set on both fresh and restored creation, so InitProgressListener.currentActivity can
        // find the newest instance.
        latestScreen = new WeakReference<InitialSettingComplete>(this);

        // はじめるボタンを制御するクリックリスナー
        Button doneSettingBtn = (Button) findViewById(R.id.doneSettingBtn);
        // The done button goes through onBackPressed, so it follows the same wait-for-grant rule
        // as the back key.
        doneSettingBtn.setOnClickListener(new OnClickAppTopListener(this));

        // Replays the layout choice from the saved model, so a screen recreated after the grant
        // ended shows the outcome onResult already chose.
        if (model.params.autoRspGiftTarget) {
            layout = (RelativeLayout) findViewById(R.id.giftCompleteLayout);
            OperationResult result = model.result;
            if (result == null) {
                // No result yet means the grant has not ended, so the gift layout stays hidden
                // until onResult shows it.
                layout.setVisibility(View.GONE);
            } else {
                switch (result.status) {
                case SUCCEEDED:
                    layout.setVisibility(View.VISIBLE);
                    break;
                case FAILED:
                    // With a message, giftCompleteLayout is kept and shows the message without the
                    // two gold images; with an empty message, emptyErrorBodyLayout is shown
                    // instead.
                    String errorBodyMessage = result.message;
                    // エラーメッセージが設定されていたらレイアウトを切り替える
                    if (!AppUtils.isEmpty(errorBodyMessage)) {
                        ((TextView) findViewById(R.id.giftErrorBody)).setText(errorBodyMessage);
                        ((ImageView) findViewById(R.id.giftCompleteGoldImage)).setVisibility(View.GONE);
                        ((ImageView) findViewById(R.id.goldFrame)).setVisibility(View.GONE);
                    } else {
                        layout = (RelativeLayout) findViewById(R.id.emptyErrorBodyLayout);
                    }

                    layout.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
                }
            }
        } else {
            // Users who are not grant targets see emptyErrorBodyLayout directly.
            layout = (RelativeLayout) findViewById(R.id.emptyErrorBodyLayout);
            layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * アプリの復元に必要なデータを保存する。
     *
     * @param outState アプリ復元で必要なデータ
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        // granting, finishRequested and result are saved with the model, so a recreated screen
        // still waits for the grant and keeps a pending back request.
        outState.putSerializable(SAVE_INSTANCE_RAKUTEN_POINT_INITIALIZATION_COMPLETE,
                model);
    }

    /**
     * 端末の「戻る」ボタン押下時の処理
     */
    @Override
    public final void onBackPressed() {

        BackPressAspect.trace(SignatureFactory.makeInvocation(onBackPressedJoinPoint, (Object) this, this));
        // model.granting becomes true only on the START step, so a back press before that step
        // leaves at once.
        if (!model.granting) { // キャンペーン付与処理が完了している場合
            @SuppressWarnings("deprecation")
            TopPageParams.TopPageTransition params = new TopPageParams.TopPageTransition();
            TopPage.startTopPage(this, params, false);
            finish();
        } else {
            // Records the back request; onResult checks it and opens the top page once the grant
            // ends.
            model.finishRequested = true;
            ConfirmDialogParams dpp = new ConfirmDialogParams();
            ErrorHandler.setBlockingProgress(dpp, this);
            dpp.message = getString(R.string.EdyCommon_P_0245);
            dpp.cancelable = false;
            // Not cancelable, so the user stays on this screen while the grant runs; onResult
            // dismisses it for SUCCEEDED and FAILED results.
            ProgressDialogFragment.show(this, dpp);
        }
    }

    /**
     * 初期設定画面→決定ボタンの処理
     *
     * <pre>
     * クリックするとメイン画面へ遷移
     * </pre>
     *
     *
     */
    public static final class OnClickAppTopListener implements View.OnClickListener {

        public static final Invocation.InvocationTarget onClickJoinPoint;

        static {
            SignatureFactory signatureFactory = new SignatureFactory(OnClickAppTopListener.class, "InitialSettingComplete.java");
            onClickJoinPoint = signatureFactory.createMethodExecution(signatureFactory.parseMethod("1", "onClick",
                    "jp.belvevio.edyapp.android.view.initsetting.InitialSettingComplete$OnClickAppTopListener",
                    "android.view.View", "v", "void"));
        }

        /** アクティビティ */
        public final WeakReference<InitialSettingComplete> activityRef;

        /**
         * インスタンス生成
         *
         */
        public OnClickAppTopListener(InitialSettingComplete activity) {
            // Held weakly, so the listener does not keep a destroyed activity alive.
            activityRef = new WeakReference<InitialSettingComplete>(activity);
        }

        /**
         * クリック時処理。
         *
         */
        @Override
        public final void onClick(View v) {

            DoubleTapAspect.beforeClick(SignatureFactory.createInvocationWithArg(onClickJoinPoint, this, this, v));
            try {
                // 前回のクリックから間もない連打は無視する
                if (ViewHelpers.isClickAllowed(ClickTimer.lastClickTime)) {
                    ClickTimer.lastClickTime = System.currentTimeMillis();
                    InitialSettingComplete activity = activityRef.get();
                    // Skips navigation when the activity is gone or already finishing, so a late
                    // tap does not open the top page a second time.
                    if ((activity != null) && (!activity.isFinishing())) {
                        // Delegates to onBackPressed instead of navigating directly, so a running
                        // grant delays the exit.
                        activity.onBackPressed();
                    }
                } else {
                    long currentTimeMillis = System.currentTimeMillis();
                    // 時刻が巻き戻った場合は基準時刻を補正する
                    if (currentTimeMillis < ClickTimer.lastClickTime) {
                        // Example: a stored time of 10000 with the clock now at 4000 becomes 3500.
                        ClickTimer.lastClickTime = currentTimeMillis - 500L;
                    }
                }
            } catch (Throwable e) {
                // The exception is reported here and does not propagate out of the click.
                ErrorReporter.getInstance().report(e);
            }
        }
    }

    /**
     * キャンペーン付与のプログレス表示を切り替えるためのリスナ
     *
     */
    public final static class InitProgressListener implements GiftGrant.GrantListener {

        /**
         * インスタンスコンテキスト。
         */
        public final Context appContext;

        /**
         * アクティビティ。
         */
        public final WeakReference<InitialSettingComplete> activityRef;

        /** 付与終了情報受け取りフラグ。 */
        public boolean finishGranted = false;

        /**
         * コンストラクタ
         * @param activity アクティビティ
         */
        public InitProgressListener(InitialSettingComplete activity) {
            // The application context is kept strongly for the notifications in onResult, which
            // are posted even when no activity is left.
            this.appContext = activity.getApplicationContext();
            activityRef = new WeakReference<InitialSettingComplete>(activity);
        }

        /**
         * 再生成された画面が付与中であればそちらを返す
         */
        private InitialSettingComplete currentActivity() {
            InitialSettingComplete activity = activityRef.get();
            WeakReference<InitialSettingComplete> latestRef = latestScreen;
            InitialSettingComplete latest = (latestRef == null) ? null : latestRef.get();
            // Prefers the newest instance only when it is a different one that is still granting.
            // Example: the screen is rotated mid-grant; the restored model has granting true and
            // latestScreen points to the new instance, so that instance is returned instead of the
            // original.
            if (latest != null && latest != activity && latest.model.granting) {
                return latest;
            }
            return activity;
        }

        /**
         * 表示切替
         *
         * @param grantStep キャンペーン付与者処理
         */
        @Override
        public final void onProgress(GiftGrant.GrantStep grantStep) {

            InitialSettingComplete activity = currentActivity();
            if (activity == null || activity.isFinishing()) {
                // Returning here also drops a FINISH_GRANT step, so finishGranted stays false when
                // no live screen receives it.
                return;
            }

            switch (grantStep) {
            case START:
                InitialSettingModel model = activity.model;
                // Marks the grant as running; onBackPressed reads this flag and onResult clears
                // it.
                model.granting = true;
                ConfirmDialogParams dpp = new ConfirmDialogParams();
                ErrorHandler.setBlockingProgress(dpp, activity);
                dpp.message = activity.getString(R.string.EdyCommon_P_0242);
                dpp.cancelable = false;
                ProgressDialogFragment.show(activity, dpp);
                break;
            // finishGranted changes how onResult handles a failure: a card notification is posted
            // and emptyErrorBodyLayout is shown.
            case FINISH_GRANT:
                // 付与終了情報を受け取ったフラグ
                finishGranted = true;
                break;
            default:
                break;
            }
        }

        /**
         * 付与処理終了後の処理
         *
         * @param result キャンペーン付与の処理結果
         */
        @Override
        public final void onResult(OperationResult result) {

            // Notifications are handled before the activity lookup, so they are posted even if the
            // screen is gone.
            switch (result.status) {
            case SUCCEEDED:
                Analytics.sendEvent(null, "[Android_app]initialset:push:precharge", null);
                NotificationHelper.showAmountNotification(appContext, result.code);
                break;
            case FAILED:
                String errorBodyMessage = result.message;

                // 付与終了情報を受け取った後だったら通知画面を開く
                if (finishGranted) {
                    // Without finishGranted, a failure posts no notification and is shown only on
                    // a live screen.
                    NotificationHelper.showCardNotification(appContext, errorBodyMessage);
                }
                break;
            default:
                break;
            }

            InitialSettingComplete activity = currentActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            InitialSettingModel model = activity.model;
            // The flag is cleared and the result stored before the layout update, so a later
            // recreation replays this outcome through onCreate.
            model.granting = false;
            model.result = result;
            switch (result.status) {
            case SUCCEEDED:
                // While the grant runs, activity.layout is giftCompleteLayout, which onCreate hid.
                activity.layout.setVisibility(View.VISIBLE);
                AppPrefs prefs = AppPrefs.getInstance(activity.getApplicationContext());
                // The three preferences are written together as one event name with a single
                // attribute key and value.
                AppPrefs.PrefKey.INAPP_MESSAGING_EVENT_NAME.getManipulator().set("pageview", prefs);
                AppPrefs.PrefKey.INAPP_MESSAGING_ATTRIBUTE_KEY.getManipulator().set("screenname", prefs);
                AppPrefs.PrefKey.INAPP_MESSAGING_ATTRIBUTE_VALUE.getManipulator().set("precharge", prefs);
                ProgressDialogFragment.dismissIfShowing(activity);
                break;
            case FAILED:
                ProgressDialogFragment.dismissIfShowing(activity);
                String errorBodyMessage1 = result.message;

                // 付与終了情報を受け取って or メッセージが空の場合、端末通知を促すレイアウトを表示
                if (finishGranted || AppUtils.isEmpty(errorBodyMessage1)) {
                    // Either condition swaps in emptyErrorBodyLayout; otherwise the message is
                    // shown inside the current layout with the gold images hidden.
                    activity.layout = (RelativeLayout) activity.findViewById(R.id.emptyErrorBodyLayout);
                } else {
                    ((TextView) activity.findViewById(R.id.giftErrorBody)).setText(errorBodyMessage1);
                    ((ImageView) activity.findViewById(R.id.giftCompleteGoldImage)).setVisibility(View.GONE);
                    ((ImageView) activity.findViewById(R.id.goldFrame)).setVisibility(View.GONE);
                }

                activity.layout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
            }

            // Completes a back press made during the grant; for SUCCEEDED and FAILED results the
            // dialog has already been dismissed above.
            if (activity.model.finishRequested) {
                @SuppressWarnings("deprecation")
                TopPageParams.TopPageTransition params = new TopPageParams.TopPageTransition();
                TopPage.startTopPage(activity, params, false);
                activity.finish();
            }
        }
    }
    /**
     * Both join points are built in the static block below when the class initializes, before any
     * instance runs onCreate or onBackPressed.
     */
    public static final Invocation.InvocationTarget onCreateJoinPoint;
    public static final Invocation.InvocationTarget onBackPressedJoinPoint;

    static {
        SignatureFactory signatureFactory = new SignatureFactory(InitialSettingComplete.class, "InitialSettingComplete.java");
        onCreateJoinPoint = signatureFactory.createMethodExecution(signatureFactory.parseMethod("4", "onCreate", "jp.belvevio.edyapp.android.view.initsetting.InitialSettingComplete", "android.os.Bundle", "savedInstanceState", "void"));
        // The empty parameter strings describe onBackPressed as taking no arguments.
        onBackPressedJoinPoint = signatureFactory.createMethodExecution(signatureFactory.parseMethod("1", "onBackPressed", "jp.belvevio.edyapp.android.view.initsetting.InitialSettingComplete", "", "", "void"));
    }

}
