/*
 * Opens the gift list. onCreate reports to Crashlytics and analytics, requires a GiftListArgs
 * extra, and places a GiftListFragment with the NORMAL filter in its frame. onResume and onPause
 * resume and pause the analytics SDK in pairs, and each resume logs a page view. Any activity
 * result reloads the list fragment if it is present.
 */
package jp.belvevio.edyapp.android.view.gift;

import android.content.Intent;
import android.os.Bundle;

import com.valvilio.tech.mobile.inappmessaging.runtime.data.models.appevents.CustomEvent;

import app.analytics.params.Analytics;
import app.crashlytics.aspect.CrashlyticsAspect;
import base.BaseActivity;
import gifttype.GiftDisplayFilter;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import jp.belvevio.edyapp.R;
import messaging.AnalyticsSdk;
import transition.GiftListArgs;

/**
 * ギフトチャージリスト
 */
public class GiftChargeList extends BaseActivity {

    /** onCreateの呼び出し情報 */
    public static final Invocation.InvocationTarget ON_CREATE_PART;

    static {
        SignatureFactory factory;
        // Describes onCreate once for the whole class; each onCreate call wraps this description
        // with its own arguments into an Invocation for CrashlyticsAspect.
        ON_CREATE_PART = (factory = new SignatureFactory(GiftChargeList.class, "GiftChargeList.java"))
                .makeStaticPart(factory.makeMethodSig("4", "onCreate",
                        "jp.belvevio.edyapp.android.view.gift.GiftChargeList", "android.os.Bundle",
                        "savedInstanceState", "void"));
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsSdk.instance.resume(this);

        CustomEvent event = new CustomEvent("pageview")
                .addAttribute("screenname", "gift");
        AnalyticsSdk.instance.trackEvent(event);
    }

    @Override
    public void onActivityResult(
            final int requestCode,
            final int resultCode,
            final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // ギフト一覧画面をリフレッシュする
        int zero = GiftListFragment.DEFAULT_MODE;
        // The list is reloaded for every request and result code, through the fragment registered
        // as GIFT_LIST_FRAGMENT_TAG; when that fragment is absent, nothing is refreshed.
        GiftListFragment fragment = (GiftListFragment) getSupportFragmentManager()
                .findFragmentByTag("GIFT_LIST_FRAGMENT_TAG");
        if (fragment != null) {
            fragment.loadGiftList();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsSdk.instance.pause();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        Invocation invocation = SignatureFactory.makeInvocation(ON_CREATE_PART, this, this, savedInstanceState);
        CrashlyticsAspect.aspectOf();
        // The Crashlytics hook and the analytics event both run before super.onCreate.
        CrashlyticsAspect.beforeOnCreate(invocation);

        // 解析トラッキング
        Analytics.trackEvent(
                null,
                "[Android_app]gift:select",
                null);

        super.onCreate(savedInstanceState);
        GiftListArgs parameters = (GiftListArgs)
                getIntent().getSerializableExtra(
                        "TRANSITION_PARAMETER");
        // A missing extra finishes the activity before any layout is set.
        if (parameters == null) {
            finish();
            return;
        }

        setContentView(R.layout.frame);
        GiftListFragment.addFragment(
                this,
                R.id.frame,
                GiftDisplayFilter.NORMAL);
    }

}
