/*
 * Shows a confirmation screen with the number of the first active card and, when the delete button
 * is tapped, runs the clear-start flow behind a progress dialog. launch packs the TransitionParams
 * into the intent. onCreate builds the model from those params, or restores it from the saved
 * bundle, and onSaveInstanceState writes it back under the same key, so model.transition is
 * available to every later method. DeleteButtonListener starts the flow through runDelete, and
 * DeleteCallback receives the flow's events: it updates progress, shows errors, finishes this
 * screen, or moves on to EdyDeleteComplete. Both nested classes hold the activity only through a
 * WeakReference and return early once it is cleared or finishing.
 */
package jp.belvevio.edyapp.android.view.delete;

import app.analytics.params.Analytics;
import app.aspect.DoubleTapAspect;
import app.charge.AppUtils;
import app.charge.ErrorHandler;
import app.charge.FelicaHelper;
import app.charge.ViewHelpers;
import app.dialog.ProgressDialogFragment;
import app.dialog.StandardAlertDialogFragment;
import app.edy.errors.ApplicationShareInfo;
import app.edy.flow.EdyClearStartFlow;
import app.felica.ErrorDialogHelper;
import app.util.TransactionState;
import backpress.BackPressAspect;
import advice.ClickAdvice;
import deletion.CompleteParams;
import app.delete.EdyDeleteParams;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyClearStartResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.FssGetFssResultResultBean;
import lifecycle.CreateAdvice;
import params.ConfirmDialogParams;
import params.DialogParams;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import app.crash.ErrorReporter;
import toppage.TopPageParams;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import base.BaseActivity;

import java.lang.ref.WeakReference;

public class EdyDelete extends BaseActivity {

    /** onCreate の結合点 */
    public static final Invocation.InvocationTarget ON_CREATE_SITE;
    /** onBackPressed の結合点 */
    public static final Invocation.InvocationTarget ON_BACK_PRESSED_SITE;

    /** 画面データ */
    public EdyDeleteParams model;

    static {
        // The join-point targets are built once when the class loads. Each onCreate and
        // onBackPressed call wraps this activity and its argument into an Invocation for the
        // advice hooks.
        final SignatureFactory factory = new SignatureFactory(EdyDelete.class, "EdyDelete.java");
        ON_CREATE_SITE = factory.site(factory.methodSignature("4", "onCreate", "jp.belvevio.edyapp.android.view.delete.EdyDelete", "android.os.Bundle",
                "savedInstanceState", "void"));
        ON_BACK_PRESSED_SITE = factory.site(factory.methodSignature("1", "onBackPressed", "jp.belvevio.edyapp.android.view.delete.EdyDelete", "", "", "void"));
    }


    /**
     * 画面を開く.
     * @param activity アクティビティ
     * @param transition 引数
     */
    public static void launch(Activity activity, EdyDeleteParams.TransitionParams transition) {
        // 遷移
        final Intent intent = new Intent(activity, EdyDelete.class);
        // The key must match the one onCreate reads with getSerializableExtra. The transition
        // object also supplies the request code used on the next line.
        intent.putExtra("TRANSITION_PARAMETER", transition);
        activity.startActivityForResult(intent, transition.requestCode);

    }

