/*
 * Shows the logout-complete layout and sends the user to the top page, either from the back key or
 * from the single button. The button's listener just calls onBackPressed, so both paths are traced
 * the same way and navigate the same way. The back handler launches the top page with a
 * TopPageTransition and then finishes this activity. The button throttles taps through
 * ClickTimer.lastClickTime, which as a static field is one value for the whole process. Any
 * throwable raised while handling the click is reported rather than allowed to escape the
 * listener.
 */
package jp.belvevio.edyapp.android.view.sso;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import advice.ClickAdvice;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import base.BaseActivity;
import click.ClickTimer;
import app.crash.ErrorReporter;
import tracking.TraceHelper;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.top.TopPage;
import tracking.ScreenTracker;
import toppage.TopPageParams;
import util.ClickGuard;

/**
 * ログアウト完了画面.
 */
@Deprecated
public class LogoutComplete extends BaseActivity {

    // onCreate()
    public static Invocation.InvocationTarget onCreateJoinPoint;
    // onBackPressed()
    public static Invocation.InvocationTarget onBackPressedJoinPoint;

    static {
        // Built once when the class loads; at each call the descriptor is combined with the
        // current instance and handed to the tracing helpers.
        SignatureFactory factory = new SignatureFactory(LogoutComplete.class, "LogoutComplete.java");
        onCreateJoinPoint = factory.makeStaticPart(factory.makeMethodSignature("4", "onCreate",
                "jp.belvevio.edyapp.android.view.sso.LogoutComplete", "android.os.Bundle",
                "savedInstanceState", "void"), 27);
        onBackPressedJoinPoint = factory.makeStaticPart(factory.makeMethodSignature("1", "onBackPressed",
                "jp.belvevio.edyapp.android.view.sso.LogoutComplete", "", "", "void"), 42);
    }

    /**
     * バックボタンが押下されたときに画面をTOP画面に戻す
     */
    @Override
    public final void onBackPressed() {
        // A fresh invocation is made per back press because it binds this particular activity
        // instance.
        Invocation joinPoint = SignatureFactory.makeJoinPoint(onBackPressedJoinPoint, this, this);
        ScreenTracker.getInstance().traceBackPressed(joinPoint);
        TopPage.launch(this, new TopPageParams.TopPageTransition(), false);
        // Called after the top page is launched, so this screen is removed rather than left in the
        // back stack beneath it.
        finish();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The trace is taken before super.onCreate, so it is recorded even if the setup below
        // fails.
        TraceHelper.traceOnCreate(SignatureFactory.makeJoinPointWithArgument(
                onCreateJoinPoint, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);

        setContentView(R.layout.barcode_logout_complete);

        class AppTopClickListener implements View.OnClickListener {
            // onClick()
            public static Invocation.InvocationTarget onClickJoinPoint;

            static {
                SignatureFactory factory = new SignatureFactory(AppTopClickListener.class, "LogoutComplete.java");
                onClickJoinPoint = factory.makeStaticPart(factory.makeMethodSignature("1", "onClick",
                        "jp.belvevio.edyapp.android.view.sso.LogoutComplete$1", "android.view.View", "v", "void"), 35);
            }

            @Override
            public final void onClick(View v) {
                // This runs before the try block, so an exception from the click advice is not
                // caught by the handler below.
                ClickAdvice.beforeClick(SignatureFactory.makeJoinPointWithArgument(onClickJoinPoint, this, this, v));
                try {
                    // 連打防止のため、前回押下からの経過時間を確認する.
                    if (ClickGuard.canClick(ClickTimer.lastClickTime)) {
                        // The stamp is written before navigating, so it is recorded even if
                        // onBackPressed throws into the catch below.
                        ClickTimer.lastClickTime = System.currentTimeMillis();
                        onBackPressed();
                    } else {
                        long current = System.currentTimeMillis();
                        // 時刻が巻き戻った場合は前回押下時刻を補正する.
                        if (current < ClickTimer.lastClickTime) {
                            // Example: the stored stamp is 10000 and the clock now reads 9000; the
                            // stamp becomes 8500, so later checks measure from a point that is no
                            // longer ahead of the clock.
                            ClickTimer.lastClickTime = current - 500;
                        }

                    }
                } catch (Throwable e) {
                    ErrorReporter.getInstance().report(e);
                }
            }
        }
        ((Button) findViewById(R.id.blcmp_btn_apptop)).setOnClickListener(new AppTopClickListener());
    }
}
