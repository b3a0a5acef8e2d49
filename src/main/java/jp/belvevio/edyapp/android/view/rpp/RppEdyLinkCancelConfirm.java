/*
 * Asks the user to confirm removing a card's link; when the cancel button is pressed, it shows a
 * non-cancelable progress dialog and sends an unlink request for that card. On first creation the
 * card detail comes from the launching intent under TRANSITION_PARAMETER and is wrapped in a
 * CardRecord held in unlinkModel. That record is saved to the instance state bundle and restored
 * from it. The click listener and the request callback reach the activity only through
 * WeakReferences. On success the callback dismisses the dialog, opens the completion screen and
 * finishes this one.
 */
package jp.belvevio.edyapp.android.view.rpp;

import app.analytics.params.Analytics;
import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.ErrorHandler;
import app.charge.ViewHelpers;
import aspect.ActivityAspect;
import app.dialog.ProgressDialogFragment;
import app.edy.request.EdyOnlineRequests;
import app.model.store.CardRecord;
import app.model.store.CardRecord.CardDetail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import base.BaseActivity;

import java.lang.ref.WeakReference;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyOnlineUnlinkRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineUnlinkResultBean;

import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiAsyncTask.ApiAsyncTaskCallbacks;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;

import reflect.signature.Invocation.InvocationTarget;
import reflect.signature.SignatureFactory;

import app.crash.ErrorReporter;

import params.ConfirmDialogParams;

/**
 * 登録解除画面
 */
public class RppEdyLinkCancelConfirm extends BaseActivity {
    public static final InvocationTarget onCreateJoinPoint;
    private static final String SAVED_KEY_MODEL = "SAVED_KEY_MODEL";
    static {
        final SignatureFactory factory = new SignatureFactory(RppEdyLinkCancelConfirm.class, "RppEdyLinkCancelConfirm.java");
        onCreateJoinPoint = factory.createMethodExecution(factory.createMethodSignature("4", "onCreate", "jp.belvevio.edyapp.android.view.rpp.RppEdyLinkCancelConfirm", "android.os.Bundle", "savedInstanceState", "void"));
    }

    /**
     * 登録解除結果のコールバック
     */
    public static final class EdyUnlinkCallback implements ApiAsyncTaskCallbacks<EdyOnlineUnlinkRequestBean, EdyOnlineUnlinkResultBean> {
        /**
         * Held weakly so that a pending request does not keep the activity reachable. get() may
         * return null once the activity has been collected.
         */
        public final WeakReference<RppEdyLinkCancelConfirm> confirmRef;

        public EdyUnlinkCallback(final RppEdyLinkCancelConfirm confirm) {
            confirmRef = new WeakReference<RppEdyLinkCancelConfirm>(confirm);
        }

        /**
         * Nothing is needed here because performCancel already shows the progress dialog before
         * the request is sent.
         */
        @Override
        public final void onStart(final Context context, final EdyOnlineUnlinkRequestBean request, final ApiAsyncTask<EdyOnlineUnlinkRequestBean, EdyOnlineUnlinkResultBean> asyncTask) {
        }

        @Override
        public final void onFailure(final EdyOnlineUnlinkResultBean response, final Context context, final EdyOnlineUnlinkRequestBean request) {
            final RppEdyLinkCancelConfirm confirm = confirmRef.get();
            ErrorHandler.showErrorWithDialog(confirm, response, null, null);
        }

        @Override
        public final void onSuccess(final EdyOnlineUnlinkResultBean response, final Context context, final EdyOnlineUnlinkRequestBean request) {
            final RppEdyLinkCancelConfirm confirm = confirmRef.get();
            // Returns early when the activity is gone or already finishing, so no new screen is
            // started from a screen that is on its way out.
            if (null == confirm || confirm.isFinishing()) {
                return;
            }

            // The dialog shown by performCancel is dismissed before navigating away, so it is not
            // left attached while this activity finishes.
            ProgressDialogFragment.dismissIfShowing(confirm);

            // 完了画面へ遷移
            confirm.startActivity(new Intent(confirm, RppEdyLinkCancelComplete.class));
            // Finishing after starting the completion screen removes this confirmation from the
            // back stack, so the user cannot come back and confirm again.
            confirm.finish();
        }
    }

