/*
 * Shows the screen that follows a successful feedback submission and leads the user from it to the
 * top page. The layout button and the back key both call TopPage.startTopPage with a new
 * TopPageTransition and then finish this activity, so it does not remain behind the top page.
 * Static call-site descriptors are built once per class and handed to the create, back-press and
 * click hooks before each handler does its own work.
 */
package jp.belvevio.edyapp.android.view.feedback;

import app.charge.ViewHelpers;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import backpress.BackPressAspect;

import base.BaseActivity;

import util.ClickGuard;

import aspect.ClickAspect;

import app.crash.ErrorReporter;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.top.TopPage;

import lifecycle.CreateAspect;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import toppage.TopPageParams;

public class UserFeedbackComplete extends BaseActivity {
    public static final Invocation.InvocationTarget ON_CREATE_SITE;
    public static final Invocation.InvocationTarget ON_BACK_PRESSED_SITE;

    static {
        // One SignatureFactory builds both static descriptors, so every hook call reuses the same
        // two objects.
        SignatureFactory factory = new SignatureFactory(UserFeedbackComplete.class, "UserFeedbackComplete.java");
        ON_CREATE_SITE = factory.createSite(factory.createMethodSignature("4", "onCreate",
                "jp.belvevio.edyapp.android.view.feedback.UserFeedbackComplete", "android.os.Bundle",
                "savedInstanceState", "void"));
        ON_BACK_PRESSED_SITE = factory.createSite(factory.createMethodSignature("1", "onBackPressed",
                "jp.belvevio.edyapp.android.view.feedback.UserFeedbackComplete", "", "", "void"));
    }

    /**
     * 初期化処理を行う
     *
     * @param savedInstanceState
     *            再生成する時に使用
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The create hook receives the descriptor, this activity and the saved state before
        // super.onCreate runs.
        CreateAspect.beforeCreate(
                SignatureFactory.invocationWithArg(ON_CREATE_SITE, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_feedback_complete);

        Button toTopBtn = (Button) findViewById(R.id.to_top_btn);
        toTopBtn.setOnClickListener(new BackToTopListener());
    }

    /**
     * バックボタンを押す時にトップ画面へ遷移する
     */
    @Override
    public final void onBackPressed() {
        Invocation invocation = SignatureFactory.invocation(ON_BACK_PRESSED_SITE, this, this);
        BackPressAspect.getInstance();
        BackPressAspect.beforeBackPressed(invocation);
        // super.onBackPressed is not called; back handling here consists only of the hook, the top
        // page start and finish.
        TopPage.startTopPage(UserFeedbackComplete.this,
                new TopPageParams.TopPageTransition(), false);
        finish();
    }

    public final class BackToTopListener implements View.OnClickListener {
        public static final Invocation.InvocationTarget ON_CLICK_SITE;

        static {
            SignatureFactory factory = new SignatureFactory(BackToTopListener.class, "UserFeedbackComplete.java");
            ON_CLICK_SITE = factory.createSite(factory.createMethodSignature("1", "onClick",
                    "jp.belvevio.edyapp.android.view.feedback.UserFeedbackComplete$BackToTopListener",
                    "android.view.View", "v", "void"));
        }

        @Override
        public final void onClick(View v) {
            ClickAspect.beforeClick(SignatureFactory.invocationWithArg(ON_CLICK_SITE, this, this, v));
            try {
                // A tap is acted on only when ViewHelpers.isClickAllowed accepts the time in the
                // shared ClickGuard.lastClickTime; that time is updated before navigating, so a
                // quick second tap is checked against this one.
                if (ViewHelpers.isClickAllowed(ClickGuard.lastClickTime)) {
                    ClickGuard.lastClickTime = System.currentTimeMillis();
                    // トップ画面へ遷移
                    TopPage.startTopPage(UserFeedbackComplete.this,
                            new TopPageParams.TopPageTransition(), false);
                    finish();
                } else {
                    // If the clock now reads earlier than the stored time, the stored time becomes
                    // 500 ms before now; for example, stored 10,000 and now 9,000 gives 8,500.
                    long currentTimeMillis = System.currentTimeMillis();
                    // 時刻が巻き戻った場合は基準時刻を補正
                    if (currentTimeMillis < ClickGuard.lastClickTime) {
                        ClickGuard.lastClickTime = currentTimeMillis - 500L;
                    }
                }
            } catch (Throwable e) {
                // Any Throwable raised while navigating goes to ErrorReporter and does not leave
                // the click handler.
                ErrorReporter.getInstance().report(e);
            }
        }

    }
}
