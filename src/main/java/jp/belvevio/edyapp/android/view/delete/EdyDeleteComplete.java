/*
 * Completion screen, opened by the delete screens' onFlowRetry callbacks. Its button sends the
 * user to the top page with clearTop set and closes this screen. The back key instead reopens the
 * Start screen in a new, cleared task. onCreate sets the layout, records the screen view only on a
 * fresh start, and attaches CloseAppListener. CloseAppListener holds the activity weakly and
 * shares the static double-tap timestamp with the other screens.
 */
package jp.belvevio.edyapp.android.view.delete;

import app.analytics.params.Analytics;
import app.aspect.DoubleTapAspect;
import app.charge.ViewHelpers;
import backkey.BackKeyAdvice;
import advice.ClickAdvice;
import deletion.CompleteParams;
import jp.belvevio.edyapp.R;
import lifecycle.CreateAdvice;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import app.crash.ErrorReporter;
import toppage.TopPageParams;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import base.BaseActivity;

import java.lang.ref.WeakReference;

import jp.belvevio.edyapp.android.view.start.Start;
import jp.belvevio.edyapp.android.view.top.TopPage;

public class EdyDeleteComplete extends BaseActivity {

    /** onCreate の結合点 */
    public static final Invocation.InvocationTarget ON_CREATE_SITE;
    /** onBackPressed の結合点 */
    public static final Invocation.InvocationTarget ON_BACK_PRESSED_SITE;

    static {
        // The join-point targets are built once per class load and used to wrap onCreate and
        // onBackPressed calls for the advice hooks.
        final SignatureFactory factory = new SignatureFactory(EdyDeleteComplete.class, "EdyDeleteComplete.java");
        ON_CREATE_SITE = factory.site(factory.methodSignature("4", "onCreate", "jp.belvevio.edyapp.android.view.delete.EdyDeleteComplete", "android.os.Bundle",
                "savedInstanceState", "void"));
        ON_BACK_PRESSED_SITE = factory.site(factory.methodSignature("1", "onBackPressed", "jp.belvevio.edyapp.android.view.delete.EdyDeleteComplete", "", "", "void"));
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        CreateAdvice.beforeCreate(SignatureFactory.createInvocationWithArg(ON_CREATE_SITE, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);

        // レイアウトを設定
        setContentView(2131493084);

        // Analytics is sent only when there is no saved state, so a recreated activity does not
        // record the screen view again.
        if (savedInstanceState == null) {
            // アナリティクス情報を通知する
            Analytics.trackScreen(null, "[Android_app]deletion:comp", null);
            final CompleteParams.CompleteTransition transition = (CompleteParams.CompleteTransition) getIntent().getSerializableExtra("TRANSITION_PARAMETER");
            new CompleteParams();
        } else {
            final CompleteParams model = (CompleteParams) savedInstanceState.getSerializable("SAVED_KEY_MODEL");
        }

        final Button button = (Button) findViewById(R.id.btn_complete);
        // The listener gets a weak reference to this activity and checks it before navigating.
        button.setOnClickListener(new CloseAppListener(this));
    }

    public static final class CloseAppListener implements View.OnClickListener {

        /** onClick の結合点 */
        public static final Invocation.InvocationTarget ON_CLICK_SITE;

        public final WeakReference<EdyDeleteComplete> completeRef;

        static {
            final SignatureFactory factory = new SignatureFactory(CloseAppListener.class, "EdyDeleteComplete.java");
            ON_CLICK_SITE = factory.site(factory.methodSignature("1", "onClick", "jp.belvevio.edyapp.android.view.delete.EdyDeleteComplete$CloseAppListener",
                    "android.view.View", "v", "void"));
        }

        public CloseAppListener(final EdyDeleteComplete complete) {
            completeRef = new WeakReference<EdyDeleteComplete>(complete);
        }

        @Override
        public final void onClick(View v) {
            ClickAdvice.beforeClick(SignatureFactory.createInvocationWithArg(ON_CLICK_SITE, this, this, v));
            try {
                // ダブルタップの防止
                if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                    // On an accepted tap the time is stamped before navigating, so a quick second
                    // tap takes the else branch and returns.
                    DoubleTapAspect.lastClickTime = System.currentTimeMillis();

                } else {
                    // クリックの許可ルールを満たしていないなら、何もしない。
                    final long current = System.currentTimeMillis();
                    // If the clock moved backwards, the stored time is moved to 500 ms before now
                    // instead of blocking taps until the clock catches up.
                    if (current < DoubleTapAspect.lastClickTime) {
                        // 普通ありえない。変な値が入ってしまったら反応拒否ではなくリセット。
                        DoubleTapAspect.lastClickTime = current - 500L;
                    }
                    return; // 処理を終了
                }

                // コンテナチェック
                final EdyDeleteComplete complete = completeRef.get();
                // Once the reference is cleared or the activity is finishing, the tap does
                // nothing.
                if (complete == null || complete.isFinishing()) {
                    return; // 生成時には存在したコンテキストが、消滅している場合。
                }

                // 遷移
                final TopPageParams.TopPageTransition transition = new TopPageParams.TopPageTransition();
                transition.clearTop = true;
                // The top page is started with clearTop true and false as the third argument, then
                // this screen finishes so it is not left behind it.
                TopPage.startTopPage(complete, transition, false);
                complete.finish();

            } catch (final Throwable t) {
                // Failures in navigation are reported and swallowed so the click does not crash
                // the screen.
                ErrorReporter.getInstance().report(t);
            }
        }
    }

    @Override
    public final void onBackPressed() {
        final Invocation joinPoint = SignatureFactory.createInvocation(ON_BACK_PRESSED_SITE, this, this);
        // アドバイスのインスタンスを取得してから呼び出す
        BackKeyAdvice.getInstance();
        BackKeyAdvice.beforeBackPressed(joinPoint);

        // スタート画面を新しいタスクとして開き直す
        final Intent intent = new Intent(this, Start.class);
        // NEW_TASK together with CLEAR_TASK empties the current task before Start opens, so
        // pressing back from Start cannot return to this screen or the delete screens.
        // super.onBackPressed is not called here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