    /**
     * 登録解除ボタン押下時イベントリスナ
     */
    public static final class OnClickRppCancelListener implements View.OnClickListener {
        public static final InvocationTarget onClickJoinPoint;
        /**
         * Weakリファレンス
         */
        public final WeakReference<RppEdyLinkCancelConfirm> confirmRef;

        static {
            final SignatureFactory factory = new SignatureFactory(OnClickRppCancelListener.class, "RppEdyLinkCancelConfirm.java");
            onClickJoinPoint = factory.createMethodExecution(factory.createMethodSignature("1", "onClick", "jp.belvevio.edyapp.android.view.rpp.RppEdyLinkCancelConfirm$OnClickRppCancelListener", "android.view.View", "v", "void"));
        }

        public OnClickRppCancelListener(final RppEdyLinkCancelConfirm confirm) {
            this.confirmRef = new WeakReference<RppEdyLinkCancelConfirm>(confirm);
        }

        /**
         * Resolves the activity from the listener's weak reference and runs the unlink only while
         * that activity exists and is not finishing. It reads unlinkModel.detail, so onCreate must
         * have filled unlinkModel before any click arrives.
         */
        public static final void performCancel(final OnClickRppCancelListener listener) {
            final RppEdyLinkCancelConfirm confirm = listener.confirmRef.get();
            if (null == confirm || confirm.isFinishing()) {
                return;
            }

            // ブロッキングダイアログを表示
            final ConfirmDialogParams params = new ConfirmDialogParams();
            ErrorHandler.setBlockingProgress(params, confirm);
            // Non-cancelable, so the user cannot dismiss the dialog while the request is pending.
            // The success path dismisses it.
            params.cancelable = false;
            ProgressDialogFragment.show(confirm, params);

            // The request receives the application context. The activity reaches the callback only
            // through that callback's weak reference.
            final Context applicationContext = confirm.getApplicationContext();

            // Edyユーザ登録解除API実行
            final CardDetail unlinkParam = confirm.unlinkModel.detail;
            // The card detail's label and name are the request arguments, and the result is
            // delivered to EdyUnlinkCallback.
            EdyOnlineRequests.unlink(applicationContext, new EdyUnlinkCallback(confirm), unlinkParam.label, unlinkParam.name);
        }

        @Override
        public final void onClick(final View v) {
            SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(onClickJoinPoint, this, this, v));
            try {
                // This uses the same shared stamp as the other screens. A passing check stamps the
                // current time and runs performCancel. Otherwise, if the clock is found earlier
                // than the stamp, the stamp is reset to now minus 500.
                if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                    DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                    performCancel(this);
                } else {
                    final long currentTimeMillis = System.currentTimeMillis();
                    if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
                        DoubleTapAspect.lastClickTime = currentTimeMillis - 500;
                    }
                }
            } catch (final Throwable th) {
                ErrorReporter.getInstance().report(th);
            }
        }
    }

    /**
     * カードの登録解除モデル
     */
    public CardRecord unlinkModel;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        ActivityAspect.recordJoinPoint(SignatureFactory.createInvocationWithArg(onCreateJoinPoint, this, this,
                savedInstanceState));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rpp_edy_link_cancel);

        if (null == savedInstanceState) {
            Analytics.logEvent(null, "[Android_app]reo:confirm:unlink", null);

            final Intent intent = getIntent();
            // The card detail is read from the intent extra only on a fresh start. performCancel
            // later reads its label and name, so whoever launches this screen must supply this
            // extra.
            final CardDetail cardDetail = (CardDetail) intent.getSerializableExtra("TRANSITION_PARAMETER");

            unlinkModel = new CardRecord();
            unlinkModel.detail = cardDetail;
        } else {
            // After recreation the whole record comes back from the bundle written by
            // onSaveInstanceState, and the intent is not read again.
            unlinkModel = (CardRecord) savedInstanceState.getSerializable(SAVED_KEY_MODEL);
        }

        // 登録解除ボタン
        final Button cancelButton = (Button) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new OnClickRppCancelListener(this));
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the record under the same key that onCreate reads lets the recreated activity
        // restore the same card.
        outState.putSerializable(SAVED_KEY_MODEL, unlinkModel);
    }
}
