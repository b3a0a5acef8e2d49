/*
 * Shows the registered point service with buttons to change it or remove the link. onCreate takes
 * the status info from the intent, or from the saved model after recreation, and fills in the
 * logo, name and message from its active point result. How removal works depends on the issuer
 * type. For direct types, a PointCancelLinkageRequestBean is sent through ApiAsyncTask, whose
 * LinkageResultCallback shows progress, errors or the completion screen. For other types, the
 * issuer's URL is opened. All three click listeners hold the activity weakly and share the static
 * DoubleTapAspect.lastClickTime for tap throttling.
 */
package jp.belvevio.edyapp.android.view.point;

import app.analytics.params.Analytics;
import aspect.ActivityAspect;
import aspect.ClickAspect;
import app.crash.ErrorReporter;
import app.dialog.ProgressDialogFragment;
import app.aspect.DoubleTapAspect;
import app.charge.AppUtils;
import app.charge.ErrorHandler;
import app.charge.UrlLauncher;
import app.charge.ViewHelpers;
import point.linkage.PointIssuerType;
import point.model.PointListHolder;
import point.model.PointStatusHolder;
import params.ConfirmDialogParams;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;

import base.BaseActivity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Locale;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.PointCancelLinkageRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.PointCancelLinkageResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.PointGetActivePointResultBean;

/**
 * ポイント登録解除画面
 *
 */
public class PointCancel extends BaseActivity {
    public static final Invocation.InvocationTarget onCreateSite;

    /**
     * Carries the status info from the intent and the active issuer id stored in onCreate.
     * startLinkage reads both to build the removal request, and onSaveInstanceState keeps the
     * whole holder across recreation.
     */
    public PointStatusHolder model;

