/*
 * Offers a delete button that runs the same clear-start flow as EdyDelete, but with the flow's
 * third constructor argument set to true, plus a second control whose clicks go to
 * DeleteNegaClickListener. DeleteButtonListener filters taps through the shared lastClickTime and
 * starts the flow via runDelete. DeleteCallback shows progress and errors and, in onFlowRetry,
 * opens EdyDeleteComplete and finishes. Unlike EdyDelete, this screen keeps no model and saves no
 * state, and back opens the top page in every case. Each callback and runDelete checks
 * NfcUtils.isActivityGone on the weakly held activity before touching it.
 */
package jp.belvevio.edyapp.android.view.delete;

import app.aspect.DoubleTapAspect;
import app.charge.ErrorHandler;
import app.charge.FelicaHelper;
import app.charge.NfcUtils;
import app.charge.ViewHelpers;
import app.dialog.ProgressDialogFragment;
import app.edy.flow.EdyClearStartFlow;
import app.felica.ErrorDialogHelper;
import app.util.TransactionState;
import backkey.BackKeyAdvice;
import advice.ClickAdvice;
import deletion.CompleteParams;
import jp.belvevio.edyapp.R;
import lifecycle.CreateAdvice;
import params.ConfirmDialogParams;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import app.crash.ErrorReporter;
import toppage.TopPageParams;
import ui.delete.DeleteNegaClickListener;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import base.BaseActivity;

import java.lang.ref.WeakReference;

import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyClearStartResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.FssGetFssResultResultBean;
import jp.belvevio.edyapp.android.view.top.TopPage;

/**
 * 登録解除不可画面.
 */
public class EdyDeleteNega extends BaseActivity {

    /** onCreate の結合点 */
    public static final Invocation.InvocationTarget ON_CREATE_SITE;
    /** onBackPressed の結合点 */
    public static final Invocation.InvocationTarget ON_BACK_PRESSED_SITE;

    static {
        // The join-point targets are built once per class load for the onCreate and onBackPressed
        // advice calls.
        final SignatureFactory factory = new SignatureFactory(EdyDeleteNega.class, "EdyDeleteNega.java");
        ON_CREATE_SITE = factory.site(factory.methodSignature("4", "onCreate", "jp.belvevio.edyapp.android.view.delete.EdyDeleteNega", "android.os.Bundle",
                "savedInstanceState", "void"));
        ON_BACK_PRESSED_SITE = factory.site(factory.methodSignature("1", "onBackPressed", "jp.belvevio.edyapp.android.view.delete.EdyDeleteNega", "", "", "void"));
    }


    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        CreateAdvice.beforeCreate(SignatureFactory.createInvocationWithArg(ON_CREATE_SITE, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);

        // レイアウトを設定
        setContentView(2131492999);

        // ボタンにリスナーを登録
        final Button delete = (Button) findViewById(R.id.btn_delete);
        // The listener holds this activity only weakly, so taps arriving after the screen is gone
        // do nothing.
        delete.setOnClickListener(new DeleteButtonListener(this));

        // 登録解除先変更
        final TextView change = (TextView) findViewById(R.id.btn_chenge_delete);
        // The change control's click handling lives entirely in DeleteNegaClickListener, which
        // receives this activity.
        change.setOnClickListener(new DeleteNegaClickListener(this));
    }

    @Override
    public final void onBackPressed() {
        final Invocation joinPoint = SignatureFactory.createInvocation(ON_BACK_PRESSED_SITE, this, this);
        // アドバイスのインスタンスを取得してから呼び出す
        BackKeyAdvice.getInstance();
        // The advice is notified before navigation; the top page opens whether or not the advice
        // does anything.
        BackKeyAdvice.beforeBackPressed(joinPoint);

        // まず、トップ画面に戻す
        final TopPageParams.TopPageTransition transition = new TopPageParams.TopPageTransition();
        transition.clearTop = true;
        // The top page is opened with clearTop true and false as the third argument, then this
        // screen finishes. Back therefore never returns to the previous screen here.
        TopPage.startTopPage(this, transition, false);

        // この画面を閉じる
        this.finish();
    }

    public static final class DeleteButtonListener implements View.OnClickListener {

        /** onClick の結合点 */
        public static final Invocation.InvocationTarget ON_CLICK_SITE;

        public final WeakReference<EdyDeleteNega> negaRef;

        static {
            final SignatureFactory factory = new SignatureFactory(DeleteButtonListener.class, "EdyDeleteNega.java");
            ON_CLICK_SITE = factory.site(factory.methodSignature("1", "onClick", "jp.belvevio.edyapp.android.view.delete.EdyDeleteNega$DeleteButtonListener",
                    "android.view.View", "v", "void"));
        }

        public DeleteButtonListener(final EdyDeleteNega nega) {
            negaRef = new WeakReference<EdyDeleteNega>(nega);
        }

        @Override
        public final void onClick(final View v) {
            ClickAdvice.beforeClick(SignatureFactory.createInvocationWithArg(ON_CLICK_SITE, this, this, v));
            try {
                // ダブルタップの防止
                if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                    // The shared timestamp is stamped before runDelete, so a second tap within the
                    // allowed interval is ignored.
                    DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                    runDelete(this);
                } else {
                    final long current = System.currentTimeMillis();
                    // If the clock moved backwards, the stored time is reset to 500 ms before now
                    // rather than refusing taps until the clock catches up.
                    if (current < DoubleTapAspect.lastClickTime) {
                        // 普通ありえない。変な値が入ってしまったら反応拒否ではなくリセット。
                        DoubleTapAspect.lastClickTime = current - 500L;
                    }
                }

            } catch (final Throwable e) {
                // Any Throwable from the tap check or from starting the flow is reported and
                // swallowed.
                ErrorReporter.getInstance().report(e);
            }
        }

