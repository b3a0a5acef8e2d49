/*
 * Completion screen after auto-charge removal, with one button that leads to the top page. The
 * button and the back key take the same path: the button calls onBackPressed. onBackPressed
 * reports its join point to the crash aspect, starts the top page and finishes this activity, so
 * the screen is left off the back stack. The button drops quick repeat taps using the last-click
 * time shared with other screens.
 */
package jp.belvevio.edyapp.android.view.autocharge;

import app.charge.ViewHelpers;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import lifecycle.CreateAspect;

import base.BaseActivity;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.top.TopPage;

import app.crashlytics.aspect.CrashlyticsAspect;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import app.autocharge3.SdkInitializer;

import app.aspect.DoubleTapAspect;

import app.crash.ErrorReporter;

import toppage.TopPageParams.TopPageTransition;

/**
 *　オートチャージ解除完了画面です。
 */
public class AutoChargeCancelComplete extends BaseActivity {

    /** onCreateの結合点情報 */
    public static final Invocation.InvocationTarget ON_CREATE_STATIC_PART;
    /** onBackPressedの結合点情報 */
    public static final Invocation.InvocationTarget ON_BACK_PRESSED_STATIC_PART;

    static {
        // The factory and the signatures are built once, when the class loads, and reused for the
        // join points passed to the hooks in onCreate and onBackPressed.
        SignatureFactory factory = new SignatureFactory(AutoChargeCancelComplete.class,
                "AutoChargeCancelComplete.java");
        ON_CREATE_STATIC_PART = factory.makeStaticPart(factory.makeMethodSignature("4", "onCreate",
                "jp.belvevio.edyapp.android.view.autocharge.AutoChargeCancelComplete", "android.os.Bundle",
                "savedInstanceState", "void"));
        ON_BACK_PRESSED_STATIC_PART = factory.makeStaticPart(factory.makeMethodSignature("1", "onBackPressed",
                "jp.belvevio.edyapp.android.view.autocharge.AutoChargeCancelComplete", "", "", "void"));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The hook runs before super.onCreate, so it sees the call before any state is restored or
        // the layout is set.
        CreateAspect.beforeCreate(
                SignatureFactory.makeJoinPointWithArgument(ON_CREATE_STATIC_PART, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);

        setContentView(R.layout.auto_charge_cancel_complete);

        //
        // 画面の初期化処理
        //
        Button button = (Button) findViewById(R.id.top);
        button.setOnClickListener(new TopButtonClickListener());
    }


    @Override
    public final void onBackPressed() {
        Invocation joinPoint = SignatureFactory.makeJoinPoint(ON_BACK_PRESSED_STATIC_PART, this, this);
        // The aspect is told before navigation starts, so a failure in startTopPage or finish
        // comes after the hook has run.
        CrashlyticsAspect.aspectOf().beforeBackPressed(joinPoint);

        // ホーム画面に遷移
        TopPage.startTopPage(this, new TopPageTransition(), false);

        // アクティビティを終了
        finish();
    }

    /**
     * TOPボタンのリスナです。
     */
    private final class TopButtonClickListener implements View.OnClickListener {

        /** onClickの結合点情報 */
        public static final Invocation.InvocationTarget ON_CLICK_STATIC_PART;

        static {
            SignatureFactory factory = new SignatureFactory(TopButtonClickListener.class,
                    "AutoChargeCancelComplete.java");
            ON_CLICK_STATIC_PART = factory.makeStaticPart(factory.makeMethodSignature("1", "onClick",
                    "jp.belvevio.edyapp.android.view.autocharge.AutoChargeCancelComplete$1", "android.view.View", "v",
                    "void"));
        }

        @Override
        public final void onClick(View v) {
            // The hook runs before the repeat filter, so it also sees taps that are dropped.
            SdkInitializer.beforeClick(
                    SignatureFactory.makeJoinPointWithArgument(ON_CLICK_STATIC_PART, this, this, v));

            try {
                // The last-click time is shared with other screens, so a recent tap anywhere drops
                // this one. If the clock has gone back, for example last 10,000 and now 4,000, the
                // stored time becomes 3,500 before returning.
                if (!ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                    long currentTime = System.currentTimeMillis();
                    // 端末時刻が戻された場合は前回クリック時刻を補正する
                    if (currentTime < DoubleTapAspect.lastClickTime) {
                        DoubleTapAspect.lastClickTime = currentTime - 500L;
                    }
                    return;
                }
                // Only accepted taps update the stamp; the tap is then sent through onBackPressed,
                // the same exit as the back key.
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();

                // ホームの表示開始をリクエスト
                AutoChargeCancelComplete.this.onBackPressed();

            } catch (Throwable e) {
                // Any throwable is reported and swallowed, so the tap cannot crash the screen.
                ErrorReporter.getInstance().report(e);
            }

        }
    }
}
