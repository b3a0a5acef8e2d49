/*
 * Shows one card's gifts in GiftChargeFragment above a bottom button bar. onCreate requires a
 * GiftDetailTransition extra, keeps it in parameters and places the fragment with its Edy number
 * and IDm. For a card that isn't registered it hides the bar; otherwise it wires the bar's button.
 * onBackPressed reads parameters back: while a fragment tagged
 * GIFT_COLLECTIVE_LIST_DETAIL_FRAGMENT_TAG is present, back replaces it with a new
 * GiftChargeFragment instead of leaving the screen.
 */
package jp.belvevio.edyapp.android.view.gift;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import app.analytics.params.Analytics;
import app.crashlytics.aspect.CrashlyticsAspect;
import backpress.BackPressAspect;
import base.BaseActivity;
import gifttype.GiftDisplayFilter;
import app.charge.NfcUtils;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import jp.belvevio.edyapp.R;
import transition.GiftDetailArgs;

/**
 * ギフト受け取り受取済み情報表示画面
 */
public class GiftChargeListDetail extends BaseActivity {

    /** onCreateの呼び出し情報 */
    public static final Invocation.InvocationTarget ON_CREATE_PART;

    /** onBackPressedの呼び出し情報 */
    public static final Invocation.InvocationTarget ON_BACK_PRESSED_PART;

    /** 受け取り済み情報表示画面パラメータ */
    public GiftDetailArgs parameters;

    static {
        // One factory builds the descriptions of onCreate and onBackPressed, which are used to
        // report each call to the Crashlytics and back-press hooks.
        SignatureFactory factory = new SignatureFactory(GiftChargeListDetail.class, "GiftChargeListDetail.java");
        ON_CREATE_PART = factory.makeStaticPart(factory.makeMethodSig("4", "onCreate",
                "jp.belvevio.edyapp.android.view.gift.GiftChargeListDetail", "android.os.Bundle",
                "savedInstanceState", "void"));
        ON_BACK_PRESSED_PART = factory.makeStaticPart(factory.makeMethodSig("1", "onBackPressed",
                "jp.belvevio.edyapp.android.view.gift.GiftChargeListDetail", "", "", "void"));
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        Invocation invocation = SignatureFactory.makeInvocation(ON_CREATE_PART, this, this, savedInstanceState);
        CrashlyticsAspect.aspectOf();
        CrashlyticsAspect.beforeOnCreate(invocation);

        // 解析トラッキング
        Analytics.trackEvent(
                null,
                "[Android_app]gift:detail",
                null);

        super.onCreate(savedInstanceState);
        GiftDetailArgs.GiftDetailTransition transition = (GiftDetailArgs.GiftDetailTransition)
                getIntent().getSerializableExtra(
                        "TRANSITION_PARAMETER");
        // A missing extra finishes the activity before any layout is set, so parameters stays
        // null.
        if (transition == null) {
            finish();
            return;
        }

        // The transition is kept in parameters because onBackPressed needs its Edy number and IDm
        // to rebuild the fragment.
        parameters = new GiftDetailArgs();
        parameters.transition = transition;
        setContentView(R.layout.frame_button);

        // フレームの置き換え
        GiftChargeFragment.showGiftCharge(
                this,
                R.id.frame_button,
                GiftDisplayFilter.NORMAL,
                transition.edyNo,
                transition.idm);

        // ボタンを隠す
        View below = findViewById(R.id.linear_button);
        // Registration is judged by NfcUtils.isCardRegistered on the Edy number. An unregistered
        // card gets no charge button at all; a registered one gets a GiftChargeDetailClickListener
        // built with the transition and the bar.
        if (!NfcUtils.isCardRegistered(transition.edyNo)) {
            below.setVisibility(View.GONE);
        } else {

            // 受け取るボタン
            Button chargeButton = findViewById(R.id.btn_exec);
            chargeButton.setOnClickListener(
                    new GiftChargeDetailClickListener(this, transition, below));
        }
    }

    @Override
    public void onBackPressed() {
        BackPressAspect.beforeBackPressed(
                SignatureFactory.makeArgumentlessInvocation(ON_BACK_PRESSED_PART, this, this));

        // 受け取り済みリスト画面から戻ってきた場合
        int zero = 0;
        GiftCollectiveChargeFragment fragment =
                (GiftCollectiveChargeFragment) getSupportFragmentManager()
                        .findFragmentByTag("GIFT_COLLECTIVE_LIST_DETAIL_FRAGMENT_TAG");
        // Without that fragment, back behaves as usual and leaves the screen.
        if (fragment == null) {
            super.onBackPressed();
            return;
        }

        // 受け取り画面表示
        GiftDetailArgs.GiftDetailTransition transition = parameters.transition;
        // showGiftCharge replaces the container's content, so the collective fragment is removed
        // and a fresh gift list is requested; the bar is then made visible again.
        GiftChargeFragment.showGiftCharge(
                this,
                R.id.frame_button,
                GiftDisplayFilter.NORMAL,
                transition.edyNo,
                transition.idm);
        findViewById(R.id.linear_button).setVisibility(View.VISIBLE);
    }

}