        public static final void runDelete(final DeleteButtonListener self) {

            final EdyDeleteNega delete = self.negaRef.get();
            // The check is given the activity straight from the weak reference, which may be null.
            // When it reports the activity gone, the tap is dropped.
            if (NfcUtils.isActivityGone(delete)) {
                return;
            }
            // 登録解除開始
            final Button button = (Button) delete.findViewById(R.id.btn_delete);
            // The button stays disabled until onFlowStart re-enables it, so repeated taps cannot
            // start a second flow.
            button.setEnabled(false);

            // プログレスダイアログを開始
            ConfirmDialogParams dialog = new ConfirmDialogParams();
            // The same dialog parameters are shown now and passed to DeleteCallback, so progress
            // updates reach this dialog.
            ErrorHandler.setDefaultProgress(dialog, delete);
            ProgressDialogFragment.show(delete, dialog);

            // 登録解除フロー開始
            final EdyClearStartFlow flow = new EdyClearStartFlow(new DeleteCallback(delete, dialog), delete, true);
            flow.startInternalFlow();
        }
    }

    /**
     * 登録解除フローのコールバッククラス
     */
    public static final class DeleteCallback implements EdyClearStartFlow.FlowCallback {


        /**
         * The flow may call back after the screen is destroyed, so every callback reads this
         * reference and returns early through isActivityGone.
         */
        public final WeakReference<EdyDeleteNega> negaRef;
        /**
         * These are the progress dialog's parameters from runDelete, passed back on every
         * onStepProgress.
         */
        public final ConfirmDialogParams dialog;

        /**
         * コンストラクタ
         */
        public DeleteCallback(final EdyDeleteNega nega, final ConfirmDialogParams dialog) {
            this.negaRef = new WeakReference<EdyDeleteNega>(nega);
            this.dialog = dialog;
        }

        /**
         * プログレスダイアログを閉じ、ボタンを戻す
         */
        @Override
        public final void onFlowStart() {
            final EdyDeleteNega nega = negaRef.get();
            if (NfcUtils.isActivityGone(nega)) {
                return;
            }

            // プログレスダイアログを閉じる
            ProgressDialogFragment.dismissIfShowing(nega);

            // ボタンを活性化
            Button button = (Button) nega.findViewById(R.id.btn_delete);
            // Re-enabling the button after the progress dialog closes allows another deletion
            // attempt.
            button.setEnabled(true);
        }

        /**
         * ステップ実行中の進捗を更新
         */
        @Override
        public final void onStepProgress(int step) {
            final EdyDeleteNega nega = negaRef.get();
            if (NfcUtils.isActivityGone(nega)) {
                return;
            }

            // Each reported step is forwarded with false as the first argument and the dialog
            // parameters from runDelete.
            ProgressDialogFragment.postProgress(false, nega, step, dialog);
        }

        /**
         * エラーダイアログを表示する
         */
        @Override
        public final void onStepAdvance(final int step) {
            final EdyDeleteNega nega = negaRef.get();
            if (NfcUtils.isActivityGone(nega)) {
                return;
            }

            // The step value is handed to the error-dialog helper; this screen stays open.
            ErrorDialogHelper.showErrorDialog(step, nega, null);
        }

        /**
         * 登録解除処理完了
         */
        @Override
        public final void onFlowRetry() {

            final EdyDeleteNega nega = negaRef.get();
            if (NfcUtils.isActivityGone(nega)) {
                return;
            }

            // 完了画面に遷移
            CompleteParams.CompleteTransition complete = new CompleteParams.CompleteTransition();
            // The completion screen gets a fresh CompleteTransition under the same extra key that
            // EdyDelete uses.
            final Intent intent = new Intent(nega, EdyDeleteComplete.class);
            intent.putExtra("TRANSITION_PARAMETER", complete);
            nega.startActivityForResult(intent, complete.count);
            // Finishing right after starting the completion screen leaves no delete screen on the
            // back stack.
            nega.finish();
        }

        /**
         * 登録解除開始の結果受け取り
         */
        @Override
        public final void onClearStartResult(EdyClearStartResultBean result) {

            final EdyDeleteNega nega = negaRef.get();
            if (NfcUtils.isActivityGone(nega)) {
                return;
            }

            // エラーの種類に応じて処理を振り分け
            final ErrorHandler.ErrorAction nextAction = ErrorHandler.resolveErrorAction(result);
            // showError runs for every action. Only the maintenance and common-error actions also
            // finish this screen; any other action leaves it open.
            ErrorHandler.showError(nega, result, nextAction);
            switch (nextAction) {
                case MOVE_TO_MAINTENANCE_SCREEN:
                case MOVE_TO_COMMON_ERROR_SCREEN:
                case MOVE_TO_MAINTENANCE_SCREEN_FOREIGN_IP:
                    // 画面を閉じる
                    nega.finish();
                    break;
                default:
                    // 何もしない
                    break;
            }
        }

        /**
         * getFssResult()の結果受け取り
         */
        @Override
        public final void onFssResult(TransactionState state, FssGetFssResultResultBean result) {
            final EdyDeleteNega nega = negaRef.get();
            if (NfcUtils.isActivityGone(nega)) {
                return;
            }
            // エラー画面を表示させる
            ErrorHandler.showFssError(nega, state, result);
        }

        /**
         * エラー受け取り
         */
        @Override
        public final void onFlowError(TransactionState state) {
            final EdyDeleteNega nega = negaRef.get();
            if (NfcUtils.isActivityGone(nega)) {
                return;
            }

            // Internal flow errors are reported through FelicaHelper with the transaction state,
            // and the activity stays open.
            FelicaHelper.showInternalError(state, nega, null);

        }
    }

}