    static {
        SignatureFactory factory = new SignatureFactory(PointCancel.class, "PointCancel.java");
        onCreateSite = factory.createSite(factory.createMethodSignature("4", "onCreate",
                "jp.belvevio.edyapp.android.view.point.PointCancel", "android.os.Bundle",
                "savedInstanceState", "void"));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityAspect.advise(SignatureFactory.createInvocation(onCreateSite, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);

        setContentView(R.layout.point_cancel);

        PointGetActivePointResultBean result;
        // On first launch the intent must carry a PointStatusHolder.PointStatusInfo under this
        // key. Its pointResult may be null.
        if (savedInstanceState == null) {
            // 初回のみ、Analytics送信する
            // ANALYTICS START
            Analytics.track(null, "[Android_app]pointset:confirm:reset", null);
            // ANALYTICS END
            model = new PointStatusHolder();
            PointStatusHolder.PointStatusInfo statusInfo = (PointStatusHolder.PointStatusInfo) getIntent().getSerializableExtra("TRANSITION_PARAMETER");
            model.info = statusInfo;
            result = statusInfo.pointResult;
        } else {
            // 保存されたモデルを復元する
            model = (PointStatusHolder) savedInstanceState.getSerializable("SAVED_KEY_MODEL");
            // After recreation the result comes from the restored model, so the screen is rebuilt
            // with the same values and the analytics event is not sent again.
            result = model.info.pointResult;
        }

        // ポイント変更ボタン
        Button pointChangeBtn = (Button) findViewById(R.id.point_cancel_change_point_btn);
        // Wired before the null check on result, so the change button works even when there is no
        // active point.
        PointChangeListener listener = new PointChangeListener(this);
        pointChangeBtn.setOnClickListener(listener);

        // With no active point result, the logo, labels and message keep their layout state and
        // the removal button gets no listener.
        if (result != null) {
            // ポイント情報をmodelにセット
            model.statusCode = result.getActivePointInfo().getPointIssuerId();

            // 登録解除ボタン
            Button pointCancelBtn = (Button) findViewById(R.id.point_cancel_regist_cancel_btn);
            View.OnClickListener cancelListener;
            // 直接認証型かどうかで登録解除の処理が異なる
            PointIssuerType type = result.getActivePointInfo().getType();
            // DIRECT_AUTH and DIRECT both use the API-based removal. Every other type opens the
            // issuer's own URL instead.
            switch (type) {
                case DIRECT_AUTH:
                case DIRECT:
                    cancelListener = new PointCancelListener(this);
                    break;

                default:
                    cancelListener = new OnClickWebLinkListener(this, result.getActivePointInfo().getUrl());
                    break;
            }
            pointCancelBtn.setOnClickListener(cancelListener);
            pointCancelBtn.setEnabled(true);

            // ロゴ
            String issuerId = result.getActivePointInfo().getPointIssuerId();

            Locale defLoc = Locale.getDefault();
            // Builds the drawable name from the issuer id; for example, id abc gives pt_abc_logo.
            // getIdentifier returns 0 when no drawable with that name is packaged.
            String logoName = String.format(defLoc, "pt_%s_logo", issuerId);
            String packageName = getPackageName();
            int resId = getResources().getIdentifier(logoName, "drawable", packageName);

            // ロゴ画像
            ImageView logoImage = (ImageView) findViewById(R.id.point_cancel_regist_logo_img);
            logoImage.setImageResource(resId);
            logoImage.setVisibility(View.VISIBLE);

            // 選択中ポイントラベル
            TextView selectedPtLbl = (TextView) findViewById(R.id.point_cancel_selected_pt_lbl);
            selectedPtLbl.setVisibility(View.VISIBLE);

            // 選択中ポイント名
            TextView selectedPtName = (TextView) findViewById(R.id.point_cancel_selected_pt_name);
            selectedPtName.setText(result.getActivePointInfo().getName());
            selectedPtName.setVisibility(View.VISIBLE);

            // メッセージ文言
            TextView cancelMsg = (TextView) findViewById(R.id.point_cancel_msg);
            String baseMsg = result.getActivePointInfo().getPointMsg();
            // The message may contain HTML tags. An empty message sets blank text instead of
            // keeping the layout's default.
            if (!AppUtils.isEmpty(baseMsg)) {
                cancelMsg.setText(Html.fromHtml(baseMsg)); // タグつきの文字列を表示するためのメソッド
            } else {
                cancelMsg.setText("");
            }
            cancelMsg.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("SAVED_KEY_MODEL", model);
    }

    /**
     * Callbacks for the removal request. The weak reference lets the task finish after the screen
     * is gone; onStart and onSuccess return early when the screen is missing or finishing.
     */
    public static final class LinkageResultCallback
            implements ApiAsyncTask.ApiAsyncTaskCallbacks {

        public final WeakReference<PointCancel> cancelRef;

        public LinkageResultCallback(PointCancel pointCancel) {
            super();
            this.cancelRef = new WeakReference<PointCancel>(pointCancel);
        }

        @Override
        public final void onStart(Context cx, ApiRequest req, ApiAsyncTask task) {
            PointCancelLinkageRequestBean requestBean = (PointCancelLinkageRequestBean) req;

            PointCancel cancel = cancelRef.get();
            if (cancel == null || cancel.isFinishing()) {
                return;
            }

            // The progress dialog is not cancelable, so the user cannot dismiss it while the
            // removal request is pending.
            ConfirmDialogParams progressParams = new ConfirmDialogParams();
            ErrorHandler.setBlockingProgress(progressParams, cx);
            progressParams.cancelable = false;
            ProgressDialogFragment.show(cancel, progressParams);
        }

        @Override
        public final void onFailure(ApiResponse res, Context cx, ApiRequest req) {
            PointCancelLinkageResultBean errorResult = (PointCancelLinkageResultBean) res;
            PointCancelLinkageRequestBean requestBean = (PointCancelLinkageRequestBean) req;

            PointCancel cancel = cancelRef.get();
            // Shows the API error in a dialog over the referenced screen.
            ErrorHandler.showErrorWithDialog(cancel, errorResult, null, null);
        }

        @Override
        public final void onSuccess(ApiResponse res, Context cx, ApiRequest req) {
            PointCancelLinkageResultBean result = (PointCancelLinkageResultBean) res;
            PointCancelLinkageRequestBean requestBean = (PointCancelLinkageRequestBean) req;

            PointCancel activity = cancelRef.get();
            if (activity == null || activity.isFinishing()) {
                // 画面が無いときは何もしない
                return;
            }

            // On success the completion screen is started. This screen is not finished here.
            Invocation.InvocationTarget site = PointCancelComplete.onCreateJoinPoint;
            Intent intent = new Intent(activity, PointCancelComplete.class);
            activity.startActivity(intent);
        }
    }

    /**
     * 登録解除ボタンの処理。
     *
     */
    public static final class PointCancelListener implements View.OnClickListener {
        public static final Invocation.InvocationTarget onClickSite;

        public final WeakReference<PointCancel> cancelRef;

        static {
            SignatureFactory factory = new SignatureFactory(PointCancelListener.class, "PointCancel.java");
            onClickSite = factory.createSite(factory.createMethodSignature("1", "onClick",
                    "jp.belvevio.edyapp.android.view.point.PointCancel$PointCancelListener",
                    "android.view.View", "v", "void"));
        }

        public PointCancelListener(PointCancel cancel) {
            super();
            cancelRef = new WeakReference<PointCancel>(cancel);
        }

        @Override
        public final void onClick(final View v) {
            ClickAspect.advise(SignatureFactory.createInvocation(onClickSite, this, this, v));
            try {
                // ViewHelpers.hasElapsed compares against the last accepted tap. Only when it
                // passes is the timestamp updated and the request sent.
                if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                    DoubleTapAspect.lastClickTime = System.currentTimeMillis();

                    startLinkage(this);
                } else {
                    // 時計が戻された場合は連打判定の基準時刻を補正する
                    long now = System.currentTimeMillis();
                    if (now < DoubleTapAspect.lastClickTime) {
                        // Example: with lastClickTime at 10000 and the clock set back so that now
                        // is 4000, lastClickTime becomes 3500. Later checks then measure from just
                        // before the current time instead of from the later stored value.
                        DoubleTapAspect.lastClickTime = now - 500L;
                    }
                }
            } catch (Throwable e) {
                // Any Throwable from the click is recorded with ErrorReporter rather than passed
                // on to the framework.
                ErrorReporter.getInstance().recordException(e);
            }
        }

        /**
         * Returns early when the screen is gone. Otherwise it builds the request from the status
         * label and code plus the issuer id saved in model.statusCode.
         */
        public static final void startLinkage(PointCancelListener pointCancelListener) {
            PointCancel cancel = pointCancelListener.cancelRef.get();
            if (cancel == null || cancel.isFinishing()) {
                // 画面が無いときは何もしない
                return;
            }
            PointStatusHolder.PointStatusInfo status = cancel.model.info;

            ApiAsyncTask.ApiAsyncTaskCallbacks callbacks = new LinkageResultCallback(cancel);
            Context appContext = cancel.getApplicationContext();
            ApiRequest req = new PointCancelLinkageRequestBean(
                    appContext,
                    status.label,
                    status.code,
                    cancel.model.statusCode);

            ApiResponse res = new PointCancelLinkageResultBean();
            ApiTransformer transformer = new ApiTransformer();

            // ApiAsyncTask receives the request, the transformer, an empty result bean and the
            // callbacks. THREAD_POOL_EXECUTOR lets it run in parallel with other AsyncTasks
            // instead of on the default serial executor.
            ApiAsyncTask task = new ApiAsyncTask(appContext, req, transformer, res, callbacks);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

        }
    }

    /**
     * ポイント変更ボタンの処理。
     *
     */
    public static final class PointChangeListener implements View.OnClickListener {
        public static final Invocation.InvocationTarget onClickSite;

        public final WeakReference<PointCancel> cancelRef;

        static {
            SignatureFactory factory = new SignatureFactory(PointChangeListener.class, "PointCancel.java");
            onClickSite = factory.createSite(factory.createMethodSignature("1", "onClick",
                    "jp.belvevio.edyapp.android.view.point.PointCancel$PointChangeListener",
                    "android.view.View", "v", "void"));
        }

        public PointChangeListener(PointCancel cancel) {
            super();
            cancelRef = new WeakReference<PointCancel>(cancel);
        }

        @Override
        public final void onClick(final View v) {
            ClickAspect.advise(SignatureFactory.createInvocation(onClickSite, this, this, v));
            try {
                // This timestamp is the same static field the other two listeners read and write,
                // so a recent tap on any of the three buttons affects this check.
                if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                    DoubleTapAspect.lastClickTime = System.currentTimeMillis();

                    PointCancel cancel = cancelRef.get();
                    if (cancel != null && !cancel.isFinishing()) {
                        // The selection screen receives only the label and code of the current
                        // status, and PointSelect.launch starts it from this activity.
                        PointListHolder.PointListInfo selectModel = new PointListHolder.PointListInfo();
                        PointStatusHolder.PointStatusInfo info = cancel.model.info;
                        selectModel.label = info.label;
                        selectModel.code = info.code;

                        PointSelect.launch(cancel, selectModel);
                    }
                } else {
                    // 時計が戻された場合は連打判定の基準時刻を補正する
                    long now = System.currentTimeMillis();
                    if (now < DoubleTapAspect.lastClickTime) {
                        DoubleTapAspect.lastClickTime = now - 500L;
                    }
                }
            } catch (Throwable e) {
                ErrorReporter.getInstance().recordException(e);
            }
        }
    }