    /**
     * The model is restored or built before anything else, because the returnToTop dialog below
     * reads model.transition.
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        // The advice hook runs before super.onCreate, so it sees the activity before any layout or
        // model exists.
        CreateAdvice.beforeCreate(SignatureFactory.createInvocationWithArg(ON_CREATE_SITE, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);

        // データの取得
        if (savedInstanceState == null) {
            // インテントからデータを作成
            final EdyDeleteParams.TransitionParams transition = (EdyDeleteParams.TransitionParams) getIntent().getSerializableExtra("TRANSITION_PARAMETER");
            // A fresh model carries only the incoming transition. On recreation the whole saved
            // model replaces it, so returnToTop survives the activity being rebuilt.
            this.model = new EdyDeleteParams();
            model.transition = transition;
        } else {
            // バンドルから復元
            model = (EdyDeleteParams) savedInstanceState.getSerializable("SAVED_KEY_MODEL");
        }

        // レイアウトを設定
        setContentView(2131493085);

        // アナリティクス情報を通知する
        Analytics.trackScreen(null, "[Android_app]deletion:confirm", null);

        // カード番号を抽出
        final String cardNo = AppUtils.formatWithSpaces(ApplicationShareInfo.getInstance().listActive().get(0).details.edyNo);
        ((TextView)findViewById(R.id.txt_edy_delete_edycard_number)).setText(cardNo);

        // ボタンにリスナーを登録
        final Button delete = (Button) findViewById(R.id.btn_delete);
        // The listener holds this activity only weakly, and runDelete checks that reference before
        // touching any view.
        delete.setOnClickListener(new DeleteButtonListener(this));

        // フラグが立っている場合はダイアログを表示させる。
        if (model.transition.returnToTop) {
            // The flag is kept in the saved model, so this alert shows again each time the
            // activity is recreated, not only on first launch.
            final DialogParams params = new DialogParams();
            params.title = getString(2131756068);
            params.message = getString(2131755687);

            StandardAlertDialogFragment.showDialog(this, params);
        }

    }

    /**
     * The whole model, including the transition and its returnToTop flag, is stored under the key
     * that onCreate reads back from the bundle.
     */
    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // 画面遷移しても引き継ぎたいデータを保持
        outState.putSerializable("SAVED_KEY_MODEL", model);
    }

    @Override
    public final void onBackPressed() {
        // The back-press advice runs before either branch, so it is notified even when the screen
        // closes itself.
        BackPressAspect.beforeBackPressed(SignatureFactory.createInvocation(ON_BACK_PRESSED_SITE, this, this));
        // フラグが立っている場合は画面を閉じる
        if (model.transition.returnToTop) {
            final TopPageParams.TopPageTransition transition = new TopPageParams.TopPageTransition();
            transition.clearTop = true;
            // With returnToTop set, the screen just finishes instead of using the default back
            // handling.
            finish();

        } else {
            // Without the flag, the normal activity back behaviour applies.
            super.onBackPressed();
        }
    }

    /**
     * The class is static, so it carries no hidden reference to the outer activity; its only link
     * to the screen is deleteRef.
     */
    public static final class DeleteButtonListener implements View.OnClickListener {

        /** onClick の結合点 */
        public static final Invocation.InvocationTarget ON_CLICK_SITE;

        public final WeakReference<EdyDelete> deleteRef;

        static {
            final SignatureFactory factory = new SignatureFactory(DeleteButtonListener.class, "EdyDelete.java");
            ON_CLICK_SITE = factory.site(factory.methodSignature("1", "onClick", "jp.belvevio.edyapp.android.view.delete.EdyDelete$DeleteButtonListener",
                    "android.view.View", "v", "void"));
        }

        public DeleteButtonListener(final EdyDelete delete) {
            deleteRef = new WeakReference<EdyDelete>(delete);
        }

        @Override
        public final void onClick(final View v) {
            ClickAdvice.beforeClick(SignatureFactory.createInvocationWithArg(ON_CLICK_SITE, this, this, v));
            // Any Throwable raised by the tap check or by runDelete is reported and swallowed here
            // instead of propagating to the view framework.
            try {
                // ダブルタップの防止
                if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                    // lastClickTime is a shared static timestamp, so a recent tap on another
                    // screen also counts. It is stamped before runDelete, so a quick second tap
                    // falls into the else branch and is ignored.
                    DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                    runDelete(this);
                } else {
                    final long current = System.currentTimeMillis();
                    // A clock that moved backwards would leave the stored time in the future and
                    // block taps until the clock caught up. For example, with current at 10,000
                    // and a stored value of 12,000, the stored value is reset to 9,500, a time in
                    // the past.
                    if (current < DoubleTapAspect.lastClickTime) {
                        // 普通ありえない。変な値が入ってしまったら反応拒否ではなくリセット。
                        DoubleTapAspect.lastClickTime = current - 500L;
                    }
                }

            } catch (final Throwable e) {
                ErrorReporter.getInstance().report(e);
            }
        }

        /**
         * The method is static and reads the activity from the listener passed in. It disables the
         * button, shows the progress dialog, and then starts the flow with false as the third
         * argument, where EdyDeleteNega passes true.
         */
        public static final void runDelete(final DeleteButtonListener self) {
            final EdyDelete delete = self.deleteRef.get();
            if (delete == null || delete.isFinishing()) {
                return; // 生成時には存在したコンテキストが、消滅している場合。
            }

            // 登録解除開始
            Button button = (Button) delete.findViewById(R.id.btn_delete);
            // In this class, only onFlowStart turns the button back on, so further taps are
            // blocked until the flow reports its start.
            button.setEnabled(false);

            // プログレスダイアログを開始
            ConfirmDialogParams dialog = new ConfirmDialogParams();
            // The same ConfirmDialogParams instance is shown now and handed to DeleteCallback, so
            // later postProgress calls update this dialog.
            ErrorHandler.setDefaultProgress(dialog, delete);
            ProgressDialogFragment.show(delete, dialog);

            // 登録解除フロー開始
            EdyClearStartFlow flow = new EdyClearStartFlow(new DeleteCallback(delete, dialog), delete, false);
            flow.startInternalFlow();
        }
    }

    /**
     * 登録解除フローのコールバッククラス
     */
    public static final class DeleteCallback implements EdyClearStartFlow.FlowCallback {


        /**
         * The flow may report after the screen is gone, so every callback reads this reference and
         * bails out if it is null or the activity is finishing.
         */
        public final WeakReference<EdyDelete> deleteRef;
        /**
         * This is the progress dialog's parameters, shared with runDelete and passed back on every
         * onStepProgress.
         */
        public final ConfirmDialogParams dialog;

        /**
         * コンストラクタ
         */
        public DeleteCallback(EdyDelete delete, ConfirmDialogParams dialog) {
            this.deleteRef = new WeakReference<EdyDelete>(delete);
            this.dialog = dialog;
        }

        /**
         * プログレスダイアログを閉じ、ボタンを戻す
         */
        @Override
        public final void onFlowStart() {
            EdyDelete delete = deleteRef.get();
            // Returning here drops the event, so no dialog, button change or transition is applied
            // to a screen that no longer exists.
            if (delete == null || delete.isFinishing()) {
                return; // コンテキストが消せていた場合。
            }

            // プログレスダイアログを閉じる
            ProgressDialogFragment.dismissIfShowing(delete);

            // ボタンを活性化
            Button button = (Button) delete.findViewById(R.id.btn_delete);
            // Re-enabling the button after the progress dialog closes lets the user start the
            // deletion again.
            button.setEnabled(true);

        }

        /**
         * ステップ実行中の進捗を更新
         */
        @Override
        public final void onStepProgress(int step) {
            EdyDelete delete = deleteRef.get();
            if (delete == null || delete.isFinishing()) {
                return; // コンテキストが消せていた場合。
            }

            // The first argument is false, and each step number the flow reports is forwarded
            // together with the dialog parameters created in runDelete.
            ProgressDialogFragment.postProgress(false, delete, step, dialog);
        }

        /**
         * エラーダイアログを表示する
         */
        @Override
        public final void onStepAdvance(int step) {
            EdyDelete delete = deleteRef.get();
            if (delete == null || delete.isFinishing()) {
                return; // コンテキストが消せていた場合。
            }

            // The step value alone is handed to the error-dialog helper; this screen stays open.
            ErrorDialogHelper.showErrorDialog(step, delete, null);
        }

        /**
         * 登録解除処理完了
         */
        @Override
        public final void onFlowRetry() {
            EdyDelete delete = deleteRef.get();
            if (delete == null || delete.isFinishing()) {
                return; // コンテキストが消せていた場合。
            }

            // 完了画面に遷移
            CompleteParams.CompleteTransition complete = new CompleteParams.CompleteTransition();
            // This callback opens the completion screen with a fresh CompleteTransition under the
            // same extra key used by launch.
            final Intent intent = new Intent(delete, EdyDeleteComplete.class);
            intent.putExtra("TRANSITION_PARAMETER", complete);
            // complete.count serves as the request code. Finishing right after starting the
            // completion screen removes this confirmation screen from the back stack.
            delete.startActivityForResult(intent, complete.count);
            delete.finish();
        }

        /**
         * 登録解除開始の結果受け取り
         */
        @Override
        public final void onClearStartResult(EdyClearStartResultBean result) {
            EdyDelete delete = deleteRef.get();
            if (delete == null || delete.isFinishing()) {
                return; // コンテキストが消せていた場合。
            }

            // エラーの種類に応じて処理を振り分け
            ErrorHandler.ErrorAction nextAction = ErrorHandler.resolveErrorAction(result);
            // showError runs for every action before the switch. The three screen-moving actions
            // therefore show their error and then close this screen, while any other action leaves
            // the user here.
            ErrorHandler.showError(delete, result, nextAction);
            switch (nextAction) {
                case MOVE_TO_MAINTENANCE_SCREEN:
                case MOVE_TO_MAINTENANCE_SCREEN_FOREIGN_IP:
                case MOVE_TO_COMMON_ERROR_SCREEN:
                    // 画面を閉じる
                    delete.finish();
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
            // The guard is the same as in the other callbacks. Once it passes, showFssError
            // decides what to display from the transaction state and the result, and this screen
            // is not finished.
            EdyDelete delete = deleteRef.get();
            if (delete == null || delete.isFinishing()) {
                return; // コンテキストが消せていた場合。
            }

            // エラー画面を表示させる
            ErrorHandler.showFssError(delete, state, result);
        }

        /**
         * エラー受け取り
         */
        @Override
        public final void onFlowError(TransactionState state) {
            EdyDelete delete = deleteRef.get();
            if (delete == null || delete.isFinishing()) {
                return; // コンテキストが消せていた場合。
            }

            // Internal flow errors are shown through FelicaHelper with the transaction state. As
            // with onFssResult, the activity stays open.
            FelicaHelper.showInternalError(state, delete, null);

        }
    }

}
