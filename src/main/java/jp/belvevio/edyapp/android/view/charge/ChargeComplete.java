/*
 * Shows the result of a finished charge: the charged amount and the card's balance, taken from the
 * ChargeCompleteParameter in the launching intent and from CardBalanceManager's cached entry for
 * the card. When the cached balance was recorded before the charge, the charged amount is added to
 * it for display. The app-top button and the back key share one exit path that tracks the back
 * key, opens the top page and finishes this screen. An optional MyNumberPointFragment in the
 * layout is shown as a button whose transition requests are logged.
 */
package jp.belvevio.edyapp.android.view.charge;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.mynumberpoint.fragment.MyNumberPointFragment;
import jp.belvevio.edyapp.android.view.top.TopPage;

import base.BaseActivity;

import advice.ClickAdvice;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import balance.CardBalanceInfo;

import cache.CardBalanceManager;

import click.ClickTimer;

import app.crash.ErrorReporter;

import model.ChargeCompleteModel;

import toppage.TopPageParams;

import tracking.ScreenTracker;

import analytics.AnalyticsTracker;
import tracking.TraceHelper;

import util.ClickGuard;
import util.HtmlTextHelper;

/**
 * チャージ完了画面です. <br>
 *
 */
public class ChargeComplete extends BaseActivity {

    /**
     * Static descriptors for onCreate and onBackPressed, built once in the static block below and
     * passed to the tracers each time those methods run.
     */
    public static Invocation.InvocationTarget onCreateStaticPart;
    public static Invocation.InvocationTarget onBackPressedStaticPart;

    /** モデル. */
    public ChargeCompleteModel model;

    static {
        SignatureFactory factory = new SignatureFactory(ChargeComplete.class, "ChargeComplete.java");
        onCreateStaticPart = factory.makeStaticPart(factory.makeMethodSignature("4", "onCreate",
                "jp.belvevio.edyapp.android.view.charge.ChargeComplete", "android.os.Bundle",
                "savedInstanceState", "void"), 37);
        onBackPressedStaticPart = factory.makeStaticPart(factory.makeMethodSignature("1", "onBackPressed",
                "jp.belvevio.edyapp.android.view.charge.ChargeComplete", "", "", "void"), 76);
    }

    /**
     * Activityの初期状態を復元します. <br>
     * モデルの状態を復元します。<br>
     * 画面表示項目の変更処理を行います。<br>
     * {@inheritDoc}
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Tracing runs before super.onCreate, so every creation is recorded.
        TraceHelper.traceOnCreate(SignatureFactory.makeJoinPointWithArgument(onCreateStaticPart, this, this,
                savedInstanceState));
        super.onCreate(savedInstanceState);

        // モデルの生成
        ChargeCompleteModel.ChargeCompleteParameter parameter = (ChargeCompleteModel.ChargeCompleteParameter)getIntent().getSerializableExtra("TRANSITION_PARAMETER");
        // A new model wraps the intent parameter on every creation; nothing is saved, so a
        // re-creation reads the same intent extra again.
        model = new ChargeCompleteModel();
        model.parameter = parameter;

        // 画面項目の変更処理
        setContentView(R.layout.charge_complete);

        // Requires the intent to carry TRANSITION_PARAMETER; the amount is turned into a string
        // and formatted by HtmlTextHelper.formatNumber.
        int chargeAmount = model.parameter.chargeAmount;
        ((TextView) findViewById(R.id.id_charge_cmp_charge_amount)).setText(HtmlTextHelper.formatNumber(Long.toString(chargeAmount)));

        // 残高情報がチャージ前のものならチャージ額を加算する
        CardBalanceInfo balanceInfo = CardBalanceManager.getInstance().find(model.parameter.cardId);
        // Shows 0 when the manager has no entry for the card, the cached balance plus the charge
        // when the entry predates the charge, e.g. 1200 + 3000 = 4200, and otherwise the cached
        // balance as is.
        int balanceAmount;
        if (balanceInfo == null) {
            balanceAmount = 0;
        } else if (balanceInfo.beforeCharge) {
            int balance = balanceInfo.card.balance;
            balanceAmount = model.parameter.chargeAmount + balance;
        } else {
            balanceAmount = balanceInfo.card.balance;
        }
        ((TextView) findViewById(R.id.id_charge_cmp_balance_amount)).setText(HtmlTextHelper.formatNumber(Long.toString(balanceAmount)));

        // The app-top button goes through onBackPressed, so it and the back key both lead to the
        // top page.
        Button apptopButton = (Button) findViewById(R.id.charge_cmp_btn_apptop);
        apptopButton.setOnClickListener(new AppTopButtonClickListener(this));

        // The fragment may be absent from the layout; when present it is switched to button mode
        // and given a listener that logs its transition requests.
        MyNumberPointFragment myNumberFragment = (MyNumberPointFragment)
                getSupportFragmentManager()
                .findFragmentById(R.id.charge_complete_myna_menu_fragment);
        if (myNumberFragment != null) {
            myNumberFragment.applyMode(MyNumberPointFragment.ViewMode.BUTTON);
            myNumberFragment.transitionListener = new ChargeCompleteTransitionListener();
        }
    }

    /**
     * 完了画面の戻るキーのイベント処理です。<br>
     * AppTopへ遷移します。<br>
     *
     * {@inheritDoc}
     */
    @Override
    public final void onBackPressed() {
        // Tracks the back key, then opens the top page instead of calling super, and finishes so
        // this screen does not stay behind the top page.
        Invocation joinPoint = SignatureFactory.makeJoinPoint(onBackPressedStaticPart, this, this);
        ScreenTracker.getInstance();
        ScreenTracker.trackBackKey(joinPoint);
        TopPage.launch(this, new TopPageParams.TopPageTransition(), false);
        finish();
    }

    /**
     * アプリトップボタン押下時のリスナです。
     */
    public static final class AppTopButtonClickListener implements View.OnClickListener {

        /**
         * Static descriptor for onClick, built once at class load and passed to ClickAdvice on
         * every tap.
         */
        public static Invocation.InvocationTarget onClickStaticPart;

        private final ChargeComplete activity;

        static {
            SignatureFactory factory = new SignatureFactory(AppTopButtonClickListener.class, "ChargeComplete.java");
            onClickStaticPart = factory.makeStaticPart(factory.makeMethodSignature("1", "onClick",
                    "jp.belvevio.edyapp.android.view.charge.ChargeComplete$1",
                    "android.view.View", "v", "void"), 57);
        }

        public AppTopButtonClickListener(ChargeComplete activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(View v) {
            ClickAdvice.beforeClick(SignatureFactory.makeJoinPointWithArgument(onClickStaticPart, this, this,
                    v));
            try {
                // 連打防止
                if (ClickGuard.canClick(ClickTimer.lastClickTime)) {
                    ClickTimer.lastClickTime = System.currentTimeMillis();
                    // Logs the app-top event only for taps the guard accepts, then reuses the back
                    // key path to leave the screen.
                    AnalyticsTracker.trackEvent("[Android_app]charge:complete", "charge_comp_top");
                    activity.onBackPressed();
                } else {
                    // A stored tap time ahead of now is set to 500 ms before now, e.g. now 10000
                    // and stored 12000 give 9500.
                    long now = System.currentTimeMillis();
                    if (now < ClickTimer.lastClickTime){
                        ClickTimer.lastClickTime = now - 500L;
                    }
                }
            } catch (Throwable e) {
                // Failures are recorded and not rethrown out of onClick.
                ErrorReporter.getInstance().recordException(e);
            }
        }
    }

}