    /**
     * タップするとポイントのリンク先を開くリスナ
     *
     */
    public static final class OnClickWebLinkListener implements View.OnClickListener {
        /**
         * In this screen it is attached only for issuer types other than DIRECT_AUTH and DIRECT.
         */
        public static final Invocation.InvocationTarget onClickSite;

        public final WeakReference<PointCancel> cancelRef;
        public final String url;

        static {
            SignatureFactory factory = new SignatureFactory(OnClickWebLinkListener.class, "PointCancel.java");
            onClickSite = factory.createSite(factory.createMethodSignature("1", "onClick",
                    "jp.belvevio.edyapp.android.view.point.PointCancel$OnClickWebLinkListener",
                    "android.view.View", "v", "void"));
        }

        public OnClickWebLinkListener(PointCancel cancel, String url) {
            super();
            this.cancelRef = new WeakReference<PointCancel>(cancel);
            this.url = url;
        }

        @Override
        public final void onClick(final View v) {
            ClickAspect.advise(SignatureFactory.createInvocation(onClickSite, this, this, v));
            try {
                if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                    DoubleTapAspect.lastClickTime = System.currentTimeMillis();

                    PointCancel cancel = cancelRef.get();
                    // The URL comes from the active point info read in onCreate and is handed to
                    // UrlLauncher.openUrlWithDialog.
                    UrlLauncher.openUrlWithDialog(cancel, url, null);
                } else {
                    // 時計が戻された場合は連打判定の基準時刻を補正する
                    long now = System.currentTimeMillis();
                    if (now < DoubleTapAspect.lastClickTime) {
                        DoubleTapAspect.lastClickTime = now - 500L;
                    }
                }
            } catch (Throwable e) {
                ErrorReporter.getInstance().recordException(e);
            }
        }
    }
}
